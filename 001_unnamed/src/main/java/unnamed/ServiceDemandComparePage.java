/*
 * Renders the page for comparing the demand of several services; it writes only markup and script,
 * and the numbers come from the Admin_ServDemandComparegeter request that the form names as its
 * action. After the header and an access check for code 66, it writes a form holding the chosen
 * service IDs, currency fields, a date range and a grouping choice. Two empty target divs follow,
 * with a drawchart function that turns the returned table into a line chart. The service picker
 * popup is written last, before the footer.
 */
package unnamed;

import java.io.PrintWriter;

import javax.servlet.annotation.WebServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

@WebServlet(name = "Admin_ServDemandCompare", urlPatterns = { "/Admin_ServDemandCompare", "/Admin_ServDemandCompare.jsp", "/Admin_ServDemandCompare.php"})
public class ServiceDemandComparePage extends BaseServlet {

    @Override
    public void writePage(HttpServletRequest request,HttpServletResponse response, DatabaseConnection db,UserSession user) throws Exception
    {
        String extra = "";
        // Prefixes every element id and the chart function name written below, and is sent back in
        // the hidden scriptname field, so the script finds this page's own elements by it.
        final String pageScriptName=getScriptName(request);
        PrintWriter out = response.getWriter();

        // 1 write common header first
        writeCommonHeader(request, response);
        writeNavigation(request, response, user, db);
        String Priviledges = "66";
        boolean Refresh = true;
        // Runs before any page body is written; the comparison data servlet checks the same code
        // 66.
        checkAnyAccessCode(request, response, user, db, Priviledges, Refresh);

        setCacheHeaders(request, response);

        writeTopLinks(request, response, user, db);

        writeText(out,"<h1  class=\"redcolor underline\"> <span class=\"hideonprint\">Admin:::</span>"+user.getServiceLabel()+"s Demand Comparison</h1>\n");

        writeSideMenu(request, response, user);
        writeSideBar(request, response, user);
        writeText(out, "  <div   >\n"
                +                 "                      <form class=\"right bhtml_xslt\" callback=\""+pageScriptName+"drawchart\" action=\"Admin_ServDemandComparegeter.jsp\" target=\""+pageScriptName+"datatarget\"  xslt1=\"Admin_ServDemandComparegeter.xsl\" dataType=\"html\">\n"
                +                 "                      <input  type=\"hidden\" name=\"scriptname\" value=\""+pageScriptName+"\"/>\n"
                +                 "                    \n"
                +                 "                    \n"
                +                 "                      <input  type=\"hidden\" name=\"t\" value=\"1\"/>\n"
                +                 "                    \n"
                +                 "                         <label>Select Preferred "+user.getServiceLabel()+"s:\n"
                +                 "                                          <input class=\"valid\" errmsg=\"Select The  "+user.getServiceLabel()+" by clicking on the select button\" name=\"ServiceID\" type=\"text\" id=\""+pageScriptName+"ServiceID\"  readonly=\"readonly\" value=\"");
        // Pre-fills the read-only ServiceID box from the ID parameter, escaping & first so the
        // entities added by the later replaces are not escaped again; for example a"b<c becomes
        // a&quot;b&lt;c.
        if (isValidString(getParamRaw(request,"ID"))){ writeText(out, getParamRaw(request,"ID").replace("&","&amp;").replace("\"","&quot;").replace("<","&lt;").replace(">","&gt;")); }
        // The Select button opens the popup named servicepop2; the box itself is read-only, so IDs
        // reach it only from that popup or from the ID parameter.
        writeText(out,"\" /></span><input name=\"\" type=\"button\" value=\"Select\" class=\"Button\" title=\"Click to select a Registered "+user.getServiceLabel()+"\" onclick=\"showpopup(this,'servicepop2');  \"/>  \n"
                +                 "                                            </label>\n"
                +                 "                                           <p id=\""+pageScriptName+"Description\"></p>\n");
        writeCurrencyFields(out,user,pageScriptName);
        // Writes the date inputs; when no date is sent, the data servlet uses its own default
        // dates and then falls back to today for any that are still blank.
        writeDateRangeEmpty(request, response);
        // The Grouping value is sent unchanged, and the data servlet treats a blank value as 0. In
        // the script, titleY starts as Qty and gets the currency's valuename appended when the
        // CurrencyID field is not empty, giving for example Qty Invoiced (name). Width and height
        // come from the chart div's attributes. When either filters to 0, the size of the
        // enclosing .mdi-content element is used and stored back on the div, so later draws keep
        // that size. drawLineChart reads the first table inside the data target.
        writeText(out,"\n"
                +                 "                           \n"
                +                 "                         <p>  \n"
                +                 "                            Aggregate By"
                +                 "<select name=\"Grouping\" >\n"
                +   buildGroupingOptions()+"\n"
                +                 "</select>"
                +                 " <input type=\"submit\" class=\"Button\" value=\"Fetch Data\"  />\n"
                +                 "      \n" +
                "                              </p>\n"
                +                 "                    </form>\n"
                +                 "                 <div class=\"datatarget\" chartwidth=\"\" chartheight=\"\" id=\""+pageScriptName+"charttarget\">\n"
                +                 "                </div> \n"
                +                 "                 <div class=\"clear\"></div>                 \n"
                +                 "               <div class=\"datatarget\" id=\""+pageScriptName+"datatarget\"></div>\n"
                +                 "\n"
                +                 "                            <div class=\"clear\"></div>\n"
                +                 "                          \n"
                +                 "                      \n"
                +                 "                        </div>\n"
                +                 "               <script>\n"
                +                 "\t\t\t\t   function "+pageScriptName+"drawchart()\n"
                +                 "\t{\t\t\t\n"
                +                 "\t//alert('Draw chart caled');\n"
                +                 "\t//return;\n"
                +                 "\tvar titleY='Qty';\n"
                +                 "\tif($$$('"+pageScriptName+"CurrencyID')!=\"\") titleY+=' Invoiced ('+getelementattr($$('"+pageScriptName+"CurrencyID'),'valuename')+')';\n"
                +                 "var par=$('#"+pageScriptName+"charttarget');\n"
                +                 "var ctable=$('#"+pageScriptName+"datatarget');\n"
                +                 "ctable.prepend('                      <h3 class=\"name underline\">Chart Table</h3>  ');\n"
                +                 "\n"
                +                 "\n"
                +                 "var w=filter(par.attr('chartwidth'));\n"
                +                 "if(w==0)\n"
                +                 "{\n"
                +                 "w=filter(par.parents('.mdi-content').eq(0).css('width'));\n"
                +                 " par.attr('chartwidth',w+'px' );\n"
                +                 " }\n"
                +                 "\n"
                +                 "var h=filter(par.attr('chartheight'));\n"
                +                 "if(h==0) \n"
                +                 "{\n"
                +                 "h=filter(par.parents('.mdi-content').eq(0).css('height'));\n"
                +                 "par.attr('chartheight',h );\n"
                +                 "}\n"
                +                 "//alert(w+' '+h);\n"
                +                 "\n"
                +                 "  drawLineChart(\n"
                +                 "\t\t\t\t$('table',$('#"+pageScriptName+"datatarget')).eq(0)\n"
                +                 "\t\t\t\t,par.attr('id')\n"
                +                 "\t\t\t\t,w\n"
                +                 "\t\t\t\t,h\n"
                +                 "\t\t\t\n"
                +                 "\t\t\t\t,titleY\n"
                +                 "\t\t\t\t,'Date'\n"
                +                 "\t\t\t\t,UserPreferences[\"ServiceLabel\"]+' Demand Comparison'\n"
                +                 "\t\t\t\t\n"
                +                 "\t\t\t\t);\n"
                +                 "\t\t}\n"
                +                 "\n"
                +                 "</script>  \n");
        // Popup markup for the picker is written after the form and script, using the same
        // pageScriptName prefix.
        ServicePopupRenderer.writeServicePopup(out, user, pageScriptName);
        writeFooterIfBhtml(request, response, user, db);
    }

    @Override
    public String getServletInfo() {
        return "Servlet/Page Admin_ServDemandCompare";
    }
}
