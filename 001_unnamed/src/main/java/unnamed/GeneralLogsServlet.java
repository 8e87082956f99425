/*
 * Serves a page that includes the output of /TakeBalanceSheetDailyLog. When isWebApp is false, it
 * then deletes the files in the tmp directory that OlderThanFilter accepts for a cutoff 30 minutes
 * back. Any exception is caught and dropped, so neither step reports a failure.
 */
package unnamed;

import java.io.File;
import java.util.Date;

import javax.servlet.annotation.WebServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

@WebServlet(name = "GenralLogs", urlPatterns ={"/GenralLogs"})
public class GeneralLogsServlet extends BaseServlet
{
	@Override
	public void writePage(HttpServletRequest request, HttpServletResponse response, DatabaseConnection db, UserSession userSession)
	{
		try 
		{
            includePage(request, response, db, "/TakeBalanceSheetDailyLog");
            
            if (!isWebApp) 
            {
            	response.getWriter();
            
            	// Delete temporary files older than 30 minutes
				Date allowedTime = new Date();
				// The cutoff is now minus 0 hours and 30 minutes, which is 1,800,000 ms earlier.
				allowedTime.setTime(allowedTime.getTime() - (0*60*60*1000) - (30*60*1000));
            
            	File f = new File(getRealPath(getServletContext(),"tmp/"));
            	OlderThanFilter fileFilter = new OlderThanFilter();
            	fileFilter.setCutoff(allowedTime);
            	File[] filtered = f.listFiles(fileFilter);
            	if (filtered.length>0) 
            	{
               		for(File f1 : filtered) 
                	{
                		f1.delete();
                    }	
            	}
            }
        } 
		catch(Exception e) { }
	}
	
	// Overridden as empty, so nothing runs in this step for this page.
	@Override
	protected void handleAfter(HttpServletRequest request, HttpServletResponse response, DatabaseConnection db, UserSession userSession)
	{
	}
	
	@Override public String getServletInfo() 
	{
		return "Servlet/Page GenralLogs";
	}
}
