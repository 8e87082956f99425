/*
 * Serves the markup for a second product picker popup whose ids are fixed and carry a 2 suffix,
 * and which works with the $.productpicker2 script object. Its search form posts ID, Price and
 * Name to Prod_Popgetter.jsp. The result is shown through Prod_PopJS2.xsl in the
 * Productpopcontents2 div, after which productpopcallback2 ticks the items that were already
 * picked. The links above the results check or uncheck every acc box in that div and refresh the
 * picker.
 */
package unnamed;

import java.io.PrintWriter;

import javax.servlet.annotation.WebServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

@WebServlet(
        name = "Prod_PopJS2",
        urlPatterns = {"/Prod_PopJS2", "/Prod_PopJS2.jsp", "/Prod_PopJS2.php"}
)
public class ProductPopJs2Servlet extends BaseServlet {

    @Override
    public void writePage(HttpServletRequest request, HttpServletResponse response, DatabaseConnection db, UserSession session)  throws java.io.IOException {

        String scriptName = getScriptName(request);
        PrintWriter out = response.getWriter();
        setCacheHeaders(request, response);
        writeFooterIfBhtml(request, response, session, db);

        writeText(out, "<script>\n");
        writeText(out, "function productpopcallback2()\n");
        // This runs after each search load, so items picked before a new search are ticked again
        // in the fresh rows.
        writeText(out, "{\n $.productpicker2.tickAlreadySelected();\n");
        writeText(out, "}\n");
        writeText(out, "</script>\n");
        // These ids carry no script name prefix, so they differ from the Prod_PopJS popup's ids
        // only by the 2 suffix.
        writeText(out, "<div title=\" Search/Select A     Product\" id=\"Product" + "pop" + "2\"  class=\"popups " + "product" + "pop" + "2\">\n");
        writeText(out, " \n");
        writeText(out, " <div class=\"scrolltable\">                 \n");
        writeText(out, "    <p  class=\"link right  hideonprint\"  title=\"Toggle  Search\" onclick=\"toggle('prodsearchid2','minuspp2')\"><span >SEARCH/LOAD from Server </span><img  id=\"minuspp2\" src=\"res/images/minus.gif\" alt=\" \" /> </p>\n");
        writeText(out, "\t<div id=\"prodsearchid2\" class=\"searchdivs\" style=\" \">\n");
        // The form target Productpopcontents2 must match the id of the results div written below,
        // and the callback attribute names the function defined above.
        writeText(out, "       <form callback=\"productpopcallback2\" class=\"right\"   method=\"post\" xslt=\"Prod_PopJS2.xsl\"  action=\"Prod_Popgetter.jsp\" target=\"" + "Product" + "pop" + "contents2\" name=\"Productsearchform\">\n");
        writeText(out, "              \t\n");
        writeText(out, "               <label>Product ID: <input name=\"ID\"  type=\"text\"  size=\"15\"  />     </label>\n");
        writeText(out, "               \n");
        // scriptname is posted empty, and Prod_Popgetter passes this value to setScriptName before
        // it writes its Result rows.
        writeText(out, "         <input name=\"scriptname\"  type=\"hidden\"  value=\"\"   />        \n");

        writeText(out, "         <label>Selling Price: <input name=\"Price\"  type=\"text\"   />  </label>\n");

        writeText(out, " \n");
        writeText(out, "               <label> Product Name: <input name=\"Name\"  type=\"text\"   />  </label>\n");
        writeText(out, "                  \n");
        writeText(out, "               \n");
        writeText(out, "               \n");
        writeText(out, "                    \n");
        writeText(out, "         <input type=\"submit\" name=\"Productsubmit\"  class=\"Button\" value=\"Fetch Data\"   />\n");
        writeText(out, "               \n");
        writeText(out, "       </form>\n");
        writeText(out, "</div>\n");

        // Each link calls update twice: once as an argument, which JavaScript evaluates before
        // checkall or uncheckall runs, and once after the boxes have changed.
        writeText(out, "       <a href=\"#\"  onclick=\"checkall('acc','#Productpopcontents2',$.productpicker2.update());$.productpicker2.update();\" title=\"Select all\"><input  type=\"checkbox\"  checked=\"checked\" disabled=\"disabled\" />Select All</a>"
                + " ::: <a href=\"#\" onclick=\"uncheckall('acc','#Productpopcontents2',$.productpicker2.update());$.productpicker2.update();\" title=\"Un-select all\"><input  type=\"checkbox\"   disabled=\"disabled\" /> Un-select All</a>\n");
        writeText(out, "             <div class=\"popdatatarget\" id=\"" + "Product" + "pop" + "contents2\" ></div>\n");

        writeText(out, " </div>\n \n");
        writeText(out, " \n");
        writeText(out, " </div>\n");
    }

    @Override
    public String getServletInfo() {
        // Returns the same info text as ProductPopJsServlet.
        return "Servlet/Page Cust_Pop";
    }
}
