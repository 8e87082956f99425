/*
 * Renders a read-only detail page for one fixed-asset record chosen by the ID request parameter.
 * The request first passes a permission check. The ID is then placed in a condition map that
 * SqlBuilder turns into a query, and the first row of the result feeds every field of the HTML
 * table. A missing ID or a row with no ID sets a session error and redirects back before any page
 * header is written. The current value shown is computed once from the row's
 * appreciation/depreciation flag, method, cost, salvage value, lifespan and days spent, and the
 * result set is released before the footer.
 */
package unnamed;

import java.io.PrintWriter;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.annotation.WebServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * The bare, .jsp and .php URL forms all reach this one servlet, so older links to any of them keep
 * working.
 */
@WebServlet(name = "Fin_FixedAssetsDetails", urlPatterns =
        {
                "/Fin_FixedAssetsDetails",
                "/Fin_FixedAssetsDetails.jsp",
                "/Fin_FixedAssetsDetails.php"
        })
public class FixedAssetDetailsServlet extends BaseServlet {

    // Order matters here: response setup and page init, the permission check, the record lookup,
    // and only then header, menu, top bar, table and footer. The lookup comes before writeHeader
    // so a failed lookup can still redirect back.
    @Override
    public void process(HttpServletRequest request, HttpServletResponse response, DatabaseConnection db, UserSession session) throws Exception {

//-------------------- BEGIN DECLARATIONS -------------------------------

        String pagetitle = "";

//-------------------- END DECLARATIONS -------------------------------
        createTabPrefix(request);

        // A single writer is taken once and passed to every write call below.
        PrintWriter out = response.getWriter();

        prepareResponse(request, response);
        initPage(request, response, session, db);

//------------ BEGIN PROCESS REQUEST -----------------------------------------------------------
        requirePermission(request, response, session, db, "224", true);

        // ID is the only request input; without it no record can be chosen.
        String recordid = getParameter(request, "ID");
        // The error text is stored in the session so the page the user is redirected back to can
        // show it, and stopProcessing is called to end this request here.
        if (isEmpty(recordid)) {
            session.setError(" Record not provided");
            redirectBack(request, response, session);
            stopProcessing();
        }

        // Keys are column names and values are the values to match. SqlBuilder expands the map
        // into the query's filter, so an "ID" entry narrows the result to that asset.
        Map<String, String> conditions = new HashMap<String, String>();

        // This repeats the empty check, so the map gets an ID entry only when one was actually
        // given.
        if (isNotEmpty(recordid)) {
            conditions.put("ID", recordid);
        }

        // The builder's text is appended right after the SELECT keyword, so it must begin with the
        // column list.
        String sql = "SELECT " + SqlBuilder.buildFixedAssetsQuery(conditions);
        QueryResult rs = db.executeQuery(sql);
        // Only the first row is read, and any further rows are ignored.
        rs.next();

        // A null ID after next() is treated as no row found. Per the message, this covers both an
        // unknown ID and a record the user may not view.
        if (isNull(rs.getString("ID"))) {
            session.setError("Fixed Asset Record Not Found, Or you Dont have the privilage to view Fixed Asset Details");
            redirectBack(request, response, session);
            stopProcessing();
        }
//------------ END PROCESS REQUEST -----------------------------------------------------------
        writeHeader(request, response, session, db);

        // The "Finance:::" prefix sits in a hideonprint span, so a printed page shows only the
        // title.
        write(out, "<h1  class=\"redcolor underline\"><span class=\"hideonprint\">Finance:::</span>View Fixed Asset Details</h1>\n");
        writeMenu(request, response, session);

        // After the top bar, the value for the Current Value row is worked out once. The lifespan
        // column is in years and is multiplied by 365 so it matches DaysSpent. For example, a
        // 5-year lifespan is passed as 1825 days, and leap days are not counted.
        writeTopBar(request, response, session);
        // Lifespan is passed in days
        double perioddepr = depreciationValue(rs.getInt("ApprDepr"), rs.getInt("Method"), rs.getDecimal("Amount"), rs.getDecimal("SalvageValue"),
                rs.getInt("UsefullLIfeSpanYears") * 365, rs.getInt("DaysSpent"));

//   ------------- FOR RECORD DETAILS TABULAR FORMAT ----------------------------------
        write(out, "<table class=\"oddeven\">\n"
                + "                   <tr >\n"
                + "                    <td colspan=\"2\" class=\"center\">                        \n");
        // The image is written only when a photo reference is stored. That reference goes as the
        // ID query parameter of getClientRes.
        if (isNotEmpty(rs.getString("Photo"))) {
            write(out, "                        <img  class=\" dynamicimage\" src=\"getClientRes?ID=" + rs.getString("Photo") + "\"  alt=\"User Image\"  /> ");
        }
        // The Edit link passes the same ID to Fin_FixedAssetsEdit.jsp, which FixedAssetEditServlet
        // serves and which reads the ID parameter.
        write(out, "                         </td>\n"
                + "                    \n"
                + "                  </tr>\n"
                + "                   <tr >\n"
                + "                    <td>Fixed Asset ID:</td>\n"
                + "                    <td><span class=\"username\">" + rs.getString("ID") + "</span> &nbsp;<a href=\"Fin_FixedAssetsEdit.jsp?ID=" + rs.getString("ID") + "\">Edit</a></td>\n"
                + "                  </tr>\n"
                + "                   <tr >\n"
                + "                    <td>Status: </td>\n"
                + "                    <td>  <span class=\"username\">");

        // A stored status of 1 shows Enabled, and any other value shows Disabled.
        if (rs.getInt("Status") == 1) {
            write(out, "Enabled");
        } else {
            write(out, "Disabled");
        }

        // Free-text columns pass through escapeStoredText before being put into the HTML. The
        // caption of the department row comes from the session rather than fixed text.
        write(out, "  </span>     </td>\n"
                + "                  </tr>\n"
                + "                  <tr >\n"
                + "                    <td>Location Base:</td>\n"
                + "                    <td><span class=\"username\">" + escapeStoredText(rs.getString("OfficeLocation")) + "</span> </td>\n"
                + "                  </tr>\n"
                + "                 <tr >\n"
                + "                    <td>" + session.getDeptLabel() + ":</td>\n"
                + "                    <td><span class=\"username\">" + escapeStoredText(rs.getString("Depts")) + "</span> </td>\n"
                + "                </tr>\n"
                + "                 <tr >\n"
                + "                    <td>Catalog No:</td>\n"
                + "                    <td><span class=\"username\">" + escapeStoredText(rs.getString("CatalogNo")) + "</span> </td>\n"
                + "                </tr>\n"
                + "                 <tr >\n"
                + "                    <td>Classification:</td>\n"
                + "                    <td><span class=\"username\">" + escapeStoredText(rs.getString("AssetClass")) + "</span> </td>\n"
                + "                  </tr>\n"
                + "                  <tr >\n"
                + "                    <td>Make Model:</td>\n"
                + "                    <td><span class=\"username\">" + escapeStoredText(rs.getString("MakeModel")) + "</span> </td>\n"
                + "                  </tr>\n"
                + "                  <tr >\n"
                + "                    <td>Manufacturer's Serial Number/Barcode:</td>\n"
                + "                    <td> <span class=\"username\">  " + escapeStoredText(rs.getString("ManufacturerSN")) + "  </span> </td>\n"
                + "                  </tr>\n"
                + "                  <tr >\n"
                + "                    <td>Vendor/Supplier: </td>\n"
                + "                    <td>  <span class=\"username\">  " + escapeStoredText(rs.getString("Vendor")) + "</span>     </td>\n"
                + "                  </tr>\n"
                + "                    <tr >\n"
                + "                     <td>Date Purchased:</td>\n"
                + "                     <td><span class=\"username\">" + rs.getString("DatePurchased") + "</span> </td>\n"
                + "                   </tr>\n"
                + "                  <tr >\n"
                + "                    <td>Acquisition Cost(Amount):</td>\n"
                + "                    <td><span class=\"username\">" + session.getCurrencySymbol() + formatAmount(rs.getString("Amount"), 2) + "</span> </td>\n"
                + "                  </tr>\n"
                + "                   <tr >\n"
                + "                    <td>Value Appreciates/Depreciates:</td>\n"
                + "                    <td><span class=\"username\">"
                + "               <select disabled>\n"
                + "                <option value=\"0\""
        );

        // The select is disabled and only displays the stored ApprDepr code. It uses 0 for not
        // applicable, -1 for depreciates and 1 for appreciates. A stored value outside these three
        // marks no option, and the browser then shows the first one.
        if (equalsValue(rs.getString("ApprDepr"), "0")) {
            write(out, " selected");
        }

        write(out, " >Not Applicable</option>\n"
                + "                 <option value=\"-1\"");

        if (equalsValue(rs.getString("ApprDepr"), "-1")) {
            write(out, " selected");
        }

        write(out, " >Depreciates</option>\n"
                + "                  <option value=\"1\" ");

        if (equalsValue(rs.getString("ApprDepr"), "1")) {
            write(out, " selected");
        }

        write(out, " >Appreciates</option>\n"
                + "               </select> </span> </td>\n"
                + "                  </tr>\n"
                + "                  <tr >\n"
                + "                    <td>Appreciation/Depreciation Method: </td>\n"
                + "                    <td>  <span class=\"username\">"
                + "               <select disabled>\n"
                + "                 <option value=\"-1\"");

        // Method codes offered are -1, 0, 2, 3, 4 and 5, the same list the edit form offers. Each
        // option is marked selected by comparing its text with the stored Method column.
        if (equalsValue(rs.getString("Method"), "-1")) {
            write(out, " selected");
        }

        write(out, " >Not Applicable</option>\n"
                + "                 <option value=\"0\"");

        if (equalsValue(rs.getString("Method"), "0")) {
            write(out, " selected");
        }

        write(out, " >SLN(Straight Line Depreciation)</option>\n"
                + "                 <option value=\"2\" ");

        if (equalsValue(rs.getString("Method"), "2")) {
            write(out, " selected");
        }

        write(out, ">DDB (Double Declining Balance)</option>\n"
                + "                 <option value=\"3\" ");

        if (equalsValue(rs.getString("Method"), "3")) {
            write(out, " selected");
        }

        write(out, ">SYD (Sum-of-years Digits Depreciation)</option>\n"
                + "                 <option value=\"4\" ");

        if (equalsValue(rs.getString("Method"), "4")) {
            write(out, " selected");
        }

        write(out, ">SLA (Straight Line Appreciation)</option>\n"
                + "                 <option value=\"5\" ");

        if (equalsValue(rs.getString("Method"), "5")) {
            write(out, " selected");
        }

        // Lifespan, years, months and days spent are printed exactly as stored. Current Value is
        // the computed perioddepr shown with two decimals, while cost and salvage are formatted
        // from their stored strings with formatAmount.
        write(out, ">DIB (Double Increasing Balance)</option>\n"
                + "               </select> </span>     </td>\n"
                + "                  </tr>\n"
                + "                  <tr >\n"
                + "                    <td>Estimated Life Span in years: </td>\n"
                + "                    <td>  <span class=\"username\">  " + rs.getString("UsefullLIfeSpanYears") + "</span>     </td>\n"
                + "                  </tr>\n"
                + "                  <tr >\n"
                + "                    <td>Years Spent: </td>\n"
                + "                    <td>  <span class=\"username\">  " + rs.getString("YearsSpent") + "</span>     </td>\n"
                + "                  </tr>\n"
                + "                  <tr >\n"
                + "                    <td>Months Spent: </td>\n"
                + "                    <td>  <span class=\"username\">  " + rs.getString("MonthsSpent") + "</span>     </td>\n"
                + "                  </tr>\n"
                + "                  <tr >\n"
                + "                    <td>Days Spent: </td>\n"
                + "                    <td>  <span class=\"username\">  " + rs.getString("DaysSpent") + "</span>     </td>\n"
                + "                  </tr>\n"
                + "                  <tr >\n"
                + "                    <td>Current Value:</td>\n"
                + "                    <td><span class=\"username\">" + session.getCurrencySymbol() + formatDecimal(perioddepr, 2) + "</span> </td>\n"
                + "                  </tr>\n"
                + "                  <tr >\n"
                + "                    <td>Estimated Salvage Value:</td>\n"
                + "                    <td><span class=\"username\">" + session.getCurrencySymbol() + formatAmount(rs.getString("SalvageValue"), 2) + "</span> </td>\n"
                + "                  </tr>\n"
                + "                  <tr >\n"
                + "                    <td>Remarks: </td>\n"
                + "                    <td>  <span class=\"username\">" + escapeStoredText(rs.getString("Remarks")) + "</span>     </td>\n"
                + "                  </tr>\n"
                + "                  <tr >\n"
                + "                    <td>Date Registered: </td>\n"
                + "                    <td>  <span class=\"username\">" + rs.getString("DateTime") + "</span>     </td>\n"
                + "                  </tr>\n"
                + "                  <tr >\n"
                + "                    <td>Registered By: </td>\n"
                + "                    <td>   <span class=\"username\" > " + escapeStoredText(rs.getString("UserID")) + "</span>   </td>\n"
                + "                  </tr>\n"
                + "          </table>\n"
                + "              \n");

        write(out, "</div>                          ");
//------------------------ END PAGE CONTENT DISPLAY -----------------------------------------------------

        rs.release();

//==============================FOOTER PART AND DISPOSE=============================================================
        writeFooter(request, response, session, db);

    }

    // Returns a fixed description string for the servlet container.
    @Override
    public String getServletInfo() {
        return "Servlet/Page Admin_UserDetails";
    }

}
