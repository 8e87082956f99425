/*
 * Writes one notification to one client as a server-sent data event, but only when both the
 * client's userId and siteId equal the notification's; any other client gets nothing. An
 * IOException is printed to standard output and not rethrown.
 */
package unnamed;

import java.io.IOException;

class PushSender implements Runnable {
final PushClient client;


final BroadcastTask task;



PushSender(BroadcastTask task, PushClient client) {
	this.task = task;
	this.client = client;
}

@Override
  public void run() {

    try {
      if(client.userId== task.notification.userId && client.siteId== task.notification.siteId){
          System.out.println("Pushing out to user:"+ task.notification.siteId+" data:"+ task.notification.data);
          client.asyncContext.getResponse().setContentType("text/event-stream; charset=UTF-8");
          client.asyncContext.getResponse().getWriter().print("data: "+ task.notification.data+"\n\n");
          client.asyncContext.getResponse().getWriter().flush();
        }
      } catch (IOException e) {
        e.printStackTrace(System.out);
      }

  }
}
