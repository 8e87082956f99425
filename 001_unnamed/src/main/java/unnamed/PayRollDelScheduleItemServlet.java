/*
 * Serves a confirmation page for deleting one manually entered payroll scheduled item. A first
 * request with an ID shows the item's staff id, payroll item, amount, quantity and remark
 * read-only, with a DELETE button. That form posts back with a hidden deleteitem field, which
 * sends the second request down the delete branch. The delete only matches rows still at Status 0,
 * the same rows the add page creates and the edit page changes. After a delete, the page writes
 * its links, menu, toolbar and footer and calls stopExecution ahead of the form code.
 */
package unnamed;
import lombok.SneakyThrows;

import java.io.PrintWriter;

import javax.servlet.annotation.WebServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

@WebServlet(urlPatterns = {"/Fin_PayRollDelScheduleItem", "/Fin_PayRollDelScheduleItem.jsp", "/Fin_PayRollDelScheduleItem.php"}, name = "Fin_PayRollDelScheduleItem")
public class PayRollDelScheduleItemServlet extends BasePageServlet {
    @Override
    @SneakyThrows
    public void writePage(HttpServletRequest arequest, HttpServletResponse aresponse, DatabaseConnection adb, UserSession asession) {

        String includeditemcode = "";
        String pagescriptname = getScriptName(arequest);
        PrintWriter out = aresponse.getWriter();
        setCacheHeaders(arequest, aresponse);
        setRequestMode(arequest, 0);
        writeHeader(arequest, aresponse, asession, adb);
        // 504 is the same access code the add and edit pages require.
        checkAnyAccessCode(arequest, aresponse, asession, adb, "504", true);
        // deleteitem is set by the hidden field in the confirmation form below.
        if (isValidString(getParamRaw(arequest, "deleteitem"))) {
            try {
                int id = getIntParam(arequest, "ID");

                // The Status 0 condition limits the delete to rows still at that status, as
                // inserted by the add page.
                adb.executeUpdate("delete from  `payrollscheduleditems`  where `Status`=0 and `ID`=" + (id));

                logActivity(arequest, asession, adb, "Deleted PayRoll Scheduled Item with ID:" + (id));
                asession.setHtmlBuffer("PayRoll Scheduled Item with ID:" + (id) + "  Successfully Deleted");

            } catch (Exception e) {
                // A failure's message goes to the session's CSS buffer, and the links and footer
                // below are still written.
                asession.setCssBuffer((e).getMessage());
            }

            writeOtherLinks(arequest, aresponse, asession, adb);
            writeMenu(arequest, aresponse, asession);
            writeToolbar(arequest, aresponse, asession);
            writeFooterIfBhtml(arequest, aresponse, asession, adb);
            // stopExecution is reached after both success and failure, before the form-rendering
            // code that follows.
            stopExecution();

        }


        int id = getIntParam(arequest, "ID");
        // Only Status 0 rows are loaded, so the form shows the same rows the delete branch can
        // remove.
        QueryResult rsitem = adb.executeQuery("SELECT * FROM `payrollscheduleditems`  where `Status`=0 and `ID`=" + (id));
        rsitem.next();
        writeOtherLinks(arequest, aresponse, asession, adb);
        writeText(out, " <h1  class=\"redcolor underline\"><span class=\"hideonprint\">Finance:::</span> Delete Manually Entered Payroll-Scheduled-Item</h1>\n");

        writeMenu(arequest, aresponse, asession);
        writeToolbar(arequest, aresponse, asession);
        // The hidden ID carries the item into the delete request; noformitevent is added to the
        // form's class when asession.sdiInterface is true.
        writeText(out, "<form  action=\"Fin_PayRollDelScheduleItem.jsp\" method=\"post\" class=\"hideonprint " + ((asession.sdiInterface) ? "noformitevent" : "") + "\" dataType=\"html\" style=\"text-align:right\">\n" + "<input type=\"hidden\" name=\"ID\" value=\"" + (id) + "\" />" + "                 <label>" + ((asession.getStaffLabel())) + "-ID:" + "  <input value=\"" + ((rsitem.getString("StaffID"))) + "\" readonly class=\"valid PopupControl\" errmsg=\"Select The " + ((asession.getStaffLabel())) + " by clicking on the select button\" name=\"StaffID\"  popupclass=\"staffpicker\" setaltdata=\"1\" altdata=\"#" + (pagescriptname) + "staffinfo\"  type=\"text\" id=\"" + (pagescriptname) + "StaffID\"  readonly=\"readonly\"/> \n" + "                                          \n" + "                                           <br/>\n" + "               <span id=\"" + (pagescriptname) + "staffinfo\"></span>\n" + "</label>\n" + "\n" + "<label>PayRoll Item:\n" + "    <select class=\"valid\" readonly name=\"ItemID\" onchange=\"if(getcomboattr(this,'Mode')==1)$('#" + (pagescriptname) + "AmountLabel').hide(); else $('#" + (pagescriptname) + "AmountLabel').show();\" >\n" + "<option Mode=\"1\" value=\"\">Select</option>");

        QueryResult rsitems = adb.executeQuery("SELECT * FROM `payrollitems` where `ID`>1");
        while (rsitems.next()) {
            String selected = "";
            // The payroll item saved on the row is marked selected among the items with ID above
            // 1.
            if ((rsitem.getInt("ItemID")) == (rsitems.getInt("ID"))) {
                selected = "selected";
            }
            writeText(out, (" <option " + (selected) + " Mode=\"" + (rsitems.getInt("Mode")) + "\" value=\"" + (rsitems.getString("ID")) + "\">" + (rsitems.getString("Name"))) + " : " + ((rsitems.getInt("Mode") == 1) ? "Percent Based" : "Direct Amount") + "</option>");

        }

        rsitems.close();

        // Every field is read-only; only ID and deleteitem are used by the delete branch. The
        // amount label is not hidden here, so the stored amount shows for any item mode.
        writeText(out, "    </select>\n" + "</label>" + "<label id=\"" + (pagescriptname) + "AmountLabel\" >Amount :" + ((asession.getCurrencyHtmlEntity())) + "<input name=\"Amount\" value=\"" + ((rsitem.getString("Amount"))) + "\" readonly type=\"text\" class=\"numeric\"   maxlength=\"30\"/> " + "</label>" + "<label>Quantity:<input name=\"Qty\" type=\"text\" class=\"numeric valid\"   maxlength=\"12\" value=\"" + ((rsitem.getString("Qty"))) + "\" readonly /> " + "</label>" + "  <label>Remark:<textarea maxlength=\"200\"   name=\"Remark\" rows=\"3\" style=\"width:80%;\" readonly >" + ((rsitem.getString("Remark"))) + "</textarea>" + "</label>\n" + "  <div class=\"center\"  >" + "<input name=\"deleteitem\" type=\"hidden\" value=\"1\" />\n" + "  <input type=\"submit\" class=\"Button\" name=\"formsubmit\" value=\"DELETE\"    />" + "  </div>" + "</form>\n");
        // rsitem stays open through the option loop because its ItemID, Amount, Qty and Remark are
        // read during and after that loop.
        rsitem.close();
        writeFooterIfBhtml(arequest, aresponse, asession, adb);
    }

    @Override
    public String getServletInfo() {
        return "Servlet/Page Fin_PayRollDelScheduleItem";
    }
}
