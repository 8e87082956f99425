package unnamed;

import java.io.PrintWriter;
import java.net.URLEncoder;

import javax.servlet.annotation.WebServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import lombok.SneakyThrows;

/**
 * Converts a pro-forma invoice (Sales_PInvoiceView's "invoice(id)" posts its ID here) into an invoice: its
 * customer, currency, totals and item lines are handed to Sales_InvoiceWriteexec as the invoice form would
 * send them, so the reply is that page's (Status, InvoiceID, ... for printinvoice).
 */
@WebServlet(name = "Sales_Invoicefromprofoma", urlPatterns = {"/Sales_Invoicefromprofoma", "/Sales_Invoicefromprofoma.jsp", "/Sales_Invoicefromprofoma.php"})
public class InvoiceFromProformaServlet extends BaseServlet {

    @Override
    @SneakyThrows
    public void processRequest(HttpServletRequest request, HttpServletResponse response, DatabaseConnection db, UserSession session) {
        PrintWriter out = response.getWriter();
        setCacheHeaders(request, response);
        validateSessionAt(request, response, session, db, 1);
        checkPermission(request, response, session, db, "12", true);
        setHeader(response, "Content-type: text/xml");
        java.util.List<java.sql.Statement> statements = new java.util.ArrayList<>();
        try {
            int ID = getIntParam(request, "ID");
            java.sql.PreparedStatement st = db.getConnection().prepareStatement("SELECT * FROM `invoicep` WHERE `ID`=?");
            statements.add(st);
            st.setInt(1, ID);
            QueryResult proforma = new QueryResult(st.executeQuery());
            if (!proforma.next()) {
                throw new Exception(session.getQuotationLabel() + " " + ID + " not found");
            }
            StringBuilder items = new StringBuilder();
            String[][] lines = {{"SELECT `productsitemsp`.`StockID` as `ItemID`,`productsitemsp`.`Qty`,`productsitemsp`.`UnitPrice`,`products`.`Taxable`,`productsitemsp`.`Note`"
                    + " FROM `productsitemsp`,`stocks`,`products` WHERE `productsitemsp`.`StockID`=`stocks`.`ID` and `stocks`.`PID`=`products`.`ID` and `PInvoiceID`=?", "1"},
                {"SELECT `servicesitemsp`.`ServiceID` as `ItemID`,`servicesitemsp`.`Qty`,`servicesitemsp`.`UnitPrice`,`services`.`Taxable`,`servicesitemsp`.`Note`"
                    + " FROM `servicesitemsp`,`services` WHERE `servicesitemsp`.`ServiceID`=`services`.`ID` and `PInvoiceID`=?", "0"}};
            for (String[] line : lines) {
                st = db.getConnection().prepareStatement(line[0]);
                statements.add(st);
                st.setInt(1, ID);
                QueryResult itemRows = new QueryResult(st.executeQuery());
                while (itemRows.next()) {
                    // the cart's six values a line: type, id, qty, unit price, taxable, notes
                    items.append(items.length() > 0 ? "\n" : "").append(line[1]).append("\n").append(itemRows.getString("ItemID")).append("\n").append(itemRows.getString("Qty"))
                            .append("\n").append(itemRows.getString("UnitPrice")).append("\n").append(itemRows.getString("Taxable")).append("\n").append(nullToEmptyValue(itemRows.getString("Note")));
                }
                itemRows.close();
            }
            request.setAttribute("CustomerID", proforma.getString("CustomerID"));
            request.setAttribute("customertype", "1");
            request.setAttribute("Currency", proforma.getString("Currency"));
            request.setAttribute("Total", proforma.getString("Total"));
            request.setAttribute("Vat", proforma.getString("Vat"));
            request.setAttribute("Discount", proforma.getString("Discount"));
            request.setAttribute("Paid", "0");
            request.setAttribute("Poption", "0");
            request.setAttribute("Supplied", "1");
            request.setAttribute("Notes", nullToEmptyValue(proforma.getString("Notes")));
            request.setAttribute("ItemsData", URLEncoder.encode(items.toString(), "UTF-8"));
            request.setAttribute("LastUpdate", (System.currentTimeMillis() / 1000) + "");
            proforma.close();
            includePage(request, response, db, "/Sales_InvoiceWriteexec");
        } catch (Exception e) {
            writeText(out, "<reply Status=\"0\" Error=\"" + escapeXml(e.getMessage()) + "\" />");
        } finally {
            for (java.sql.Statement s : statements) {
                try {
                    s.close();
                } catch (java.sql.SQLException ignored) {
                }
            }
        }
    }

    @Override
    public String getServletInfo() {
        return "Servlet/Page Sales_Invoicefromprofoma";
    }
}
