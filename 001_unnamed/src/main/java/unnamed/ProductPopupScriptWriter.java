/*
 * Builds the HTML and JavaScript for a raw-material search popup, with every id and function name
 * prefixed by scriptname so several popups can share one page. writeProductPopup opens a script
 * element, calls writeProductClickedScript to add the row-click handler and callback, then closes
 * the script and writes the popup div. That div holds a results target and a search form that
 * posts ID, Price, Name and scriptname to RawM_Popgetter.jsp, with RawM_Pop.xsl as its xslt and
 * the contents div as its target. Subclasses override writeProductClickedScript to change what a
 * click does.
 */
package unnamed;

import java.io.PrintWriter;

public class ProductPopupScriptWriter
{
    /**
     * write the on-click method for each product
     *
     * @param out
     * @param session
     * @param scriptname
     */
    public void writeProductClickedScript(PrintWriter out, UserSession session, String scriptname)
    {
        // The default handler reads the clicked row's td cells. Cell 1 goes into the RawMaterialID
        // field, and cells 0 and 2 are joined into productinfo. For cells "A", "17", "B" this
        // gives RawMaterialID "17" and productinfo "A ::: B". It then hides the popup. The
        // callback is left empty.
        out.write("function " + scriptname + "productclicked(a)\n" + "{\n" + "\tvar children=$(a).children(\"td\");\n" + " \t\t\t\t\t\t//alert([0].innerHTML+\"\");\n" + " \t\t\t\t\t\t\t\t  $$('" + scriptname + "RawMaterialID').value=children[1].innerHTML+\"\";\n" + " \t\t\t\t\t\t\t\t  $$('" + scriptname + "productinfo').innerHTML=children[0].innerHTML+\" ::: \"+children[2].innerHTML;" + " \t\t\t\t\t\t\t\t  \n" + "\tMDI.get(a).hide();\n" + "}\n" + "function " + scriptname + "callback()\n" + "{\n" + "}\n");
    }

    /**
     * write the raw material search popup together with its scripts
     *
     * @param out
     * @param session
     * @param scriptname
     */
    public void writeProductPopup(PrintWriter out, UserSession session, String scriptname)
    {
        // On document ready this looks up the div with id scriptname + "RawMaterialpop" and passes
        // its id and title to createmodalpopups, so the div written below must keep that id.
        out.write("<script type=\"text/javascript\">\n" + "//loadJavascript(\"RawMaterialpop\",\"res/js/RawM_Pop.js\");\n" + "\n" + "$(document).ready(function(){\n" + "var tchild=$$('" + scriptname + "RawMaterialpop');\n" + "//alert(tchild.title);\n" + "var child=createmodalpopups(tchild.id,tchild.title);\n" + "});\n" + "\n" + "");
        // Called while the script element is still open, so overrides must write only JavaScript.
        writeProductClickedScript(out, session, scriptname);
        // The form's callback attribute names the scriptname + "callback" function defined above.
        // The hidden scriptname input sends the prefix back so the getter can put it on each
        // result. The toggle paragraph shows and hides the search div.
        out.write("</script>\n" + "\n" + "\n" + "\n" + "<div title=\" Search/Select A  RawMaterial\" id=\"" + scriptname + "RawMaterialpop\"  class=\"popups productpop\">\n" + "\n" + "<div class=\"scrolltable\">                 \n" + "            <div id=\"" + scriptname + "RawMaterialpopcontents\" class=\"popdatatarget\" ></div>\n" + "            \n" + "    <p  class=\"link right  hideonprint\"  title=\"Toggle  Search\" onclick=\"toggle('" + scriptname + "prodsearchid" + "','" + scriptname + "minuspp" + "')\"><span >SEARCH/LOAD from Server </span><img  id=\"" + scriptname + "minuspp" + "\" src=\"res/images/minus.gif\" alt=\" \" /> </p>\n" + "\t<div id=\"" + scriptname + "prodsearchid" + "\" class=\"searchdivs\" style=\"\">\n" + "      <form  id=\"" + scriptname + "RawMaterialsearchform\" class=\"right\" callback=\"" + scriptname + "callback\"  method=\"post\" xslt=\"RawM_Pop.xsl\"  action=\"RawM_Popgetter.jsp\" target=\"" + scriptname + "RawMaterialpopcontents\" name=\"RawMaterialsearchform\">\n" + "             \t\n" + "              <label>RawMaterial ID: <input name=\"ID\"  type=\"text\"  size=\"15\"  />     </label>\n" + "              \n" + "             \n" + "              \n" + "        <input name=\"scriptname\"  type=\"hidden\"  value=\"" + scriptname + "\"   />        \n" + "        <label>Common Price: <input name=\"Price\"  type=\"text\"   />  </label>\n" + "\n" + "              <label>RawMaterial Name: <input name=\"Name\"  type=\"text\"   />  </label>\n" + "                 \n" + "              \n" + "              \n" + "                   \n" + "        <input type=\"submit\" name=\"RawMaterialsubmit\"  class=\"Button\" value=\"Fetch Data\"   />\n" + "              \n" + "      </form>\n" + "</div>\n" + "</div>\n" + "");
        // Closes the outer popup div opened by the previous write.
        out.write("\n" + "</div>\n");
    }

}
