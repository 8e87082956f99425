/*
 * Renders the points history page: menu, heading, filters, and a form that posts the chosen
 * customer and the session currency to Cust_PointHistorygeter.jsp. Its layout mirrors the customer
 * ledger page, but it needs permission "142" and names Cust_PointHistory.xsl in its xslt
 * attribute. The returned data is placed in the prefixed ledgercontents div.
 */
package unnamed;

import java.io.PrintWriter;

import javax.servlet.annotation.WebServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

@WebServlet(name = "Cust_PointHistory", urlPatterns = {
    "/Cust_PointHistory",
    "/Cust_PointHistory.jsp",
    "/Cust_PointHistory.php"
})
public class PointHistoryServlet extends BaseServlet {
    
    @Override
    public void handleRequest(HttpServletRequest request, HttpServletResponse response, DatabaseConnection db, UserSession session)  throws java.io.IOException {
        String line_break = "";
        // The prefix ties the form target, the hidden input id, the results div and the jQuery
        // selector to the same elements.
        String prefix = this.getPrefix(request);
        PrintWriter out = response.getWriter();
        writeHeader(request, response);
        checkSession(request, response, session, db);
        checkPermission(request, response, session, db, "142", true);
        
        this.renderStart(request, response);
        this.writeMenu(request, response, session, db);
        this.write(out, " <h1  class=\"redcolor underline\"> \t"
                + "          <span class=\"hideonprint\">" + session.getCustomerLabel() + "s:::</span>Points History </h1>\n");
        this.renderFilters(request, response, session);
        this.renderHeader(request, response, session);
        this.write(out, "  <div   style=\"display:block; margin:0\">\n"
                + "                        <form  method=\"post\" class=\"right bhtml_xslt\" xslt=\"Cust_PointHistory.xsl\"  action=\"Cust_PointHistorygeter.jsp\" "
                + "target=\"" + prefix + "ledgercontents\">\n"
                + "                            <input name=\"Currency\" "
                + "value=\"" + session.getCurrencyId() + "\" id=\"" + prefix + "CustomerCurrency\" "
                + "type=\"hidden\" "
                + "/>\n");

        String CustomerID = "";
        // A numeric ID parameter preselects that customer in the picker; anything else leaves the
        // picker empty.
        if (isNumeric(this.getParam(request, "ID"))) {
            CustomerID = this.getParam(request, "ID");
        }
        // The script string passed to the picker empties the prefixed results div.
        this.writeCustomerPicker(out, session, db, prefix, false, true, true, " $('#" + prefix + "ledgercontents').empty();", true, false, CustomerID);
        this.writeEnd(request, response);
        // The button text and the results div id match the ledger page, so any script that relies
        // on ledgercontents applies to both pages.
        this.write(out, "                            <input type=\"submit\"   "
                + "class=\"Button\" value=\"Get Ledger\" />\n                          \n                        </form>\n                        </div>"
                + "\n"
                + "                       \n"
                + "                       <div id=\"" + prefix + "ledgercontents\" class=\"datatarget\"></div>\n"
                + "");
        this.writeFooterIfBhtml(request, response, session, db);
        
    }
    
    @Override
    public String getServletInfo() {
        return "Servlet/Page Cust_PointHistory";
    }
}
