/*
 * Saves edits to one existing customer from a submitted form, including an optional new photo and
 * the extra custom fields, then stores a result message in the session. After the session and
 * permission checks, a FileUploadServlet helper supplies every field value. The values are
 * checked, given defaults and joined into an UPDATE on `customers`, followed by a second UPDATE on
 * `customers_cust` keyed by `__ID`. Any exception raised on that path becomes the session error.
 * The helper is cleaned up in finally, and writeResponse renders whichever message or error the
 * session now holds.
 */
package unnamed;

import java.io.PrintWriter;

import javax.servlet.annotation.WebServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

@WebServlet(name = "Cust_Editexec", urlPatterns = {
    "/Cust_Editexec",
    "/Cust_Editexec.jsp",
    "/Cust_Editexec.php"
})
public class CustomerEditServlet extends BaseServlet {

    @Override
    public void handleRequest(HttpServletRequest request, HttpServletResponse response, DatabaseConnection db, UserSession session) throws java.io.IOException { 
        String line_break = "";
        this.getPrefix(request);
        PrintWriter out = response.getWriter(); 
        writeHeader(request,response);
            checkSession(request,response,session,db);
            checkPermission(request,response,session,db, "3",true);
             // Fields are read through params.getParameter instead of the request, so the helper
             // must be given the request by init before the first read.
             FileUploadServlet params = new FileUploadServlet();
             params.init(request, this);
             
          // Everything that can reject the edit sits inside this try, so validation failures and
          // database errors both end as a session error, not as an exception leaving the method.
          try {
             initForm(request,response); 
       
            String ID = params.getParameter(request, "ID");
            // ID is joined unquoted into the WHERE clauses below, so it has to pass isNumeric; a
            // value such as "12a" stops the edit here.
            if (!isNumeric(ID)) {
                throw new Exception("Invalid ID");
            }
            String Title = params.getParameter(request, "Title");
            String FirstName  = params.getParameter(request, "FirstName");
            String MiddleName  = params.getParameter(request, "MiddleName");
            String LastName = params.getParameter(request, "LastName");
            String CompanyName = params.getParameter(request, "CompanyName");
            String Address = params.getParameter(request, "Address");
            String State_Region = params.getParameter(request, "State_Region");
            String Country = params.getParameter(request, "Country");
            String PhoneNumber = params.getParameter(request, "PhoneNumber");
            String MobileNumber = params.getParameter(request, "MobileNumber");
            String Email = params.getParameter(request, "Email");
            String Website = params.getParameter(request, "Website");
            String UserID = params.getParameter(request, "UserID");
            String DateOfBirth = params.getParameter(request, "DateOfBirth");
            // DateOfBirthSQL holds a finished SQL value: the bare word NULL when no date was sent,
            // otherwise the escaped text in quotes, e.g. 1990-05-01 becomes '1990-05-01'.
            String DateOfBirthSQL = "NULL";
            if (isNotBlank(DateOfBirth)){
            DateOfBirthSQL = "'" + sqlEscape(DateOfBirth) +"'";
            } 
            String Sex = params.getParameter(request, "Sex");
            if (isBlank(Sex)) {Sex = "M";}
            // The photo column is only added to the update when this result is non-blank, so an
            // edit without a new upload keeps the stored photo.
            String Photo = params.savePhoto(request, session, false);
            // Status and the two flags go into the SQL unquoted, so each keeps "0" unless the
            // submitted value is numeric; a Status of "abc" is stored as 0.
            String Status = "0";
            if (isNumeric(params.getParameter(request,"Status"))){Status = params.getParameter(request,"Status");} 
            String CanReceiveEmail = "0";
            if (isNumeric(params.getParameter(request,"CanReceiveEmail"))){CanReceiveEmail  = params.getParameter(request,"CanReceiveEmail");} 
            String CanReceiveSMS = "0";
            if (isNumeric(params.getParameter(request,"CanReceiveSMS"))){CanReceiveSMS  = params.getParameter(request,"CanReceiveSMS");}
            
            
            // LocationID stays "1" unless the CustomerAttachedToLocation setting is 1; then the
            // form value is used, falling back to the session's default location when blank.
            String LocationID = "1";
            if (session.getSettingInt("CustomerAttachedToLocation") == 1) {
              LocationID = params.getParameter(request, "LocationID");
              if (isBlank(LocationID)) {
                LocationID = session.getDefaultLocationId() + "";
              }
            }
            
            // A customer needs at least one of a first name or a company name; the message uses
            // the session's configurable labels for both.
            if (isBlank(FirstName) && isBlank(CompanyName) ) {
                throw new Exception("Either " + session.getContactNameLabel() + " or " + session.getCompanyNameLabel() + " not provided"); 
            }
            
            // The mobile number is required and must be at least 11 characters long; length counts
            // any characters, so "0801234567" (10) is rejected.
            if (isBlank(MobileNumber)) {
                throw new Exception("Mobile Number not provided"); 
            } else if (MobileNumber.length() < 11 ){ 
                throw new Exception("Mobile Number not correctly provided");
            }
           
            // Null parts become empty text, and a Title that reads "null" in any case is cleared
            // too; without this, sqlEscape returns null and concatenation would store the text
            // null.
            if (Title == null) {Title = "";}else if (Title.equalsIgnoreCase("null")){Title  = "";}
            if (FirstName == null) {FirstName = "";}
            if (MiddleName == null) {MiddleName = "";}
            if (LastName == null) {LastName = "";}
            
            // With the UniqueMobileNumbers setting at 1, any other customer (different ID) holding
            // the same mobile number aborts the edit, and the message names that record's ID.
            if (session.getSettingInt("UniqueMobileNumbers") == 1) {
                    QueryResult QR = db.query("select `ID` from `customers` where "
                            + " `ID`!=" + ID + " and "
                            +"`MobileNumber`='"+sqlEscape(MobileNumber)+"' limit 1");
                    if(QR.next()) {
                        throw new DuplicateRecordException("A record already exist with the given mobilenumber ID:"+QR.getString("ID"));
                    }
            }
                   
            // Text columns are escaped and quoted, while Status and the flags go in bare, which is
            // why they were forced numeric above.
            String sql = "update `customers`  set "
                    + "`Title`='"+sqlEscape(Title)+"',"
                    + "`FirstName`='"+sqlEscape(FirstName)+"',"
                    + "`MiddleName`='"+sqlEscape(MiddleName)+"',"
                    + "`LastName`='"+sqlEscape(LastName)+"',"
                    + "`Sex`='"+sqlEscape(Sex)+"', "
                    + "`Address`='"+sqlEscape(Address)+"', "
                    + "`State_Region`= '"+sqlEscape(State_Region)+"',"
                    + "`Country`= '"+sqlEscape(Country)+"',"
                    + "`CompanyName`= '"+sqlEscape(CompanyName)+"', "
                    + "`PhoneNumber`='"+sqlEscape(PhoneNumber)+"', "
                    + "`MobileNumber`='"+sqlEscape(MobileNumber)+"', "
                    + "`Email`='"+sqlEscape(Email)+"',"
                    + "`Website`= '"+sqlEscape(Website)+"',"
                    + "`Status`="+Status+" , "
                    + "`CanReceiveEmail`="+CanReceiveEmail+" , "
                    + "`CanReceiveSMS`="+CanReceiveSMS+" , "
                    + "`UserID`='"+sqlEscape(UserID)+"',"
                    + "`LocationID`= '"+sqlEscape(LocationID)+"',"
                    + "`DateOfBirth`="+DateOfBirthSQL+""
                    + "";
            if (isNotBlank(Photo)) {
                sql += " ,`Photo`='" + sqlEscape(Photo) + "' ";
            }

            // The WHERE clause is appended only here so the optional photo assignment can be added
            // to the SET list first.
            db.update(sql
                    + " where "
                    + "\t`ID`=" + ID + "");
            sql = "update `customers_cust`  set ";
            // The returned fragment is used as the SET list; when it is empty the statement would
            // have no assignments, so the second update is skipped.
            String sqlCust = this.buildCustomerFieldSearch(-2, null, request, response, session, db, params);
            sql += sqlCust;
            sql += " where `__ID`=" + ID;
            if(!sqlCust.equalsIgnoreCase("")){ 
                                        db.update(sql);
                                    }
            this.logAction(request, session, db, "Updated/Edited " + session.getCustomerLabel() + " with ID:" + ID);
            // The success message embeds two links that open invoice forms for this customer; the
            // onclick handler is added only when session.sdiInterface is false.
            session.setMessage("" + session.getCustomerLabel() + " account with ID: '" + ID + "'  Saved" + " <br/>"
                    + "<a " + ((!session.sdiInterface) ? "onclick='return aclick2(this)'" : "") + " href='Sales_InvoiceWrite.jsp?CustomerID=" + ID + "' title='Write " + session.getInvoiceLabel() + " for " + session.getCustomerLabel() + " : " + ID + "'>Write " + session.getInvoiceLabel() + " for this " + session.getCustomerLabel() + " </a>"
                    + " <br/>"
                    + "<a " + ((!session.sdiInterface) ? "onclick='return aclick2(this)'" : "") + " href='Sales_PInvoiceWrite.jsp?CustomerID=" + ID + "' title='Write " + session.getPInvoiceLabel() + " for " + session.getCustomerLabel() + " : " + ID + "'>Write " + session.getPInvoiceLabel() + " for this " + session.getCustomerLabel() + " </a>");
             }catch (Exception ex) { 
            session.setError( ex.getMessage() );
        } finally {
            params.cleanup();
        }
       
        writeResponse(out,session,db,null);
    }

    // Doubles each backslash and each single quote so the value stays inside its quoted SQL
    // literal, e.g. O'Brien becomes O''Brien; null in gives null out.
    private static String sqlEscape(String value) {
        if (value == null) {
            return null;
        }
        return value.replace("\\", "\\\\").replace("'", "''");
    }

    @Override
    public String getServletInfo() {
        return "Servlet/Page Cust_Editexec";
    }
}
