package unnamed;

import lombok.SneakyThrows;

import javax.servlet.ServletContext;
import javax.servlet.annotation.WebServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import context.LicenseListener;

@WebServlet(name = "TalkToManager", urlPatterns = {"/TalkToManager"})
public class TalkToManagerServlet extends BaseServlet {
	@Override
	public void writePage(HttpServletRequest request,HttpServletResponse response,DatabaseConnection dbc, UserSession t) {

	}

	@Override
	protected void handlePost( HttpServletRequest request, HttpServletResponse response, DatabaseConnection dbc, UserSession t) {

	}

    @Override
    @SneakyThrows
    protected void process( HttpServletRequest request, HttpServletResponse response) {
        ServletContext servletContext = getServletContext();
        response.getWriter();
        // ask the manager service for its state, using the deployed config file
        ManagerStatus status = LicenseListener.queryManager(servletContext, servletContext.getRealPath("/config.prop"));
        if (status.isConnected()) {
            System.out.println("Manager Running and Communicated");
        } else {
            System.out.println(status.getMessage());
        }
    }

    @Override
    public String getServletInfo() {
        return "Servlet/Page TalkToManager";
    }
}
