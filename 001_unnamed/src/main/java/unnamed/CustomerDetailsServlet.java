/*
 * Renders one customer's detail page as HTML and, on a post from its own form, appends a rich-text
 * note to that customer's Notes column. The request goes through response setup, session and
 * access checks, then an optional note save, then the page is written: header, navigation,
 * messages, the customer row, a registered-by lookup, extra fields, the last transaction, the
 * notes and the add-note form, then the footer. Access codes decide which blocks appear, and each
 * QueryResult is released in a finally block. The form posts back here with save2=1, which is what
 * sends the next request into the save branch.
 */
package unnamed;

import java.io.PrintWriter;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.annotation.WebServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import lombok.SneakyThrows;

/**
 * The same servlet answers three URL patterns; the add-note form below posts to the .jsp form of
 * the address.
 */
@WebServlet(name = "Cust_Details", urlPatterns = {"/Cust_Details", "/Cust_Details.jsp", "/Cust_Details.php"})
public class CustomerDetailsServlet extends BaseServlet {

    // Works in strict order: setup, checks, an optional write, then rendering. A note saved
    // earlier in the same request is already in the Notes column when the customer row is read.
    @Override
    @SneakyThrows
    public void showCustomerDetails(HttpServletRequest request, HttpServletResponse response, DatabaseConnection db, UserSession session) {

        String customerSummaryLink = "";
        // The prefix goes into the textarea id, the iframe id and the validator function name, so
        // the form's validator attribute and the generated script refer to the same elements.
        String prefix = newElementPrefix(request);
        PrintWriter out = response.getWriter();
        initResponse(request, response);
        //handle session management and user authentication
        checkSession(request, response, session, db);
        // The later checkAccess calls pass false and use the boolean result to pick what to
        // render. This call passes true and ignores its result.
        checkAccess(request, response, session, db, "4,80", true); //required access levels

        // Any non-empty "revert" parameter sends the request to the transaction revert page.
        if (hasValue(getParam(request, "revert"))) {
            redirectTo(request, response, db, "Cust_TransRevert.jsp");
        }
        // The ID must be present. "0" is the walk-in customer, and it is rejected before any
        // database access with an exception rather than a rendered page.
        String customerid = getRequiredParam(request, "ID");
        if (customerid.equalsIgnoreCase("0")) {
            throw new Exception("No Detailed Info for Walk-in");
        }
        // Access 190 gates both this save and the add-note form at the end, so only users who can
        // see the form can save through it.
        if (checkAccess(request, response, session, db, "190", false)) {
            if (isFlagSet(getParam(request, "save2"))) {
                try {
                    // The raw body is filled in by the form's validator script from the editor
                    // iframe, and it passes through sanitizeRichHtml before it is stored.
                    String body = sanitizeRichHtml(getRawParam(request, "body"));
                    if (hasValue(body)) {
                        // The header stamps each note with the current time and the adding user's
                        // label and ID, so the concatenated notes read as a dated log.
                        String header = "<span class='cdd'>On " + currentDateTime() + " " + session.userLabel() + "ID:" + session.getUserId() + " Added:</span>";
                        // The whole wrapped note is escaped for SQL because it sits inside single
                        // quotes in the UPDATE. The if() turns a NULL Notes into '' so that concat
                        // does not return NULL, and a space separates each note from the previous
                        // text.
                        body = escapeSql("<div class='cdiv'>" + header + body + "</div>");
                        // appends the new note to the existing notes
                        db.execute("UPDATE `customers` SET  `Notes` =concat(if(`Notes` is Null ,'',`Notes`),' " + body + "')" + " WHERE `ID` ='" + escapeSql(customerid) + "' LIMIT 1 ");
                        // The activity is logged only after the UPDATE has returned without
                        // throwing.
                        logActivity(request, session, db, "Added " + session.getSetting("SpecialNotesLabel") + " for " + session.customerLabel() + " with ID:" + customerid);
                        session.addMessage("" + session.getSetting("SpecialNotesLabel") + " Added");
                    }
                } catch (Exception e) {
                    // Any failure in sanitising, updating or logging becomes a session error
                    // instead of stopping the page. writeMessages shows it below.
                    session.addError(e.getMessage());
                }
            }
        }
        // The header and messages come after the save branch, so the "Added" or error message from
        // this same request is displayed.
        writeHeader(request, response, session, db);

        writeOut(out, " <h1  class=\"redcolor underline\"><span class=\"hideonprint\">" + session.customerLabel() + "s:::</span> " + session.customerLabel() + "'s Details</h1>\n");
        writeNavigation(request, response, session);
        writeMessages(request, response, session);
        // The ID is always a criterion. A user without permission 80 also gets a UserID criterion
        // equal to their own user ID.
        Map criteria = new HashMap();
        criteria.put("ID", customerid);
        if (!hasPermission(request, response, session, db, "80", false, false)) {
            criteria.put("UserID", session.getUserId() + "");
        }
        // customerQuery supplies everything after SELECT, built from the criteria map.
        String sql = "SELECT " + SqlBuilder.customerQuery(criteria);
        QueryResult cse = db.query(sql);
        try {
        // Only the first row is read, and the result of next() is not checked before the columns
        // are used.
        cse.next();
        writeOut(out, "                <table class=\"oddeven\" width=\"100%\">\n"
                + "                   <tr >\n"
                + "        <td colspan=\"2\" style=\"text-align:center\">");
        // A stored Photo value is served through getClientRes. Otherwise an image is named after
        // the Sex value, so "Male" gives res/images/Male.gif.
        if (hasValue(cse.getString("Photo"))) {
            writeOut(out, "          <img  class=\" userimage\" src=\"getClientRes?ID=" + cse.getString("Photo") + "\"  alt=\"" + session.customerLabel() + "  Photo\" />  ");
        } else {
            writeOut(out, "<img  class=\"userimage\" src=\"res/images/" + cse.getString("Sex") + ".gif\"  alt=\"" + session.customerLabel() + "  Photo\" /> ");
        }

        // The ledger, analysis and edit links all carry the ID as read back from the row, not the
        // request parameter.
        writeOut(out, "<br/> <a href=\"Cust_Ledger.jsp?ID=" + cse.getString("ID") + "  \">View Ledger </a>"
                + "&nbsp;&nbsp;&nbsp;&nbsp;<a href=\"Cust_Rate.jsp?ID=" + cse.getString("ID") + "  \">Analyse </a>"
                + "&nbsp;&nbsp;&nbsp;&nbsp;<a href=\"Cust_Edit.jsp?ID=" + cse.getString("ID") + "\">Edit</a>"
                + "</td>\n"
                + "                  </tr>\n"
                + "                   <tr >\n"
                + "                    <td>" + session.customerLabel() + " ID:</td>\n"
                + "                    <td><span class=\"username\">   " + cse.getString("ID") + "  </span></td>\n"
                + "                  </tr>\n");

        // The location row appears only when the CustomerAttachedToLocation setting is exactly 1.
        if (session.getIntSetting("CustomerAttachedToLocation") == 1) {
            writeOut(out, "                   <tr >\n"
                    + "                    <td>" + session.locationLabel() + " ID:</td>\n"
                    + "                    <td><span class=\"username\">   " + cse.getString("LocationID") + "  </span></td>\n"
                    + "                  </tr>\n");
        }
        writeOut(out, "                   <tr >\n"
                + "                    <td>Status: </td>\n"
                + "                    <td>  <span class=\"username\">");
        // A Status equal to 1 shows Enabled, and any other value shows Disabled.
        if (compareStringToInt(cse.getString("Status"), 1)) {
            writeOut(out, "Enabled");
        } else {
            writeOut(out, "Disabled");
        }
        // Only DateOfBirth and Title go through nullToEmpty. isEmpty is called directly on
        // PhoneNumber and MobileNumber, so those columns are expected to be non-null. An empty
        // number leaves the cell blank; otherwise it becomes a Send SMS link to User_SMS.jsp.
        writeOut(out, "  </span>     </td>\n"
                + "                  </tr>\n"
                + "                    <tr >\n"
                + "                     <td>Date Of Birth::</td>\n"
                + "                     <td><span class=\"username\">   " + nullToEmpty(cse.getString("DateOfBirth")) + " </span> </td>\n"
                + "                   </tr>\n"
                + "                  <tr >\n"
                + "                    <td>  Title :</td>\n"
                + "                    <td><span class=\"username\">   " + nullToEmpty(cse.getString("Title")) + "  </span> </td>\n"
                + "                  </tr>\n"
                + "                  <tr >\n"
                + "                    <td>  First Name :</td>\n"
                + "                    <td><span class=\"username\">   " + cse.getString("FirstName") + "  </span> </td>\n"
                + "                  </tr>\n"
                + "                  <tr >\n"
                + "                    <td>  Middle Name :</td>\n"
                + "                    <td><span class=\"username\">   " + cse.getString("MiddleName") + "  </span> </td>\n"
                + "                  </tr>\n"
                + "                  <tr >\n"
                + "                    <td>  Last Name :</td>\n"
                + "                    <td><span class=\"username\">   " + cse.getString("LastName") + "  </span> </td>\n"
                + "                  </tr>\n"
                + "                 <tr >\n"
                + "                    <td>  " + session.companyLabel() + " :</td>\n"
                + "                    <td><span class=\"username\">   " + cse.getString("CompanyName") + "  </span> </td>\n"
                + "                  </tr>\n"
                + "                  <tr >\n"
                + "                    <td>Gender:</td>\n"
                + "                    <td><span class=\"username\">   " + cse.getString("Sex") + "  </span> </td>\n"
                + "                  </tr>\n"
                + "                  <tr >\n"
                + "                    <td>Address:</td>\n"
                + "                    <td> <span class=\"username\">   " + cse.getString("Address") + "  </span> </td>\n"
                + "                  </tr>\n"
                + "                  <tr >\n"
                + "                    <td>State/Region:</td>\n"
                + "                    <td><span class=\"username\">   " + cse.getString("State_Region") + "  </span> </td>\n"
                + "                  </tr>\n"
                + "                  <tr >\n"
                + "                    <td>Country:</td>\n"
                + "                    <td> <span class=\"username\">  " + cse.getString("Country") + "  </span> </td>\n"
                + "                  </tr>\n"
                + "\t\t\t\t      <tr >\n"
                + "                    <td>PhoneNumber: </td>\n"
                + "                    <td>  <span class=\"username\">"
                + ((!cse.getString("PhoneNumber").isEmpty()) ? ("<a href=\"User_SMS.jsp?To=" + cse.getString("PhoneNumber") + "\" title=\"Send SMS\">" + cse.getString("PhoneNumber") + "</a>")
                        : ""
                )
                + "</span>     </td>\n"
                + "                  </tr>\n"
                + "                  <tr >\n"
                + "                    <td>MobileNumber: </td>\n"
                + "                    <td>  <span class=\"username\">   " + (!cse.getString("MobileNumber").isEmpty() ? ("<a href=\"User_SMS.jsp?To=" + cse.getString("MobileNumber") + "\" title=\"Send SMS\">" + cse.getString("MobileNumber") + "</a>") : "") + " </span>     </td>\n"
                + "                  </tr>\n"
                + "                   <tr >\n"
                + "                    <td>Can Receive SMS: </td>\n"
                + "                    <td>  <span class=\"username\">");
        // CanReceiveSMS equal to 1 shows YES, and anything else shows NO.
        if (compareStringToInt(cse.getString("CanReceiveSMS"), 1)) {
            writeOut(out, "YES");
        } else {
            writeOut(out, "NO");
        }
        // A non-empty Email becomes a Send Email link to User_Mail.jsp. Like the phone numbers,
        // the column is dereferenced with isEmpty.
        writeOut(out, "  </span>     </td>\n"
                + "                  </tr>\n"
                + "                  <tr >\n"
                + "                    <td>Email: </td>\n"
                + "                    <td>  <span class=\"username\"> "
                + (!cse.getString("Email").isEmpty() ? "<a href=\"User_Mail.jsp?To=" + cse.getString("Email") + "\" title=\"Send Email\">" + cse.getString("Email") + "</a>" : "") + "  </span>     </td>\n"
                + "                  </tr>\n"
                + "                   <tr >\n"
                + "                    <td>Can Receive Email: </td>\n"
                + "                    <td>  <span class=\"username\">");
        // CanReceiveEmail follows the same rule as CanReceiveSMS: 1 shows YES, anything else shows
        // NO.
        if (compareStringToInt(cse.getString("CanReceiveEmail"), 1)) {
            writeOut(out, "YES");
        } else {
            writeOut(out, "NO");
        }
        // The credit, balance and last-date rows appear only with access 5. Within that block, the
        // point rows also need PointAccuSystem equal to 1. PointToDiscountRate is read as
        // "points=value", and the money value is PointBal divided by the left side and multiplied
        // by the right side. For example, "100=5" with 250 points gives 250/100*5 = 12.5. The
        // split assumes both sides are present.
        writeOut(out, "  </span>     </td>\n"
                + "                  </tr>\n"
                + "                  <tr >\n"
                + "                    <td>" + session.websiteLabel() + ": </td>\n"
                + "                    <td>  <span class=\"username\">   " + cse.getString("Website") + "  </span>     </td>\n"
                + "                  </tr>\n"
                + "                  <tr >\n"
                + "                    <td>&nbsp;</td>\n"
                + "                    <td>&nbsp;</td>\n"
                + "                  </tr>\n"
                + ((checkAccess(request, response, session, db, "5", false)) ? (""
                        + "                  <tr >\n"
                        + "                    <td>CreditLimit: </td>\n"
                        + "                    <td>  <span class=\"username\">   " + session.currencySymbol() + " " + formatNumberString(cse.getString("CreditLimit")) + "  </span>                        </td>\n"
                        + "                  </tr>\n"
                        + "                  <tr >\n"
                        + "                    <td>CurrentBal: </td>\n"
                        + "                    <td>  <span class=\"username\">   " + session.currencySymbol() + " " + formatNumberString(cse.getString("CurrentBal")) + "  </span>                        </td>\n"
                        + "                  </tr>\n"
                        + "                  <tr >\n"
                        + "                    <td>LastTransDate: </td>\n"
                        + "                    <td>  <span class=\"username\">   " + cse.getString("LastTransDate") + "  </span>     </td>\n"
                        + "                  </tr>\n"
                        + ((session.getIntSetting("PointAccuSystem") == 1) ? (""
                                + "                  <tr >\n"
                                + "                    <td>Accumulated Point Balance: </td>\n"
                                + "                    <td>  <span class=\"username\">   " + formatNumberString(cse.getString("PointBal")) + "  </span>     </td>\n"
                                + "                  </tr>\n"
                                + "                  <tr >\n"
                                + "                    <td>Accumulated Point Value: </td>\n"
                                + "                    <td>  <span class=\"username\">   "
                                + session.currencySymbol() + " " + formatAmount(cse.getDecimal("PointBal") / toDouble(session.getSetting("PointToDiscountRate").split("=")[0]) * toDouble(session.getSetting("PointToDiscountRate").split("=")[1]))
                                + "  </span>     </td>\n"
                                + "                  </tr>\n"
                        ) : (""))
                        + "                  <tr >\n"
                        + "                    <td>&nbsp;</td>\n"
                        + "                    <td>&nbsp;</td>\n"
                        + "                  </tr>\n"
                ) : (""))
                + "                  <tr >\n"
                + "                    <td>Date Registered: </td>\n"
                + "                    <td>  <span class=\"username\">   " + cse.getString("DateReg") + " </span>     </td>\n"
                + "                  </tr>\n"
                + "                  <tr >\n"
                + "                    <td>Registered By: </td>\n"
                + "                    <td>  <span class=\"username\">  \n");
        // The registering user is looked up only when the row's UserID is non-empty. Their names
        // are XML-escaped, and the lookup's result is released in its own finally, nested inside
        // the customer result's try.
        if (hasValue(cse.getString("UserID"))) {
            Map map = new HashMap();
            map.put("UID", cse.getString("UserID"));
            // userQuery supplies the FROM and condition part after the two selected name columns,
            // built from the UID entry.
            sql = "SELECT `FirstName`,`LastName`  , " + SqlBuilder.userQuery(map);
            QueryResult ed = db.query(sql);
            try {
                ed.next();

                writeOut(out, "\t\t\t\t" + cse.getString("UserID") + "::" + escapeXml(ed.getString("LastName")) + " " + escapeXml(ed.getString("FirstName")) + "\n");
            } finally {
                ed.release();
            }
        }
        writeOut(out, ""
                + "\t\t\t\n"
                + "\t\t\t\n"
                + "\t\t\t\n"
                + "\t\t\t\n"
                + "\t\t \n"
                + "    </span>   </td>\n"
                + "                  </tr>\n"
                + "          </table>  \n"
                + "           \n"
                + "<h2 class=\"redcolor underline\">Additional Information</h2>"
                + "              <table>");
        // The additional fields render as rows inside the table that the surrounding writeOut
        // calls open and close.
        writeCustomerFields(3, cse, request, response, session, db); //Render special fields
        writeOut(out, "              </table>        ");
        // The last transaction block needs access 5 and a positive LTID. LTType chooses the table:
        // 1 is invoice, with Amount as Total plus Vat; 2 is receipts, with Purpose as Notes; 3 is
        // journals, with Issuedby as UserID and Remarks prefixed by " Journal: ". The aliases give
        // every case the same column names for the rendering below.
        if (checkAccess(request, response, session, db, "5", false)) {
            if (cse.getInt("LTID") > 0) {
                switch (cse.getInt("LTType")) {
                    default:
                        break;
                    case 1:
                        sql = "select `DateTime`, `UserID`,`LocationID`, `Notes`,`Currency`,(`Total`+`Vat`) as `Amount` from `invoice` where `ID`=" + cse.getInt("LTID");
                        break;
                    case 2:
                        sql = "select `DateTime`, `UserID`,`LocationID`, `Purpose` as `Notes`,`Currency`, `Amount` from `receipts` where `ID`=" + cse.getInt("LTID");
                        break;
                    case 3:
                        sql = "select `DateTime`, `Issuedby` as `UserID`,`LocationID`, concat(' Journal: ',`Remarks`) as `Notes`,`Currency`, `Amount` from `journals` where `ID`=" + cse.getInt("LTID");
                        break;

                }
                QueryResult ef = db.query(sql);
                try {
                ef.next();

                // The type label is looked up in transactionTypes by LTType. The amount is rounded
                // to two decimals and prefixed with the name of the row's currency ID.
                writeOut(out, "  <h2 class=\"redcolor underline\">Last Transaction Details</h2>\n"
                        + "  <table class=\"oddeven\">\n"
                        + "     <tbody>\n"
                        + "         <tr  ><td> Type:</td><td class=\"username\">" + transactionTypes[cse.getInt("LTType")] + "</td></tr>\n"
                        + "         <tr ><td > ID:</td><td class=\"username\">" + cse.getInt("LTID") + "</td></tr>\n"
                        + "         <tr ><td > Date/Time:</td><td class=\"username\">" + formatDateTimeAmPmDefault(ef.getString("DateTime")) + "</td></tr>\n"
                        + "         <tr ><td >" + session.locationLabel() + " ID:</td><td class=\"username\">" + ef.getInt("LocationID") + "</td></tr>\n"
                        + "         <tr ><td > Amount:</td><td class=\"username\">" + session.getCurrencyName(ef.getInt("Currency")) + " " + roundDouble(ef.getDecimal("Amount"), 2) + "</td></tr>\n"
                        + "         <tr ><td >" + session.userLabel() + " ID:</td><td class=\"username\">" + ef.getInt("UserID") + "</td></tr>\n"
                        + "         <tr ><td >Notes/Remarks:</td><td class=\"username\">" + ef.getString("Notes") + "</td></tr>\n"
                        + "     </tbody>\n"
                        + " </table>\n");
                } finally {
                    // The transaction result is released even if rendering it throws.
                    ef.release();
                }
            }
        }
        // With access 189, the stored notes are written out as the HTML that was saved, and a NULL
        // column shows as empty.
        if (checkAccess(request, response, session, db, "189", false)) {
            writeOut(out, "  <h2 class=\"redcolor underline\">" + session.getSetting("SpecialNotesLabel") + "</h2>\n"
                    + "<div class=\"messageview\" >" + nullToEmpty(cse.getString("Notes")) + "</div>");
        }
        // The form posts back here with a random diy value, a hidden ID and save2=1, which is what
        // triggers the save branch above. Its validator copies the iframe's getContent(),
        // URI-encoded, into the hidden textarea. It blocks submission if getContent throws or if
        // the value comes out empty. The noformitevent class is added only when sdiInterface is
        // set.
        if (checkAccess(request, response, session, db, "190", false)) {
            writeOut(out, "  <h2 class=\"redcolor underline\">Add " + session.getSetting("SpecialNotesLabel") + "</h2>\n"
                    + " <form method=\"post\" class=\"" + (session.sdiInterface ? "noformitevent" : "") + "\" dataType=\"html\" submitStatus=\"0\"   action=\"Cust_Details.jsp?diy=" + randomValue() + "\" validator=\"" + prefix + "Validate\" >\n"
                    + "      <input type=\"hidden\" name=\"ID\" value=\"" + customerid + "\" />"
                    + "      <textarea id=\"" + prefix + "body\" name=\"body\"  style=\"display:none\"></textarea>\n"
                    + "      <iframe  id=\"" + prefix + "bodyiframe\" name=\"" + prefix + "bodyiframe\"  src=\"composeriframe.php\" width=\"100%\"  style=\"border: 0px none ;\" frameborder=\"0\" height=\"300\"  scrolling=\"auto\" >        </iframe> \n"
                    + "      <label> <input class=\"Button\" name=\"\" type=\"submit\" value=\"Add Special Notes/Comments\" /></label>\n"
                    + "      <input name=\"save2\" type=\"hidden\" value=\"1\" />\n"
                    + "  </form>\n"
                    + " <script type=\"text/javascript\">\n"
                    + " \n"
                    + " \n"
                    + " \n"
                    + " function " + prefix + "Validate()\n"
                    + " {\n"
                    + " \ttry{\n"
                    + " \t$$('" + prefix + "body').value=encodeURIComponent(window.frames." + prefix + "bodyiframe.getContent());\n"
                    + " \t}catch (exception){\n"
                    + " \treturn false;\n"
                    + " \t}\n"
                    + " \t//alert($$$('" + prefix + "body'))\n"
                    + "  if ($$('" + prefix + "body').value==\"\") {alert('Please Enter Message');return false;}\n"
                    + " \t//$$('mailcomposer').submit();\n"
                    + " \treturn true;\n"
                    + " }\n"
                    + " </script>\n");
        }
        } finally {
            // The customer result is released after all rendering that reads it, including when an
            // exception escapes.
            cse.release();
        }
        // The footer is written after the result is released and is not reached if rendering
        // throws.
        writeFooter(request, response, session, db);
    }

    @Override
    public String getServletInfo() {
        // Returns a fixed description string for the servlet container.
        return "Servlet/Page Cust_Details";
    }

}
