package unnamed;

import lombok.SneakyThrows;

import java.io.PrintWriter;

import javax.servlet.annotation.WebServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

@WebServlet(name = "ScheduledJobs", urlPatterns = {"/ScheduledJobs","/ScheduledJobs.jsp","/ScheduledJobs.php","/scheduledjobs","/scheduledjobs.jsp","/scheduledjobs.php"})
public class ScheduledJobsServlet extends BaseServlet {
	@Override
	@SneakyThrows
	public void writePage(HttpServletRequest request,HttpServletResponse response,DatabaseConnection db, UserSession session) {
		PrintWriter out = response.getWriter();

		try {
			QueryResult data = db.executeQuery(" select * from  `companyinfo` limit 1");
			data.first();
			session.loadCompany(data);

			data = db.executeQuery("SELECT * FROM `companypref`  limit 1");
			 data.first();
			 session.loadSettings(data);

			dateFormatPattern =  session.getSetting("DateFormart");

		} catch (Exception er) {
			er.printStackTrace(out);
		}
		out.write("\nFinished Execution of scheduled jobs");
	}

    @Override
	protected void handleRedirect(HttpServletRequest request, HttpServletResponse response,UserSession session, DatabaseConnection db,int pageId, boolean pagebound) {

	}
	@Override
	public String getServletInfo() {
        return "Servlet/Page TalkToManager";
    }
}
