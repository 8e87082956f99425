package unnamed;

import java.io.PrintWriter;

import javax.servlet.annotation.WebServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * The desktop client's notifications tab (client.BrowserWindow): the client polls NotificationDaemon and hands each
 * reply to addMessage (Base64 URL-safe UTF-8, as CryptoUtil.encode writes it), plays #audioalert, and calls
 * resetMessages() when the user logs in again.
 */
@WebServlet(name = "NotificationViewW", urlPatterns = {"/NotificationViewW", "/NotificationViewW.jsp", "/NotificationViewW.php"})
public class NotificationViewServlet extends BaseServlet {

  @Override
  public void writePage(HttpServletRequest request, HttpServletResponse response, DatabaseConnection dbConnection, UserSession session) throws Exception {
    PrintWriter out = response.getWriter();
    setCacheHeaders(request, response);
    validateSessionAt(request, response, session, dbConnection, 3);
    if (!session.hasAccess("145")) {
      return;
    }
    writeHead(out);
    write(out, "<link href=\"res/css/styles.css" + versionSuffix + "\" type=\"text/css\" rel=\"stylesheet\" />\n"
        + "<script type=\"text/javascript\">\n"
        + "function addMessage(encoded)\n"
        + "{\n"
        + " var bytes = atob(encoded.replace(/-/g, '+').replace(/_/g, '/'));\n"
        + " var html = decodeURIComponent(escape(bytes));\n"
        + " var item = document.createElement('div');\n"
        + " item.className = 'notificationitem';\n"
        + " item.innerHTML = '<p class=\"right\" style=\"font-size:80%\">' + new Date().toLocaleString() + '</p>' + html;\n"
        + " var list = document.getElementById('messages');\n"
        + " list.insertBefore(item, list.firstChild);\n"
        + " document.getElementById('nomessages').style.display = 'none';\n"
        + "}\n"
        + "function resetMessages()\n"
        + "{\n"
        + " document.getElementById('messages').innerHTML = '';\n"
        + " document.getElementById('nomessages').style.display = 'block';\n"
        + "}\n"
        + "function parseurltag(title, url)\n"
        + "{\n"
        + " if (window.app) { window.app.doNotificationClick(title, url); } else { window.open(url); }\n"
        + "}\n"
        + "</script>\n"
        + "</head><body>\n"
        + " <h1 class=\"redcolor underline\">Notifications</h1>\n"
        + " <p id=\"nomessages\" class=\"center\">No new notifications</p>\n"
        + " <div id=\"messages\"></div>\n");
    writeAudioAlert(out, session);
  }

  @Override
  public String getServletInfo() {
    return "Servlet/Page NotificationViewW";
  }
}
