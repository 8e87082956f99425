/*
 * Renders a printable report of raw-material usage rows, selected by batch reference number, batch
 * ID and location. process checks print permission, builds the filter map and runs one query. It
 * reads the header fields from the first row, rewinds, and writes one table row per record while
 * keeping a running quantity total. The session layout, or a PL parameter, decides whether the two
 * header tables sit side by side in an outer table. Failures, including a query with no matching
 * rows, are stored on the session and shown instead of propagating.
 */
package unnamed;

import lombok.SneakyThrows;
import java.io.PrintWriter;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.annotation.WebServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

@WebServlet(name = "RawM_StockUsagePrinter", urlPatterns = {"/RawM_StockUsagePrinter", "/RawM_StockUsagePrinter.jsp", "/RawM_StockUsagePrinter.php"})
public class RawMaterialUsagePrinterServlet extends BasePrintServlet {

    @Override
    @SneakyThrows
    public void process(HttpServletRequest request, HttpServletResponse response, DatabaseConnection con, UserSession usess) {

        String cid = "";

        String pid = uniqueId(request);
        PrintWriter out = response.getWriter();

        writeHeader(request, response);
        writeNavigation(request, response, usess, con);
        checkPrintPermission(request, response, usess, con, "128,129", true);

        //Get parameters
        String title = "Raw-Material Usage";
        QueryResult qr = null;
        try {
            // ID filters by batch reference number and BatchID by batch key; an empty value adds
            // no filter, so with neither set only the location, if any, limits the query.
            String ID = getValue(request, "ID");
            String id = getOptionalParam(request, "BatchID");
            // PL starts from the session layout and is replaced only when a non-empty PL parameter
            // is present.
            int PL = usess.getLayout();
            if (isNotEmpty(getParamValue(request, "PL"))) {
                PL = getIntParam(request, "PL");
            }
            String LocationID = resolveLocationId(request, response, usess, con);

            Map<String, String> vars = new HashMap<String, String>();
            if (isNotEmpty(ID)) {
                vars.put("BatchRefNo", ID);
            }
            if (isNotEmpty(id)) {
                vars.put("BatchID", id);
            }
            if (isNotEmpty(LocationID)) {
                vars.put("LocationID", LocationID);
            }
            // The edit-limit argument is the literal "0" here, whereas the edit servlet passes the
            // StockIntakeEditLimit setting.
            qr = con.executeQuery2("SELECT " + SqlBuilder.rawMaterialUsageQuery("0", vars));
            // next() returning false means no row matched, and the resulting exception replaces
            // the report with a not-found error.
            if (!qr.next()) {
                throw new Exception("Record  not found ");
            }
            // The header values are taken from the first row alone.
            String BatchRefNo = qr.getString("BatchRefNo"),
                    DateTime = qr.getString("DateTime") + " " + qr.getString("DateTime_"),
                    UserID = qr.getString("UserID"),
                    ANotes = qr.getString("ANotes");
            // Rewind so the item loop below starts at the first row
            qr.beforeFirst();

            renderBlank(out, usess, request, con, title, PL);

            // With PL 0, the transaction and remarks tables are wrapped in a two-cell outer table
            // at 59% and 39% width; with any other layout they are written one after the other.
            write(out, "    \n<h1 class='center'>" + title + "</h1>"
                    + "    <div class=\"clear customer_id_info\" style=\"width:100%; \">\n"
                    + (PL == 0 ? "    \n"
                            + "    <table  width=\"100%\">\n"
                            + "          <tr>\n"
                            + "            <td  class=\"left\" style=\"width:59%\">\n"
                            + "      \n" : "")
                    + "       <table id=\"transactioninfot\" cellspacing=\"0\" cellpadding=\"0\">\n"
                    + "          <tr>\n"
                    + "            <td  class=\"right3\" >Batch/Ref-No:</td>\n"
                    + "            <td class=\"left3 bold\" >  " + BatchRefNo + "</td>\n"
                    + "          </tr>\n"
                    + "          <tr>\n"
                    + "            <td  class=\"right3\" >Date/Time:</td>\n"
                    + "            <td class=\"left3 bold\" >  " + formatDateTime(DateTime) + "</td>\n"
                    + "          </tr>\n"
                    + "          <tr>\n"
                    + "            <td  class=\"right3\" >Registered By:</td>\n"
                    + "            <td class=\"left3 bold\" >  " + UserID + "</td>\n"
                    + "          </tr>\n"
                    + "          </table>\n"
                    + (PL == 0 ? "           </td>\n     <td class=\"left\" style=\"width:39%; \">           \n" : "") + "        <table id=\"customerinfot\" cellpadding=\"0\"  cellspacing=\"0\">\n"
                    + "          <tr>\n"
                    + "            <td  class=\"right3\" >Remarks:</td>\n"
                    + "            <td class=\"left3 bold\" >  " + escapeStoredText(ANotes) + "</td>\n"
                    + "          </tr>\n"
                    + "          </table>\n"
                    + (PL == 0 ? "     </td>\n"
                            + " \n"
                            + "          </tr>\n"
                            + "        </table>\n" : "")
                    + " </div>\n"
            );

            writeEmptyHook(out, "", "");
            write(out, "    <hr class=\"clear\" width=\"100%\" />\n"
                    + "    <table   id=\"SalesItems\" width=\"100%\"   >\n"
                    + "       \t<thead>\n"
                    + "        <tr>\n"
                    + "          \n"
                    + "          <th scope=\"col\" class=\"left\" >S/N</th>\n"
                    + "          <th scope=\"col\" >Description</th>\n"
                    + "          <th scope=\"col\" >" + usess.getWarehouseLabel() + "</th>\n"
                    + "          <th scope=\"col\" >Stock-ID</th>\n"
                    + "          <th scope=\"col\" class=\"right\">Qty</th>\n"
                    + "        </tr>\n"
                    + "         \n"
                    + "       \t</thead>\n"
                    + "       \t<tbody>\n");
            // loc flips before each row, so rows alternate starting at colors[1]: the first row
            // gets even, the second odd, the third even again. idx is the 1-based serial number.
            int idx = 0, loc = 0;
            double TOTQTY = 0;
            String[] colors = new String[]{"odd", "even"};
            while (qr.next()) {
                if (loc == 1) {
                    loc = 0;
                } else {
                    loc = 1;
                }
                idx++;
                // TOTQTY adds up Qty over all rows whatever their Measure is, and it is printed
                // with two decimals below the table.
                TOTQTY += qr.getNumber("Qty");
                // Each quantity is formatted to two decimals and followed directly by its measure
                // text.
                write(out, " <tr class=\"" + colors[loc] + "\">\n"
                        + "         \n"
                        + "          <td class=\"left\">" + idx + "</td>\n"
                        + "\t\t\t  <td>" + escapeStoredText(qr.getString("Note")) + "</td>\n"
                        + "\t\t\t  <td >" + qr.getString("WareHouse") + "</td>\n"
                        + "\t\t\t  <td>" + qr.getString("StockID") + "</td>\n"
                        + "\t\t\t  <td class=\"right\">" + formatDecimal(qr.getString("Qty"), 2) + qr.getString("Measure") + "</td>\n"
                        + "\t\t\t  </tr>");
            }
            write(out, "  </tbody>\n"
                    + "        </table>\n"
                    + "    <div class=\"thankyou_totals right\"  style=\"width:100%; \">\n"
                    + "              <label>Total Qty:  <span  class=\"bold bold2\">  " + formatAmount(TOTQTY, 2) + " </span> "
                    + "           </label>\n"
                    + "    </div>\n"
                    + "    \n"
                    + "\n");

            qr.dispose();
            // Setting qr to null after disposing it keeps the finally block from disposing it a
            // second time.
            qr = null;

            writePrintFooter(out, usess, "", "", 0, "", "", "", "", PL);

        } catch (Exception e) {
            // The not-found case and any other failure are reported through the session error and
            // showError.
            usess.setError(e.getMessage());
            showError(request, response, usess);
        } finally {
            if (qr != null) {
                qr.dispose();
            }
        }
    }

    @Override
    public String getServletInfo() {
        return "Servlet/Page " + "Sales_InvoicePrinter";
    }
}
