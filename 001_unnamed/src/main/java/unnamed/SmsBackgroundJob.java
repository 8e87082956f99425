package unnamed;

class SmsBackgroundJob implements Runnable {

    final UserSession session;
    final String jobId;
    final String message;
    final BaseServlet servlet;

    SmsBackgroundJob(BaseServlet servlet, UserSession session, String id, String message) {
        this.servlet = servlet;
        this.session = session;
        this.jobId = id;
        this.message = message;
    }

    @Override
    public void run() {
        try {
            if (session.verified) {
                System.out.println("SMS background job:" + jobId + " \n" + message);
            }
            servlet.sendSms(session, jobId, session.getConfig("SMSSender"), message);
        } catch (Exception e) {
            e.printStackTrace(System.out);
        }
    }
}
