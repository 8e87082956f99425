/*
 * Renders staff birthdays as up to two HTML tables, one for today and one for the current month.
 * renderReport validates the session, requires access code 173 and fills one filter map with the
 * resolved location and today's "MM-dd" and "MM" strings. The same map feeds two SqlBuilder
 * queries in turn. Each table is written only when its query returns rows, and each result is
 * closed in a finally block even if writing throws. A second access probe decides whether names
 * link to the staff details page or appear as plain escaped text.
 */
package unnamed;

import java.io.PrintWriter;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.annotation.WebServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 *
 * @web.servlet
 * name="Dash_StaffBirthDay"
 * urlPatterns={"/Dash_StaffBirthDay","/Dash_StaffBirthDay.jsp","/Dash_StaffBirthDay.php"}
 *
 *
 */
@WebServlet(name = "Dash_StaffBirthDay", urlPatterns = {"/Dash_StaffBirthDay", "/Dash_StaffBirthDay.jsp",
        "/Dash_StaffBirthDay.php"})
public class StaffBirthDayServlet extends BaseServlet {

    @Override
    public void renderReport(HttpServletRequest request, HttpServletResponse response, DatabaseConnection c_, UserSession usession) throws Exception {
        String sqlStr="";
        getPrefix(request);
        PrintWriter out = response.getWriter();
        initPage(request, response);
        validateSessionAt(request, response, usession, c_,2);
          checkAccess(request, response, usession, c_, "173", false, true);
String LocationID  =resolveLocationId(request, response, usession, c_);

            Map w=new HashMap();
            if(isNotEmpty(LocationID)){w.put("LocationID", LocationID);};
                    // Both date keys go into the one map that is passed to both queries below, so
                    // each builder sees location, MonthDay and Month together; on the fifth of
                    // March they hold "03-05" and "03".
                    w.put("MonthDay",currentDate("MM-dd"));

                  w.put("Month",currentDate("MM"));

                // The false final argument makes this a probe whose result is only read; it picks
                // between linked and plain names in both tables.
                boolean canViewDetails = checkAnyAccess(request, response, usession, c_, "175", false, false);
              String[] colorrow={"odd","even"};
             int countrow=0;
              int count=0;

                   QueryResult c2=c_.query("SELECT "+SqlBuilder.staffBirthdayByDayQuery(w));
                   try {
                    // Checking the row count first means an empty result writes nothing, not even
                    // the "Today" heading, on a day without birthdays.
                    if(c2.getRowCount()>0){//today
                      write(out,"<h3 class=\"left\">Today</h3>  <table   >\n" +
                    "    \t<thead>\n" +
                    "        <tr >\n" +
                    "           <th scope=\"col\" >Name</th>\n" +
                    "           <th scope=\"col\" >Dept</th>\n" +
                    "        </tr>\n" +
                    "        </thead>\n" +
                    "        <tbody>\n");
                  while(c2.next()){

                if ( countrow == 1 ) {

                        countrow = 0;
			} else {

				countrow = 1;
				}
                count++;
           // The link is built first and then replaced when access 175 is missing, so the name is
           // escaped through htmlText in both forms.
           String FullName="<a href='Admin_StaffDetails.jsp?ID="+c2.getString("ID")+"' title='View Info'>"+htmlText(c2.getString("FullName"))+"</a>";

           if(!canViewDetails){FullName=htmlText(c2.getString("FullName"));}
              write(out," <tr class=\""+colorrow[countrow]+"\">\n" +

                    "\t\t\t    <td>"+FullName+"</td>\n" +
                    "\t\t\t    <td>"+htmlText(c2.getString("Depts"))+"</td>\n" +

                    "\t\t   </tr>");
                 }

               // The footer total is count, the number of rows written for today; with three
               // birthdays it shows 3.
               write(out,  "  </tbody>\n" +
                        "    \t<tfoot>\n" +
                        "        <tr >\n" +
                        "           <th  >Total</th>\n" +
                        "           <th  >"+count+"</th>\n" +
                        "        </tr>\n" +
                        "        </tfoot>\n" +
                        "      </table>\n");
              }
                   } finally {
                       c2.close();
                   }

                    // Resetting both counters restarts the month table's striping at "even" and
                    // its total at zero, instead of continuing from today's table.
                    count =0;
                    countrow=0;
                    QueryResult c=c_.query("SELECT "+SqlBuilder.staffBirthdayQuery(w));
                    try {
                     if(c.getRowCount()>0){//month
                      write(out,"<h3 class=\"left\">This Month</h3>  <table   >\n" +
                    "    \t<thead>\n" +
                    "        <tr >\n" +
                    "           <th scope=\"col\" >Date</th>\n" +
                    "           <th scope=\"col\" >Name</th>\n" +
                    "           <th scope=\"col\" >Dept</th>\n" +
                    "        </tr>\n" +
                    "        </thead>\n" +
                    "        <tbody>\n");
                  while(c.next()){

                if ( countrow == 1 ) {

                        countrow = 0;
			} else {

				countrow = 1;
				}
                count++;
           String FullName="<a href='Admin_StaffDetails.jsp?ID="+c.getString("ID")+"' title='View Info'>"+htmlText(c.getString("FullName"))+"</a>";
           if(!canViewDetails){FullName=htmlText(c.getString("FullName"));}
              write(out," <tr class=\""+colorrow[countrow]+"\">\n" +

                    "\t\t\t    <td>"+c.getString("DayOfBirth")+"</td>\n" +
                    "\t\t\t    <td>"+FullName+"</td>\n" +
                    "\t\t\t    <td>"+htmlText(c.getString("Depts"))+"</td>\n" +

                    "\t\t   </tr>");



                 }

               // The total cell spans two columns so the footer covers the three-column month
               // table.
               write(out,  "  </tbody>\n" +
                        "    \t<tfoot>\n" +
                        "        <tr >\n" +
                        "           <th  >Total</th>\n" +
                        "           <th colspan=\"2\" >"+count+"</th>\n" +
                        "        </tr>\n" +
                        "        </tfoot>\n" +
                        "      </table>\n");
              }
                    } finally {
                        c.close();
                    }



    }

    // Escapes <, >, &, and both quote characters into entities, so "O'Neil <HR>" becomes
    // "O&#39;Neil &lt;HR&gt;"; null comes back as null and prints as "null" when concatenated.
    private static String htmlText(String value) {
        if (value == null) {
            return null;
        }
        StringBuilder sb = new StringBuilder(value.length());
        for (int i = 0; i < value.length(); i++) {
            char ch = value.charAt(i);
            switch (ch) {
                case '<': sb.append("&lt;"); break;
                case '>': sb.append("&gt;"); break;
                case '&': sb.append("&amp;"); break;
                case '"': sb.append("&quot;"); break;
                case '\'': sb.append("&#39;"); break;
                default: sb.append(ch);
            }
        }
        return sb.toString();
    }

    @Override
    public String getServletInfo() {
        return "Servlet/Page Dash_StaffBirthDay";
    }
}
