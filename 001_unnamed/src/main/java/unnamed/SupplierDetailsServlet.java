/*
 * Renders a read-only details page for one supplier row, found by the ID request parameter. After
 * the login and access checks and the page header, it reads the `suppliers` row and prints its
 * fields as a two-column table. Depending on session type, product type and further access codes,
 * it then writes placeholder divs whose document-ready scripts load related services, stock and
 * raw materials from other pages as XML with an XSL sheet. The page always ends with writeFooter,
 * and when no row matches, only the header, title and messages appear before it.
 */
package unnamed;

import java.io.PrintWriter;

import javax.servlet.annotation.WebServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * The bare path and the .jsp and .php suffixed paths all map to this one servlet, so links written
 * with any of those endings reach it.
 */
@WebServlet(name = "Supp_Details", urlPatterns =
{
    "/Supp_Details", "/Supp_Details.jsp", "/Supp_Details.php"
})

public class SupplierDetailsServlet extends BaseServlet {

    @Override 
    
    public void renderPage(HttpServletRequest request, final HttpServletResponse response, DatabaseConnection connection, UserSession session) throws Exception {
        
        String text = "";
        // The prefix is put in front of every div id written below, and the matching jQuery
        // selectors use the same prefix, so each script finds the div from its own response.
        String prefix = getIdPrefix(request);
        PrintWriter out = response.getWriter();
        prepareResponse(request, response);
        checkLogin(request, response, session, connection);
        // The access codes are passed as one comma-separated string; this call's return value is
        // ignored, unlike the checkAccess call for the credit rows further down.
        checkAccess(request, response, session, connection,"107,108",true);
        writeHeader(request, response, session, connection);
        

        // The supplier label comes from the session, so the heading text follows that setting
        // instead of a fixed word; it appears once in the print-hidden breadcrumb and once in the
        // title.
        write(out, " <h1  class=\"redcolor underline\"><span class=\"hideonprint\">" + session.getSupplierLabel() + "s:::</span> " + session.getSupplierLabel() + "'s Details</h1>\n");
        showMessages(request, response, session);
        
        // getIdParam's result is turned into a String here so it can be spliced straight into the
        // query text.
        String ID = "" + getIdParam(request, "ID");
        QueryResult rs;
        rs = connection.query("SELECT * FROM `suppliers` where `ID`=" + ID);
        // When there is no matching row, the result set is closed and the footer written before
        // returning, so the page shows the title and messages but no table.
        if (!rs.next()) {
            rs.close();
            writeFooter(request, response, session, connection);
            return;
        }

        // The text columns below pass through escapeXml before being placed in the HTML, while the
        // ID, the dates and the formatted amounts are written as returned.
        write(out, "                <table class='oddeven'>\n"
                + "                   <tr >\n"
                + "                    <td>Supplier ID:</td>\n"
                + "                    <td><span class=\"username\">   " + rs.getString("ID") + "  </span></td>\n"
                + "                  </tr>\n");
        // The location row is shown only when the setting is exactly 1; any other value, such as 0
        // or 2, leaves it out.
        if (session.getIntSetting("SupplierAttachedToLocation") == 1) {
            write(out, "                   <tr >\n"
                    + "                    <td>" + session.getLocationLabel() + " ID:</td>\n"
                    + "                    <td><span class=\"username\">   " + rs.getString("LocationID") + "  </span></td>\n"
                    + "                  </tr>\n");
        }
        write(out, "                   <tr >\n"
                + "                    <td>Status: </td>\n"
                + "                    <td>  <span class=\"username\">");
        // Status is shown as Enabled only when compareStringToInt matches it against 1; every
        // other stored value prints Disabled.
        if (compareStringToInt(rs.getString("Status"), 1)) {
            write(out, "Enabled");
        } else {
            write(out, "Disabled");
        }

        // Phone, mobile and email become links to the SMS or mail page, with the escaped value in
        // the To parameter, only when non-empty; an empty value leaves the cell blank. The credit
        // limit, balance and last-transaction rows are added only when checkAccess for code 246
        // returns true, and the amounts are prefixed with the session currency.
        write(out, "  </span>     </td>\n"
                + "                  </tr>\n"
                + "                  <tr >\n"
                + "                    <td>  Contact Name :</td>\n"
                + "                    <td><span class=\"username\">   " + escapeXml(rs.getString("ContactName")) + "  </span> </td>\n"
                + "                  </tr>\n"
                + "                 <tr >\n"
                + "                    <td> Company Name :</td>\n"
                + "                    <td><span class=\"username\">   " + escapeXml(rs.getString("CompanyName")) + "  </span> </td>\n"
                + "                  </tr>\n"
                + "                  <tr >\n"
                + "                    <td>Address:</td>\n"
                + "                    <td> <span class=\"username\">   " + escapeXml(rs.getString("Address")) + "  </span> </td>\n"
                + "                  </tr>\n"
                + "                  <tr >\n"
                + "                    <td>State/Region:</td>\n"
                + "                    <td><span class=\"username\">   " + escapeXml(rs.getString("State_Region")) + "  </span> </td>\n"
                + "                  </tr>\n"
                + "                  <tr >\n"
                + "                    <td>Country:</td>\n"
                + "                    <td> <span class=\"username\">  " + escapeXml(rs.getString("Country")) + "  </span> </td>\n"
                + "                  </tr>\n"
                + "				      <tr >\n"
                + "                    <td>PhoneNumber: </td>\n"
                + "                    <td>  <span class=\"username\">" + ((!rs.getString("PhoneNumber").isEmpty()) ? "<a href=\"User_SMS.jsp?To=" + escapeXml(rs.getString("PhoneNumber")) + "\" title=\"Send SMS\">" + escapeXml(rs.getString("PhoneNumber")) + "</a>" : "") + "</span>     </td>\n"
                + "                  </tr>\n"
                + "                  <tr >\n"
                + "                    <td>MobileNumber: </td>\n"
                + "                    <td>  <span class=\"username\">" + ((!rs.getString("MobileNumber").isEmpty()) ? "<a href=\"User_SMS.jsp?To=" + escapeXml(rs.getString("MobileNumber")) + "\" title=\"Send SMS\">" + escapeXml(rs.getString("MobileNumber")) + "</a>" : "") + "</span>     </td>\n"
                + "                  </tr>\n"
                + "                  <tr >\n"
                + "                    <td>Email: </td>\n"
                + "                    <td>  <span class=\"username\">  " + ((!rs.getString("Email").isEmpty()) ? "<a href=\"User_Mail.jsp?To=" + escapeXml(rs.getString("Email")) + "\" title=\"Send Email\">" + escapeXml(rs.getString("Email")) + "</a>" : "") + "  </span>     </td>\n"
                + "                  </tr>\n"
                + "                  <tr >\n"
                + "                    <td>Website: </td>\n"
                + "                    <td>  <span class=\"username\">   " + escapeXml(rs.getString("Website")) + "  </span>     </td>\n"
                + "                  </tr>\n"
                + "                  <tr >\n"
                + "                    <td>&nbsp;</td>\n"
                + "                    <td>&nbsp;</td>\n"
                + "                  </tr>\n"
                + ((checkAccess(request, response, session, connection, "246", false)) ? ("                  <tr >\n"
                        + "                    <td>Credit Limit: </td>\n"
                        + "                    <td>  <span class=\"username\">   " + session.getCurrency() + " " + formatNumberString(rs.getString("CreditLimit")) + "  </span>                        </td>\n"
                        + "                  </tr>\n"
                        + "                  <tr >\n"
                        + "                    <td>Current Balance: </td>\n"
                        + "                    <td>  <span class=\"username\">   " + session.getCurrency() + " " + formatNumberString(rs.getString("CurrentBal")) + "  </span>                        </td>\n"
                        + "                  </tr>\n"
                        + "                  <tr >\n"
                        + "                    <td>Last Transaction Date: </td>\n"
                        + "                    <td>  <span class=\"username\">   " + rs.getString("LastTransDate") + "  </span>     </td>\n"
                        + "                  </tr>\n") : "")
                + "                  <tr >\n"
                + "                    <td>Date Registered: </td>\n"
                + "                    <td>  <span class=\"username\">   " + rs.getString("DateReg") + " </span>     </td>\n"
                + "                  </tr>\n"
                + "          </table>  \n");
        // The services list needs both a session type other than 1 and access code 2. The script
        // waits for document ready, then calls getXML with the target div, a data URL filtered by
        // this supplier's ID, and the XSL file.
        if (session.getType() != 1 && hasAccess(request, response, session, connection, "2", false, false)) {
            write(out, "<hr/><h2 class=\"redcolor underline\"> " + session.getServiceLabel() + "s Rendered</h2>");
            write(out, "<div id='" + prefix + "datadiv_ser'></div><script>"
            + "$(document).ready(function(){"
            + "getXML("
            + "'#" + prefix + "datadiv_ser'"
            + "," + "'Admin_ServView.jsp?xml=1&getdata=1&save=1&RowLimit=-1&StockAvailable=1&SupplierID=" + rs.getString("ID") + "'"
            + "," + "'Admin_ServView.xsl'"
            + ");"
            + "});"
            + "</script>");
        }
        
        // This test is the opposite of the one above: a session of type 0 can see services but not
        // stock, type 1 sees stock but not services, and any other type can see both, given the
        // access codes.
        if (session.getType() != 0 && hasAccess(request, response, session, connection, "102,103", false, false)) {
            write(out, "<hr/><h2 class=\"redcolor underline\">Available Stock Supplied</h2>");
            write(out, "<div id='" + prefix + "datadiv_sto'></div><script>"
            + "$(document).ready(function(){"
            + "getXML("
            + "'#" + prefix + "datadiv_sto'"
            + "," + "'StocksView.jsp?xml=1&getdata=1&RowLimit=-1&StockAvailable=1&SupplierID=" + rs.getString("ID") + "'"
            + "," + "'StocksView.xsl'"
            + ");"
            + "});"
            + "</script>");
        }
        

        // The raw-materials list depends on hasProductType instead of the session type, and uses
        // its own view page and XSL.
        if (session.hasProductType() && hasAccess(request, response, session, connection, "130,131", false, false)) {
            write(out, "<hr/><h2 class=\"redcolor underline\">Available Raw Materials Supplied</h2>");
            write(out, "<div id='" + prefix + "datadiv_rsto'></div><script>"
            + "$(document).ready(function(){"
            + "getXML("
            + "'#" + prefix + "datadiv_rsto'"
            + "," + "'RawM_StocksView.jsp?xml=1&getdata=1&RowLimit=-1&StockAvailable=1&SupplierID=" + rs.getString("ID") + "'"
            + "," + "'RawM_StocksView.xsl'"
            + ");"
            + "});"
            + "</script>");
        }
        // The result set stays open until here because each section script above reads the ID from
        // the row.
        rs.close();
        writeFooter(request, response, session, connection);
    }

    // Returns the short identifier of this page.
    @Override
    public String getServletInfo() {
        return "Servlet/Page Supp_Details";
    }

}
