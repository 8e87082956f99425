/*
 * Renders the edit form for a single staff record, prefilled from the database, whose submission
 * goes to Admin_StaffEditexec. It looks the record up by ID, or by SUID as a fallback, and limits
 * the lookup to the caller's location unless they hold right 172. If no matching record is found
 * it sets an error and stops. Otherwise it writes four tabs: main details, payroll, custom fields
 * and photo. The payroll tab lists every payroll item and ticks the items stored on the record.
 * Each item's stored amount is taken from the same position in a second comma-separated column.
 * Every element id carries the request's prefix, and the script at the end turns the tab list into
 * tabs using that prefix.
 */
package unnamed;

import java.io.PrintWriter;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.annotation.WebServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

@WebServlet(name = "Admin_StaffEdit", urlPatterns = {"/Admin_StaffEdit", "/Admin_StaffEdit.jsp", "/Admin_StaffEdit.php"})
public class StaffEditServlet extends BaseServlet
{

  @Override
  public void renderEditPage(HttpServletRequest req, HttpServletResponse res, DatabaseConnection db, UserSession ca) throws Exception
  {
    //Declare variables
    String str = "";
    // The prefix is put in front of every element id on this page (tabs, salary inputs, item
    // table) and in the tab script at the end.
    String prefix = elementPrefix(req);

    //fetch response writer
    PrintWriter out = res.getWriter();
    setupResponse(req, res);

    //check the user's session
    this.checkSession(req, res, ca, db);
    
    //check user rights
    if (!this.checkRight(req, res, ca, db, "172", false))
    {
      this.checkRight(req, res, ca, db, "174", true);
    }

    //get the staff ID
    String staffID = this.getParam(req, "ID");
    if (isBlank(staffID))
    {
      // Falls back to SUID, the name of the read-only ID field this form itself posts.
      staffID = this.getParamValue(req, "SUID");
    }

    //load the staff record; without right 172 it is limited to the user's location
    Map map = new HashMap<>();
    if (isNotBlank(staffID))
    {
      map.put("ID", staffID);
    }
    if (!ca.hasRight("172"))
    {
      map.put("LocationID", "" + ca.getLocationId());
    }
    QueryResult rd = db.query("SELECT " + SqlBuilder.staffQuery(map));
    // The result of next() is not checked; a missing row is detected through the blank ID below
    // instead.
    rd.next();
    //check if record exists
    if (isBlank(rd.getString("ID")))
    {
      ca.setErrorMessage("" + ca.getStaffLabel() + " Record Not Found, Or you cannot edit this " + ca.getStaffLabel() + "s Record");
      // The result is released before abort on this failure path as well as at the end of normal
      // rendering.
      this.returnEarly(req, res, ca);
      rd.release();
      this.abort();
    }

    //open page
    renderPageHeader(req, res, ca, db);

    writeText(out, " <h1  class=\"redcolor underline\"><span class=\"hideonprint\">Admin:::</span>Edit  " + ca.getStaffLabel() + "</h1>\n");

    renderMessages(req, res, ca);

    this.renderHeading(req, res, ca);

    // The form is sent as multipart/form-data because of the Photo file input, and
    // Admin_StaffEditexec.jsp is one of the URL patterns of the exec servlet, which reads every
    // field through its upload handler.
    writeText(out, "                        \n" + "                        \n"
            + "                  <form method=\"post\" responseMode=\"1\"   style=\"text-align:right\" action=\"Admin_StaffEditexec.jsp\" enctype=\"multipart/form-data\"  >\n" + "\n" + "                     \n");

    this.renderTabs(req, res);

    // The Payroll Info tab is hidden when appkeylevel is above zero, and the tab5 panel below uses
    // the same test, so the link and its panel stay in step.
    writeText(out, "<div id=\"" + prefix + "tabul\">" + "<ul  style=\"height: 30px;\">"
            + "<li><a href=\"#" + prefix + "tab1\"><span>Main Info</span></a></li>"
            + "<li style=\"" + (ca.context.getInt("appkeylevel") > 0 ? "display:none" : "") + "\"><a href=\"#" + prefix + "tab5\"><span>Payroll Info</span></a></li>"
            + "<li><a href=\"#" + prefix + "tab3\"><span>Additional Info</span></a></li> "
            + "<li><a href=\"#" + prefix + "tab4\"><span>Photo/Picture</span></a></li> " + "</ul> ");


    writeText(out, "     <div id=\"" + prefix + "tab1\">\n");

    writeText(out, "\n" + "                                \n"
            + "                        <label>  " + ca.getStaffLabel() + " ID:<input type=\"text\" readonly=\"readonly\" name=\"SUID\" value=\"" + rd.getString("ID") + "\" id=\"SUID\" />"
            + "             </label>\n" + "                                 <p>Enabled:<input name=\"Enabled\" type=\"checkbox\" value=\"1\"");
    // The checkbox posts "1" only when ticked; the exec servlet stores "0" when it is absent.
    if (rd.getByte("Status") == 1)
    {
      writeText(out, " checked ");
    }

    writeText(out, "     /> </p>\n" + " \n");

    // Right 172 is passed on, matching the exec servlet, which accepts a posted LocationID only
    // from holders of that right.
    this.writeLocationSelectFull(out, ca, prefix, rd.getString("LocationID"), "172");
    this.writeDeptSelectWithLabel(out, ca, prefix, rd.getString("DeptID"));
    
    
    writeText(out, "                       \n" + "        \t\n"
            + "                 <label>Employee ID: <input name=\"EmployeeID\"   type=\"text\" value=\"" + escapeXml(rd.getString("EmployeeID")) + "\"  maxlength=\"15\" /></label>\n"
            + "                <label>Designation: <input name=\"Designation\"  errmsg=\"Enter The &lt;span class='StaffLabel' /&gt;s Designation\" type=\"text\" value=\"" + escapeXml(rd.getString("Designation")) + "\"  maxlength=\"100\" /></label>\n"
            + "            \t<label>Date Employed:\n");
    String empDate = rd.getString("DateEmployed");
    if (isBlank(empDate))
    {
      // A blank stored date is handed to the date input as "-1" rather than as an empty string;
      // the same is done for the date of birth below.
      empDate = "-1";
    }
    this.renderDateInput(req, res, "DateEmployed", empDate, "");
    writeText(out, "                    </label>\n");
    
    writeText(out, "                       \n" + "                 <label>Gender:\n"
            + "               <select name=\"Sex\" >\n" + "                <option value=\"\"");
    // The empty "Select" option is preselected when no sex is stored; the exec servlet turns a
    // blank choice into "M".
    if (isBlank(rd.getString("Sex")))
    {
      writeText(out, " selected");
    }

    writeText(out, " >Select</option>\n" + "                 <option value=\"M\"");
    if (equalsValue(rd.getString("Sex"), "M"))
    {
      writeText(out, " selected");
    }

    writeText(out, " >Male</option>\n" + "                  <option value=\"F\" ");
    if (equalsValue(rd.getString("Sex"), "F"))
    {
      writeText(out, " selected");
    }

    writeText(out, " >Female</option>\n" + "               \n" + "               \n" + "               </select> </label>\n" + "            \t<label>Date of Birth:\n");

    String dobDate = rd.getString("DateOfBirth");
    if (isBlank(dobDate))
    {
      dobDate = "-1";
    }
    this.renderDateInput(req, res, "DateOfBirth", dobDate, "");

    // The stored text values are passed through escapeXml before being put into attributes or the
    // textarea, so quotes or angle brackets in the data cannot break the markup.
    writeText(out,
            "                    </label>\n"
            + "\t\t <label>Title: <input name=\"Title\"  type=\"text\"  maxlength=\"15\" value=\"" + escapeXml(rd.getString("Title")) + "\" /></label>\n"
            + "                <label>First Name: <input name=\"FirstName\" class=\"valid\" errmsg=\"Enter The &lt;span class='StaffLabel' /&gt;s FirstName\"  type=\"text\"   maxlength=\"30\" value=\"" + escapeXml(rd.getString("FirstName")) + "\" /></label>\n"
            + "                <label>Middle Name: <input name=\"MiddleName\"    type=\"text\"   maxlength=\"30\" value=\"" + escapeXml(rd.getString("MiddleName")) + "\" /></label>\n"
            + "                <label>Last Name: <input name=\"LastName\" class=\"valid\" errmsg=\"Enter The &lt;span class='StaffLabel' /&gt;s LastName\" type=\"text\"    value=\"" + escapeXml(rd.getString("LastName")) + "\" maxlength=\"30\" /></label>\n" + "              \n"
            + "               <label>Mobile Number: <input name=\"MobileNumber\"  type=\"text\"   value=\"" + escapeXml(rd.getString("MobileNumber")) + "\" maxlength=\"20\" /></label>\n" + "              \n"
            + "                <label>E-Mail Address: <input name=\"ExMail\" type=\"text\" value=\"" + escapeXml(rd.getString("ExMail")) + "\"   maxlength=\"50\" /></label>\n" + "              \n"
            + "               <label>Address(Max. 200 Characters) :<textarea maxlength=\"200\" name=\"Address\" class=\"valid\" errmsg=\"Enter The &lt;span class='StaffLabel' /&gt;'s  Address\" row2s=\"2\"  >" + escapeXml(rd.getString("Address")) + "</textarea></label>\n" + "                \n" + "       </div>");

    writeText(out, "<div id=\"" + prefix + "tab5\" style=\"" + (ca.context.getInt("appkeylevel") > 0 ? "display:none" : "") + "\"> ");

    // The script given to the level select copies the gs and bs attributes of the chosen option
    // into the gross and basic salary inputs, found by the prefixed ids gs and bs.
    this.writeLevelSelectBody(out, ca, prefix, rd.getString("Level"), "", "$$('" + prefix + "gs').value=getcomboattr(this,'gs');$$('" + prefix + "bs').value=getcomboattr(this,'bs');");

    // The PayRoll Items heading and table are hidden when the PayrollMode setting is 0, but their
    // inputs are still inside the form and are still posted.
    writeText(out, "                 <label>Gross Annual Salary: " + ca.getCurrencySymbol() + "<input id=\"" + prefix + "gs\" name=\"GrossAnnualSalary\" class=\"numeric\" value=\"" + rd.getString("GrossAnnualSalary") + "\" type=\"text\"  maxlength=\"15\" /></label>\n"
            + "                 <label>Basic Periodic Salary:" + ca.getCurrencySymbol() + " <input id=\"" + prefix + "bs\" name=\"BasicSalary\" class=\"numeric\" value=\"" + rd.getString("BasicSalary") + "\" type=\"text\"  maxlength=\"15\" /></label>\n"
            + "                 <label>Bank Name: <input name=\"BankName\"  value=\"" + escapeXml(rd.getString("BankName")) + "\"  type=\"text\"  maxlength=\"40\" /></label>\n"
            + "                 <label>Bank Account: <input name=\"BankAccount\"  value=\"" + escapeXml(rd.getString("BankAccount")) + "\" type=\"text\"  maxlength=\"12\" /></label>\n"
            + "                 <label>Bank Sort Code: <input name=\"SortCode\"  value=\"" + escapeXml(rd.getString("SortCode")) + "\"  type=\"text\"  maxlength=\"12\" /></label>\n"
            + "                 <label>Pension Funds Administrator(PFA): <input name=\"PFA\"  value=\"" + escapeXml(rd.getString("PFA")) + "\" type=\"text\"  maxlength=\"40\" /></label>\n"
            + "                 <label>Pension Scheme Account(PSA): <input name=\"PSA\"  value=\"" + escapeXml(rd.getString("PSA")) + "\" type=\"text\"  maxlength=\"20\" /></label>\n" + "<script>\n"
            + "</script>\n" + "<h2 class=\"redcolor left underline\" style=\"" + (ca.getIntSetting("PayrollMode") == 0 ? "display:none" : "") + "\">PayRoll Items</h2>" + "      <div class=\"scrolldiv\" style=\"" + (ca.getIntSetting("PayrollMode") == 0 ? "display:none" : "") + "\">\n" + "      \n" + "        <table id=\""
            + prefix + "itemtable\" class=\"notabletransform oddeven\"  width=\"100%\"  >\n" + "       <thead>\n" + "        <tr >\n" + "          <th scope=\"col\" >ID</th>\n" + "          <th scope=\"col\" >Type</th>\n"
            + "          <th scope=\"col\" >Mode</th>\n" + "          <th scope=\"col\" >Amount or Percent</th>\n" + "          <th scope=\"col\" >Name</th>\n"
            + "          <th scope=\"col\" >Description</th>\n" + "        </tr>\n" + "         </thead>\n" + "        <tbody>\n");

    QueryResult rd1 = db.query("SELECT * FROM `payrollitems` ");
    int ci = 0;
    boolean alt = false;
    String userItems[] = null;
    // userItems stays null when nothing is stored, which leaves every item row unticked below.
    if (isNotBlank(rd.getString("PayrollItems")))
    {
      userItems = rd.getString("PayrollItems").split(",");
    }
    // PayrollValues holds one amount for each stored item ID, at the same position; "3,7" with
    // "50,0" gives item 7 the amount 0.
    String userItemsValues[] = rd.getString("PayrollValues").split(",");
    while (rd1.next())
    {
      if (alt)
      {
        alt = false;
      }
      else
      {
        alt = true;
      }
      ci++;
      String amt = "";
      // Item ID 1 starts with amount "0", and its amount input is hidden in the row below, so it
      // is posted as 0 unless a stored value replaces it.
      if (rd1.getInt("ID") == 1)
      {
        amt = "0";
      }
      String added = "";
      if ((userItems != null) && containsObject(rd1.getString("ID"), userItems))
      {
        added = "checked='checked'";
        if ((userItemsValues != null) && (userItemsValues.length > 0))
        {
          // The amount is taken from the position the item's ID has in userItems; with items "3,7"
          // and values "50,0", item 3 finds index 0 and shows 50.
          amt = userItemsValues[indexOfObject(userItems, rd1.getString("ID"))];
        }
      }

      // Each checkbox posts its item ID under PayrollItems[], and the amount input is named
      // "<ID>_V", which is how the exec servlet pairs each ticked item with its amount.
      writeText(out, " <tr >\n"
              + "         <td><input type=\"checkbox\" name=\"PayrollItems[]\" value=\"" + rd1.getString("ID") + "\" " +
                              added + " />" + rd1.getString("ID") + "</td>\n"
              + "          <td value=\"" + rd1.getInt("Type") + "\">" + (rd1.getInt("Type") == -1 ? "Tax/ Deductions" : rd1.getInt("Type") == 1 ? "Allowances/ Additions" : "Neutral") + "</td>\n"
              + "          <td value=\"" + rd1.getInt("Mode") + "\">" + (rd1.getInt("Mode") == 1 ? "Percent Based" : "Direct Amount") + "</td>\n"
              + "          <td><input class='numeric' style=\"" + ((rd1.getInt("ID") == 1) ? "display:none" : "") + "\" size='5' name=\"" + rd1.getString("ID") + "_V\" value=\"" + amt + "\" /></td>\n"
              + "          <td>" + rd1.getString("Name") + "</td>\n" + "          <td>" + rd1.getString("Description") + "</td>\n"
              + "\t\t\t \n" + "\t\t\t </tr>");
    }
    rd1.release();
    
    writeText(out, " </tbody>\n"
            + "        </table>\n"
            + "       </div>       </div><div id=\"" + prefix + "tab3\"> ");
    // The custom field editors are written from the same staff row, and the exec servlet turns
    // them into the staff_cust update.
    this.writeCustomerFieldEditors("staff", 0, rd, req, res, ca, db);
    writeText(out, "</div><div id=\"" + prefix + "tab4\"> ");

    // A stored photo is loaded through getClientRes by its ID; otherwise a stock image named after
    // the stored sex value is shown.
    if (isNotBlank(rd.getString("Photo")))
    {
      writeText(out, "          <img  class=\"userimage dynamicimage\" src=\"getClientRes?ID=" + rd.getString("Photo") + "\"  alt=\"User Image\"  />  ");
    }
    else
    {
      writeText(out, "<img  class=\"userimage\" src=\"res/images/" + rd.getString("Sex") + ".gif\"  alt=\"User Image\"  /> ");
    }
    // Choosing a file here replaces the photo on submit; leaving it empty keeps the stored one.
    writeText(out, "              <label>Photo: <input name=\"Photo\" type=\"file\"    /></label>\n" + "                        \n" + "                        \n"
            + "                        <span style=\"text-align:right\">\n" + "     \n" + "                        </span>\n" + "</div></div>"
            + "                <div class=\"right\"  >\n"
            + "                <input type=\"submit\" class=\"Button\" name=\"formsubmit\" value=\"Submit\"     />\n"
            + "                <input type=\"reset\" name=\"reset\"  class=\"Button\" value=\"Cancel\" />\n" + "                </div>\n" + "            </form>\n");

    // createUITAB turns the prefixed tab list and its panels into tabs once the markup has been
    // written.
    writeText(out, "<script type=\"text/javascript\">\ncreateUITAB('#" + prefix + "tabul');\n" + "\n" + " \n" + "\t\t\t\t\n" + "</script>\n");

    //close database result
    rd.release();
    //render footer
    finish(req, res, ca, db);
  }

  @Override
  public String getServletInfo()
  {
    return "Servlet/Page Admin_UserEdit";
  }
}
