/*
 * Handles the multipart staff-registration form posted by the create page and stores one new staff
 * record. Form values are read through a FileUploadServlet helper, and blank location, department,
 * level, sex and salaries fall back to session defaults or fixed values. One INSERT is built for
 * `staff`. A matching `staff_cust` row is then keyed by the new ID and updated with the custom
 * fields. For non-demo sessions outside the web app, both inserts are repeated on the demo
 * database, and the live database is reselected after each. Any exception, including a missing
 * first or last name, becomes the session error, and writeResult reports the outcome after the
 * helper is cleaned up.
 */
package unnamed;
import lombok.SneakyThrows;

import java.io.PrintWriter;

import javax.servlet.annotation.WebServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

@WebServlet(name = "Admin_StaffCreateexec", urlPatterns = {"/Admin_StaffCreateexec",
    "/Admin_StaffCreateexec.jsp","/Admin_StaffCreateexec.php"})
public class AdminStaffCreateExecPage extends BaseServlet {

    @Override
    @SneakyThrows
    public void writePage(HttpServletRequest request,
            HttpServletResponse response, DatabaseConnection databaseConnection,
            UserSession userSession) {
        String qry = "";
        getElementPrefix(request);
        PrintWriter o = response.getWriter();
        writeHeader(request, response);
        loadPermissions(request, response, userSession, databaseConnection);
        // If the quiet check (false flag) for code 172 fails, code 174 is checked with the true
        // flag instead. The same 172 check is repeated below to decide whether the posted
        // LocationID is used.
        if (!this.checkAccess(request, response, userSession, databaseConnection, "172", false)) {
            this.checkAccess(request, response, userSession, databaseConnection, "174", true);
        }

        // The helper is initialised with the request before any getFormValue or savePhoto call. It
        // is released in the finally block, so cleanup also runs when an error is thrown.
        FileUploadServlet inst = new FileUploadServlet();
        inst.init(request, this);
        try {
            this.checkRequest(request, response);


            String ploc = "", pdept = "", plevel = "";
            // Only sessions passing the 172 check may choose a location; all others are given the
            // session's default location.
            if (checkAccess(request, response, userSession, databaseConnection, "172", false)) {
                ploc = inst.getFormValue(request, "LocationID");
            } else {
                ploc = userSession.getDefaultLocation() + "";
            }
            // A blank posted location falls back to the default too, so the query always gets a
            // location value. The `+ ""` turns the default into a string.
            if (isBlank(ploc)) {
                ploc = userSession.getDefaultLocation() + "";
            }
            pdept = inst.getFormValue(request, "DeptID");
            plevel = inst.getFormValue(request, "Level");

            // A blank department or level takes the session default. For example, an empty DeptID
            // becomes the string form of getDefaultDept().
            if (isBlank(pdept)) {
                pdept = userSession.getDefaultDept() + "";
            }
            if (isBlank(plevel)) {
                plevel = userSession.getDefaultLevel() + "";
            }
            String designation = inst.getFormValue(request, "Designation");

            String password = inst.getFormValue(request, "Password");
            String access = inst.getFormValue(request, "Access");
            String title = inst.getFormValue(request, "Title");
            String firstname = inst.getFormValue(request, "FirstName");
            String middlename = inst.getFormValue(request, "MiddleName");
            String lastname = inst.getFormValue(request, "LastName");
            String email = inst.getFormValue(request, "ExMail");
            String mobile = inst.getFormValue(request, "MobileNumber");
            String address = inst.getFormValue(request, "Address");
            // The value returned by savePhoto is stored as-is in the `Photo` column.
            String photo = inst.savePhoto(request, userSession, false);

            String dob = inst.getFormValue(request, "DateOfBirth");
            String dateofbirth = "";
            // Dates are wrapped in quotes here so that an absent date can be written as a bare SQL
            // NULL. For example, "1990-05-01" becomes '1990-05-01', and an empty field becomes
            // NULL.
            if (isPresent(dob)) {
                dateofbirth = "'" + escapeSql(dob) + "'";
            } else {
                dateofbirth = "NULL";
            }

            String sex = inst.getFormValue(request, "Sex");
            // The form's "Select" option posts an empty value, so an unchosen gender is stored as
            // "M".
            if (isBlank(sex)) {
                sex = "M";
            }
            // The notes come from the hidden "body" textarea, which the create page's Validate
            // script fills from the editor. They are passed through sanitizeRichHtml and then
            // escaped. Without the notes tab, nothing is posted and NULL is stored.
            String notes = inst.getParameter(request, "body");
            if (isPresent(notes)) {
                notes = "'" + escapeSql(sanitizeRichHtml(notes)) + "'";
            } else {
                notes = "NULL";
            }
            String empid = inst.getFormValue(request, "EmployeeID");
            String dateemp = inst.getFormValue(request, "DateEmployed");
            if (isPresent(dateemp)) {
                dateemp = "'" + escapeSql(dateemp) + "'";
            } else {
                dateemp = "NULL";
            }
            
            String gs = inst.getFormValue(request, "GrossAnnualSalary"); 
            String bs = inst.getFormValue(request, "BasicSalary");
            // Blank salaries become "0", which is then stored inside quotes like the other values.
            if (isBlank(gs)) {
                gs = "0";
            }
            if (isBlank(bs)) {
                bs = "0";
            }
            String bn = inst.getFormValue(request, "BankName"); 
            String ba = inst.getFormValue(request, "BankAccount"); 
             String sc = inst.getFormValue(request, "SortCode"); 
              String pfa = inst.getFormValue(request, "PFA"); 
               String psa = inst.getFormValue(request, "PSA"); 
            String payrollitems[] = inst.getParameterValues(request, "PayrollItems[]");
            String payrollitemsv = ""; 
            // PayrollItems[] carries the ids of the checked items. For example, ids "3" and "7"
            // are joined into "3,7".
            if (payrollitems != null && payrollitems.length > 0) {
                payrollitemsv = join(",", payrollitems);
            }
            // one value per checked item, in the same order as the item ids
            String payrollitemsvv = "";
            if (payrollitems != null && payrollitems.length > 0) {
                for ( String pic: payrollitems) {
                    // Each id is paired with the "<id>_V" input from the same table row, and an
                    // empty value counts as "0". For example, 3_V="500" and 7_V="" give "500,0".
                    String tv = inst.getFormValue(request, pic+"_V");
                    if (tv.isEmpty()) 
                        tv = "0";
                    if (payrollitemsvv.isEmpty())
                        payrollitemsvv = tv;
                    else
                        payrollitemsvv+=","+tv;
                }
            }

            // The name checks run only after all fields have been read and the photo saved. The
            // thrown message reaches the user through the catch block below.
            if (isBlank(firstname)) {

                throw new Exception("FirstName not provided");
            }
            if (isBlank(lastname)) {
                throw new Exception("LastName not provided");
            }

            // The statement is an INSERT ... SET. A NULL ID lets the database assign one, DateTime
            // comes from NOW(), and RegisteredBy comes from the session. Notes and dates are added
            // unquoted because they already hold a quoted value or NULL.
            qry = " INSERT INTO `staff` set  `ID` =NULL,"
                    + "`LocationID` ='" + escapeSql(ploc) + "' " + ",`DeptID`= '" + escapeSql(pdept) + "'" + ",`Level`= '" + escapeSql(plevel) + "'" + ",`Designation` ='" + escapeSql(designation) + "'"
                    + ",`MobileNumber`='" + escapeSql(mobile) + "' " + ",`Title`='" + escapeSql(title) + "'" + ",`FirstName`= '" + escapeSql(firstname) + "'" + ",`MiddleName`= '" + escapeSql(middlename) + "'" + ",`LastName`= '" + escapeSql(lastname) + "'" + ",`ExMail`='" + escapeSql(email) + "' "
                    + ",`Photo`='" + escapeSql(photo) + "'"
                    + ",`Sex`= '" + escapeSql(sex) + "'" + ",`DateTime`= NOW( ) " + ",`RegisteredBy`= '" + userSession.getUserId() + "'"
                    + ",`Address`='" + escapeSql(address) + "' " + ",`EmployeeNotes`=" + notes + ""
                    + ",`EmployeeID`='" + escapeSql(empid) + "'"
                    + ",`GrossAnnualSalary`='" + escapeSql(gs) + "'"
                    + ",`BasicSalary`='" + escapeSql(bs) + "'"
                    + ",`BankName`='" + escapeSql(bn) + "'"
                    + ",`BankAccount`='" + escapeSql(ba) + "'"
                    + ",`SortCode`='" + escapeSql(sc) + "'"
                    + ",`PFA`='" + escapeSql(pfa) + "'"
                    + ",`PSA`='" + escapeSql(psa) + "'"
                    + ",`DateEmployed`=" + dateemp + ""
                    + ",`DateOfBirth`=" + dateofbirth + ""
                    + ",`PayrollItems`='" + escapeSql(payrollitemsv) + "'"
                    + ",`PayrollValues`='" + escapeSql(payrollitemsvv) + "'"
                    + "";
             databaseConnection.executeUpdate(qry); 
             // The new ID is read right after the live insert and before any database switch, so
             // it belongs to the live table.
             int recid = databaseConnection.getLastInsertId(); 
             // mirror the record into the demo database
             if (!userSession.isDemoUser() && !isWebApp) {
                try {
                    // The same statement runs on the demo database. An error there does not stop
                    // the live registration, and the finally block always reselects DBName so that
                    // later statements go back to the live database.
                    databaseConnection.selectDatabase(userSession.context.getString("DBDemo") );
                    databaseConnection.executeUpdate(qry);
                } catch (Exception e) {
                } finally {
                    databaseConnection.selectDatabase(userSession.context.getString("DBName"));
                }
            }
            // Creates the custom-field row linked to the new staff ID through `__ID`. The demo
            // copy below reuses the same recid.
            qry ="INSERT INTO `staff_cust` (`__ID`) values ('"+recid+"' )";
             databaseConnection.executeUpdate(qry); 
             if (!userSession.isDemoUser() && !isWebApp) { 
                 try {
                    databaseConnection.selectDatabase(userSession.context.getString("DBDemo") );
                    databaseConnection.executeUpdate(qry);
                 } catch (Exception e) {
                 } finally {
                    databaseConnection.selectDatabase(userSession.context.getString("DBName"));
                 }
             }  
             qry ="update `staff_cust`  set ";   
 
             // Whatever this returns is placed between "set" and the WHERE clause, so it must be
             // an assignment list for `staff_cust` columns.
             String  fields = buildCustomerFieldSearch(  "staff" , -2   ,    null ,  request, response, userSession, databaseConnection,  inst);          
              
             qry +=fields +" where `__ID`="+recid;
             
              // The update runs only when there are custom fields. With no fields, the statement
              // would be "set" followed directly by "where", which is invalid SQL.
              if (isPresent( fields)) 
                   databaseConnection.executeUpdate(qry);   
            // The log entry and the success message are reached only when every step above has
            // succeeded.
            logAction(request, userSession, databaseConnection, "Registered " + userSession.getStaffLabel()  + " with ID:" + recid);
                userSession.setMessage("" + userSession.getStaffLabel()  + " record with ID: " + recid + "  successfully registered");
        } catch (Exception e) {
            // The exception text becomes the session error, which writeResult shows in place of
            // the success message.
            userSession.setError(e.getMessage());
        } finally {
            inst.cleanup();
        }
        writeResult(o, userSession, databaseConnection, null);
    }

    @Override
    public String getServletInfo() {
        return "Servlet/Page Admin_UserCreateexec";
    }
}
