/*
 * Serves an income statement report in two modes, chosen by the outputMode request attribute. Mode
 * 0 writes the full page: a filter form for currency, date range, grouping and view type, an empty
 * div that receives the form's response, and a script that turns the report's total rows into a
 * line chart. Mode 1 answers that form. It gets one column per period from DateUtil and runs one
 * SUM query per table cell against `receipts`, `expensies` and `invoice`. It then writes a table
 * whose last five body rows carry class finaltotals, which is what the chart script reads.
 */
package unnamed;

import java.io.PrintWriter;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.annotation.WebServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * A Reports_IncomeStatement.
 */
@WebServlet(name = "Reports_IncomeStatement", urlPatterns = {"/Reports_IncomeStatement", "/Reports_IncomeStatement.jsp", "/Reports_IncomeStatement.php"})
public class IncomeStatementServlet extends BaseServlet {

    // Writes the document start, context and menu for every mode, then branches. One elementPrefix
    // keys the ids in the form, the chart script and the report table, so all three find each
    // other.
    @Override
    public void processRequest(HttpServletRequest request, HttpServletResponse response, DatabaseConnection dbConnection, UserSession session) throws Exception {
        String elementPrefix = getElementPrefix(request); // Prefix for this page's element ids

        PrintWriter out = response.getWriter();

        writeDocumentStart(request, response);
        initContext(request, response, session, dbConnection);

        writeMenu(request, response, session, dbConnection, "86", true);

        // The outputMode request attribute must be set before this servlet runs, because calling
        // toString on a missing attribute throws a NullPointerException before anything
        // mode-specific is written.
        switch (getOutputMode(request.getAttribute("outputMode").toString())) {
            case 0:
                // Full page: filter form, data target and chart script
                writeStyles(request, response);
                writePageTop(request, response, session, dbConnection);
                write(out, " <h1  class=\"redcolor underline\"><span class=\"hideonprint\">Finance:::</span> View " + " "
                        + session.getCompanyName() + " Income Statement</h1>\n");

                writeHeading(request, response, session);

                writeLinks(request, response, session);

                // The form posts back to this servlet, since the .jsp pattern is mapped in the
                // annotation above. Its callback and target attributes use the prefixed names of
                // the drawchart function and the datatarget div written below, so renaming one
                // means renaming the other.
                write(out,
                        " <div >\n" + "<form  method=\"post\"  class=\"right bhtml_xslt\" callback=\"" + elementPrefix
                                + "drawchart\" action=\"Reports_IncomeStatement.jsp\" target=\"" + elementPrefix
                                + "datatarget\"  dataType=\"html\">\n" + "\n");

                writeCurrencyFields(out, session, elementPrefix);

                // The date range fields sit inside the form between the currency fields and the
                // grouping select, so they are posted with the rest of the filter.
                writeDateRangeEmpty(request, response);
                // The drawchart script clones the first table in the data target and drops every
                // body row without class finaltotals. It then transposes what is left into a new
                // table with one row per period column and the five totals as columns, taken in
                // row order. Each new cell starts with a placeholder number and is overwritten, so
                // the five finaltotals rows must keep their order. Width and height come from the
                // chart div's attributes, fall back to the enclosing .mdi-content size, and are
                // stored back on the div.
                write(out, " <label>  \n"
                        + "                            Aggregate By: <select name=\"Grouping\" id=\"" + elementPrefix + "Grouping\">\n"
                        + buildGroupingOptions() + "\n" + "</select> </label>\n"
                        + "<p> View Type: <select name=\"ViewType\" >\n" + "  \n"
                        + "  <option value=\"1\">Summarized</option>\n"
                        + "  <option value=\"2\">Detailed Level 1</option>\n"
                        + "  <option value=\"3\">Detailed Level 2</option>\n" + "  \n" + "</select>\n"
                        + "<input type=\"submit\" class=\"Button\" value=\"Fetch Data\"  />\n" + "      \n"
                        + "                              </p>\n" + "  \n"
                        + "</form>\n" + "</div>\n"
                        + "                     \n"
                        + "<div id=\"" + elementPrefix + "datatarget\" class=\"datatarget\"> </div>   \n"
                        + " <div class=\"datatarget\" chartwidth=\"\" chartheight=\"\" id=\"" + elementPrefix + "charttarget\"></div>\n"
                        + "<script>\n" + "\n"
                        + "    //clone the header and the totalassets/total liability rows and plot a line chart with it\n"
                        + "//$(document).ready(function(){\n" + "\n" + " function " + elementPrefix + "drawchart(){\n"
                        + "\t\t//charttable=$('#" + elementPrefix + "charttable').clone().removeAttr('id');\n" + "\t\tvar charttable=$('table',$('#"
                        + elementPrefix + "datatarget')).eq(0).clone().removeAttr('id');\n" + "\t\t//alert(charttable.html());\n"
                        + "\t\t$('tbody tr:not(.finaltotals)',charttable).remove();\n" + "\t\t\n"
                        + "\t\t\t$('*',charttable).removeAttr('id').removeAttr('class');\n"
                        + "\t\t\t/*$posi=-1;\n"
                        + "\t\t\t$('tr',charttable).each(function()\n"
                        + "\t\t\t\t\t\t\t\t\t\t\t{\n"
                        + "\t\t\t\t\t\t\t\t\t\t\t\t$posi=-1;\n"
                        + "\t\t\t\t\t\t\t\t\t\t$('td',$(this)).each(function()\n"
                        + "\t\t\t\t\t\t\t\t\t\t\t{\n"
                        + "\t\t\t\t\t\t\t\t\t\t\t\t$posi++;\n"
                        + "\t\t\t\t\t\t\t\t\t\t\t\tif($posi>0) \n"
                        + "\t\t\t\t\t\t\t\t\t\t\t\t{\n"
                        + "\t\t\t\t\t\t\t\t\t\t\t\tif($.trim($(this).text())==\"\" ) $(this).text('0');\n"
                        + "\t\t\t\t\t\t\t\t\t\t\t\t//else $(this).text(filter($(this).text()));\n"
                        + "\t\t\t\t\t\t\t\t\t\t\t\telse filterNum2($(this));\n"
                        + "\t\t\t\t\t\t\t\t\t\t\t\t}\n"
                        + "\t\t\t\t\t\t\t\t\t\t\t});\n"
                        + "\t\t\t\t\t\t\t\t\t\t\t\n"
                        + "\t\t\t\t\t\t\t\t\t\t\t});*/\n"
                        + "//alert(charttable.html());\n"
                        + "\n"
                        + "\t\t\tvar temptable=$(\"<table><thead><tr><th>Dates</th><th>TOTAL PAYMENT RECEIVED</th><th>TOTAL EXPENDITURE</th><th>PROFIT BEFORE TAX</th><th>ESTIMATED TAXATION</th><th>PROFIT AFTER TAX</th></tr></thead><tbody></tbody></table>\");\n"
                        + "\t\t\t\n" + "\t\t\t$posi=-1;\n"
                        + "\t\t\t$('thead tr',charttable).each(function()\n" + "\t\t\t\t\t\t\t\t\t\t\t{\n"
                        + "\t\t\t\t\t\t\t\t\t\t\t\t$posi=-1;\n"
                        + "\t\t\t\t\t\t\t\t\t\t$('th',$(this)).each(function()\n"
                        + "\t\t\t\t\t\t\t\t\t\t\t{\n"
                        + "\t\t\t\t\t\t\t\t\t\t\t\t$posi++;\n"
                        + "\t\t\t\t\t\t\t\t\t\t\t\tif($posi>0) \n"
                        + "\t\t\t\t\t\t\t\t\t\t\t\t{\n"
                        + "\t\t\t\t\t\t\t\t\t\t\t\t$('tbody',temptable).eq(0).append('<tr><td>'+$(this).text()+'</td><td>'+$posi+'</td><td>'+$posi+'</td><td>'+$posi+'</td><td>'+$posi+'</td><td>'+$posi+'</td></tr>');\n"
                        + "\t\t\t\t\t\t\t\t\t\t\t\t}\n" + "\t\t\t\t\t\t\t\t\t\t\t});\n"
                        + "\t\t\t\t\t\t\t\t\t\t\t\n" + "\t\t\t\t\t\t\t\t\t\t\t});\t\n"
                        + "\t\t\t\t\t\t\t\t\t\t\trow=0;\n"
                        + "\t\t\t$('tbody tr',charttable).each(function()\n" + "\t\t\t\t\t\t\t\t\t\t\t{\n"
                        + "\t\t\t\t\t\t\t\t\t\t\t\t$posi=-1;\n" + "\t\t\t\t\t\t\t\t\t\t\t\trow++;\n"
                        + "\t\t\t\t\t\t\t\t\t\t$('td',$(this)).each(function()\n"
                        + "\t\t\t\t\t\t\t\t\t\t\t{\n"
                        + "\t\t\t\t\t\t\t\t\t\t\t\t$posi++;\n"
                        + "\t\t\t\t\t\t\t\t\t\t\t\tif($posi>0) \n"
                        + "\t\t\t\t\t\t\t\t\t\t\t\t{\n"
                        + "\t\t\t\t\t\t\t\t\t\t\t\t//alert('row:'+row +' coloum:'+$posi+' '+$(this).text()+'\\n ='+$('tbody tr',temptable).eq($posi).children('td').eq(row).html());\n"
                        + "\t\t\t\t\t\t\t\t\t\t\t\t\n"
                        + "\t\t\t\t\t\t\t\t\t\t\t\t$('tbody tr',temptable).eq($posi-1).children('td').eq(row).text($(this).text());\n"
                        + "\t\t\t\t\t\t\t\t\t\t\t\t}\n"
                        + "\t\t\t\t\t\t\t\t\t\t\t});\n"
                        + "\t\t\t\t\t\t\t\t\t\t\t\n"
                        + "\t\t\t\t\t\t\t\t\t\t\t});\t\t\t\t\t\t\t\t\t\t\n"
                        + "\t\t\t\n" + "\t\t\n" + "\t\t//alert(temptable.html());\n"
                        + "\t\tcharttable=temptable;\n" + "\t//\t$('#" + elementPrefix + "datatarget2').append(charttable);\n"
                        + "\t\t\n" + "\n" + "\t\ttitleY='Amount';\n" + "\tif($$$('" + elementPrefix
                        + "CurrencyID')!=\"\") titleY+=' ('+getelementattr($$('" + elementPrefix
                        + "CurrencyID'),'valuename')+')';\n" + "par=$('#" + elementPrefix + "charttarget');\n" + "\n" + "\n"
                        + "\n" + "w=filter(par.attr('chartwidth'));\n" + "if(w==0)\n" + "{\n"
                        + "w=filter(par.parents('.mdi-content').eq(0).css('width'));\n" + " par.attr('chartwidth',w+'px' );\n" + " }\n"
                        + "\n" + "h=filter(par.attr('chartheight'));\n" + "if(h==0) \n" + "{\n"
                        + "h=filter(par.parents('.mdi-content').eq(0).css('height'));\n" + "par.attr('chartheight',h );\n" + "}\n"
                        + "//alert(w+' '+h);\n" + "\n" + "  drawLineChart(\n" + "\t\t\t\t\n" + "\t\t\t\tcharttable\n"
                        + "\t\t\t\t,par.attr('id')\n" + "\t\t\t\t,w\n" + "\t\t\t\t,h\n" + "\t\t\t\n"
                        + "\t\t\t\t,titleY\n" + "\t\t\t\t,'Date'\n" + "\t\t\t\t,'Income Statement  Comparison'\n"
                        + "\t\t\t\t\n" + "\t\t\t\t);\n" + "\t//});\n" + "\t}\n" + "\t\t\n" + "    </script>  \n");

                writeFooterIfBhtml(request, response, session, dbConnection);
                break;
            case 1:
                /*-
                 * Read the dates and options from the request and report
                 * the summarized or detailed receipts and expenditure.
                 */
                setHeader(response, "Content-type: text/html");

                // Only picks the currency symbol printed before each amount. The amounts
                // themselves are converted through exchangeSuffix.
                int currencyId = 0;
                int viewtype2 = 0;
                // Default exchange-rate option, used when no CurrencyOption is posted. It is
                // turned into the SQL fragment exchangeSuffix further down.
                int exchangeRateIDToUse = 2;

                // The helper values are replaced by non-blank posted startDate/stopDate and fall
                // back to today when still blank. This way both ends are non-blank before DateUtil
                // and SqlBuilder receive them.
                String startDate = getStartDate(request);
                String stopDate = getStopDate(request);

                // Use the exchange rate.
                if (isNotBlank(getStringParameter(request, "CurrencyOption"))) {
                    exchangeRateIDToUse = getCurrencyOption(request);
                }
                setScriptName(request, getParameter(request, "scriptname"));
                // Read again only after setScriptName has run. The table id written below uses
                // this value.
                elementPrefix = getElementPrefix(request);

                if (isNotBlank(getStringParameter(request, "startDate"))) {
                    startDate = getParameter(request, "startDate");
                }
                if (isBlank(startDate)) {
                    startDate = getToday();
                }

                if (isNotBlank(getStringParameter(request, "stopDate"))) {
                    stopDate = getParameter(request, "stopDate");
                }
                if (isBlank(stopDate)) {
                    stopDate = getToday();
                }

                if (isNotBlank(getStringParameter(request, "Currency"))) {
                    currencyId = getIntParameter(request, "Currency");
                }

                // Decides whether every query below gets an extra `LocationID` condition.
                // isLocationSet is checked separately for each query.
                String companyLocationID = getLocationId(request, response, session, dbConnection);
                // Appended inside every sum(`Amount`...) and sum(`Vat`...) below, so all cells and
                // totals are converted with the same exchange-rate option.
                String exchangeSuffix = currencyRateExpression(exchangeRateIDToUse);

                //
                // Summarized = totals only
                // Detailed Level 1 = totals per category
                // Detailed Level 2 = totals per category and sub-category
                //
                if (isNotBlank(getStringParameter(request, "ViewType"))) {
                    // ViewType 1 shows only the total rows and 2 adds a row per category. 3 is
                    // folded into 2 with isDetailedLevel2 set, which adds sub-category rows and
                    // Sub-Total labels. Any other number behaves like 1, because only viewtype2 ==
                    // 2 enables the category sections.
                    viewtype2 = getIntParameter(request, "ViewType");
                }
                else {
                    viewtype2 = 1;
                }

                boolean isDetailedLevel2 = false;
                if (viewtype2 == 3) {
                    viewtype2 = 2; // level 2 uses the level 1 layout plus sub-category rows
                    isDetailedLevel2 = true;
                }

                String stringStartDates = startDate;
                String stringStopDates = stopDate;

                // Comes from the form's Aggregate By select. A blank value is passed to DateUtil
                // as "0".
                String stringGroupings = getStringParameter(request, "Grouping");
                if (isBlank(stringGroupings)) {
                    stringGroupings = "0";
                }

                // Get the dates and labels of the columns
                DateUtil dateUtils = new DateUtil(stringStartDates, stringStopDates, stringGroupings, dbConnection);

                // Each index i gives a header label and a startDates[i]..stopDates[i] bound used
                // in every BETWEEN below. The start and stop arrays must therefore hold at least
                // as many entries as the labels array.
                String[] lables = dateUtils.getLabels();
                String[] startDates = dateUtils.getStartDates();
                String[] stopDates = dateUtils.getEnds();
                dateUtils.calculate();

                QueryResult result = null;

                // Drives every per-period loop and sizes the three per-period arrays. With no
                // labels the table keeps only its Descriptions column and every row has just its
                // label cell.
                int labelSize = arrayLength(lables);

                // Per-period received totals, expenditure totals and invoiced VAT, kept so that
                // the two profit rows are computed from these arrays without further queries.
                double[] balanceAmounts = new double[labelSize];
                double[] expenditureTotals = new double[labelSize];
                double[] vatAmounts = new double[labelSize];

                String currencyLocationFilter = "";
                // Description column plus one per period. For example, three periods give a spacer
                // row spanning 4 cells.
                int colSpan = labelSize + 1; // column span

                write(out, "<div class=\"clear\"></div>\n" + "    <table  border=\"1\" width=\"100%\" id=\"" + elementPrefix
                        + "charttable \">\n" + "    <thead>\n" + "    <tr><th class=\"left\">Descriptions</th> \n");

                //
                // Columns Headers - dates
                //
                for (int col_name = 0; col_name < labelSize; col_name++) {
                    write(out, "<th class=\"right\">");
                    // Both total arrays are zeroed while the headers are written, before the total
                    // loops add to them. vatAmounts needs no reset because it is assigned, not
                    // added to.
                    balanceAmounts[col_name] = 0;
                    expenditureTotals[col_name] = 0;
                    write(out, lables[col_name] + "</th>");

                }
                write(out, "</tr>\n    </thead>\n    <tbody>\n");

                //
                // Payments received per category
                //
                if (viewtype2 == 2)
                {
                    // Section heading with empty cells so it lines up with the period columns.
                    write(out, "<tr><td class=\"header left\">PAYMENT RECEIVED</td>");
                    for (int col_name = 0; col_name < labelSize; col_name++) {
                        write(out, "<td></td>");

                    }

                    write(out, "</tr>");

                    // Filter map handed to SqlBuilder. The category list is built from the whole
                    // startDate..stopDate range rather than a single period, so a listed category
                    // can still show blank cells in some periods.
                    Map<String, String> fieldNames = new HashMap();
                    fieldNames.put("DateObject", "DateTime");
                    fieldNames.put("startDate", startDate);
                    fieldNames.put("stopDate", stopDate);

                    if (isLocationSet(companyLocationID)) {

                        fieldNames.put("LocationID", companyLocationID);

                    }

                    // Grouping by CategoryID yields one result row per category. Its CategoryID
                    // and Category columns drive the sub-category and category rows written below.
                    String query = " select " + SqlBuilder.receiptsQuery(session.getSetting("ReceiptRevertionLimit"), false, false, fieldNames)
                            + " group by `CategoryID`";
                    result = dbConnection.executeQuery(query);

                    while (result.next()) {
                        if (isDetailedLevel2)
                        {
                            // Adding CategoryID narrows the sub-category query to the current
                            // category. The key is overwritten on each pass, and the outer query
                            // has already run, so it never filters the category list itself.
                            fieldNames.put("CategoryID", result.getString("CategoryID"));
                            QueryResult result2 = null;

                            String query2 = "select " + SqlBuilder.receiptsQuery(session.getSetting("ReceiptRevertionLimit"), false, false, fieldNames)
                                    + " group by `SubCategoryID`";
                            result2 = dbConnection.executeQuery(query2);

                            while (result2.next()) {

                                // Sub-category rows are written before their category's row and
                                // indented further (in60 against in40), so they read as the
                                // breakdown of the Sub-Total that follows.
                                write(out, "<tr ><td class=\"left in60 ital\"> " + result.getString("Category") + " : "
                                        + result2.getString("SubCategory"));
                                write(out, "  </td>");

                                for (int col_name = 0; col_name < labelSize; col_name++) {
                                    write(out, " <td class=\"right ital\">");

                                    // The filter is rebuilt for every cell, so a condition from an
                                    // earlier cell or section never carries into this query.
                                    String filteredSubCategoryID = " and `SubCategoryID`='" + result2.getString("SubCategoryID") + "'";
                                    if (isLocationSet(companyLocationID)) {
                                        currencyLocationFilter = filteredSubCategoryID + " and   `LocationID` = '" + companyLocationID
                                                + "'";
                                    }
                                    else {
                                        currencyLocationFilter = filteredSubCategoryID;
                                    }

                                    // One SUM per cell over that cell's period. ifnull turns a
                                    // period without receipts into 0, and an aggregate without
                                    // GROUP BY returns exactly one row, so the single next() call
                                    // always has a row to read.
                                    String query3 = " select ifnull(sum(`Amount`" + exchangeSuffix + "),0)"
                                            + " as `CashReceived` from `receipts` where  " + " `DateTime`"
                                            + " BETWEEN '" + startDates[col_name] + "'" + "  and '" + stopDates[col_name] + "' "
                                            + currencyLocationFilter;

                                    QueryResult result3 = dbConnection.executeQuery(query3);
                                    result3.next();
                                    // A zero sum leaves the cell blank instead of printing a zero
                                    // amount.
                                    if (result3.getDoubleValue("CashReceived") != 0) {
                                        write(out, session.getCurrencySymbol(currencyId) + " " + formatNumberWithDigits(result3.getString("CashReceived"), 2));

                                    }

                                    result3.closeQuietly();
                                    write(out, "</td>");
                                }
                                write(out, "</tr>");

                            }
                            result2.closeQuietly();
                        }

                        // Category row, written after its sub-category rows when level 2 is on.
                        // Its cells carry the subtotal class only in that case.
                        write(out, "<!--       show detailed upto category level summary-->" + "<tr ><td class=\"left in40\">"
                                + result.getString("Category"));

                        if (isDetailedLevel2)
                        {
                            write(out, " Sub-Total:");
                        }
                        write(out, "</td>");
                        for (int col_name = 0; col_name < labelSize; col_name++) {
                            write(out, "<td class=\"right ital");
                            if (isDetailedLevel2)
                            {
                                write(out, " subtotal ");
                            }
                            write(out, "\">");

                            // Limits this category's cell to its own CategoryID, plus the location
                            // when one is set.
                            String filteredCategoryID = " and `CategoryID`='" + result.getString("CategoryID") + "'";

                            if (isLocationSet(companyLocationID)) {
                                currencyLocationFilter = filteredCategoryID + " and   `LocationID` = '" + companyLocationID + "'";
                            }
                            else {
                                currencyLocationFilter = filteredCategoryID;
                            }

                            // Same per-period SUM as for sub-categories, filtered by category
                            // instead.
                            String query4 = " select ifnull(sum(`Amount`" + exchangeSuffix + "),0)"
                                    + " as `CashReceived` from `receipts` where  " + " `DateTime`" + " BETWEEN '"
                                    + startDates[col_name] + "'" + "  and '" + stopDates[col_name] + "' " + currencyLocationFilter;

                            QueryResult result4 = dbConnection.executeQuery(query4);
                            result4.next();
                            if (result4.getDoubleValue("CashReceived") != 0) {
                                write(out, session.getCurrencySymbol(currencyId) + " " + formatNumberWithDigits(result4.getString("CashReceived"), 2));

                            }

                            result4.closeQuietly();
                            write(out, "</td>");
                        }
                        write(out, "</tr>");

                    }
                    // Closed only after every category row is written, because the loop reads
                    // Category and CategoryID from this result on each pass.
                    result.closeQuietly();

                }

                //
                // Total payments received
                //
                for (int col_name = 0; col_name < labelSize; col_name++) {

                    // The grand total uses no category filter, only the optional location
                    // condition. It is computed independently of the category rows above.
                    currencyLocationFilter = "";

                    if (isLocationSet(companyLocationID)) {
                        currencyLocationFilter = currencyLocationFilter + " and   `LocationID` = '" + companyLocationID + "'";
                    }

                    String query5 = " select ifnull(sum(`Amount`" + exchangeSuffix + "),0)" + " as `CashReceived`"
                            + " from `receipts` where  " + " `DateTime`" + " BETWEEN '" + startDates[col_name] + "'" + "  and '"
                            + stopDates[col_name] + "' " + currencyLocationFilter;

                    QueryResult result5 = dbConnection.executeQuery(query5);
                    result5.next();

                    // Adds to the zero set in the header loop. Example: 1500 received in a period
                    // gives balanceAmounts[i] = 1500.
                    balanceAmounts[col_name] = balanceAmounts[col_name] + result5.getDoubleValue("CashReceived");

                    result5.closeQuietly();

                }

                // First of the five finaltotals rows the chart script plots. Its cells show the
                // converted sum with the symbol of currencyId.
                write(out, " <tr class=\"odd finaltotals totalassets\"><td class=\"header left\">TOTAL PAYMENT RECEIVED:</td>");

                for (int col_name = 0; col_name < labelSize; col_name++) {
                    write(out, "<td class=\"right total green\">");
                    if (balanceAmounts[col_name] != 0) {
                        write(out, session.getCurrencySymbol(currencyId) + " " + formatAmount(balanceAmounts[col_name], 2));

                    }
                    write(out, "  </td> ");

                }

                write(out, " </tr>");

                //
                // Expenditure per category
                //
                if (viewtype2 == 2)
                {
                    // Mirrors the payment section, but the per-cell sums read the `expensies`
                    // table and count only rows with `Approved`=1.
                    write(out, " <tr><td class=\"header left\">EXPENDITURE</td>");

                    for (int col_name = 0; col_name < labelSize; col_name++) {
                        write(out, "<td></td>");

                    }
                    write(out, "</tr>");

                    // A new map, so the CategoryID left in the receipts map has no effect on the
                    // expenditure category list.
                    Map<String, String> fieldNames = new HashMap();
                    fieldNames.put("DateObject", "DateTime");
                    fieldNames.put("startDate", startDate);
                    fieldNames.put("stopDate", stopDate);
                    if (isLocationSet(companyLocationID)) {
                        fieldNames.put("LocationID", companyLocationID);
                    }

                    // The expenditure category list comes from SqlBuilder.expensesQuery with the
                    // ExpenseEditLimit setting and is grouped by CategoryID.
                    result = dbConnection.executeQuery(" select " + SqlBuilder.expensesQuery(session.getSetting("ExpenseEditLimit"), fieldNames)
                            + " group by `CategoryID`");
                    while (result.next()) {
                        if (isDetailedLevel2)
                        {
                            // Same narrowing as for receipts: each category's sub-category list is
                            // queried with its own CategoryID.
                            fieldNames.put("CategoryID", result.getString("CategoryID"));
                            QueryResult result2 = dbConnection.executeQuery(" select " + SqlBuilder.expensesQuery(session.getSetting("ExpenseEditLimit"), fieldNames)
                                    + " group by `SubCategoryID`");
                            while (result2.next()) {
                                write(out, "<tr ><td class=\"left in60 ital\"> " + result.getString("Category") + " : "
                                        + result2.getString("SubCategory") + "  </td>");

                                for (int col_name = 0; col_name < labelSize; col_name++) {
                                    write(out, "<td class=\"right ital\">");

                                    String filteredSubCategoryID = " and `SubCategoryID`='" + result2.getString("SubCategoryID") + "'";
                                    if (isLocationSet(companyLocationID)) {
                                        currencyLocationFilter = filteredSubCategoryID + " and   `LocationID` = '" + companyLocationID + "'";
                                    }
                                    else {
                                        currencyLocationFilter = filteredSubCategoryID;
                                    }

                                    // Per-period sum for one sub-category, counting approved
                                    // expenditure only.
                                    String query6 = " select ifnull(sum(`Amount`" + exchangeSuffix + "),0)"
                                            + " as `CashExpended` from `expensies` where `Approved`=1 and " + " `DateTime`" + " BETWEEN '"
                                            + startDates[col_name] + "'" + "  and '" + stopDates[col_name] + "' " + currencyLocationFilter;

                                    QueryResult result6 = dbConnection.executeQuery(query6);
                                    result6.next();
                                    if (result6.getDoubleValue("CashExpended") != 0) {
                                        write(out, session.getCurrencySymbol(currencyId) + " " + formatNumberWithDigits(result6.getString("CashExpended"), 2));

                                    }

                                    result6.closeQuietly();
                                    write(out, "</td>");
                                }
                                write(out, "</tr>");

                            }
                            result2.closeQuietly();

                        }

                        // Category row with its Sub-Total label at level 2, written after that
                        // category's sub-category rows.
                        write(out, "  <tr ><td class=\"left in40\"> " + result.getString("Category"));

                        if (isDetailedLevel2)
                        {
                            write(out, " Sub-Total: ");
                        }
                        write(out, " </td>");

                        for (int col_name = 0; col_name < labelSize; col_name++) {
                            write(out, "<td class=\"right ital");

                            if (isDetailedLevel2)
                            {
                                write(out, " subtotal ");
                            }

                            write(out, "  \">");
                            String filteredCategoryID = " and `CategoryID`='" + result.getString("CategoryID") + "'";
                            if (isLocationSet(companyLocationID)) {
                                currencyLocationFilter = filteredCategoryID + " and   `LocationID` = '" + companyLocationID + "'";
                            }
                            else {
                                currencyLocationFilter = filteredCategoryID;
                            }

                            // Per-period category sum with the same `Approved`=1 condition as the
                            // sub-category cells.
                            String query7 = " select ifnull(sum(`Amount`" + exchangeSuffix + "),0)"
                                    + " as `CashExpended` from `expensies` where " + " `Approved`=1 and " + " `DateTime`" + " BETWEEN '"
                                    + startDates[col_name] + "'" + "  and '" + stopDates[col_name] + "' " + currencyLocationFilter;

                            QueryResult result7 = dbConnection.executeQuery(query7);
                            result7.next();
                            if (result7.getDoubleValue("CashExpended") != 0) {
                                write(out, session.getCurrencySymbol(currencyId) + " " + formatNumberWithDigits(result7.getString("CashExpended"), 2));

                            }

                            result7.closeQuietly();
                            write(out, "</td>");

                        }

                        write(out, "</tr>");

                    }
                    result.closeQuietly();
                }

                //
                // Total expenditure
                //
                for (int col_name = 0; col_name < labelSize; col_name++) {

                    // Reset before the location check so no category or sub-category condition
                    // from the detailed rows remains in the total.
                    currencyLocationFilter = "";
                    if (isLocationSet(companyLocationID)) {
                        currencyLocationFilter = currencyLocationFilter + " and   `LocationID` = '" + companyLocationID + "'";
                    }

                    String query8 = " select ifnull(sum(`Amount`" + exchangeSuffix + "),0)"
                            + " as `CashExpended` from `expensies` where " + " `Approved`=1 and " + " `DateTime`" + " BETWEEN '"
                            + startDates[col_name] + "'" + "  and '" + stopDates[col_name] + "' " + currencyLocationFilter;

                    QueryResult result8 = dbConnection.executeQuery(query8);
                    result8.next();

                    // Example: 900 of approved expenditure in a period gives expenditureTotals[i]
                    // = 900.
                    expenditureTotals[col_name] = expenditureTotals[col_name] + result8.getDoubleValue("CashExpended");

                    result8.closeQuietly();

                }

                // Second finaltotals row, in the order the chart script's TOTAL EXPENDITURE column
                // expects.
                write(out,
                        "<tr class=\"odd  finaltotals totalliabilities\"><td class=\"header left\"> TOTAL EXPENDITURE:</td> ");

                for (int col_name = 0; col_name < labelSize; col_name++) {
                    write(out, " <td class=\"right total red\">");
                    if (expenditureTotals[col_name] != 0) {
                        write(out, session.getCurrencySymbol(currencyId) + " " + formatAmount(expenditureTotals[col_name], 2));

                    }
                    write(out, " </td>");

                }
                write(out, "</tr>");
                // Blank spacer row spanning all columns, followed by the opening of the PROFIT
                // BEFORE TAX row. The spacer has no finaltotals class, so the chart script drops
                // it.
                write(out,
                        " <tr class=\"even  \"><td colspan=\" "
                                + colSpan
                                + "\">&nbsp; </td> "
                                + "</tr>"
                                + "<tr class=\"odd  finaltotals profitbeforetax\"><td class=\"header left\"> PROFIT BEFORE TAX:</td> ");
                double profitb4Tax = 0;

                for (int col_name = 0; col_name < labelSize; col_name++) {
                    write(out, " <td class=\"right  \"> ");
                    // Example: 1500 received and 900 spent give 600. A loss prints as a negative
                    // amount, and exactly zero leaves the cell blank.
                    profitb4Tax = (balanceAmounts[col_name] - expenditureTotals[col_name]);

                    if (profitb4Tax != 0) {
                        write(out, session.getCurrencySymbol(currencyId) + " " + formatAmount(profitb4Tax, 2));

                    }
                    write(out, " </td>");

                }
                write(out, "</tr>");

                // Carries the finaltotals class too, so the estimated taxation is the fourth value
                // the chart plots for each period.
                write(out, "<tr class=\" odd finaltotals estimatedtax\"><td  class=\"left header \">ESTIMATED TAXATION</td>");

                double profitAfterTax = 0;

                // Estimated taxation is the invoiced VAT of each period
                for (int col_name = 0; col_name < labelSize; col_name++) {
                    write(out, "<td class=\"right\">");

                    currencyLocationFilter = "";
                    if (isLocationSet(companyLocationID)) {
                        currencyLocationFilter = currencyLocationFilter + " and   `LocationID` = '" + companyLocationID + "'";
                    }

                    // VAT is taken from the `invoice` table for the same period and location and
                    // converted with the same exchangeSuffix. The receipt and expenditure figures
                    // do not enter it.
                    String query9 = " select ifnull(sum(`Vat`" + exchangeSuffix + "),0)" + " as `Vat` from `invoice` where " + " `DateTime`"
                            + " BETWEEN '" + startDates[col_name] + "'" + "  and '" + stopDates[col_name] + "' " + currencyLocationFilter;

                    QueryResult result9 = dbConnection.executeQuery(query9);
                    result9.next();

                    if (result9.getDoubleValue("Vat") != 0) {
                        write(out, session.getCurrencySymbol(currencyId) + " " + formatNumberWithDigits(result9.getString("Vat"), 2));

                    }
                    // Stored even when zero, so that PROFIT AFTER TAX has a value to subtract for
                    // every period.
                    vatAmounts[col_name] = result9.getDoubleValue("Vat");

                    result9.closeQuietly();
                    write(out, "</td>");

                }
                write(out, "</tr>");

                write(out, "<tr class=\"odd  finaltotals profitaftertax\"><td class=\"header left\">PROFIT AFTER TAX:</td> ");
                for (int col_name = 0; col_name < labelSize; col_name++) {
                    write(out, " <td class=\"right  \"> ");
                    // Example: (1500 − 900) − 90 of VAT = 510. A zero result leaves the cell
                    // blank, as in the other total rows.
                    profitAfterTax = (balanceAmounts[col_name] - expenditureTotals[col_name]) - vatAmounts[col_name];

                    if (profitAfterTax != 0) {
                        write(out, session.getCurrencySymbol(currencyId) + " " + formatAmount(profitAfterTax, 2));
                    }
                    write(out, " </td> ");
                }
                write(out, "</tr>");

                // The five finaltotals rows end here, in the same order as the five columns the
                // chart script builds.
                write(out, "</tbody></table>");

                break;
            // Any other mode writes nothing beyond the document start, context and menu already
            // written above.
            default:

                break;
        }

    }

    @Override
    public String getServletInfo() {
        // Description string returned to the servlet container.
        return "Servlet/Page Reports_IncomeStatement";
    }
}
