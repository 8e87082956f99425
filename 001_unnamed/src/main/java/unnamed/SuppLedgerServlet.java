/*
 * Renders the supplier ledger query page: a heading, a form for picking a supplier, ledger options
 * and an empty results area. The form posts to Supp_Ledgergeter.jsp, and the reply is shown
 * through Supp_Ledger.xsl in a div whose ID carries the scriptname prefix.
 */
package unnamed;

import java.io.PrintWriter;

import javax.servlet.annotation.WebServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import lombok.SneakyThrows;

@WebServlet(name="Supp_Ledger", urlPatterns={"/Supp_Ledger","/Supp_Ledger.jsp","/Supp_Ledger.php"})
public class SuppLedgerServlet extends BaseServlet {
@Override
@SneakyThrows
public void writePage(final HttpServletRequest request, final HttpServletResponse response, final DatabaseConnection conn, final UserSession session ){
String scriptname=getScriptName(request);

final PrintWriter out = response.getWriter();
disableCache(request, response);
checkAccess(request,response, session, conn);
// Module code 246 guards the ledger, separately from code 109 for journals.
checkModuleAccess(request,response,session,conn,"246", true);
setCacheHeaders(request,response);
writeHeaderSection(request,response,session, conn);
writeText(out," <h1  class=\"redcolor underline\">"+" \t          <span class=\"hideonprint\">"+session.getSupplierLabel()+"s:::</span>Ledger </h1>\n" );

writeStatusMessages(request,response,session);

writeNavigation(request,response,session);

// The bhtml_xslt class, the xslt attribute and target send the reply into the ledgercontents div.
// Picking another supplier empties that div through onchangecallback, so no ledger stays on screen
// under a different supplier. The hidden Currency field is always the session's currency ID.
writeText(out, "  <div   style=\"display:block; margin:0\">\n"+
"                        <form  method=\"post\" class=\"right bhtml_xslt\" xslt=\"Supp_Ledger.xsl\"  action=\"Supp_Ledgergeter.jsp\" target=\""+scriptname+"ledgercontents\">\n"+
                "                        <label>"+session.getSupplierLabel()+"-ID:\n"+
                "                            <input class=\"valid PopupControl\" popupclass=\"supplierpicker\" setaltdata=\"1\" altdata=\"#"+scriptname+"supplierinfo\" "+" errmsg=\"Select The  Supplier\\'s ID by clicking on the select button\""+" name=\"SupplierID\" type=\"text\" id=\""+scriptname+"SupplierID\""+

         " "+" readonly=\"readonly\" onchangecallback=\"$('#"+scriptname+"ledgercontents').empty();\" />\n"+
         "                            <input name=\"Currency\" value=\""+session.getCurrencyId()+"\"  id=\""+ scriptname+"CustomerCurrency\" type=\"hidden\" />\n"+
"                            <input class=\"hide\" name=\"\" type=\"button\" value=\"Select\" class=\"Button\" title=\"Click to select a Registered  Supplier\" onclick=\"showpopup(this,'supplierpop'); \" /> \n"+
"                            \n"+
"                                            \n"+
"                                           </label>\n"+
 "                                           <p id=\""+scriptname+"supplierinfo\"></p>\n"+
                 "                                            \n"+
                 "                        \n");

 // This output falls inside the form, before the submit button, so the ledger options are posted
 // along with SupplierID.
 writeLedgerOptions(request, response);


// The datatarget div with the ledgercontents ID is the element named by the form's target.
writeText(out,"                            <input type=\"submit\"   class=\"Button\" value=\"Get Ledger\" />\n"+
"                          \n"+
"                        </form>\n"+
"                        </div>\n"+
"                       \n"+
                 "                       <div id=\""+scriptname+"ledgercontents\" class=\"datatarget\"></div>\n");
writeFooterIfBhtml(request,  response, session, conn);
}
       @Override
       public String getServletInfo() {
        return "Servlet/Page Supp_Ledger";
    }


}
