/*
 * Renders two customer birthday tables: one for birthdays matching today's month and day, one for
 * the current month. Each table is written only when its query returns records, and ends with a
 * footer showing its row count. Both queries come from SqlBuilder and are fed the same parameter
 * map, which holds the date strings and, for users without access code "244", their user id.
 * Fields from the database are passed through escapeXml before being placed in links and cells.
 */
package unnamed;

import java.io.IOException;
import java.io.PrintWriter;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.ServletException;
import javax.servlet.annotation.WebServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

@WebServlet(name = "Dash_CustomerBirthDay", urlPatterns =
{
  "/Dash_CustomerBirthDay", "/Dash_CustomerBirthDay.jsp", "/Dash_CustomerBirthDay.php"
})
public class CustomerBirthdayServlet extends BaseServlet
{

  @Override
  public void writePage(HttpServletRequest request, HttpServletResponse response, DatabaseConnection conn, UserSession user) throws IOException, ServletException
  {

    String title = "";

    getScriptName(request);

    // for the data that is being produced below
    PrintWriter out = response.getWriter();

    setCacheHeaders(request, response);

    validateSessionAt(request, response, user, conn, 2);

    checkAnyAccessCode(request, response, user, conn, "4", false, true);

    // The raw map is shared by both queries, so any key put here affects the today query and the
    // month query alike.
    Map parameters = new HashMap();

    // UserID is supplied only when the user lacks access code "244"; how it shapes the queries is
    // up to SqlBuilder.
    if (!user.hasAccess("244"))
    {
      parameters.put("UserID", user.getUid() + "");
    }

    // Both date strings come from formatDatePattern with the patterns "MM-dd" and "MM" and are
    // stored under MonthDay and Month for SqlBuilder.
    String monthDayStr = formatDatePattern("MM-dd");

    String monthStr = formatDatePattern("MM");

    parameters.put("MonthDay", monthDayStr);
    parameters.put("Month", monthStr);

    String[] rowClasses =
    {
      "odd", "even"
    };

    // i counts printed rows for the footer total and r drives row alternation; both are shared by
    // the two blocks and reset before the second one.
    int i = 0;
    int r = 0;

    {
      String sql = "SELECT " + SqlBuilder.birthdaysOnDayQuery(parameters);

      QueryResult qRes = conn.query(sql);

      // Nothing is written for an empty result, while closeAll below still runs in both cases.
      if (qRes.getRecordCount() > 0)
      {

        writeText(out, "<h3 class=\"left\">Today</h3>"
                + "  <table   >\n    \t<thead>\n        <tr >\n           <th scope=\"col\" >" + user.getContactNameLabel() + "</th>\n"
                + "           <th scope=\"col\" >" + user.getCompanyNameLabel() + "</th>\n"
                + "        </tr>\n"
                + "        </thead>\n"
                + "        <tbody>\n");

        while (qRes.next())
        {
          // alternate the row style
          if (r == 1)
          {
            r = 0;
          }
          else
          {
            r = 1;
          }
          i++;

          // The link target and the visible name are both escaped, so the ID and FullName values
          // cannot break out of the attribute or the cell.
          String urlX = "<a href='Cust_Details.jsp?ID=" + escapeXml(qRes.getString("ID"))
                  + "' title='View Info'>" + escapeXml(qRes.getString("FullName")) + "</a>";

          writeText(out, " <tr class=\"" + rowClasses[r] + "\">\n"
                  + "\t\t\t    <td>" + urlX + "</td>\n"
                  + "\t\t\t    <td>" + escapeXml(qRes.getString("ClassName")) + "</td>\n"
                  + "\t\t   </tr>");
        }

        // The footer shows the number of rows printed; for example, three birthdays today give
        // Total 3.
        writeText(out, "  </tbody>\n    "
                + "\t<tfoot>\n        <tr >\n           <th  >Total</th>\n           <th  >" + i + "</th>\n        </tr>\n        </tfoot>\n      </table>\n");
      }
      qRes.closeAll();

    }

    {
      // Without this reset the month footer would also count today's rows, and the alternation
      // would continue from where today's table stopped.
      i = 0;
      r = 0;

      String sql = "SELECT " + SqlBuilder.birthdaysInMonthQuery(parameters);

      QueryResult qRes = conn.query(sql);

      if (qRes.getRecordCount() > 0)
      {

        writeText(out, "<h3 class=\"left\">This Month</h3>"
                + "  <table   >\n    \t<thead>\n        <tr >\n           <th scope=\"col\" >Date</th>\n           <th scope=\"col\" >" + user.getContactNameLabel() + "</th>\n"
                + "           <th scope=\"col\" >" + user.getCompanyNameLabel() + "</th>\n"
                + "        </tr>\n"
                + "        </thead>\n"
                + "        <tbody>\n");

        while (qRes.next())
        {
          // alternate the row style
          if (r == 1)
          {
            r = 0;
          }
          else
          {
            r = 1;
          }
          i++;

          String urlX = "<a href='Cust_Details.jsp?ID=" + escapeXml(qRes.getString("ID"))
                  + "' title='View Info'>" + escapeXml(qRes.getString("FullName")) + "</a>";

          writeText(out, " <tr class=\"" + rowClasses[r] + "\">\n"
                  + "\t\t\t    <td>" + escapeXml(qRes.getString("DayOfBirth")) + "</td>\n"
                  + "\t\t\t    <td>" + urlX + "</td>\n"
                  + "\t\t\t    <td>" + escapeXml(qRes.getString("ClassName")) + "</td>\n"
                  + "\t\t   </tr>");

        }

        // colspan is 2 here because the month table has three columns: Date, the contact name and
        // the company name.
        writeText(out, "  </tbody>\n    "
                + "\t<tfoot>\n        <tr >\n           <th  >Total</th>\n           <th colspan=\"2\" >" + i + "</th>\n        </tr>\n        </tfoot>\n      </table>\n");
      }
      qRes.closeAll();
    }

  }

  /**
   * Overriding this method allows us to return some info about this page.
   *
   * @return A String containing page info
   */
  @Override
  public String getServletInfo()
  {
    return "Servlet/Page Dash_CustomerBirthDay";
  }

}
