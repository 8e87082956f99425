/*
 * Shows one customer's details with a form for a new credit limit and, when the request carries a
 * "save" field, writes that limit before rendering. handleRequest runs in a fixed order: page
 * setup, user settings and the permission check come first, then the optional save, then the
 * header, queued errors and notices, the record lookup and the form. The save path stores the
 * entered number negated, logs the change and queues a success or error message on the session,
 * which writeMessages prints. The form carries the hidden ID and the NewLimit field that the save
 * path reads.
 */
package unnamed;

import java.io.PrintWriter;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.annotation.WebServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * The three URL patterns let the bare name and the .jsp and .php paths all reach this one handler.
 */
@WebServlet(name = "Cust_EditCreditLimit", urlPatterns = {"/Cust_EditCreditLimit", "/Cust_EditCreditLimit.jsp", "/Cust_EditCreditLimit.php"})
public class CustEditCreditLimitServlet extends BaseServlet {
    @Override
    public void handleRequest(HttpServletRequest request, HttpServletResponse response, DatabaseConnection conn, UserSession session) throws Exception {
        String v;
        String vSQL = "";
        // The prefix is put in front of the NewLimit input's id in the rendered form.
        String prefix = getElementPrefix(request);
        PrintWriter out = response.getWriter();

        initPage(request, response);

        loadUserSettings(request, response, session, conn);

        // This check runs before the save branch, so an update is reached only after it returns;
        // what the true flag changes is decided in BaseServlet.
        checkPermission(request, response, session, conn, "205", true);

        String vCustomerID;

        // The ID read here is both concatenated into the UPDATE statement and used as the key for
        // the record shown below.
        vCustomerID = getNumericParameter(request, "ID");


        // Only the presence of a "save" parameter selects the write path; without it the page just
        // renders the current record.
        if (isPresent(getRawParameter(request, "save"))) {
            try {
                // The token is verified before any input is read. An exception from it goes to the
                // catch below, so no update runs.
                verifyFormToken(request, response);

                // NewLimit passes through cleanNumeric before it is placed in the SQL text.
                v = cleanNumeric(getParameterValue(request, "NewLimit"));

                // An empty value goes to throwError. An exception from it is caught below and
                // shown as the error message, and the update is skipped.
                if (isEmpty(v)) {
                    throwError("New Limit not provided");
                }
                // the limit is stored as a negative value
                vSQL = "UPDATE `customers` SET `CreditLimit` = -" + v + " " +
                        " WHERE `ID` =" + vCustomerID + " ";

                // Example: NewLimit 5000 and ID 12 build "UPDATE `customers` SET `CreditLimit` =
                // -5000 WHERE `ID` =12".
                conn.executeUpdate(vSQL);

                conn.executeUpdate(vSQL);

                // The log text uses the same "-" + v form as the SQL, so an entry of 5000 is
                // recorded as "New Limit:-5000".
                logActivity(request, session, conn, "Changed Credit Limit for " + session.getCustomerLabel() + " with ID: " + vCustomerID + " New Limit:-" + v);


                // The success message carries a script that calls formit on the element with id
                // custsearchform, but only when that element exists on the page.
                session.addSuccessMessage("Credit Limit for " + session.getCustomerLabel() + " ID: " + vCustomerID + " has been changed to :-" + v + "<script>if($$('custsearchform')) formit('custsearchform');</script>");
            } catch (Exception e) {
                // The exception text becomes the user-facing error. vSQL is still empty when the
                // failure came before the statement was built.
                session.addErrorMessage(e.getMessage());
                logError(session, vSQL);

            }
            // Messages are written only on the save path, and ahead of the page header.
            writeMessages(out, session, conn, null);
        }
        writePageHeader(request, response, session, conn);

        print(out, " <h1  class=\"redcolor underline\"><span class=\"hideonprint\">" + session.getCustomerLabel() + "s:::</span> Edit Credit Limit for specified " + session.getCustomerLabel() + "</h1>\n");

        writeErrors(request, response, session);

        writeNotices(request, response, session);

        // Execute sql query
        Map oSqlHash2 = new HashMap();
        // The ID filter is added only when the ID has text. With an empty map, the query is
        // whatever SqlBuilder.customerSelect builds without an ID condition.
        if (hasText(vCustomerID)) {
            oSqlHash2.put("ID", vCustomerID);
        }
        QueryResult rs = conn.executeQuery("SELECT " + SqlBuilder.customerSelect(oSqlHash2));

        // This moves to the first row. Every getString call below reads that same row.
        rs.next();
        print(out, "<form method=\"post\"  style=\"text-align:right\" responseMode=\"1\"   >\n");
        writeFormToken(request, response);
        print(out, " <input type=\"hidden\"  name=\"ID\" value=\"" + escapeHtml(rs.getString("ID")) + "\"  />     " +
                "                <table width=\"100%\" class=\"oddeven\">\n" +
                "                   <tr >\n" +
                "                    <td>" + session.getCustomerLabel() + " ID:</td>\n" +
                "                    <td><span class=\"username\">   " + escapeHtml(rs.getString("ID")) + "  </span></td>\n" +
                "                  </tr>\n" +
                "                   <tr >\n" +
                "                    <td>Status: </td>\n" +
                "                    <td>  <span class=\"username\">");
        // A Status equal to 1 prints Enabled; any other value prints Disabled.
        if (compareStringToInt((rs.getString("Status")), 1)) {
            print(out, "Enabled");
        } else {
            print(out, "Disabled");
        }
        // The NewLimit box is prefilled from the stored CreditLimit, formatted by formatDecimal to
        // two places. The CreditLimit and CurrentBal rows go through formatNumberString instead of
        // escapeHtml.
        print(out, "  </span>     </td>\n" +
                "                  </tr>\n" +
                "                  <tr >\n" +
                "                    <td>  Title :</td>\n" +
                "                    <td><span class=\"username\">   " + escapeHtml(nullToEmpty(rs.getString("Title"))) + "  </span> </td>\n" +
                "                  </tr>\n" +
                "                  <tr >\n" +
                "                    <td>  " + session.getContactNameLabel() + " :</td>\n" +
                "                    <td><span class=\"username\">   " + escapeHtml(rs.getString("CustName")) + "  </span> </td>\n" +
                "                  </tr>\n" +
                "                 <tr >\n" +
                "                    <td>  " + session.getCompanyNameLabel() + " :</td>\n" +
                "                    <td><span class=\"username\">   " + escapeHtml(rs.getString("CompanyName")) + "  </span> </td>\n" +
                "                  </tr>\n" +
                "                  <tr >\n" +
                "                    <td>Gender:</td>\n" +
                "                    <td><span class=\"username\">   " + escapeHtml(rs.getString("Sex")) + "  </span> </td>\n" +
                "                  </tr>\n" +
                "                  <tr >\n" +
                "                    <td>Address:</td>\n" +
                "                    <td> <span class=\"username\">   " + escapeHtml(rs.getString("Address")) + "  </span> </td>\n" +
                "                  </tr>\n" +
                "                  <tr >\n" +
                "                    <td>State/Region:</td>\n" +
                "                    <td><span class=\"username\">   " + escapeHtml(rs.getString("State_Region")) + "  </span> </td>\n" +
                "                  </tr>\n" +
                "                  <tr >\n" +
                "                    <td>Country:</td>\n" +
                "                    <td> <span class=\"username\">  " + escapeHtml(rs.getString("Country")) + "  </span> </td>\n" +
                "                  </tr>\n" +
                "\t\t\t\t      <tr >\n" +
                "                    <td>PhoneNumber: </td>\n" +
                "                    <td>  <span class=\"username\">   " + escapeHtml(rs.getString("PhoneNumber")) + " </span>     </td>\n" +
                "                  </tr>\n" +
                "                  <tr >\n" +
                "                    <td>MobileNumber: </td>\n" +
                "                    <td>  <span class=\"username\">   " + escapeHtml(rs.getString("MobileNumber")) + "  </span>     </td>\n" +
                "                  </tr>\n" +
                "                  <tr >\n" +
                "                    <td>Email: </td>\n" +
                "                    <td>  <span class=\"username\">   " + escapeHtml(rs.getString("Email")) + "  </span>     </td>\n" +
                "                  </tr>\n" +
                "                  <tr >\n" +
                "                    <td>" + session.getWebsiteLabel() + ": </td>\n" +
                "                    <td>  <span class=\"username\">   " + escapeHtml(rs.getString("Website")) + "  </span>     </td>\n" +
                "                  </tr>\n" +
                "                  <tr >\n" +
                "                    <td>&nbsp;</td>\n" +
                "                    <td>&nbsp;</td>\n" +
                "                  </tr>\n" +
                "                  <tr >\n" +
                "                    <td>CreditLimit: </td>\n" +
                "                    <td>  <span class=\"username\">   " + session.getCurrencySymbol() + " " + formatNumberString(rs.getString("CreditLimit")) + "  </span>                        </td>\n" +
                "                  </tr>\n" +
                "                  <tr >\n" +
                "                    <td>CurrentBal: </td>\n" +
                "                    <td>  <span class=\"username\">   " + session.getCurrencySymbol() + " " + formatNumberString(rs.getString("CurrentBal")) + "  </span>                        </td>\n" +
                "                  </tr>\n" +
                "                  <tr >\n" +
                "                    <td>LastTransDate: </td>\n" +
                "                    <td>  <span class=\"username\">   " + escapeHtml(rs.getString("LastTransDate")) + "  </span>     </td>\n" +
                "                  </tr>\n" +
                "                  <tr >\n" +
                "                    <td>Date Registered: </td>\n" +
                "                    <td>  <span class=\"username\">   " + escapeHtml(rs.getString("DateReg")) + " </span>     </td>\n" +
                "                  </tr>\n" +
                "          </table>  \n" +
                "           \n" +
                "              <label>New Credit Limit: " + session.getCurrencySymbol() + " \n" +
                "              <input name=\"NewLimit\"  id=\"" + prefix + "NewLimit\" type=\"text\" class=\"valid numeric\" errmsg=\"Enter The New Limit\" value=\"" + formatDecimal(rs.getString("CreditLimit"), 2) + "\"  />\n" +
                "              </label>" +
                "                <div class=\"center\"  >\n" +
                "                <input type=\"submit\" class=\"Button\" name=\"formsubmit\" value=\"Submit\"    />\n" +
                "                <input type=\"reset\" name=\"reset\"  class=\"Button\" value=\"Cancel\" />\n" +
                "                </div>\n" +
                "            </form>\n");
        // The result set is closed before the footer, once every column has been read into the
        // output.
        rs.close();
        writePageFooter(request, response, session, conn);
    }

    // HTML-escapes the five markup characters, e.g. O'Neil & Co becomes O&#39;Neil &amp; Co. A
    // null input returns null, which string concatenation prints as "null".
    protected String escapeHtml(String s) {
        if (s == null) {
            return null;
        }
        // s.length() is only the starting capacity. The builder grows when a character expands
        // into an entity.
        StringBuilder sb = new StringBuilder(s.length());
        for (char c : s.toCharArray()) {
            switch (c) {
                case '<': sb.append("&lt;"); break;
                case '>': sb.append("&gt;"); break;
                case '&': sb.append("&amp;"); break;
                case '"': sb.append("&quot;"); break;
                case '\'': sb.append("&#39;"); break;
                default: sb.append(c);
            }
        }
        return sb.toString();
    }

    @Override
    public String getServletInfo() {
        // This returns a fixed label that identifies the page.
        return "Servlet/Page Cust_EditCreditLimit";
    }
}
