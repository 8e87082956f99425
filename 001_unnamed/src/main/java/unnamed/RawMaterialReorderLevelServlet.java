/*
 * Renders an HTML table of raw material stock rows whose units in stock are below their reorder
 * level. renderReport prepares the page through the base class, runs the access check and resolves
 * an optional location filter. It passes that filter to SqlBuilder and appends a strict less-than
 * condition to the generated select. Each result row becomes a striped table row whose text cells
 * pass through htmlText and whose supplier cell links to the supplier details page.
 */
package unnamed;

import java.io.PrintWriter;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.annotation.WebServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 *
 * @web.servlet
 * name="Dash_RawMStockReoderLevel"
 * urlPatterns={"/Dash_RawMStockReoderLevel","/Dash_RawMStockReoderLevel.jsp","/Dash_RawMStockReoderLevel.php"}
 *
 *
 */
@WebServlet(name = "Dash_RawMStockReoderLevel", urlPatterns = {"/Dash_RawMStockReoderLevel",
        "/Dash_RawMStockReoderLevel.jsp", "/Dash_RawMStockReoderLevel.php"})
public class RawMaterialReorderLevelServlet extends BaseServlet {



    @Override
    public void renderReport(HttpServletRequest request, HttpServletResponse response, DatabaseConnection db, UserSession usession) throws Exception {
        String sqlStr="";
        getPrefix(request);
        PrintWriter out = response.getWriter();
        initPage(request, response);
        handleSubmit(request, response, usession, db);
        // The first check passes false as its final argument, and its result decides whether the
        // second check, with code "131" and true as the final argument, is made at all; when "130"
        // passes, "131" is not consulted.
        if(!checkAccess(request, response, usession, db, "130", false, false)){checkAccess(request, response, usession, db, "131", false, true);}
        String LocationID= getLocationFilter(request, response, usession, db, "130");

            write(out,  "\t\t<table    class=\" advtablesorter notabletransform removeifemptybody\"  >  \n"+
                        "    <thead>\n" +
                             "    \t <tr >\t\t\t\t\n"+
			    "\t\t\t   <th scope=\"col\"  >Stock ID</th>\n"+
			    "\t\t\t   <th scope=\"col\"   >Raw Material</th>\n"+
                            "\t\t\t   <th scope=\"col\"   >WareHouse</th>\n" +
                            "\t\t\t   <th scope=\"col\"  >Units In Stock</th>\n" +
			    "\t\t\t   <th scope=\"col\" >Re Oder Level</th>\n" +
                           "\t\t\t  <th scope=\"col\" >Supplier</th>\n" +
                           "          \n" +
                            "                              \n" +
                           "            </tr> \n" +
                          "        </thead>\n" +
                          "        <tbody>\n");

            Map filters=new HashMap();
            // The LocationID key is added only when a location was resolved, so an empty map
            // leaves location unrestricted as far as this method goes.
            if(isNotEmpty(LocationID)){ filters.put("LocationID", LocationID);}

            // The condition is appended after the builder's text, so that text must end in a where
            // clause that accepts a following and. A row with 9 units and reorder level 10 is
            // listed; one with 10 and 10 is not.
            QueryResult rs = db.query("SELECT  "+SqlBuilder.rawMaterialStockQuery(filters)+" and   `UnitsInStock`<`ReOderLevel`");
            int count =0;
            int countrow=0;
            String[] colorrow={"odd","even"};
            while(rs.next()){
                 // countrow flips before each row is written, so the first row gets colorrow[1],
                 // "even", the second "odd", and so on alternately.
                 if ( countrow == 1 ) {
                                countrow = 0;
			} else {
				countrow = 1;
				}

               write(out,  " <tr class=\""+colorrow[countrow]+"\">\n"+
                            "\t\t\t\t\t\t<td>"+rs.getString("ID")+"</td>\n"+
                            "\t\t\t\t\t\t<td>"+htmlText(rs.getString("RawMaterial"))+"</td>\n" +
                            "\t\t\t\t\t\t<td>"+htmlText(rs.getString("WareHouse"))+"</td>\n"+
                            "\t\t\t\t\t\t<td>"+formatNumber(rs.getString("UnitsInStock"), 2)+"</td>\n"+
                            "\t\t\t\t\t\t<td>"+rs.getString("ReOderLevel")+"</td>\n" +
                          "                                             <td><a href=\"Supp_Details.jsp?ID="+rs.getString("SupplierID")+"\"" +
                          "  title=\"View Supplier's Details: ID="+rs.getString("SupplierID")+"\"> "+htmlText(rs.getString("Supplier"))+"</a></td>" +
                            "\t\t\t\t\t\t</tr>       ");

                count++;

		}
            rs.close();
            write(out,  " </tbody>\n" +
                    "    \n" +
                    "               </table>  \n");

    }

    // Escapes the five HTML-significant characters one at a time, so "A&B <x>" becomes "A&amp;B
    // &lt;x&gt;". A null input returns null, which string concatenation in the caller prints as
    // "null".
    private static String htmlText(String value) {
        if (value == null) {
            return null;
        }
        StringBuilder sb = new StringBuilder(value.length());
        for (int i = 0; i < value.length(); i++) {
            char ch = value.charAt(i);
            switch (ch) {
                case '<': sb.append("&lt;"); break;
                case '>': sb.append("&gt;"); break;
                case '&': sb.append("&amp;"); break;
                case '"': sb.append("&quot;"); break;
                case '\'': sb.append("&#39;"); break;
                default: sb.append(ch);
            }
        }
        return sb.toString();
    }

    @Override
    public String getServletInfo() {
        return "Servlet/Page Reports_PeriodicFsummaryDetails";
    }
}
