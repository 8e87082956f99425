/*
 * Writes a modal search popup for stock, services or products, along with its script, into a page.
 * Every element id and generated function name starts with scriptName. On document ready the popup
 * div is made modal, and three seconds later formit sets up the search form. The form posts ID,
 * Name, scriptname and Ctype to Prod_ServPop getter page (Prod_ServPopgeter.jsp), whose XML is
 * shown through Prod_ServPop.xsl in the stockpopcontents div. The generated callback then styles
 * the first filter field.
 */
package unnamed;

import java.io.PrintWriter;

public class PriceRateWriter {

    public static void writeStockPopup(PrintWriter out, UserSession session, String scriptName, int Ctype) {

        out.write("<script type=\"text/javascript\">\n");
        out.write("//loadJavascript(\"stockpop\",\"res/js/Admin_ServPop.js\");\n");
        out.write("\n");
        out.write("$(document).ready(function(){\n");
        out.write("var tchild=$$('" + scriptName + "stockpop');\n");
        out.write("//alert(tchild.title);\n");
        out.write("var child=createmodalpopups(tchild.id,tchild.title);\n");
        out.write("setTimeout( function () { formit('" + scriptName + "Prod_ServPop');}, 3000 ); \n");
        out.write("});\n");
        out.write("function " + scriptName + "callback()\n");
        out.write("{\n");

        out.write("try{\n");

        out.write("// advtablesorter thead row2 col3 \n");

        // The selector looks inside scriptName+stockpopcontents, the div that the form below
        // targets, so the callback only touches this popup's results.
        out.write("var filetr=$('.tableFilter_header',$('#" + scriptName + "stockpopcontents'))"
                + ".children('th').eq(0).children().eq(0);");

        out.write("filetr.attr('id','" + scriptName + "DescriptionFilter');\n");
        out.write("if(!issmallscreen)  filetr.attr('style','max-width:200px; width:200px');                                \n");

        out.write("}catch(error){}\n");

        out.write("}\n");
        out.write("\n");
        out.write("//still going to be challenging for same function loaded multiple times\n");
        // stockclicked passes the clicked row and its type to the page's updatecart function, if
        // one exists, and then hides the popup that holds the row.
        out.write("function " + scriptName + "stockclicked(tr,type)\n");
        out.write("{\n");
        out.write("   try{" + scriptName + "updatecart($(tr),type);}catch(exception){}\n");
        out.write("\tMDI.get(tr).hide2();\n");
        out.write("}\n");
        out.write("</script>\n");
        out.write("\n");

        // Ctype 0: services only, 1: products only, otherwise both
        String Heading = session.getServiceLabel() + "/Product";
        String Title = session.getServiceLabel() + "/Product";
        // With a service label of, for example, Services: Ctype 0 gives Services, Ctype 1 gives
        // Product, and any other value, such as 2, keeps Services/Product.
        if (Ctype == 0) {
            Heading = session.getServiceLabel();
            Title = session.getServiceLabel();
        }
        if (Ctype == 1) {
            Heading = "Product";
            Title = "Product";
        }
        out.write("<div title=\" Search/Select  " + Heading + " Item\" id=\"" + scriptName + "stockpop\"  class=\"popups stockpop\">\n");
        out.write("\n");
        out.write("<div class=\"scrolltable\">                 \n");
        out.write("                     \n");

        out.write("<div id=\"" + scriptName + "stockpopcontents\" class=\"datatarget\"> </div>    \n");
        out.write("    <p  class=\"link right  hideonprint\"  title=\"Toggle  Search\" onclick=\"toggle('" + scriptName + "stocksearchid" + "','" + scriptName + "minusst" + "')\"><span >SEARCH/LOAD from Server </span><img  id=\"" + scriptName + "minusst\" src=\"res/images/plus.gif\" alt=\" \" /> </p>\n");
        // The search panel starts hidden with the plus icon, and the paragraph above toggles it by
        // these prefixed ids.
        out.write("\t<div id=\"" + scriptName + "stocksearchid" + "\" class=\"searchdivs\" style=\"display:none\">\n");
        // The form's target and callback attributes must name the results div and the callback
        // function written above, using the same prefix.
        out.write("  <form id=\"" + scriptName + "Prod_ServPop\" callback=\"" + scriptName + "callback\"  method=\"post\"  class=\"right\"  xslt=\"Prod_ServPop.xsl\" action=\"Prod_ServPopgeter.jsp\" target=\"" + scriptName + "stockpopcontents\">\n");
        out.write("        <input name=\"scriptname\"  type=\"hidden\"  value=\"" + scriptName + "\"   />        \n");
        // Ctype is posted back so that StockPopgetterServlet can choose whether to query products,
        // services or both.
        out.write("        <input name=\"Ctype\"  type=\"hidden\"  value=\"" + Ctype + "\"   />        \n");
        out.write("  <label>" + Heading + " ID: <input name=\"ID\" type=\"text\"  value=\"\" />  </label>\n");
        out.write("  <label>" + Title + " Name: <input name=\"Name\" type=\"text\"  value=\"\" />  </label>\n");
        out.write("    <input type=\"submit\" name=\"formsubmit\"  class=\"Button\" value=\"Fetch Data\" />\n");
        out.write("  \n");
        out.write("  </form>\n");
        out.write("</div>\n");
        out.write("</div>\n");

        out.write("\n");
        out.write("</div>\n");
    }
}
