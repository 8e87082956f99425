/*
 * Registers a supplier from a form post. After the shared response, session and permission steps,
 * it reads the contact fields. It requires an address, a region, and a contact or company name. It
 * then picks a location, inserts one row into `suppliers`, and reports the new ID through the
 * session messages. Any exception inside the try becomes a session error message, and
 * `writeResult` then sends whichever messages were added.
 */
package unnamed;

import java.io.PrintWriter;

import javax.servlet.annotation.WebServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

@WebServlet(name = "Supp_Createexec", urlPatterns = {"/Supp_Createexec", "/Supp_Createexec.jsp", "/Supp_Createexec.php"})
public class CreateSupplierServlet extends BaseServlet {

    public CreateSupplierServlet() {
        super();

    }

    @Override
    public void processRequest(HttpServletRequest request, HttpServletResponse response,
            DatabaseConnection CompanyDatabase, UserSession usersession)  throws java.io.IOException {

        String ExtraFieldsCriteriaStr = "";
        getRowId(request);
        PrintWriter out = response.getWriter();
        prepareResponse(request, response);
        loadSession(request, response, usersession, CompanyDatabase);
        checkPermission(request, response, usersession, CompanyDatabase, "107", true);

        try {

            validateRequest(request, response);
            String ContactName = getParam(request, "ContactName");
            String CompanyName = getParam(request, "CompanyName");
            String Address = getParam(request, "Address");
            String State_Region = getParam(request, "State_Region");
            String Country = getParam(request, "Country");
            String PhoneNumber = getParam(request, "PhoneNumber");
            String MobileNumber = getParam(request, "MobileNumber");
            String Email = getParam(request, "Email");
            String Website = getParam(request, "Website");

            // Either name is enough, but the region and address are both required. For example, a
            // blank ContactName with CompanyName "Acme", region "North" and address "1 Road"
            // passes, while two blank names always throw.
            if ((isBlank(ContactName) && isBlank(CompanyName)) || isBlank(State_Region) || isBlank(Address)) {
                throw new Exception("Either Contact Name or Company Name, or State_Region or Address not provided");
            }
            // The location stays "1" unless the session setting SupplierAttachedToLocation is
            // exactly 1. In that case the location comes from `getLocationId`, falling back to the
            // session's default location when that is blank.
            String LocationID = "1";
            if (usersession.getIntSetting("SupplierAttachedToLocation") == 1) {
                LocationID = getLocationId(request, response, usersession, CompanyDatabase);
                if (isBlank(LocationID)) {
                    LocationID = usersession.getDefaultLocationId() + "";
                }
            }

            // Each text value is put between single quotes after `escapeSqlLiteral`. The ID is
            // NULL so the database assigns it. The database also stamps DateReg, while Status is
            // fixed at 1 and CurrentBal at NULL.
            CompanyDatabase.executeUpdate("INSERT INTO `suppliers` (`ID` ,`ContactName` ,`Address` ,`State_Region` ,`Country` ,"
                    + "`CompanyName` ,`PhoneNumber` ,`MobileNumber` ,`Email` ,`Website` ,`DateReg` ,`Status` ,`CurrentBal`,`LocationID`)"
                    + "\t VALUES (NULL ,'" + escapeSqlLiteral(ContactName) + "','" + escapeSqlLiteral(Address) + "', '" + escapeSqlLiteral(State_Region) + "', '" + escapeSqlLiteral(Country) + "', "
                    + "'" + escapeSqlLiteral(CompanyName) + "', '" + escapeSqlLiteral(PhoneNumber) + "', '" + escapeSqlLiteral(MobileNumber) + "', '" + escapeSqlLiteral(Email) + "', '" + escapeSqlLiteral(Website) + "', "
                    + "CURRENT_TIMESTAMP ,  1 , NULL,'" + escapeSqlLiteral(LocationID) + "' )");

            // The ID is read straight after the insert on the same connection object and is used
            // only in the log line and the success message.
            int newID = CompanyDatabase.getLastInsertId();

            logActivity(request, usersession, CompanyDatabase, "Registered Supplier with ID:" + newID);
            usersession.addSuccessMessage("Supplier account with ID: '" + newID + "'  Successfully Registered");
        } catch (Exception E) {
            // The validation message thrown above reaches the user here, as does the message of
            // any database failure.
            usersession.addErrorMessage(E.getMessage());

        }

        writeResult(out, usersession, CompanyDatabase, null);
    }

    // Doubles every backslash and every single quote, so O'Neil becomes O''Neil. A null value is
    // returned as null.
    private static String escapeSqlLiteral(String value) {
        if (value == null) {
            return null;
        }
        return value.replace("\\", "\\\\").replace("'", "''");
    }

    @Override
    public String getServletInfo() {
        return "Servlet/Page Supp_Createexec";
    }
}
