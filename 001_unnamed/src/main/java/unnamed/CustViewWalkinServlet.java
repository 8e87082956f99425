/*
 * Serves the walk-in customer search page in two output modes, chosen by the request's outputMode
 * attribute. Cache headers, header links and the layout are written first, for both modes. Mode 0
 * writes the heading, the menu and a search form; the form's fields are refilled from the request,
 * and it posts to Cust_ViewWalkin.jsp with the page's datatarget div as its target. Mode 1 runs
 * only when a save parameter is present: it builds a filtered, paged query on customers1 and
 * writes the matches as XML Result elements, followed by a record total. The
 * CustomerAttachedToLocation setting turns on the location field in mode 0 and the location filter
 * in mode 1.
 */
package unnamed;

import java.io.PrintWriter;

import javax.servlet.annotation.WebServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * All three URL patterns reach this servlet, so the search form posting to Cust_ViewWalkin.jsp is
 * answered by this same class.
 */
@WebServlet(name = "Cust_ViewWalkin", urlPatterns = {"/Cust_ViewWalkin", "/Cust_ViewWalkin.jsp", "/Cust_ViewWalkin.php"})
public class CustViewWalkinServlet extends BaseServlet {
    @Override
    public void writePage(HttpServletRequest req, HttpServletResponse res, DatabaseConnection con, UserSession session) throws java.io.IOException {
        String params = "";
        String scriptName = getScriptName(req);
        PrintWriter out = res.getWriter();

        // render_layout
        setCacheHeaders(req, res);
        writeHeaderLinks(req, res, session, con);
        writeModeLayoutPage(req, res, session, con, "80", true);

        // The request must carry an outputMode attribute, since calling toString on a missing one
        // throws. A value other than 0 or 1 matches no case, so only the layout output is written.
        String outputMode = req.getAttribute("outputMode").toString();
        int op = parseIntSafe(outputMode);
        switch(op) {
            // viewpage
            case(0):

                // defaultViewPage
                beginViewPage(req,res);
                writePageHeader(req, res, session, con);
                writeText(out, "<h1  class=\"redcolor underline\"><span class=\"hideonprint\">" + session.getCustomerLabel() +
                        "s:::</span> View Walking-" + session.getCustomerLabel() + "s</h1>\n");
                writeOrganisation(req, res, session);
                writeMenu(req, res, session);

                // Every element id here is prefixed with scriptName, and the form's target names
                // the datatarget div written at the end of this case.
                writeText(out, " <p  class=\"link right  hideonprint\"  title=\"Toggle  Search\" onclick=\"toggle('" + scriptName +
                        "searchid','" + scriptName + "minusa')\"><span >SEARCH   WALKIN-" +
                        toUpperCaseSafe(session.getCustomerLabel()) + "S</span><img  id=\"" + scriptName + "minusa\" src=\"res/images/minus.gif\" " +
                        "alt=\" \" /> </p>\n" +
                        "\t\t\t<div id=\"" + scriptName + "searchid\" class=\"searchdivs\" style=\" \">\n" +
                        "\n" +
                        "\n" +
                        "<form id=\"" + scriptName + "custViewwalkin\"  action=\"Cust_ViewWalkin.jsp\" method=\"post\" target=\"" +
                        scriptName + "datatarget\" xslt=\"Cust_ViewWalkin.xsl\" class=\"right\">\n" +
                        " \n");

                writeDateFields(req, res);
                // The location field appears only when the setting is exactly 1, the same test
                // that enables the location filter in the data branch.
                if (session.getSettingInt("CustomerAttachedToLocation") == 1) {
                    writeLocationCustomerField(out, session, scriptName, session.getLocationId() + "", "");
                }
                writeText(out, "  <label>Name: <input name=\"Name\" type=\"text\"  value=\"");
                // Each input is refilled only when the raw parameter passes isValidString. The
                // text written comes from getHtmlParamRaw, not from the raw value; otherwise the
                // value attribute stays empty.
                if (isValidString(getParamRaw(req, "Name"))) {
                    writeText(out, getHtmlParamRaw(req, "Name"));
                }
                writeText(out, "\" />  </label>\n" +
                        "  \n" +
                        "  <label>Mobile Number: <input name=\"Mobile\" type=\"text\"  value=\"");
                if (isValidString(getParamRaw(req, "Mobile"))) {
                    writeText(out, getHtmlParamRaw(req, "Mobile"));
                }
                writeText(out, "\" />  </label>\n" +
                        "  <label>Address: <input name=\"Address\" type=\"text\"  value=\"");
                if (isValidString(getParamRaw(req, "Address"))) {
                    writeText(out, getHtmlParamRaw(req, "Address"));
                }
                writeText(out, "\" />  </label>\n" +
                        "\n" +
                        "<p>\n" +
                        " \n" +
                        "  <input type=\"submit\" name=\"formsubmit\"  class=\"Button\" value=\"Fetch Data\"   />\n" +
                        " </p> \n" +
                        "</form>\n" +
                        "</div>       \n" +
                        "\n" +
                        "<div id=\"" + scriptName + "datatarget\" class=\"datatarget\"> </div> \n");

                writeFooterIfBhtml(req, res, session, con);
                break;

            // datapage
            case(1):
                // Stays empty unless the location setting is 1, which leaves out the LocationID
                // clause below.
                String locationId = "";
                if (session.getSettingInt("CustomerAttachedToLocation") == 1) {
                    locationId = getLocationFilter(req, res, session, con);
                }

                // only query once the search form was submitted
                if (isNotBlank(getParamRaw(req, "save"))) {
                    // Filters start empty. A parameter that fails isValidString leaves its filter
                    // blank, and a blank filter adds no clause to the query.
                    String name = "";
                    String address = "";
                    String mobile = "";
                    String startDate = getDefaultStartDate(req);
                    String stopDate = getDefaultStopDate(req);
                    if (isValidString(getParamRaw(req, "Name"))) {
                        name = getHtmlParamRaw(req, "Name");
                    }
                    if (isValidString(getParamRaw(req, "Address"))) {
                        address = getHtmlParamRaw(req, "Address");
                    }
                    if (isValidString(getParamRaw(req, "Mobile"))) {
                        mobile = getHtmlParamRaw(req, "Mobile");
                    }

                    // The builder's select prefix and limit are spliced into the SQL, and the same
                    // builder and finished SQL are passed to buildRecordNavigation for the paging
                    // output.
                    QueryBuilder builder = buildPageNavigation(req, session);
                    String sql = "SELECT " + builder.getSelectPrefix() + "* FROM `customers1`  where   `DateTime`>= '" +
                            escapeLiteral(startDate) + "' and   `DateTime`<= '" + escapeLiteral(stopDate) + " 23:59:59'"; // the stop day is included (`DateTime` holds the time)
                    if (isNotBlank(locationId)) {
                        sql += " and   `LocationID` ='" + escapeLiteral(locationId) + "' ";
                    }
                    // Each text filter is a substring match, and the filters combine with and. For
                    // example, a Name of ann adds `Name` LIKE '%ann%', which matches any name
                    // containing ann.
                    if (isNotBlank(name)) {
                        sql += " and   `Name` LIKE '%" + escapeLiteral(name) + "%' ";
                    }
                    if (isNotBlank(address)) {
                        sql += " and   `Address` LIKE '%" + escapeLiteral(address) + "%' ";
                    }
                    if (isNotBlank(mobile)) {
                        sql += " and   `Mobile` LIKE '%" + escapeLiteral(mobile) + "%' ";
                    }
                    // The limit clause must come last, after every where condition.
                    sql = sql + " " + builder.limit;

                    QueryResult rs = con.executeQuery(sql);
                    // rn numbers the rows from 1 for the SN attribute and ends as the record
                    // count.
                    int rn = 0;
                    int b2 = 0;
                    writeText(out, " <data>\n" +
                            buildRecordNavigation(session, con, builder, sql) +
                            "<CAL>" + session.getSettingInt("CustomerAttachedToLocation") + "</CAL>");

                    String[] colo = {"odd", "even"};
                    while (rs.next()) {
                        if (b2 == 1) {
                            b2 = 0;
                        } else {
                            b2 = 1;
                        }
                        rn++;

                        // Each row becomes one empty Result element whose attributes carry the
                        // columns, with DateTime reformatted by formatDateTimeAmPmDefault.
                        writeText(out, "<Result SN=\"" + rn + "\"\n" +
                                "ID=\"" + rs.getString("ID") + "\"\n" +
                                "LocationID=\"" + rs.getString("LocationID") + "\" \n" +
                                "Name=\"" + rs.getString("Name") + "\" \n" +
                                "Address=\"" + rs.getString("Address") + "\" \n" +
                                "Mobile=\"" + rs.getString("Mobile") + "\" \n" +
                                "DateTime=\"" + formatDateTimeAmPmDefault(rs.getString("DateTime")) + "\" \n" +
                                "\t\t\t\t>\t");
                        writeText(out, "</Result>\t");
                    }
                    // The total is rn, so a search with no matches still writes a Totals element
                    // with a count of zero.
                    writeText(out, "  <Totals Name=\"Total Records\" Value=\"" + formatLong(rn) + "\"/>\n" +
                            "        </data>\n");
                    rs.close();
                }
                break;
        }
    }

    // Escapes a value for use inside a single-quoted SQL string literal
    private static String escapeLiteral(String value) {
        // A null value yields an empty string, so the literal becomes ''.
        if (value == null) {
            return "";
        }
        // Backslashes and single quotes are both doubled, so O'Neil becomes O''Neil and a\b
        // becomes a\\b.
        return value.replace("\\", "\\\\").replace("'", "''");
    }

    @Override
    public String getServletInfo() {
        return "Servlet/Page Cust_ViewWalkin";
    }

}
