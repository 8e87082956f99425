/*
 * Writes the XML movement ledger of one raw-material stock record between the request's start and
 * stop dates. computeOpeningBalance from StockCardBase supplies the balance brought forward and
 * its description. buildMovementsBetweenSql supplies the movements summed per type and day, and
 * each row adds its Credit and subtracts its Debit to carry a running balance. A brought-forward
 * row comes first when the opening balance is non-zero, and a Totals element closes the block.
 */
package unnamed;

import lombok.SneakyThrows;
import java.io.PrintWriter;

import javax.servlet.annotation.WebServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

@WebServlet(name = "RawM_StockCardgeter", urlPatterns = {"/RawM_StockCardgeter", "/RawM_StockCardgeter.jsp", "/RawM_StockCardgeter.php"})
public class RawMStockCardgeterServlet extends StockCardBase {

    // @SneakyThrows lets checked exceptions from the writer and the queries propagate undeclared.
    // Headers and the menu are written before any data.
    @Override
    @SneakyThrows
    public void writePage(HttpServletRequest request, HttpServletResponse response,
                          DatabaseConnection db,
                          UserSession user) {

        PrintWriter out;
        QueryResult qr = null;
        int totalRecords = 0;

        String stockId = "";

        String sql;
        getScriptName(request);

        out = response.getWriter();
        initHeaders(request, response);
        writeMenu(request, response, user, db);

        // The second checkPermission call, with its last argument true, runs only when the first
        // one returns false.
        boolean hasPer = checkPermission(request, response, user, db, "130", false);
        if (!hasPer) {
            hasPer = checkPermission(request, response, user, db, "131", true);
        }

        // The same StockID string is passed to the SQL builders, which escape it themselves, and
        // is written into the StockID element.
        stockId = getHtmlParamRaw(request, "StockID");
        String startDate = getStartDate(request), stopDate = getStopDate(request);

        String[] result = computeOpeningBalance(db, user, stockId, startDate, stopDate);
        double bal = toDouble(result[0]);
        String description = result[1];

        sql = buildMovementsBetweenSql(user, stockId, startDate, stopDate);

        qr = db.executeQuery(sql);
        totalRecords = 0;
        double totalCredit = 0.0d;
        double totalDebit = 0.0d;
        // totalBalBf keeps the opening figure, because bal becomes the running balance inside the
        // loop.
        double totalBalBf = bal;

        writeText(out,
                  "  <data>\n" + "  <StockID>" +
                  stockId + "</StockID>\n" +
                  "  <startDate>" +
                  startDate + "</startDate>\n" +
                  "  <stopDate>" +
                  stopDate + "</stopDate>\n");
        // When the opening balance is zero, no brought-forward row is written. The row that is
        // written uses SN 0 and Type -1, with empty dates and amounts, and gets the class red when
        // negative or green otherwise.
        if (bal != 0) {

            String colour;
            if (bal < 0) {
                colour = "red";
            } else {
                colour = "green";
            }
            writeText(out,
                      "<Result SN=\"" + totalRecords + "\" \n" +
                      "Date=\"\" \n" + "ValueDate=\"\" \n" +
                      "Description=\"" + description + "\" \n" +
                      "Type=\"-1\" \n" + "Debit=\"\" \n" +
                      "Credit=\"\"\n" + "Balance=\"" + formatDoubleWithDigits(bal, 2) + "\" \n" +
                      "class=\"" + colour + "\"\n" + "/>\t");

        }

        int alternate = 0;
        while (qr.next()) {
            if (alternate == 1) {
                alternate = 0;
            } else {
                alternate = 1;
            }
            //write the details
            totalRecords++;
            // The totals use the summed per-type day rows, so each total equals the sum of every
            // movement in the range.
            totalCredit = totalCredit + qr.getNumericColumn("Credit");
            totalDebit = totalDebit + qr.getNumericColumn("Debit");
            // The running balance after each row is the previous balance plus Credit minus Debit.
            // For example, an opening of 5, then a row with Credit 10 and Debit 3, gives 12.
            bal = bal + qr.getNumericColumn("Credit") - qr.getNumericColumn("Debit");
            String colour;
            if (bal < 0) {
                colour = "red";
            } else {
                colour = "green";
            }
            writeText(out,
                      "<Result SN=\"" + totalRecords + "\" \n" +
                      "Date=\"" + qr.getString("Date") + "\" \n" +
                      "ValueDate=\"" + qr.getString("Date") + "\" \n" +
                      "Description=\"" + qr.getString("Description") + "\" \n" +
                      "Type=\"" + qr.getString("Type") + "\" \n" +
                      "Debit=\"" + formatNumberWithDigits(qr.getString("Debit"), 2) + "\" \n" +
                      "Credit=\"" + formatNumberWithDigits(qr.getString("Credit"), 2) + "\"\n" +
                      "Balance=\"" + formatDoubleWithDigits(bal, 2) + "\" \n" +
                      "class=\"" + colour + "\"\n" + "/>\t");
        }

        // BalanceC_O is the final running balance, which equals baalancebroughtforward plus
        // TotalCredit minus TotalDebit. For example, 5 + 10 - 3 = 12.
        writeText(out,
                  "<Totals \n" + "   \t\tbaalancebroughtforward=\"" +
                  formatDoubleWithDigits(totalBalBf, 2) + "\"\n" + "   \t\tTotalTransactions=\"" +
                  formatLong(totalRecords) + "\"\n" +
                  "        TotalDebit=\"" + formatDoubleWithDigits(totalDebit, 2) + "\"\n" +
                  "        TotalCredit=\"" + formatDoubleWithDigits(totalCredit, 2) + "\"\n" +
                  "        BalanceC_O=\"" + formatDoubleWithDigits(bal, 2) + "\"\n" +
                  "       \n" + "   \n" + "   />\n" + "        </data>\n");
        qr.closeResult();
    }

    @Override
    public String getServletInfo() {
        return "Servlet/Page RawM_StockCardgeter";
    }
}
