/*
 * Lets a user cancel a single expense record: a request without revertjournal shows the record's
 * details and a confirmation form, and posting that form back deletes the row inside a
 * transaction. Both paths first load the record through the ExpenseEditLimit query template,
 * restricted to the given ID and Editable=1. Both refuse a record from another location unless the
 * user ID is 1. The delete path may adjust daily balances, then logs the action and queues a
 * notice, while exceptions from either path are queued as user errors. The allow flag decides
 * whether the page frame of header, notices, toolbar and footer is written at the end; the details
 * path writes its own frame and clears the flag.
 */
package unnamed;

import java.io.IOException;
import java.io.PrintWriter;

import javax.servlet.annotation.WebServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * The three URL patterns all reach this servlet, so the confirmation form, which posts to the .jsp
 * form of the name, comes back here.
 */
@WebServlet(name = "Fin_ExpenseTransRevert", urlPatterns = {
    "/Fin_ExpenseTransRevert",
    "/Fin_ExpenseTransRevert.jsp",
    "/Fin_ExpenseTransRevert.php"
})
public class ExpenseTransRevertServlet extends BaseServlet {

    // Runs in one of two modes chosen by the revertjournal parameter; both load the record first,
    // and any exception thrown on the way is caught below and shown as an error inside the plain
    // page frame.
    @Override
    public void processRequest(HttpServletRequest request, HttpServletResponse response, DatabaseConnection conn, UserSession user) throws IOException
    {
        getScriptName(request);
        PrintWriter out = response.getWriter();
        QueryResult result = null;

        String message = "", sql = "";
        // allow starts true so the frame is written after a revert or an error; only the details
        // branch turns it off, because that branch has already written the frame itself.
        boolean allow = true;
        initSession(request, response, user, conn);
        // The listing page checks this same code "203" to decide whether its rows get CanRevert=1.
        hasPrivilege(request, response, user, conn, "203", true);
        try {
            // Any ID of zero or below, for example 0 or -4, is rejected before any query runs,
            // with the same message given when the lookup finds no row.
            int id = getIntParameter(request, "ID");
            if (id <= 0) {
                throw new Exception("Transaction Record not found or no longer reverseable");
            }
              // The template is filled with the ID and Editable=1, so a record whose Editable flag
              // is not 1 produces no row and is treated as not reverseable; the ID key is always
              // set here since non-positive IDs were rejected above.
              java.util.Map rules = new java.util.HashMap();{
            if (id > 0) {
                rules.put("ID", id + "");
            }
            rules.put("Editable", "1");}
            //'Check Records
            result = conn.query("SELECT " + SqlBuilder.fromTemplate(user.getSetting("ExpenseEditLimit"), rules));
            // An empty result gets the same message as a bad ID, so a missing record and a locked
            // one look the same to the user.
            if (conn.countRows(result) <= 0) {
                raiseError("Transaction Record not found or no longer reverseable");
            }
            // The cursor is moved onto the first matching row before its LocationID is read.
            result.next();
            // Only a record from the user's own location may be reverted, except by the user whose
            // ID is 1; a user at location 3 opening a record with LocationID 5 gets this error
            // unless their user ID is 1.
            if (result.getInt("LocationID") != user.getLocationId() && user.getUserId() != 1) {
                throw new Exception("The transaction did not occur in your " + user.getLocationLabel() + " and you dont have the global privilege to Revert/Cancle It");

            }
            // Any non-empty revertjournal value, such as the 1 sent by the confirmation form,
            // selects the delete path; otherwise the details and the form are shown.
            if (isNotEmpty(getRawParameter(request, "revertjournal"))) {
                //'Begin a transaction
                conn.begin();
                //'Undo The Transaction
                message = "Expense ID:" + id + " Date:" + result.getString("DateTime") + " " + user.getLocationLabel() + ":" + result.getInt("LocationID") + " Amount:" + user.getCurrencySymbol(result.getInt("Currency")) + " " + result.getDoubleValue("Amount") + " " + user.getUserLabel() + ":" + result.getString("UserID") + " Notes:" + result.getString("Comment");
                // The summary was captured from the loaded row before this delete, and the same
                // text is reused for the activity log, the history entry and the notice.
                sql = "delete from `expensies` where `ID`=" + id + "";
                conn.execute(sql);
                // Only sessions that track balances adjust funds. The call gets the deleted row's
                // Amount, Currency and DateTime, with the record's location.
                if (user.isBBFBCDAllowed()) {
                    updateDailyBalance(request, response, conn, user, 1, result.getDoubleValue("Amount"), result.getInt("Currency"), result.getString("DateTime"), result.getInt("LocationID"));
                }//'compute balances
                //'End the Transaction
                if (conn.commitOrRollback()) {

                } else {
                    // A failed commit ends the request here (reportError throws), so nothing
                    // below is logged or announced.
                    reportError(conn.getLastError());
                    //'record the error
                }
                logActivity(request, user, conn, "Reverted Trans:" + message);
                // The history entry of type 20 carries the same text as the activity log line
                // above.
                logHistory(user, conn, 20, "Reverted Trans:" + message);
                // The notice is queued on the session and shown by writeNotices in the frame
                // written at the end, since allow is still true on this path.
                user.addNotice("Reverted Transaction: " + message);
            } else {

                // Builds the same ID and Editable=1 filter as the first lookup, so the details
                // shown are re-read through the same template.
                java.util.Map rules2 = new java.util.HashMap();{
                if (id > 0) {
                    rules2.put("ID", id + "");
                }
                rules2.put("Editable", "1");}
                sql = "SELECT " + SqlBuilder.fromTemplate(user.getSetting("ExpenseEditLimit"), rules2);
                // The first cursor is released before the variable is reused; the finally block
                // only releases whatever result holds at the end.
                result.release();
                result = null;
                result = conn.query(sql);
                // The earlier row check used the same filter, so a row is expected here.
                result.next();
                //'Show information
                writeHeader(request, response, user, conn);
                writeNotices(request, response, user);
                writeToolbar(request, response, user);
                // Category, SubCategory, OfficeLocation, Purpose, Comment and user names pass
                // through escapeMarkup before being placed in the table.
                print(out, ""
                + "<h2 class=\"redcolor underline\">Expense Transaction Details</h2>\n"
                + " <table class=\"oddeven\" >\n"
                + " \n"
                + "\n"
                + "\n"
                + "        \t\n"
                + "                \n"
                + "                <tr >\n"
                + "                    <td>Expense ID:</td>\n"
                + "                    <td><span class=\"username\">   " + result.getString("ID") + "  </span></td>\n"
                + "                  </tr>    \n"
                + "              \n"
                + "                <tr  >\n"
                + "                <td>Amount:  </td>\n"
                + "                <td><span class=\"username\">   " + user.getCurrencySymbol(result.getInt("Currency")) + formatAmount(result.getDoubleValue("Amount")) + "  </span></td>\n"
                + "                </tr>\n"
                + "                      \n"
                + " \t\t\t       \n"
                + "                <tr  >\n"
                + "                <td>Date of Expense:</td>\n"
                + "                <td> <span class=\"username\">   " + result.getString("DateTime") + " </span></td>\n"
                + "              </tr>    \n"
                + "                \n"
                + "                 <tr  >\n"
                + "                <td>Date/Time Registered:</td>\n"
                + "                <td> <span class=\"username\">   " + result.getString("DateTimeRegistered") + " " + result.getString("DateTimeRegistered_") + "  </span>\n"
                + "                </td>\n"
                + "              </tr>     \n"
                + "\t\t\t     \n"
                + "    \n"
                + "      <tr  >\n"
                + "        <td>Location ID:\n"
                + "        </td>\n"
                + "        <td>\n"
                + "         <span class=\"username\" >  " + escapeMarkup(result.getString("OfficeLocation")) + " </span>   \n"
                + "        </td>\n"
                + "      </tr>\n"
                + "\n"
                + "                   \n"
                + "              <tr  >\n"
                + "            <td>Category:\n"
                + "            </td><td> <span class=\"username\">   " + escapeMarkup(result.getString("Category")) + "  </span>\n"
                + "            <td>\n"
                + "            </td>\n"
                + "            </tr>     \n"
                + "           \n"
                + "             <tr  >\n"
                + "                <td>SubCategory:\n"
                + "                </td>\n"
                + "                <td><span class=\"username\">   " + escapeMarkup(result.getString("SubCategory")) + "  </span>\n"
                + "                </td>\n"
                + "              </tr>\n"
                + "                   \n"
                + "  \n"
                + "     \t      \n"
                + "                <tr  >\n"
                + "                <td>Registered By:\n"
                + "                </td>\n"
                + "                <td><span class=\"username\" > \n");
                // Looks up the registering user's names with a second query keyed by UID; the cell
                // reads "UserID::LastName FirstName", for example 12::Doe Jane.
                java.util.Map datamap1 = new java.util.HashMap();
                datamap1.put("UID", result.getString("UserID"));
                sql = "SELECT `FirstName`,`LastName`  , " + SqlBuilder.userQuery(datamap1);
                QueryResult datarst = conn.query(sql);
                datarst.next();
                print(out, escapeMarkup(result.getString("UserID")) + "::" + escapeMarkup(datarst.getString("LastName")) + " " + escapeMarkup(datarst.getString("FirstName")));
                // This lookup cursor is released at once because the finally block only covers
                // result.
                datarst.release();
                print(out, ""
                + "  </span> \n"
                + "                </td>\n"
                + "              </tr>\n"
                + "              \n"
                + "           \n"
                + "                <tr  >\n"
                + "                <td>Purpose:\n"
                + "                </td>\n"
                + "                <td><span>   " + escapeMarkup(result.getString("Purpose")) + "  </span>\n"
                + "                </td>\n"
                + "              </tr>\n");
                // The approval status, approver, approval date and comment rows are written only
                // when expenses are not auto-approved; this block closes after the Comment row.
                if(user.getExpenseAutoApproved()==0){
                print(out,"                <tr  ><td>Approval Status:</td> <td>\n");
                // Approved maps 1 to the approved icon, -1 to the cancelled icon and any other
                // value to the pending icon.
                if(result.getInt("Approved")==1){print(out,"<img  title=\"Approved\" src=\"res/images/yes.gif\" alt=\"Approved\" />");}
                else if(result.getInt("Approved")==-1){ print(out,"<img title=\"Cancled\" src=\"res/images/no.gif\" alt=\"Cancled\" />");}
                else{print(out," <img title=\"Pending\" src=\"res/images/pending.png\" alt=\"Pending\" />");}
                
                print(out,"\t\t</td> </tr>\n"
                +""
                +"                <tr  ><td>ApprovedBy:</td> <td>\n");
                
                
                // An approver is looked up only when ApprovedBy is above zero; otherwise the cell
                // stays empty.
                if(result.getInt("ApprovedBy")>0){
                  java.util.Map datamap2 = new java.util.HashMap();
                datamap2.put("UID", result.getString("ApprovedBy"));
                sql = "SELECT `FirstName`,`LastName`  , " + SqlBuilder.userQuery(datamap2);
                QueryResult datarst2 = conn.query(sql);
                datarst2.next();
                print(out, escapeMarkup(result.getString("ApprovedBy")) + "::" + escapeMarkup(datarst2.getString("LastName")) + " " + escapeMarkup(datarst2.getString("FirstName")));
                
                
                datarst2.release();
                }
                
                
                
                print(out,"</td> </tr>\n"
                +"                <tr  ><td>\n");
                // The label reads Date Canceled for -1 and Date Approved for 1; for any other
                // status the label cell is empty but the formatted DateApproved value is still
                // printed.
                if(result.getInt("Approved")==-1){print(out,"Date Canceled:");} 
                else if(result.getInt("Approved")==1){print(out,"Date Approved:");} 
                
                 
                print(out,""
                +"                    \n"
                +"               </td> <td>"+formatDate(result.getString("DateApproved"))+"</td> </tr>\n");
                
                
                
                
                
                print(out,""
                +"                <tr  ><td>Comment:</td><td> \n");
                print(out,escapeMarkup(result.getString("Comment")));
                 print(out,"\t</td> </tr>\n");}

                print(out,""
                +"            </table> \n");
                // Releasing here and setting result to null keeps the finally block from releasing
                // the same cursor a second time.
                result.release();
                result = null;
                // Sessions with sdiInterface set get the noformitevent class on the form; others
                // get an empty class.
                String userextra=user.sdiInterface?"noformitevent":"";
                // The form posts back to this page with revertjournal=1 and the same ID, which
                // takes the delete branch on the next request and repeats the location and
                // Editable checks there.
                print(out, ""
                + "<form  method=\"post\" class=\""+ userextra + "\" action=\"Fin_ExpenseTransRevert.jsp\" dataType=\"html\" submitStatus=\"0\">\n"
                + "  <input  type=\"hidden\" name=\"revertjournal\" value=\"1\"/>\n"
                + " <input  type=\"hidden\" name=\"ID\" value=\"" + id + "\"/>\n"
                + " <input class=\"Button\" type=\"submit\" value=\"Cancel/Revert\"/>\n"
                + "</form>\n");
                // No frame is written at the end for this branch because header, notices and
                // toolbar are already out, so the footer call below is skipped as well.
                allow = false;
            }
            //'End Get Information
        }//'End REquest
        catch (Exception ex) {
            // Messages from thrown exceptions, such as the location refusal, are queued as errors
            // and shown by writeNotices in the frame written below.
            user.addError(ex.getMessage());
            allow = true;
        } finally {
            // Covers the case where an exception leaves a cursor open; after the details branch
            // result is already null.
            if (result != null) {
                result.release();
            }
        }//'End Err
        // Reached after a completed revert or after an error, and writes the frame that shows the
        // queued notice or error.
        if (allow) {
            writeHeader(request, response, user, conn);
            writeNotices(request, response, user);
            writeToolbar(request, response, user);
            writeFooterIfBhtml(request, response, user, conn);
        }

    }

    // Escapes &, <, >, " and ' so values can sit in element text or in attributes quoted either
    // way. Example: a<b & "c" becomes a&lt;b &amp; &quot;c&quot;. Null is returned unchanged.
    private static String escapeMarkup(String value) {
        if (value == null) {
            return null;
        }
        StringBuilder sb = new StringBuilder(value.length());
        for (char c : value.toCharArray()) {
            switch (c) {
                case '&': sb.append("&amp;"); break;
                case '<': sb.append("&lt;"); break;
                case '>': sb.append("&gt;"); break;
                case '"': sb.append("&quot;"); break;
                case '\'': sb.append("&#39;"); break;
                default: sb.append(c);
            }
        }
        return sb.toString();
    }

    @Override
    public String getServletInfo() {
        return "Servlet/Page Fin_ExpenseTransRevert";
    }
}
