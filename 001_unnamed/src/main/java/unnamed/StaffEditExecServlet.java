/*
 * Updates one staff record and its custom fields from the multipart form that the staff edit page
 * posts, then reports the outcome through the session's success or error message. The caller's
 * rights are checked first, and the same right 172 also decides whether the location can be chosen
 * and whether both updates are limited to the caller's own location. Every form value is read
 * through the upload handler, and blank department, level, location and sex fields get defaults.
 * Any failure inside the try block becomes the error message, and the upload handler is cleaned up
 * on both paths.
 */
package unnamed;

import java.io.PrintWriter;

import javax.servlet.annotation.WebServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/** Executed when the Admin_StaffEdit form is submitted */
@WebServlet(name = "Admin_StaffEditexec", urlPatterns = {"/Admin_StaffEditexec", "/Admin_StaffEditexec.jsp", "/Admin_StaffEditexec.php"})
public class StaffEditExecServlet extends BaseServlet
{

  @Override
  public void renderEditPage(HttpServletRequest req, HttpServletResponse res, DatabaseConnection db, UserSession ca) throws Exception
  {

    //declare variables
    String str = "";
    elementPrefix(req);

    //fetch response writer
    PrintWriter out = res.getWriter();
    setupResponse(req, res);

    //check the user's session
    this.checkSession(req, res, ca, db);

    //check user rights
    if (!this.checkRight(req, res, ca, db, "172", false))
    {
      // Right 172 is only tested here with the final flag false; only callers without it reach the
      // check for 174, which passes true.
      this.checkRight(req, res, ca, db, "174", true);
    }

    //initialize the file upload handler
    FileUploadServlet fileservlet = new FileUploadServlet();
    // The handler is set up before any field is read because the form is sent as
    // multipart/form-data, so every value below comes from fileservlet rather than the plain
    // request parameters.
    fileservlet.init(req, this);

    try
    {
      this.prepareRequest(req, res);

      //get all submitted fields
      String mlocid;
      // Only holders of right 172 may move the record to another location; everyone else is pinned
      // to their own location whatever the form sends.
      if (this.checkRight(req, res, ca, db, "172", false))
        mlocid = fileservlet.getFormValue(req, "LocationID");
      else
        mlocid = ca.getLocationId() + "";//force location to user
      if (isBlank(mlocid))
      {
        mlocid = ca.getLocationId() + "";
      }

      String SUID = fileservlet.getFormValue(req, "SUID");
      String deptid = fileservlet.getFormValue(req, "DeptID");
      String level = fileservlet.getFormValue(req, "Level");

      if (isBlank(deptid))
      {
        deptid = ca.getDeptId() + "";//force the department ID to user
      }
      if (isBlank(level))
      {
        level = ca.getLevelId() + "";//force the level ID to user
      }

      String designati = fileservlet.getFormValue(req, "Designation");
      String mtitle = fileservlet.getFormValue(req, "Title");
      String mfname = fileservlet.getFormValue(req, "FirstName");
      String mmname = fileservlet.getFormValue(req, "MiddleName");
      String mlname = fileservlet.getFormValue(req, "LastName");
      String exmail = fileservlet.getFormValue(req, "ExMail");

      String mno = fileservlet.getFormValue(req, "MobileNumber");
      String maddress = fileservlet.getFormValue(req, "Address");

      String dob = fileservlet.getFormValue(req, "DateOfBirth");
      // The quotes are added here so the value can be spliced unquoted into the SET clause;
      // "1990-05-01" becomes '1990-05-01', and a blank field becomes the SQL literal NULL.
      if (isNotBlank(dob))
        dob = "'" + escapeQuotes(dob) + "'";
      else
        dob = "NULL";

      String gender = fileservlet.getFormValue(req, "Sex");
      // A blank result means no new photo was uploaded, and the Photo column is then left out of
      // the update.
      String picture = fileservlet.savePhoto(req, ca, false);

      if (isBlank(gender))
      {
        gender = "M";
      }
      String status;
      // A checkbox is posted only when ticked, so an unticked Enabled box arrives missing and is
      // stored as status "0".
      if (isTrue(fileservlet.getParameter(req, "Enabled")))
      {
        status = fileservlet.getFormValue(req, "Enabled");
      }
      else
      {
        status = "0";
      }

      String employeeID = fileservlet.getFormValue(req, "EmployeeID");
      String dateEmployed = fileservlet.getFormValue(req, "DateEmployed");
      if (isNotBlank(dateEmployed))
        dateEmployed = "'" + escapeQuotes(dateEmployed) + "'";
      else
        dateEmployed = "NULL";
      String grossAnnualSalary = fileservlet.getFormValue(req, "GrossAnnualSalary");
      String basicSalary = fileservlet.getFormValue(req, "BasicSalary");
      String bankName = fileservlet.getFormValue(req, "BankName");
      String bankAccount = fileservlet.getFormValue(req, "BankAccount");
      String sortCode = fileservlet.getFormValue(req, "SortCode");
      String pFA = fileservlet.getFormValue(req, "PFA");
      String pSA = fileservlet.getFormValue(req, "PSA");

      // These exceptions are caught below and become the error message, so neither update runs
      // when a name is missing.
      if (isBlank(mfname))
      {
        throw new Exception("FirstName not provided");
      }
      if (isBlank(mlname))
      {
        throw new Exception("LastName not provided");
      }
      String[] payitems = fileservlet.getParameterValues(req, "PayrollItems[]");
      //construct ids list
      String payitemlist = "";
      if ((payitems != null) && (payitems.length > 0))
      {
        // The chosen item IDs are stored as one comma-separated string, for example "3,7".
        payitemlist = joinValues(",", payitems);
      }

      String payitemvlist = "";
      if ((payitems != null) && (payitems.length > 0))
      {
        int len = payitems.length;
        // Amounts are collected in the same order as the IDs so that positions match; with items 3
        // and 7 and a blank 7_V, PayrollValues becomes "50,0" when 3_V is 50.
        for (int i = 0; i < len; i++)
        {
          String amt = fileservlet.getFormValue(req, payitems[i] + "_V");
          if (amt.isEmpty())
            amt = "0";
          if (payitemvlist.isEmpty())
          {
            payitemvlist = amt;
          }
          else
          {
            payitemvlist = payitemvlist + "," + amt;
          }
        }
      }

      String query = "update `staff`  set";
      //add the fields
      query += " `LocationID`='" + escapeQuotes(mlocid) + "',";
      query += " `DeptID`= '" + escapeQuotes(deptid) + "',";
      query += "`Level`= '" + escapeQuotes(level) + "',";
      query += "`Designation`= '" + escapeQuotes(designati) + "',";
      query += " `MobileNumber`='" + escapeQuotes(mno) + "',";
      query += " `Title`='" + escapeQuotes(mtitle) + "',";
      query += " `FirstName`='" + escapeQuotes(mfname) + "',";
      query += " `MiddleName`='" + escapeQuotes(mmname) + "',";
      query += " `LastName`='" + escapeQuotes(mlname) + "',";
      query += "`ExMail`= '" + escapeQuotes(exmail) + "',";
      query += "`Status`='" + escapeQuotes(status) + "' , ";
      query += "`Sex`='" + escapeQuotes(gender) + "' , ";
      query += "`Address`='" + escapeQuotes(maddress) + "', ";
      query += "`EmployeeID`='" + escapeQuotes(employeeID) + "',";
      query += "`GrossAnnualSalary`='" + escapeQuotes(grossAnnualSalary) + "',";
      query += "`BasicSalary`='" + escapeQuotes(basicSalary) + "',";
      query += "`BankName`='" + escapeQuotes(bankName) + "',";
      query += "`BankAccount`='" + escapeQuotes(bankAccount) + "',";
      query += "`SortCode`='" + escapeQuotes(sortCode) + "',";
      query += "`PFA`='" + escapeQuotes(pFA) + "',";
      query += "`PSA`='" + escapeQuotes(pSA) + "',";
      // No quotes here, because dateEmployed already holds either a quoted date or NULL.
      query += "`DateEmployed`=" + dateEmployed + ",";
      query += "`PayrollItems`='" + escapeQuotes(payitemlist) + "',";
      query += "`PayrollValues`='" + escapeQuotes(payitemvlist) + "',";
      query += "`DateOfBirth`=" + dob + "";

      if (isNotBlank(picture))
      {
        // The leading comma is needed because DateOfBirth ends the SET list without a trailing
        // comma.
        query += " ,`Photo`='" + escapeQuotes(picture) + "' ";//set photo
      }

      query += " where `ID`='" + escapeQuotes(SUID) + "'";
      boolean anyLocation = this.checkRight(req, res, ca, db, "172", false);
      // Without right 172 the update only matches a row in the caller's own location, so another
      // location's ID changes nothing.
      if (!anyLocation)
        query += " and `LocationID`='" + ca.getLocationId() + "'";

      db.execute(query);

      query = "update `staff_cust`  set ";

      // The returned text is the SET fragment for the staff_cust columns built from the custom
      // field inputs.
      String cquery = this.buildCustomerFieldSearch("staff", -2, null, req, res, ca, db, fileservlet);

      query += cquery;

      query += " where `__ID`='" + escapeQuotes(SUID) + "'";
      if (!anyLocation)
        query += " and `__ID` in (select `ID` from `staff` where `LocationID`='" + ca.getLocationId() + "')";

      // An empty fragment would leave "set  where ...", so the custom field update is skipped when
      // no custom fields were posted.
      if (!cquery.equalsIgnoreCase(""))
      {
        db.execute(query);
      }
      //log what user did
      logAction(req, ca, db, "Updated " + ca.getStaffLabel() + " with ID:" + escapeQuotes(SUID));

      //set response to tell user he has succeeded
      ca.setSuccessMessage("" + ca.getStaffLabel() + " account with ID: '" + SUID + "'  Successfully Updated ");
    }
    catch (Exception e)
    {
      // Whatever failed above (a missing name or a database error) reaches the user only as this
      // message, and nothing is rethrown.
      ca.setErrorMessage(e.getMessage());
    }
    finally
    {
      // Cleanup runs whether the updates succeeded or threw.
      fileservlet.cleanup();
    }
    //render footer
    writeAccountFilter(out, ca, db, null);
  }

  @Override
  public String getServletInfo()
  {
    return "Servlet/Page Admin_UserEditexec";
  }
}
