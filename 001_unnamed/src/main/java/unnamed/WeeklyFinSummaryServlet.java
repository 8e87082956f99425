package unnamed;

import javax.servlet.ServletException;
import javax.servlet.annotation.WebServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

@WebServlet(
    name = "Dash_WklyFinSummary",
    urlPatterns = {"/Dash_WklyFinSummary", "/Dash_WklyFinSummary.jsp","/Dash_WklyFinSummary.php"}
)
public class WeeklyFinSummaryServlet extends BaseServlet {
    
    @Override
    public void handleRequest(HttpServletRequest request, HttpServletResponse response, DatabaseConnection dbh, UserSession session)
            throws ServletException, java.io.IOException {
        String action = "";
        prepareRequest(request);
        response.getWriter();
        
        writeHeader(request, response);

        loadSession(request, response, session, dbh);

        QueryResult toDay = dbh.executeQuery("SELECT CURDATE() as `data`");
        toDay.next();

        String currentDate = toDay.getString("data");

        QueryResult x = dbh.executeQuery("SELECT DAYOFWEEK('" + currentDate + "') as `data`");
        x.next();
        int currentDayOfWeek = x.getInt("data");

        /*Note: for MySql Sunday = 1 and Saturday = 7.
         The week starts on Monday, so the day value is turned into the number
         of days to subtract from toDay:
         
         toDay = Monday; subtract 0 days
         toDay = Tuesday; subtract 1 days
         toDay = Wednesday; subtract 2 days
         toDay = Thursday; subtract 3 days
         toDay = Friday; subtract 4 days
         toDay = Saturday; subtract 5 days
         toDay = Sunday; subtract 6 days

         */
        switch (currentDayOfWeek) {

            case (1): {
                currentDayOfWeek = 6;
                break;
            }
            case (2): {
                currentDayOfWeek = 0;
                break;
            }
            case (3): {
                currentDayOfWeek = 1;
                break;
            }
            case (4): {
                currentDayOfWeek = 2;
                break;
            }
            case (5): {
                currentDayOfWeek = 3;
                break;
            }
            case (6): {
                currentDayOfWeek = 4;
                break;
            }
            case (7): {
                currentDayOfWeek = 5;
                break;
            }
        }//end switch

        QueryResult xd = dbh.executeQuery("SELECT DATE_SUB('" + currentDate + "', INTERVAL "+ currentDayOfWeek +" DAY) as `data`");
        xd.next();

        request.setAttribute("startDate",xd.getString("data"));
        request.setAttribute("stopDate",currentDate);
        forward(request, response, dbh, "/Dash_PFinSummary.jsp");
        
    }
    
    
    @Override
    public String getServletInfo() {
        return "Servlet/Page Reports_PeriodicFsummaryDetails";
    }
    
}
