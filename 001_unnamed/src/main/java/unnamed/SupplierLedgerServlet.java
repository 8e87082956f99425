/*
 * Renders the HTML page that requests the supplier and customer ledger. It writes the standard
 * page start, a header whose title comes from the session's supplier and customer labels, and the
 * session and menu bars. Then comes a form with a read-only supplier field, a hidden currency
 * field and the standard customer picker. The form posts to Supp_Cust_Ledgergeter.jsp, which is
 * the data servlet's mapping. It names Supp_Cust_Ledger.xsl in its xslt attribute and targets an
 * empty ledgercontents div placed below it.
 */
package unnamed;

import java.io.PrintWriter;

import javax.servlet.annotation.WebServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

@WebServlet(name = "Supp_Cust_Ledger", urlPatterns = {"/Supp_Cust_Ledger", "/Supp_Cust_Ledger.jsp", "/Supp_Cust_Ledger.php"})
public class SupplierLedgerServlet extends BaseServlet {

    public SupplierLedgerServlet() {
        super();
    }

    @Override
    public void processRequest(HttpServletRequest request, HttpServletResponse response, DatabaseConnection CompanyDatabase, UserSession usersession)  throws java.io.IOException {
        String ExtraFieldsCriteriaStr = "";
        // Every element id written below is prefixed with RowID. The form target, the altdata
        // selector and the clearing callbacks all refer to these same prefixed ids, so they must
        // change together.
        String RowID = getRowId(request);
        PrintWriter out = response.getWriter();

        prepareResponse(request, response);
        loadSession(request, response, usersession, CompanyDatabase);
        // Uses the same permission code, 246, as the data servlet this form posts to.
        checkPermission(request, response, usersession, CompanyDatabase, "246", true);
        beginPage(request, response);
        writePageHeader(request, response, usersession, CompanyDatabase);
        // The hideonprint span keeps the plural supplier label off printed copies, leaving only
        // the "Supplier-Customer Contract Ledger" style title.
        write(out, " <h1  class=\"redcolor underline\"> \t          "
                + "<span class=\"hideonprint\">" + usersession.getSupplierLabel() + "s:::</span>" + usersession.getSupplierLabel() + "-" + usersession.getCustomerLabel() + " Contract Ledger </h1>\n");
        writeSessionBar(request, response, usersession);
        writeMenuBar(request, response, usersession);

        // The supplier ID can only be filled through the supplierpicker popup because the field is
        // read-only. Its onchangecallback empties the ledgercontents div, so a ledger already
        // shown is cleared once the supplier changes.
        write(out, "  <div   style=\"display:block; margin:0\">\n"
                + "                        <form  method=\"post\" class=\"right bhtml_xslt\" "
                + "xslt=\"Supp_Cust_Ledger.xsl\"  action=\"Supp_Cust_Ledgergeter.jsp\" target=\"" + RowID + "ledgercontents\">\n"
                + "                        <label>SupplierID:\n"
                + "                            <input class=\"valid PopupControl\" popupclass=\"supplierpicker\" setaltdata=\"1\" altdata=\"#" + RowID + "supplierinfo\"  errmsg=\"Select The  Supplier\\'s ID by clicking on the select button\" name=\"SupplierID\" type=\"text\" id=\"" + RowID + "SupplierID\"  readonly=\"readonly\" onchangecallback=\"$(\'#" + RowID + "ledgercontents\').empty();\" />\n"
                + "                            <input name=\"Currency\" value=\"" + usersession.getCurrencyId() + "\"  id=\"" + RowID + "CustomerCurrency\" type=\"hidden\" />\n"
                + "                            <input class=\"hide\" name=\"\" type=\"button\" value=\"Select\" class=\"Button\" title=\"Click to select a Registered  Supplier\" onclick=\"showpopup(this,\'supplierpop\'); \" /> \n"
                + "                            \n"
                + "                                            \n"
                + "                                           </label>\n"
                + "                                           <p id=\"" + RowID + "supplierinfo\"></p>\n"
                + "                                            \n"
                + "                        <br/>\n");

        // The customer picker gets the same callback, emptying the ledger div, so changing either
        // party clears stale results.
        writeCustomerPickerStandard(out, usersession, CompanyDatabase, RowID, false, true, true, " $(\'#" + RowID + "ledgercontents\').empty();", true, false);
        closeFieldset(request, response);
        write(out, "                            <input type=\"submit\"   class=\"Button\" value=\"Get Ledger\" />\n"
                + "                          \n"
                + "                        </form>\n"
                + "                        </div>\n"
                + "                       \n"
                + "                       <div id=\"" + RowID + "ledgercontents\" class=\"datatarget\"></div>\n");
        // `endPage` closes what `beginPage` opened and is written after the empty result div.
        endPage(request, response, usersession, CompanyDatabase);
    }

    @Override
    public String getServletInfo() {
        return "Servlet/Page Supp_Cust_Ledger";
    }
}
