package unnamed;

import java.io.PrintWriter;

import lombok.SneakyThrows;

import javax.servlet.annotation.WebServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

@WebServlet(name = "ShutDownNotification", urlPatterns = {"/ShutDownNotification"})
public class ShutdownNotificationServlet extends BaseServlet {
	@Override
	@SneakyThrows
	public void writePage(HttpServletRequest request,HttpServletResponse response,DatabaseConnection dbc, UserSession session) {
		PrintWriter pw = response.getWriter();

	   try {
		   includePage(request, response,dbc, "/GenralLogs");
		   
	   }catch (Exception ignored) {}
	   pw.write("Thank You for the notification");

	  }

 @Override
   protected void handlePost( HttpServletRequest request, HttpServletResponse response, DatabaseConnection dbc, UserSession session) {

   }
    @Override
    public String getServletInfo() {
        return "Servlet/Page TalkToManager";
    }

}
