/*
 * Opens a server-sent event stream for a session that is allowed broadcasts. It starts async
 * processing, adds a PushClient to the shared "watchers" list that BroadcastTask walks, and writes
 * a connected event. Sessions without that permission get no stream.
 */
package unnamed;

import java.util.List;

import javax.servlet.annotation.WebServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

@WebServlet(name = "NotificationPushRegister", urlPatterns = {"/NotificationPushRegister"}, asyncSupported = true
)
public class PushRegisterServlet extends BaseServlet {

  @Override
  protected void finishRequest(HttpServletRequest request, HttpServletResponse response, DatabaseConnection dbConnection) {    
  }

  @Override
  public void writePage(HttpServletRequest request, HttpServletResponse response, DatabaseConnection dbConnection, UserSession session) throws Exception {
    validateSessionAt(request, response, session, dbConnection,3);
    if (session.getEvetBroadCastAllowed() == 1) {
      // The org id fills userId and the uid fills siteId, so PushSender compares
      // notification.userId with the org id and notification.siteId with the uid.
      PushClient client = new PushClient(session.getOrgId(), session.getUid(), request.startAsync(request,response));    
      List<PushClient> watchers = (List<PushClient>) request.getServletContext().getAttribute("watchers");
      watchers.add(client);
      // 600000 ms is ten minutes.
      client.asyncContext.setTimeout(600000);
      client.asyncContext.addListener(new PushListener(this,watchers,client));
      client.asyncContext.getResponse().setContentType("text/event-stream; charset=UTF-8");
      client.asyncContext.getResponse().getWriter().print("event:connected\ndata: OK\n\n");
      client.asyncContext.getResponse().getWriter().flush();
    }

  }
}
