/*
 * Renders the form page for one user's sales curve, together with the client script that charts
 * it. The form posts to Fin_UserSalesCurvegeter.jsp, naming Fin_UserSalesCurvegeter.xsl as its
 * stylesheet and datatarget as its target. It then calls the scriptName drawchart callback, which
 * prepends a heading to datatarget, sizes the chart, and draws an area chart of the first table in
 * datatarget into charttarget. The user picker writes its details into the userinfo span, and the
 * user popup markup is added after the script and before the footer.
 */
package unnamed;

import java.io.PrintWriter;

import javax.servlet.annotation.WebServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

@WebServlet(name = "Fin_UserSalesCurve", urlPatterns = {"/Fin_UserSalesCurve", "/Fin_UserSalesCurve.jsp", "/Fin_UserSalesCurve.php"})
public class FinUserSalesCurveServlet extends BaseServlet {
    @Override
    public void writePage(HttpServletRequest req, HttpServletResponse res, DatabaseConnection con, UserSession session) throws Exception {
        String params = "";
        String scriptName = getScriptName(req);
        PrintWriter out = res.getWriter();

        // render_layout
        setCacheHeaders(req, res);
        writeHeaderLinks(req, res, session, con);
        writeLayoutPage(req, res, session, con, "71", true);

        // defaultViewPage
        beginViewPage(req, res);
        writePageHeader(req, res, session, con);
        writeText(out, " <h1  class=\"redcolor underline\"> <span class=\"hideonprint\">Admin:::</span>" + session.getUserLabel() + "s " + session.getSalesLabel() + " Curve </h1>\n");
        writeOrganisation(req, res, session);
        writeMenu(req, res, session);
        // The callback attribute and the script's function name are both built from scriptName, so
        // they must match for the chart to be drawn.
        writeText(out, " <div   >\n" +
                "                      <form class=\"right bhtml_xslt\" callback=\"" + scriptName + "drawchart\" action=\"Fin_UserSalesCurvegeter.jsp\" target=\"" + scriptName + "datatarget\"  xslt=\"Fin_UserSalesCurvegeter.xsl\">\n" +
                "                    \n" +
                "                    \n" +
                "                      <input  type=\"hidden\" name=\"t\" value=\"1\"/>\n" +
                "                    \n");

        // The currency fields supply the CurrencyID element that the script checks to extend the
        // axis title.
        writeCurrencyFields(out, session, scriptName);
        writeText(out, "                    \n" +
                "                         <label>" + session.getUserLabel() + "ID:\n" +
                "                                          <input class=\"valid PopupControl\" errmsg=\"Select The " + session.getUserLabel() + " by clicking on the select button\" name=\"UserID\"  popupclass=\"userpicker2\" setaltdata=\"1\" altdata=\"#" + scriptName + "userinfo\"  type=\"text\" id=\"" + scriptName + "UserID\"  readonly=\"readonly\" value=\"");
        // The single-user picker uses the userpicker2 popup and, through setaltdata and altdata,
        // points at the userinfo span below. It is prefilled from the ID parameter, escaped with
        // escapeXml.
        if (isValidString(getParamRaw(req, "ID"))) {
            writeText(out, escapeXml(getParamRaw(req, "ID")));
        }
        writeText(out, "\" /> \n" +
                "                                          \n" +
                "                                           <br/>\n" +
                "               <span id=\"" + scriptName + "userinfo\"></span>\n" +
                "                                            </label>\n" +
                "\n" +
                "                         <label>Percentage Commission:  <input   name=\"Commission\"  type=\"text\"  value=\"");
        // Commission is echoed back as typed, escaped with escapeXml, with no range check on this
        // page.
        if (isValidString(getParamRaw(req, "Commission"))) {
            writeText(out, escapeXml(getParamRaw(req, "Commission")));
        }
        writeText(out, "\" /> \n" +
                "                                            </label>\n" +
                "\n");

        writeDateFields(req, res);
        // DateObject offers DateTime, checked by default, or DateTimeWritten as the date column.
        // In the script, titleY is Amount, extended with the invoice label and the currency's
        // valuename only when a currency is chosen. A width or height that filters to 0 is taken
        // from the enclosing .mdi-content element and stored back on charttarget, so later draws
        // reuse it.
        writeText(out, "                           \n" +
                "    <p><span>Date Parameter To Use:</span>            \n" +
                " <input type=\"radio\" name=\"DateObject\" value=\"DateTime\"  checked    />\n" +
                "Value Date  &nbsp;&nbsp;&nbsp;&nbsp;<input type=\"radio\" name=\"DateObject\" value=\"DateTimeWritten\"  />\n" +
                "Date Written \n" +
                "      </p>\n" +
                "                           \n" +
                "                         <p>  \n" +
                "                            Aggregate By<select name=\"Grouping\" id=\"" + scriptName + "Grouping\">\n" + buildGroupingOptions() + "\n" +
                "</select> <input type=\"submit\" class=\"Button\" value=\"Fetch Data\"  />\n" +
                "      \n" +
                "                              </p>\n" +
                "                    </form>\n" +
                "                   <div class=\"datatarget\" chartwidth=\"\" chartheight=\"\" id=\"" + scriptName + "charttarget\">\n" +
                "                </div> \n" +
                "                 <div class=\"clear\"></div>                  \n" +
                "               <div class=\"datatarget\" id=\"" + scriptName + "datatarget\"></div>\n" +
                " \n" +
                "                            <div class=\"clear\"></div>\n" +
                "                          \n" +
                "                      \n" +
                "                        </div>\n" +
                "               <script>\n" +
                "\t\t\t\t   function " + scriptName + "drawchart()\n" +
                "\t{\t\t\t\n" +
                "\t//alert('Draw chart caled');\n" +
                "var titleY='Amount';\n" +
                "\tif($$$('" + scriptName + "CurrencyID')!=\"\") titleY+=' " + session.getInvoiceLabel() + " ('+getelementattr($$('" + scriptName + "CurrencyID'),'valuename')+')';\n" +
                "\t\n" +
                "var par=$('#" + scriptName + "charttarget');\n" +
                "\n" +
                "var ctable=$('#" + scriptName + "datatarget');\n" +
                "ctable.prepend('                      <h3 class=\"name underline\">Chart Table</h3>  ');\n" +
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
                "  drawAreaChart(\n" +
                "\t\t\t\t$('table',$('#" + scriptName + "datatarget')).eq(0)\n" +
                "\t\t\t\t,par.attr('id')\n" +
                "\t\t\t\t,w\n" +
                "\t\t\t\t,h\n" +
                "\t\t\t\t,titleY\n" +
                "\t\t\t\t,'Date'\n" +
                "\t\t\t\t,'User '+UserPreferences[\"SalesLabel\"]+' Curve'\n" +
                "\t\t\t\t\n" +
                "\t\t\t\t);\n" +
                "\t\t}\n" +
                "\n" +
                "</script>  \n");

        UserPopupRenderer.renderUserPopup(this, req, res, session);
        writeFooterIfBhtml(req, res, session, con);
    }

    @Override
    public String getServletInfo() {
        return "Servlet/Page Fin_UserSalesCurve";
    }

}
