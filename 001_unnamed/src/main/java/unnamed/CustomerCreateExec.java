/*
 * Registers one customer from a form post. It reads fields through the upload helper, checks the
 * name and mobile number, and may reject a mobile number already on file. It then inserts the
 * customers row and creates a matching customers_cust row holding the custom fields. The new ID
 * drives every later step: the companion row, the activity log, the success message and the
 * CustomerID element sent back. Failures become session messages or errors, and the helper is
 * cleaned up before the response is written.
 */
package unnamed;

import java.io.PrintWriter;

import javax.servlet.annotation.WebServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

@WebServlet(name = "Cust_Createexec", urlPatterns = { "/Cust_Createexec", "/Cust_Createexec.jsp", "/Cust_Createexec.php" })
public class CustomerCreateExec extends BaseServlet {

    @Override
    public void processRequest(HttpServletRequest request, HttpServletResponse response, DatabaseConnection conn, UserSession session) throws java.io.IOException {
        getSessionId(request);
        QueryResult rs0;
        PrintWriter out = response.getWriter();
        initRequest(request, response);
        prepareSession(request, response, session, conn);
        checkModuleAccess(request, response, session, conn, "3", true);
        FileUploadServlet fup = new FileUploadServlet();
        // Every form value below is read through fup, so init must run before any getParameter
        // call.
        fup.init(request, this);
        // Stays empty unless registration fully succeeds, so a failed request writes a response
        // without a CustomerID element.
        String CustStr = "";
        try {
            verifyRequest(request, response);
            boolean frompop = isNotEmpty(fup.getParameter(request, "frompopJS"));
            String Title_str = fup.getParameter(request, "Title");
            String Cust_Name = fup.getParameter(request, "CustName");
            String CompanyName = fup.getParameter(request, "CompanyName");
            String Address = fup.getParameter(request, "Address");
            String State_Region = fup.getParameter(request, "State_Region");
            String Country_str = fup.getParameter(request, "Country");
            String PhoneNumber = fup.getParameter(request, "PhoneNumber");
            String MobileNumber = fup.getParameter(request, "MobileNumber");
            String Email = fup.getParameter(request, "Email");
            String Website = fup.getParameter(request, "Website");
            String CreditLimit = "0.00";
            String DOB = fup.getParameter(request, "DateOfBirth");
            // Holds SQL text rather than a value: either the bare keyword NULL or the escaped date
            // in single quotes, so it is spliced into the INSERT with no quotes of its own.
            String DateOfBirth = "NULL";
            if (isNotEmpty(DOB)) {
                DateOfBirth = "'" + escape(DOB) + "'";
            }
            String Sex = fup.getParameter(request, "Sex");
            if (isEmpty(Sex)) {
                Sex = "M";
            }
            String photo = fup.savePhoto(request, session, false);
            String notesD = fup.getParameter(request, "body");
            // Same NULL-or-quoted pattern as DateOfBirth, with the body HTML passed through
            // sanitizeRichHtml before escaping.
            String notes = "NULL";
            if (isNotEmpty(notesD)) {
                notesD = sanitizeRichHtml(notesD);
                notes = "'" + escape(notesD) + "'";
            }
            if(isEmpty(CreditLimit)){
                CreditLimit="0";
            }
            // Checks stop at the first failure; for example a 10-character mobile number is
            // rejected while an 11-character one passes.
            if (isEmpty(Cust_Name) && isEmpty(CompanyName)) {
                throw new Exception("Either " + session.getCustomerNameLabel() + " or " + session.getCompanyLabel() + " not provided");
            }else if(isEmpty(MobileNumber)){
                throw new Exception("Mobile Number not provided");
            }else if(MobileNumber.length()<11){
                throw new Exception("Mobile Number not correctly provided");
            }
            String[] nameA;
            String LastName="",MiddName="",FirstName="";
            // split the full name into first, middle and last name
            if(isNotEmpty(Cust_Name)){
                // "Ada Mae King" gives first Ada, middle Mae and last King, and "Ada King" gives
                // first Ada and last King; a single word, or four or more words, fills only the
                // first name.
                nameA=split(" ",Cust_Name);
                FirstName=nameA[0];
                if(nameA.length==3){
                    MiddName=nameA[1];
                }
                if(nameA.length==3){
                    LastName=nameA[2];
                }else if(nameA.length==2){
                    LastName=nameA[1];
                }
            }
            if (Title_str==null || Title_str.equalsIgnoreCase("null")) {
                Title_str = "";
            }
            if (FirstName==null) {
                FirstName = "";
            }
            if(MiddName==null){
                MiddName="";
            }
            if(LastName==null){
                LastName="";
            }
            // A match throws DuplicateRecordException before anything is inserted, and the first
            // catch reports it as a message rather than an error.
            if(session.getIntSetting("UniqueMobileNumbers")==1){
               rs0=conn.executeQuery("select `ID` from `customers` where  `MobileNumber`='"+escape(MobileNumber)+"' limit 1");
               if(rs0.next()){
                 throw new DuplicateRecordException("A record already exist with the given mobilenumber ID:"+rs0.getString("ID"));
               }  
            }
            // Status is fixed at 1 and DateReg at the database's current date, while UserID and
            // LocationID come from the session.
            conn.executeUpdate("INSERT INTO `customers`  set `ID`=null,`Title`='" + escape(Title_str) + "'," + "`FirstName`='" + escape(FirstName) + "'," + "`MiddleName`='" + escape(MiddName) + "'," + "`LastName`='" + escape(LastName) + "'," + "`Sex`='" + escape(Sex) + "', " + "`Address`='" + escape(Address) + "', " + "`State_Region`='" + escape(State_Region) + "'," + "`Country`= '" + escape(Country_str) + "'," + "`CompanyName`='" + escape(CompanyName) + "', " + "`PhoneNumber`='" + escape(PhoneNumber) + "', " + "`MobileNumber`='" + escape(MobileNumber) + "', " + "`Email`='" + escape(Email) + "'," + "`Website`='" + escape(Website) + "'," + "`Status`=1 , " + "`Photo`='" + escape(photo) + "', " + "`DateReg`=CURDATE()," + "`CreditLimit`='" + escape(CreditLimit) + "'," + "`LastTransDate`=null," + "`CurrentBal`=null," + "`Notes`=" + notes + "," + "`UserID`='" + session.getUserId() + "'," + "`LocationID`='" + session.getLocationId() + "',"
                    + "`DateOfBirth`=" + DateOfBirth + "");
            // Read straight after the INSERT; this ID keys the companion customers_cust row
            // through __ID.
            int CID = conn.getLastInsertId();
            conn.executeUpdate("INSERT INTO `customers_cust` (`__ID`) values ('" + CID + "' )");
            String update = "update `customers_cust`  set ";
            // With no custom fields the assembled text would read "set  where", which is why the
            // update below is guarded.
            String fields = buildCustomerFieldSearch(-2, null, request, response, session, conn, fup);
            update += fields;
            update += " where `__ID`=" + CID;
            // only run the update when there are custom fields to set
            if (isNotEmpty(fields)) {
                conn.executeUpdate(update);
            }
            logActivity(request, session, conn, "Registered " + session.getCustomerLabel() + " with ID:" + CID);
            // Invoice and proforma links are added only when frompopJS was empty, and each link
            // gets the aclick2 handler only when sdiInterface is off.
            session.addMessage("" + session.getCustomerLabel() + " account with ID: '" + CID + "'  Successfully Registered" + ((!frompop) ? " <br/><a " + ((!session.sdiInterface) ? "onclick='return aclick2(this)'" : "") + " href='Sales_InvoiceWrite.jsp?CustomerID=" + CID + "' title='Write " + session.getInvoiceLabel() + " for " + session.getCustomerLabel() + " : " + CID + "'>Write " + session.getInvoiceLabel() + " for this " + session.getCustomerLabel() + " </a>" + " <br/><a " + ((!session.sdiInterface) ? "onclick='return aclick2(this)'" : "") + " href='Sales_PInvoiceWrite.jsp?CustomerID=" + CID + "' title='Write " + session.getProformaInvoiceLabel() + " for " + session.getCustomerLabel() + " : " + CID + "'>Write " + session.getProformaInvoiceLabel() + " for this " + session.getCustomerLabel() + " </a>" : ""));
            CustStr = "<CustomerID val=\"" + CID + "\" />";
        } catch (DuplicateRecordException e) {
            session.addMessage(e.getMessage());
        }catch (Exception e) {
            session.addError(e.getMessage());
        } finally {
            fup.cleanup();
        }
        writeResponse(out, session, conn, CustStr);
    }

    @Override
    public String getServletInfo() {
        return "Servlet/Page Cust_Createexec";
    }
}
