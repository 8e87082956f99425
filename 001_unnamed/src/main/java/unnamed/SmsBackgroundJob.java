/*
 * Runnable that sends one SMS through the servlet's sendSms, using the session's SMSSender setting
 * as the sender. In debug mode it prints the number and message first. Any exception is printed to
 * standard output and not rethrown.
 */
package unnamed;

class SmsBackgroundJob implements Runnable {

    final UserSession session;
    final String phoneNumber;
    final String message;
    final BaseServlet servlet;

    SmsBackgroundJob(BaseServlet servlet, UserSession session, String phoneNumber, String message) {
        this.servlet = servlet;
        this.session = session;
        this.phoneNumber = phoneNumber;
        this.message = message;
    }

    @Override
    public void run() {
        try {
            if (session.debugMode) {
                System.out.println("SMS background job:" + phoneNumber + " \n" + message);
            }
            servlet.sendSms(session, phoneNumber, session.getConfig("SMSSender"), message);
        } catch (Exception e) {
            e.printStackTrace(System.out);
        }
    }
}
