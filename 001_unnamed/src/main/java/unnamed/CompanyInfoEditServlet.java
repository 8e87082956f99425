/*
 * Saves and redisplays the single companyinfo row. When the request carries a save value, the code
 * reads the posted fields and builds one UPDATE from them. It then reads the row back into the
 * session, copies its address and office phone onto off_locations row 1, logs the action and
 * writes a result message. Whether or not a save ran, it then reads the row again and renders the
 * edit form filled with the stored values. Only a session whose uid is 1 can change the company
 * name, and a changed name also regenerates a watermark image.
 */
package unnamed;

import java.io.File;
import java.io.PrintWriter;

import javax.servlet.annotation.WebServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

@WebServlet(name = "Admin_Sett_CinfoEdit", urlPatterns = { "/Admin_Sett_CinfoEdit", "/Admin_Sett_CinfoEdit.jsp",
		"/Admin_Sett_CinfoEdit.php" })
public class CompanyInfoEditServlet extends BaseServlet {
    
    // Header, menu and the access check with right code "31" are written before any database work,
    // so every later step runs after that check.
    @Override @lombok.SneakyThrows public void service(final HttpServletRequest request, final HttpServletResponse response,
        final DatabaseConnection db, final UserSession session) {
        final  String pagename = "";
final String prefix = this.getIdPrefix(request);
         final PrintWriter out=response.getWriter();
        this.writeHeader(request, response);
        this.writeMenu(request, response, session, db);
        this.checkAccess(request, response, session, db, "31", true);

            // The save branch runs only when a non-empty save parameter is present; a request
            // without it just renders the form further down.
            if (this.hasValue(this.getRawParam(request, "save"))) {
        // Any exception in the save steps, including one from requireLogin, is caught below and
        // becomes the session error message, so writeResult still runs.
        try {
                this.requireLogin(request, response);
                String CompanyName = null;

                // CompanyName stays null unless the user ID is 1, so other users cannot rename the
                // company even if they post that field.
                if (session.getUid()==1) {
                    CompanyName = this.getRequestParam(request, "CompanyName");
                }
                final String CompanySlogan = this.getRequestParam(request, "CompanySlogan");
                final String LegalRNo = this.getRequestParam(request, "LegalRNo");
                final String Services = this.getRequestParam(request, "Services");
                final String ContactName = this.getRequestParam(request, "ContactName");
                final String ContactTitle = this.getRequestParam(request, "ContactTitle");
                // Address uses the multiline getter, unlike the other fields, because the form
                // offers a textarea for it that allows line-break markup.
                final String Address = this.getParamMultiline(request, "Address");
                final String State_Region = this.getRequestParam(request, "State_Region");
                final String Country = this.getRequestParam(request, "Country");
                final String OfficePhone = this.getRequestParam(request, "OfficePhone");
                final String MobilePhone = this.getRequestParam(request, "MobilePhone");
                final String Fax = this.getRequestParam(request, "Fax");
                final String Email = this.getRequestParam(request, "Email");
                final String Website = this.getRequestParam(request, "Website");

                // qrystr1 is the UPDATE head with no WHERE clause, so the statement applies to
                // every row of companyinfo, which the page reads as a one-row table.
                String qrystr1 = "update `companyinfo`  set";
                // qrstr2 collects `column`='value' pairs, each followed by a comma except the
                // final Website pair.
                String qrstr2 = "";

                // Name, Address, State_Region and Country are added only when non-blank, so
                // clearing them on the form keeps the stored value; the columns added further down
                // are always written, so clearing those clears them.
                if (session.getUid()==1 && this.isNotBlank(CompanyName)) {
                    qrstr2 += " `CompanyName`='" + escapeSql(CompanyName) + "'," + "";
                }

                if (this.isNotBlank(Address)) {
                    qrstr2 += " `Address`='" + escapeSql(Address) + "'," + "";
                }

                if (this.isNotBlank(State_Region)) {
                    qrstr2 += " `State_Region`='" + escapeSql(State_Region) + "'," + "";
                }

                if (this.isNotBlank(Country)) {
                    qrstr2 += "`Country`= '" + escapeSql(Country) + "'," + "";
                }
                // When user 1 posts a name that differs, ignoring case, from the one cached in the
                // session, the watermark image is rebuilt from the new name. The demo flag selects
                // watermark2.png over watermark.png, under the ClientResPath setting plus
                // /ClientRes/.
                if ((session.getUid()==1)
                    && (!CompanyName.equalsIgnoreCase(session.getCompanyName()))) {
                    final String watermarkFile = session.isDemo()?"watermark2.png":"watermark.png";
                    session.writeBarcode(CompanyName, 
                      new File(session.context.getString("ClientResPath") +
                          "/ClientRes/" + watermarkFile));            
                    
                }
                // From here on, each pair is appended unconditionally, one per remaining field,
                // and escapeSql is applied to every value before it is placed between quotes.
                qrstr2 += " `CompanySlogan`='" + escapeSql(CompanySlogan) + "'," + "";
                qrstr2 += " `LegalRNo`= '" + escapeSql(LegalRNo) + "',"
                    + "" + " `Services`= '" + escapeSql(Services) + "'," + "";
                qrstr2 += "`ContactName`= '" + escapeSql(ContactName) + "',"
                    + " `ContactTitle`='" + escapeSql(ContactTitle) + "'," + "";
                qrstr2 += "`OfficePhone`='" + escapeSql(OfficePhone) + "',"
                    + "" + "`MobilePhone`='" + escapeSql(MobilePhone) + "',"
                    + "" + "`Fax`='" + escapeSql(Fax) + "'," + "";
                qrstr2 += "`Email`='" + escapeSql(Email) + "',"
                    + "" + "`Website`='" + escapeSql(Website) + "'" + "";

                // Because the unconditional pairs are always appended, qrstr2 is never blank at
                // this point, so both guards pass as the code stands.
                if (this.isNotBlank(qrstr2)) {
                    qrstr2 = this.trimTrailing(qrstr2, ',');
                }

                if (this.isNotBlank(qrstr2)) {
                    db.executeUpdate(qrystr1 + " " + qrstr2);
                }
                // The row is read back after the update so that the session and off_locations get
                // the stored values, including columns that were skipped for being blank.
                final QueryResult aRt = db.executeQuery(" select * from " + " `companyinfo` limit 1");
                try {
                // first() positions on the single row before loadCompany copies it into the
                // session.
                aRt.first();
                session.loadCompany(aRt);
                // Address, State_Region and Country are joined with single spaces before escaping,
                // e.g. "A", "B", "C" gives "A B C". That text and OfficePhone go onto the
                // off_locations row with ID 1 only.
                db.executeUpdate("UPDATE `off_locations` SET "
                        + "`Address` = '" + escapeSql(aRt.getString("Address") + " "
                        + aRt.getString("State_Region") + " "
                        + aRt.getString("Country")) + "',"
                        + "`PhoneNumber`='" + escapeSql(aRt.getString("OfficePhone")) +"'"
                        + " WHERE `ID` =1 LIMIT 1 ");
                } finally {
                    // Closing in finally releases the result even when loadCompany or the
                    // off_locations update throws.
                    aRt.close();
                }
                // The log entry and success message are reached only after both updates succeed;
                // an earlier throw jumps to the catch and skips them.
                this.logAction(request, session, db, "Edit " + session.getCompanyLabel() + " Info");
                session.setSuccessMessage("" + session.getCompanyLabel() + " Info Successfully Saved <br/>"
                    + " Refresh the page to see the changes effected");

        } catch (final Exception e) {
            // The exception text becomes the message that writeResult shows on the next line.
            session.setErrorMessage(e.getMessage());

        }
        // writeResult runs on both the success path and the failure path, but only inside the save
        // branch.
        this.writeResult(out, session, db, null);
            }

        /*  End  of data saving procedure */
        /*  Display  data  procedure */
        final String qryStr = "SELECT * FROM `companyinfo`  limit 1";
             final String disReadOnly1 = "";
        // Users other than 1 get the name input disabled, which matches the save rule that ignores
        // CompanyName from them.
        final String disabledAttribute = session.getUid()==1?"":
                "disabled=\"disabled\"";

        // The row is fetched again after any save, so the form shows the values as they stand
        // after the update.
        final QueryResult aRs1 = db.executeQuery(qryStr);

        // Every getString in the form reads this first row, so companyinfo needs at least one row
        // for the page to render.
        aRs1.next();
        this.writeHeaderSection(request, response, session, db);
        this.writeText(out, " <h1  class=\"redcolor underline\"><span class=\"hideonprint\">Admin:::</span>Edit " + session.getCompanyLabel() + " Information</h1>\n");
        this.writeMenuBar(request, response, session);
        this.writeSidebar(request, response, session);
        // The form posts back to this same servlet through its .jsp mapping.
        this.writeText(out, " <div>\n                        \n "
                + "                 <form method=\"post\"  responseMode=\"1\" style=\"text-align:right\" action=\"Admin_Sett_CinfoEdit.jsp\"   >\n");
        this.writeFormOpen(request, response);
// Each stored value is passed through escapeXml before it is placed in a value attribute or a
// textarea, except Address, which is inserted as stored so that its permitted br, b and em tags
// stay markup. Country has no input; a script passes the stored country to geturl2, which loads
// Country.jsp into the prefixed countryLabel span. The maxlength values match the limits stated in
// the labels.
this.writeText(out, "                \n" + 
                       "                <label>"+
                   session.getCompanyLabel()+" Name: " +
               "<input name=\"CompanyName\" type=\"text\"  " +
               "maxlength=\"50\" size=\"50\" value=\"" + escapeXml(aRs1.getString("CompanyName")) +
                "\" "+ disabledAttribute +" /></label>\n"+
                       "              \n"+
                       "                <label>" +
                session.getCompanyLabel() + " Slogan: " +
                "<input name=\"CompanySlogan\" type=\"text\"  " +
                "maxlength=\"100\" size=\"50\" value=\"" +
                escapeXml(aRs1.getString("CompanySlogan")) +
                "\"  /></label>\n"+
                       "              \n" +
                       "\n"
                       + "                <label>Legal Reg. No: " +
                "<input name=\"LegalRNo\" type=\"text\"   " +
                " value=\"" + escapeXml(aRs1.getString("LegalRNo")) + 
               "\" maxlength=\"20\" size=\"20\" /></label>\n" +
                       "              \n"+
                       "              <label>Activities/Services"+
                "(Max. 100 Characters) :" +
                "<textarea maxlength=\"100\"  name=\"Services\"" +
                " row2s=\"2\"  >" + escapeXml(aRs1.getString("Services")) + 
                " </textarea></label>\n"+
                       "                \n"+
                       "               <label>Contact Name: " +
                "<input name=\"ContactName\" type=\"text\"   value=\""+
                escapeXml(aRs1.getString("ContactName")) + "\" " +
                "maxlength=\"50\" size=\"50\" /></label>\n" +
                       "              \n"                                             +
                       "                <label>Contact Title: " +
                "<input name=\"ContactTitle\" type=\"text\" value=\""+
                escapeXml(aRs1.getString("ContactTitle")) + "\" " +
                "  maxlength=\"10\" size=\"10\" /></label>\n"+
                       "              \n"+
                       "               <label>Address(Max. 500 " +
                        "Characters. Use <pre style=\"display:inline\">" +
                        "&lt;br/&gt; to force new lines where needed. " +
                        "&lt;b&gt;...&lt;/b&gt; and &lt;em&gt;...&lt;/em&gt;" +
                        "</pre> are also allowed)  :<br/>"+
                       "<textarea maxlength=\"500\"  "+
                       "name=\"Address\" rows=\"2\" cols=\"50\"  >" +
                       aRs1.getString("Address") + 
                " </textarea></label>\n"+                       
                       "                \n"+
                       "               <label>State/Region: "+
                "<input name=\"State_Region\" type=\"text\"  value=\"" +
                escapeXml(aRs1.getString("State_Region")) + "\" maxlength=\"20\" " +
                "size=\"20\" /></label>\n" +
                       "              \n"+
                       "             \n"+
                       "              <label>Country: \n"+
                       "               <span id=\"" + prefix + "countryLabel\" ></span>\n"+
                       " <script>\n"+
                       " geturl2('Country.jsp?ACountry=" +
                       escapeXml(aRs1.getString("Country")) + "',\n" +
                       " '" + prefix + "countryLabel');\n" +
                       " </script>\n"+
                       " </label>\n"+
                       "               \n"+
                       "              <label>Office Phone: "+
                "<input name=\"OfficePhone\" type=\"text\"   " +
                        "maxlength=\"20\" size=\"20\" value=\"" +
                escapeXml(aRs1.getString("OfficePhone")) + "\" /></label>\n" +
                       "              \n"+                       
                       "\n"+
                       "                <label>Mobile Phone: "+
                "<input name=\"MobilePhone\" type=\"text\"   value=\"" +
                escapeXml(aRs1.getString("MobilePhone")) + "\" maxlength=\"20\" " +
                        "size=\"20\" /></label>\n"+                        
                       "              \n"+
                       "             \n"+
                       "              <label>Fax: "+
                "<input name=\"Fax\" type=\"text\"  maxlength=\"20\" " +
                "size=\"20\" value=\"" +
                escapeXml(aRs1.getString("Fax")) + "\" /></label>\n" +
                       "              \n"+
                       "\n"+
                       "                <label>Email: "+
                "<input name=\"Email\" type=\"text\"   value=\"" +
                escapeXml(aRs1.getString("Email")) + "\" maxlength=\"50\" size=\"50\"" +
                        " /></label>\n"+
                        "              \n"+
                        "              <label>Website: "+
                "<input name=\"Website\" type=\"text\"   maxlength=\"50\"" +
                        " size=\"50\" value=\"" +
                escapeXml(aRs1.getString("Website")) + "\" /></label>\n" +
                       "              \n"+
                       "\n"+                                             
                       "                \n" +
                       "              \n" +
                       "              \n" +   
                       "             \n"+
                       "              \n"+
                       "                                \n"+
                       "                <div class=\"center\"  >\n" +
                       "                <input type=\"submit\" class=\"Button\" name=\"formsubmit\" value=\"Submit\"   " +
                "  />\n" +
                       "                <input type=\"reset\" name=\"reset\"  class=\"Button\" value=\"Cancel\" />\n" +
                       "                </div>\n" + "" +
                    "            </form>    " +
                    "\n                    </div>\n");       
// The result is closed only after the whole form string is built, since every value in it is read
// from this result.
aRs1.close();
        this.writeFormEnd(request, response, session, db);
        /*  End of  display data  procedures */ 
     } // end  of company controller()

    // Backslashes are doubled before single quotes are doubled, e.g. a\'b becomes a\\'b and then
    // a\\''b; a null value is returned as null.
    protected String escapeSql(final String value) {
        if (value == null) {
            return null;
        }
        return value.replace("\\", "\\\\").replace("'", "''");
    }

    @Override
    public String getServletInfo() {
        return "Servlet/Page Admin_Sett_CinfoEdit";
    }
}
