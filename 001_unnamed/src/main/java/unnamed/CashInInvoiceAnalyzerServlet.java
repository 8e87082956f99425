/*
 * Supplies the data table behind the invoice versus payment-received chart for module 147. Request
 * parameters and session values set the dates, currency option, grouping and location. DateUtil
 * cuts the range into periods. For each period, the invoice table's Total plus Vat and the
 * receipts table's Amount are each summed in their own query. The grid has a header row and a
 * period-label column, goes through buildTable, and is printed for output modes 0 and 1. The
 * comparison page's form posts here and draws its chart from this table.
 */
package unnamed;

import java.io.PrintWriter;

import javax.servlet.annotation.WebServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

@WebServlet(name = "Fin_CashIN_InvoiceAnalyzergeter", urlPatterns = {"/Fin_CashIN_InvoiceAnalyzergeter","/Fin_CashIN_InvoiceAnalyzergeter.jsp","/Fin_CashIN_InvoiceAnalyzergeter.php"})

public class CashInInvoiceAnalyzerServlet extends BaseServlet {

    @Override
      public  void writePage(HttpServletRequest request, HttpServletResponse response, DatabaseConnection db, UserSession session) throws Exception {
 
     String sql = "";
     String 		scriptname = "";
      String module_id = "147";
      int writeprivilege=0;
     QueryResult rs = null;
 
     scriptname = this.getScriptName(request);
     PrintWriter out = response.getWriter();
 
     
           this.setCacheHeaders(request, response);
           this.initPage(request, response, session, db);
           this.writeModuleLayout(  request,   // http request
                 response,   // http response
                 session, //UserSession session
                 db,
                 module_id, // module id
                 true
          );
  

     // Currency option 2 applies unless CurrencyOption is sent; it only affects the conversion
     // expression appended inside each sum.
     int currencyoptions = 2;
     
        String StartDate = getStartDate(request);
        String StopDate = getStopDate(request);
       
        if (  this.isValidString(this.getParamRaw(request,  "CurrencyOption") )  ) currencyoptions = this.getCurrencyOption(request);
        this.setScriptName(request, this.getHtmlParamRaw(request,  "scriptname") );;
        scriptname = this.getScriptName(request);
       
        int  i, j;
       
        String currencyid = "";
      
        // A blank start or stop date, whether missing or sent empty, is replaced by today(), so
        // the range always has both bounds.
        if (  this.isValidString(this.getParamRaw(request,  "startDate") )  ) StartDate = this.getHtmlParamRaw(request,  "startDate");
        if (  this.isBlank(StartDate) ) StartDate = today();
        if (  this.isValidString(this.getParamRaw(request,  "stopDate") )  ) StopDate = this.getHtmlParamRaw(request,  "stopDate");
        if (  this.isBlank(StopDate) ) StopDate = today();
        if (  this.isValidString(this.getParamRaw(request,  "Currency") )  ) currencyid = ""+this.getAbsIntParam(request,  "Currency");
       
        String locationid = "";
        if (  this.isValidString(this.getParamRaw(request,  "LocationID") )  ) locationid = this.getHtmlParamRaw(request,  "LocationID");
        // The location filter comes from loadLocationFilter; a blank result leaves LocationID out
        // of the queries.
        locationid = this.loadLocationFilter(request, response,  session,  db);
        // The session's currency id supplies the currency name shown in the two amount headers.
        currencyid = ""+session.getCurrencyId();
        String rateExpression = this.currencyClause(currencyoptions);;
        String[]  periods = null;
        String[]  periodsstart = null;
        String[]  periodsend = null;
        String[]  reportFieldName = null;String[] reportField = null;
        // grouping defaults to "0" when not given
        DateUtil dateperiods = new DateUtil(StartDate,StopDate, (this.isBlank(this.getParamRaw(request,  "Grouping") )) ? "0" :this.getParamRaw(request,  "Grouping"), db);
        // The three period arrays are parallel: index j gives the label for grid row j+1 and the
        // bounds for that row's queries.
        periods = dateperiods.getLabels();
        periodsstart = dateperiods.getStarts() ;
        periodsend = dateperiods.getEnds();
        dateperiods.clear();
        dateperiods = null;
        String[][]  reportDataC = null;
        int reportfields = 3;
        int periodlen = this.arrayLength(periods);

        // For 12 periods the grid is 13 rows by 3 columns; the table-name and expression arrays
        // each get 2 entries.
        reportDataC = new String[periodlen+1][reportfields];
        reportFieldName = new String[reportfields-1];
        // reportField[i] is the expression summed from table reportFieldName[i], so the two arrays
        // must stay aligned by index.
        reportField = new String[reportfields-1];
        ;
        reportDataC[0][0] = "Dates";
        reportFieldName[0] = "invoice";
        reportDataC[0][1] = session.getInvoiceLabel()+" ("+session.getCurrencyEntity(Integer.parseInt(currencyid))+")";
        reportField[0] = "(`Total`+`Vat`)";
        reportFieldName[1] = "receipts";
        reportDataC[0][2] = "Payment Received"+" ("+session.getCurrencyEntity(Integer.parseInt(currencyid))+")";
        reportField[1] = "(`Amount`)";
        // reportfields now equals the number of summed tables, 2, and table i is written to column
        // i+1.
        reportfields = this.arrayLength(reportFieldName);

        // one row per period, one column per summed table
        for ( j = 0 ; j < periodlen ; ++j ) {
            reportDataC[j+1][0] = periods[j];
            for ( i = 0 ; i < reportfields ; ++i ) {
                String filter = "";

                // Both period bounds are inclusive under BETWEEN.
                filter += " and `DateTime` BETWEEN '" + periodsstart[j] + "'"+" and '"+periodsend[j]+"'";

                if (  this.isNotBlank(locationid) ) {
                    filter += " and   `LocationID` = '"+locationid+"'";
                }
                
                // Example: for table 0 this sums (`Total`+`Vat`) plus the rate expression from
                // invoice rows within the period, and ifnull yields 0 when none match.
                sql = " select ifnull(sum( "+reportField[i]+rateExpression+" ) ,0) AS `Amount` FROM `"+ reportFieldName[i] +"` where 1 >0 "+filter;
                rs = db.query(sql);
                // A sum without GROUP BY always produces one row, so one next() is enough.
                rs.next();
                reportDataC[j+1][i+1] = this.formatNumberWithDigits(rs.getString("Amount"), 2);

                rs.close();
            }
        }
        
        reportDataC = this.buildTable(reportDataC);
        int op = this.parseIntSafe(request.getAttribute("outputMode").toString());
        // Only output modes 0 and 1 print the table.
        switch(op){
            case 0:            
            case 1:
               this.writeTable(out, reportDataC);
              break;
        }

    }

    @Override
    public String getServletInfo() {
		return "Servlet/Page Fin_CashIN_InvoiceAnalyzergeter";
	}

}
