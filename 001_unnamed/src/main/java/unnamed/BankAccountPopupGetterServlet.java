/*
 * Answers the bank-account search that the popup form posts. It queries `bankacc` for rows with
 * Status 1, narrowed by whichever of six request parameters are non-empty. Each match is written
 * as a Result element inside a data element, followed by a Totals element. The base-class helpers
 * set cache headers and write the header before any data. buildQueryOptions supplies the select
 * prefix and the limit clause, and buildRecordNavigation receives the finished query to emit
 * paging details.
 */
package unnamed;
import lombok.SneakyThrows;

import java.io.PrintWriter;

import javax.servlet.annotation.WebServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

@WebServlet(name = "Fin_BankAccPopgetter", urlPatterns = {"/Fin_BankAccPopgetter", "/Fin_BankAccPopgetter.jsp", "/Fin_BankAccPopgetter.php"})
public class BankAccountPopupGetterServlet extends BaseServlet {
    @Override
    @SneakyThrows
    public void writePage(final HttpServletRequest request, final HttpServletResponse response, final DatabaseConnection connection,
    final UserSession session) {
        PrintWriter out = null;
        String pagePopupString = "";
        this.getScriptName(request);
        out = response.getWriter();
        setCacheHeaders(request, response);
        writeHeader(request, response, session, connection);
        QueryBuilder queryOptions;
        String queryString;
        QueryResult queryResult;
        String ID = "";
        String CurrencyBase = "";
        String AccNumber = "";
        String BankName = "";
        String AccType = "";
        String AccName = "";
        // A parameter is copied only when isValidString accepts its raw value. Otherwise the
        // variable stays empty and its filter below is skipped.
        if (isValidString(getParamRaw(request, "ID"))) {
            ID = getHtmlParamRaw(request, "ID");
        }
        if (isValidString(getParamRaw(request, "CurrencyBase"))) {
            CurrencyBase = getHtmlParamRaw(request, "CurrencyBase");
        }
        if (isValidString(getParamRaw(request, "AccNumber"))) {
            AccNumber = getHtmlParamRaw(request, "AccNumber");
        }
        if (isValidString(getParamRaw(request, "BankName"))) {
            BankName = getHtmlParamRaw(request, "BankName");
        }
        if (isValidString(getParamRaw(request, "AccType"))) {
            AccType = getHtmlParamRaw(request, "AccType");
        }
        if (isValidString(getParamRaw(request, "AccName"))) {
            AccName = getHtmlParamRaw(request, "AccName");
        }
        queryOptions = buildQueryOptions(request, session);
        // The fixed `Status`=1 condition lets every optional filter start with "and", and it keeps
        // non-Status-1 accounts out of the popup.
        queryString = "SELECT " + queryOptions.getSelectPrefix() + "* FROM `bankacc` where   " + "`Status`=1";
        if ((ID.isEmpty() == false)) {
            // ID and currency match exactly, while the four text fields use LIKE with % on both
            // sides. For example, AccNumber "123" also matches "A-12345".
            queryString += " and   `ID` = '" + escapeSqlString(ID) + "' ";
        }
        if ((CurrencyBase.isEmpty() == false)) {
            queryString += " and   `Currency` = '" + escapeSqlString(CurrencyBase) + "' ";
        }
        if ((AccNumber.isEmpty() == false)) {
            queryString += " and   `AccNumber` LIKE '%" + escapeSqlString(AccNumber) + "%' ";
        }
        if ((BankName.isEmpty() == false)) {
            queryString += " and   `BankName` LIKE '%" + escapeSqlString(BankName) + "%' ";
        }
        if ((AccType.isEmpty() == false)) {
            queryString += " and   `AccType` LIKE '%" + escapeSqlString(AccType) + "%' ";
        }
        if ((AccName.isEmpty() == false)) {
            queryString += " and   `AccName` LIKE '%" + escapeSqlString(AccName) + "%' ";
        }
        // The limit clause is appended only after all where conditions, so it applies to the
        // filtered set.
        queryString += " " + queryOptions.limit;
        queryResult = connection.executeQuery(queryString);
        int SN = 0;
        // buildRecordNavigation gets the complete query string, limit included, before any rows
        // are written.
        writeText(out,"  <data>" + "\n" + buildRecordNavigation(session, connection, queryOptions, queryString));
        while (queryResult.next()) {
            // SN numbers the rows from 1 in result order, and its final value becomes the Totals
            // count.
            SN += 1;
            // The currency appears twice: as the stored integer code, and as the name the session
            // maps that code to.
            writeText(out,"<Result SN=\"" + SN + "\"" + "\n" + " \t\t\t\t\tID=\"" + queryResult.getString("ID") + "\" " + "\n" + " \t\t\t\t\tCurrency=\"" + queryResult.getInt("Currency") + "\" " + "\n" + " \t\t\t\t\tCurrencyName=\"" + session.getCurrencyName(queryResult.getInt("Currency")) + "\" " + "\n" + " \t\t\t\t\tAccNumber=\"" + queryResult.getString("AccNumber") + "\" " + "\n" + " \t\t\t\t\tBankName=\"" + queryResult.getString("BankName") + "\" " + "\n" + " \t\t\t\t\tAccType=\"" + queryResult.getString("AccType") + "\"" + "\n" + " \t\t\t\t\tAccName=\"" + queryResult.getString("AccName") + "\" " + "\n" + " \t\t\t\t/>\t");
        }
        writeText(out,"  <Totals TotalAccounts=\"" + formatLong(SN) + "\"/>" + "\n" + "         </data>" + "\n" + "      " + "\n");
        queryResult.close();
    }

    // Doubles each backslash and each single quote, so O'Brien becomes O''Brien inside the quoted
    // literal. % and _ pass through unchanged and still act as wildcards in the LIKE filters.
    private static String escapeSqlString(final String value) {
        return value.replace("\\", "\\\\").replace("'", "''");
    }

    @Override
    public String getServletInfo() {
        return "Servlet/Page Fin_BankAccPopgetter";
    }
}
