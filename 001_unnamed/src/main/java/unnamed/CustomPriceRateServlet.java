/*
 * Shows one customer's details along with two editable discount-rate lists, and saves those lists
 * when the form posts back. Each request refreshes the session, opens the page and checks access
 * before doing anything else. If the post carries save2, the two encoded strings are cleaned and
 * written to the customer row before any output. The customer row is then read once: its fields
 * fill a details table, and its SDiscount and IADiscount strings are parsed into a product/service
 * rate table and an invoice-amount tier table. Both strings go back out in hidden fields together
 * with the ID, so the format the parsing loops read is also what the save branch receives.
 */
package unnamed;

import java.io.PrintWriter;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.annotation.WebServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * The three URL patterns all map to this one servlet, so the page's .jsp and .php paths reach the
 * same handler.
 */
@WebServlet(name = "Cust_CustomPriceRate", urlPatterns = {"/Cust_CustomPriceRate",
    "/Cust_CustomPriceRate.jsp", "/Cust_CustomPriceRate.php"})
public class CustomPriceRateServlet extends BaseServlet {

    // Order matters here: refreshSession, opening and checkAccess run before any save or output,
    // and closing runs last, after all the HTML has been written.
    @Override
    public void renderDiscountRates(HttpServletRequest request, HttpServletResponse response, DatabaseConnection database, UserSession session) throws Exception {
        // scriptName prefixes every element id and script function name written below, and it is
        // also passed as scriptname to WritePriceRate.jsp, so the handlers and the loaded script
        // share one naming prefix.
        String sql = "", pageheading = "", scriptName = "";

        scriptName = getScriptName(request);
        PrintWriter out = response.getWriter();
        QueryResult res;

        refreshSession(request, response);

        opening(request, response, session, database);
        // The access check with code "209" runs before the ID is read or any update is made, so
        // the save branch below is only reached after it.
        checkAccess(request, response, session, database, "209", true);

        // The same ID is used both as the UPDATE key and as the SELECT filter; it may be empty
        // when the page is opened without one.
        String id = getSafeParam(request, "ID");

        // The heading depends on the session type. Type 0 gives the service label alone, type 1
        // gives "Product", and any other value gives both; for example, type 2 with the label
        // "Service" gives "Service/Product".
        int businessMode = session.getType();
        pageheading = session.getServiceLabel() + "/Product";
        if (businessMode == 0) {
            pageheading = session.getServiceLabel();
        }
        if (businessMode == 1) {
            pageheading = "Product";
        }

        // The save runs before any rendering, so the table below shows the stored values and the
        // messages added here appear in the same response.
        if (isTrue(getParam(request, "save2"))) {
            String SDiscount, IADiscount;
            try {
                // Both lists go through the same decode, escapeSql and trimChar steps (first with
                // ':', then with ','), so they are stored in the same form that the render loops
                // split on ',' and ':'.
                SDiscount = getRawParam(request, "SDiscount");
                SDiscount = escapeSql(decodeInput(SDiscount));
                SDiscount = trimChar(trimChar(SDiscount, ':'), ',');

                IADiscount = getRawParam(request, "IADiscount");
                IADiscount = escapeSql(decodeInput(IADiscount));
                IADiscount = trimChar(trimChar(IADiscount, ':'), ',');

                // Both columns are written in one statement on the row with this ID, and LIMIT 1
                // caps the change at a single row.
                database.executeUpdate("UPDATE `customers` SET  `SDiscount` ='" + SDiscount + "'"
                         + " ,`IADiscount` ='" + IADiscount + "'"
                         + " WHERE `ID` ='" + id + "' LIMIT 1 ");

                // The log entry and the success message are only added when the update returns.
                // Any exception from decoding or updating goes to the session errors instead, and
                // the page still renders.
                logActivity(request, session, database, "Edited Specific " + pageheading + " Discount"
                        + " Rates  for " + session.getCustomerLabel() + " with ID:" + id);
                session.addMessage("Specified " + pageheading + " Discount Rates Saved");
            } catch (Exception ex) {
                session.addError(ex.getMessage());
            }

        }

        // The header is written before printMessages and printErrors, so the result of the save
        // shows up directly under the title.
        showPageHeader(request, response, session, database);
        write(out, " <h1  class=\"redcolor underline\"><span class=\"hideonprint\">" + session.getCustomerLabel() + "s:::</span> " + session.getCustomerLabel() + "'s  Discount Rates</h1>\n");

        printMessages(request, response, session);
        printErrors(request, response, session);

        // The ID filter is added only when an ID was given. With an empty map, customerSelect
        // builds an unfiltered query.
        Map<String, String> where = new HashMap();
        if (notEmpty(id)) {
            where.put("ID", id);
        }
        res = database.executeQuery("SELECT " + SqlBuilder.customerSelect(where));

        // Only this first row is read. Every field shown below, the two discount strings and the
        // ID used by the form all come from it.
        res.next();

        write(out, "                <table class=\"oddeven\" width=\"100%\">\n"
                + "                   <tr >\n"
                + "                    <td>" + session.getCustomerLabel() + " ID:</td>\n"
                + "                    <td><span class=\"username\">   " + res.getString("ID") + "  </span></td>\n"
                + "                  </tr>\n"
                + "                   <tr >\n"
                + "                    <td>Status: </td>\n"
                + "                    <td>  <span class=\"username\">");
        // The status shows "Enabled" only when the field compares equal to 1; any other value
        // shows "Disabled". Further down, phone, mobile and email become links only when
        // non-empty, and the balances are prefixed with the session currency.
        if (compareStringToInt(res.getString("Status"), 1)) {
            write(out, "Enabled");
        } else {
            write(out, "Disabled");
        }
        write(out, "  </span>     </td>\n"
                + "                  </tr>\n"
                + "                  <tr >\n"
                + "                    <td>  Full " + session.getNameLabel() + " :</td>\n"
                + "                    <td><span class=\"username\">   " + res.getString("CustName") + "  </span> </td>\n"
                + "                  </tr>\n"
                + "                 <tr >\n"
                + "                    <td>  " + session.getCompanyLabel() + " :</td>\n"
                + "                    <td><span class=\"username\">   " + res.getString("CompanyName") + "  </span> </td>\n"
                + "                  </tr>\n"
                + "                  <tr >\n"
                + "                    <td>PhoneNumber: </td>\n"
                + "                    <td>  <span class=\"username\">" + (!res.getString("PhoneNumber").isEmpty() ? "<a href=\"User_SMS.jsp?To=" + res.getString("PhoneNumber") + "\" title=\"Send SMS\">" + res.getString("PhoneNumber") + "</a>" : "") + "</span>     </td>\n"
                + "                  </tr>\n"
                + "                  <tr >\n"
                + "                    <td>MobileNumber: </td>\n"
                + "                    <td>  <span class=\"username\">   " + (!res.getString("MobileNumber").isEmpty() ? "<a href=\"User_SMS.jsp?To=" + res.getString("MobileNumber") + "\" title=\"Send SMS\">" + res.getString("MobileNumber") + "</a>" : "") + " </span>     </td>\n"
                + "                  </tr>\n"
                + "                  <tr >\n"
                + "                    <td>Email: </td>\n"
                + "                    <td>  <span class=\"username\"> " + (!res.getString("Email").isEmpty() ? "<a href=\"User_Mail.jsp?To=" + res.getString("Email") + "\" title=\"Send Email\">" + res.getString("Email") + "</a>" : "") + "  </span>     </td>\n"
                + "                  </tr>\n"
                + "                  <tr >\n"
                + "                    <td>CreditLimit: </td>\n"
                + "                    <td>  <span class=\"username\">   " + session.getCurrency() + " " + formatNumberString(res.getString("CreditLimit")) + "  </span>                        </td>\n"
                + "                  </tr>\n"
                + "                  <tr >\n"
                + "                    <td>CurrentBal: </td>\n"
                + "                    <td>  <span class=\"username\">   " + session.getCurrency() + " " + formatNumberString(res.getString("CurrentBal")) + "  </span>                        </td>\n"
                + "                  </tr>\n"
                + "                  <tr >\n"
                + "                    <td>LastTransDate: </td>\n"
                + "                    <td>  <span class=\"username\">   " + res.getString("LastTransDate") + "  </span>     </td>\n"
                + "                  </tr>\n"
                + "          </table>  \n"
                + "           \n");

        // When getCustomersProdSpecDisc() is 0, the section is only hidden with the "hide" class
        // and is still written out, so its hidden fields and rows stay in the page.
        write(out, "<div class='" + (session.getCustomersProdSpecDisc() == 0 ? "hide" : "") + "'>"
                + "  <h2 class=\"redcolor underline \">Add/Remove " + pageheading + " Specific Discount Rates</h2>\n");

        // The discount strings and the ID must be read before res.free(), because res is
        // reassigned to the product and service queries in the loop below.
        String SDiscount, IADiscount;
        SDiscount = res.getString("SDiscount");
        IADiscount = res.getString("IADiscount");
        id = res.getString("ID"); // the form saves the record shown (the first one when the menu opens the page without an ID)

        res.free();
        String[] strs, strs1 = null;
        write(out, ""
                + "\n"
                + "              \n"
                + "               \n"
                + "                <div  class=\"scrolldiv\" >\n"
                + "       <table  class=\"oddeven \"  id=\"" + scriptName + "SalesItems\" width=\"100%\"   >\n"
                + "       \t<tbody>\n"
                + "        <tr>\n"
                + "          \n"
                + "          <th scope=\"col\" >S/N</th>\n"
                + "          <th scope=\"col\" >Name</th>               \n"
                + "          <th scope=\"col\" >Type</th>\n"
                + "          <th scope=\"col\" >ID</th>\n"
                + "          <th scope=\"col\" >Price</th>\n"
                + "          <th scope=\"col\" >Discount Rate(+/-)</th>\n"
                + "          <th scope=\"col\" >New Price</th>\n"
                + "          <th scope=\"col\"  ></th>\n"
                + "           \n"
                + "        </tr>\n");

        // Worked trace: with "p12:5,s3:-10", entry "p12:5" splits into "p12" and "5" and looks up
        // product 12. If its price is 200, New Price is 200 + 200*5/100 = 210. Entry "s3:-10" on a
        // service priced 50 gives 45.
        if (notEmpty(SDiscount)) {
            // Entries are "<type><item id>:<rate>", separated by commas; type 'p' is a product, 's' a service
            strs = SDiscount.split(",");
            // i1 advances for every entry, including skipped ones. Row numbers, element ids and
            // the index passed to deletecartitem therefore follow entry positions and can have
            // gaps.
            int len = count(strs);
            int i1 = 0;
            for (int x = 0; x < len; x++) {
                i1++;
                strs1 = strs[x].split(":");
                // An entry without ':' splits into one part and is skipped. An entry whose first
                // letter is neither 'p' nor 's' matches no case and writes nothing.
                if (strs1.length != 1) {
                    switch (strs1[0].charAt(0)) {
                        case 'p':
                            // The item ID is the entry key minus its one-letter type prefix, and
                            // it is escaped before being placed in the query.
                            res = database.executeQuery("SELECT * FROM `products` where    `ID` = '" + escapeSql(strs1[0].substring(1)) + "'");
                            res.next();
                            // The rate is echoed through escapeXml. New Price is rounded to
                            // session.autoPriceDPlaces. The two trailing hidden cells carry the
                            // type letter and the row index for the page script.
                            write(out, "        <tr class=\"item\" id=\"" + scriptName + "item_" + i1 + "\">\n"
                                    + "          \n"
                                    + "          <td>" + i1 + "</td>\n"
                                    + "          <td>" + res.getString("Name") + "</td>               \n"
                                    + "          <td>Product</td>\n"
                                    + "          <td>" + res.getString("ID") + "</td>\n"
                                    + "          <td>" + session.getCurrency() + " " + formatPrice(res.getString("Price")) + "</td>\n"
                                    + "          <td><input class=\"inlineeditor2 \" value=\"" + escapeXml(strs1[1]) + "\" onblur=\"" + scriptName + "editQtyPrice(this)\" errmsg=\"Enter the Discount Rate\" />%</td>\n"
                                    + "          <td> <input class=\"inlineeditor2  \" value=\"" + formatDecimal(res.getNumber("Price") + res.getNumber("Price") * toDouble(strs1[1]) / 100.0, session.autoPriceDPlaces) + "\" onblur=\"" + scriptName + "editQtyPrice2(this)\" /></td>\n"
                                    + "          <td><a title=\"Click to remove this item\" onclick=\"" + scriptName + "deletecartitem(" + i1 + ")\"><img class=\"taskicon\" src=\"res/images/s_error.png\" alt=\"Delete\" /></a></td>\n"
                                    + " <td class=\"hide\">p</td>"
                                    + "              <td class=\"hide\">" + i1 + "</td>"
                                    + "           \n"
                                    + "        </tr>\n");
                            // The result is freed inside the case, before the next entry reassigns
                            // res.
                            res.free();
                            break;
                        case 's':
                            // A service row has the same layout as a product row, except the Type
                            // column shows the session's service label and the hidden type cell
                            // holds 's'.
                            res = database.executeQuery("SELECT * FROM `services` where    `ID` = '" + escapeSql(strs1[0].substring(1)) + "'");
                            res.next();
                            write(out, "        <tr class=\"item\" id=\"" + scriptName + "item_" + i1 + "\">\n"
                                    + "          \n"
                                    + "          <td>" + i1 + "</td>\n"
                                    + "          <td>" + res.getString("Name") + "</td>               \n"
                                    + "          <td>" + session.getServiceLabel() + "</td>\n"
                                    + "          <td>" + res.getString("ID") + "</td>\n"
                                    + "          <td>" + session.getCurrency() + " " + formatPrice(res.getString("Price")) + "</td>\n"
                                    + "          <td><input class=\"inlineeditor2  \" value=\"" + escapeXml(strs1[1]) + "\" onblur=\"" + scriptName + "editQtyPrice(this)\" errmsg=\"Enter the Discount Rate\" />%</td>\n"
                                    + "          <td><input class=\"inlineeditor2  \" value=\"" + formatDecimal(res.getNumber("Price") + res.getNumber("Price") * toDouble(strs1[1]) / 100.0, session.autoPriceDPlaces) + "\" onblur=\"" + scriptName + "editQtyPrice2(this)\" /></td>\n"
                                    + "          <td><a title=\"Click to remove this item\" onclick=\"" + scriptName + "deletecartitem(" + i1 + ")\"><img class=\"taskicon\" src=\"res/images/s_error.png\" alt=\"Delete\" /></a></td>\n"
                                    + "          <td class=\"hide\">s</td>"
                                    + "          <td class=\"hide\">" + i1 + "</td>"
                                    + "           \n"
                                    + "        </tr>\n");
                            res.free();
                            break;
                    }
                }
            }
        }

        write(out, "        </tbody>\n"
                + "        </table>\n"
                + "        </div>\n"
                + "        </div>\n");

        // This section is hidden when the CustomersCanInvoiceAmountDiscRate setting is 0. The
        // ascending-order notice is only advice: the rows below are written in stored order and
        // are not sorted.
        write(out, "<div class='" + (session.getSettingInt("CustomersCanInvoiceAmountDiscRate") == 0 ? "hide" : "") + "'>"
                + "  <h2 class=\"redcolor underline \">Add/Remove  Discount Rates based on " + session.getInvoiceLabel() + " Amount</h2>\n"
                + "<p class='notice center'>Please ensure that the minimum amounts are entered in ascending order</p>               \n"
                + "                <div  class=\"scrolldiv\" >\n"
                + "       <table  class=\"oddeven\"  id=\"" + scriptName + "SalesItems2\" width=\"100%\"   >\n"
                + "       \t<tbody>\n"
                + "        <tr>\n"
                + "          \n"
                + "          <th scope=\"col\" >S/N</th>\n"
                + "          <th scope=\"col\" >Minimum Amount</th>               \n"
                + "          <th scope=\"col\" >Discount Rate</th>\n"
                + "          <th scope=\"col\"  ></th>\n"
                + "           \n"
                + "        </tr>\n");

        // Worked trace: with "r1000:2,r5000:5", the first row shows a minimum of 1000 formatted by
        // formatPrice and a rate of 2, and the second row shows 5000 and 5.
        if (notEmpty(IADiscount)) {
            // Entries are "r<minimum amount>:<rate>", separated by commas
            strs = IADiscount.split(",");
            int len = count(strs);
            int i1 = 0;
            for (int x = 0; x < len; x++) {
                i1++;
                strs1 = strs[x].split(":");
                if (strs1.length != 1) {
                    // Only 'r' entries produce rows; 'p', 's' and any other letter write nothing.
                    // The "_2" suffix keeps these row ids apart from the first table's item_N ids
                    // that use the same index.
                    switch (strs1[0].charAt(0)) {
                        case 'r':
                            write(out, "        <tr class=\"item\" id=\"" + scriptName + "item_" + i1 + "_2\">\n"
                                    + "          <td>" + i1 + "</td>\n"
                                    + "          <td><input class=\"inlineeditor2 \" value=\"" + formatPrice(strs1[0].substring(1)) + "\" onblur=\"" + scriptName + "calcTotal_Vat(true)\" errmsg=\"Enter the Minimum Amount\" /></td>\n"
                                    + "          <td><input class=\"inlineeditor2 \" value=\"" + escapeXml(strs1[1]) + "\" onblur=\"" + scriptName + "calcTotal_Vat(true)\" errmsg=\"Enter the Discount Rate\" />%</td>\n"
                                    + "          <td><a title=\"Click to remove this item\" onclick=\"" + scriptName + "deletecartitem2(" + i1 + ")\"><img class=\"taskicon\" src=\"res/images/s_error.png\" alt=\"Delete\" /></a></td>\n"
                                    + "          <td class=\"hide\">" + i1 + "</td>"
                                    + "           \n"
                                    + "        </tr>\n");
                            break;
                        case 'p':
                            break;
                        case 's':
                            break;
                    }
                }
            }
        }

        write(out, "        </tbody>\n"
                + "        </table>\n"
                + "        </div>\n"
                + "        </div>\n");

        // The form posts to the same page (empty action). It carries the ID of the row actually
        // shown, the two stored strings escaped for HTML, and save2=1, which triggers the save
        // branch on the next request. The noformitevent class is added only when sdiInterface is
        // set.
        write(out, "  <hr class=\"clear\" width=\"100%\" />\n"
                + " <form method=\"post\" class=\"" + (session.sdiInterface ? "noformitevent" : "") + "\" dataType=\"html\" submitStatus=\"0\"   action=\"\" style=\"text-align:right;\"  >\n"
                + "      <input type=\"hidden\" name=\"ID\" value=\"" + id + "\" />"
                + "      <input id=\"" + scriptName + "SDiscount\" name=\"SDiscount\" type=\"hidden\" value=\"" + escapeXml(SDiscount) + "\" />\n"
                + "      <input id=\"" + scriptName + "IADiscount\" name=\"IADiscount\" type=\"hidden\" value=\"" + escapeXml(IADiscount) + "\" />\n"
                + "      <p> <input class=\"Button\" name=\"\" type=\"submit\" value=\"Save Discount Rates\" /></p>\n"
                + "      <input name=\"save2\" type=\"hidden\" value=\"1\" />\n"
                + "  </form>\n");
        // The editQtyPrice, editQtyPrice2, deletecartitem, deletecartitem2 and calcTotal_Vat
        // handlers above are named with the scriptName prefix. The script is loaded with that same
        // scriptname plus versionSuffix so it can supply them.
        write(out, "\n"
                + "                 <script type=\"text/javascript\">\n"
                + "\t\t\t\t\t\t//loadJavascript(\"\",\"res/js/mdipops.js\");\n"
                + "\t\t\t\t\t\tloadJavascript(\"" + scriptName + "invoiceform\",\"WritePriceRate.jsp" + this.versionSuffix + "&scriptname=" + scriptName + "\");\n"
                + "\t\t\t\t  </script> \n");

        // The stock popup receives the same businessMode used to pick the heading.
        PriceRateWriter.writeStockPopup(out, session, scriptName, businessMode);

        // closing ends the page that opening began and runs after all output.
        closing(request, response, session, database);
    }

    // Returns a fixed description naming the page.
    @Override
    public String getServletInfo() {
        return "Servlet/Page Cust_CustomPriceRate";
    }
}
