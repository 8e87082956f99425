/*
 * Applies a posted supplier edit, the target of the form written by the Supp_Edit page. Inside one
 * try it checks the form token, reads the fields, enforces the required-field rule, picks a
 * location ID, and updates the `suppliers` row by ID, then logs the activity and queues a success
 * message. Any exception along the way becomes a session error instead. The method writes no page
 * header or footer; its only output comes from writeResult, which runs in both cases.
 */
package unnamed;

import java.io.PrintWriter;

import javax.servlet.annotation.WebServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

@WebServlet(name = "Supp_Editexec", urlPatterns =
{
    "/Supp_Editexec", "/Supp_Editexec.jsp", "/Supp_Editexec.php"
})
public class SupplierEditExecServlet extends BaseServlet {

    @Override
    public void renderPage(HttpServletRequest request, final HttpServletResponse response, DatabaseConnection connection, UserSession session) throws Exception {

        String text = "";//Text is used for querying the database
        String prefix = getIdPrefix(request);
        PrintWriter out = response.getWriter();
        prepareResponse(request, response);
        checkLogin(request, response, session, connection);
        // Uses requireAccess with code 107, the same code the edit form page requires.
        requireAccess(request, response, session, connection, "107", true);
        // Token verification sits inside the try, so a failed check is reported as an error
        // message and nothing is updated.
        try {
            verifyFormToken(request, response);
            String ID = "" + getIdParam(request, "ID");
            String ContactName = getParam(request, "ContactName");
            String CompanyName = getParam(request, "CompanyName");
            String Address = getParam(request, "Address");
            String State_Region = getParam(request, "State_Region");
            String Country = getParam(request, "Country");
            String PhoneNumber = getParam(request, "PhoneNumber");
            String MobileNumber = getParam(request, "MobileNumber");
            String Email = getParam(request, "Email");
            String Website = getParam(request, "Website");
            // An unchecked checkbox sends no Status parameter at all, so the default of 0 makes an
            // untouched box disable the supplier. The edit form sends value 1 when the box is
            // checked.
            String Status = "0";
            if (notEmpty(getRequestValue(request, "Status"))) {
                Status = cleanNumeric(getParam(request, "Status"));
            }
            // At least one of contact name and company name is required, and both address and
            // region are required. For example, an empty contact with company X, an address and a
            // region passes, and country, phones, email and website may all be empty.
            if ((isEmpty(ContactName) && isEmpty(CompanyName)) || isEmpty(State_Region) || isEmpty(Address)) {
                throw new Exception("Either Contact Name or Company Name, or State_Region or Address not provided");
            }
            // LocationID stays 1 unless the location setting is exactly 1. Then it comes from the
            // request, or from the session's default location when that value is empty.
            String LocationID = "1";
            if (session.getIntSetting("SupplierAttachedToLocation") == 1) {
                LocationID = getLocationParam(request, response, session, connection);
                if (isEmpty(LocationID)) {
                    LocationID = session.getDefaultLocationId() + "";
                }
            }

            // The SET list covers every editable column; the WHERE clause on ID is appended in the
            // execute call below.
            text = "update `suppliers`  set "
                    + "`ContactName`='" + ContactName + "', "
                    + "`Address`='" + Address + "', "
                    + "`State_Region`= '" + State_Region + "',"
                    + "`Country`= '" + Country + "',"
                    + "`CompanyName`= '" + CompanyName + "', "
                    + "`PhoneNumber`='" + PhoneNumber + "', "
                    + "`MobileNumber`='" + MobileNumber + "', "
                    + "`Email`='" + Email + "',"
                    + "`Website`= '" + Website + "',"
                    + "`LocationID`= '" + LocationID + "',"
                    + "`Status`=" + Status + " ";

            connection.execute(text + " where "
                    + "	`ID`=" + ID);
            // The activity log and the success message are reached only when execute did not
            // throw.
            logActivity(request,session, connection, "Updated/Edited Supplier with ID:" + ID);
            session.addMessage("Supplier account with ID: '" + ID + "'  Saved");
        } catch (Exception ex) {
            session.addError(ex.getMessage());
        }
        
        // Runs after both success and failure, so the message or error queued above is what this
        // request returns.
        writeResult(out, session,connection,null);
    }

    // Returns the short identifier of this page.
    @Override
    public String getServletInfo() {
        return "Servlet/Page Supp_Editexec";
    }

}
