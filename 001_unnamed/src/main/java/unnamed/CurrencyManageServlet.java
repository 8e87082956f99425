/*
 * Lists every row of the currency table, ordered by ID, in an HTML table after the access check
 * with right code "77". A heading link with add=1 opens Admin_Sett_CurrencyEdit.jsp to add a
 * currency, and each row links to the same editor with its ID. The last column gives the row's
 * ToGCRate against the session's currency name.
 */
package unnamed;

import java.io.PrintWriter;

import javax.servlet.annotation.WebServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

@WebServlet(name = "Admin_Sett_Currency", urlPatterns = { "/Admin_Sett_Currency", "/Admin_Sett_Currency.jsp",
		"/Admin_Sett_Currency.php" })
public class CurrencyManageServlet extends BaseServlet {
    
    
    @Override @lombok.SneakyThrows public void service(final HttpServletRequest request, final HttpServletResponse response,
        final DatabaseConnection db, final UserSession session) {
         final  String pagename = "";
         final String prefix = this.getIdPrefix(request);
final PrintWriter out=response.getWriter();
        this.writeHeader(request, response);
        this.writeMenu(request, response, session, db);
        this.checkAccess(request, response, session, db, "77", true);

       this.writeStartPage(request, response);
                       this.writeHeaderSection(request, response, session, db);
    this.writeText(out, " <h1  class=\"redcolor underline\"><span class=\"hideonprint\">Admin:::</span> Manage  Currencies and Convertion Rates</h1>\n");
    this.writeMenuBar(request, response, session);
    this.writeSidebar(request, response, session);                       
                       this.writeText(out, "<h2><a href='Admin_Sett_CurrencyEdit.jsp?add=1'>Add Currency</a></h2>"); 

			// There is no paging or filter: every currency row is loaded and written in one table.
			final QueryResult result = db.executeQuery("select * from `currency` order by `ID` asc  ");
                             this.writeText(out, "<table class=\"oddeven\"><thead><tr><th>ID</th><th>ISO-Name</th>" + 
                                 "<th>Word</th><th>Symbol</th><th>Country</th><th title=\"To global currency conversion rate\">To GC Rate</th></tr></thead><tbody>");
                  int sn=0;
			while (result.next()) {
			    sn++;
			    // HtmlEntity is written without escapeXml, so the stored entity text reaches the
			    // page as markup, while Name, Word and Country are escaped. In the rate cell, Name
			    // USD and session currency GHS give "1 USD = x GHS", where x is ToGCRate passed to
			    // formatNumber with 2.
			    this.writeText(out, "<tr><td>" + result.getString("ID") + " <a title=\"Edit Annoucement Record\"" +
                         " href=\"Admin_Sett_CurrencyEdit.jsp?ID=" + result.getString("ID") + "\">" +
                         "<img alt=\"Edit\" src=\"res/images/saveedit.gif\" class=\"taskicon\">" +
                         "</a></td>" +
					    "<td>" +
					    escapeXml(result.getString("Name"))
					    + "</td>"

					    + "<td>" +
					    escapeXml(result.getString("Word"))
					    + "</td>"
					    + "<td>" +
					    result.getString("HtmlEntity")
					    + "</td>"
					    + "<td>" +
					    escapeXml(result.getString("Country"))
					    + "</td>"
                                            + "<td>"            + "1 " 
                                           + escapeXml(result.getString("Name")) 
                                           + " = "+
                                            this.formatNumber(result.getString("ToGCRate"),2)
                                            + " " +
                                            session.getCurrencyName() + "</td>" 
                                            + "</tr>");
			}
// The tbody and table are closed once the loop ends, so an empty currency table still yields a
// valid table with only its header row.
this.writeText(out, "</tbody></table>");

       this.writeFormEnd(request, response, session, db);

    }

    @Override
    public String getServletInfo() {
        return "Servlet/Page Admin_Sett_Currency";
    }
}
