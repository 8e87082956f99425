/*
 * Writes a product search popup with a scriptName prefix, along with its script, into a page.
 * writeProductPopup first writes a ready handler that makes the popup div modal. It then calls
 * writeProductClickedScript for the row-click and callback functions, and finally writes the
 * markup. FormPartRenderer overrides only writeProductClickedScript. The form posts to
 * Prod_Popgetter.jsp, and the result, rendered through Prod_Pop.xsl, goes into the
 * Productpopcontents div.
 */
package unnamed;

import java.io.PrintWriter;

public class ProductPopupWriter {

    /**
     * The generated click handler reads the clicked row's cells. For example, cells A, 17, Pen put
     * 17 into scriptName+ProductID and A ::: Pen into scriptName+productinfo, so the page is
     * expected to hold both elements.
     */
    public void writeProductClickedScript(PrintWriter out, UserSession session, String scriptName) {
        out.write("function " + scriptName + "productclicked(a)\n");
        out.write("{\n");
        out.write("\tchildren=$(a).children(\"td\");\n");
        out.write(" \t\t\t\t\t\t//alert([0].innerHTML+\"\");\n");
        out.write(" \t\t\t\t\t\t\t\t  $$('" + scriptName + "ProductID').value=children[1].innerHTML+\"\";\n");
        out.write(" \t\t\t\t\t\t\t\t  $$('" + scriptName + "productinfo').innerHTML=children[0].innerHTML+\" ::: \"+children[2].innerHTML;");
        out.write(" \t\t\t\t\t\t\t\t  \n");
        // MDI.get(a) finds the popup from the clicked row, so the handler needs no id.
        out.write("\tMDI.get(a).hide();\n");
        out.write("}\n");

        // The default callback does nothing, but it is still defined because the form below names
        // scriptName+callback as its callback.
        out.write("function " + scriptName + "callback()\n");
        out.write("{\n");
        out.write("}\n");
    }

    public void writeProductPopup(PrintWriter out, UserSession session, String scriptName) {
        out.write("<script type=\"text/javascript\">\n");
        out.write("$(document).ready(function(){\n");
        out.write("var tchild=$$('" + scriptName + "Productpop');\n");
        out.write("//alert(tchild.title);\n");
        out.write("var child=createmodalpopups(tchild.id,tchild.title);\n");
        out.write("});\n");

        out.write("\n");

        // This is called through the instance, so an override, such as FormPartRenderer's,
        // replaces both the click handler and the callback.
        writeProductClickedScript(out, session, scriptName);

        out.write("</script>\n");
        out.write("\n");
        out.write("\n");
        out.write("\n");
        out.write("<div title=\" Search/Select A  Product\" id=\"" + scriptName + "Productpop\"  class=\"popups productpop\">\n");
        out.write("\n");
        out.write("<div class=\"scrolltable\">                 \n");
        out.write("            <div id=\"" + scriptName + "Productpopcontents\" class=\"popdatatarget\" ></div>\n");
        out.write("            \n");
        out.write("    <p  class=\"link right  hideonprint\"  title=\"Toggle  Search\" onclick=\"toggle('" + scriptName + "prodsearchid" + "','" + scriptName + "minuspp" + "')\"><span >SEARCH/LOAD from Server </span><img  id=\"" + scriptName + "minuspp\" src=\"res/images/minus.gif\" alt=\" \" /> </p>\n");
        // The search panel starts hidden, so only the results div shows until the toggle paragraph
        // opens the panel.
        out.write("\t<div id=\"" + scriptName + "prodsearchid" + "\" class=\"searchdivs\" style=\"display:none \">\n");
        // The form's target, callback and id all use scriptName, and FormPartRenderer's formit
        // call depends on this id.
        out.write("      <form  id=\"" + scriptName + "Productsearchform\" class=\"right\" callback=\"" + scriptName + "callback\"  method=\"post\" xslt=\"Prod_Pop.xsl\"  action=\"Prod_Popgetter.jsp\" target=\"" + scriptName + "Productpopcontents\" name=\"Productsearchform\">\n");
        out.write("             \t\n");

        out.write("              <label>Product ID: <input name=\"ID\"  type=\"text\"  size=\"15\"  />     </label>\n");
        out.write("              \n");
        out.write("             \n");
        out.write("              \n");
        // The prefix is posted so that Prod_Popgetter echoes it as Scriptname on each Result row.
        out.write("        <input name=\"scriptname\"  type=\"hidden\"  value=\"" + scriptName + "\"   />        \n");

        out.write("        <label>Selling Price: <input name=\"Price\"  type=\"text\"   />  </label>\n");

        out.write("\n");
        out.write("              <label>Product Name: <input name=\"Name\"  type=\"text\"   />  </label>\n");
        out.write("                 \n");
        out.write("              \n");
        out.write("              \n");
        out.write("                   \n");
        out.write("        <input type=\"submit\" name=\"Productsubmit\"  class=\"Button\" value=\"Fetch Data\"   />\n");
        out.write("              \n");
        out.write("      </form>\n");
        out.write("</div>\n");
        out.write("</div>\n");
        out.write("\n");
        out.write("</div>\n");
    }
}
