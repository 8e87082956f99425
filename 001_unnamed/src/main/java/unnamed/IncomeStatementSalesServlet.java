/*
 * Builds a sales and stock income statement for one or more date periods, and serves it in one of
 * two output modes chosen by the request's outputMode attribute. Mode 0 writes the filter form and
 * a browser script. When the form's HTML result loads into the page, that script turns the result
 * table's total rows into a line chart. Mode 1 splits the requested range into periods and, for
 * each one, values opening and closing stock item by item and sums stock intakes, product and
 * service sales, and approved expenses. It then derives cost of goods and profit, and writes one
 * HTML table with a column per period, with nested detail tables in the detailed view.
 */
package unnamed;

import java.io.PrintWriter;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.annotation.WebServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * All three URL patterns reach this servlet. The mode 0 form posts back to the .jsp pattern, so
 * the form's data fetch depends on that mapping.
 */
@WebServlet(name = "Reports_IncomeStatementSales", urlPatterns =
{
    "/Reports_IncomeStatementSales",
    "/Reports_IncomeStatementSales.jsp",
    "/Reports_IncomeStatementSales.php"
})


public class IncomeStatementSalesServlet extends StockCardBase {

    // Setup runs in a fixed order before the mode switch: the chain prefix and the writer are
    // taken, the request is initialised, user settings are loaded, and access code "86" is
    // checked.
    @Override
    public void processRequest(HttpServletRequest request, HttpServletResponse response,DatabaseConnection DB, UserSession CurrentUser) throws Exception
    {
		String PageTitle = "";

		String ChainPrefix = getChainPrefix(request);

		PrintWriter out = response.getWriter();

		initializeRequest(request, response);

		loadUserSettings(request,response, CurrentUser, DB);

		String activityCode = "86";

		checkAnyAccessCode(request,response, CurrentUser, DB, activityCode, true);

		// The outputMode attribute must be present, because toString is called on it directly. A
		// null attribute throws a NullPointerException here.
		switch (getOutputMode(request.getAttribute("outputMode").toString()))
		{
			// Mode 0 writes the form, an empty data target and an empty chart target. The table is
			// filled in later by the response to the form's post, which goes to the data target.
			case 0:
			{
				writePageStart(request,response);
				writeLayoutIfBhtml(request,response, CurrentUser, DB);

				write(out,
						" <h1  class=\"redcolor underline\"><span class=\"hideonprint\">Finance:::</span> View  "
								+ CurrentUser.getCompanyName() + " Sales/Stock Income Statement</h1>\n");
				writeReportHeader(request,response, CurrentUser);
				writeReportFilters(request,response, CurrentUser);

				// The form's callback names the chart function defined below and its target names
				// the data div. Both are built with ChainPrefix, so the script finds the elements
				// and the function written for this same prefix.
				write(out,
						" <div >\n" + "<form  method=\"post\"  class=\"right bhtml_xslt\" callback=\""
								+ ChainPrefix
								+ "drawchart\" action=\"Reports_IncomeStatementSales.jsp\" target=\"" + ChainPrefix
								+ "datatarget\"  dataType=\"html\">\n" + "\n");

				writeCurrencyFields(out, CurrentUser, ChainPrefix);

				writeDateRangeEmpty(request,response);

				// The script clones the first table loaded into the data target, keeps only its
				// finaltotals rows and transposes them. Each period header becomes a row, and the
				// n-th total row fills cell n of every period row, counting the Dates cell as 0.
				// The fixed temptable headers therefore match only while mode 1 writes its nine
				// total rows in this order; for example, the fourth row, CLOSING STOCK, lands in
				// cell 4 and replaces the $posi placeholder. Width and height fall back to the
				// enclosing .mdi-content size when the attributes filter to 0, and are then stored
				// back on those attributes.
				write(out,
						" <label>  \n" + "                            Aggregate By: <select name=\"Grouping\" id=\""
								+ ChainPrefix + "Grouping\">\n" + getGroupingOptions() + "\n" + "</select> </label>\n"
								+ "<p> View Type: <select name=\"ViewType\" >\n" + "  \n" + "  <option value=\"1\">Summarized</option>\n" + "  <option value=\"2\">Detailed </option>\n"
							    + "  \n" + "</select>\n"
								+"<input type=\"submit\" class=\"Button\" value=\"Fetch Data\"  />\n" + "      \n" + "                              </p>\n" + "  \n" + "</form>\n"
								+ "</div>\n" + "                     \n" + "<div id=\"" + ChainPrefix
								+ "datatarget\" class=\"datatarget\"> </div>   \n"
								+ " <div class=\"datatarget\" chartwidth=\"\" chartheight=\"\" id=\"" + ChainPrefix
								+ "charttarget\"></div>\n" + "<script>\n" + "\n"
								+ "    //clone the header and the totalassets/total liability rows and plot a line chart with it\n"
								+ "//$(document).ready(function(){\n" + "\n" + " function " + ChainPrefix
								+ "drawchart(){\n" + "\t\t//charttable=$('#" + ChainPrefix
								+ "charttable').clone().removeAttr('id');\n"
								+ "\t\tvar charttable=$('table',$('#" + ChainPrefix + "datatarget')).eq(0).clone().removeAttr('id');\n"
								+ "\t\t//alert(charttable.html());\n"
								+ "\t\t$('tbody tr:not(.finaltotals)',charttable).remove();\n" + "\t\t\n"
								+ "\t\t\t$('*',charttable).removeAttr('id').removeAttr('class');\n"
								+ "//alert(charttable.html());\n" + "\n"
								+ "\t\t\tvar temptable=$(\"<table><thead><tr><th>Dates</th><th>OPENING STOCK</th><th>PURCHASES</th><th>COST OF GOODS AVAILABLE FOR SALE</th><th>CLOSING STOCK</th><th>COST OF GOODS SOLD</th><th>SALES MADE</th><th> GROSS PROFIT</th><th> EXPENSES</th><th> NET PROFIT</th></tr></thead><tbody></tbody></table>\");\n"
								+ "\t\t\t\n" +

								"\t\t\t$posi=-1;\n" +
								"\t\t\t$('thead tr',charttable).each(function()\n" +
								"\t\t\t\t\t\t\t\t\t\t\t{\n" +
								"\t\t\t\t\t\t\t\t\t\t\t\t$posi=-1;\n" +
								"\t\t\t\t\t\t\t\t\t\t$('th',$(this)).each(function()\n" +
								"\t\t\t\t\t\t\t\t\t\t\t{\n" +
								"\t\t\t\t\t\t\t\t\t\t\t\t$posi++;\n" +
								"\t\t\t\t\t\t\t\t\t\t\t\tif($posi>0) \n" +
								"\t\t\t\t\t\t\t\t\t\t\t\t{\n" +
								"\t\t\t\t\t\t\t\t\t\t\t\t$('tbody',temptable).eq(0).append('<tr><td>'+$(this).text()+'</td><td>'+$posi+'</td><td>'+$posi+'</td><td>'+$posi+'</td><td>'+$posi+'</td><td>'+$posi+'</td><td>'+$posi+'</td><td>'+$posi+'</td><td>'+$posi+'</td><td>'+$posi+'</td></tr>');\n" +
								"\t\t\t\t\t\t\t\t\t\t\t\t}\n" +
								"\t\t\t\t\t\t\t\t\t\t\t});\n" +
								"\t\t\t\t\t\t\t\t\t\t\t\n" +
								"\t\t\t\t\t\t\t\t\t\t\t});\t\n" +
								"\t\t\t\t\t\t\t\t\t\t\trow=0;\n" +

								"\t\t\t$('tbody tr',charttable).each(function()\n" +
								"\t\t\t\t\t\t\t\t\t\t\t{\n" +
								"\t\t\t\t\t\t\t\t\t\t\t\t$posi=-1;\n" +
								"\t\t\t\t\t\t\t\t\t\t\t\trow++;\n" +
								"\t\t\t\t\t\t\t\t\t\t$('td',$(this)).each(function()\n" +
								"\t\t\t\t\t\t\t\t\t\t\t{\n" +
								"\t\t\t\t\t\t\t\t\t\t\t\t$posi++;\n" +
								"\t\t\t\t\t\t\t\t\t\t\t\tif($posi>0) \n" +
								"\t\t\t\t\t\t\t\t\t\t\t\t{\n" +
								"\t\t\t\t\t\t\t\t\t\t\t\t//alert('row:'+row +' coloum:'+$posi+' '+$(this).text()+'\\n ='+$('tbody tr',temptable).eq($posi).children('td').eq(row).html());\n" +
								"\t\t\t\t\t\t\t\t\t\t\t\t\n" +
								"\t\t\t\t\t\t\t\t\t\t\t\t$('tbody tr',temptable).eq($posi-1).children('td').eq(row).text($(this).text());\n" +
								"\t\t\t\t\t\t\t\t\t\t\t\t}\n" +
								"\t\t\t\t\t\t\t\t\t\t\t});\n" +
								"\t\t\t\t\t\t\t\t\t\t\t\n" +
								"\t\t\t\t\t\t\t\t\t\t\t});\t\t\t\t\t\t\t\t\t\t\n" +
								"\t\t\t\n" +
								"\t\t\n" +
								"\t\t//alert(temptable.html());\n" +
								"\t\tcharttable=temptable;\n" +
								"\t//\t$('#" + ChainPrefix + "datatarget2').append(charttable);\n" + "\t\t\n" + "\n"
								+ "\t\ttitleY='Amount';\n" + "\tif($$$('" + ChainPrefix
								+ "CurrencyID')!=\"\") titleY+=' ('+getelementattr($$('" + ChainPrefix
								+ "CurrencyID'),'valuename')+')';\n" + "par=$('#" + ChainPrefix + "charttarget');\n"
								+ "\n" + "\n" + "\n" + "w=filter(par.attr('chartwidth'));\n" + "if(w==0)\n" + "{\n"
								+ "w=filter(par.parents('.mdi-content').eq(0).css('width'));\n"
								+ " par.attr('chartwidth',w+'px' );\n" + " }\n" + "\n"
								+ "h=filter(par.attr('chartheight'));\n" + "if(h==0) \n" + "{\n"
								+ "h=filter(par.parents('.mdi-content').eq(0).css('height'));\n"
								+ "par.attr('chartheight',h );\n" + "}\n" + "//alert(w+' '+h);\n" + "\n"
								+ "  drawLineChart(\n" + "\t\t\t\t\n" + "\t\t\t\tcharttable\n"
								+ "\t\t\t\t,par.attr('id')\n" + "\t\t\t\t,w\n" + "\t\t\t\t,h\n" + "\t\t\t\n"
								+ "\t\t\t\t,titleY\n" + "\t\t\t\t,'Date'\n"
								+ "\t\t\t\t,'Sales/Stock Income Statement  Comparison'\n" + "\t\t\t\t\n"
								+ "\t\t\t\t);\n" + "\t//});\n" + "\t}\n" + "\t\t\n" + "    </script>  \n");
				writePageEnd(request,response, CurrentUser, DB);
			}
			break;

			// Mode 1 writes a text/html header line, the report table and the formula legend, with
			// no page start or page end around them.
			case 1:
			{
				writeHeaderLine(response,"Content-type: text/html");
				String RequestedStartDate = getDefaultStartDate(request);
				String RequestedEndDate = getDefaultStopDate(request);
				// OutputType starts at 2 and is replaced by getCurrencyOption only when a
				// non-empty CurrencyOption parameter is sent. It is then passed to
				// currencyRateExpression.
				int OutputType = 2;

				if (isNotEmpty(getRequestParameter(request,"CurrencyOption")))
				{
					OutputType = getCurrencyOption(request);
				}

				setScriptName(request, getRequestString(request,"scriptname"));

				// TablePrefix is read the same way as ChainPrefix was in the setup, and it
				// prefixes the id of the report table.
				String TablePrefix = getChainPrefix(request);

				// Currency 0 is used when no Currency parameter is sent. This ID only picks the
				// symbol printed beside amounts, because every sum below is already multiplied by
				// each row's ToGCRate.
				int CurrentCurrencyID = 0;

				// Initialise the parameters
				if (isNotEmpty(getRequestParameter(request,"startDate")))
				{
					RequestedStartDate = getRequestString(request,"startDate");
				}
				// Each date takes the request parameter when it is non-empty, else the base-class
				// default, else today. So an empty start or stop date never reaches DateUtil.
				if (isEmpty(RequestedStartDate))
				{
					RequestedStartDate = getToday();
				}
				if (isNotEmpty(getRequestParameter(request,"stopDate")))
				{
					RequestedEndDate = getRequestString(request,"stopDate");
				}
				if (isEmpty(RequestedEndDate))
				{
					RequestedEndDate = getToday();
				}

				if (isNotEmpty(getRequestParameter(request,"Currency")))
				{
					CurrentCurrencyID = getRequestInt(request,"Currency");
				}

				// The resolved location goes into queryOptions only when isValidId accepts it.
				// That map is shared by the stock list, purchases, sales and expenses queries
				// built below.
				String RequestedLocationID = resolveLocationId(request,response, CurrentUser, DB);

				currencyRateExpression(OutputType);

				int ToPrintTitle = 0;

				int ShowLongDates = 0;

				int CurrentViewType;
				// View type 2 is the detailed view: it switches the queries to per-item or
				// per-category grouping and fills nested tables. Any other value, including the 1
				// used when the parameter is missing, gives totals only.
				if (isNotEmpty(getRequestParameter(request,"ViewType")))
				{
					CurrentViewType = getRequestInt(request,"ViewType");
				} else
				{
					CurrentViewType = 1;
				}

				// ////////////////////////
				// whether to do grouping
				// ////////////////////////

				String CurrentRequestedStartDate, CurrentRequestedEndDate;
				CurrentRequestedStartDate = RequestedStartDate;
				CurrentRequestedEndDate = RequestedEndDate;

				String Grouping = getRequestParameter(request, "Grouping");

				if (isEmpty(Grouping))
				{
					Grouping = "0";
				}

				// Grouping, which defaults to "0", and the two dates go to DateUtil. DateUtil
				// returns parallel arrays of period labels, start dates and end dates, so index i
				// in each array refers to the same period.
				DateUtil DU = new DateUtil(CurrentRequestedStartDate, CurrentRequestedEndDate, Grouping, DB);

				String[] Dates = DU.getLabels();

				String[] StartDates = DU.getStartDates();

				String[] StopDates = DU.getEnds();

				DU.clear();

				String DateString = null;

				// When periodCount is 0, the period loop is skipped and the table has only its Descriptions
				// column.
				final int periodCount = countEntries(Dates);

				// There is one slot per period for each statement line. Java zero-fills the
				// arrays, and the loop also resets each sum before adding to it.
				double[] CurrentOpeningStockIn = new double[periodCount];
				double[] CurrentPurchases = new double[periodCount];
				double[] CurrentClosingStockIn = new double[periodCount];
				double[] CurrentSalesIn = new double[periodCount];
				double[] CurrentExpensesIn = new double[periodCount];

				double[] CurrentTotalsAvailableForSale = new double[periodCount];
				double[] CurrentCostOfSoldStock = new double[periodCount];

				double[] CurrentGrossProfitIn = new double[periodCount];
				double[] CurrentNetProfitIn = new double[periodCount];

				// The detail builders stay null unless the detailed view is chosen. Every use
				// below is guarded by the same CurrentViewType==2 test, and any new use needs that
				// guard too.
				StringBuilder[] CurrentOpeningStockDetailsIn=null,CurrentClosingStockDetailsIn=null;
				StringBuilder[] CurrentPurchasesDetailsIn = null;
				StringBuilder[] CurrentSalesDetailsIn = null;
				StringBuilder[] CurrentExpenseDetailsIn= null;

				if(CurrentViewType==2){
					CurrentOpeningStockDetailsIn=new StringBuilder[periodCount];
					CurrentClosingStockDetailsIn=new StringBuilder[periodCount];
					CurrentPurchasesDetailsIn=new StringBuilder[periodCount];
					CurrentSalesDetailsIn=new StringBuilder[periodCount];
					CurrentExpenseDetailsIn=new StringBuilder[periodCount];
				}

				int CurrentTimeLength = 0;

				String SalesString = "";

				String InventoryString = "";

				QueryResult R = null;

				Map<String, String> queryOptions = new HashMap<>();

				// Only the location filter is set before the loop. startDate, stopDate and
				// DateObject are overwritten inside it for each period and each kind of query.
				if (isValidId(RequestedLocationID))
				{
					queryOptions.put("LocationID", RequestedLocationID);
				}

				// stock items cursor, re-read for every period
				String q1 = "SELECT " + SqlBuilder.stockListQuery(queryOptions);

				// The stock list is queried once, before the period loop, so it carries only the
				// location filter and the same items are valued in every period.
				QueryResult StockCursor = DB.query(q1);

				// Within a period the steps run in a fixed order: stock values, purchases, product
				// sales, service sales, expenses, and then the derived figures, which need all
				// five sums for that period.
				for (int i = 0; i < periodCount; i++)
				{
					// These keys replace the previous period's bounds, so every query built in
					// this iteration covers period i.
					queryOptions.put("startDate", StartDates[i]);

					queryOptions.put("stopDate", StopDates[i]);

					//opening stock
					CurrentOpeningStockIn[i] = 0;

					CurrentClosingStockIn[i] = 0;

					if(CurrentViewType==2){
						CurrentOpeningStockDetailsIn[i]=new StringBuilder();
						CurrentOpeningStockDetailsIn[i].append("<table class='oddeven'>"
								+ "<tr><th>Product Name</th>"
								+ "<th>StockID</th>"
								+ "<th>"+CurrentUser.getWarehouseLabel()+"</th>"
								+ "<th>Opening Qty</th><th>Opening Stock Value</th></tr>");

						CurrentClosingStockDetailsIn[i]=new StringBuilder();
						CurrentClosingStockDetailsIn[i].append("<table class='oddeven'>"
								+ "<tr><th>Product Name</th>"
								+ "<th>StockID</th>"
								+ "<th>"+CurrentUser.getWarehouseLabel()+"</th>"
								+ "<th>Closing Qty</th>"
								+ "<th>Closing Stock Value</th></tr>");
					}
					// Rewinding the cursor lets each period walk the full stock list again.
					// Without it, only the first period would see any items.
					StockCursor.beforeFirst();

					while (StockCursor.next())
					{
						// quantities of this stock item for the period: [0] opening, [3] closing
						 double[] qtyArray =computeTotals(DB, CurrentUser, StockCursor.getString("ID"), StartDates[i], StopDates[i]);

						 double openingStock=qtyArray[0];
						 double s=qtyArray[1];
						 double qty=qtyArray[2];
						 double closingQty=qtyArray[3];
						 // Each quantity is valued at unit cost times ToGCRate; for example, 10
						 // opening units at a cost of 5 and a rate of 1.5 add 75 to the period's
						 // opening stock. ToGCRate is read as a float and widened to double.
						 double stockValue=openingStock*StockCursor.getDouble("UnitCostPrice")*   StockCursor.getFloat("ToGCRate");
						 double closingStockValue=closingQty*StockCursor.getDouble("UnitCostPrice")*   StockCursor.getFloat("ToGCRate");

						 CurrentOpeningStockIn[i] = CurrentOpeningStockIn[i] + stockValue;

						 CurrentClosingStockIn[i] = CurrentClosingStockIn[i] + closingStockValue;

						 if(CurrentViewType==2 ){
							 // Detail rows list only items with a positive quantity, while the
							 // totals above add every item. An item with zero or negative quantity
							 // still changes the total but gets no detail row.
							 if(openingStock>0){
								 CurrentOpeningStockDetailsIn[i].append("<tr>"
											+ "<td>"+StockCursor.getString("Product")+"</td>"
											+ "<td>"+StockCursor.getString("ID")+"</td>"
											+ "<td>"+StockCursor.getString("WareHouse")+"</td>"
											+ "<td>"+formatNumber(openingStock,2)+"</td>"
											+ "<td>"+CurrentUser.getCurrencySymbol(CurrentCurrencyID)+" "+formatNumber(stockValue,2)+"</td>"
											+ "</tr>");

							 }
							 if(closingQty>0){
									CurrentClosingStockDetailsIn[i].append("<tr>"
											+ "<td>"+StockCursor.getString("Product")+"</td>"
											+ "<td>"+StockCursor.getString("ID")+"</td>"
											+ "<td>"+StockCursor.getString("WareHouse")+"</td>"
											+ "<td>"+formatNumber(closingQty,2)+"</td>"
											+ "<td>"+CurrentUser.getCurrencySymbol(CurrentCurrencyID)+" "+formatNumber(closingStockValue,2)+"</td>"
											+ "</tr>");

							 }
			    		 }
					}

					if(CurrentViewType==2){
						CurrentOpeningStockDetailsIn[i].append("</table>");
						CurrentClosingStockDetailsIn[i].append("</table>");
					}

					//purchases: stock registered between the start date and the stop date
					queryOptions.put("DateObject","DateRegistered");

					CurrentPurchases[i] = 0;

					if(CurrentViewType==2){
						CurrentPurchasesDetailsIn[i]=new StringBuilder();
						CurrentPurchasesDetailsIn[i].append("<table class='oddeven'>"
								+ "<tr><th>Product Name</th>"
								+ "<th>StockID</th>"
								+ "<th>"+CurrentUser.getWarehouseLabel()+"</th>"
								+ "<th>Qty</th>"
								+ "<th>Stock Value</th></tr>");
					}

					String q2;

					// Purchases are stock intakes with positive Qty, dated by DateRegistered,
					// which is set just before this. The detailed query groups by StockID, giving
					// a quantity and value per item. The summarized query returns one row, and
					// ifnull turns a period with no intakes into 0.
					if(CurrentViewType==2){
						q2 = "SELECT  sum(`Qty`) as `StockQty`,sum(`UnitCostPrice`*`Qty`*`ToGCRate`) as `StockValue` , "+  SqlBuilder.buildStockIntakeQuery("0", queryOptions);
						q2 += " and `Qty`>0";
						q2 += " group by `StockID`";
					}
					else{
						q2="SELECT ifnull(sum(`UnitCostPrice`* (`Qty`) *`ToGCRate`),0) as `StockValue`  , "+  SqlBuilder.buildStockIntakeQuery("0", queryOptions)+"   and  `Qty`>0";
					}
					R = DB.query(q2);

					// StockValue is added from every row, so both query shapes give the same
					// period total: one row in the summarized view, one row per stock item in the
					// detailed view.
					while (R.next())
					{
						CurrentPurchases[i] = CurrentPurchases[i] + R.getDoubleValue("StockValue");

						 if(CurrentViewType==2){
							 CurrentPurchasesDetailsIn[i].append("<tr>"
										+ "<td>"+R.getString("Product")+"</td>"
										+ "<td>"+R.getString("StockID")+"</td>"
										+ "<td>"+R.getString("WareHouse")+"</td>"
										+ "<td>"+formatNumberWithDigits(R.getString("StockQty"),2)+"</td>"
										+ "<td>"+CurrentUser.getCurrencySymbol(CurrentCurrencyID)+" "+formatNumberWithDigits(R.getString("StockValue"),2)+"</td>"
										+ "</tr>");

						 }
					}

					if(CurrentViewType==2){
						CurrentPurchasesDetailsIn[i].append("</table>");
					}

					//sales of products
					if(CurrentViewType==2){
						CurrentSalesDetailsIn[i]=new StringBuilder();
						CurrentSalesDetailsIn[i].append("<table class='oddeven'><tr><th>Name</th><th>Qty</th><th>Amount</th></tr>");
					}
					// Sales and expenses are dated by DateTime, so this key must replace the
					// DateRegistered value used for purchases. It is set back to DateRegistered
					// before the next period's purchases query.
					queryOptions.put("DateObject","DateTime");

					CurrentSalesIn[i] = 0;

					if(CurrentViewType==2){
						// A product sale is Qty times UnitPrice times the invoice's ToGCRate. The
						// detailed query groups by the stock's PID, so each product gets one row
						// with its quantity and amount.
						SalesString = "SELECT `products`.`Name`  as `ItemName`, ifnull(sum(`Qty`*`UnitPrice`*`invoice`.`ToGCRate`),0) as `SalesAmount`,ifnull(sum(`Qty`),0) as `SalesQty` , "+  SqlBuilder.buildProductItemsSql(false, false, queryOptions);
						SalesString+="group by `stocks`.`PID` ";
					}else {
						SalesString = "SELECT  ifnull(sum(`Qty`*`UnitPrice`*`invoice`.`ToGCRate`),0) as `SalesAmount` , "+ SqlBuilder.buildProductItemsSql(false, false, queryOptions);
				    }

					R = DB.query(SalesString);

					while (R.next())
					{
						CurrentSalesIn[i] = CurrentSalesIn[i] + R.getDoubleValue("SalesAmount");

						if(CurrentViewType==2 ){
							CurrentSalesDetailsIn[i].append("<tr>"
									+ "<td>"+R.getString("ItemName")+"</td>"
									+ "<td>"+formatNumberWithDigits(R.getString("SalesQty"),2)+"</td>"
									+ "<td>"+CurrentUser.getCurrencySymbol(CurrentCurrencyID)+" "+formatNumberWithDigits(R.getString("SalesAmount"),2)+"</td>"
									+ "</tr>");
						 }

					}

					//sales of services
					String ServicesQueryString;

					if(CurrentViewType==2 ){
						ServicesQueryString = " SELECT `services`.`Name` as `ItemName`, ifnull(sum(`Qty`*`UnitPrice`*`invoice`.`ToGCRate`),0) as `SalesAmount`  ,ifnull(sum(`Qty`),0) as `SalesQty` , "+ SqlBuilder.serviceItemQuery(false, false, queryOptions);
						ServicesQueryString+=" group by `ServiceID`";
					}
					else{
						ServicesQueryString = "  SELECT ifnull(sum(`Qty`*`UnitPrice`*`invoice`.`ToGCRate`),0) as `SalesAmount`  , "+SqlBuilder.serviceItemQuery(false, false, queryOptions);
					}

					// Service sales, grouped by ServiceID in the detailed view, go into the same
					// CurrentSalesIn slot as product sales. So SALES MADE covers both, and
					// services append to the same nested table after the products.
					R = DB.query(ServicesQueryString);

					while (R.next())
					{
						CurrentSalesIn[i] = CurrentSalesIn[i] + R.getDoubleValue("SalesAmount");

						if(CurrentViewType==2 ){
							CurrentSalesDetailsIn[i].append("<tr>"
									+ "<td>"+R.getString("ItemName")+"</td>"
									+ "<td>"+formatNumberWithDigits(R.getString("SalesQty"),2)+"</td>"
									+ "<td>"+CurrentUser.getCurrencySymbol(CurrentCurrencyID)+" "+formatNumberWithDigits(R.getString("SalesAmount"),2)+"</td>"
									+ "</tr>");
						}
					}

					if(CurrentViewType==2 ){
						CurrentSalesDetailsIn[i].append("</table>");
					}

					//expenses
					queryOptions.put("DateObject","DateTime");
					 CurrentExpensesIn[i]=0;
					if(CurrentViewType==2 ){
						CurrentExpenseDetailsIn[i]=new StringBuilder();
						CurrentExpenseDetailsIn[i].append("<table class='oddeven'><tr><th>Category</th><th>Amount</th></tr>");
					}

					String ExpenseQueryString;

					//only approved expenses are counted
					if(CurrentViewType==2 ){
						// Only rows with Approved=1 count. The detailed query groups by CategoryID
						// to give one row per category, and the loop below adds all rows into the
						// period's expense total.
						ExpenseQueryString = "SELECT sum(`Amount`*`ToGCRate`) as `ExpenseAmount` , "+SqlBuilder.expensesQuery("0", queryOptions)
						+"and `Approved`=1";
	                    ExpenseQueryString+=" group by `CategoryID`";
					}
					else{
						 ExpenseQueryString = "SELECT ifnull(sum(`Amount`*`ToGCRate`),0) as `ExpenseAmount` , "+SqlBuilder.expensesQuery("0", queryOptions)
									+" and `Approved`=1";
					}

					 R = DB.query(ExpenseQueryString);

					while (R.next())
					{
						CurrentExpensesIn[i] = CurrentExpensesIn[i] + R.getDoubleValue("ExpenseAmount");
						if(CurrentViewType==2 ){
							CurrentExpenseDetailsIn[i].append("<tr>"
									+ "<td>"+R.getString("Category")+"</td>"
									+ "<td>"+CurrentUser.getCurrencySymbol(CurrentCurrencyID)+" "+formatNumberWithDigits(R.getString("ExpenseAmount"),2)+"</td>"
									+ "</tr>");
						}
					}

					if(CurrentViewType==2 ){
						CurrentExpenseDetailsIn[i].append("</table>");
					}

					// Example: opening stock 100 plus purchases 50 gives 150 available for sale.
					// Subtracting closing stock of 30 gives a cost of goods sold of 120.
					CurrentTotalsAvailableForSale[i]= CurrentOpeningStockIn[i] + CurrentPurchases[i];

					CurrentCostOfSoldStock[i]= CurrentOpeningStockIn[i] + CurrentPurchases[i] - CurrentClosingStockIn[i];

					// Gross and net profit recompute cost of goods sold inline from the same three
					// sums rather than reading CurrentCostOfSoldStock. With sales of 200 and the
					// figures above, gross profit is 80, and expenses of 20 leave a net profit of
					// 60.
					CurrentGrossProfitIn[i] = CurrentSalesIn[i] - (CurrentOpeningStockIn[i] + CurrentPurchases[i] - CurrentClosingStockIn[i]);

					CurrentNetProfitIn[i] = CurrentSalesIn[i] - (CurrentOpeningStockIn[i] + CurrentPurchases[i] -  CurrentClosingStockIn[i]) - CurrentExpensesIn[i];

				}

				// ////////////////////////
				// SET THE TABULAR FORMAT
				// ////////////////////////
				write(out,
						"<div class=\"clear\"></div>\n" + "    <table  border=\"1\" width=\"100%\" id=\"" + TablePrefix
								+ "charttable \">\n" + "    <thead>\n"
								+ "    <tr><th class=\"left\">Descriptions</th> \n");

				// One header cell is written per period label, in DateUtil order. The chart script
				// turns each of these cells into one chart row.
				for (int i = 0; i < periodCount; i++)
				{
					write(out, "<th class=\"right\">" + Dates[i] + "</th>");
				}

				write(out, "</tr>\n" + "    </thead>\n" + "    <tbody>\n");

				// Each total row has class finaltotals, which the chart script keeps, while detail
				// rows have no class and are dropped. A zero amount prints as an empty cell rather
				// than a symbol and 0.
				write(out, "<tr class='finaltotals'><td class=\"header left\">OPENING STOCK</td>");
				for (int i = 0; i < periodCount; i++)
				{
					write(out,"<td class='right bold2'>" + (CurrentOpeningStockIn[i] != 0 ? CurrentUser.getCurrencySymbol(CurrentCurrencyID) + " " + formatAmount( CurrentOpeningStockIn[i]) : "") + "</td>");
				}
				write(out, "</tr>");

				//row for respective opening sections for a respective date
				if(CurrentViewType==2){
					// Each period's nested detail table sits under that period's column. String
					// concatenation turns the StringBuilder into its text.
					write(out,"<tr><td class=\"header left\"></td>");
					for (int i = 0; i < periodCount; i++)
					{
						write(out,"<td>" + CurrentOpeningStockDetailsIn[i]+ "</td>");
					}
					write(out,"</tr>");
				}

				write(out, "<tr class='finaltotals'><td class=\"header left\">PURCHASES</td>");
				for (int i = 0; i < periodCount; i++)
				{
					write(out,"<td class='right bold2'>" + (CurrentPurchases[i] != 0 ? CurrentUser.getCurrencySymbol(CurrentCurrencyID) + " " + formatAmount( CurrentPurchases[i]) : "") + "</td>");
				}
				write(out, "</tr>");

				//row for respective purchase sections for the respective dates
				if(CurrentViewType==2){
					write(out,"<tr><td class=\"header left\"></td>");
					for (int i = 0; i < periodCount; i++)
					{
						write(out,"<td>" + CurrentPurchasesDetailsIn[i]+ "</td>");
					}
					write(out,"</tr>");
				}

				write(out,
						"<tr class='finaltotals'><td class=\"header left\">COST OF GOODS AVAILABLE FOR SALE </td>");
				for (int i = 0; i < periodCount; i++)
				{
					write(out,"<td class='right bold2'>" + (CurrentTotalsAvailableForSale[i] != 0 ? CurrentUser.getCurrencySymbol(CurrentCurrencyID) + " " + formatAmount( CurrentTotalsAvailableForSale[i]) : "") + "</td>");
				}
				write(out, "</tr>");

				write(out, "<tr class='finaltotals'><td class=\"header left\">CLOSING STOCK</td>");
				for (int i = 0; i < periodCount; i++)
				{
					write(out,"<td class='right bold2'>" + (CurrentClosingStockIn[i] != 0 ? CurrentUser.getCurrencySymbol(CurrentCurrencyID) + " " + formatAmount( CurrentClosingStockIn[i]) : "") + "</td>");
				}
				write(out, "</tr>");

				//row for respective closing sections for the respective dates
				if(CurrentViewType==2) {
					write(out,"<tr><td class=\"header left\"></td>");
					for (int i = 0; i < periodCount; i++)
					{
						write(out,"<td>" + CurrentClosingStockDetailsIn[i]+ "</td>");
					}
					write(out,"</tr>");
				}

				write(out, "<tr class='finaltotals'><td class=\"header left\">COST OF GOODS SOLD</td>");
				for (int i = 0; i < periodCount; i++)
				{
					write(out,"<td class='right bold2'>" + (CurrentCostOfSoldStock[i] != 0 ? CurrentUser.getCurrencySymbol(CurrentCurrencyID) + " " + formatAmount( CurrentCostOfSoldStock[i]) : "") + "</td>");
				}
				write(out, "</tr>");

				write(out, "<tr class='finaltotals'><td class=\"header left\">SALES MADE</td>");
				for (int i = 0; i < periodCount; i++)
				{
					write(out,"<td class='right bold2'>" + (CurrentSalesIn[i] != 0 ? CurrentUser.getCurrencySymbol(CurrentCurrencyID) + " " + formatAmount(  CurrentSalesIn[i]) : "") + "</td>");
				}
				write(out, "</tr>");

				//row for the sales details for the respective dates
				if(CurrentViewType==2){
					write(out,"<tr><td class=\"header left\"></td>");
					for (int i = 0; i < periodCount; i++)
					{
						write(out,"<td>" + CurrentSalesDetailsIn[i]+ "</td>");
					}
					write(out,"</tr>");
				}

				write(out, "<tr class='finaltotals'><td class=\"header left\">GROSS PROFIT</td>");
				for (int i = 0; i < periodCount; i++)
				{
					write(out,"<td class='right bold2'>" + (CurrentGrossProfitIn[i] != 0 ? CurrentUser.getCurrencySymbol(CurrentCurrencyID) + " " + formatAmount( CurrentGrossProfitIn[i]) : "" ) + "</td>");
				}
				write(out, "</tr>");

				write(out, "<tr class='finaltotals'><td class=\"header left\">EXPENSES</td>");
				for (int i = 0; i < periodCount; i++)
				{
					write(out,"<td class='right bold2'>" + (CurrentExpensesIn[i] != 0 ? CurrentUser.getCurrencySymbol(CurrentCurrencyID) + " " + formatAmount(  CurrentExpensesIn[i]) : "") + "</td>");
				}
				write(out, "</tr>");

				//row for the expenses for the respective dates
				if(CurrentViewType==2){
					write(out,"<tr><td class=\"header left\"></td>");
					for (int i = 0; i < periodCount; i++)
					{
						write(out,"<td>" + CurrentExpenseDetailsIn[i]+ "</td>");
					}
					write(out,"</tr>");
				}

				// NET PROFIT must stay the ninth finaltotals row so that it matches the last fixed
				// header in the chart script's temptable.
				write(out, "<tr class='finaltotals'><td class=\"header left\">NET PROFIT</td>");
				for (int i = 0; i < periodCount; i++)
				{
					write(out,"<td class='right bold2'>" + (CurrentNetProfitIn[i] != 0 ? CurrentUser.getCurrencySymbol(CurrentCurrencyID) + " " + formatAmount( CurrentNetProfitIn[i]) : "" ) + "</td>");
				}
				write(out, "</tr>");

				write(out, "</tbody></table>");

				// The legend restates the four formulas applied to each period above.
				write(out, "<div class=\"clear\"></div>\n" +
			       "    <table  border=\"1\" width=\"100%\" >\n"+
				   "<tr><td>Formula</td></tr><tr><td>1. Opening Stock    +   Purchases/Productions ( stock intakes)   =  Cost of goods available</td></tr>" +
				   "<tr><td>2. Cost of goods Available   -   Closing Stock  =  Cost of goods sold</td></tr>"+
				   "<tr><td>3. Sales Made(Turnover) - Cost of Goods sold = Gross Profit</td></tr>"+
				   "<tr><td>4. Gross Profit - Expenses =     Net profit</td></tr>"+
				   "</table>");

				break;
			}
			// Any other output mode writes nothing.
			default:
				break;
		}
    }

	// Returns a fixed description string for this servlet.
	@Override
	public String getServletInfo()
	{
		return "Servlet/Page Reports_IncomeStatementSales";
	}
}
