/*
 * Renders a balance sheet report for the session's company, with one amount column per date group.
 * When the outputMode attribute is 0 it writes the page shell: filters, a form that posts back to
 * this servlet's own URL, and a browser-side function that charts the result. When it is 1 it
 * reads dates, grouping, currency, location and view type from the request. It then runs one SQL
 * query per report row per date column against the receipts, expensies, invoice and
 * daily_balancesheetlog tables and streams the HTML table as it goes. Asset and liability rows add
 * into per-column totals, printed last as the two finaltotals rows that the chart function later
 * picks out.
 */
package unnamed;

import java.io.PrintWriter;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.annotation.WebServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Balance sheet report servlet.
 */
@WebServlet(name="Reports_BalanceSheet", urlPatterns={"/Reports_BalanceSheet","/Reports_BalanceSheet.jsp","/Reports_BalanceSheet.php"})
public class BalanceSheetServlet extends BaseServlet {

  // Writes the whole response for one request. Setup calls run first, then exactly one branch of
  // the switch on the output mode; nothing is returned, because all output goes through the
  // response writer obtained at the top.
  @Override
  public void processRequest(HttpServletRequest request, HttpServletResponse response, DatabaseConnection db, UserSession session) throws Exception {
    String message = "";
    String pre = getPrefix(request);
    PrintWriter out = response.getWriter();

    // Setup runs in a fixed order: page init, request preparation, then the permission check. No
    // report content is written until all three have run.
    initPage(request, response);
    prepareRequest(request, response, session, db);
    checkPermission(request, response, session, db, "86", true);

    // Requires the outputMode request attribute to be set by this point, since toString is called
    // on it directly. Modes other than 0 and 1 fall to the default branch and write no body.
    switch (parseOutputMode(request.getAttribute("outputMode").toString())) {
      // Page-shell mode: header, optional layout, title, filters, toolbar, then the form and the
      // empty targets that later receive the table and the chart.
      case 0:
        writeHeader(request, response);
        writeLayoutIfBhtml(request, response, session, db);
        write(out, "<h1  class=\"redcolor underline\"><span class=\"hideonprint\">Finance:::</span> View  " + session.getCompanyName() + " Balance Sheet</h1>\n");
        writeFilters(request, response, session);
        writeToolbar(request, response, session);
        // The form's action, Reports_BalanceSheet.jsp, is one of this servlet's URL patterns. Its
        // target and callback carry the prefix pre, the same prefix given to the datatarget and
        // charttarget divs and to the drawchart function below, so the form, its result table and
        // the chart refer to the same elements.
        write(out, "  <div >\n                <form  method=\"post\"  class=\"right bhtml_xslt\" callback=\"" + pre + "drawchart\" action=\"" + "Reports_BalanceSheet.jsp" + "\" target=\"" + pre + "datatarget\"  dataType=\"html\">\n" + "\n");
        writeCurrencyFields(out, session, pre);
        writeDateRangeEmpty(request, response);
        // drawchart copies the first table in the datatarget div and keeps only its finaltotals
        // rows, then transposes them. Example with date columns A and B: the header loop builds
        // rows [A,1,1] and [B,2,2]. The TOTAL ASSETS row (row 1) then writes its values into cell
        // 1 of each of those rows, and TOTAL LIABILITIES (row 2) into cell 2, giving [A, assetsA,
        // liabilitiesA] and [B, assetsB, liabilitiesB]. This depends on the assets total row
        // coming before the liabilities total row in the table. When the chart target has no
        // stored size, the width and height come from the enclosing .mdi-content element and are
        // saved back on the target.
        write(out, "  <label>  \n                            Aggregate By: <select name=\"Grouping\" id=\"" + pre + "Grouping\">\n" + buildGroupingOptions() + "</select> </label>\n"
            + "<p> View Type: <select name=\"ViewType\" >\n" + "  \n"
            + "  <option value=\"1\">Summarized</option>\n"
            + "  <option value=\"2\">Detailed Level 1</option>\n"
            + "  <option value=\"3\">Detailed Level 2</option>\n" + "  \n"
            + "</select>\n"
            + "<input type=\"submit\" class=\"Button\" value=\"Fetch Data\"  />\n" + "      \n"
            + "                              </p>\n" + "  \n" + "</form>\n"
            + "\t\t\t\t </div>\n" + "                     \n" + "<div id=\"" + pre
            + "datatarget\" class=\"datatarget\"> </div>   \n"
            + " <div class=\"datatarget\" chartwidth=\"\" chartheight=\"\" id=\"" + pre
            + "charttarget\"></div>\n" + "<script>\n" + "\n"
            + "    //clone the header and the totalassets/total liability rows and plot a line chart with it\n"
            + "//$(document).ready(function(){\n" + "\n" + " function " + pre
            + "drawchart(){\n" + "\t\t//charttable=$('#" + pre
            + "charttable').clone().removeAttr('id');\n" + "\t\tvar charttable=$('table',$('#"
            + pre + "datatarget')).eq(0).clone().removeAttr('id');\n"
            + "\t\t//alert(charttable.html());\n"
            + "\t\t$('tbody tr:not(.finaltotals)',charttable).remove();\n" + "\t\t\n"
            + "\t\t\t$('*',charttable).removeAttr('id').removeAttr('class');\n"
            + "\t\t\t/*$posi=-1;\n" + "\t\t\t$('tr',charttable).each(function()\n"
            + "\t\t\t\t\t\t\t\t\t\t\t{\n" + "\t\t\t\t\t\t\t\t\t\t\t\t$posi=-1;\n"
            + "\t\t\t\t\t\t\t\t\t\t$('td',$(this)).each(function()\n"
            + "\t\t\t\t\t\t\t\t\t\t\t{\n" + "\t\t\t\t\t\t\t\t\t\t\t\t$posi++;\n"
            + "\t\t\t\t\t\t\t\t\t\t\t\tif($posi>0) \n" + "\t\t\t\t\t\t\t\t\t\t\t\t{\n"
            + "\t\t\t\t\t\t\t\t\t\t\t\tif($.trim($(this).text())==\"\" ) $(this).text('0');\n"
            + "\t\t\t\t\t\t\t\t\t\t\t\telse $(this).text(filter($(this).text()));\n"
            + "\t\t\t\t\t\t\t\t\t\t\t\t}\n" + "\t\t\t\t\t\t\t\t\t\t\t});\n"
            + "\t\t\t\t\t\t\t\t\t\t\t\n" + "\t\t\t\t\t\t\t\t\t\t\t});*/\n"
            + "//alert(charttable.html());\n" + "\n"
            + "\t\t\tvar temptable=$(\"<table><thead><tr><th>Dates</th><th>TOTAL ASSETS</th><th>TOTAL LIABILITIES</th></tr></thead><tbody></tbody></table>\");\n"
            + "\t\t\t\n" + "\t\t\t$posi=-1;\n"
            + "\t\t\t$('thead tr',charttable).each(function()\n" + "\t\t\t\t\t\t\t\t\t\t\t{\n"
            + "\t\t\t\t\t\t\t\t\t\t\t\t$posi=-1;\n"
            + "\t\t\t\t\t\t\t\t\t\t$('th',$(this)).each(function()\n"
            + "\t\t\t\t\t\t\t\t\t\t\t{\n" + "\t\t\t\t\t\t\t\t\t\t\t\t$posi++;\n"
            + "\t\t\t\t\t\t\t\t\t\t\t\tif($posi>0) \n" + "\t\t\t\t\t\t\t\t\t\t\t\t{\n"
            + "\t\t\t\t\t\t\t\t\t\t\t\t$('tbody',temptable).eq(0).append('<tr><td>'+$(this).text()+'</td><td>'+$posi+'</td><td>'+$posi+'</td></tr>');\n"
            + "\t\t\t\t\t\t\t\t\t\t\t\t}\n" + "\t\t\t\t\t\t\t\t\t\t\t});\n"
            + "\t\t\t\t\t\t\t\t\t\t\t\n" + "\t\t\t\t\t\t\t\t\t\t\t});\t\n"
            + "\t\t\t\t\t\t\t\t\t\t\trow=0;\n"
            + "\t\t\t$('tbody tr',charttable).each(function()\n" + "\t\t\t\t\t\t\t\t\t\t\t{\n"
            + "\t\t\t\t\t\t\t\t\t\t\t\t$posi=-1;\n" + "\t\t\t\t\t\t\t\t\t\t\t\trow++;\n"
            + "\t\t\t\t\t\t\t\t\t\t$('td',$(this)).each(function()\n"
            + "\t\t\t\t\t\t\t\t\t\t\t{\n" + "\t\t\t\t\t\t\t\t\t\t\t\t$posi++;\n"
            + "\t\t\t\t\t\t\t\t\t\t\t\tif($posi>0) \n" + "\t\t\t\t\t\t\t\t\t\t\t\t{\n"
            + "\t\t\t\t\t\t\t\t\t\t\t\t//alert('row:'+row +' coloum:'+$posi+' '+$(this).text()+'\\n ='+$('tbody tr',temptable).eq($posi).children('td').eq(row).html());\n"
            + "\t\t\t\t\t\t\t\t\t\t\t\t\n"
            + "\t\t\t\t\t\t\t\t\t\t\t\t$('tbody tr',temptable).eq($posi-1).children('td').eq(row).text($(this).text());\n"
            + "\t\t\t\t\t\t\t\t\t\t\t\t}\n" + "\t\t\t\t\t\t\t\t\t\t\t});\n"
            + "\t\t\t\t\t\t\t\t\t\t\t\n" + "\t\t\t\t\t\t\t\t\t\t\t});\t\t\t\t\t\t\t\t\t\t\n"
            + "\t\t\t\n" + "\t\t\n" + "\t\t//alert(temptable.html());\n"
            + "\t\tcharttable=temptable;\n" + "\t//\t$('#" + pre
            + "datatarget2').append(charttable);\n" + "\t\t\n" + "\n"
            + "\t\ttitleY='Amount';\n" + "\tif($$$('" + pre
            + "CurrencyID')!=\"\") titleY+=' ('+getelementattr($$('" + pre
            + "CurrencyID'),'valuename')+')';\n" + "par=$('#" + pre
            + "charttarget');\n" + "\n" + "\n" + "\n"
            + "w=filter(par.attr('chartwidth'));\n" + "if(w==0)\n" + "{\n"
            + "w=filter(par.parents('.mdi-content').eq(0).css('width'));\n"
            + " par.attr('chartwidth',w+'px' );\n" + " }\n" + "\n"
            + "h=filter(par.attr('chartheight'));\n" + "if(h==0) \n" + "{\n"
            + "h=filter(par.parents('.mdi-content').eq(0).css('height'));\n"
            + "par.attr('chartheight',h );\n" + "}\n" + "//alert(w+' '+h);\n"
            + "\n" + "  drawLineChart(\n" + "\t\t\t\t\n" + "\t\t\t\tcharttable\n"
            + "\t\t\t\t,par.attr('id')\n" + "\t\t\t\t,w\n" + "\t\t\t\t,h\n"
            + "\t\t\t\n" + "\t\t\t\t,titleY\n" + "\t\t\t\t,'Date'\n"
            + "\t\t\t\t,'Balance Sheet  Comparison'\n" + "\t\t\t\t\n" + "\t\t\t\t);\n"
            + "\t//});\n" + "\t}\n" + "\t\t\n" + "    </script> \n");
        // The footer is written only after the whole script block, so it closes the page that
        // initPage and the header opened.
        writeFooterIfBhtml(request, response, session, db);
        break;

      // Data mode: writes only the report table, in the order header row, assets section, TOTAL
      // ASSETS, liabilities section, TOTAL LIABILITIES.
      case 1: {
        setContentType(response, "Content-type: text/html");

        logRequest(request, response, db, "/TakeBalanceSheetDailyLog");

        String startDate = getStartDate(request);
        String stopDate = getStopDate(request);

        // Defaults to option 2 when the request gives none. Option 2 also makes every
        // daily_balancesheetlog amount below be divided by that row's GCToGCRate column.
        int CurrencyOption = 2;

        // Each request value overrides the value read before it only when present, and a date
        // still blank after that falls back to today. So with no startDate or stopDate at all, the
        // report covers today only.
        if (isPresent(getParam(request, "CurrencyOption"))) {
          CurrencyOption = getCurrencyOption(request);
        }

        setScriptName(request, getRawParam(request, "scriptname"));
        String pp = getPrefix(request);
        int stockValuation, rawMaterialValuation;
        stockValuation = session.getProductType();
        rawMaterialValuation = session.getProductType();

        int CurrencyID = 0;

        if (isPresent(getParam(request, "startDate"))) {
          startDate = getRawParam(request, "startDate");
        }

        if (isBlank(startDate)) {
          startDate = today();
        }

        if (isPresent(getParam(request, "stopDate"))) {
          stopDate = getRawParam(request, "stopDate");
        }

        if (isBlank(stopDate)) {
          stopDate = today();
        }

        // CurrencyID stays 0 unless a Currency parameter is given. It is used only to choose the
        // currency label written before each amount, not to filter any query.
        if (isPresent(getParam(request, "Currency"))) {
          CurrencyID = getIntParam(request, "Currency");
        }

        // Every row below branches on hasLocation(LocationID). Transaction sums add a LocationID
        // condition only when a location is set and otherwise span all locations. Log-snapshot
        // rows instead fall back to the LocationID 0 row when no location is set.
        String LocationID = getLocationId(request, response, session, db);
        // This expression is appended straight after `Amount` or `Vat` inside each sum(...), so it
        // has to be valid SQL in that position for every CurrencyOption value.
        String CurrencyReference = currencyRateExpression(CurrencyOption);
        int ViewType = 0;

        // A missing ViewType means 1. Only the value 2 turns on the category breakdowns, so 1 and
        // any other number, for example 4, show just the total rows.
        if (isPresent(getParam(request, "ViewType"))) {
          ViewType = getIntParam(request, "ViewType");
        } else {
          ViewType = 1;
        }

        int L2 = 0; // detailed down to sub-category level
        // Level 3 is folded into level 2 with L2 set. Example: ViewType 3 shows, for each
        // category, one row per sub-category and then the category row labelled "Sub-Total:".
        // ViewType 2 shows the category rows only.
        if (ViewType == 3) {
          ViewType = 2;
          L2 = 1;
        }
        String fromDate = startDate;
        String toDate = stopDate;

        // An absent or blank Grouping becomes "0" before it is passed to DateUtil.
        String grouping = getParam(request, "Grouping");
        if (isBlank(grouping)) {
          grouping = "0";
        }

        // DateUtil turns the date range and grouping into parallel arrays of column labels, start
        // dates and end dates. Every loop below indexes all three arrays with the same g.
        DateUtil dates = new DateUtil(fromDate, toDate, grouping, db);
        String[] labels;
        String[] groupstartdates;
        String[] groupenddates;

        labels = dates.getLabels();
        groupstartdates = dates.getStarts();
        groupenddates = dates.getEnds();
        dates.calculate();
        Object writealltableout = null;

        int groups = countColumns(labels); // number of date columns
        // Index g of each total array matches date column g. Only the sections for one side ever
        // add into that side's array.
        double[] totalAssets = new double[groups];
        double[] totalLiabilities = new double[groups];
        int inc = 0;
        String categoryidx = "";
        String subcategoryidx = "";

        // The header has the Descriptions column plus one th per date label, so every body row
        // must write exactly groups cells after its description cell.
        write(out, "<div class=\"clear\"></div>\n" + "    <table  border=\"1\" width=\"100%\" id=\"" + pp + "charttable \">\n" + "    <thead>\n" + "    <tr><th class=\"left\">Descriptions</th>\n");

        for (int g = 0; g < groups; g++) {
          write(out, "<th class=\"right\">");

          // New double arrays already start at zero; setting them here again keeps each column's
          // totals at zero before any asset or liability row is added.
          totalAssets[g] = 0;
          totalLiabilities[g] = 0;
          write(out, labels[g] + "</th>");
        }

        write(out, " </tr>");
        // Section header rows get empty cells so that their column count matches the data rows.
        write(out, "   </thead><tbody><tr><td class=\"header left\">ASSETS</td>");

        for (int g = 0; g < groups; g++) {
          write(out, "<td></td>");
        }
        write(out, "</tr>");

        // receipts broken down by category (and sub-category for level 2)
        if (ViewType == 2) {
          // Breakdown rows print values but never add to totalAssets. Only the overall receipts
          // row further down contributes, so the breakdown does not count anything twice.
          write(out, "<tr><td class=\"in20\"> Payment Received  on " + session.getCurrencyCode() + "</td>");

          for (int g = 0; g < groups; g++) {
            write(out, "<td></td>");
          }
          write(out, "</tr>");

          // The filter map is shared between the category query and the sub-category queries.
          // CategoryID is overwritten for each category, so each sub-category query covers only
          // the category currently being read.
          Map<String, String> filter = new HashMap<>();
          if (hasLocation(LocationID)) {
            filter.put("LocationID", LocationID);
          }

          // Lists the receipt categories through SqlBuilder, grouped by CategoryID. Each result
          // row supplies the CategoryID and Category columns used for the labels and the
          // per-column sums below.
          QueryResult ra = db.executeQuery(
              "select "
              + SqlBuilder.receiptsQuery(session.getSetting("ReceiptRevertionLimit"), false, false, filter)
              + " group by `CategoryID`"
          );

          while (ra.next()) {
            if (L2 == 1) {
              filter.put("CategoryID", ra.getString("CategoryID"));

              QueryResult rb = db.executeQuery(
                  "select " + SqlBuilder.receiptsQuery(session.getSetting("ReceiptRevertionLimit"), false, false, filter)
                  + " group by `SubCategoryID`"
              );

              while (rb.next()) {
                write(out, "<tr ><td class=\"left in60 ital\"> " + ra.getString("Category") + " : " + rb.getString("SubCategory") + " </td>");

                for (int g = 0; g < groups; g++) {
                  write(out, " <td class=\"right ital\">");

                  // Sub-category rows filter on SubCategoryID alone, together with the optional
                  // location. The number of queries here is sub-categories times date columns.
                  String p = " and `SubCategoryID`='" + rb.getString("SubCategoryID") + "'";
                  if (hasLocation(LocationID)) {
                    p += " and   `LocationID` = '" + LocationID + "'";
                  }

                  // BETWEEN includes both ends, so a receipt dated exactly on a group's start or
                  // end date falls inside that column. ifnull makes the sum 0 rather than NULL
                  // when there are no matching rows.
                  QueryResult rc = db.executeQuery(
                      " select ifnull(sum(`Amount`" + CurrencyReference + "),0) as `CashReceived` from `receipts` where" + " `DateTime` BETWEEN '" + groupstartdates[g] + "'  and '" + groupenddates[g] + "' " + p
                  );

                  rc.next();

                  // A zero sum leaves the cell empty instead of printing 0.00. The same rule
                  // applies to every amount cell in this table.
                  if (rc.getDouble("CashReceived") != 0) {
                    write(out, (session.formatCurrency(CurrencyID)) + " " + formatAmountText(rc.getString("CashReceived"), 2));
                  }
                  rc.close();

                  write(out, "</td>");
                }

                write(out, "</tr>");
              }
              rb.close();
            }

            // In level 2 this row is the category's subtotal and follows its sub-category rows. In
            // plain level 2 it is the only row shown for the category.
            write(out, "<!--       show detailed upto category level summary--><tr ><td class=\"left in40\"> " + ra.getString("Category"));
            if (L2 == 1) {
              write(out, " Sub-Total:");
            }
            write(out, " </td>");

            for (int g = 0; g < groups; g++) {
              write(out, "<td class=\"right ital");
              if (L2 == 1) {
                write(out, " subtotal ");
              }
              write(out, "\">");

              // Category cells sum receipts by CategoryID and ignore the filter map, so they match
              // the overall sum restricted to this category.
              String p = " and `CategoryID`='" + ra.getString("CategoryID") + "'";
              if (hasLocation(LocationID)) {
                p += " and   `LocationID` = '" + LocationID + "'";
              }

              QueryResult rc = db.executeQuery(
                  " select ifnull(sum(`Amount`" + CurrencyReference + "),0) as `CashReceived` from `receipts` where" + " `DateTime` BETWEEN '" + groupstartdates[g] + "'  and '" + groupenddates[g] + "' " + p
              );

              rc.next();

              if (rc.getDouble("CashReceived") != 0) {
                write(out, (session.formatCurrency(CurrencyID)) + " " + formatAmountText(rc.getString("CashReceived"), 2));
              }
              rc.close();

              write(out, "</td>");
            }
            write(out, "</tr>");
          }
          ra.close();
        }

        // total receipts
        write(out, "<tr ><td  class=\"left in20\">");

        if (ViewType == 2) {
          write(out, " <span > Sub-Total(  ");
        }
        write(out, " Payment Received  on " + session.getCurrencyCode() + "");
        if (ViewType == 2) {
          write(out, "</span>  )");
        }
        write(out, " :</td>");

        // The overall receipts row is always written. It carries the subtotal class only when
        // breakdown rows appear above it.
        for (int g = 0; g < groups; g++) {
          write(out, " <td class=\"right");
          if (ViewType == 2) {
            write(out, " subtotal ");
          }
          write(out, "\">");
          // With no location, p stays empty and the sum covers receipts from every location.
          String p = "";

          if (hasLocation(LocationID)) {
            p += " and   `LocationID` = '" + LocationID + "'";
          }

          QueryResult rd = db.executeQuery(
              " select ifnull(sum(`Amount`" + CurrencyReference + "),0) as `CashReceived` from `receipts` where" + " `DateTime` BETWEEN '" + groupstartdates[g] + "'  and '" + groupenddates[g] + "' " + p);
          rd.next();

          if (rd.getDouble("CashReceived") != 0) {
            write(out, (session.formatCurrency(CurrencyID)) + " " + formatAmountText(rd.getString("CashReceived"), 2));
          }
          // The raw database value is added, not the formatted text, so blank cells still add
          // their true zero.
          totalAssets[g] += rd.getDouble("CashReceived");
          rd.close();
          write(out, "</td>");
        }

        write(out, "</tr>");
        // include value of current stock
        if (stockValuation == 1 || stockValuation == 2) {
          // The stock row appears only when the session's product type is 1 or 2. Unlike the
          // receipt sums, it reads a daily_balancesheetlog snapshot instead of summing
          // transactions.
          write(out, " <tr ><td  class=\"left in20\">Value Of Available Stock</td>");

          for (int g = 0; g < groups; g++) {
            write(out, "<td class=\"right\">");
            String p = "";
            if (hasLocation(LocationID)) {
              p += " and   `LocationID` = '" + LocationID + "'";
            } else {
              p += " and   `LocationID` = 0";
            }
            // latest log entry in the period, or zero when there is none
            p += "  union select '1900-01-01' as `Date`,0 as `StockValue` order by `Date` desc limit 1";
            // E is spliced in as a SQL division on the selected column. With option 2 the stored
            // value is divided by GCToGCRate from the same log row, and with any other option it
            // is read as stored.
            String E = "";
            if (CurrencyOption == 2) {
              E = "/`GCToGCRate`";
            }
            // Example: a column covering days 1 to 31 with log rows on day 5 and day 20. The rows
            // are sorted by Date descending and the limit keeps the day-20 value. With no log row
            // in the range, only the 1900-01-01 row is left and the cell adds 0. The `1>0 and`
            // prefix lets the date conditions follow a fixed where.
            String query = "SELECT `Date`, `StockValue`" + E + " as `StockValue`  FROM `daily_balancesheetlog`   where   1>0 and "
                + "  `Date`>= '" + groupstartdates[g] + "' and" + " `Date` <= '" + groupenddates[g] + "' ";

            QueryResult rd = db.executeQuery(query + p);
            rd.next();

            if (rd.getDouble("StockValue") != 0) {
              write(out, (session.formatCurrency(CurrencyID)) + " " + formatAmountText(rd.getString("StockValue"), 2));
            }
            totalAssets[g] += rd.getDouble("StockValue");
            rd.close();
            write(out, "</td>");
          }

          write(out, "</tr>");
          // rawMaterialValuation holds the same session value as stockValuation, so inside this
          // block the raw-material row appears whenever the stock row does.
          if (rawMaterialValuation == 1 || rawMaterialValuation == 2) {
            write(out, " <tr ><td  class=\"left in20\">Value Of Available Raw Materials in Stock</td>");

            for (int g = 0; g < groups; g++) {
              write(out, "<td class=\"right\">");
              String p = " ";
              if (hasLocation(LocationID)) {
                p += " and   `LocationID` = '" + LocationID + "'";
              } else {
                p += " and   `LocationID` = 0";
              }
              p += "  union select '1900-01-01' as `Date`,0 as `StockValue` order by `Date` desc limit 1";
              String E = "";
              if (CurrencyOption == 2) {
                E = "/`GCToGCRate`";
              }
              // The RMSTockValue column is aliased to StockValue, so the fallback row in the union
              // and the reads below use the same name.
              String query = "SELECT `Date`,`RMSTockValue`" + E + " as `StockValue`  FROM `daily_balancesheetlog`   where   1>0 and "
                  + "  `Date`>= '" + groupstartdates[g] + "' and" + " `Date` <= '" + groupenddates[g] + "' ";

              QueryResult rd = db.executeQuery(query + p);
              rd.next();

              if (rd.getDouble("StockValue") != 0) {
                write(out, (session.formatCurrency(CurrencyID)) + " " + formatAmountText(rd.getString("StockValue"), 2));
              }
              totalAssets[g] += rd.getDouble("StockValue");
              closeResult(rd);
              write(out, "</td>");
            }

            write(out, "</tr>");
          }

        }
        // The fixed-assets row is written in every view, using the same latest-snapshot-in-range
        // lookup as the stock rows.
        write(out, " <tr ><td  class=\"left in20\">Value Of Fixed Assets</td>");

        for (int g = 0; g < groups; g++) {
          write(out, "<td class=\"right\">");
          String p = "";
          if (hasLocation(LocationID)) {
            p += " and   `LocationID` = '" + LocationID + "'";
          } else {
            p += " and   `LocationID` = 0";
          }
          // The zero fallback row has to use the alias FixedAssets so that the union's column
          // matches what the reads below expect.
          p += "  union select '1900-01-01' as `Date`,0 as `FixedAssets` order by `Date` desc limit 1";
          String E = "";
          if (CurrencyOption == 2) {
            E = "/`GCToGCRate`";
          }
          String query = "SELECT `Date`, `FixedAssets`" + E + " as `FixedAssets`  FROM `daily_balancesheetlog`   where   1>0 and "
              + "  `Date`>= '" + groupstartdates[g] + "' and" + " `Date` <= '" + groupenddates[g] + "' ";

          QueryResult rd = db.executeQuery(query + p);

          rd.next();

          if (rd.getDouble("FixedAssets") != 0) {
            write(out, (session.formatCurrency(CurrencyID)) + " " + formatAmountText(rd.getString("FixedAssets"), 2));
          }
          totalAssets[g] += rd.getDouble("FixedAssets");
          rd.close();
          write(out, "</td>");
        }

        write(out, "</tr>");
        // receivables are only reported when no location is selected
        if (!hasLocation(LocationID)) {
          // Receivable rows exist only for the all-locations view and always read the LocationID 0
          // log row.
          write(out, " <tr ><td  class=\"left in20\">Account Receivables(" + session.getCustomerLabel() + "s owing)</td>");

          for (int g = 0; g < groups; g++) {
            write(out, "<td class=\"right\">");
            String p = " ";
            p += " and   `LocationID` = 0";
            p += "  union select '1900-01-01' as `Date`,0 as `CustomerPay` order by `Date` desc limit 1";

            // CustomerOwing is aliased to CustomerPay. These receivable rows read the stored value
            // with no currency division, whatever CurrencyOption is set to.
            String query = " select `Date`,`CustomerOwing` as `CustomerPay` from `daily_balancesheetlog` where   1 > 0 and "
                + " `Date`>= '" + groupstartdates[g] + "' and" + " `Date` <= '" + groupenddates[g] + "' ";

            QueryResult rd = db.executeQuery(query + p);
            rd.next();

            if (rd.getDouble("CustomerPay") != 0) {
              write(out, (session.formatCurrency(CurrencyID)) + " " + formatAmountText(rd.getString("CustomerPay"), 2));
            }
            totalAssets[g] += rd.getDouble("CustomerPay");
            rd.close();
            write(out, "</td>");
          }

          write(out, "</tr>");

          if (stockValuation == 1 || stockValuation == 2) {
            // The supplier receivable row is shown only for product type 1 or 2, the same
            // condition as the stock rows.
            write(out, " <tr ><td  class=\"left in20\">Account Receivables(" + session.getSupplierLabel() + " owing)</td>");

            for (int g = 0; g < groups; g++) {
              write(out, "<td class=\"right\">");
              String p = " ";
              p += " and   `LocationID` = 0";
              p += "  union select '1900-01-01' as `Date`,0 as `SupplierPay` order by `Date` desc limit 1";

              String query = " select `Date`,`SupplierOwing` as `SupplierPay` from `daily_balancesheetlog` where   1>0 and "
                  + " `Date`>= '" + groupstartdates[g] + "' and" + " `Date` <= '" + groupenddates[g] + "' ";

              QueryResult rd = db.executeQuery(query + p);
              rd.next();

              if (rd.getDouble("SupplierPay") != 0) {
                write(out, (session.formatCurrency(CurrencyID)) + " " + formatAmountText(rd.getString("SupplierPay"), 2));
              }
              totalAssets[g] += rd.getDouble("SupplierPay");
              rd.close();
              write(out, "</td>");
            }

            write(out, "</tr>");
          }
        }

        // The finaltotals class is what drawchart keeps when it copies the table, and this row
        // must stay before the liabilities total for the chart's columns to line up. The value is
        // formatted from the accumulated double rather than read back from the database.
        write(out, "<tr class=\"odd finaltotals totalassets\"><td>TOTAL ASSETS:</td>");

        for (int g = 0; g < groups; g++) {
          write(out, " <td class=\"right total green\">");
          if (totalAssets[g] != 0) {
            write(out, (session.formatCurrency(CurrencyID)) + " " + formatAmount(totalAssets[g], 2));
          }

          write(out, " </td> ");
        }
        write(out, "</tr>");

        // The liabilities side repeats the assets layout: optional breakdown, overall total,
        // snapshot rows, then the final total.
        write(out, " <tr><td class=\"header left\">LIABILITIES</td>");
        for (int g = 0; g < groups; g++) {
          write(out, "<td></td>");
        }
        write(out, "</tr>");

        // expenditures broken down by category (and sub-category for level 2)
        if (ViewType == 2) {
          // As with receipts, the expenditure breakdown rows only display amounts, and the overall
          // expenditure row alone adds to totalLiabilities.
          write(out, "<tr><td class=\"in20\"> Expenditures</td>");

          for (int g = 0; g < groups; g++) {
            write(out, "<td></td>");
          }
          write(out, "</tr>");

          // Besides location, the expense filter carries DateObject, startDate and stopDate for
          // SqlBuilder. The receipt filter above carries none of these.
          Map<String, String> filter = new HashMap<>();
          filter.put("DateObject", "DateTime");
          filter.put("startDate", startDate);
          filter.put("stopDate", stopDate);
          if (hasLocation(LocationID)) {
            filter.put("LocationID", LocationID);
          }

          // Expense categories come from SqlBuilder.expensesQuery, grouped by CategoryID. The same
          // map gains a CategoryID entry per category for the sub-category query.
          QueryResult ra = db.executeQuery(
              " select  " + SqlBuilder.expensesQuery(session.getSetting("ExpenseEditLimit"), filter) + " group by `CategoryID`"
          );

          while (ra.next()) {
            if (L2 == 1) {
              filter.put("CategoryID", ra.getString("CategoryID"));

              QueryResult rb = db.executeQuery(
                  " select " + SqlBuilder.expensesQuery(session.getSetting("ExpenseEditLimit"), filter)
                  + " group by `SubCategoryID`"
              );

              while (rb.next()) {
                write(out, "<tr ><td class=\"left in60 ital\">" + ra.getString("Category") + " : " + rb.getString("SubCategory") + "</td>");

                for (int g = 0; g < groups; g++) {
                  write(out, "<td class=\"right ital\">");

                  String p = " and `SubCategoryID`='" + rb.getString("SubCategoryID") + "'";
                  if (hasLocation(LocationID)) {
                    p += " and   `LocationID` = '" + LocationID + "'";
                  }

                  // Only rows with Approved=1 count toward any expenditure figure, both in the
                  // breakdown and in the total below.
                  QueryResult rc = db.executeQuery(
                      " select ifnull(sum(`Amount`" + CurrencyReference + "),0) as `CashExpended` from `expensies` where `Approved`=1 and " + " `DateTime` BETWEEN '" + groupstartdates[g] + "'  and '" + groupenddates[g] + "' " + p
                  );

                  rc.next();

                  if (rc.getDouble("CashExpended") != 0) {
                    write(out, (session.formatCurrency(CurrencyID)) + " " + formatAmountText(rc.getString("CashExpended"), 2));
                  }
                  rc.close();

                  write(out, "</td>");
                }

                write(out, "</tr>");
              }
              rb.close();
            }

            write(out, "<tr ><td class=\"left in40\"> " + ra.getString("Category"));
            if (L2 == 1) {
              write(out, " Sub-Total: ");
            }

            write(out, " </td>");
            for (int g = 0; g < groups; g++) {
              write(out, "<td class=\"right ital");
              if (L2 == 1) {
                write(out, " subtotal ");
              }
              write(out, "\">");
              String p = " and `CategoryID`='" + ra.getString("CategoryID") + "'";

              if (hasLocation(LocationID)) {
                p += " and   `LocationID` = '" + LocationID + "'";
              }
              // Category expense cells use the same per-column date range and approval rule as the
              // sub-category cells above.
              QueryResult rc = db.executeQuery(
                  " select ifnull(sum(`Amount`" + CurrencyReference + "),0) as `CashExpended` from `expensies` where `Approved`=1 and " + " `DateTime` BETWEEN '" + groupstartdates[g] + "'  and '" + groupenddates[g] + "' " + p
              );

              rc.next();

              if (rc.getDouble("CashExpended") != 0) {
                write(out, (session.formatCurrency(CurrencyID)) + " " + formatAmountText(rc.getString("CashExpended"), 2));
              }
              rc.close();

              write(out, "</td>");
            }
            write(out, "</tr>");
          }
          ra.close();
        }

        // total expenditures
        write(out, "  <tr ><td  class=\"left in20\">");
        if (ViewType == 2) {
          write(out, "<span >  Sub-Total(  ");
        }
        write(out, " Expenditures");
        if (ViewType == 2) {
          write(out, " </span>  )");
        }
        write(out, " :</td>");

        // One approved-expense sum per column, optionally restricted to the location, added into
        // totalLiabilities.
        for (int g = 0; g < groups; g++) {
          write(out, " <td class=\"right");
          if (ViewType == 2) {
            write(out, " subtotal ");
          }
          write(out, "\">");
          String p = "";

          if (hasLocation(LocationID)) {
            p += " and   `LocationID` = '" + LocationID + "'";
          }

          QueryResult rd = db.executeQuery(
              " select ifnull(sum(`Amount`" + CurrencyReference + "),0) as `CashExpended` from `expensies` where `Approved`=1 and " + " `DateTime` BETWEEN '" + groupstartdates[g] + "'  and '" + groupenddates[g] + "' " + p
          );

          rd.next();

          if (rd.getDouble("CashExpended") != 0) {
            write(out, (session.formatCurrency(CurrencyID)) + " " + formatAmountText(rd.getString("CashExpended"), 2));
          }
          totalLiabilities[g] += rd.getDouble("CashExpended");
          rd.close();
          write(out, "</td>");
        }

        write(out, "</tr>");

        if (stockValuation == 1 || stockValuation == 2) {

          // Lost-stock value comes from the StockValueLost log column, using the same
          // latest-in-range lookup, fallback zero row and GCToGCRate divisor as the stock asset
          // rows.
          write(out, " <tr ><td  class=\"left in20\">Value Of Damaged/Unsalable Stock</td>");

          for (int g = 0; g < groups; g++) {
            write(out, "<td class=\"right\">");
            String p = "";
            if (hasLocation(LocationID)) {
              p += " and   `LocationID` = '" + LocationID + "'";
            } else {
              p += " and   `LocationID` = 0";
            }
            p += "  union select '1900-01-01' as `Date`,0 as `StockValue` order by `Date` desc limit 1";
            String E = "";
            if (CurrencyOption == 2) {
              E = "/`GCToGCRate`";
            }
            String query = "SELECT `Date`, `StockValueLost`" + E + " as `StockValue`  FROM `daily_balancesheetlog`   where   1>0 and "
                + "  `Date`>= '" + groupstartdates[g] + "' and" + " `Date` <= '" + groupenddates[g] + "' ";

            QueryResult rd = db.executeQuery(query + p);
            rd.next();

            if (rd.getDouble("StockValue") != 0) {
              write(out, (session.formatCurrency(CurrencyID)) + " " + formatAmountText(rd.getString("StockValue"), 2));
            }
            totalLiabilities[g] += rd.getDouble("StockValue");
            rd.close();
            write(out, "</td>");
          }

          write(out, "</tr>");
        }

        // VAT is summed from invoices whose DateTime lies in each column's range. It applies the
        // same currency expression as the receipt and expense sums and always adds to liabilities.
        write(out, "<tr ><td  class=\"left in20\">VAT Payable</td>");

        for (int g = 0; g < groups; g++) {
          write(out, "<td class=\"right\">");
          String p = "";
          if (hasLocation(LocationID)) {
            p += " and   `LocationID` = '" + LocationID + "'";
          }
          String query = " select ifnull(sum(`Vat`" + CurrencyReference + "),0) as `Vat` from `invoice` where"
              + " `DateTime` BETWEEN '" + groupstartdates[g] + "'  and '" + groupenddates[g] + "' "
              + p;
          QueryResult rd = db.executeQuery(
              query
          );
          rd.next();

          if (rd.getDouble("Vat") != 0) {
            write(out, (session.formatCurrency(CurrencyID)) + " " + formatAmountText(rd.getString("Vat"), 2));
          }
          totalLiabilities[g] += rd.getDouble("Vat");
          rd.close();
          write(out, "</td>");
        }

        write(out, "</tr>");

        // payables are only reported when no location is selected
        if (!hasLocation(LocationID)) {
          // Payable rows, like receivables, appear only without a location and read the LocationID
          // 0 log row for each column.
          write(out, "<tr ><td  class=\"left in20\">Account Payable(" + session.getCustomerLabel() + "s been owed)</td>");

          for (int g = 0; g < groups; g++) {
            write(out, "<td class=\"right\">");
            String p = " ";
            p += " and   `LocationID` = 0";
            p += "  union select '1900-01-01' as `Date`,0 as `CustomerCredit` order by `Date` desc limit 1";

            String query = " select `Date`,`CustomerBeenOwed` as `CustomerCredit` from `daily_balancesheetlog` where   1 > 0 and "
                + " `Date`>= '" + groupstartdates[g] + "' and" + " `Date` <= '" + groupenddates[g] + "' ";

            QueryResult rd = db.executeQuery(query + p);
            rd.next();

            if (rd.getDouble("CustomerCredit") != 0) {
              write(out, (session.formatCurrency(CurrencyID)) + " " + formatAmountText(rd.getString("CustomerCredit"), 2));
            }
            totalLiabilities[g] += rd.getDouble("CustomerCredit");
            rd.close();
            write(out, "</td>");
          }

          write(out, "</tr>");

          if (stockValuation == 1 || stockValuation == 2) {
            // The supplier payable row depends on the product-type condition, just like the
            // supplier receivable row.
            write(out, "<tr ><td  class=\"left in20\">Account Payable(" + session.getSupplierLabel() + " been owed)</td>");

            for (int g = 0; g < groups; g++) {
              write(out, "<td class=\"right\">");
              String p = " ";
              p += " and   `LocationID` = 0";
              p += "  union select '1900-01-01' as `Date`,0 as `SupplierCredit` order by `Date` desc limit 1";

              String query = " select `Date`,`SupplierBeenOwed` as `SupplierCredit` from `daily_balancesheetlog` where  1 > 0 and "
                  + " `Date`>= '" + groupstartdates[g] + "' and" + " `Date` <= '" + groupenddates[g] + "' ";

              QueryResult rd = db.executeQuery(query + p);
              rd.next();

              if (rd.getDouble("SupplierCredit") != 0) {
                write(out, (session.formatCurrency(CurrencyID)) + " " + formatAmountText(rd.getString("SupplierCredit"), 2));
              }
              totalLiabilities[g] += rd.getDouble("SupplierCredit");
              rd.close();
              write(out, "</td>");
            }

            write(out, "</tr>");
          }
        }

        // The second and last finaltotals row; drawchart reads it as the liabilities series.
        write(out, "<tr class=\"odd  finaltotals totalliabilities\"><td>TOTAL LIABILITIES:</td>");

        for (int g = 0; g < groups; g++) {
          write(out, "<td class=\"right total red\">");
          if (totalLiabilities[g] != 0) {

            write(out, (session.formatCurrency(CurrencyID)) + " " + formatAmount(totalLiabilities[g], 2));

          }

          write(out, "  </td>");
        }

        write(out, " </tr>");
        // The tbody and table are closed only here, so the table's markup is complete only if
        // every query above has succeeded.
        write(out, "       </tbody></table>");
        break;
      }

      // Unrecognised output modes end the request with only whatever setup wrote.
      default:
        break;
    }
  }


  // Returns a fixed descriptive string naming this report page.
  @Override
  public String getServletInfo() {
    return "Servlet/Page Reports_BalanceSheet";
  }
}
