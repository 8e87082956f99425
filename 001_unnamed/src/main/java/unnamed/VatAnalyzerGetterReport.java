/*
 * Produces a two-column table of summed invoice Vat, one row per DateUtil period, for a date
 * range, an optional location and a currency option, after checkAccess and checkPermission with
 * code "73". A header row labels the columns "Dates" and Amount with the session's currency
 * symbol. filterZeroRows then processes the table, and writeTable prints it when the outputMode
 * request attribute parses to 0 or 1.
 */
package unnamed;

import java.io.PrintWriter;

import javax.servlet.annotation.WebServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

@WebServlet(name = "Fin_VATAnalyzergeter", urlPatterns = {"/Fin_VATAnalyzergeter", "/Fin_VATAnalyzergeter.jsp", "/Fin_VATAnalyzergeter.php"})
public class VatAnalyzerGetterReport extends BaseServlet {

    @Override
    public void generate(HttpServletRequest request, HttpServletResponse response, DatabaseConnection db, UserSession userSession) throws Exception {
	String label = "";
	QueryResult rs;
	String startDate, stopDate;

	getPrefix(request);
	PrintWriter out = null;
	out = response.getWriter();

	setup(request, response);


	checkAccess(request, response, userSession, db);
	checkPermission(request, response, userSession, db, "73", true);

	startDate = getStartDate(request);
	stopDate = getStopDate(request);

	int CurrencyOption = 2;
	if (isPresent(getParam(request, "CurrencyOption"))) {
	    CurrencyOption = getCurrencyOption(request);
	}

	setScriptName(request, getSafeParam(request, "scriptname"));
	getPrefix(request);

	int j = 0;

	if (isPresent(getParam(request, "startDate"))) {
	    startDate = getSafeParam(request, "startDate");
	}
	// Empty dates fall back to currentDate() directly, not to a CURDATE() marker.
	if (isEmpty(startDate)) {
	    startDate = currentDate();
	}
	if (isPresent(getParam(request, "stopDate"))) {
	    stopDate = getSafeParam(request, "stopDate");
	}
	if (isEmpty(stopDate)) {
	    stopDate = currentDate();
	}

	String LocationID = null;
	if (isPresent(getParam(request, "Currency"))) {
	    getIntParam(request, "Currency");
	}

	LocationID = getLocationId(request, response, userSession, db);

	int CurrencyID = userSession.getCurrencyId();
	String VatSql;
	VatSql = getVatSql(CurrencyOption);


	String dstart = startDate;
	String dend = stopDate;
	String Grouping = getParam(request, "Grouping");
	if (isEmpty(Grouping)) {
	    Grouping = "0";
	}
	DateUtil dates = new DateUtil(dstart, dend, Grouping, db);
	String[] start = dates.getStartDates();
	String[] end = dates.getEndDates();
	String[] label3 = dates.getLabels();
	dates.calculate();


	int maxSize = length(start);
	int maxTables = 2;
	// Row 0 is the header, so a range split into three periods gives a 4 by 2 array; tables holds
	// maxTables - 1 = 1 name, invoice, which fills column 1.
	String table[][] = new String[maxSize + 1][maxTables];
	String tables[] = new String[maxTables - 1];

	table[0][0] = "Dates";

	tables[0] = "invoice";
	table[0][1] = "Amount" + " (" + userSession.getCurrencySymbol(CurrencyID) + ")";

	maxTables = length(tables);
	for (int i = 0; i < maxSize; i++) {
	    table[i + 1][0] = label3[i];
	    for (j = 0; j < maxTables; j++) {
		String conditions = "";

		String tablename = tables[j];

		conditions += " and `DateTime` BETWEEN '" + start[i] + "'" + " and '" + end[i] + "'";
		if (hasText(LocationID)) {
		    conditions += " and   `LocationID` = '" + LocationID + "'";
		}

		// Per period this sums Vat with the currency fragment appended; the aggregate returns one
		// row even when nothing matches, and ifnull turns that into 0.
		rs = db.executeQuery(" select ifnull(sum( `Vat`" + VatSql + " ),0) AS `Amount` FROM `" + tablename + "` where 1 >0 " + conditions);
		rs.next();
		table[i + 1][j + 1] = formatNumberWithDigits(rs.getString("Amount"),2);
		rs.close();

	    }
	}
	table = filterZeroRows(table);

	// getAttribute returns null when outputMode was never set, and toString on it throws, so that
	// attribute must be set before generate runs.
	switch (parseOutputMode(request.getAttribute("outputMode").toString())) {
	case 0:
	case 1:
	    writeTable(out, table);
	    break;
	default:
	    break;
	}
    }

    @Override
    public String getServletInfo() {
	return "Servlet/Page Fin_VATAnalyzergeter";
    }
}
