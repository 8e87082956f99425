/*
 * Produces an XML sales report for one customer. Each amount is the sum of (Total + Vat) *
 * ToGCRate over that customer's invoices, split per Grouping bucket when that parameter is given
 * and per invoice timestamp otherwise. writePage writes the headers and requires access code 67.
 * It then lets the report run only if the caller holds code 244 or owns the customers row, with
 * hasRow doing that lookup. The date range starts from the request defaults, is overridden by
 * valid startDate and stopDate parameters, and falls back to CURDATE() when still blank.
 */
package unnamed;

import java.io.IOException;
import java.io.PrintWriter;

import javax.servlet.annotation.WebServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

@WebServlet(name = "Cust_Rategeter",
        urlPatterns = {"/Cust_Rategeter", "/Cust_Rategeter.jsp",  "/Cust_Rategeter.php"})
public class CustRategeterServlet extends BaseServlet {

@Override
public void writePage(HttpServletRequest request, HttpServletResponse response,
				  DatabaseConnection conn, UserSession session)
	throws IOException {
	String scriptname = getScriptName(request);
	PrintWriter out = response.getWriter();
	
	setResponseHeaders(request, response);
	writeHeaderLinks(request, response, session, conn);
	checkAccess(request, response, session, conn, "67", true);
	// t defaults to "0". Values 0 and 1 both reach the same report code, and any other number
	// matches no case and writes nothing after the header links.
	String t = "0";
	if (isValidString(getParamRaw(request, "t")))
		t = getParamRaw(request, "t");
	else if (isBlank(t))
		t = "0";
	switch (Integer.parseInt(t)) {
case 0:
	//no break (fall through)
case 1:
      setHeaderLine(response, "Content-type: text/xml");

				  //check access
				  //check if customer exists for user id
 String CustomerID = numericId(getParamRaw(request, "CustomerID"));
 // Either code 244 or a customers row with this ID owned by the session user lets the report run.
 // Otherwise a message is set, the account filter is written, and the break ends the request
 // without any Reports XML.
 if (session.hasAccess("244") || //if can view all customers
 hasRow(conn, "SELECT * FROM `customers` where `ID`="+CustomerID + " and `UserID`="+session.getUid()))
 	;
 else {
	session.setCssBuffer("You are not allowed to view info for the specified record");
	writeAccountFilter(out, session, conn, null);
	break;
 }

String startDate = getDefaultStartDate(request);
String stopDate = getDefaultStopDate(request);
	
  if (isValidString(getParamRaw(request,"startDate")))
		startDate=getHtmlParamRaw(request,"startDate");
  // Still blank after the defaults and parameters, the bound becomes the text CURDATE().
  if (isBlank(startDate))
		startDate="CURDATE()";
  if (isValidString(getParamRaw(request,"stopDate")))
		stopDate=getHtmlParamRaw(request,"stopDate");
  if (isBlank(stopDate))
		stopDate="CURDATE()";
  
  if (!isBlank(getParamRaw(request,"Grouping"))){ //pick based on grouping
	String sp = startDate, ep = stopDate;
	{
		String Grouping = getParamRaw(request,"Grouping");
		// DateUtil yields one bucket per Grouping step. Labels, starts and ends are read by the
		// same index i, so dp is only cleared after all three arrays have been taken from it.
		DateUtil dp = new DateUtil(sp, ep, Grouping, conn);
		String[] items = dp.getLabels();
		String[] st = dp.getStarts(), e = dp.getEnds();
		dp.clear();
		dp = null;

		QueryResult qrY = null;
		String output = "<Reports><Status>1</Status>";
		output += "<InvoiceLabel>" + session.getInvoiceLabel() + "</InvoiceLabel>";
		output += "<Currency>" + session.getCurrencyHtmlEntity() + "</Currency>";
		output += "<Scriptname>" + getHtmlParamRaw(request, "scriptname") + "</Scriptname>";
		int L = arrayLength(items);
		for (int i = 0; i < L; i++) {
			String dateClause = " and `CustomerID`='"+ CustomerID +"'";
			dateClause += " and `DateTime` BETWEEN '" + st[i] + "\'" +
					" and \'" + e[i] + "'";

			// One summing query runs per bucket, and ifnull turns an empty bucket into 0 so the
			// check below skips it. Example: buckets summing to 0, 150.5 and 0 produce a single
			// Report with Amount 150.5.
			qrY = conn.query(" select ifnull(sum( (`Total` + `Vat`)*`ToGCRate` ),0) AS `Amount` FROM `invoice` where 1 >0 " + dateClause + "");
			   qrY.next();
			 if (qrY.getDouble("Amount") == 0) {
				qrY.close();
			} else {
				output += "<Report>";
				output += "<Date>";
				output += items[i];
				output += "</Date>";
				output += "<Amount>";
				output += qrY.getDouble("Amount") * 1;
				output += "</Amount>";
				output += "</Report>";
				qrY.close();
			}
		}
		output += "</Reports>";
		writeText(out, output);
		qrY = null;
		break;
	}} else {
  // totals per invoice date within the period
  String sp, ep;
  // CURDATE() is swapped for today's date because the bounds are quoted in the BETWEEN clause
  // below, where a function name would only be compared as text.
  if (textEquals(startDate, "CURDATE()"))
		sp = getTodayDate();
  else
		sp = startDate;
  if (textEquals(stopDate, "CURDATE()"))
		ep = getTodayDate();
  else
		ep = stopDate;
  QueryResult qry = null;
  String output = "<Reports><Status>1</Status>";
  output += "<InvoiceLabel>" + session.getInvoiceLabel() + "</InvoiceLabel>";
  output += "<Currency>" + session.getCurrencyHtmlEntity() + "</Currency>";
  output += "<Scriptname>" + getHtmlParamRaw(request, "scriptname") + "</Scriptname>";

String	reportsql="\t\t\t select  Date( `DateTime` ) AS `Date` , ifnull(sum( (`Total` + `Vat`)*`ToGCRate` ),0) AS `Amount` FROM `invoice` where 1 >0 ";

String dateClause = " and `CustomerID`='"+ CustomerID +"'";
  dateClause += " and `DateTime` BETWEEN '" + sp + "' and '" + ep + "'";
  reportsql += dateClause +"";
  // Grouping uses the full DateTime, so two invoices on the same day at different times give two
  // Report entries with the same Date.
  reportsql += " GROUP BY `DateTime`";
  reportsql += " ORDER BY `DateTime` ASC\t ";  //sort by
		qry = conn.query(reportsql);
		while (qry.next()) {
			if (qry.getDouble("Amount") == 0 ) continue;
			output += "<Report>";
			output += "<Date>";
			output += qry.getString("Date");
			output += "</Date>";
			output += "<Amount>";
			output += qry.getDouble("Amount");
			output += "</Amount>";
			output += "</Report>";
		}
		output += "</Reports>";
		writeText(out, output);
		qry.close();
	}
		break;
	}
}
private static String numericId(String value) {
	// An empty string also fails \d+, so "" maps to "0" just like null.
	return (value != null && value.matches("\\d+")) ? value : "0";
}
// Returns true when the query yields at least one row. The result is closed before returning in
// both cases.
private static boolean hasRow(DatabaseConnection conn, String sql) throws IOException {
	QueryResult qr = conn.query(sql);
	boolean found = qr.next();
	qr.close();
	return found;
}
@Override
public String getServletInfo() {
	return "Servlet/Page Cust_Rategeter";
}
}
