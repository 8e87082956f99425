/*
 * Renders the usage-comparison page: a form for picking raw materials and a Grouping, two empty
 * target divs, and an inline script that charts the returned data. The form sends its fields, with
 * t=1, to RawM_DemandComparegeter.jsp. Its target and callback attributes name this page's
 * datatarget div and drawchart function, and each of these names carries the scriptname prefix.
 * drawchart then reads the first table inside the datatarget div and passes it to drawLineChart,
 * sized from the chart div or its enclosing .mdi-content element.
 */
package unnamed;

import java.io.PrintWriter;

import javax.servlet.annotation.WebServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Line Chart comparing usage of different Raw Materials
 *
 */
@WebServlet(name = "RawM_DemandCompare", urlPatterns = {"/RawM_DemandCompare", "/RawM_DemandCompare.jsp", "/RawM_DemandCompare.php"})
public class DemandCompareServlet extends BaseServlet {

@Override
public void writePage(HttpServletRequest request, HttpServletResponse response, DatabaseConnection db, UserSession session) throws Exception {
	String scriptname = "";
	scriptname = getScriptName(request);
	PrintWriter out = response.getWriter();
	initResponse(request, response);
	writeTopBar(request, response, session, db);
	checkAccess(request, response, session, db, "123", true);
	setCacheHeaders(request, response);
 // Page text is written only after the access check, cache headers and optional layout, and
 // writeFooterIfBhtml ends the page as the last call.
 writeLayoutIfBhtml(request, response, session, db);

  writeText(out, "<h1  class=\"redcolor underline\"> Raw Material:::RawMaterial Usage Comparison</h1>\n");
    // This write stops inside the value attribute of the readonly RawMaterialID field and leaves
    // it open for the optional prefill below, so the user cannot type the IDs and they come from
    // the Select popup or that prefill.
    writeLeftMenu(request, response, session); writeSideMenu(request, response, session); writeText(out, "  <div   >\n"
                      + "                      <form class=\"right bhtml_xslt\" callback=\"" + scriptname + "drawchart\" action=\"RawM_DemandComparegeter.jsp\" target=\"" + scriptname + "datatarget\"  xslt=\"Prod_DemandComparegeter.xsl\" dataType=\"html\">\n"
                      + "                      <input  type=\"hidden\" name=\"scriptname\" value=\"" + scriptname + "\"/>\n"
                      + "                    \n"
                      + "                    \n"
                      + "                      <input  type=\"hidden\" name=\"t\" value=\"1\"/>\n"
                      + "                    \n"
                      + "                         <label>Select Preferred RawMaterials:\n"
                      + "                                          <input class=\"valid\" errmsg=\"Select The  RawMaterial by clicking on the select button\" name=\"RawMaterialID\" type=\"text\" id=\"" + scriptname + "RawMaterialID\"  readonly=\"readonly\" value=\"");

// The ID request parameter goes through escapeXml before it becomes the initial value, so a quote
// in it cannot end the attribute.
if (isValidString(getParamRaw( request, "ID"))) {
    writeText(out, escapeXml(getParamRaw( request, "ID")));
}

// The leading quote closes the value attribute opened above. The Select button opens the popup
// named 'productpop2', and the Description paragraph carries the scriptname prefix like the other
// ids here.
writeText(out, "\" /></span><input name=\"\" type=\"button\" value=\"Select\" class=\"Button\" title=\"Click to select a Registered RawMaterial\" onclick=\"showpopup(this,'productpop2');  \"/>  \n"
                      + "                                            </label>\n"
                      + "                                           <p id=\"" + scriptname + "Description\"></p>\n");

// === RawMaterial multiple select popup ===
writeCurrencyFields(out, session, scriptname);
writePageScripts(request, response);

  // The Grouping value chosen here reaches the data servlet as the "Grouping" parameter, where a
  // blank one becomes "0". In drawchart the Y-axis title becomes 'Qty Used ' whenever the field
  // named scriptname plus CurrencyID is not empty. When filter() yields 0 for chartwidth, the
  // width of the closest .mdi-content ancestor is used and stored back with a px suffix, and
  // chartheight is handled the same way but stored without one, so later draws reuse the first
  // size. Each call also prepends another Chart Table heading to the datatarget div.
  writeText(out, "\n"
                      + "                           \n"
                      + "                         <p>  \n"
                      + "                            Aggregate By<select name=\"Grouping\" >\n" + getGroupingOptions() + "\n"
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
                      + "\tvar titleY='Qty';\n"
                      + "\tif($$$('" + scriptname + "CurrencyID')!=\"\") titleY+=' Used ';\n"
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
                      + "\t\t\t\t,UserPreferences[\"RawMaterialLabel\"]+' Usage Comparison'\n"
                      + "\t\t\t\t\n"
                      + "\t\t\t\t);\n"
                      + "\t\t}\n"
                      + "\n"
                      + "</script>  \n");
// The search popup writer gets the same scriptname as the form fields above.
ProductSearchPopupWriter.writeProductSearchPopup(out, session, scriptname);
writeFooterIfBhtml(request, response, session, db);
} 

@Override
public String getServletInfo() {
    return "Servlet/Page "+"RawM_DemandCompare";  }
  }
