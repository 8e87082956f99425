/*
 * Serves the markup for the first product search popup, whose ids are fixed and not prefixed. Its
 * form posts ID, Price and Name to Prod_Popgetter.jsp, and the XML result is shown through
 * Prod_PopJS.xsl in the Productpopcontents div. After each load, productpopcallback calls
 * toggleHide with the search panel's id and its icon's id.
 */
package unnamed;

import java.io.PrintWriter;

import javax.servlet.annotation.WebServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

@WebServlet(
        name = "Prod_PopJS",
        urlPatterns = {"/Prod_PopJS", "/Prod_PopJS.jsp", "/Prod_PopJS.php"}
)
public class ProductPopJsServlet extends BaseServlet {

    @Override
    public void writePage(HttpServletRequest request, HttpServletResponse response, DatabaseConnection db, UserSession session)  throws java.io.IOException {

        String scriptName = getScriptName(request);
        PrintWriter out = response.getWriter();
        setCacheHeaders(request, response);
        writeFooterIfBhtml(request, response, session, db);

        writeText(out, "<script type=\"text/javascript\">\n");
        writeText(out, "function productpopcallback()\n");
        writeText(out, "{\n");
        // The ids passed here must match the search div and icon written below.
        writeText(out, "toggleHide('prodsearchid','minuspp');\n");
        writeText(out, "}\n");
        writeText(out, "</script>\n\n\n\n");
        writeText(out, "<div title=\" Search/Select A  Product\" id=\"" + "Product" + "pop\"  class=\"popups " + "product" + "pop\">\n");
        writeText(out, "\n");
        writeText(out, "<div class=\"scrolltable\">                 \n");
        // The search panel starts visible with an empty style, unlike ProductPopupWriter's panel,
        // which starts with display:none.
        writeText(out, "    <p  class=\"link right  hideonprint\"  title=\"Toggle  Search\" onclick=\"toggle('prodsearchid','minuspp')\"><span >SEARCH/LOAD from Server </span><img  id=\"minuspp\" src=\"res/images/minus.gif\" alt=\" \" /> </p>\n");
        writeText(out, "\t<div id=\"prodsearchid\" class=\"searchdivs\" style=\"\">\n");
        // The target must equal the id of the results div written at the end, and the callback
        // attribute names productpopcallback above.
        writeText(out, "      <form  id=\"Productsearchform\" class=\"right\" callback=\"productpopcallback\"  method=\"post\" xslt=\"Prod_PopJS.xsl\"  action=\"Prod_Popgetter.jsp\" target=\"Productpopcontents\" name=\"Productsearchform\">\n");
        writeText(out, "             \t\n");
        writeText(out, "              <label>Product ID: <input name=\"ID\"  type=\"text\"  size=\"15\"  />     </label>\n");
        writeText(out, "              \n");
        writeText(out, "             \n");
        writeText(out, "              \n");
        // scriptname is posted empty, so the getter sets an empty script name before it writes its
        // rows.
        writeText(out, "        <input name=\"scriptname\"  type=\"hidden\"  value=\"\"   />        \n");

        writeText(out, "        <label>Selling Price: <input name=\"Price\"  type=\"text\"   />  </label>\n");

        writeText(out, "\n");
        writeText(out, "              <label>Product Name: <input name=\"Name\"  type=\"text\"   />  </label>\n");
        writeText(out, "                 \n");
        writeText(out, "              \n");
        writeText(out, "              \n");
        writeText(out, "                   \n");
        writeText(out, "        <input type=\"submit\" name=\"Productsubmit\"  class=\"Button\" value=\"Fetch Data\"   />\n");
        writeText(out, "              \n");
        writeText(out, "      </form>\n");
        writeText(out, "</div>\n");
        writeText(out, "            <div class=\"popdatatarget\" id=\"" + "Product" + "pop" + "contents\" ></div>\n");
        writeText(out, "            \n");
        writeText(out, "</div>\n\n\n");
        writeText(out, "</div>\n");
    }

    @Override
    public String getServletInfo() {
        return "Servlet/Page Cust_Pop";
    }
}
