/*
 * Renders the edit form for one level: the level row selected by the ID parameter fills the
 * description, grade and salary fields, and a table lists every payroll item with a checkbox and
 * an amount box. Items named in the level's stored PayrollItems list come checked, with the amount
 * taken from the same position in its PayrollValues list. The form posts to
 * Admin_LevelEditexec.php under the field names that page reads, so renaming a field here needs
 * the same change there.
 */
package unnamed;

import java.io.PrintWriter;

import javax.servlet.annotation.WebServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

@WebServlet(name = "Admin_LevelEdit", urlPatterns = {"/Admin_LevelEdit", "/Admin_LevelEdit.jsp", "/Admin_LevelEdit.php"})
public class AdminLevelEditServlet extends BaseServlet {

    @Override
    @lombok.SneakyThrows
    public void processRequest(HttpServletRequest request, HttpServletResponse response, DatabaseConnection c, UserSession s) {

        String a = "";
        String prefix = idPrefix(request);

        QueryResult q = null;
        PrintWriter o = response.getWriter();
        startPage(request, response);
        writeHeader(request, response, s, c);
        requireModule(request, response, s, c, "29", true);
        String LID = getEscapedParam(request, "ID");
        q = c.executeQuery("SELECT * FROM `level` where `ID`='" + LID + "'");
        // Moves to the first matching row; every q.getString call below reads that row, and q
        // stays open until the form markup is complete.
        q.next();
        writeMenu(request, response, s, c);
        write(o, "<h1  class=\"redcolor underline\"><span class=\"hideonprint\">Finance:::</span>Edit Level</h1>");
        writeTitle(request, response, s);
        writeStatus(request, response, s);

        write(o, "<div > <form method=\"post\"  responseMode=\"1\" style=\"text-align:right\" action=\"Admin_LevelEditexec.php\"  >");
        writeFormStart(request, response);
        // The level ID travels back as LID, the name the update page reads, not as ID.
        write(o, "      <input type=\"hidden\" name=\"LID\" value=\"" + q.getString("ID") + "\" id=\"LID\" /> ");
        // When the PayrollMode setting is 1 the payroll heading and table are only hidden with
        // display:none; their inputs stay inside the form and are still posted. The UpdateStaff
        // checkbox starts unchecked, so salaries reach staff rows only when it is ticked on each
        // edit.
        write(o, "<label> Description:<input name=\"Description\" type=\"text\" class=\"valid\" errmsg=\"Enter the Description of the level\" maxlength=\"50\" value=\"" + escapeStoredText(q.getString("Description")) + "\" /> </label>"
                + " <label>Grade:" + "<input name=\"Grade\" type=\"text\"  errmsg=\"Enter the grade of your grading system for this level\"   maxlength=\"10\" value=\"" + q.getString("Grade") + "\" /> </label>"
                + " <label>Gross Annual Salary: " + s.getCurrency() + "<input name=\"GrossAnnualSalary\" class=\"numeric\"  type=\"text\" value=\"" + q.getString("GrossAnnualSalary") + "\"   maxlength=\"15\" /></label>\n"
                + " <label>Basic Periodic Salary:" + s.getCurrency() + " <input name=\"BasicSalary\" class=\"numeric\"  type=\"text\"  value=\"" + q.getString("BasicSalary") + "\"  maxlength=\"15\" /></label>\n"
                + "        <p><br/> Update the Gross-Annual-Salary and Basic-Periodic-Salary  of all " + s.getStaffLabel() + "(s) that are  mapped to this level:<input name=\"UpdateStaff\" type=\"checkbox\"    value=\"1\"  />  </p>\n"
                + "                    \n"
                + "<script>\n"

                + "</script>\n"
                + "<h2 class=\"redcolor left underline\" style=\"" + (s.getIntSetting("PayrollMode") == 1 ? "display:none" : "") + "\">PayRoll Items</h2>"
                + "      <div class=\"scrolldiv\" style=\"" + (s.getIntSetting("PayrollMode") == 1 ? "display:none" : "") + "\">\n"
                + "      \n"
                + "        <table id=\"" + prefix + "itemtable\" class=\"notabletransform oddeven\"  width=\"100%\"  >\n"
                + "       <thead>\n"
                + "        <tr >\n"

                + "          <th scope=\"col\" >ID</th>\n"
                + "          <th scope=\"col\" >Type</th>\n"
                + "          <th scope=\"col\" >Mode</th>\n"
                + "          <th scope=\"col\" >Amount or Percent</th>\n"
                + "          <th scope=\"col\" >Name</th>\n"
                + "          <th scope=\"col\" >Description</th>\n"
                + "        </tr>\n"
                + "         </thead>\n"
                + "        <tbody>\n");
        QueryResult payrollItems = c.executeQuery("SELECT * FROM `payrollitems` ");
        int SN = 0;
        int Recs = 0;
        // A stored list such as "3,7" becomes ["3","7"]; an empty list splits to a single empty
        // entry, which matches no item ID, so nothing is checked.
        String[] ItemArray = q.getString("PayrollItems").split(",");
        String[] ItemValueArray = null;
        // Without stored values the array stays null and checked items keep their default amount.
        if (isNotEmpty(q.getString("PayrollValues"))) {
            ItemValueArray = q.getString("PayrollValues").split(",");
        }

        while (payrollItems.next()) {
            if (Recs == 1) {
                Recs = 0;
            } else {
                Recs = 1;
            }
            SN++;
            String ItemValue = "";
            // Item 1 defaults to "0" and its amount box is hidden in the row below, so it posts 0
            // unless a stored value replaces it here.
            if (payrollItems.getInt("ID")==1) { ItemValue="0"; }
            String checked = "";
            if (containsElement(payrollItems.getString("ID"), ItemArray)) {
                checked = "checked='checked'";
                if (ItemValueArray != null && ItemValueArray.length > 0) {
                    // The item's position in the ID list picks its amount: with IDs "3,7" and
                    // values "10,0", item 7 sits at index 1 and shows "0". This relies on both
                    // lists having equal length and order, as the update page writes them.
                    ItemValue = ItemValueArray[indexOfObject(ItemArray, payrollItems.getString("ID"))];
                }
            }
            // Type -1 shows as deductions, 1 as additions and anything else as neutral; Mode 1 is
            // percent based, anything else a direct amount. The amount box is named after the item
            // ID plus _V so the update page can find it.
            write(o, " <tr >\n"
                    + "         <td><input type=\"checkbox\" name=\"PayrollItems[]\" value=\"" + payrollItems.getString("ID") + "\" " + checked + " />" + payrollItems.getString("ID") + "</td>\n"
                    + "          <td value=\"" + payrollItems.getInt("Type") + "\">" + ((payrollItems.getInt("Type") == -1) ? "Tax/ Deductions" : (payrollItems.getInt("Type") == 1) ? "Allowances/ Additions" : "Neutral") + "</td>\n"
                    + "          <td value=\"" + payrollItems.getInt("Mode") + "\">" + ((payrollItems.getInt("Mode") == 1) ? "Percent Based" : "Direct Amount") + "</td>\n"
                    + "          <td><input class='numeric' style=\"" + ((payrollItems.getInt("ID")==1) ? "display:none" : "") + "\" size='5' name=\"" + payrollItems.getString("ID") + "_V\" value=\"" + ItemValue + "\" /></td>\n"
                    + "          <td>" + payrollItems.getString("Name") + "</td>\n"
                    + "          <td>" + payrollItems.getString("Description") + "</td>\n"
                    + "\t\t\t \n"
                    + "\t\t\t </tr>");
        }
        payrollItems.release();
        write(o, " </tbody>\n"
                + "        </table>\n"
                + "      \n"
                + "      </div>\n"
                + "  <div class=\"center\"  ><input type=\"submit\" class=\"Button\" name=\"formsubmit\" value=\"Submit\"    />  <input type=\"reset\" name=\"reset\"  class=\"Button\" value=\"Cancel\" /> </div>"
                + "</form>"
                + "  </div>");

        q.release();

        endBody(request, response, s, c);

    }

    @Override
    public String getServletInfo() {
        return "Servlet/Page Admin_LevelEdit";
    }

}
