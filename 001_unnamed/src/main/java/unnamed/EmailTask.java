package unnamed;

import java.io.File;

class EmailTask implements Runnable {
    final UtilityServlet service;
    final UserSession settings;
    final String recipient, subject, pdfPath;
    EmailTask(UtilityServlet service, UserSession settings, String recipient, String subject, String pdfPath) {
      this.service = service;
      this.settings = settings;
      this.recipient = recipient;
      this.subject = subject;
      this.pdfPath = pdfPath;
    }
    @Override
    public void run () {
       try {
         if (settings.debugMode) System.out.println("EMAIl-PDF  background job: " +recipient+ " \nSubject:" + subject);
           service.sendEmail(settings, 0, recipient, subject , "Find attached a PDF copy of " + subject + ".<br/><br/>" + this.settings.getThankYouMessage(), pdfPath, true);
       } catch (Exception e) {
           e.printStackTrace(System.out);
       }
        new File(pdfPath).delete();
    }
  }
