/*
 * Serves the View Bank Lodgments page in two output modes, chosen by the request attribute
 * outputMode. Before either mode it sets cache headers, verifies the session and runs an access
 * check with code "9". Mode 0 writes an HTML page with a search form whose target is a data div on
 * the same page and which names an XSL stylesheet. Mode 1 reads the same filter fields into a
 * condition map and runs the SQL built by SqlBuilder.buildBankedCashQuery. It then writes an XML
 * <data> block with one Result element per row, revert and edit flags for each row, and totals per
 * currency. Any other mode writes nothing.
 */
package unnamed;
import lombok.SneakyThrows;

import java.io.PrintWriter;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.annotation.WebServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

@WebServlet(name = "Fin_BankedCashView", urlPatterns = {"/Fin_BankedCashView",
    "/Fin_BankedCashView.jsp",
    "/Fin_BankedCashView.php"})
public class BankedCashViewServlet extends BaseServlet {

    @Override
    @SneakyThrows
    public void writePage(HttpServletRequest request, HttpServletResponse response,
            DatabaseConnection conn,
            UserSession session) {
        // The script name prefixes the element ids and the form target, so the toggle link, the
        // search div and the data div can refer to each other.
        String scriptName = getScriptName(request);
        PrintWriter out = response.getWriter();
        setCacheHeaders(request, response);
        verifySession(request, response, session, conn);
        String accessLevel_ = "9";
        boolean stopIfDenied = true;
        checkAnyAccessCode(request, response, session, conn, accessLevel_, stopIfDenied);
        // outputMode is read as a request attribute, not a parameter. It must be set before
        // writePage runs, because toString is called on it directly.
        String outputMode = request.getAttribute("outputMode").toString();
        // parseOutputMode turns the attribute into an int. 0 renders the page, 1 renders the XML
        // data, and anything else falls to the empty default.
        switch (parseOutputMode(outputMode)) {
            case 0: {
                writeHtmlHead(request, response);
                writeHeaderSection(request, response, session, conn);

                writeHtml(out, " <h1  class=\"redcolor underline\"><span class=\"hideonprint\">Finance:::</span> View Bank Lodgments</h1>\n");

                writeSearchPanel(request, response, session);
                writeFilterSection(request, response, session);
                // The ids passed to toggle must match the search div opened at the end of this
                // string and the img id, since all three are built from the same scriptName.
                writeHtml(out, ""
                        + " \n"
                        + "                     <p  class=\"link right  hideonprint\"  title=\"Toggle  Search\" "
                        + "onclick=\"toggle('" + scriptName + "searchid','" + scriptName + "minusa')\"><span >SEARCH/SPECIFY DURATION</span>"
                        + "<img  id=\"" + scriptName + "minusa\" src=\"res/images/minus.gif\" alt=\" \" /> </p>\n"
                        + "\t\t\t<div id=\"" + scriptName + "searchid\" class=\"searchdivs\" style=\" \">\n");
                writeHtml(out, ""
                        + "\n");
                writeHtml(out, ""
                        + " \n");
                // The form has no action attribute, so it posts back to the page's own URL. The
                // autosubmit class is added only when the request carries an autosubmit value. The
                // target names the datatarget div written at the end of the form markup.
                writeHtml(out, "<form  method=\"post\" class=\"right "
                        + ((hasValue(getParamValue(request, "autosubmit"))) ? ("autosubmit") : (""))
                        + " \" target=\"" + scriptName + "datatarget\" xslt=\"Fin_BankedCashView.xsl\">\n");
                writeDateRangeEmpty(request, response);
                // The three DateObject values, DateDeposited (checked by default), DateTime and
                // -1, are exactly the values that mode 1 recognises.
                writeHtml(out, ""
                        + "    <p><span>Date Parameter To Use:</span>            \n"
                        + "       \n"
                        + " <input type=\"radio\" name=\"DateObject\" value=\"DateDeposited\"  checked    />\n"
                        + "Value Date  &nbsp;&nbsp;&nbsp;&nbsp;"
                        + "<input type=\"radio\" name=\"DateObject\" value=\"DateTime\"  />\n"
                        + "Date Written \n "
                        + "&nbsp;&nbsp;&nbsp;&nbsp;"
                        + "<input type=\"radio\" name=\"DateObject\" value=\"-1\"  /> None/Ignore Date\n"
                        + "\t\t\n"
                        + "      </p>\n");

                writeCurrencyFields(out, session, scriptName);
                // Each input is refilled with the value that was submitted before when hasText
                // holds for it, and is empty otherwise. The currency label is filled in by the
                // geturl2 call, using the submitted Currency value.
                writeHtml(out, ""
                        + "  <label>ID: <input name=\"ID\" type=\"text\"  value=\""
                        + ((hasText(getParamValue(request, "ID"))) ? (getParamText(request, "ID")) : (""))
                        + "\" />  </label>\n"
                        + "  <label>" + session.getUserLabel() + " ID: <input name=\"UserID\" class=\"PopupControl\" popupclass=\"userpicker2\"  type=\"text\"  value=\""
                        + ((hasText(getParamValue(request, "UserID"))) ? (getParamText(request, "UserID")) : (""))
                        + "\" />  </label>\n"
                        + "  \n"
                        + " \n"
                        + " \n"
                        + "  <label>Depositor: <input name=\"Depositor\" type=\"text\"  value=\""
                        + ((hasText(getParamValue(request, "Depositor"))) ? (getParamText(request, "Depositor")) : (""))
                        + "\" />  </label>\n"
                        + "  <label>Notes: <input name=\"Notes\" type=\"text\"  value=\""
                        + ((hasText(getParamValue(request, "Notes"))) ? (getParamText(request, "Notes")) : (""))
                        + "\" />  </label>\n"
                        + "\n"
                        + "  \n"
                        + " \n"
                        + " \n"
                        + " <label>Currency: <span id=\"" + scriptName + "CurrencyLabel\" ></span>"
                        + "<script>geturl2('Currency2.jsp?ACurrency="
                        + ((hasText(getParamValue(request, "Currency"))) ? (getParamText(request, "Currency")) : (""))
                        + " ','" + scriptName + "CurrencyLabel');</script>\n"
                        + " </label>\n"
                        + "\n"
                        + "  \n"
                        + "  <label>Amount: <input name=\"Amount\" type=\"text\"  value=\""
                        + ((hasText(getParamValue(request, "Amount"))) ? (getParamText(request, "Amount")) : (""))
                        + "\" />  </label>\n"
                        + "  \n"
                        + "  \n"
                        + "  \n"
                        + "  <label>Bank Account ID: <input name=\"BankAccID\"  class=\" PopupControl\"  popupclass=\"bankaccountpicker\" type=\"text\"  value=\""
                        + ((hasText(getParamValue(request, "BankAccID"))) ? (getParamText(request, "BankAccID")) : (""))
                        + "\" />  </label>\n"
                        + "  \n"
                        + " \n"
                        + "  \n"
                        + "   <label>Bank Branch: <input name=\"BankBranch\" type=\"text\"  value=\""
                        + ((hasText(getParamValue(request, "BankBranch"))) ? (getParamText(request, "BankBranch")) : (""))
                        + "\" />  </label>\n"
                        + "\n"
                        + "\n"
                        + "  <label>Ref. No: <input name=\"RefNo\" type=\"text\"  value=\""
                        + ((hasText(getParamValue(request, "RefNo"))) ? (getParamText(request, "RefNo")) : (""))
                        + "\" />  </label>\n"
                        + "  <label>Registered By: "
                        + "<input name=\"RegBy\" class=\"PopupControl\" popupclass=\"userpicker2\"  type=\"text\"  value=\""
                        + ((hasText(getParamValue(request, "RegBy"))) ? (getParamText(request, "RegBy")) : (""))
                        + "\" />  </label>\n"
                        + "  \n"
                        + "  <input type=\"submit\" name=\"button\" id=\"button\" class=\"Button\" value=\"Fetch Data\" />\n"
                        + "  \n"
                        + "</form>\n"
                        + "</div>\n"
                        + "<div id=\"" + scriptName + "datatarget\" class=\"datatarget\"> </div>   \n");

                // The footer is written after the form and the data div, so it closes the page
                // that writeHtmlHead and writeHeaderSection opened.
                writeFooterIfBhtml(request, response, session, conn);

                break;
            }

            case 1: {
                // The date range is read before DateObject is known, and it may be cleared below
                // when the date is to be ignored.
                String startDate = getFromDate(request);
                String endDate = getToDate(request);
                // The return values of these two readParam calls are not kept; Depositor and Notes
                // are read again further down.
                readParam(request, "Depositor");
                readParam(request, "Notes");
                // DateDeposited is the default. Any other submitted value falls back to it:
                // "datetime" in any case gives DateTime, "-1" gives -1, and "foo" stays
                // DateDeposited.
                String dateObject = "DateDeposited";

                if(hasValue( getParamValue( request, "DateObject"))){
                    String requestedDateObject = getParamText(request, "DateObject");
                    if (requestedDateObject.equalsIgnoreCase("DateTime")) {
                        dateObject = "DateTime";
                    } else if (requestedDateObject.equalsIgnoreCase("-1")) {
                        dateObject = "-1";
                    }
                }

                // "-1" means the date range is ignored
                if (dateObject.equalsIgnoreCase("-1")) {
                    // Once both dates are empty, no startDate or stopDate entry is put in the map
                    // below, but DateObject is still passed as "-1".
                    startDate = "";
                    endDate = "";
                }

                // Each filter below defaults to "" when the parameter is absent or has no text, so
                // the hasValue checks further on leave it out of the conditions.
                String iD;
                if (hasText(getParamValue(request, "ID"))) {
                    iD = getParamText(request, "ID");
                } else {
                    iD = "";
                }

                String userID;
                if (hasText(getParamValue(request, "UserID"))) {
                    userID = getParamText(request, "UserID");
                } else {
                    userID = "";
                }

                String regBy;
                if (hasText(getParamValue(request, "RegBy"))) {
                    regBy = getParamText(request, "RegBy");
                } else {
                    regBy = "";
                }

                String depositor;
                if (hasText(getParamValue(request, "Depositor"))) {
                    depositor = getParamText(request, "Depositor");
                } else {
                    depositor = "";
                }

                String currency;
                if (hasText(getParamValue(request, "Currency"))) {
                    currency = getParamText(request, "Currency");
                } else {
                    currency = "";
                }

                String amount;
                if (hasText(getParamValue(request, "Amount"))) {
                    amount = getParamText(request, "Amount");
                } else {
                    amount = "";
                }

                String notes;
                if (hasText(getParamValue(request, "Notes"))) {
                    notes = getParamText(request, "Notes");
                } else {
                    notes = "";
                }

                String bankAccID;
                if (hasText(getParamValue(request, "BankAccID"))) {
                    bankAccID = getParamText(request, "BankAccID");
                } else {
                    bankAccID = "";
                }

                String bankBranch1;
                if (hasText(getParamValue(request, "BankBranch"))) {
                    bankBranch1 = getParamText(request, "BankBranch");
                } else {
                    bankBranch1 = "";
                }

                String refNo;
                if (hasText(getParamValue(request, "RefNo"))) {
                    refNo = getParamText(request, "RefNo");
                } else {
                    refNo = "";
                }

                // The location comes from the same resolver as the query page, so both pages
                // filter by location in the same way.
                String locationID = resolveLocationId(request, response, session, conn);
                QueryBuilder opts;
                StringBuilder query = new StringBuilder();
                // The map keys are the column names, plus the control keys startDate, stopDate,
                // DateObject and orderby that SqlBuilder receives with them.
                Map cond = new HashMap();
                if (hasValue(iD)) {
                    cond.put("ID", iD);
                }
                if (hasValue(bankAccID)) {
                    cond.put("BankAccID", bankAccID);
                }
                if (hasValue(locationID)) {
                    cond.put("LocationID", locationID);
                }
                if (hasValue(amount)) {
                    cond.put("Amount", amount);
                }
                if (hasValue(userID)) {
                    cond.put("UserID", userID);
                }
                if (hasValue(regBy)) {
                    cond.put("RegBy", regBy);
                }
                if (hasValue(notes)) {
                    cond.put("Notes", notes);
                }
                if (hasValue(refNo)) {
                    cond.put("RefNo", refNo);
                }
                if (hasValue(bankBranch1)) {
                    cond.put("BankBranch", bankBranch1);
                }
                if (hasValue(depositor)) {
                    cond.put("Depositor", depositor);
                }
                if (hasValue(currency)) {
                    cond.put("Currency", currency + "");
                }
                if (hasValue(startDate)) {
                    cond.put("startDate", startDate);
                }
                if (hasValue(endDate)) {
                    cond.put("stopDate", endDate);
                }
                if (hasValue(dateObject)) {
                    cond.put("DateObject", dateObject);
                }

                // without access right 244 only own registrations are listed
                if (!(session.hasAccess("244"))) {
                    cond.put("RegBy", session.getUid() + "");
                }

                cond.put("orderby", "1");
                // The query options supply the select prefix placed after SELECT and the limit
                // clause appended after the generated query.
                opts = buildQueryOptions(request, session);

                query.append("SELECT ").append(opts.getSelectPrefix()).append(SqlBuilder.buildBankedCashQuery(session.getSetting("BankTransRevertionLimit"), cond));

                // The limit is appended after the entire generated text with a single space. The
                // same sql string is then used for both the row fetch and the record navigation.
                String sql = query + " " + opts.limit;

                QueryResult rows = conn.executeQuery(sql);

                int rowCount = 0;
                // Permission "204" is checked here with both flags false. The result decides the
                // CanRevertTransactions flag and feeds each row's CanRevert value.
                boolean canRevert = checkPermission(request, response, session, conn, "204", false, false);
                int canRevertFlag = 0;
                if (canRevert) {
                    canRevertFlag = 1;
                }
                // The navigation block is built from the same options and SQL as the row fetch, so
                // its paging matches the rows written below.
                String xmlData = buildRecordNavigation(session, conn, opts, sql);
                // The <data> element opened here is closed by the final write after the totals;
                // every Result and Totals element goes between the two.
                writeHtml(out,
                        "<data>"
                        + xmlData
                        + "<CanRevertTransactions>" + canRevertFlag + "</CanRevertTransactions>"
                        + "<MO>" + session.getMultiOfficeLocation() + "</MO>");
                int Revert;
                int Editable;
                // amount totals per currency
                Map<Integer, CurrencyTotals> CT2 = new HashMap<>();
                CurrencyTotals CurT2 = null;
                while (rows.next()) {
                    rowCount++;
                    // Revert is 1 only when permission 204 was granted, the row's Editable is 1,
                    // and the row's location matches the session location or the user id is 1. For
                    // example, with the right granted, row location 3, session location 5 and uid
                    // 7, Revert is 0 whatever Editable holds.
                    if (canRevert
                            && (rows.getInt("LocationID") == session.getLocationId()
                            || session.getUid() == 1)) {
                        if (rows.getInt("Editable") == 1) {
                            Revert = 1;
                        } else {
                            Revert = 0;
                        }
                    } else {
                        Revert = 0;
                    }

                    // Editable is 1 only when the row's Editable column is 1 and the row was
                    // registered by the current user. Rows registered by someone else get 0 even
                    // when the column is 1.
                    if (rows.getInt("Editable") == 1) {
                        if (rows.getInt("RegBy") == session.getUid()) {
                            Editable = 1;
                        } else {
                            Editable = 0;
                        }
                    } else {
                        Editable = 0;
                    }

                    // DateTime is formatted from the DateTime and DateTime_ columns joined by a
                    // space. UserID shows the id, then " : ", then the staff name passed through
                    // escapeStoredText. Notes has " Reg. By:" and the RegBy value appended.
                    writeHtml(out, new StringBuilder().append("<Result ").append("SN=\"").append(rowCount).append("\"\n").append("ID=\"").append(rows.getString("ID")).append("\" \n").append("DateDeposited=\"").append(formatDate(rows.getString("DateDeposited"))).append("\" \n").append("DateTime=\"").append(formatDateTime(rows.getString("DateTime") + " " + rows.getString("DateTime_"))).append("\" \n").append("Currency=\"").append(session.getCurrencyEntity(rows.getInt("Currency"))).append("\" \n").append("Amount=\"").append(formatMoney(rows.getDouble("Amount"))).append("\" \n").append("BankAccID=\"").append(rows.getString("BankAccID")).append("\" \n").append("BankName=\"").append(rows.getString("BankName")).append("\"\n").append("AccName=\"").append(rows.getString("AccName")).append("\"\n").append("AccNumber=\"").append(rows.getString("AccNumber")).append("\"\n").append("AccType=\"").append(rows.getString("AccType")).append("\"\n").append("BankBranch=\"").append(rows.getString("BankBranch")).append("\" \n").append("RefNo=\"").append(rows.getString("RefNo")).append("\" \n").append("Depositor=\"").append(rows.getString("Depositor")).append("\" \n").append("UserID=\"").append(rows.getString("UserID")).append(" : ").append(escapeStoredText(session.getStaffName(rows.getInt("UserID")))).append("\" \n").append("LocationID=\"").append(rows.getString("LocationID")).append("\" \n").append("Notes=\"").append(rows.getString("Notes")).append(" Reg. By:").append(rows.getString("RegBy")).append("\" \n").append("Editable=\"").append(Editable).append("\"\n").append("CanRevert=\"").append(Revert).append("\" \n").append("\n").append("/>\t").toString());

                    // Totals are keyed by the row's currency id, and a CurrencyTotals entry is
                    // created the first time a currency appears.
                    CurT2 = CT2.get(rows.getInt("Currency"));

                    if (CurT2 == null) {
                        CurT2 = new CurrencyTotals(rows.getInt("Currency"));
                        CT2.put(rows.getInt("Currency"), CurT2);
                    }
                    // Amounts are summed in slot 2 of each CurrencyTotals. For example, rows in
                    // currency 1 of 100 and 50, and one row in currency 2 of 20, give slot-2
                    // totals of 150 and 20.
                    CurT2.add(2, rows.getDouble("Amount") * 1);
                }
                // The result set is closed before the totals are written; the totals are built
                // only from the map collected in the loop.
                rows.close();
                // rowCount counts the rows written in this response, so the Total Records value
                // reflects what the limit let through.
                writeHtml(out, "<Totals Currency=\"\" "
                        + "Name=\"Total Records\" Value=\"" + formatLong(rowCount) + "\"/>");
                // One Totals element is written per currency. Because the map is a HashMap, the
                // order of currencies in the output is not fixed.
                CT2.forEach((currencyId, totals) -> {
                    writeHtml(out, "<Totals    "
                            + "Name=\"Total\"  "
                            + "Currency=\"" + session.getCurrencyEntity(totals.getCurrency()) + " \"" + " "
                            + "Value=\"" + formatAmount(totals.getValue(2), 2) + "\"/> \n");
                    // Each totals object is reset after its line is written, and the map is then
                    // cleared.
                    totals.reset();
                });
                CT2.clear();
                writeHtml(out, "    </data>");

                break;
            }

            // Output modes other than 0 and 1 write no body at all.
            default: {
                break;
            }

        }
    }

    /**
     * Returns a short description of the servlet.
     *
     * @return a String containing servlet description
     */
    @Override
    public String getServletInfo() {
        return "Servlet/Page Fin_BankedCashView";
    }

}
