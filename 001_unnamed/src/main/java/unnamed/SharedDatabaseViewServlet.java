/*
 * Lists shared database tables in two output modes, chosen by the outputMode request attribute.
 * Mode 0 writes the HTML shell: title, navigation, a search form for table ID and name, and an
 * empty target div that the form submits into with the XSLT named SharedDatabase_View.xsl. Mode 1
 * builds a filtered and paged query on shareddatabase and writes the matches as XML, with
 * permission flags in the header. The attribute must be set before this runs, because it is read
 * with toString.
 */
package unnamed;

import lombok.SneakyThrows;

import java.io.PrintWriter;

import javax.servlet.annotation.WebServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

@WebServlet(
        name = "SharedDatabase_View",
        urlPatterns = {"/SharedDatabase_View", "/SharedDatabase_View.jsp", "/SharedDatabase_View.php"}
)
public class SharedDatabaseViewServlet extends BaseServlet {

    @Override
    @SneakyThrows
    public void writePage(HttpServletRequest request, HttpServletResponse response, DatabaseConnection connection, UserSession userSession) {
        int rowFlag = 0;
        String query = "";
        int rowcount = 0;

        final String scriptName = this.getScriptName(request);
        final PrintWriter out = response.getWriter();

        this.writeHeader(request, response);

        this.writeMenu(request, response, userSession, connection);

        // Permission "44" is checked after the header and menu have been written.
        checkPermission(request, response, userSession, connection, "44", true);

        // A value other than 0 or 1 matches no case, so only the header and menu are written.
        switch (parseIntSafe(request.getAttribute("outputMode").toString())) {
            case 0:
                setCacheHeaders(request, response);
                this.writeTitleBar(request, response, userSession, connection);
                writeText(out, " <h1  class=\"redcolor underline\"><span class=\"hideonprint\">Shared Databases:::</span>View Database Tables</h1>\n");

                //write top and side nav for ajax requests
                this.writeTopNav(request, response, userSession);
                this.writeSideNav(request, response, userSession);

                // The toggle image, the search div and the target div take ids built from
                // scriptName, and the form's target is the same scriptName + "datatarget" used by
                // the div written below.
                writeText(out, "  <p  class=\"link right  hideonprint\"  title=\"Toggle  Search\" onclick=\"toggle('" + scriptName + "searchid','" + scriptName + "minusa')\"><span >SEARCH</span>"
                        + "<img  id=\"" + scriptName + "minusa\" src=\"res/images/minus.gif\" alt=\" \" /> </p>\n"
                        + "\t\t\t<div id=\"" + scriptName + "searchid\" class=\"searchdivs\" style=\"\">\n"
                        + "<form  method=\"post\" class=\"right\" target=\"" + scriptName + "datatarget\" xslt=\"SharedDatabase_View.xsl\">\n"
                );
                this.writeCurrencyHiddenInputs(out, userSession, scriptName);

                // Search values from the previous request are written back into the inputs when
                // they are present.
                writeText(out, "  \n  <label>Table ID: <input name=\"ID\" type=\"text\"  value=\"");
                if (isValidString(this.getParamRaw(request, "ID"))) {
                    writeText(out, this.getHtmlParamRaw(request, "ID"));
                }
                writeText(out, "\" />  </label>\n");
                writeText(out, "  <label>Name: <input name=\"Description\" type=\"text\"  value=\"");
                if (isValidString(this.getParamRaw(request, "Description"))) {
                    writeText(out, this.getHtmlParamRaw(request, "Description"));
                }
                writeText(out, "\" />  </label>\n");
                writeText(out, "  <input type=\"submit\" name=\"formsubmit\"  class=\"Button\" value=\"Fetch Data\" />\n");
                writeText(out, "</form>\n</div>\n");
                writeText(out, "  <div id=\"" + scriptName + "datatarget\" class=\"datatarget\"> </div>    \n");
                this.writeFooterIfBhtml(request, response, userSession, connection);
                break;

            case 1:


                QueryResult resultSet = null;

                String id = "";
                // Empty parameters stay as empty strings, which the isNotBlank checks below then
                // skip.
                if (this.isNotBlank(this.getParamRaw(request, "ID"))) {
                    id = this.getHtmlParamRaw(request, "ID");
                }
                String search_Descr = "";
                if (this.isNotBlank(this.getParamRaw(request, "Description"))) {
                    search_Descr = this.getHtmlParamRaw(request, "Description");
                }

                // The location parameter is only applied for users who hold "35".
                final String locid = this.getLocationParam(request, response, userSession, connection);




                // The query builder supplies both the select prefix and the limit clause used for
                // paging.
                final QueryBuilder queryBuilder = this.buildPageNavigation(request, userSession);

                //declare the composite query String
                query = ""
                        + "SELECT "
                        + queryBuilder.getSelectPrefix()
                        + "* FROM "
                        + "`shareddatabase` "
                        + "where  1 >0";


                // The WHERE 1 >0 condition is always true, so each optional filter can simply
                // append an and clause.
                if (this.isNotBlank(id)) {
                    query += " and   "
                            + "`ID`" + " = '" + id + "' ";
                }

                // Users without "35" are limited to their own location or location 0, and any
                // chosen location is ignored. Users with "35" may narrow the list to one location.
                if (userSession.hasAccess("35") == false) {
                    query += " and (`LocationID`=" + userSession.getLocationId() + " OR `LocationID`=0)";
                } else if (this.isNotBlank(locid)) {
                    query += " and  `LocationID` = '" + locid + "'";
                }
                if (userSession.hasAccess("43") == false) {
                    // Without "43", a table is listed only when UserIDS is null or contains the
                    // user's ID between commas, so ",5," does not match ",15,".
                    query += " and (`UserIDS` is null or concat(',',`UserIDS`,',') like '%," + userSession.getUid() + ",%' )";
                }
                if (this.isNotBlank(search_Descr)) {
                    // The name filter matches anywhere in Description, because % surrounds the
                    // value.
                    query += " and   `Description` LIKE '%" + search_Descr + "%' ";
                }
                // The paging limit is appended last, after every filter.
                query += " " + queryBuilder.limit;

                //run the query and get the data
                resultSet = connection.executeQuery(query);

                //reset the row counter and data flag
                rowcount = 0;
                rowFlag = 0;
                //check permissions
                final boolean auth_Add = userSession.hasAccess("55");
                final boolean auth_Import = userSession.hasAccess("144");
                boolean auth_Modify = userSession.hasAccess("43");
                writeText(out, "<data>" + this.buildRecordNavigation(userSession, connection, queryBuilder, query) + "<MO>" + userSession.getMultiOfficeLocation() + "</MO>"
                        + "<CanAddRecords>" + (auth_Add ? 1 : 0) + "</CanAddRecords><CanModifyStructure>" + (auth_Modify ? 1 : 0) + "</CanModifyStructure>"
                        + "<CanImport>" + (auth_Import ? 1 : 0) + "</CanImport>");
                final String[] rowStyles = new String[]{"odd", "even"};

                // Each row becomes one self-closing Result element, and SN counts from 1 within
                // this page. LocationID 0 is written as an empty attribute, and rowFlag alternates
                // 1, 0, 1 for the first three rows.
                while (resultSet.next()) {
                    //reverse the flag
                    if (rowFlag == 1) {
                        rowFlag = 0;
                    } else {
                        rowFlag = 1;
                    }
                    //increment row count
                    rowcount++;
                    //add the data rows
                    writeText(out, "<Result"
                            + " SN=\"" + rowcount + "\"\n"
                            + "ID=\"" + resultSet.getString("ID") + "\" \n"
                            + "DateCreated=\"" + this.formatDateTimeAmPmDefault(resultSet.getString("DateCreated")) + "\" \n"
                            + "Description=\"" + resultSet.getString("Description") + "\" \n"
                            + "UserIDS=\"" + resultSet.getString("UserIDS") + "\" \n"
                            + "LocationID=\"" + ((resultSet.getInt("LocationID") == 0) ? "" : resultSet.getString("LocationID")) + "\" \n"
                            + "/>\t");

                }//end while
                // The result is released after the loop and before the totals are written.
                resultSet.release();
                resultSet = null;

                //write the grand totals
                writeText(out, "<Totals"
                        + " TotalTable=\"" + (rowcount) + "\""

                        + "/>");

                // Closes the root element opened before the rows. The Totals element just above
                // counts only the rows on this page, since the query carries the paging limit.
                writeText(out, " </data>");
                break;
        }
    }//end writePage()

    @Override
    public String getServletInfo() {
        return "Servlet/Page SharedDatabase_View";
    }//end getServletInfo()
}//end Servlet
