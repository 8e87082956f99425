/*
 * Supplies an invoice print page whose customer and signature sections print nothing, plus a
 * helper that renders one page with every detail blank. renderBlank passes empty strings, a zero
 * total, null column lists and a false payment flag to renderPage, so only what renderPage draws
 * by itself appears.
 */
package unnamed;

import java.io.PrintWriter;
import java.util.List;

import javax.servlet.http.HttpServletRequest;

public class BasePrintServlet extends InvoicePrintPage {

    protected void renderBlank(PrintWriter out, UserSession h, HttpServletRequest req, DatabaseConnection u,
        String name, int pageNo) {
     this.renderPage(out,h,req,u,name, "","","","", "","","","", "","","","", "","",0.0, "", "", "", "", pageNo,0,"",null,null,false,null);

    }

    /**
     * Empty override: no customer details, totals or item columns are drawn for pages of this
     * servlet.
     */
    @Override
    protected void renderCustomerSection(PrintWriter out, UserSession h, HttpServletRequest r, DatabaseConnection u, String name, String account, String addr1, String addr2, String addr3, String phone, String fax, String attn, String deliveryAddress, String parentLbl, String parent, String totalWords, double total, String memoHeader, String memo, String notes, String remarks, int currency, int pageNo, String priceLabel, List<ColumnDef> itemCols, List<ColumnDef> paymentCols, boolean paymentSection) {
    }

    /**
     * Empty override, so no signature block, PO label or shipment value is printed.
     */
    @Override
    protected void renderSignatures(PrintWriter out, UserSession h, String ttl1, String ttl2, int pageNo, String poLabel, String poValue, String shipmentValue, int pageCount) {
    }

    @Override
    public String getServletInfo() {
        return "Servlet/Page Sales_PrintersOthers";
    }
}
