/*
 * Serves the journal list in modes chosen from the request's outputMode attribute. Mode 0 writes
 * the full page: header, toolbar, a collapsible search form refilled from the current parameters,
 * and an empty div that receives the form's results. Mode 1 reads the same parameters, turns the
 * non-empty ones into a criteria map for SqlBuilder.buildJournalQuery, adds columns and a limit
 * from getTableOptions, and streams the rows as XML Result elements. These are followed by a
 * record count and per-currency amount totals. Any other mode writes nothing.
 */
package unnamed;

import lombok.SneakyThrows;

import java.io.PrintWriter;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.annotation.WebServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

@WebServlet(name = "Sales_JournalView", urlPatterns = {
  "/Sales_JournalView",
  "/Sales_JournalView.jsp",
  "/Sales_JournalView.php"
})
public class SalesJournalView extends BaseServlet {

  @Override
  @SneakyThrows
  public void writePage(HttpServletRequest rq, HttpServletResponse rp, DatabaseConnection connection, UserSession us) {
    String logs = "";
    String scriptName = getScriptName(rq);
    
    PrintWriter writer = rp.getWriter();

    prepareResponse(rq, rp);
    loadUserSettings(rq, rp, us, connection);
    checkPermission(rq, rp, us, connection, "19", true);
    String id = "";

    String typ = "";
    String amount = "";
    String issuedBy = "";
    String rem = "";
    String gcurr = "";
    String customerId="";
    // The request must carry an outputMode attribute, which is converted to text and then mapped
    // to a mode number.
    String param = rq.getAttribute("outputMode").toString();

    switch (getOutputMode(param)) {
      case 0:
         setCacheHeaders(rq, rp);
        writePageHeader(rq, rp, us, connection);
        print(writer,
                "\t  <h1  class=\"redcolor underline\"><span class=\"hideonprint\">" + us.getSalesLabel() + ":::</span> View Journals</h1>\n");
        showMessages(rq, rp, us);

        
        writeToolbar(rq, rp, us);

        print(writer,
                " <p  class=\"link right  hideonprint\"  title=\"Toggle  Search\" onclick=\"toggle('" + scriptName + "searchid','" + scriptName + "minusa')\"><span >SEARCH </span><img  id=\"" + scriptName + "minusa\" src=\"res/images/minus.gif\" alt=\" \" /> </p>\n"
                + "\t\t\t<div id=\"" + scriptName + "searchid\" class=\"searchdivs\" style=\"\">\n"
                + "<form  method=\"post\" class=\"right " + (notEmpty(getRawParam(rq, "autosubmit")) ? "autosubmit" : "") + " \" target=\"" + scriptName + "datatarget\" xslt=\"Sales_JournalView.xsl\">\n");
        
        writeHiddenInputs(rq, rp);

        writeCurrencyOptionSelect(writer, us, scriptName);
        writeLocationPicker(writer, us, scriptName);
        print(writer, "<label>ID: <input name=\"ID\" type=\"text\"  value=\"");
        // Each field is refilled from the matching parameter only when its raw value is present,
        // so a resubmitted search keeps its filters.
        if (hasValue(getRawParam(rq, "ID"))) {

          print(writer, getParam(rq, "ID"));
        }
        print(writer, "\" />  </label>\n" + "");

        print(writer, "  <label>Issuedby: <input name=\"Issuedby\" class=\"PopupControl\" popupclass=\"userpicker2\" type=\"text\"  value=\"");

        if (hasValue(getRawParam(rq, "Issuedby"))) {

          print(writer, getParam(rq, "Issuedby"));
        }
        print(writer, "\" />  </label>\n" + "  \n" + "  \n");

        print(writer, "  <label>" + us.getCustomerWord() + " ID: <input name=\"CustomerID\" class=\"PopupControl\" popupclass=\"customerpicker\"  type=\"text\"  value=\"");

        if (hasValue(getRawParam(rq, "CustomerID"))) {

          print(writer, getParam(rq, "CustomerID"));
        }
        print(writer, "\" />  </label>\n"
                + " " + "<label>Remarks: <input name=\"Remarks\" type=\"text\"  value=\"");

        if (hasValue(getRawParam(rq, "Remarks"))) {

          print(writer, getParam(rq, "Remarks"));
        }
        print(writer, "\" />  </label>\n" + "\n");

        // The currency label is filled in by a geturl2 script call and appears only for
        // multi-currency sessions.
        if (us.isMultiCurrency()) {
          print(writer, "" + " <label>Currency: <span id=\"" + scriptName + "CurrencyLabel\" ></span>"
                  + "<script>geturl2('Currency.jsp?ACurrency=  ");
          if (hasValue(getRawParam(rq, "Currency"))) {

            print(writer, getParam(rq, "Currency"));
          }
          print(writer, " ','" + scriptName + "CurrencyLabel');</script>\n" + " </label>\n");
        }
        print(writer, "" + "  <label>Amount: <input name=\"Amount\" type=\"text\"  value=\"");
        if (hasValue(getRawParam(rq, "Amount"))) {

          print(writer, getParam(rq, "Amount"));
        }
        print(writer, "\" />  </label>\n" + " \n"
                + " <label>Type: <select name=\"Type\">\n"
                + "                 <option value=\"\">Select</option>\n"
                + "                 <option value=\"0\"");

        // An option is marked selected only when Type was sent and equals its value, so an empty
        // Type leaves Select chosen.
        if (hasValue(getRawParam(rq, "Type")) && sameValue(getParam(rq, "Type"), "0")) {

          print(writer, " selected=\" selected\"");
        }
        print(writer, "  >DEBIT</option>\n"
                + "                 <option value=\"1\"   ");

        if (hasValue(getRawParam(rq, "Type")) && sameValue(getParam(rq, "Type"), "1")) {

          print(writer, " selected=\" selected\"");
        }
        print(writer, "   >CREDIT</option>\n"
                + "               </select>\n"
                + " \n"
                + "  </label>\n"
                + " \n"
                + "  \n"
                + "  \n"
                + "  \n"
                + "  \n"
                + "  \n"
                + " \n"
                + "  <input type=\"submit\" name=\"formsubmit\"  class=\"Button\" value=\"Fetch Data\" />\n"
                + "  \n"
                + "</form>\n"
                + "</div>\n"
                + " <div id=\"" + scriptName + "datatarget\" class=\"datatarget\"> </div>    \n");

        writePageFooter(rq, rp, us, connection);

        break;

      case 1:// Search Data

        String from = getStartDate(rq);
        String to = getStopDate(rq);
        String loc = getLocationFilter(rq, rp, us, connection);
        int currencyMode = getCurrencyMode(rq);
        currencyRateExpression(currencyMode);

        id = "";
        gcurr = "";
        rem = "";
        typ = "";
        if (hasValue(getRawParam(rq, "ID"))) {	

          id = getParam(rq, "ID");
        }
        
        if (hasValue(getRawParam(rq, "CustomerID"))) {	

          customerId = getParam(rq, "CustomerID");
        }
        
        if (hasValue(getRawParam(rq, "Currency"))) {	

          gcurr = getParam(rq, "Currency");
        }
        
        if (hasValue(getRawParam(rq, "Amount"))) {

          amount = getParam(rq, "Amount");
        }
 
        if (hasValue(getRawParam(rq, "Remarks"))) {

          rem = getParam(rq, "Remarks");
        }

        if (hasValue(getRawParam(rq, "Type"))) {

          typ = getParam(rq, "Type");
        }  

        if (hasValue(getRawParam(rq, "Issuedby"))) {

          issuedBy = getParam(rq, "Issuedby");
        }


        String jnrl = "SELECT " + "";
        // Criteria keys are column names plus startDate and stopDate, and only non-empty values
        // are added. A blank search therefore leaves at most the location filter and whatever
        // dates getStartDate and getStopDate return.
        Map criteria = new HashMap<>();

        if (notEmpty(id)) {

          criteria.put("ID", id);
        }

        if (notEmpty(customerId)) {

          criteria.put("CustomerID", customerId);
        }

        if (notEmpty(loc)) {

          criteria.put("LocationID", loc);
        }
        
        if (notEmpty(amount)) {

          criteria.put("Amount", amount);
        }

        if (notEmpty(issuedBy)) {

          criteria.put("Issuedby", issuedBy);
        }

        if (notEmpty(typ)) {

          criteria.put("Type", typ);
        }

        if (notEmpty(rem)) {

          criteria.put("Remarks", rem);
        }

        if (notEmpty(gcurr)) {

          criteria.put("Currency", gcurr + "");
        }

        if (notEmpty(from)) {

          criteria.put("startDate", from);

        }

        if (notEmpty(to)) {

          criteria.put("stopDate", to);

        }

        QueryBuilder tablex = getTableOptions(rq, us);
        // The SQL text is assembled in a fixed order: SELECT, the chosen columns, the journal
        // query built from the revert-limit setting and the criteria, then the limit clause.
        jnrl += tablex.getColumns();

      jnrl += SqlBuilder.buildJournalQuery(us.getSetting("JournalRevertionLimit"),criteria);

        jnrl += " " + tablex.limit;

        QueryResult qz = connection.query(jnrl);
        try {

        int setB = 0;
        
        int recordCount= 0;

        // The revert permission is checked without forcing, and its result is sent once in the
        // header as CanRevertTransactions before being refined per row.
        boolean mayRevert = hasPermission(rq, rp, us, connection, "149", false, false);
        int editable = 0;
        if (mayRevert) {

          editable = 1;
        }

        print(writer, "<data>" + buildRecordNavigation(us, connection, tablex, jnrl) + "<CanRevertTransactions>" +editable + "</CanRevertTransactions>"+"<MO>"+us.getMultiOfficeLocation()+"</MO>");

        Map<Integer, CurrencyTotals> vars = new HashMap<>();

        while (qz.next()) {

          if (setB == 1) {
            setB = 0;
          } else {
            setB = 1;
          }
          recordCount++;

          // A row is revertible only with the permission and Editable equal to 1, and the row must
          // be at the user's location unless the user ID is 1. For example, user 1 with the
          // permission and an Editable row at another office gets CanRevert 1, while any other
          // user gets 0.
          if ((!mayRevert || qz.getInt("LocationID") != us.getLocationId() && us.getUserId() != 1) || qz.getInt("Editable") != 1) {
            editable = 0;

          } else {
            editable = 1;
          }
          int key = 0;
          print(writer, "<Result SN=\"" + (recordCount) + "\"\n"
                  + "ID=\"" + qz.getString("ID") + "\" \n"
                  + "Date=\"" + qz.getString("Date") + "\" \n"	  
                  + "DateTime=\"" + formatDateTime(qz.getString("DateTime") + " " + qz.getString("DateTime_")) + "\" \n"
                  + "CustomerID=\"" + qz.getString("CustomerID") + "\" \n"
                  + "CustomerName=\"" + escapeXml(qz.getString("CustomerName")) + "\" \n"
                  + "Type=\"" + qz.getString("Type") + "\" \n"
                  + "CanRevert=\"" + editable + "\" \n");

          float exrate = 1;
            
          // Mode 1 shows the amount converted by ToGCRate under the session currency and totals
          // everything under key 0. Otherwise the native amount is shown and totals are keyed by
          // the row's currency. For example, 200 at rate 0.5 shows 100 in mode 1 and adds 100 to
          // key 0.
          switch(currencyMode){
              case 1:
              print(writer, "Currency=\"" + us.getCurrencySymbol() + "\" \n" + "Amount=\"" + formatAmount(qz.getDouble("Amount") * qz.getFloat("ToGCRate"), 2) + "\" \n");
              
              exrate =  qz.getFloat("ToGCRate");
              
              break;
           default: //Transaction Currency 
              print(writer, "Currency=\"" + us.getCurrencySymbol(qz.getInt("Currency")) + "\" \n" + "Amount=\"" + formatAmount(qz.getDouble("Amount"), 2) + "\" \n");
                key = qz.getInt("Currency");  
            
          }
          
          // One totals holder is created for each currency key on first use, so each currency seen
          // gets its own sum line.
          CurrencyTotals currencytotals = vars.get(key);
					
					if(currencytotals==null){
						currencytotals = new CurrencyTotals(key);
						vars.put(key, currencytotals);
					}
					
          // Each row adds its amount, already converted where needed, to slot 1, which is the slot
          // read back for the Sum lines.
          currencytotals.add(1,qz.getDouble("Amount") *exrate ); 
	
          print(writer, "Remarks=\"" + escapeStoredText(qz.getString("Remarks")) + "\" \n"
                  + "Issuedby=\"" + qz.getString("Issuedby") + " : " + escapeXml(us.getStaffName(qz.getInt("Issuedby"))) + "\" \n"
                  + "LocationID=\"" + qz.getString("LocationID") + " : " + qz.getString("OfficeLocation") + "\" \n"
                  + "/>\t");

          }

    // The record count always prints, with an empty currency, even when no rows matched.
    print(writer,"<Totals Currency=\"\" Name=\"Total Records\" Value=\"" + formatCount((long) recordCount) + "\"/>");

                // One Sum line is printed per currency key in HashMap iteration order, and each
                // holder is reset after printing.
                vars.forEach((k, v) -> {

                print(writer,"<Totals    Name=\"Sum (Amount)\"  Currency=\"" + us.getCurrencySymbol(v.getCurrency()) + " \"" + " Value=\"" + formatAmount(v.get(1), 2) + "\"/> \n");    
                v.reset();

                });

                vars.clear();
        print(writer,"  </data>");
        } finally {
          // The result set is closed even if writing a row throws.
          qz.close();
        }
        break;
      default: //do nothing
    }
  }

  @Override
  public String getServletInfo() {
    return "Servlet/Page Sales_JournalView";
  }

}
