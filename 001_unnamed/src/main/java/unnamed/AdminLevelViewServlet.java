/*
 * Serves the level search page in two modes chosen by the outputMode request attribute. Mode 0
 * writes the search form, refilled with any ID, Description and Grade already sent, whose form
 * names Admin_LevelView.xsl as its xslt and the datatarget div as its target. Mode 1 returns XML
 * only when a non-empty save parameter is present: matching level rows newest first, one page at a
 * time, with a count at the end. Any other mode writes nothing after the header.
 */
package unnamed;

import java.io.PrintWriter;

import javax.servlet.annotation.WebServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

@WebServlet(name = "Admin_LevelView", urlPatterns = {"/Admin_LevelView", "/Admin_LevelView.jsp", "/Admin_LevelView.php"})
public class AdminLevelViewServlet extends BaseServlet {

    @Override
    @lombok.SneakyThrows
    public void processRequest(HttpServletRequest request, HttpServletResponse response, DatabaseConnection c, UserSession s) {

        String a = "";
        String prefix = idPrefix(request);
        PrintWriter o = response.getWriter();
        startPage(request, response);
        writeHeader(request, response, s, c);
        requireModule(request, response, s, c, "30", true);
        QueryResult q = null;
        QueryBuilder qb = null;
        // The mode comes from a request attribute, not a parameter, and is parsed to pick the
        // branch below.
        int outputMode = parseOutputMode(request.getAttribute("outputMode").toString());
        switch (outputMode) {
            case 0: // search form
                beginBody(request, response);
                writeMenu(request, response, s, c);
                write(o, "<h1  class=\"redcolor underline\"><span class=\"hideonprint\">Finance:::</span> View Level</h1>");
                writeTitle(request, response, s);
                writeStatus(request, response, s);
                write(o, " <p  class=\"link right  hideonprint\"  title=\"Toggle  Search\" onclick=\"toggle('" + prefix + "searchid','" + prefix + "minusa')\"><span >SEARCH </span><img  id=\"" + prefix + "minusa\" src=\"res/images/minus.gif\" alt=\" \" /> </p>"
                        + "  <div id=\"" + prefix + "searchid\" class=\"searchdivs\" style=\" display:block; margin:0\">"
                        + "<form  method=\"post\" responseMode=\"0\" dataType=\"xml\" xslt=\"Admin_LevelView.xsl\" target=\"" + prefix + "datatarget\" class=\"right\">"
                        + "  <label>Level ID: <input name=\"ID\" type=\"text\"  value=\"");
                // Each field echoes its earlier value so a reload keeps the search; an absent or
                // valueless parameter leaves the box empty.
                if (hasValue(getParam(request, "ID"))) {
                    write(o, getEscapedParam(request, "ID"));
                }
                write(o, "\" />"
                        + "  </label>"
                        + "  <label>Description: <input name=\"Description\" type=\"text\"  value=\"");
                if (hasValue(getParam(request, "Description"))) {
                    write(o, getEscapedParam(request, "Description"));
                }
                write(o, "\" />"
                        + "  </label>"
                        + "  <label>Grade: <input name=\"Grade\" type=\"text\"  value=\"");
                if (hasValue(getParam(request, "Grade"))) {
                    write(o, getEscapedParam(request, "Grade"));
                }
                write(o, "\" />"
                        + "  </label> "
                        + "<input type=\"submit\" name=\"formsubmit\"  class=\"Button\" value=\"Fetch Data\" />"
                        + " </form>"
                        + " </div>"
                        + "<div id=\"" + prefix + "datatarget\" class=\"datatarget\">"
                        + "  </div>");
                endBody(request, response, s, c);
                break;
            case 1: // XML data
                // Without a non-empty save parameter this mode writes no data element at all.
                if (isNotEmpty(getParam(request, "save"))) {
                    String ID = (hasValue(getParam(request, "ID")) ? getEscapedParam(request, "ID") : "");
                    String Description = (hasValue(getParam(request, "Description")) ? getEscapedParam(request, "Description") : "");
                    String Grade = (hasValue(getParam(request, "Grade")) ? getEscapedParam(request, "Grade") : "");
                    qb = buildQuery(request, s);
                    // The always-true 1>0 lets every filter be appended with and, whichever are
                    // set; ID must match exactly while Description and Grade match as substrings,
                    // so Grade "A" also finds "AB".
                    String statement = "SELECT " + qb.getSelectPrefix() + "* FROM `level` where   1>0";
                    if (isNotEmpty(ID)) {
                        statement += " and   `ID` = '" + ID + "' ";
                    }
                    if (isNotEmpty(Description)) {
                        statement += " and   `Description` LIKE '%" + Description + "%' ";
                    }
                    if (isNotEmpty(Grade)) {
                        statement += " and   `Grade` LIKE '%" + Grade + "%' ";
                    }
                    statement += " order by `ID` DESC";
                    // The limit clause from the query builder cuts the result to one page, and the
                    // record navigation is built from this same limited statement.
                    String limitStatement = statement + " " + qb.limit;
                    q = c.executeQuery(limitStatement);
                    int SN = 0;
                    write(o, " <data>"
                            + buildRecordNavigation(s, c, qb, limitStatement));
                    while (q.next()) {
                        SN++;
                        // Salaries carry the session currency before an amount formatted to two
                        // decimals.
                        write(o, "<Result SN=\"" + SN + "\"\n"
                                + "\tID=\"" + q.getString("ID") + "\"\n"
                                + "\tDescription=\"" + q.getString("Description") + "\"\n"
                                + "\tGrade=\"" + q.getString("Grade") + "\"\n"
                                + "\tGrossAnnualSalary=\"" + s.getCurrency() + " " + formatAmount(q.getString("GrossAnnualSalary"), 2) + "\"\n"
                                + "\tBasicSalary=\"" + s.getCurrency() + " " + formatAmount(q.getString("BasicSalary"), 2) + "\"\n"
                                + "/>\t\n");
                    }
                    // SN counts only rows of the current page, so TotalLevels is the page count,
                    // not the full match count.
                    write(o, "<Totals TotalLevels=\"" + formatCount(SN) + "\"/>"
                                    + "</data>");
                    q.release();
                }
                break;
        }
    }

    @Override
    public String getServletInfo() {
        return "Servlet/Page Admin_LevelView";
    }

}
