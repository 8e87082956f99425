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
  public void writePage(HttpServletRequest request, HttpServletResponse response, DatabaseConnection dbConnection, UserSession c) throws Exception {
    validateSessionAt(request, response, c, dbConnection,3);
    if (c.getEvetBroadCastAllowed() == 1) {
      PushClient client = new PushClient(c.getOrgId(), c.getUid(), request.startAsync(request,response));    
      List<PushClient> watchers = (List<PushClient>) request.getServletContext().getAttribute("watchers");
      watchers.add(client);
      client.asyncContext.setTimeout(600000);
      client.asyncContext.addListener(new PushListener(this,watchers,client));
      client.asyncContext.getResponse().setContentType("text/event-stream; charset=UTF-8");
      client.asyncContext.getResponse().getWriter().print("event:connected\ndata: OK\n\n");
      client.asyncContext.getResponse().getWriter().flush();
    }

  }
}
