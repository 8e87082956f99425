/*
 * Renders up to twenty requisitions as an HTML table, narrowing the rows by the user's access
 * rights. renderReport validates the session and requires at least one of several access codes. It
 * then builds a filter map from a requested location, the user's own ID when broader rights are
 * missing, and the session location when location-wide rights are missing. SqlBuilder turns the
 * map into the select. Each row gets a link to its details page, a computed amount, a status image
 * and a priority label.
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
 * urlPatterns={"/Dash_Requisitionview","/Dash_Requisitionview.jsp","/Dash_Requisitionview.php"}
 *
 */
@WebServlet(name = "Dash_Requisitionview", urlPatterns = {"/Dash_Requisitionview", "/Dash_Requisitionview.jsp",
        "/Dash_Requisitionview.php"})
public class RequisitionViewServlet extends BaseServlet {

    @Override
    public void renderReport(HttpServletRequest request, HttpServletResponse response, DatabaseConnection dbConnection, UserSession uSession) throws Exception {
        String sqlStr="";
        getPrefix(request);
        PrintWriter out = response.getWriter();
        initPage(request, response);
        validateSessionAt(request, response, uSession, dbConnection,2);
        // This call passes true as the last argument, unlike the later probes, which pass false
        // and only read the boolean result.
        checkAnyAccess(request, response, uSession, dbConnection, "56,57,58,64", false, true);

        write(out,  " <table   class=\" advtablesorter notabletransform removeifemptybody\"  >\n" +
                "       <thead>\n" +
                "        <tr >\n" +
                "          <th scope=\"col\" >Description</th>\n" +
                "          <th scope=\"col\" >Amount</th>\n" +
                "          <th scope=\"col\" >Status</th>\n" +
                "          <th scope=\"col\" >Priority</th>\n" +
                "          <th scope=\"col\" >DeadLine</th>\n" +
                "          <th scope=\"col\" >Dept</th>\n" +
                "          <th scope=\"col\" >Requester</th>\n" +
                "          <th scope=\"col\" >UserID</th>\n" +
                "          \n" +
                "        </tr>\n" +
                "         </thead>\n" +
                "        <tbody>\n" +
                "          \n");


        Map filters=new HashMap();
        String LocationID= getLocationFilter(request, response, uSession, dbConnection, "64,57");
        if(isNotEmpty(LocationID)){filters.put("LocationID", LocationID);}
        // Without any of 64, 57 or 58, the UserID entry restricts rows to the current user's own.
        boolean cansee = checkAnyAccess(request, response, uSession, dbConnection, "64,57,58", false, false);
        if(!cansee)
            {
               filters.put("UserID",""+uSession.getUserId());
            }
        // This probe runs after the requested LocationID was stored. For a user lacking both 64
        // and 57, the put below replaces that entry with the session's location, since a HashMap
        // keeps one value per key.
        cansee = checkAnyAccess(request, response, uSession, dbConnection, "64,57", false, false);
        if(!cansee)
            {
               filters.put("LocationID",""+uSession.getLocationId());
            }

         String sql="SELECT "+SqlBuilder.buildRequisitionQuery(filters);

        // Sorting by ID descending with limit 20 returns the twenty highest IDs that pass the
        // filters.
        QueryResult rs=dbConnection.query(sql+" order by `ID` desc limit 20 ");
        int count =0;
        int countrow=0;
        String[] colorrow={"odd","even"};

        while(rs.next()){
           // countrow flips before each row, so rows alternate "even", "odd", "even", starting
           // from the first.
           if ( countrow == 1 ) {
                        countrow = 0;
			} else {
				countrow = 1;
				}

            // The amount is unit price times quantity, prefixed with the currency code looked up
            // from the row's Currency value; a unit price of 12.5 with quantity 4 prints as 50
            // formatted to two decimals.
            write(out," <tr class=\""+colorrow[countrow]+"\">" +
              "          <td><a title=\"Details\" href=\"Fin_RequisitionViewDetails.jsp?ID="+rs.getString("ID")+"\">"+htmlText(rs.getString("Description"))+"</a></td>\n" +
               "          <td>"+uSession.getCurrencyCode(rs.getInt("Currency"))+" "+formatAmount(rs.getDecimal("UnitPrice")*rs.getInt("Qty"),2)+"</td>\n" +
               "          <td>");
            // Status 1 shows the approved image and -1 the cancelled one; any other value,
            // including 0, falls through to pending.
            if(rs.getInt("Status")==1){
              write(out,"<img  title=\"Approved\" src=\"res/images/yes.gif\" alt=\"Approved\" />");
            }
            else  if(rs.getInt("Status")==-1){
                write(out,"<img title=\"Cancled\" src=\"res/images/no.gif\" alt=\"Cancled\" />");
                }
            else{
               write(out," <img title=\"Pending\" src=\"res/images/admin.gif\" alt=\"Pending\" />");
              }
               // Priority 1 maps to Low and 2 to Medium; every other value, such as 3 or 0, is
               // labelled High.
               write(out,"</td>\n" +
               "          <td>"+(rs.getInt("Priority")==1?"Low":(rs.getInt("Priority")==2?"Medium":"High"))+"</td>\n" +
               "          <td>"+formatDate(rs.getString("DeadLine"))+"</td>\n" +
               "          <td>"+htmlText(rs.getString("Depts"))+"</td>\n" +
               "          <td>"+htmlText(rs.getString("Requester"))+"</td>\n" +
                "          <td>"+rs.getString("UserID")+"</td>\n" +
                "        </tr>");

            count++;

		}
        rs.close();
        write(out, " </tbody>\n" +
                "      </table>\n" );

    }

    // Replaces <, >, &, double and single quotes with entities, so 'R&D "ops"' becomes R&amp;D
    // &quot;ops&quot;; null returns null, which concatenation prints as "null".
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
        return "Servlet/Page Dash_Imailview";
    }
}
