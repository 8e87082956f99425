/*
 * Serves a page for editing one manually entered payroll scheduled item that is still at Status 0.
 * With save present, it runs the same checks and amount rules as the add page. It then updates
 * Date, Date_, StaffID, ItemID, Type, Mode, Amount, Percent, Qty and Remark on the row with the
 * given ID, and puts the outcome message or error text into the session. Next it reloads the row
 * and shows a not-found note if no Status 0 row has that ID. Otherwise it renders the form filled
 * from the row, plus a link to the delete page.
 */
package unnamed;
import lombok.SneakyThrows;

import java.io.PrintWriter;

import javax.servlet.annotation.WebServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

@WebServlet(urlPatterns = {"/Fin_PayRollEditScheduleItem", "/Fin_PayRollEditScheduleItem.jsp", "/Fin_PayRollEditScheduleItem.php"}, name = "Fin_PayRollEditScheduleItem")
public class PayRollEditScheduleItemServlet extends BasePageServlet {
    @Override
    @SneakyThrows
    public void writePage(HttpServletRequest arequest, HttpServletResponse aresponse, DatabaseConnection adb, UserSession asession) {

        String includeditemcode = "";
        String pagescriptname = getScriptName(arequest);
        PrintWriter out = aresponse.getWriter();
        setCacheHeaders(arequest, aresponse);
        setRequestMode(arequest, 0);
        writeHeader(arequest, aresponse, asession, adb);
        // This is the same access code 504 that the add and delete pages check.
        checkAnyAccessCode(arequest, aresponse, asession, adb, "504", true);
        if (isValidString(getParamRaw(arequest, "save"))) {
            try {
                // The ID is read again below for the reload, so after an update the form shows the
                // saved values.
                int id = getIntParam(arequest, "ID");
                // As on the add page, transdate is an SQL expression spliced unquoted into Date
                // and Date_; a blank field sets both to NOW().
                String transdate = "NOW()";
                if ((isValidString(getParamRaw(arequest, "TransDate"))) && isNotBlank(getParamRaw(arequest, "TransDate"))) {
                    transdate = " TimeStamp(" + toSqlDateLiteral(getHtmlParamText(arequest, "TransDate")) + ") ";
                }
                int staffid = getIntParam(arequest, "StaffID");
                int itemid = getIntParam(arequest, "ItemID");
                double amount = getAbsDoubleParam(arequest, "Amount");
                int qty = getIntParam(arequest, "Qty");
                String remark = getHtmlParamRaw(arequest, "Remark");
                if (staffid == 0) {
                    throw new Exception(asession.getStaffLabel() + " was not specified");
                }

                // Item IDs 0 and 1 are refused, matching the option list, which only offers IDs
                // above 1.
                if (itemid == 0) {
                    throw new Exception("Payroll Item was not provided");
                }
                if (itemid == 1) {
                    throw new Exception("Payroll Item was not provided");
                }
                // Type, Mode and Percent are copied again from the chosen payroll item, so
                // switching the item also switches the row between direct and percent modes.
                QueryResult rsitem = adb.executeQuery("SELECT * FROM `payrollitems`  where `ID`=" + (itemid));
                rsitem.next();
                float thepercent = rsitem.getFloat("Percent");
                int type = rsitem.getInt("Type");
                int mode = rsitem.getInt("Mode");
                // A quantity of 0 becomes 1, as on the add page.
                if (qty == 0) {
                    qty = 1;
                }
                if (mode == 0) {
                    thepercent = 0;
                }
                // A percent item ignores the posted Amount and takes its percent of the staff
                // member's current BasicSalary, e.g. 5 percent of 3000 gives 150, so each save
                // re-derives the amount from the salary at that time.
                if (mode == 1) {
                    //get individual's basic amount
                    rsitem.close();
                    rsitem = adb.executeQuery("select `BasicSalary` from `staff` where `ID`=" + (staffid));
                    rsitem.next();
                    amount = ((thepercent) / 100) * rsitem.getDouble("BasicSalary");
                }
                rsitem.close();

                // The Status 0 condition leaves rows with any other Status unchanged; ScheduleID
                // and UserID are not part of the update.
                adb.executeUpdate("update `payrollscheduleditems` SET  `StaffID` = '" + (staffid) + "'" + " ,`Date`=" + (transdate) + " ,`Date_`=" + (transdate) + " ,`ItemID` = '" + (itemid) + "'" + " ,`Type` = '" + (type) + "'" + " ,`Mode` = '" + (mode) + "'" + " ,`Amount` = '" + (amount) + "'" + " ,`Percent` = '" + (thepercent) + "'" + " ,`Qty` = '" + (qty) + "'" + " ,`Remark` = '" + (remark) + "'" + " where `Status`=0 and `ID`=" + (id));

                logActivity(arequest, asession, adb, "Update PayRoll Scheduled Item with ID:" + (id));
                asession.setHtmlBuffer("PayRoll Scheduled Item with ID:" + (id) + "  Successfully Updated");
            } catch (Exception e) {
                // The error text is shown from the session's CSS buffer, the stack trace is
                // printed to standard output, and the form is still rendered.
                asession.setCssBuffer((e).getMessage());
                e.printStackTrace(System.out);
            }


            writeAccountFilter(out, asession, adb, null);
        }


        int id = getIntParam(arequest, "ID");
        // The row is read after any update, so the fields reflect what was just saved.
        QueryResult rsitem = adb.executeQuery("SELECT * FROM `payrollscheduleditems`  where `Status`=0 and `ID`=" + (id));
        writeOtherLinks(arequest, aresponse, asession, adb);
        // Without a Status 0 row for this ID, the page ends with a short note and the footer and
        // skips the form.
        if (!rsitem.next()) {
            rsitem.close();
            writeText(out, "<p>Scheduled item not found</p>\n");
            writeFooterIfBhtml(arequest, aresponse, asession, adb);
            return;
        }
        writeText(out, " <h1  class=\"redcolor underline\"><span class=\"hideonprint\">Finance:::</span> Edit Manually Entered Payroll-Scheduled-Item</h1>\n");

        writeMenu(arequest, aresponse, asession);
        writeToolbar(arequest, aresponse, asession);
        // The date control's value joins the row's Date and Date_ columns with a space and passes
        // the result to formatDateTimeAmPmShort.
        writeText(out, "<form  action=\"Fin_PayRollEditScheduleItem.jsp\" method=\"post\" responseMode=\"1\" style=\"text-align:right\">\n" + "<input type=\"hidden\" name=\"ID\" value=\"" + (id) + "\" />" + "              <p>Date/Time: \n" + "              <input id=\"" + (pagescriptname) + "TransDate\" title=\"Date/Time \" class=\"DateTimeControl valid\"  name=\"TransDate\" defvalue=\"" + (formatDateTimeAmPmShort((rsitem.getString("Date")) + " " + (rsitem.getString("Date_")))) + "\" value=\"" + (formatDateTimeAmPmShort((rsitem.getString("Date")) + " " + (rsitem.getString("Date_")))) + "\" type=\"text\"   />\n" + "                </p>\n" + "                 <label>" + ((asession.getStaffLabel())) + "-ID:" + "  <input value=\"" + ((rsitem.getString("StaffID"))) + "\" class=\"valid PopupControl\" errmsg=\"Select The " + ((asession.getStaffLabel())) + " by clicking on the select button\" name=\"StaffID\"  popupclass=\"staffpicker\" setaltdata=\"1\" altdata=\"#" + (pagescriptname) + "staffinfo\"  type=\"text\" id=\"" + (pagescriptname) + "StaffID\"  readonly=\"readonly\"/> \n" + "                                          \n" + "                                           <br/>\n" + "               <span id=\"" + (pagescriptname) + "staffinfo\"></span>\n" + "</label>\n" + "\n" + "<label>PayRoll Item:\n" + "    <select class=\"valid\" name=\"ItemID\" onchange=\"if(getcomboattr(this,'Mode')==1)$('#" + (pagescriptname) + "AmountLabel').hide(); else $('#" + (pagescriptname) + "AmountLabel').show();\" >\n" + "<option Mode=\"1\" value=\"\">Select</option>");

        QueryResult rsitems = adb.executeQuery("SELECT * FROM `payrollitems` where `ID`>1");
        while (rsitems.next()) {
            String selected = "";
            // The option matching the row's ItemID is marked selected.
            if ((rsitem.getInt("ItemID")) == (rsitems.getInt("ID"))) {
                selected = "selected";
            }
            writeText(out, (" <option " + (selected) + " Mode=\"" + (rsitems.getInt("Mode")) + "\" value=\"" + (rsitems.getString("ID")) + "\">" + (rsitems.getString("Name"))) + " : " + ((rsitems.getInt("Mode") == 1) ? "Percent Based" : "Direct Amount") + "</option>");

        }

        rsitems.close();

        // Unlike on the add page, the amount label is not hidden at first, so the stored amount is
        // visible whatever the item's mode.
        writeText(out, "    </select>\n" + "</label>" + "<label id=\"" + (pagescriptname) + "AmountLabel\" >Amount :" + ((asession.getCurrencyHtmlEntity())) + "<input name=\"Amount\" value=\"" + ((rsitem.getString("Amount"))) + "\"  type=\"text\" class=\"numeric\"   maxlength=\"30\"/> " + "</label>" + "<label>Quantity:<input name=\"Qty\" type=\"text\" class=\"numeric valid\"   maxlength=\"12\" value=\"" + ((rsitem.getString("Qty"))) + "\" /> " + "</label>" + "  <label>Remark:<textarea maxlength=\"200\"   name=\"Remark\" rows=\"3\" style=\"width:80%;\" >" + ((rsitem.getString("Remark"))) + "</textarea>" + "</label>\n" + "  <div class=\"center\"  >" + "  <input type=\"submit\" class=\"Button\" name=\"formsubmit\" value=\"Submit\"    />" + "  <input type=\"reset\" name=\"reset\"  class=\"Button\" value=\"Cancel\" />" + "  </div>" + "</form>\n");
        // loadChild opens the delete confirmation for this ID; the onclick returns false so the
        // browser does not follow the link itself.
        writeText(out, "<a href=\"Fin_PayRollDelScheduleItem.jsp?ID=" + id + "\" onclick=\"loadChild(this); return false\">Delete this item</a>\n");
        // The row result set is closed only here because its values fill both the option loop and
        // the fields above.
        rsitem.close();
        writeFooterIfBhtml(arequest, aresponse, asession, adb);
    }

    private static String escapeSqlText(String avalue) {
        if (avalue == null) {
            return avalue;
        }
        return avalue.replace("\\", "\\\\").replace("'", "''");
    }

    @Override
    public String getServletInfo() {
        return "Servlet/Page Fin_PayRollEditScheduleItem";
    }
}
