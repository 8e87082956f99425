/*
 * Writes a location select list from off_locations, keeping only rows with an ID greater than 0
 * and putting a blank "All/Global" option first. It preselects the row matching the LocationID
 * request parameter, or "All/Global" when none is given. Apart from initSession, it runs no access
 * check.
 */
package unnamed;

import java.io.IOException;
import java.io.PrintWriter;

import javax.servlet.annotation.WebServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

@WebServlet(name = "Location2", urlPatterns = {
    "/Location2"
    , "/Location2.jsp"
    , "/Location2.php"})
public class Location2Servlet extends BaseServlet {

    @Override
    public void renderContent(HttpServletRequest request, HttpServletResponse response, DatabaseConnection con, UserSession us) throws IOException {
        String action = "";
        getHtmlId(request);

        PrintWriter out = response.getWriter();
        QueryResult dbrs = null;
        prepareResponse(request, response);
        initSession(request, response, us, con);
        setScriptName(request, getParam(request, "scriptname"));
        String htmlid = getHtmlId(request);

        String Name = "LocationID";//Query string values involved
        String ID = "";

        // The ID is read only when the raw LocationID parameter is present; otherwise it stays
        // empty.
        if (isNotNull(getRawParam(request, Name))) {
            ID = getParam(request, Name);
        } else if (isEmpty(ID)) {
            ID = "";
        }
        String Selected = " selected";

        // "All/Global" is preselected only when the ID is empty. An ID that matches no row leaves
        // every option unmarked.
        if (isEmpty(ID)) {
            Selected = " selected";
        } else {
            Selected = "";
        }
        String selectedHTML;
        String queryString;
        // The select's name stays plain LocationID, while its ID carries the htmlid prefix.
        write(out, " " + us.getLocationLabel() + ": <select name=\"" + Name + "\" id=\"" + htmlid + "" + Name + "\">\n"
                + "                         <option value=\"\" " + Selected + ">All/Global</option>\n");
        // Rows with an ID of 0 or below are left out, so the blank value of "All/Global" does not
        // collide with a real row.
        queryString = "SELECT `ID`, `Name` FROM `off_locations` where `ID`>0";
        dbrs = con.executeQuery(queryString);
        while (dbrs.next()) {
            if (equalsValue(dbrs.getString("ID"), ID)) {
                selectedHTML = " selected";
            } else {
                selectedHTML = "";
            }

            // Location names go through escapeAttribute, and IDs are written as read.
            write(out, "<option value=\"" + dbrs.getString("ID") + "\"" + selectedHTML + ">"
                    + escapeAttribute(dbrs.getString("Name"))
                    + "</option>");
        }
        // The result is closed before the select is closed.
        dbrs.close();
        write(out, "   </select>");
    }

    @Override
    public String getServletInfo() {
        return "Servlet/Page Location2";
    }
}
