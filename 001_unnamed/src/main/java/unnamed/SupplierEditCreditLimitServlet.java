/*
 * Shows one supplier's details with a form for a new credit limit, and applies that limit when the
 * request carries a non-empty save parameter. The update branch checks the form token and the
 * numeric value, runs the UPDATE, logs the activity and queues a message. On any exception it
 * queues an error and logs the query text instead, and in both cases it calls writeResult.
 * Rendering then continues: the row is read again, so the table and the prefilled input show the
 * limit as it stands after any update. The form posts back to this same page with a fresh form
 * token.
 */
package unnamed;

import java.io.PrintWriter;

import javax.servlet.annotation.WebServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

@WebServlet(name = "Supp_EditCreditLimit", urlPatterns =
{
    "/Supp_EditCreditLimit", "/Supp_EditCreditLimit.jsp", "/Supp_EditCreditLimit.php"
})
public class SupplierEditCreditLimitServlet extends BaseServlet {

    @Override
    public void renderPage(HttpServletRequest request, final HttpServletResponse response, DatabaseConnection connection, UserSession session) throws Exception {

        String text = "";//Text is used for querying the database
        String prefix = getIdPrefix(request);
        final PrintWriter out = response.getWriter();
        prepareResponse(request, response);
        checkLogin(request, response, session, connection);

        // Access code 247 is checked with true as the last argument.
        checkAccess(request, response, session, connection, "247", true);
        String ID = "" + getIdParam(request, "ID");
        // Without a non-empty save parameter, this block is skipped and only the form is rendered.
        if (notEmpty(getOptionalParam(request, "save"))){
            try{
                // The token is checked first inside the try, so a failed check jumps to the catch
                // before any value is read or any SQL is run.
                verifyFormToken(request, response);
                
            // cleanNumeric reduces the submitted limit to numeric text, and an empty result is
            // rejected through fail before any SQL is built.
            String NewCreditLimit=cleanNumeric(getParam(request, "NewLimit"));
            if(isEmpty(NewCreditLimit))
                fail("New Limit not provided");
            
            // The statement is kept in text so that the catch block can pass it to logQueryError.
            // If the failure comes before this line, text still holds its initial value.
            text = "UPDATE `suppliers` SET "
                    + "`CreditLimit` = " + NewCreditLimit + " "
                    + " WHERE `ID` =" + ID + " ";
            connection.execute(text);
            connection.execute(text);
            // The log entry records both the supplier ID and the new limit.
            logActivity(request,session, connection, "Changed Credit Limit for " + session.getSupplierLabel() + " with ID: " + ID + " New Limit:"+NewCreditLimit);
            // The success message carries an inline script that calls formit on suppsearchform
            // when that element exists on the page.
            session.addMessage("Credit Limit for " + session.getSupplierLabel() + " ID: " + ID + " has been changed to :"+NewCreditLimit+"<script>if($$('suppsearchform')) formit('suppsearchform');</script>");
            }catch(Exception ex){
                // The exception message becomes a session error, which showErrors prints further
                // down this same page.
                session.addError(ex.getMessage());
                logQueryError(session, text);
            }
            // writeResult runs after both success and failure, and the method carries on to render
            // the page afterwards.
            writeResult(out, session,connection,null);
        }
        writeHeader(request, response, session, connection);
        

        write(out, " <h1  class=\"redcolor underline\"><span class=\"hideonprint\">" + session.getSupplierLabel() + "s:::</span> Edit Credit Limit for specified " + session.getSupplierLabel() + "</h1>\n");
        
        showMessages(request, response, session);
        showErrors(request, response, session);
        QueryResult rs;
        // The row is read after the update branch, so an accepted new limit already shows in the
        // table and in the input's default value.
        rs = connection.query("SELECT * FROM `suppliers` where `ID`=" + ID);
        rs.next();

        // The form has no action attribute, so it posts back to the URL of this page.
        write(out, "<form method=\"post\"  style=\"text-align:right\" responseMode=\"1\"   >\n");
        // The token is written inside the form so it is sent with the post and checked by
        // verifyFormToken above.
        writeFormToken(request, response);
        // The hidden ID sends the supplier's ID back with the post, and getIdParam reads it there.
        write(out, " <input type=\"hidden\"  name=\"ID\" value=\"" + rs.getString("ID") + "\"  />     "
                + "                <table width=\"100%\" class=\"oddeven\">\n"
                + "                   <tr >\n"
                + "                    <td>" + session.getSupplierLabel() + " ID:</td>\n"
                + "                    <td><span class=\"username\">   " + rs.getString("ID") + "  </span></td>\n"
                + "                  </tr>\n"
                + "                   <tr >\n"
                + "                    <td>Status: </td>\n"
                + "                    <td>  <span class=\"username\">");
               // Only a status equal to 1 is shown as Enabled; everything else shows Disabled.
               if (compareStringToInt(rs.getString("Status"), 1)) {
                   write(out, "Enabled");
               } else {
                   write(out, "Disabled");
               }

        // The NewLimit input starts with the current limit formatted to two decimals by
        // formatDecimal. Its id carries the prefix, and its valid/numeric classes and errmsg are
        // read by client-side scripts outside this file.
        write(out, "  </span>     </td>\n"
                + "                  </tr>\n"
                + "                  <tr >\n"
                + "                    <td>  Contact Name :</td>\n"
                + "                    <td><span class=\"username\">  " + escapeXml(rs.getString("ContactName")) + "  </span> </td>\n"
                + "                  </tr>\n"
                + "                 <tr >\n"
                + "                    <td>  Company Name:</td>\n"
                + "                    <td><span class=\"username\">   " + escapeXml(rs.getString("CompanyName")) + "  </span> </td>\n"
                + "                  </tr>\n"
                + "                  <tr >\n"
                + "                    <td>Address:</td>\n"
                + "                    <td> <span class=\"username\">   " + escapeXml(rs.getString("Address")) + "  </span> </td>\n"
                + "                  </tr>\n"
                + "                  <tr >\n"
                + "                    <td>State/Region:</td>\n"
                + "                    <td><span class=\"username\">   " + escapeXml(rs.getString("State_Region")) + "  </span> </td>\n"
                + "                  </tr>\n"
                + "                  <tr >\n"
                + "                    <td>Country:</td>\n"
                + "                    <td> <span class=\"username\">  " + escapeXml(rs.getString("Country")) + "  </span> </td>\n"
                + "                  </tr>\n"
                + "				      <tr >\n"
                + "                    <td>PhoneNumber: </td>\n"
                + "                    <td>  <span class=\"username\">   " + escapeXml(rs.getString("PhoneNumber")) + " </span>     </td>\n"
                + "                  </tr>\n"
                + "                  <tr >\n"
                + "                    <td>MobileNumber: </td>\n"
                + "                    <td>  <span class=\"username\">   " + escapeXml(rs.getString("MobileNumber")) + "  </span>     </td>\n"
                + "                  </tr>\n"
                + "                  <tr >\n"
                + "                    <td>Email: </td>\n"
                + "                    <td>  <span class=\"username\">   " + escapeXml(rs.getString("Email")) + "  </span>     </td>\n"
                + "                  </tr>\n"
                + "                  <tr >\n"
                + "                    <td>Website: </td>\n"
                + "                    <td>  <span class=\"username\">   " + escapeXml(rs.getString("Website")) + "  </span>     </td>\n"
                + "                  </tr>\n"
                + "                  <tr >\n"
                + "                    <td>&nbsp;</td>\n"
                + "                    <td>&nbsp;</td>\n"
                + "                  </tr>\n"
                + "                  <tr >\n"
                + "                    <td>CreditLimit: </td>\n"
                + "                    <td>  <span class=\"username\">   " + session.getCurrency() + " " + formatNumberString(rs.getString("CreditLimit")) + "  </span>                        </td>\n"
                + "                  </tr>\n"
                + "                  <tr >\n"
                + "                    <td>CurrentBal: </td>\n"
                + "                    <td>  <span class=\"username\">   " + session.getCurrency() + " " + formatNumberString(rs.getString("CurrentBal")) + "  </span>                        </td>\n"
                + "                  </tr>\n"
                + "                  <tr >\n"
                + "                    <td>LastTransDate: </td>\n"
                + "                    <td>  <span class=\"username\">   " + escapeXml(rs.getString("LastTransDate")) + "  </span>     </td>\n"
                + "                  </tr>\n"
                + "                  <tr >\n"
                + "                    <td>Date Registered: </td>\n"
                + "                    <td>  <span class=\"username\">   " + escapeXml(rs.getString("DateReg")) + " </span>     </td>\n"
                + "                  </tr>\n"
                + "          </table>  \n"
                + "           \n"
                + "              <label>New Credit Limit: " + session.getCurrency() + " \n"
                + "              <input name=\"NewLimit\"  id=\"" + prefix + "NewLimit\" type=\"text\" class=\"valid numeric\" errmsg=\"Enter The New Limit\" value=\"" + formatDecimal(rs.getString("CreditLimit"), 2) + "\"  />\n"
                + "              </label>"
                + "                <div class=\"center\"  >\n"
                + "                <input type=\"submit\" class=\"Button\" name=\"formsubmit\" value=\"Submit\"    />\n"
                + "                <input type=\"reset\" name=\"reset\"  class=\"Button\" value=\"Cancel\" />\n"
                + "                </div>\n"
                + "            </form>\n");
        // The result set is closed only after the last getString call above.
        rs.close();
        writeFooter(request, response, session, connection);
    }

    // Returns the short identifier of this page.
    @Override
    public String getServletInfo() {
        return "Servlet/Page Supp_EditCreditLimit";
    }

}
