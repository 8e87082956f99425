/*
 * Renders the supplier search popup: a short script, a collapsible search form and an empty div
 * that receives results. The form posts to Supp_Popgeter.jsp, the mapping of
 * SupplierPopupDataServlet, and its attributes name an XSL stylesheet, the target div
 * supppopcontents and a callback. Its input names match the parameters that servlet reads, so each
 * filled field becomes a query condition there. Nothing is read from the database here; the page
 * only depends on session settings and labels.
 */
package unnamed;

import java.io.PrintWriter;

import javax.servlet.annotation.WebServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

@WebServlet(name = "Supp_PopJS", urlPatterns = {"/Supp_PopJS", "/Supp_PopJS.jsp", "/Supp_PopJS.php"})

public class SupplierPopupServlet extends BaseServlet {

    @Override
    public void writePage(HttpServletRequest request, HttpServletResponse response, DatabaseConnection db, UserSession session)  throws java.io.IOException {
        String value = "";

        // scriptname is kept so it can be passed to writeLocationSelect.
        String scriptname = getScriptName(request);
        PrintWriter out = response.getWriter();
        writeHeaders(request, response);
        writeNavigation(request, response, session, db);

        // The callback named in the form's callback attribute collapses the search div. It passes
        // toggleHide the same two IDs that the toggle link below uses.
        writeText(out, "  <script>\n"
                + "function minimizesuppleirsearchforms()\n"
                + "{\n"
                + "//alert('calld')\n"
                + "toggleHide('suppsearchid','suppsearchidminussup');\n"
                + "}\n"
                + "</script>\n");
        writeText(out, "<div title=\"Search/Select A  Supplier\" id=\"supplierpop\"    class=\"popups supplierpop\">\n");

        writeText(out, " <div class=\"scrolltable\">                \n             \n              \n");

        // The link and the callback both act on suppsearchid and suppsearchidminussup. Renaming
        // either ID means changing both places.
        writeText(out, "    <p  class=\"link right  hideonprint\"  title=\"Toggle  Search\" onclick=\"toggle('suppsearchid','suppsearchidminussup')\"><span >SEARCH/LOAD from Server </span><img  id=\"suppsearchidminussup\" src=\"res/images/minus.gif\" alt=\" \" /> </p>\n");

        writeText(out, "\t<div id=\"suppsearchid\" class=\"searchdivs\" style=\" \">\n"
                + "       <form  callback=\"minimizesuppleirsearchforms\" class=\"right\"  xslt=\"Supp_PopJS.xsl\"  method=\"post\" target=\"supppopcontents\"   name=\"suppsearchform\" action=\"Supp_Popgeter.jsp\" id=\"suppsearchform\">\n");

        // The location select appears under the same setting that makes the data servlet apply a
        // location filter, so the form and the query stay consistent.
        if (session.getSettingInt("SupplierAttachedToLocation") == 1) {
            writeLocationSelect(out, session, scriptname);
        }

        // The ID label uses the session's supplier label. The posted field is still named ID,
        // which is the name the data servlet reads.
        writeText(out, "               <label>" + session.getSupplierLabel() + "-ID: <input  name=\"ID\"  type=\"text\"  size=\"15\"  />     </label>\n"
                + "               \n"
                + "               <label>Contact Name: \n"
                + "               <input name=\"ContactName\"  type=\"text\"   />    </label>\n"
                + "               \n"
                + "         <label>Company Name: <input name=\"CompanyName\"  type=\"text\"   />  </label>\n"
                + " \n"
                + "               <label>Address: <input name=\"Address\"  type=\"text\"   />  </label>\n"
                + "                  \n"
                + "               \n"
                + "                 <label>State/Region: <input name=\"State_Region\"  type=\"text\"   />  </label>\n"
                + "               \n"
                + "               \n"
                + "                \n"
                + "                    <label>Email: <input name=\"Email\"  type=\"text\"   />  </label>\n"
                + "             \n"
                + "             \n"
                + "                 <label>Website: <input name=\"Website\"  type=\"text\"   />  </label>\n"
                + "             \n"
                + "              \n"
                + "                \n"
                + "         <input type=\"submit\" name=\"suppsubmit\"  class=\"Button\" value=\"Fetch Data\"  />\n"
                + "               \n"
                + "       </form>\n"
                + "</div>\n");

        // This div's ID must stay supppopcontents because the form's target attribute refers to
        // it. The closing tags end the scrolltable and popup divs opened above.
        writeText(out, "             <div class=\"popdatatarget\" id=\"" + "supppopcontents\" ></div>\n"
                + "             \n"
                + " \n"
                + " </div>\n"
                + " \n"
                + " \n"
                + " </div>\n"
                + " \n");
    }

    @Override
    public String getServletInfo() {
        return "Servlet/Page" + " Supp_Pop";
    }
}
