/*
 * Builds the Supply Rate Analysis page. It writes the layout and menu for module "111", the rate
 * header and filters, and a form that posts a supplier ID, a date range and a grouping to
 * Supp_Rategeter.jsp. It then adds two empty result divs and a script that charts the returned
 * table. Every element ID and the callback name are prefixed with the value from getScriptName,
 * which ties the form, the hidden inputs, the divs and the generated drawchart function together.
 * The form's callback names that function, so the chart is drawn from the first table placed in
 * the data div.
 */
package unnamed;

import java.io.PrintWriter;

import javax.servlet.annotation.WebServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

@WebServlet(name = "Supp_Rate", urlPatterns = {"/Supp_Rate", "/Supp_Rate.jsp", "/Supp_Rate.php"})

public class SupplierRateServlet extends BaseServlet {

    @Override
    public void writePage(HttpServletRequest request, HttpServletResponse response, DatabaseConnection db, UserSession session) throws Exception {
        String sqlstring = "";

        String scriptname = getScriptName(request);
        PrintWriter out = response.getWriter();

        writeHeaders(request, response);
        writeNavigation(request, response, session, db);

        // The layout for module "111" is written before the cache headers and menu, and the page
        // body follows after them.
        writeModuleLayout(request, response, session, db, "111", true);
        setCacheHeaders(request, response);
        writeMenu(request, response, session, db);

        writeText(out, " <h1  class=\"redcolor underline\"> Supplier:::Supply Rate Analysis </h1>\n");
        writeRateHeader(request, response, session);

        writeRateFilters(request, response, session);

        // SupplierID is read-only and carries the supplierpicker popup class, so it is filled by
        // picking a supplier. Its altdata points at the supplierinfo paragraph. The hidden inputs
        // send scriptname and t=1 along with the form.
        writeText(out, "  <div   >\n"
                + "                      <form class=\"right bhtml_xslt\" callback=\"" + scriptname + "drawchart\" action=\"Supp_Rategeter.jsp\" target=\"" + scriptname + "datatarget\"  "
                + "xslt=\"Supp_Rategeter.xsl\">\n"
                + "                      <input  type=\"hidden\" name=\"scriptname\" value=\"" + scriptname + "\"/>\n"
                + "                      <input  type=\"hidden\" name=\"t\" value=\"1\"/>\n"
                + "                         <label>" + session.getSupplierLabel() + "-ID:\n"
                + "                                          <input class=\"valid PopupControl\" popupclass=\"supplierpicker\" setaltdata=\"1\" altdata=\"#" + scriptname + "supplierinfo\"  errmsg=\"Select The Supplier\\'s ID by clicking on the select button\" name=\"SupplierID\" type=\"text\" id=\"" + scriptname + "SupplierID\"  readonly=\"readonly\" value=\"");

        // The field is prefilled from the ID request parameter, escaped, only when isValidString
        // accepts it; otherwise the value stays empty.
        if (isValidString(getParamRaw(request, "ID"))) {
            writeText(out, escapeXml(getParamRaw(request, "ID")));
        }

        // The hidden Currency input holds the session currency entity. drawchart reads it by ID to
        // label the chart's amount axis.
        writeText(out, "\" /><input class=\"hide\"  id=\"" + scriptname + "SupplierCurrency\"  type=\"hidden\" name=\"Currency\" value=\"" + session.getCurrencyHtmlEntity() + "\"></span>"
                + "                                            </label>\n"
                + "                                           <p id=\"" + scriptname + "supplierinfo\"></p>\n"
                + "\n");

        writeDateRangeEmpty(request, response);
        // Aggregate By offers the options from getGroupingOptions, and the chosen value is posted
        // as Grouping.
        writeText(out, "                         <p>  \n"
                + "                            Aggregate By<select name=\"Grouping\" id=\"" + scriptname + "Grouping\">\n"
                + getGroupingOptions() + "\n"
                + "</select> <input type=\"submit\" class=\"Button\" value=\"Fetch Data\"  />\n"
                + "      \n"
                + "                              </p>\n"
                + "                    </form>\n"
                // plot charts.
                + "                 <div class=\"datatarget\" chartwidth=\"\" chartheight=\"\" id=\"" + scriptname + "charttarget\">\n"
                + "                </div> \n"
                + "                 <div class=\"clear\"></div>               \n"
                + "               <div class=\"datatarget\" id=\"" + scriptname + "datatarget\"></div>\n"
                + "                           \n"
                + "                            <div class=\"clear\"></div>\n"
                + "                          \n"
                + "                      \n"
                + "                        </div>\n");

        // drawchart first prepends a heading to the data div. When the chart div's stored width,
        // passed through filter, is 0, it takes the enclosing .mdi-content width and saves it on
        // the chartwidth attribute with a px suffix. Height is handled the same way but saved
        // without px. Later calls reuse the saved values, and the first table in the data div is
        // what gets charted.
        writeText(out, "               <script>\n"
                + "\t\t\t\t   function " + scriptname + "drawchart()\n"
                + "\t{\t\t\t\n"
                + "\t//alert('Draw chart caled');\n"
                + "var par=$('#" + scriptname + "charttarget');\n"
                + "var ctable=$('#" + scriptname + "datatarget');\n"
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
                + "\n"
                + "  drawAreaChart(\n"
                + "\t\t\t\t$('table',$('#" + scriptname + "datatarget')).eq(0)\n"
                + "\t\t\t\t,par.attr('id')\n"
                + "\t\t\t\t,w\n"
                + "\t\t\t\t,h\n"
                + "\t\t\t\t,'Amount ('+$$$('" + scriptname + "SupplierCurrency')+')'\n"
                + "\t\t\t\t,'Date'\n"
                + "\t\t\t\t,'Supply Rate Analysis  '\n"
                + "\t\t\t\t);\n"
                + "\t\t}\n"
                + "\n"
                + "</script>  \n");

        // Closes the page with the footer, which writeFooterIfBhtml may or may not write.
        writeFooterIfBhtml(request, response, session, db);
    }

    @Override
    public String getServletInfo() {
        return "Servlet/Page" + " Supp_Rate";
    }
}
