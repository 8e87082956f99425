/*
 * Applies a posted edit to one office-location row and moves the chosen head's staff record to
 * that location. After the ID-1 rule and the required-field checks, off_locations is updated by
 * LID with the fixed VAT values. The head's StaffID is then looked up in users, and that staff
 * row's LocationID is set to LID. The action is logged and a success or error message is written
 * through writeResult; no form is rendered here.
 */
package unnamed;

import java.io.PrintWriter;

import javax.servlet.annotation.WebServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

@WebServlet(name = "Admin_OffLocEditexec", urlPatterns = { "/Admin_OffLocEditexec", "/Admin_OffLocEditexec.jsp",
		"/Admin_OffLocEditexec.php" })
public class OffLocationEditServlet extends BaseServlet {
    
    @Override @lombok.SneakyThrows public void service(final HttpServletRequest request, final HttpServletResponse response,
        final DatabaseConnection db, final UserSession session) {
             final  String pagename = "";
        final String prefix = getIdPrefix(request);
       final PrintWriter out=response.getWriter();
        this.writeHeader(request, response);
        this.writeMenu(request, response, session, db);
        this.checkAccess(request, response, session, db, "25", true);

        try {
            this.requireLogin(request, response);
                
              final String LID= this.getRequestParam(request, "LID");
        final String Name= this.getRequestParam(request, "Name");
        final String UserID= this.getRequestParam(request, "UserID");
        final String Address= this.getRequestParam(request, "Address");
        final String PhoneNumber= this.getRequestParam(request, "PhoneNumber");
         // Both VAT values are constants, so each save sets VatRate to 0 and VatInclusive to 1,
         // whatever was stored before.
         final String VatRate= "0";
         
        final String VatInclusive= "1";
        // User 1 may head only location 1: LID 3 with UserID 1 is rejected, while LID 1 with
        // UserID 1 passes. This check runs before the blank check.
        if ((!LID.equalsIgnoreCase("1")) && (UserID.equalsIgnoreCase("1"))) {
       throw new Exception("" + session.getUserLabel() + " with ID 1 cannot be "
   +"assigned to any other "+ session.getOfficeLocationLabel() + "");        
        }
          // PhoneNumber is optional; Name, UserID and Address must all be non-blank before any
          // update runs.
          if (isBlank(Name) || isBlank(UserID) || isBlank(Address)) { 
                        throw new Exception("Either Name, OR Address not "
                + "provided");    
                    }
                
         db.executeUpdate("update  `off_locations` set "
       + " `Name`='" + escapeSql(Name) + "' ,"
       + "`Head`='" + escapeSql(UserID) + "', "
       + "`Address`='" + escapeSql(Address) + "', "
       + "`PhoneNumber`='" + escapeSql(PhoneNumber) + "', "
       + "`VatRate`='" +VatRate + "', "
                + "`VatInclusive`='" +VatInclusive + "' "
       + " where `ID`='" + escapeSql(LID) + "'"
    );
          // The head's staff record is found through users.StaffID; next() must move onto the row
          // before getInt can read it.
          final QueryResult aRs = db.executeQuery("select `StaffID` from  `users`  " 
              + " where `UID`='" + escapeSql(UserID) + "'");
          aRs.next();
          final int StaffID = aRs.getInt("StaffID");
          
             // StaffID is an int read from the database, so it is concatenated without quotes,
             // while LID is escaped and quoted.
             db.executeUpdate(
				"update `staff`  set `LocationID`='" + escapeSql(LID) + "' "
                    + "where `ID`=" + StaffID + ""
				);       
                     this.logAction(request, session, db, 
             "Updated "+ session.getOfficeLocationLabel() + " with ID:" + LID);            
         session.setSuccessMessage(""+ session.getOfficeLocationLabel() + " with ID: '" + LID
+ "'  Successfully Updated");  

      } catch (final Exception e) {
            // A thrown message, such as the ID-1 rule text, becomes the error that writeResult
            // shows.
            session.setErrorMessage(e.getMessage());
        }
                this.writeResult(out, session, db, null);

    }

    // Backslashes are doubled first, then single quotes; a null value stays null.
    protected String escapeSql(final String value) {
        if (value == null) {
            return null;
        }
        return value.replace("\\", "\\\\").replace("'", "''");
    }

    @Override
    public String getServletInfo() {
        return "Servlet/Page Admin_OffLocEditexec";
    }
}
