package unnamed;

class SmsTask implements Runnable {
    final UtilityServlet service;
    final UserSession settings;
    final String phoneNumber, message;

    SmsTask(UtilityServlet service, UserSession settings, String phoneNumber, String message) {
      this.service = service;
      this.settings = settings;
      this.phoneNumber = phoneNumber;
      this.message = message;
    }
    @Override
    public void run () {
       try {
       if (settings.debugMode){ System.out.println("SMS background job:" + phoneNumber + " \n" + message);}
        service.sendSms(settings, phoneNumber, this.settings.getSetting("SMSSender"), message);
       } catch (Exception e) {
           e.printStackTrace(System.out);
       }
    }
  }
