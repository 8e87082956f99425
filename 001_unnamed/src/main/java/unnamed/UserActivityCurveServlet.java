/*
 * Writes the user activity curve page: the page heading and menus, then a form that fetches the
 * data and a script that charts it. The form carries scriptname and t=1, so
 * Admin_UserActivityCurvegeter.jsp runs in XML mode and echoes the name back. Its xslt, target and
 * callback attributes name the stylesheet, the div that receives the result, and the drawchart
 * function defined further down. Element ids and the function name are all prefixed with the
 * script name, so the form, the divs and the script refer to one another by matching names. The
 * drawchart function takes the first table in the data div and passes it to drawAreaChart, sized
 * from the chart div's attributes or its .mdi-content container.
 */
package unnamed;

import java.io.PrintWriter;

import javax.servlet.annotation.WebServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * User activity curve page: writes the form that fetches the data from
 * Admin_UserActivityCurvegeter and the script that draws the area chart
 * from the returned table.
 */
@WebServlet(name = "Admin_UserActivityCurve", urlPatterns = {"/Admin_UserActivityCurve",
                       "/Admin_UserActivityCurve.jsp", "/Admin_UserActivityCurve.php"})
public class UserActivityCurveServlet extends BaseServlet {

    @Override
    public void writePage(HttpServletRequest request,
            HttpServletResponse response, DatabaseConnection db, UserSession user) throws Exception {

        String ImportParameters = "";

        String me = getScriptName(request);
        PrintWriter out = response.getWriter();
        disableCache(request, response);
        loadPageContext(request, response, user, db);
        checkAnyAccessCode(request, response, user, db, "74", true);
        // setCacheHeaders is called after disableCache, so whatever it sets follows the
        // disableCache call.
        setCacheHeaders(request, response);
        writeOtherLinks(request, response, user, db);
        // The heading text uses the user's label followed by "s Activity Curve".
        writeText(out, " <h1  class=\"redcolor underline\"> <span class=\"hideonprint\">Admin:::</span>" + user.getUserLabel() + "s Activity Curve "
                + "</h1>\n");
        writeLeftMenu(request, response, user);
        writeHeaderLinks(request, response, user);
        // The callback value, script name plus "drawchart", must match the function name written
        // in the script below, and the target must match the id of the data div. The hidden t=1
        // selects a mode that the data servlet answers with XML.
        writeText(out,
                 " <div   >\n"
              + "                      <form class=\"right bhtml_xslt\" callback=\""
              + me + "drawchart\" action=\"Admin_UserActivityCurvegeter.jsp\" target=\""
              + me + "datatarget\"  xslt=\"Admin_UserActivityCurvegeter.xsl\">\n"
              + "                      <input  type=\"hidden\" name=\"scriptname\" value=\""
              + me + "\"/>\n"
              + "                    \n"
              + "                    \n"
              + "                      <input  type=\"hidden\" name=\"t\" value=\"1\"/>\n"
              + "                    \n"
              + "                         <label>"
              + user.getUserLabel() + " ID:\n"
              + "                                          <input class=\"valid PopupControl\" errmsg=\"Select The &lt;span class='UserLabel' /&gt; by clicking on the select button\" name=\"UserID\"  popupclass=\"userpicker2\" setaltdata=\"1\" altdata=\"#"
              + me + "userinfo\"  type=\"text\" id=\"" + me + "UserID\"  readonly=\"readonly\" value=\"");
        // An ID parameter pre-fills the read-only UserID input; the userpicker2 popup sets it
        // otherwise.
        if (isValidString(getParamRaw(request, "ID")))
            // escaped because the value is written into an HTML attribute
            writeText(out, getParamRaw(request, "ID").replace("&", "&amp;").replace("\"", "&quot;")
                    .replace("<", "&lt;").replace(">", "&gt;"));
        // This closes the UserID input value that the previous write left open; the Select button
        // carries the hide class.
        writeText(out,
                 "\" /></span><input  class=\"hide\" name=\"\" type=\"button\" value=\"Select\" class=\"Button\" title=\"Click to select a User\" onclick=\"showpopup(this,'userpop');\" />  \n"
              + "                                          \n"
              + "                                           <br/>\n"
              + "               <span id=\"" + me + "userinfo\"></span>\n"
              + "                                            </label>\n"
              + "\n"
              + "\n"
              + "\n");
        writeDateRangeEmpty(request, response);
        // The chosen option is sent as Grouping, and the data servlet uses its single ungrouped
        // query only when that value is blank. In the script, an empty chartwidth or chartheight
        // filters to 0, so the size of the nearest .mdi-content ancestor is used and stored on the
        // div, the width with "px" and the height without. The chart's axis titles are 'Events'
        // and 'Date'.
        writeText(out,
                 "                       \n"
              + "                           \n"
              + "                         <p>  \n"
              + "                            Aggregate By<select name=\"Grouping\" id=\""
              + me + "Grouping\">\n"
              + buildGroupingOptions() + "\n"
              + "</select> <input type=\"submit\" class=\"Button\" value=\"Fetch Data\"  />\n"
              + "      \n"
              + "                              </p>\n"
              + "                    </form>\n"
              + "                   <div class=\"datatarget\" chartwidth=\"\" chartheight=\"\" id=\""
              + me + "charttarget\">\n"
              + "                </div> \n"
              + "                 <div class=\"clear\"></div>                  \n"
              + "               <div class=\"datatarget\" id=\"" + me + "datatarget\"></div>\n"
              + " \n"
              + "                            <div class=\"clear\"></div>\n"
              + "                          \n"
              + "                      \n"
              + "                        </div>\n"
              + "               <script>\n"
              + "\t\t\t\t   function " + me + "drawchart()\n"
              + "\t{\t\t\t\n"
              + "\t//alert('Draw chart caled');\n"
              + "\tvar titleY='Events';\n"
              + "\t\n"
              + "var par=$('#" + me + "charttarget');\n"
              + "\n"
              + "var ctable=$('#" + me + "datatarget');\n"
              + "ctable.prepend('                      <h3 class=\"name underline\">Chart Table</h3>  ');\n"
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
              + "  drawAreaChart(\n"
              + "\t\t\t\t$('table',$('#" + me + "datatarget')).eq(0)\n"
              + "\t\t\t\t,par.attr('id')\n"
              + "\t\t\t\t,w\n"
              + "\t\t\t\t,h\n"
              + "\t\t\t\t,titleY\n"
              + "\t\t\t\t,'Date'\n"
              + "\t\t\t\t,'User Actvity Curve'\n"
              + "\t\t\t\t\n"
              + "\t\t\t\t);\n"
              + "\t\t}\n"
              + "\n"
              + "</script> \n");
        // The footer is written last, after the page body and script.
        writeFooterIfBhtml(request, response, user, db);
    }

    @Override
    public String getServletInfo() {

        return "Servlet/Page Admin_UserActivityCurve";
    }

}
