/*
 * Writes a stock picker popup as one block of HTML and inline script, with every element id and
 * script function name prefixed by scriptName so that several copies can share one page. When the
 * document is ready, the script turns the prefixed stockpop div into a modal popup. The search
 * form's target, xslt and callback attributes name the contents div, StockPop.xsl and the prefixed
 * callback function. That callback tags the first filter header cell inside the contents div.
 * Clicking a row passes it to the prefixed updatecart function and then hides the popup.
 */
package unnamed;

import java.io.PrintWriter;

public class InvoicePopupWriter {

    /**
     * scriptName is pasted verbatim into element ids, JavaScript function names and quoted script
     * strings, so it must be usable as an identifier fragment. For example, "inv1" yields the div
     * id inv1stockpop, the form id inv1StockItemsPop and the functions inv1callback and
     * inv1stockclicked.
     */
    public static void writeStockPopup(PrintWriter out, UserSession session, String scriptName) {
        // The script comes before the popup div, but its lookup of the stockpop element runs
        // inside $(document).ready, so the div already exists when it is found. In both functions,
        // try/catch means a missing filter header or a missing updatecart function does not stop
        // the row click from hiding the popup.
        out.write("<script type=\"text/javascript\">\n"
                + "\n"
                + "$(document).ready(function(){\n"
                + "var tchild=$$('" + scriptName + "stockpop');\n"
                + "//alert(tchild.title);\n"
                + "var child=createmodalpopups(tchild.id,tchild.title);\n"
                + "});\n"
                + "\n"
                + "function " + scriptName + "callback()\n"
                + "{\n"
                + "try{\n"
                + "// advtablesorter thead row2 col3 \n"
                + "var filetr=$('.tableFilter_header',$('#" + scriptName + "stockpopcontents'))"
                + ".children('th').eq(0).children().eq(0);"
                + "filetr.attr('id','" + scriptName + "DescriptionFilter');\n"
                + "if(!issmallscreen)  filetr.attr('style','max-width:200px; width:200px');                                \n"
                + "}catch(error){}\n"
                + "}\n"
                + "\n"
                + "//still going to be challenging for same function loaded multiple times\n"
                + "function " + scriptName + "stockclicked(tr)\n"
                + "{\n"
                + "   try{" + scriptName + "updatecart($(tr));}catch(exception){}\n"
                + "\tMDI.get(tr).hide2();\n"
                + "}\n"
                + "</script>\n"
                + "\n"
                + "\n"
                + "\n"
                + "<div title=\" Search/Select an item\" id=\"" + scriptName + "stockpop\"  class=\"popups stockpop\">\n"
                + "<div class=\"scrolltable\">                 \n"
                + "<div id=\"" + scriptName + "stockpopcontents\" class=\"datatarget\"> </div>    \n"
                + "</div>\n"
                + "    <p  class=\"link right  hideonprint\"  title=\"Toggle  Search\" onclick=\"toggle('" + scriptName + "stocksearchid" + "','" + scriptName + "minusst" + "')\"><span >SEARCH/LOAD from Server </span><img  id=\"" + scriptName + "minusst" + "\" src=\"res/images/minus.gif\" alt=\" \" /> </p>\n"
                + "\t<div id=\"" + scriptName + "stocksearchid" + "\" class=\"searchdivs\" style=\" \">\n"
                + "  <form id=\"" + scriptName + "StockItemsPop\" callback=\"" + scriptName + "callback\" method=\"post\"  class=\"right\"  xslt=\"StockPop.xsl\" action=\"StockPopgeter.jsp\" target=\"" + scriptName + "stockpopcontents\">\n"
                + "        <input name=\"scriptname\"  type=\"hidden\"  value=\"" + scriptName + "\"   />        \n"
                + "  <label>Stocks ID: <input name=\"ID\" type=\"text\"  value=\"\" />  </label>\n"
                + "  \n"
                + "<input name=\"WareHouseID\" type=\"hidden\"  value=\"\" id=\"" + scriptName + "SearchWareHouseID\" /> \n"
                + "  <label>Product: <input name=\"Product\" type=\"text\"  value=\"\" />  </label>\n"
                + "    <input type=\"submit\" name=\"formsubmit\"  class=\"Button\" value=\"Fetch Data\" />\n"
                + "  \n"
                + "  </form>\n"
                + "      </div>\n"
                + "                     \n"
                + "</div>\n");

    }
}
