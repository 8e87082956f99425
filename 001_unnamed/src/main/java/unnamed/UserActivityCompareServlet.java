/*
 * Renders an admin page for comparing user activity in a chart. Navigation, an access check for
 * code `"75"`, the content start and the header are written in that order before the form. The
 * form posts the chosen users, date range and grouping to `Admin_UserActivityComparegeter.jsp`.
 * Its reply goes into `<scriptname>datatarget`, and the form names `<scriptname>drawchart` as its
 * callback. That emitted function draws a line chart from the first table in the reply.
 */
package unnamed;

import java.io.PrintWriter;

import javax.servlet.annotation.WebServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Page comparing the activity of selected users as a chart.
 */
@WebServlet(name = "Admin_UserActivityCompare", urlPatterns = {"/Admin_UserActivityCompare", "/Admin_UserActivityCompare.jsp", "/Admin_UserActivityCompare.php"})
public class UserActivityCompareServlet extends BaseServlet {

    @Override
    public void writePage(HttpServletRequest req, HttpServletResponse res, DatabaseConnection dbConn, UserSession userObj) throws Exception {

        String userID = "";
        String scriptname = getScriptName(req);
        PrintWriter out = res.getWriter();

        setCacheHeaders(req, res);
        writeNavigation(req, res, userObj, dbConn);
        // Runs before any page content is started.
        checkAnyAccessCode(req, res, userObj, dbConn, "75", true);
        startContent(req, res);
        writeHeaderSection(req, res, userObj, dbConn);

        writeText(out, " <h1  class=\"redcolor underline\"> <span class=\"hideonprint\">Admin:::</span>" + userObj.getUserLabel() + "s Activity Comparison</h1>\n");
        loadUserSettings(req, res, userObj);
        writeFilters(req, res, userObj);

        // The `callback` attribute names the `drawchart` function defined in the script at the end
        // of this output. The `target` is the data div written below.
        writeText(out, " <div   >\n"
                + "                      <form class=\"right bhtml_xslt\" callback=\"" + scriptname + "drawchart\" action=\"Admin_UserActivityComparegeter.jsp\" target=\"" + scriptname + "datatarget\"   dataType=\"html\">\n"
                + "                      <input  type=\"hidden\" name=\"scriptname\" value=\"" + scriptname + "\"/>\n"
                + "                    \n"
                + "                    \n"
                + "                      <input  type=\"hidden\" name=\"t\" value=\"1\"/>\n"
                + "                    \n"
                + "                         <label>Select Preferred " + userObj.getUserLabel() + ":\n"
                + "                                          <input class=\"valid PopupControl multiselect\" errmsg=\"Select The &lt;span class='UserLabel' /&gt; by clicking on the select button\" name=\"UserID\"  popupclass=\"userpicker\" type=\"text\" id=\"" + scriptname + "UserIDs\"  readonly=\"readonly\" value=\""
        );
        // A non-empty `ID` parameter preselects users. It is escaped because it lands inside the
        // double-quoted `value` attribute.
        if (isValidString(getParamRaw(req, "ID")))
            writeText(out, escapeAttribute(getParamRaw(req, "ID")));
        writeText(out, "\" /></span><input class=\"hide\" name=\"\" type=\"button\" value=\"Select\" class=\"Button\" title=\"Click to select a system users\" onclick=\"showpopup(this,'userpop1');  \"/>  \n"
                + "                                            </label>\n"
                + "                                           <p id=\"" + scriptname + "Description\"></p>\n"
                + "\t\t\t\t\t\t\t\n");
        writeDateRangeEmpty(req, res);
        // The `Grouping` select is filled from `groupingOptions()` and posted with the form. In
        // `drawchart`, an empty `chartwidth` or `chartheight` (which `filter` is expected to turn
        // into 0) falls back to the size of the nearest `.mdi-content` ancestor. That size is
        // stored back on the attribute, so later draws reuse it. Each call also prepends another
        // "Chart Table" heading to the data div before charting its first table.
        writeText(out, "                           \n"
                + "                         <p>  \n"
                + "                            Aggregate By<select name=\"Grouping\" id=\"" + scriptname + "Grouping\">\n"
                + "" + groupingOptions() + "\n"
                + "</select> <input type=\"submit\" class=\"Button\" value=\"Fetch Data\"  />\n"
                + "      \n"
                + "                              </p>\n"
                + "                    </form>\n"
                + "                 <div class=\"datatarget\" chartwidth=\"\" chartheight=\"\" id=\"" + scriptname + "charttarget\">\n"
                + "                </div> \n"
                + "                 <div class=\"clear\"></div>                 \n"
                + "               <div class=\"datatarget\" id=\"" + scriptname + "datatarget\"></div>\n"
                + "\n"
                + "                            <div class=\"clear\"></div>\n"
                + "                          \n"
                + "                      \n"
                + "                        </div>\n"
                + "               <script>\n"
                + "\t\t\t\t   function " + scriptname + "drawchart()\n"
                + "\t{\t\t\t\n"
                + "\t//alert('Draw chart caled');\n"
                + "\t//return;\n"
                + "\tvar titleY='Total Events';\n"
                + "\t\n"
                + "var par=$('#" + scriptname + "charttarget');\n"
                + "var ctable=$('#" + scriptname + "datatarget');\n"
                + "ctable.prepend('                      <h3 class=\"name underline\">Chart Table</h3>  ');\n"
                + "\n"
                + "\n"
                + "var w=filter(par.attr('chartwidth'));\n"
                + "if(w==0)\n"
                + "{\n"
                + "w=filter(par.parents('.mdi-content').eq(0).css('width'));\n"
                + " par.attr('chartwidth',w+'px' );\n"
                + " }\n"
                + "\n"
                + "var h=filter(par.attr('chartheight'));\n"
                + "if(h==0) \n"
                + "{\n"
                + "h=filter(par.parents('.mdi-content').eq(0).css('height'));\n"
                + "par.attr('chartheight',h );\n"
                + "}\n"
                + "//alert(w+' '+h);\n"
                + "\n"
                + "  drawLineChart(\n"
                + "\t\t\t\t$('table',$('#" + scriptname + "datatarget')).eq(0)\n"
                + "\t\t\t\t,par.attr('id')\n"
                + "\t\t\t\t,w\n"
                + "\t\t\t\t,h\n"
                + "\t\t\t\n"
                + "\t\t\t\t,titleY\n"
                + "\t\t\t\t,'Date'\n"
                + "\t\t\t\t,UserPreferences['UserLabel']+' Actvity  Comparison'\n"
                + "\t\t\t\t\n"
                + "\t\t\t\t);\n"
                + "\t\t}\n"
                + "\n"
                + "</script>  \n");

        // Closes the page only through the base footer helper, after all content is written.
        writeFooterIfBhtml(req, res, userObj, dbConn);
    }

    /**
     * Escapes a value for use inside a double-quoted HTML attribute.
     */
    protected String escapeAttribute(String value) {
        // Ampersand is replaced first so the entities added after it are not escaped again; e.g.
        // <a"&> becomes &lt;a&quot;&amp;&gt;. Single quotes are left as they are.
        return value.replace("&", "&amp;").replace("\"", "&quot;").replace("<", "&lt;").replace(">", "&gt;");
    }

    /**
     * Returns a short description of the servlet.
     *
     * @return a String containing servlet description
     */
    @Override
    public String getServletInfo() {
        return "Servlet/Page Admin_UserActivityCompare";
    }
}
