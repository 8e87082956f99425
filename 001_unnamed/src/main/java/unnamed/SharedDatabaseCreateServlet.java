/*
 * Creates a new shared database table. Without the createtable parameter it renders a form that
 * asks for a name. On submission it inserts a row into shareddatabase, creates a backing table
 * that holds only an auto-increment ID, logs the action and forwards to the structure editor.
 * Output is written in a fixed order: header, menu, permission check and cache headers, then the
 * create branch when requested, then the form.
 */
package unnamed;

import lombok.SneakyThrows;

import java.io.PrintWriter;

import javax.servlet.annotation.WebServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

@WebServlet(
        name = "SharedDatabase_Create",
        urlPatterns = {"/SharedDatabase_Create", "/SharedDatabase_Create.jsp", "/SharedDatabase_Create.php"}
)
public class SharedDatabaseCreateServlet extends BaseServlet {

    @Override
    @SneakyThrows
    public void writePage(HttpServletRequest request, HttpServletResponse response, DatabaseConnection connection, UserSession userSession) {

        String wherestr = "";

        String scriptName = this.getScriptName(request);
        final PrintWriter out = response.getWriter();

        this.writeHeader(request, response);

        this.writeMenu(request, response, userSession, connection);

        // Permission "43" is checked before any data is read or changed.
        checkPermission(request, response, userSession, connection, "43", true);

        setCacheHeaders(request, response);

        // The hidden createtable input written in the form below is what sends a submission into
        // this branch.
        if (isValidString(getParamRaw(request, "createtable"))) {
            try {
                // Opens a transaction before the insert and the table creation that follow.
                startTransaction(request, response);
                final String tabledesc = this.getHtmlParamText(request, "Description");
                // A missing or empty location becomes 0. The listing and import pages match rows
                // with LocationID 0 for every location.
                String locid = getLocationParam(request, response, userSession, connection);
                if (locid == null || locid.isEmpty()) {
                    locid = "0";
                }

                // The name is "ds_" plus the millisecond timestamp, cut to 12 characters. For a
                // 13-digit value such as 1700000000123 this gives "ds_170000000", which drops the
                // last four digits, so one name covers a ten-second span. A second creation in the
                // same span gets the same name, and the CREATE TABLE IF NOT EXISTS below then
                // leaves the existing table as it is.
                final String tablename = safeSubstring("ds_" + getTimestampMillis(), 0, 12);

                connection.executeUpdate("INSERT INTO `shareddatabase` set "
                        + "`ID`=seq_next_val('shareddatabase'),"
                        + " `LocationID`=" + locid + ""
                        + ", `DateCreated`=NOW()"
                        + ", `TableName`='" + tablename + "'"
                        + ", `Description`='" + tabledesc + "'"
                        + "");
                // The new ID is read from the connection's last sequence value. A value of 0 is
                // treated as a failed insert and passed to throwError.
                final int tblID = connection.getLastSequenceValue();
                if (tblID == 0) {
                    throwError("Could Not Save Record");
                }
                //create the table
                connection.executeUpdate("CREATE TABLE IF NOT EXISTS `" + tablename + "` ("
                        + "`ID` int unsigned NOT NULL auto_increment,"
                        + "PRIMARY KEY  (`ID`)"
                        + ") ENGINE=InnoDB");

                //add audit Report
                logActivity(request, userSession, connection, "Created shared database table with ID:" + tblID);

                // The success message is kept on the session and the ID is set as a request
                // attribute, so the forwarded structure editor receives both.
                userSession.setHtmlBuffer("Shared database table with ID:" + tblID + " created");
                request.setAttribute("TableID", tblID);
                forwardPage(request, response, "/SharedDatabase_StructureEdit");

            } catch (final Exception ex) {
                // A failure anywhere in the branch, including in the forward, stores its message
                // in the session's CSS buffer, and the page then continues to render the form.
                userSession.setCssBuffer(ex.getMessage());
            }

            //write top and side nav for ajax requests
            this.writeTopNav(request, response, userSession);
            this.writeSideNav(request, response, userSession);
        }

        this.writeTitleBar(request, response, userSession, connection);
        writeText(out, " <h1  class=\"redcolor underline\"><span class=\"hideonprint\">Shared Databases:::</span>Create Table</h1>\n");

        //write top and side nav
        this.writeTopNav(request, response, userSession);
        this.writeSideNav(request, response, userSession);
        //begin searchable form
        writeText(out, " <form method=\"post\" class=\"" + ((userSession.sdiInterface) ? "noformitevent" : "") + "\" dataType=\"html\" submitStatus=\"0\" responseMode=\"2\"  style=\"text-align:right\" action=\"SharedDatabase_Create.jsp\" >\n");
        this.writeFormHeader(request, response);
        this.writeCurrencyHiddenInputs(out, userSession, scriptName);
        // The hidden field sends the form back into the create branch, and maxlength caps the name
        // at 150 characters in the browser.
        writeText(out, "  <input  type=\"hidden\" name=\"createtable\" value=\"1\"/>\n"
                + "                 <label>\n"
                + "                Name\n"
                + "<input maxlength=\"150\" name=\"Description\" class=\"valid\" errmsg=\"Enter a name for the database\" type=\"text\"  />"
                + "               </label>\n"
        );

        writeText(out, ""
                + "              \n"
                + "                <div class=\"center\"  >\n"
                + "                <input type=\"submit\" class=\"Button\" name=\"formsubmit\" value=\"Submit\"    />\n"
                + "                <input type=\"reset\" name=\"reset\"  class=\"Button\" value=\"Cancel\" />\n"
                + "                </div>\n"
                + "            </form>\n"
        );

        // Writes the footer through writeFooterIfBhtml after the form.
        this.writeFooterIfBhtml(request, response, userSession, connection);
    }//end writePage()

    @Override
    public String getServletInfo() {
        return "Servlet/Page SharedDatabase_Create";
    }//end getServletInfo()

}//end Class
