/*
 * Writes a select list of every row in the level table, topped by an "Any" option. It preselects
 * the row whose ID matches the Level request parameter, or "Any" when that parameter is missing or
 * empty. When a Level_onchange parameter is given, it is escaped and attached as the select's
 * onchange handler. In that case each option also carries gs and bs attributes holding the gross
 * annual salary and basic salary; otherwise those attributes are empty.
 */
package unnamed;

import java.io.IOException;
import java.io.PrintWriter;

import javax.servlet.annotation.WebServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

@WebServlet(name = "Level", urlPatterns = {
    "/Level"
    , "/Level.jsp"
    , "/Level.php"})
public class LevelServlet extends BaseServlet {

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

        String LevelFieldName = "Level";
        String LevelFieldID = "";

        // The requested ID is taken only when the raw parameter exists; otherwise it stays empty.
        if (isNotNull(getRawParam(request, LevelFieldName))) {
            LevelFieldID = getParam(request, LevelFieldName);
        } else if (isEmpty(LevelFieldID)) {
            LevelFieldID = "";
        }
        String DefaultSelectedListHTML = " selected";

        String Selected = DefaultSelectedListHTML;

        // "Any" is marked selected only when no level was requested. If the requested ID matches
        // no row, no option is marked, and the browser shows the first option, "Any".
        if (isEmpty(LevelFieldID)) {
            Selected = DefaultSelectedListHTML;
        } else {
            Selected = "";

        }

        String selectedHTML;
        String queryString, selectedGS = "";
        boolean showsparticulars = false;
        String onchange = "";

        if (isNotNull(getRawParam(request, LevelFieldName + "_onchange"))) {
            onchange = getRawParam(request, LevelFieldName + "_onchange");
        }

        // An onchange handler is what switches on the salary attributes, so the two always appear
        // together.
        if (isNotEmpty(onchange)) {
            onchange = escapeAttribute(onchange);
            showsparticulars = true;
        }

        write(out, "Level: <select name=\"" + LevelFieldName + "\" " );
        if (isNotEmpty(onchange)) {
            write(out, " onchange=\"" + onchange + "\"");
        }
        write(out, "id=\"" + htmlid + "" + LevelFieldName + "\">\n"
                + "              \n"
                + "                <option gs=\"\" bs=\"\" value=\"\" " + Selected + ">Any</option>\n");
        // All columns are read, because the loop needs ID, Description, GrossAnnualSalary and
        // BasicSalary.
        queryString = "SELECT * FROM `level` ";
        dbrs = con.executeQuery(queryString);
        while (dbrs.next()) {

            // Marks the option whose ID matches the requested level, so that option is shown as
            // chosen.
            if (equalsValue(dbrs.getString("ID"), LevelFieldID)) {
                selectedHTML = DefaultSelectedListHTML;
            } else {
                selectedHTML = "";
            }
            if (!showsparticulars) {
                selectedGS = "gs=\"\" bs=\"\"";
            } else {
                selectedGS = "gs=\"" + dbrs.getString("GrossAnnualSalary") + "\" bs=\"" + dbrs.getString("BasicSalary") + "\"";
            }
            // Description goes through escapeAttribute, and the ID and salary values are written
            // as read.
            write(out, "<option " + selectedGS + " value=\"" + dbrs.getString("ID") + "\" " + selectedHTML + ">"
                    + escapeAttribute(dbrs.getString("Description"))
                    + "</option>");
        }
        dbrs.close();
        write(out, " </select>");
    }

    @Override
    public String getServletInfo() {
        return "Servlet/Page Level";
    }
}
