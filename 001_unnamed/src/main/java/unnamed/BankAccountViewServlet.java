/*
 * Serves the bank-accounts view in one of two modes, chosen by the request attribute outputMode.
 * Mode 0 writes the full page: a heading, a collapsible search form prefilled from request
 * parameters, and an empty data target, with element ids prefixed by the script name. Mode 1 runs
 * the search only when a non-empty save parameter is present. It queries `bankacc` for accounts of
 * any Status and writes each match as a Result element carrying a colour class by balance sign,
 * followed by a Totals count. The form has no action attribute, names the prefixed data target and
 * Fin_BankAccView.xsl, and submits a button named formsubmit.
 */
package unnamed;
import lombok.SneakyThrows;

import java.io.PrintWriter;

import javax.servlet.annotation.WebServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

@WebServlet(name = "Fin_BankAccView", urlPatterns = {"/Fin_BankAccView", "/Fin_BankAccView.jsp", "/Fin_BankAccView.php"})
public class BankAccountViewServlet extends BaseServlet {
    @Override
    @SneakyThrows
    public void writePage(final HttpServletRequest request, final HttpServletResponse response, final DatabaseConnection connection,
    final UserSession session) {
        PrintWriter out = null;
        String pagePopupString = "";
        // The returned script name prefixes the search div, toggle image, currency label and data
        // target ids, so the onclick and target attributes point at this page's own elements.
        String pageTargetPrefix = this.getScriptName(request);
        out = response.getWriter();
        setCacheHeaders(request, response);
        writeHeader(request, response, session, connection);
        writeModuleHeader(request, response, session, connection, "7", true);
        // The outputMode attribute must be set before this runs, because a missing attribute makes
        // toString throw. Values other than 0 and 1 match no case, and nothing is written after
        // the module header.
        switch (parseIntSafe(request.getAttribute("outputMode").toString())) {
            case 0: {
                writeSidebar(request, response);
                writeNavigation(request, response, session, connection);
                writeText(out,"  <h1  class=\"redcolor underline\"><span class=\"hideonprint\">Finance:::</span> View Bank Accounts</h1>" + "\n" + "");
                writeSidebar(request, response, session);
                writeNavigation(request, response, session);
                writeText(out," <p  class=\"link right  hideonprint\"  title=\"Toggle  Search\" onclick=\"toggle('" + pageTargetPrefix + "searchid','" + pageTargetPrefix + "minusa')\"><span >SEARCH </span><img  id=\"" + pageTargetPrefix + "minusa\" src=\"res/images/minus.gif\" alt=\" \" /> </p>" + "\n" + "\t\t\t<div id=\"" + pageTargetPrefix + "searchid\" class=\"searchdivs\" style=\" \">" + "\n" + "" + "\n" + "" + " " + "\n" + "<form  method=\"post\" class=\"right\" target=\"" + pageTargetPrefix + "datatarget\" xslt=\"Fin_BankAccView.xsl\">" + "\n" + " " + "\n" + "  <label>Bank Acc ID: <input name=\"ID\" type=\"text\"  value=\" ");
                // Each search field is prefilled only when isValidString accepts the raw
                // parameter. The value from getHtmlParamRaw is written inside the field's quoted
                // value attribute.
                if (isValidString(getParamRaw(request, "ID"))) {
                    writeText(out, getHtmlParamRaw(request, "ID"));
                }
                writeText(out,"\"  />  </label>" + "\n" + "  " + "\n" + "  <label>Bank Name: <input name=\"BankName\" type=\"text\"  value=\"");
                if (isValidString(getParamRaw(request, "BankName"))) {
                    writeText(out, getHtmlParamRaw(request, "BankName"));
                }
                writeText(out,"\" />  </label>" + "\n" + "  " + "\n" + "  <label>Account Name: <input name=\"AccName\" type=\"text\"  value=\"");
                if (isValidString(getParamRaw(request, "AccName"))) {
                    writeText(out, getHtmlParamRaw(request, "AccName"));
                }
                writeText(out,"\"  />  </label>" + "\n" + "  " + "\n" + "  <label>Account Number: <input name=\"AccNumber\" type=\"text\"  value=\"");
                if (isValidString(getParamRaw(request, "AccNumber"))) {
                    writeText(out, getHtmlParamRaw(request, "AccNumber"));
                }
                writeText(out,"\" />  </label>" + "\n" + "  " + "\n" + "  " + "\n" + "  <label>Account Type: <input name=\"AccType\" type=\"text\"  value=\"");
                if (isValidString(getParamRaw(request, "AccType"))) {
                    writeText(out, getHtmlParamRaw(request, "AccType"));
                }
                // The Currency parameter goes into the ACurrency argument of the Currency.jsp URL
                // that geturl2 loads into the prefixed CurrencyLabel span.
                writeText(out,"\"  />  </label>" + "\n" + "  <label>Currency: <span id=\"" + pageTargetPrefix + "CurrencyLabel\" ></span><script>geturl2('Currency.jsp?ACurrency=");
                if (isValidString(getParamRaw(request, "Currency"))) {
                    writeText(out, getHtmlParamRaw(request, "Currency"));
                }
                // The data target id is the prefix plus "datatarget", matching the target
                // attribute written on the form above.
                writeText(out,"','" + pageTargetPrefix + "CurrencyLabel');</script>" + "\n" + " </label>" + "\n" + "" + "\n" + "" + "\n" + "" + "\n" + " " + "\n" + "" + "\n" + " " + "\n" + "  <input type=\"submit\" name=\"formsubmit\"  class=\"Button\" value=\"Fetch Data\" />" + "\n" + "  " + "\n" + "</form>" + "\n" + "</div>" + "\n" + "  <div id=\"" + pageTargetPrefix + "datatarget\" class=\"datatarget\"> </div>  " + "\n" + "");
                writeFooterIfBhtml(request, response, session, connection);
                break;
            }
            case 1: {
                String[] bankArray = null;
                // Mode 1 writes nothing unless save is present and non-empty. The filters read the
                // same fields as mode 0, plus DateTime.
                if ((getParamRaw(request, "save") != null) && !getParamRaw(request, "save").isEmpty()) {
                    String ID = "";
                    String BankName = "";
                    String AccName = "";
                    String AccNumber = "";
                    String AccType = "";
                    String Currency = "";
                    String DateTime = "";
                    if (isValidString(getParamRaw(request, "ID"))) {
                        ID = getHtmlParamRaw(request, "ID");
                    }
                    if (isValidString(getParamRaw(request, "BankName"))) {
                        BankName = getHtmlParamRaw(request, "BankName");
                    }
                    if (isValidString(getParamRaw(request, "AccName"))) {
                        AccName = getHtmlParamRaw(request, "AccName");
                    }
                    if (isValidString(getParamRaw(request, "AccNumber"))) {
                        AccNumber = getHtmlParamRaw(request, "AccNumber");
                    }
                    if (isValidString(getParamRaw(request, "AccType"))) {
                        AccType = getHtmlParamRaw(request, "AccType");
                    }
                    if (isValidString(getParamRaw(request, "Currency"))) {
                        Currency = getHtmlParamRaw(request, "Currency");
                    }
                    if (isValidString(getParamRaw(request, "DateTime"))) {
                        DateTime = getHtmlParamRaw(request, "DateTime");
                    }
                    QueryBuilder queryOptions = buildQueryOptions(request, session);
                    // "1>0" is always true, giving a base condition so each optional filter can
                    // begin with "and". Because there is no Status condition, accounts of every
                    // status are returned.
                    String queryString = "SELECT " + queryOptions.getSelectPrefix() + "* FROM `bankacc` where   " + "1>0";
                    // ID is an exact match, and the name, number, type and DateTime filters match
                    // substrings through LIKE with % on both sides.
                    if ((ID.isEmpty() == false)) {
                        queryString += " and   `ID` = '" + escapeSqlString(ID) + "' ";
                    }
                    if ((BankName.isEmpty() == false)) {
                        queryString += " and   `BankName` LIKE '%" + escapeSqlString(BankName) + "%' ";
                    }
                    if ((AccName.isEmpty() == false)) {
                        queryString += " and   `AccName` LIKE '%" + escapeSqlString(AccName) + "%' ";
                    }
                    if ((AccNumber.isEmpty() == false)) {
                        queryString += " and   `AccNumber` LIKE '%" + escapeSqlString(AccNumber) + "%' ";
                    }
                    if ((AccType.isEmpty() == false)) {
                        queryString += " and   `AccType` LIKE '%" + escapeSqlString(AccType) + "%' ";
                    }
                    if ((Currency.isEmpty() == false)) {
                        queryString += " and   `Currency` = '" + escapeSqlString(Currency) + "%' ";
                    }
                    if ((DateTime.isEmpty() == false)) {
                        queryString += " and   `DateTime` LIKE '%" + escapeSqlString(DateTime) + "%' ";
                    }
                    // The limit from buildQueryOptions comes after every condition, and the same
                    // full string is then passed to buildRecordNavigation.
                    queryString += " " + queryOptions.limit;
                    QueryResult queryResult = connection.executeQuery(queryString);
                    int SN = 0;
                    boolean RowType = false;
                    writeText(out," <data>" + "\n" + buildRecordNavigation(session, connection, queryOptions, queryString));
                    while (queryResult.next()) {
                        if (RowType == true) {
                            RowType = false;
                        } else {
                            RowType = true;
                        }
                        SN += 1;
                        // A balance below zero gets class red, and zero or above stays green. For
                        // example, -0.01 is red and 0.00 is green.
                        String balclass = "green";
                        if (queryResult.getDouble("CurrentBal") < 0) {
                            balclass = "red";
                        }
                        // Unlike the popup data, Currency here holds only the session's name for
                        // the code. CurrentBal is formatted to 2 digits, and DateTime goes through
                        // formatDateTimeAmPmDefault.
                        writeText(out,"<Result SN=\"" + SN + "\"" + "\n" + "ID=\"" + queryResult.getString("ID") + "\" " + "\n" + "Status=\"" + queryResult.getString("Status") + "\" " + "\n" + "Currency=\"" + session.getCurrencyName(queryResult.getInt("Currency")) + "\" " + "\n" + "CurrentBal=\"" + formatNumberWithDigits(queryResult.getString("CurrentBal"), 2) + "\" " + "\n" + "AccNumber=\"" + queryResult.getString("AccNumber") + "\" " + "\n" + "BankName=\"" + queryResult.getString("BankName") + "\" " + "\n" + "AccType=\"" + queryResult.getString("AccType") + "\" " + "\n" + "AccName=\"" + queryResult.getString("AccName") + "\" " + "\n" + "DateTime=\"" + formatDateTimeAmPmDefault(queryResult.getString("DateTime")) + "\" " + "\n" + "class=\"" + balclass + "\" " + "\n" + "" + "\n" + "/>\t");
                    }
                    // TotalBankAccounts is SN, the number of rows written by this response after
                    // the limit, not the full match count.
                    writeText(out,"<Totals TotalBankAccounts=\"" + formatLong(SN) + "\"/>" + "\n" + "        </data>" + "\n");
                    queryResult.close();
                }
                break;
            }
        }
    }

    // Doubles backslashes and single quotes so a value stays inside its quoted SQL literal. For
    // example, a'b becomes a''b.
    private static String escapeSqlString(final String value) {
        return value.replace("\\", "\\\\").replace("'", "''");
    }

    @Override
    public String getServletInfo() {
        return "Servlet/Page Fin_BankAccView";
    }
}
