/*
 * Everything in renderPage runs after verifySession and a privilege "37" check, and the outputMode
 * request attribute then picks the branch. In form mode, each element id and the form's target
 * carry the same htmlHashid prefix, so submitted results land in the prefixed datatarget div below
 * the form. In data mode, the posted filters become a criteria map that the shared withdrawal
 * query builder turns into SQL. The QueryBuilder options add the selected fields and the paging
 * limit to that SQL. Each row is written as a Result element with per-row revert flags while a
 * total is kept for each currency, and the totals follow the rows inside the data element.
 */
package unnamed;
import lombok.SneakyThrows;

import java.io.PrintWriter;
import java.util.HashMap;
import java.util.Map;
import java.util.function.BiConsumer;

import javax.servlet.annotation.WebServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/*
 * Bank withdrawals listing: renders the search form, or in data mode
 * writes the matching records and per-currency totals as XML.
 */
@WebServlet(name = "Fin_BankWithdrawView", urlPatterns =
{
    "/Fin_BankWithdrawView",
    "/Fin_BankWithdrawView.jsp",
    "/Fin_BankWithdrawView.php"
})
public class BankWithdrawViewServlet extends BaseServlet {

    @Override
    @SneakyThrows
    public void renderPage(HttpServletRequest request, HttpServletResponse response, DatabaseConnection db, UserSession session) {

        /*Declare Variables*/
        String startDate = "", stopDate = "", htmlHashid = "", LocationID = "", queryString = "";
        QueryResult rs = null;
        String ID = "";
        String UserID = "";
        String Currency = "";
        String Amount = "";
        String Notes = "";
        String BankAccID = "";
        String RefNo = "";
        String Beneficiary = "";

        String DateTime = "";
        String DateTime_ = "";

        String DateWithDrawn = "";
        // The same prefix is reused in the toggle call, the search div, the form target and the
        // result div, which is how they refer to each other.
        htmlHashid = idPrefix(request);//set the hash id to the variable

        PrintWriter out = response.getWriter();
        // Cache headers are set before anything is written to the body.
        setCacheHeaders(request, response);
        verifySession(request, response, session, db);
        /*Requires privilege 37*/
        checkAccess(request, response, session, db, "37", true);

        /*outputMode is read from a request attribute.*/
        switch (parseMode(request.getAttribute("outputMode").toString())) {
            // Only modes 0 and 1 have a case, so any other parsed mode writes nothing.
            case 0:
                //write out the HTML code
                writeMenu(request, response);
                writeHeader(request, response, session, db);
                write(out," <h1  class=\"redcolor underline\"><span class=\"hideonprint\">Finance:::</span> View Bank Withdrawals</h1>\n");
                writeSideMenu(request, response, session);/*Write Side Menu*/
                writeTopMenu(request, response, session);/*Write Top Menu*/

                // The form posts into the prefixed datatarget div, and its xslt attribute names
                // the stylesheet for the returned XML.
                write(out,"  <p  class=\"link right  hideonprint\"  title=\"Toggle  Search\" onclick=\"toggle('" + htmlHashid + "searchid','" + htmlHashid + "minusa')\"><span >SEARCH/SPECIFY DURATION</span><img  id=\"" + htmlHashid + "minusa\" src=\"res/images/minus.gif\" alt=\" \" /> </p>\n"
                        + "                        <div id=\"" + htmlHashid + "searchid\" class=\"searchdivs\" style=\" \">\n"
                        + "            \n"
                        + "             \n"
                        + "            <form  method=\"post\" class=\"right\" target=\"" + htmlHashid + "datatarget\" xslt=\"Fin_BankWithdrawView.xsl\" >\n");
                writeLocationSelectWithId(out, session, htmlHashid, "");

                writeDateRangeEmpty(request, response);

                // These radio values match the data branch: "DateWithDrawn" is its default, and
                // "-1" clears the date range there.
                write(out,"    <p><span>Date Parameter To Use:</span>            \n"
                        + "       \n"
                        + " <input type=\"radio\" name=\"DateObject\" value=\"DateWithDrawn\"  checked    />\n"
                        + "Value Date  &nbsp;&nbsp;&nbsp;&nbsp;<input type=\"radio\" name=\"DateObject\" value=\"DateTime\"  />\n"
                        + "Date Written \n &nbsp;&nbsp;&nbsp;&nbsp;<input type=\"radio\" name=\"DateObject\" value=\"-1\"  /> None/Ignore Date\n"
                        + "\t\t\n"
                        + "      </p>\n");



                // Each text field is refilled from the request parameter when one is present, so
                // the form shows the previous search again.
                write(out," <label>ID: <input name=\"ID\" type=\"text\"  value=\"");
                if (isPresent(rawParam(request, "ID"))) {
                    write(out,paramValue(request, "ID"));
                }
                write(out,"\" />  </label>\n"
                        + "              <label>" + session.getUserLabel() + " ID: <input name=\"UserID\" class=\"PopupControl\" popupclass=\"userpicker2\"  type=\"text\"  value=\"");
                if (isPresent(rawParam(request, "UserID"))) {
                    write(out,paramValue(request, "UserID"));
                }
                write(out,"\" />  </label>\n"
                        + "              \n"
                        + "               \n"
                        + "             \n"
                        + "             \n"
                        + "            \n"
                        + "                \n"
                        + "              <label>Currency: <span id=\"" + htmlHashid + "CurrencyLabel\" ></span><script>geturl2('Currency2.jsp?ACurrency=  ");
                if (isPresent(rawParam(request, "Currency"))) {
                    write(out,paramValue(request, "Currency"));
                }

                write(out," ','" + htmlHashid + "CurrencyLabel');</script>\n"
                        + " </label>\n"
                        + "            \n"
                        + "              \n"
                        + "              <label>Amount: <input name=\"Amount\" type=\"text\"  value=\"");
                if (isPresent(rawParam(request, "Amount"))) {
                    write(out,paramValue(request, "Amount"));
                }

                write(out,"\" />  </label>\n"
                        + "                \n"
                        + "              \n"
                        + "              \n"
                        + "                <label>Bank Account ID: <input name=\"BankAccID\" class=\" PopupControl\"  popupclass=\"bankaccountpicker\" type=\"text\"  value=\"");
                if (isPresent(rawParam(request, "BankAccID"))) {
                    write(out,paramValue(request, "BankAccID"));
                }
                write(out,"\" />  </label>\n"
                        + "              \n"
                        + "             \n"
                        + "              \n"
                        + "                 \n"
                        + "            \n"
                        + "            \n"
                        + "                <label>Ref. No: <input name=\"RefNo\" type=\"text\"  value=\"");
                if (isPresent(rawParam(request, "RefNo"))) {
                    write(out,paramValue(request, "RefNo"));
                }
                write(out,"\" />  </label>\n"
                        + "  <label>Beneficiary: <input name=\"Beneficiary\" type=\"text\"  value=\"");
                if (isPresent(rawParam(request, "Beneficiary"))) {
                    write(out,paramValue(request, "Beneficiary"));
                }
                write(out,"\" />  </label>\n"
                        + "  <label>Notes: <input name=\"Notes\" type=\"text\"  value=\"");
                if (isPresent(rawParam(request, "Notes"))) {
                    write(out,paramValue(request, "Notes"));
                }

                write(out,"\" />  </label>\n"
                        + "                <input type=\"submit\" name=\"button\" id=\"button\" class=\"Button\" value=\"Fetch Data\" />\n"
                        + "              \n"
                        + "            </form>\n"
                        + "            </div>       \n"
                        + "<div id=\"" + htmlHashid + "datatarget\" class=\"datatarget\"> </div>                       \n");
                writeFooter(request, response, session, db);
                break;
            case 1:
                //generate XML
                startDate = readStartDate(request);//call readStartDate () from base servlet to read start date.
                stopDate = readStopDate(request);//Call readStopDate from base servlet to read stop date
                String pagedQuery = null;
                boolean CanRevertTransactions = false;

                QueryResult rsData = null;

                // An empty DateObject parameter leaves the default "DateWithDrawn". The value "-1"
                // blanks both dates, so no date criteria are added, but "-1" itself is still put
                // into the map as DateObject.
                String DateObject = "DateWithDrawn";
                if (isNotEmpty(rawParam(request, "DateObject"))) {
                    DateObject = paramValue(request, "DateObject");
                }
                if (DateObject.equalsIgnoreCase("-1")) {
                    startDate = "";
                    stopDate = "";
                }
                if (isPresent(rawParam(request, "ID"))) {
                    ID = paramValue(request, "ID");
                }
                if (isPresent(rawParam(request, "UserID"))) {
                    UserID = paramValue(request, "UserID");
                }
                if (isPresent(rawParam(request, "Currency"))) {
                    Currency = paramValue(request, "Currency");
                }
                if (isPresent(rawParam(request, "Amount"))) {
                    Amount = paramValue(request, "Amount");
                }
                if (isPresent(rawParam(request, "Notes"))) {
                    Notes = paramValue(request, "Notes");
                }
                if (isPresent(rawParam(request, "BankAccID"))) {
                    BankAccID = paramValue(request, "BankAccID");
                }
                if (isPresent(rawParam(request, "RefNo"))) {
                    RefNo = paramValue(request, "RefNo");
                }

                if (isPresent(rawParam(request, "LocationID"))) {
                    paramValue(request, "LocationID");
                }
                // The location filter comes from resolveLocation, not from the LocationID
                // parameter read just above.
                LocationID = resolveLocation(request, response, session, db);//Resolve the location filter
                // Unlike the other fields, Beneficiary is read with stringParam and is not wrapped
                // in an isPresent check.
                Beneficiary = stringParam(request, "Beneficiary");
                // A key is added only for a non-empty value, so blank form fields impose no
                // filter.
                Map QueryCriteria = new HashMap();//filter criteria from the search form
                if (isNotEmpty(ID)) {
                    QueryCriteria.put("ID", ID);
                }
                if (isNotEmpty(BankAccID)) {
                    QueryCriteria.put("BankAccID", BankAccID);
                }
                if (isNotEmpty(LocationID)) {
                    QueryCriteria.put("LocationID", LocationID);
                }
                if (isNotEmpty(Amount)) {
                    QueryCriteria.put("Amount", Amount);
                }
                if (isNotEmpty(UserID)) {
                    QueryCriteria.put("UserID", UserID);
                }
                if (isNotEmpty(Notes)) {
                    QueryCriteria.put("Notes", Notes);
                }
                if (isNotEmpty(Beneficiary)) {
                    QueryCriteria.put("Beneficiary", Beneficiary);
                }
                if (isNotEmpty(RefNo)) {
                    QueryCriteria.put("RefNo", RefNo);
                }
                if (isNotEmpty(Currency)) {
                    QueryCriteria.put("Currency", Currency + "");
                }
                if (isNotEmpty(startDate)) {
                    QueryCriteria.put("startDate", startDate);
                }
                if (isNotEmpty(stopDate)) {
                    QueryCriteria.put("stopDate", stopDate);
                }
                if (isNotEmpty(DateObject)) {
                    QueryCriteria.put("DateObject", DateObject);
                }//put query criteria into the HashMap
                // The put replaces any UserID taken from the form. For example, session user 15
                // without privilege "244" who searches UserID 7 ends up with UserID "15" in the
                // map.
                if (!session.hasPrivilege("244")) {//without privilege 244 only the user's own records are listed
                    QueryCriteria.put("UserID", session.getUserId() + "");
                }
                QueryCriteria.put("orderby", "1");
                QueryBuilder opts = buildOptions(request, session);
                // The option-selected fields come first, then the builder's text, which in the
                // query page alone follows SELECT directly.
                queryString = "SELECT " + opts.getSelectFields() + SqlBuilder.buildBankWithdrawsQuery(session.getSetting("BankTransRevertionLimit"), QueryCriteria);//build a query

                // The paging limit is appended only here. buildRecordNavigation is handed this
                // paged query.
                pagedQuery = queryString + " " + opts.limit;
                rsData = db.query(pagedQuery);
                int count = 0;
                int toggle = 0;
                // Privilege "204" is checked once per request and written as 0 or 1 into the
                // CanRevertTransactions element.
                CanRevertTransactions = hasAccess(request, response, session, db, "204", false, false);
                int CanRevertTransactions_ = 0;
                if (CanRevertTransactions) {
                    CanRevertTransactions_ = 1;
                }

                write(out,"<data>" + buildRecordNavigation(session, db, opts, pagedQuery) + "<CanRevertTransactions>" + CanRevertTransactions_ + "</CanRevertTransactions>"
                        + "<MO>" + session.getMultiOfficeLocation() + "</MO>");


                float Rate = 1;
                // This is a raw map keyed by the boxed currency id, with one CurrencyTotals per
                // currency.
                Map currencyTotals = new HashMap();
                //totals per currency
                while (rsData.next()) {

                    if (toggle == 1) {
                        toggle = 0;
                    } else {
                        toggle = 1;
                    }
                    count += 1;
                    int Transfered = 0;
                    int Revertable = 0;
                    int UserRevertable = 0;

                    // CanRevert is 1 only when privilege "204" is held, the row is Editable, and
                    // either the row's location is the session's location or the session user id
                    // is 1.
                    if (CanRevertTransactions == true && (rsData.getInt("LocationID") == session.getLocationId() || session.getUserId() == 1) && rsData.getInt("Editable") == 1) {
                        Revertable = 1;


                    }
                    // The Editable attribute is 1 when the row is Editable and was written by the
                    // current user, whatever privilege "204" gives.
                    if (rsData.getInt("Editable") == 1 && rsData.getInt("UserID") == session.getUserId()) {
                        UserRevertable = 1;
                    }
                    // SN is the running row count starting at 1. DateTime joins the date and time
                    // columns with a space before formatting, and the UserID attribute holds the
                    // id, " : " and the escaped staff name.
                    write(out,"<Result SN=\"" + (count) + "\"\n"
                            + "ID=\"" + (rsData.getString("ID")) + "\"\n"
                            + "DateWithDrawn=\"" + formatDate(rsData.getString("DateWithDrawn")) + "\"\n"
                            + "DateTime=\"" + formatDateTime(rsData.getString("DateTime") + " " + rsData.getString("DateTime_")) + "\" \n"
                            + "Currency=\"" + session.getCurrencyCode(rsData.getInt("Currency")) + "\" \n"
                            + "Amount=\"" + formatAmount(rsData.getDouble("Amount")) + "\"\n"
                            + "BankAccID=\"" + (rsData.getString("BankAccID")) + "\"\n"
                            + "BankName=\"" + (rsData.getString("BankName")) + "\"\n"
                            + "AccName=\"" + (rsData.getString("AccName")) + "\"\n"
                            + "AccNumber=\"" + (rsData.getString("AccNumber")) + "\"\n"
                            + "AccType=\"" + (rsData.getString("AccType")) + "\"\n"
                            + "RefNo=\"" + (rsData.getString("RefNo")) + "\"\n"
                            + "\n"
                            + "UserID=\"" + (rsData.getString("UserID")) + " : " + escapeStoredText(session.getStaffName(rsData.getInt("UserID"))) + "\"\n"
                            + "LocationID=\"" + (rsData.getString("LocationID")) + "\"\n"
                            + "Notes=\"" + (rsData.getString("Notes")) + "\"\n"
                            + "Beneficiary=\"" + (rsData.getString("Beneficiary")) + "\"\n"
                            + "Editable=\"" + UserRevertable + "\"\n"
                            + "CanRevert=\"" + Revertable + "\" \n"
                            + "\n"
                            + "/>\t");

                    Transfered = 0;
                    // Rate is set to 1 for every row, so each total adds the plain amount.
                    Rate = 1;
                    // The int is boxed to Integer for both get and put, so rows with the same
                    // currency share one entry.
                    int Key = rsData.getInt("Currency");
                    if (currencyTotals.get(Key) == null) {
                        currencyTotals.put(Key, new CurrencyTotals(Key));
                    }
                    ((CurrencyTotals) currencyTotals.get(Key)).add(2, rsData.getDouble("Amount") * Rate);
                }

                rsData.close();
                // The record count is passed through formatAmount like a money value.
                write(out,"<Totals Currency=\"\" Name=\"Total Records\" Value=\"" + formatAmount(count) + "\"/>");
                // The cast gives the raw map's forEach typed arguments. The Totals elements come
                // out in HashMap iteration order, not sorted by currency.
                currencyTotals.forEach((BiConsumer<Integer, CurrencyTotals>) (k, v) -> {
                    {
                        write(out,"<Totals    Name=\"Total\"  Currency=\"" + session.getCurrencyCode(v.getCurrency()) + " \"" + " Value=\"" + formatAmount(v.get(2), 2) + "\"/> \n");
                    }
                    v.clear();
                });
                currencyTotals.clear();
                currencyTotals = null;
                write(out,"</data>");
                break;
        }
    }

    @Override
    public String getServletInfo() {
        return "Servlet/Page Fin_BankWithdrawView";
    }
}
