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


        Map w=new HashMap();
        String LocationID= getLocationFilter(request, response, uSession, dbConnection, "64,57");
        if(isNotEmpty(LocationID)){w.put("LocationID", LocationID);}
        boolean cansee = checkAnyAccess(request, response, uSession, dbConnection, "64,57,58", false, false);
        if(!cansee)
            {
               w.put("UserID",""+uSession.getUserId());
            }
        cansee = checkAnyAccess(request, response, uSession, dbConnection, "64,57", false, false);
        if(!cansee)
            {
               w.put("LocationID",""+uSession.getLocationId());
            }

         String d1="SELECT "+SqlBuilder.buildRequisitionQuery(w);

        QueryResult c=dbConnection.query(d1+" order by `ID` desc limit 20 ");
        int count =0;
        int countrow=0;
        String[] colorrow={"odd","even"};

        while(c.next()){
           if ( countrow == 1 ) {
                        countrow = 0;
			} else {
				countrow = 1;
				}

            write(out," <tr class=\""+colorrow[countrow]+"\">" +
              "          <td><a title=\"Details\" href=\"Fin_RequisitionViewDetails.jsp?ID="+c.getString("ID")+"\">"+htmlText(c.getString("Description"))+"</a></td>\n" +
               "          <td>"+uSession.getCurrencyCode(c.getInt("Currency"))+" "+formatAmount(c.getDecimal("UnitPrice")*c.getInt("Qty"),2)+"</td>\n" +
               "          <td>");
            if(c.getInt("Status")==1){
              write(out,"<img  title=\"Approved\" src=\"res/images/yes.gif\" alt=\"Approved\" />");
            }
            else  if(c.getInt("Status")==-1){
                write(out,"<img title=\"Cancled\" src=\"res/images/no.gif\" alt=\"Cancled\" />");
                }
            else{
               write(out," <img title=\"Pending\" src=\"res/images/admin.gif\" alt=\"Pending\" />");
              }
               write(out,"</td>\n" +
               "          <td>"+(c.getInt("Priority")==1?"Low":(c.getInt("Priority")==2?"Medium":"High"))+"</td>\n" +
               "          <td>"+formatDate(c.getString("DeadLine"))+"</td>\n" +
               "          <td>"+htmlText(c.getString("Depts"))+"</td>\n" +
               "          <td>"+htmlText(c.getString("Requester"))+"</td>\n" +
                "          <td>"+c.getString("UserID")+"</td>\n" +
                "        </tr>");

            count++;

		}
        c.close();
        write(out, " </tbody>\n" +
                "      </table>\n" );

    }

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
