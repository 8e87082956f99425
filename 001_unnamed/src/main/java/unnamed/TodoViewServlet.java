package unnamed;

import java.io.PrintWriter;

import javax.servlet.annotation.WebServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 *
 * @web.servlet
 * name="Dash_TodoView"
 * urlPatterns={"/Dash_TodoView","/Dash_TodoView.jsp","/Dash_TodoView.php"}
 *
 *
 */
@WebServlet(name = "Dash_TodoView", urlPatterns = {"/Dash_TodoView", "/Dash_TodoView.jsp", "/Dash_TodoView.php"})
public class TodoViewServlet extends BaseServlet {


    @Override
    public void renderReport(HttpServletRequest request, HttpServletResponse response, DatabaseConnection dbConnection, UserSession uSession) throws Exception {
        String sqlStr="";
        getPrefix(request);
        PrintWriter out = response.getWriter();
        initPage(request, response);
        validateSessionAt(request, response, uSession, dbConnection,2);
        checkAccess(request, response, uSession, dbConnection, "48", false, true);

            write(out,  " <table  class=\" advtablesorter notabletransform removeifemptybody\"   >\n" +
                    "       <thead>\n" +
                    "        <tr >\n" +
                    "\n" +
                    "          <th scope=\"col\" >Time</th>\n" +
                    "           <th scope=\"col\" colspan=\"2\" >Task</th>\n" +
                    "           \n" +
                    "          \n" +
                    "          \n" +
                    "        </tr>\n" +
                    "         </thead>\n" +
                    "        <tbody>\n");



        // %r formats the time on a 12-hour clock with seconds and AM or PM, such as 02:30:00 PM.
        // Date(`Date`) = CURDATE() compares only the calendar day, so an entry made at 23:59
        // yesterday is excluded.
        String query="SELECT `ID`, DATE_FORMAT(`Date`,'%r') as `DateTime`, `Todo` FROM `todo` where "
                +" `UserID`='"+uSession.getUserId()+"' and `DateDone` is null and "
                +"  Date(`Date`) = CURDATE() ";

        QueryResult c=dbConnection.query(query+" order by   `Date` DESC");
        int count =0;
         int countrow=0;
        String[] colorrow={"odd","even"};

        while(c.next()){
            // countrow flips before each row, so the first row is "even" and rows alternate after
            // that.
            if ( countrow == 1 ) {
                        countrow = 0;
			} else {
				countrow = 1;
				}

           // The task text is escaped with the base class's escapeStoredText, since this class
           // defines no htmlText of its own.
           write(out," <tr class=\""+colorrow[countrow]+"\">\n" +
                   "                       <td>"+c.getString("DateTime")+"</td>\n" +
                    "\t\t\t   <td>"+escapeStoredText(c.getString("Todo"))+"</td>\n" +
                            "\t\t\t   <td class=\"hideonprint\"><a href=\"User_TodoDone.jsp?ID="+c.getString("ID")+"\">Done </a></td>\n" +
                            "\t\t\t \n" +
                            "\t   </tr>");
          count++;
          }
        c.close();
        write(out, " </tbody>\n" +
                "      </table>\n" );


    }

    @Override
    public String getServletInfo() {
        return "Servlet/Page Dash_TodoView";
    }
}
