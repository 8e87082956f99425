/*
 * Serves a page that adds one manual payroll scheduled item for a staff member. When the request
 * carries save, it validates the staff and item ids and reads the chosen payroll item's Percent,
 * Type and Mode. It then works out the amount, inserts a row with ScheduleID 0 and Status 0, logs
 * the action and leaves a result message in the session; errors go to the session's CSS buffer
 * instead. It then renders the entry form, whose item list is built from payrollitems. The edit
 * and delete pages work on the same rows and only touch those still at Status 0.
 */
package unnamed;
import lombok.SneakyThrows;

import java.io.PrintWriter;

import javax.servlet.annotation.WebServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

@WebServlet(urlPatterns = {"/Fin_PayRollAddScheduleItem", "/Fin_PayRollAddScheduleItem.jsp", "/Fin_PayRollAddScheduleItem.php"}, name = "Fin_PayRollAddScheduleItem")
public class PayRollAddScheduleItemServlet extends BasePageServlet {
    @Override
    @SneakyThrows
    public void writePage(HttpServletRequest arequest, HttpServletResponse aresponse, DatabaseConnection adb, UserSession asession) {

        String includeditemcode = "";
        // The script name prefixes element ids so the staff picker, the info span and the amount
        // label can find each other in the page scripts.
        String pagescriptname = getScriptName(arequest);
        PrintWriter out = aresponse.getWriter();
        setCacheHeaders(arequest, aresponse);
        setRequestMode(arequest, 0);
        writeHeader(arequest, aresponse, asession, adb);
        // Access code 504 is checked before anything is saved; the edit and delete pages check the
        // same code.
        checkAnyAccessCode(arequest, aresponse, asession, adb, "504", true);
        if (isValidString(getParamRaw(arequest, "save"))) {
            try {
                // transdate holds an SQL expression, not a value: NOW() by default, or
                // TimeStamp(...) around the converted form date. It is spliced unquoted into both
                // Date and Date_.
                String transdate = "NOW()";
                if ((isValidString(getParamRaw(arequest, "TransDate"))) && isNotBlank(getParamRaw(arequest, "TransDate"))) {
                    transdate = " TimeStamp(" + toSqlDateLiteral(getHtmlParamText(arequest, "TransDate")) + ") ";
                }
                int staffid = getIntParam(arequest, "StaffID");
                int itemid = getIntParam(arequest, "ItemID");
                // The posted amount only counts for direct-amount items; for Mode 1 it is replaced
                // below.
                double amount = getAbsDoubleParam(arequest, "Amount");
                int qty = getIntParam(arequest, "Qty");
                String remark = getHtmlParamRaw(arequest, "Remark");
                // Each failed check throws, which skips the insert and lands in the catch that
                // shows the message.
                if (staffid == 0) {
                    throw new Exception(asession.getStaffLabel() + " was not specified");
                }
                if (itemid == 0) {
                    throw new Exception("Payroll Item was not provided");
                }
                // ID 1 is refused as well as 0, matching the item list below, which only offers
                // IDs above 1.
                if (itemid == 1) {
                    throw new Exception("Payroll Item was not provided");
                }
                QueryResult rsitem = adb.executeQuery("SELECT * FROM `payrollitems`  where `ID`=" + (itemid));
                rsitem.next();
                // Type and Mode are copied from the payroll item onto the scheduled row.
                float thepercent = rsitem.getFloat("Percent");
                int type = rsitem.getInt("Type");
                int mode = rsitem.getInt("Mode");
                // A quantity of 0 is stored as 1.
                if (qty == 0) {
                    qty = 1;
                }
                // Mode 0 is a direct amount (the option labels call Mode 1 percent based and any
                // other mode direct), so the stored percent is cleared.
                if (mode == 0) {
                    thepercent = 0;
                }
                // For Mode 1 the amount is the item's percent of this staff member's BasicSalary,
                // e.g. 10 percent of 2000 gives 200, whatever Amount was posted.
                if (mode == 1) {
                    //get individual's basic amount
                    rsitem.close();
                    rsitem = adb.executeQuery("select `BasicSalary` from `staff` where `ID`=" + (staffid));
                    rsitem.next();
                    amount = ((thepercent) / 100) * rsitem.getDouble("BasicSalary");
                }
                rsitem.close();

                // ScheduleID 0 and Status 0 mark the item as not yet attached to a schedule; the
                // form notice says it is used at the next batch schedule preparation. The row ID
                // is drawn from the payrollscheduleditems sequence.
                adb.executeUpdate("INSERT INTO `payrollscheduleditems` SET `ID`=seq_next_val('payrollscheduleditems') ,`Date`=" + (transdate) + " ,`Date_`=" + (transdate) + " ,`DateTime`=now()" + " ,`DateTime_`=NOW()" + " ,`Status`=0" + " ,`ScheduleID`=0" + " ,`StaffID` = '" + (staffid) + "'" + " ,`ItemID` = '" + (itemid) + "'" + " ,`Type` = '" + (type) + "'" + " ,`Mode` = '" + (mode) + "'" + " ,`Amount` = '" + (amount) + "'" + " ,`Percent` = '" + (thepercent) + "'" + " ,`Qty` = '" + (qty) + "'" + " ,`Remark` = '" + (remark) + "'" + " ,`UserID` = '" + (asession.getUid()) + "'");
                // The sequence value just drawn is read back so the log entry and the message can
                // name the new ID.
                int inserteditem = adb.getLastSequenceValue();

                logActivity(arequest, asession, adb, "Added PayRoll Scheduled Item with ID:" + (inserteditem));
                asession.setHtmlBuffer("PayRoll Scheduled Item with ID:" + (inserteditem) + "  Successfully Added");

            } catch (Exception e) {
                asession.setCssBuffer((e).getMessage());
            }


            writeAccountFilter(out, asession, adb, null);
        }


        writeOtherLinks(arequest, aresponse, asession, adb);
        writeText(out, " <h1  class=\"redcolor underline\"><span class=\"hideonprint\">Finance:::</span> Add Manual Payroll Scheduled Item</h1>\n");

        writeMenu(arequest, aresponse, asession);
        writeToolbar(arequest, aresponse, asession);
        // The Select placeholder carries Mode 1, so the amount label stays hidden until a
        // direct-amount item is chosen. The onchange handler hides the label for Mode 1 items and
        // shows it for the others.
        writeText(out, "<form  action=\"Fin_PayRollAddScheduleItem.jsp\" method=\"post\" responseMode=\"2\" style=\"text-align:right\">\n<p class=\"notice center\">NOTE: when you add a scheduled item, it will be used when the next  Batch-Payroll-Schedule-Preparation is executed</p>              <p>Date/Time: \n              <input id=\"" + pagescriptname + "TransDate\" title=\"Date/Time \" class=\"DateTimeControl valid\"  name=\"TransDate\" defvalue=\"" + nowDateTimeDefault() + "\" value=\"" + (nowDateTimeDefault()) + "\" type=\"text\"   />\n" + "                </p>\n" + "                 <label>" + ((asession.getStaffLabel())) + "-ID:" + "  <input class=\"valid PopupControl\" errmsg=\"Select The " + ((asession.getStaffLabel())) + " by clicking on the select button\" name=\"StaffID\"  popupclass=\"staffpicker\" setaltdata=\"1\" altdata=\"#" + (pagescriptname) + "staffinfo\"  type=\"text\" id=\"" + (pagescriptname) + "StaffID\"  readonly=\"readonly\"/> \n" + "                                          \n" + "                                           <br/>\n" + "               <span id=\"" + (pagescriptname) + "staffinfo\"></span>\n" + "</label>\n" + "\n" + "<label>PayRoll Item:\n" + "    <select class=\"valid\" name=\"ItemID\" onchange=\"if(getcomboattr(this,'Mode')==1)$('#" + (pagescriptname) + "AmountLabel').hide(); else $('#" + (pagescriptname) + "AmountLabel').show();\" >\n" + "<option Mode=\"1\" value=\"\">Select</option>");

        QueryResult rsitem = adb.executeQuery("SELECT * FROM `payrollitems` where `ID`>1");
        while (rsitem.next()) {
            // Each option carries its item's Mode as an attribute for that handler and labels the
            // item as percent based or direct amount.
            writeText(out, (" <option Mode=\"" + (rsitem.getInt("Mode")) + "\" value=\"" + (rsitem.getString("ID")) + "\">" + (rsitem.getString("Name"))) + " : " + ((rsitem.getInt("Mode") == 1) ? "Percent Based" : "Direct Amount") + "</option>");

        }

        rsitem.close();

        // Quantity defaults to 1, and the amount label starts hidden to match the placeholder
        // option.
        writeText(out, "    </select>\n" + "</label>" + "<label id=\"" + (pagescriptname) + "AmountLabel\" style=\"display:none\">Amount :" + ((asession.getCurrencyHtmlEntity())) + "<input name=\"Amount\"  type=\"text\" class=\"numeric\"   maxlength=\"30\"/> " + "</label>" + "<label>Quantity:<input name=\"Qty\" type=\"text\" class=\"numeric valid\"   maxlength=\"12\" value=\"1\" /> " + "</label>" + "  <label>Remark:<textarea maxlength=\"200\"   name=\"Remark\" rows=\"3\" style=\"width:80%;\" ></textarea>" + "</label>\n" + "  <div class=\"center\"  >" + "  <input type=\"submit\" class=\"Button\" name=\"formsubmit\" value=\"Submit\"    />" + "  <input type=\"reset\" name=\"reset\"  class=\"Button\" value=\"Cancel\" />" + "  </div>" + "</form>\n");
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
        return "Servlet/Page Fin_PayRollAddScheduleItem";
    }
}
