/*
 * Renders a form and an HTML table of stock items that have units in stock and expire within a
 * chosen number of days. renderReport prepares the page, runs the access check and reads the day
 * count from the dt parameter, defaulting to 60. It writes a form whose submit handler reloads
 * this page into the dash_stockexpirelevel container with the entered days and the selected
 * location. The location and day count then shape the query built by SqlBuilder. Each row becomes
 * an escaped, striped table row linking to its supplier.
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
 * name="Dash_StockExpiryLevel"
 * urlPatterns={"/Dash_StockExpiryLevel","/Dash_StockExpiryLevel.jsp","/Dash_StockExpiryLevel.php"}
 *
 *
 */
@WebServlet(name = "Dash_StockExpiryLevel", urlPatterns = {"/Dash_StockExpiryLevel", "/Dash_StockExpiryLevel.jsp",
        "/Dash_StockExpiryLevel.php"})
public class StockExpiryLevelServlet extends BaseServlet {



    @Override
    public void renderReport(HttpServletRequest request, HttpServletResponse response, DatabaseConnection c_, UserSession usession) throws Exception {
        String sqlStr="";
        String prefix = getPrefix(request);
        PrintWriter out = response.getWriter();
        initPage(request, response);
        handleSubmit(request, response, usession, c_);
        // The result of the "102" probe decides whether the "103" check, called with true as its
        // final argument, runs; passing "102" skips it.
        if(!checkAccess(request, response, usession, c_, "102", false, false)){checkAccess(request, response, usession, c_, "103", false, true);}
        String LocationID= getLocationFilter(request, response, usession, c_, "102");


        // The default stays when dt is missing or fails isNumeric on the raw parameter; only a
        // value that passes replaces it, read through getRequestParameter.
        String daysToExpire="60";
        if(isNumeric(getRawParameter(request, "dt")))
           {
            daysToExpire=getRequestParameter(request, "dt");
           }

            // The handler joins the input's value with "&LocationID=" and the value of the
            // prefixed location element, giving for example
            // Dash_StockExpiryLevel.jsp?dt=30&LocationID=4. Returning false stops the browser's
            // own form submission.
            write(out, "<form class=\"noformitevent\" onsubmit=\"var data=$$$('stockexpirelevel_input')+'&LocationID='+$$$('"+prefix+"LocationID');$('#dash_stockexpirelevel').empty();getData('Dash_StockExpiryLevel.jsp?dt='+data,'dash_stockexpirelevel',''); return false;\" style=\"margin:0;padding:0;display: inline;\">");
                        // This fallback runs before the select is written and before the filter
                        // map is built, so the preselected option and the query both use the
                        // session location.
                        if(isEmpty(LocationID)){LocationID=usession.getLocationId()+"";}
                  writeLocationSelectFull(out,usession,prefix, LocationID, "102");

            write(out,"Days To Expire:<input type=\"text\" id=\"stockexpirelevel_input\" value=\""+daysToExpire+"\" size=\"3\" />"+
                    "<input type=\"submit\" class=\"Button hide1\" value=\"Fetch\"/>"+
                    "</form>"+
                        "\t\t<table class=\" advtablesorter notabletransform removeifemptybody\">  \n" +
                        "    <thead>\n" +
                             "    \t <tr >\t\t\t\t\n"+
			    "\t\t\t   <th scope=\"col\"  >Stock ID</th>\n"+
			    "\t\t\t   <th scope=\"col\"   >Product</th>\n"+
                            "\t\t\t   <th scope=\"col\"   >"+usession.getWarehouseLabel()+"</th>\n" +
                            "\t\t\t   <th scope=\"col\"  >Units In Stock</th>\n" +
			    "\t\t\t   <th scope=\"col\" >Exp Date</th>\n" +
			    "\t\t\t   <th scope=\"col\" >Exp Days</th>\n" +
                           "\t\t\t  <th scope=\"col\" >Supplier</th>\n" +
                           "          \n" +
                            "                              \n" +
                           "            </tr> \n" +
                          "        </thead>\n" +
                          "        <tbody>\n");

            Map w=new HashMap();
            if(isNotEmpty(LocationID)){ w.put("LocationID", LocationID);}

            // DATEDIFF gives expiry minus today in days. With dt 60, an item expiring in 45 days
            // passes (45 <= 60), and so does one that expired three days ago (-3 <= 60). Rows with
            // a null expiry date or zero units are excluded.
            QueryResult c = c_.query("SELECT "+SqlBuilder.stockListQuery(w)+
                    " and   `UnitsInStock`>0 and `ExpireDate_`  is not null  and DATEDIFF(`ExpireDate_`,CURDATE())<="+daysToExpire);
            int count =0;
            int countrow=0;
            String[] colorrow={"odd","even"};
            while(c.next()){
                 // countrow flips before each row, so the first row is "even" and they alternate
                 // after that.
                 if ( countrow == 1 ) {
                                countrow = 0;
			} else {
				countrow = 1;
				}

               write(out,  " <tr class=\""+colorrow[countrow]+"\">\n"+
                            "\t\t\t\t\t\t<td>"+c.getString("ID")+"</td>\n"+
                            "\t\t\t\t\t\t<td>"+htmlText(c.getString("Product"))+"</td>\n" +
                            "\t\t\t\t\t\t<td>"+htmlText(c.getString("WareHouse"))+"</td>\n"+
                            "\t\t\t\t\t\t<td>"+formatNumber(c.getString("UnitsInStock"), 2)+"</td>\n"+
                            "\t\t\t\t\t\t<td>"+c.getString("ExpireDate")+"</td>\n" +
                            "\t\t\t\t\t\t<td>"+c.getString("DaysToExpire")+"</td>\n" +
                          "                                             <td><a href=\"Supp_Details.jsp?ID="+c.getString("SupplierID")+"\"" +
                          "  title=\"View Supplier's Details: ID="+c.getString("SupplierID")+"\"> "+htmlText(c.getString("Supplier"))+"</a></td>" +
                            "\t\t\t\t\t\t</tr>       ");

                count++;

		}
            c.close();
            write(out,  " </tbody>\n" +
                    "    \n" +
                    "               </table>  \n");




    }

    // Maps each of <, >, &, " and ' to its entity and copies every other character, so "Pack <5>"
    // becomes "Pack &lt;5&gt;"; null returns null.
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
