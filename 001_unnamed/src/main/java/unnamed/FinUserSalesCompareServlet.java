/*
 * Renders the form page for comparing the sales of several users over chosen date periods,
 * together with the client script that charts the result. The form posts to
 * Fin_UserSalesComparegeter.jsp, which builds the comparison table; the form names datatarget as
 * its target, with dataType html. It then calls a callback function generated here as scriptName
 * plus drawchart. That function prepends a heading to datatarget, sizes the chart, and draws a
 * line chart of the first table in datatarget into the charttarget div. The callback attribute and
 * the function name are both built from scriptName, so they must stay in step.
 */
package unnamed;

import java.io.PrintWriter;

import javax.servlet.annotation.WebServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

@WebServlet(name = "Fin_UserSalesCompare", urlPatterns = {"/Fin_UserSalesCompare", "/Fin_UserSalesCompare.jsp", "/Fin_UserSalesCompare.php"})
public class FinUserSalesCompareServlet extends BaseServlet {
    @Override
    public void writePage(HttpServletRequest req, HttpServletResponse res, DatabaseConnection con, UserSession session) throws Exception {
        String params = "";
        String scriptName = getScriptName(req);
        PrintWriter out = res.getWriter();

        // render_layout
        setCacheHeaders(req, res);
        writeHeaderLinks(req, res, session, con);
        // Uses the same layout argument as the comparison data servlet.
        writeLayoutPage(req, res, session, con, "72", true);

        // defaultViewPage
        beginViewPage(req, res);
        writePageHeader(req, res, session, con);
        writeText(out, "  <h1  class=\"redcolor underline\"> <span class=\"hideonprint\">Finance:::</span>" + session.getUserLabel() + "s " + session.getSalesLabel() + " Comparison</h1>\n");
        writeOrganisation(req, res, session);
        writeMenu(req, res, session);
        // The hidden scriptname field sends this page's prefix along with the form data.
        writeText(out, " <div   >\n" +
                "                      <form class=\"right bhtml_xslt\" callback=\"" + scriptName + "drawchart\" action=\"Fin_UserSalesComparegeter.jsp\" target=\"" + scriptName + "datatarget\"   dataType=\"html\">\n" +
                "                      <input  type=\"hidden\" name=\"scriptname\" value=\"" + scriptName + "\"/>\n" +
                "");

        // Currency fields are written inside the form. The chart script reads the scriptName
        // CurrencyID element to extend the axis title.
        writeCurrencyFields(out, session, scriptName);
        writeText(out, "\n" +
                "                    \n" +
                "                      <input  type=\"hidden\" name=\"t\" value=\"1\"/>\n" +
                "                    \n" +
                "                         <label>Select Prefered " + session.getUserLabel() + "s:\n" +
                "                                          <input class=\"valid PopupControl multiselect\" errmsg=\"Select The &lt;span class='UserLabel' /&gt;s by clicking on the select button\" name=\"UserID\"  popupclass=\"userpicker\"  type=\"text\" id=\"" + scriptName + "UserIDs\"  readonly=\"readonly\" value=\"");
        // The user picker is read-only and is filled by the userpicker popup. As a multiselect,
        // its UserID value is the list that the data servlet splits on commas. It is prefilled
        // from the ID parameter, escaped with escapeXml.
        if (isValidString(getParamRaw(req, "ID"))) {
            writeText(out, escapeXml(getParamRaw(req, "ID")));
        }
        writeText(out, "\" /></span> \n" +
                "                                            </label>\n" +
                "                                           <p id=\"" + scriptName + "Description\"></p>\n" +
                "\t\t\t\t\t\t\t\n");

        writeDateFields(req, res);
        // DateObject values are column names that the data servlet wraps as DATE(`...`); DateTime
        // is checked by default. CompareBy 1 sums invoice totals plus VAT and 2 sums receipts, and
        // the select's label attribute becomes the chart's Y-axis title. In the script, a chart
        // width or height that filters to 0 is taken from the enclosing .mdi-content element and
        // stored back on charttarget, so later draws reuse it.
        writeText(out, "                               \n" +
                "    <p><span>Date Parameter To Use:</span>            \n" +
                " <input type=\"radio\" name=\"DateObject\" value=\"DateTime\"  checked    />\n" +
                "Value Date  &nbsp;&nbsp;&nbsp;&nbsp;<input type=\"radio\" name=\"DateObject\" value=\"DateTimeWritten\"  />\n" +
                "Date Written \n" +
                "      </p>\n" +
                "<label>Compare Using:<select name=\"CompareBy\" id=\"" + scriptName + "CompareBy\" label=\"" + session.getInvoiceLabel() + " Amount\"><option value=\"1\">" + session.getInvoiceLabel() + " Amount</option><option value=\"2\">Payment Received</option></select>" +
                "</label>" +
                "                         <p>  \n" +
                "                            Aggregate By<select name=\"Grouping\" id=\"" + scriptName + "Grouping\">\n" + buildGroupingOptions() + "\n" +
                "</select> <input type=\"submit\" class=\"Button\" value=\"Fetch Data\"  />\n" +
                "      \n" +
                "                              </p>\n" +
                "                    </form>\n" +
                "                 <div class=\"datatarget\" chartwidth=\"\" chartheight=\"\" id=\"" + scriptName + "charttarget\">\n" +
                "                </div> \n" +
                "                 <div class=\"clear\"></div>                 \n" +
                "               <div class=\"datatarget\" id=\"" + scriptName + "datatarget\"></div>\n" +
                "\n" +
                "                            <div class=\"clear\"></div>\n" +
                "                          \n" +
                "                      \n" +
                "                        </div>\n" +
                "               <script>\n" +
                "\t\t\t\t   function " + scriptName + "drawchart()\n" +
                "\t{\t\t\t\n" +
                "\t//alert('Draw chart caled');\n" +
                "\t//return;\n" +
                "var \ttitleY=$('#" + scriptName + "CompareBy').attr('label');\n" +
                "\tif($$$('" + scriptName + "CurrencyID')!=\"\") titleY+=' ('+getelementattr($$('" + scriptName + "CurrencyID'),'valuename')+')';\n" +
                "\t\n" +
                "var par=$('#" + scriptName + "charttarget');\n" +
                "var ctable=$('#" + scriptName + "datatarget');\n" +
                "ctable.prepend('                      <h3 class=\"name underline\">Chart Table</h3>  ');\n" +
                "\n" +
                "\n" +
                "var w=filter(par.attr('chartwidth'));\n" +
                "if(w==0)\n" +
                "{\n" +
                "w=filter(par.parents('.mdi-content').eq(0).css('width'));\n" +
                " par.attr('chartwidth',w+'px' );\n" +
                " }\n" +
                "\n" +
                "var h=filter(par.attr('chartheight'));\n" +
                "if(h==0) \n" +
                "{\n" +
                "h=filter(par.parents('.mdi-content').eq(0).css('height'));\n" +
                "par.attr('chartheight',h );\n" +
                "}\n" +
                "//alert(w+' '+h);\n" +
                "\n" +
                "  drawLineChart(\n" +
                "\t\t\t\t$('table',$('#" + scriptName + "datatarget')).eq(0)\n" +
                "\t\t\t\t,par.attr('id')\n" +
                "\t\t\t\t,w\n" +
                "\t\t\t\t,h\n" +
                "\t\t\t\n" +
                "\t\t\t\t,titleY\n" +
                "\t\t\t\t,'Date'\n" +
                "\t\t\t\t,UserPreferences['UserLabel']+'s '+UserPreferences[\"SalesLabel\"]+'  Comparison'\n" +
                "\t\t\t\t\n" +
                "\t\t\t\t);\n" +
                "\t\t}\n" +
                "\n" +
                "</script>  \n");


        // The footer is written last, after the inline script.
        writeFooterIfBhtml(req, res, session, con);
    }

    @Override
    public String getServletInfo() {
        return "Servlet/Page Fin_UserSalesCompare";
    }

}
