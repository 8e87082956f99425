/*
 * Writes the HTML page for VAT analysis: menu, toolbar, heading, filters and summary, then a form
 * whose action Fin_VATAnalyzergeter.jsp is a URL pattern of the VAT table servlet, two empty divs
 * and a script. The form names prefix+datatarget as its target and prefix+drawchart as its
 * callback. That function draws a line chart from the first table inside the data target into
 * prefix+charttarget. checkAccess and checkPermission with code "73" run before anything is
 * written.
 */
package unnamed;

import java.io.PrintWriter;

import javax.servlet.annotation.WebServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

@WebServlet(name = "Fin_VATAnalyzer", urlPatterns = {"/Fin_VATAnalyzer", "/Fin_VATAnalyzer.jsp", "/Fin_VATAnalyzer.php"})
public class VatAnalyzerReport extends BaseServlet {

    @Override
    public void generate(HttpServletRequest request, HttpServletResponse response, DatabaseConnection db, UserSession userSession) throws Exception {

        String table = "";

        // The prefix returned here goes into every element id, the hidden scriptname field and the
        // chart function name, so the form attributes and the script point at the same elements.
        String prefix = getPrefix(request);
        PrintWriter out = null;
        out = response.getWriter();

        setup(request, response);
        checkAccess(request, response, userSession, db);

        checkPermission(request, response, userSession, db, "73", true);
        writeMenu(request, response);
        writeToolbar(request, response, userSession, db);
        write(out, "<h1  class=\"redcolor underline\"> <span class=\"hideonprint\">Finance:::</span> VAT Analysis</h1>\n");
        writeFilters(request, response, userSession);
        writeSummary(request, response, userSession);

        // The hidden scriptname field carries the prefix to the data request, where the VAT table
        // servlet passes it to setScriptName.
        write(out, "  <div    >\n                      <form class=\"right bhtml_xslt\" callback=\"" + prefix + "drawchart\" action=\"Fin_VATAnalyzergeter.jsp\" target=\"" + prefix + "datatarget\"   dataType=\"html\">\n"
                + "                      <input  type=\"hidden\" name=\"scriptname\" value=\"" + prefix + "\"/>\n"
                + "                    \n"
                + "                    \n"
                + "                      <input  type=\"hidden\" name=\"t\" value=\"1\"/>\n");

        writeCurrencyFields(out, userSession, prefix);
        writeOptions(request, response);


        // The Grouping select, filled by groupingOptions(), sends the value the VAT table servlet
        // passes to DateUtil after turning an empty value into "0". In the script, the Y-axis
        // title gets the selected currency's valuename appended when the CurrencyID field is
        // non-empty. Width and height come from the chart div's attributes or, when filter gives
        // 0, from the nearest .mdi-content ancestor; they are stored back on the div, width with a
        // px suffix and height without, so a later call finds them set. drawLineChart then gets
        // the first table, the div id, the size and the titles.
        write(out,
                ""
                + "                               \n"
                + "                       \n"
                + "                           \n"
                + "                         <p>  \n"
                + "                            Aggregate By"
                + "<select name=\"Grouping\" id=\"" + prefix + "Grouping\">\n" + groupingOptions() + "\n</select> <input type=\"submit\" class=\"Button\" value=\"Fetch Data\"  />\n"
                + "      \n"
                + "                              </p>\n"
                + "                    </form>\n"
                + "                    \n"
                + "                <div class=\"datatarget\"  chartwidth=\"\" chartheight=\"\" id=\"" + prefix + "charttarget\">\n"
                + "                </div> \n"
                + "                 <div class=\"clear\"></div>         \n"
                + "               <div class=\"datatarget\" id=\"" + prefix + "datatarget\"></div>\n"
                + "                         \n"
                + "                            \n"
                + "                          \n"
                + "                      \n"
                + "                 </div>\n"
                + "                  <div class=\"clear\"></div>\n"
                + "               <script>\n"
                + "\t\t\t\t   function " + prefix + "drawchart()\n"
                + "\t{\t\t\t\n"
                + "\t//alert('Draw chart caled');\n"
                + "\t//return;\n"
                + "\tvar titleY='Amount';\n"
                + "\tif($$$('" + prefix + "CurrencyID')!=\"\") titleY+=' ('+getelementattr($$('" + prefix + "CurrencyID'),'valuename')+')';\n"
                + "var par=$('#" + prefix + "charttarget');\n"
                + "var ctable=$('#" + prefix + "datatarget');\n"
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
                + "  drawLineChart(\n"
                + "\t\t\t\t$('table',$('#" + prefix + "datatarget')).eq(0)\n"
                + "\t\t\t\t,par.attr('id')\n"
                + "\t\t\t\t,w\n"
                + "\t\t\t\t,h\n"
                + "\t\t\t\n"
                + "\t\t\t\t,titleY\n"
                + "\t\t\t\t,'Date'\n"
                + "\t\t\t\t,'VAT Analyzer'\n"
                + "\t\t\t\t\n"
                + "\t\t\t\t);\n"
                + "\t\t}\n"
                + "\n"
                + "</script>    \n");

        writeFooter(request, response, userSession, db);

    }

    @Override
    public String getServletInfo() {
        return "Servlet/Page Fin_VATAnalyzer";
    }
}
