/*
 * Serves the requisition view in two modes chosen by the request attribute outputMode: mode 0
 * writes an HTML page with a search form, and mode 1 reads the submitted filters, runs a database
 * query and writes the matching rows as XML. Both modes first set cache headers, verify the
 * session and check module access before writing any body text. The form in mode 0 posts to a
 * target named after the datatarget div it writes at the end of the page. In mode 1, access checks
 * narrow the user and location filters. Each row gets approve and edit flags, and amounts are
 * summed per currency into Totals elements written after the rows.
 */
package unnamed;
import lombok.SneakyThrows;

import java.io.PrintWriter;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.annotation.WebServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Three URL patterns, including the .jsp and .php forms, all map to this one servlet, so each of
 * them reaches the same writePage.
 */
@WebServlet(name = "Fin_RequisitionView", urlPatterns = {"/Fin_RequisitionView", "/Fin_RequisitionView.jsp", "/Fin_RequisitionView.php"})
public class RequisitionViewServlet2 extends BaseServlet {

    // Writes either the HTML search page or the XML result set into the response writer; a parsed
    // outputMode other than 0 or 1 writes nothing past the checks. Checked exceptions escape
    // through @SneakyThrows without being declared.
    @Override
    @SneakyThrows
    public void writePage(HttpServletRequest request, HttpServletResponse response, DatabaseConnection dbConnection, UserSession userSession) {

        String randomString = "";
        // The script name prefixes each element id written in mode 0, so the toggle call, the
        // radio handlers and the form target all refer to ids built from this one value.
        String traget = getScriptName(request);
        PrintWriter out = response.getWriter();
        
        // Headers, session and module checks run in this order before any body text is written, in
        // both modes.
        setCacheHeaders(request, response);
       
        verifySession(request, response, userSession, dbConnection);

        checkModuleAccess(request, response, userSession, dbConnection,"56,57,58,64",true);
        
     // The outputMode attribute must be set on the request before this servlet runs; if it is
     // missing, toString on null throws.
     switch (parseIntSafe(request.getAttribute("outputMode").toString())) {


       case 0:
            writePageHeader(request, response);

            writeLayoutIfBhtml(request, response,userSession,dbConnection);

            writeText(out, " <h1  class=\"redcolor underline\"><span class=\"hideonprint\">Finance:::</span> View Requisitions</h1>\n");

            writeSearchPanel(request, response,userSession);
            writeDateFilter(request,response,userSession);
            
            // dtparam is fixed here rather than read from the request, so the DateTime radio is
            // always written checked, the DeadLine one never is, and the dateparameter div is
            // never hidden.
            String dtparam="DateTime";
            writeText(out, "  <p  class=\"link right  hideonprint\"  title=\"Toggle  Search\" onclick=\"toggle('" + traget + "searchid','" + traget + "minusa')\"><span >SEARCH</span><img  id=\"" + traget + "minusa\" src=\"res/images/minus.gif\" alt=\" \" /> </p>\n"
                    + "\t\t\t<div id=\"" + traget + "searchid\" class=\"searchdivs\" style=\"\">\n"
                    + "<form  method=\"post\" class=\"right\" target=\"" + traget + "datatarget\" xslt=\"Fin_RequisitionView.xsl\">\n"
                    + " \n"
                    + "    <p><span>Date Parameter To Use:</span>            \n"
                    + "       \n"
                    + " <input type=\"radio\" name=\"DateObject\" value=\"DateTime\" onclick=\"$('#" + traget + "dateparameter').show('slow')\" "
            );
            if (equalsIgnoreCaseSafe(dtparam,"DateTime")) {
                writeText(out,"checked");
            }

            writeText(out, "     />\n"
                    + "Date Registered"
                    + " &nbsp;&nbsp;&nbsp;&nbsp;"
                    + "<input type=\"radio\" name=\"DateObject\" value=\"DeadLine\" onclick=\"$('#" + traget + "dateparameter').show('slow')\" " );
            if (equalsIgnoreCaseSafe(dtparam, "DeadLine")) {
                writeText(out,"checked");
            }

            writeText(out,"   />\n"
                    + "DeadLine \n"
                    + "\t\t\n"
                    + "      </p>\n"
                    + "      <div id=\"" + traget + "dateparameter\" style=\"");
            if (isBlank(dtparam)) {
                writeText(out,"display:none");
            }
          
            writeText(out, "\">   \n");

            // The date inputs are written inside the dateparameter div that either radio button
            // reveals.
            writeDateFields(request,response);

            writeText(out, " </div>\n\n\n");

            writeDeptSelect(out, userSession, traget);
            writeLocationPicker(out, userSession, traget, "64,57"); 
                     

             writeText(out, "  \n"
                    + "  \n"
                    + "  <label>ID: <input name=\"ID\" type=\"text\"  value=\"");
            // The ID box is refilled from the request only when isValidString accepts the raw
            // parameter, so a first visit shows it empty.
            if (isValidString(getParamRaw(request, "ID"))) {
                writeText(out,getHtmlParamRaw(request, "ID") );
            }
            writeText(out,"\" />  </label>\n"
                    + "  \n"
                    + "  \n"
                    + "  \n"
                    + "  <label>Status: <select name=\"Status\">\n"
                    + "  \t                     <option value=\"\">Any</option>\n"
                    + "                 <option value=\"1\"");
            // Each option is marked selected only when the Status parameter is present and parses
            // to that option's number; with no Status sent none is marked and the browser shows
            // the first option, Any.
            if (isValidString(getParamRaw(request, "Status")) && getAbsIntParam(request, "Status") == 1) {
                writeText(out," selected=\" selected\"");
            }
            writeText(out, "  >Approved</option>\n"
                    + "                 <option value=\"0\"   ");
            if (isValidString(getParamRaw(request, "Status")) && getAbsIntParam(request, "Status") == 0) {
                writeText(out," selected=\" selected\"");
            }
            writeText(out, "  >Pending</option>\n"
                    + "              \n"
                    + "               <option value=\"-1\"   ");
            if (isValidString(getParamRaw(request, "Status")) && getAbsIntParam(request, "Status") == -1) {
                writeText(out," selected=\" selected\"");
            }
            writeText(out, "   >Canceled</option>\n"
                    + "               </select>\n"
                    + "                </label>\n"
                    + "  <label>Priority: <select name=\"Priority\">\n"
                    + "  \t                     <option value=\"\">Any</option>\n"
                    + "                 <option value=\"1\"");
            // Priority options follow the same rule as Status, matching 1, 2 or 3 against the
            // parsed parameter.
            if (isValidString(getParamRaw(request, "Priority")) && getAbsIntParam(request, "Priority") == 1) {
                writeText(out," selected=\" selected\"");
            }
            writeText(out, "  >Low</option>\n"
                    + "                 <option value=\"2\"   ");
           if (isValidString(getParamRaw(request, "Priority")) && getAbsIntParam(request, "Priority") == 2) {
                writeText(out," selected=\" selected\"");
            }
            writeText(out, "   >Medium</option>\n"
                    + "                   <option value=\"3\"   ");
            if (isValidString(getParamRaw(request, "Priority")) && getAbsIntParam(request, "Priority") == 3) {
                writeText(out," selected=\" selected\"");
            }
            writeText(out, "   >High</option>\n"
                    + "               </select>\n"
                    + "                </label>\n");
            writeCurrencyOptionSelect(out, userSession, traget);

            // Requester and Description are written without a value, unlike ID and UserID, so they
            // are not refilled from the request.
            writeText(out, ""
                    + "    <label>Requester: <input name=\"Requester\" type=\"text\"   />  </label>\n"
                    + "    <label>Description: <input name=\"Description\" type=\"text\"   />  </label>\n"
                    + "  <label>Registered By : <input name=\"UserID\" class=\"PopupControl\" popupclass=\"userpicker2\"  type=\"text\"  value=\"");
            if (isValidString(getParamRaw(request, "UserID"))) {
                writeText(out,getHtmlParamRaw(request, "UserID"));
            }
            writeText(out, "\" />  </label>\n"
                    + "  <input type=\"submit\" name=\"formsubmit\"  class=\"Button\" value=\"Fetch Data\" />\n"
                    + "  \n"
                    + "</form>\n"
                    + "</div>\n"
                    + "  <div id=\"" + traget + "datatarget\" class=\"datatarget\"> </div>    \n");
            writeFooterIfBhtml(request, response,userSession,dbConnection);
            
            
            break;

        case 1: 
            // Dates and currency mode are read first; currencyMode decides below whether each
            // row's amounts are converted with ToGCRate (mode 1) or shown in the row's own
            // currency (any other value).
            String startdate=getStartDate(request);
            String enddate=getStopDate(request);
            int currencyMode=getCurrencyMode(request);
            
            currencyRateExpression(currencyMode);
            
            
            
            String LocationIDFilter=null;
            String UserIDFilter=null;
            String DateObject=null;
            String ID=null;
            String Description=null;
            String Requester=null;
            String Status=null;
            String Priority=null;
            String DeptID=null;
            
// Each filter is read through getHtmlParamRaw when present and set to empty otherwise; DateObject
// alone defaults to "DateTime" instead of empty, so it always lands in the filter map.
if(isValidString(getParamRaw(request, "DateObject"))) {
                DateObject=getHtmlParamRaw(request, "DateObject");
            }
            else{
                DateObject="DateTime";
                
            }
if(isValidString(getParamRaw(request, "ID"))) {
                ID=getHtmlParamRaw(request, "ID");
            }
            else{
                ID="";
                
            }                        if(isValidString(getParamRaw(request, "UserID"))) {
                UserIDFilter=getHtmlParamRaw(request, "UserID");
            }
            else{
                UserIDFilter="";
                
            }
                        if(isValidString(getParamRaw(request, "Status"))) {
                Status=getHtmlParamRaw(request, "Status");
            }
            else{
                Status="";
                
            }
                        if(isValidString(getParamRaw(request, "Priority"))) {
                Priority=getHtmlParamRaw(request, "Priority");
            }
            else{
                Priority="";
                
            }
            
            if(isValidString(getParamRaw(request, "DeptID"))) {
                DeptID=getHtmlParamRaw(request, "DeptID");
            }
            else{
                DeptID="";
                
            }
            if(isValidString(getParamRaw(request, "Requester"))) {
                Requester=getHtmlParamRaw(request, "Requester");
            }
            else{
                Requester="";
                
            }
            if(isValidString(getParamRaw(request, "Description"))) {
                Description=getHtmlParamRaw(request, "Description");
            }
            else{
                Description="";
                
            }
            
            // The location filter comes from getLocationFilter first so that the access check
            // below can replace it.
            LocationIDFilter=getLocationFilter(request,response,userSession,dbConnection,"64,57");
            
            // These overrides run after the request values are read, so a UserID or location sent
            // in the request is replaced by the session's own value when the user lacks the listed
            // rights.
            if(!checkModuleAccess(request,response,userSession,dbConnection,"64,57,58",false)){  // without these rights, only the user's own requisitions
                UserIDFilter=""+userSession.getUid();
                 
            }
            
             if(!checkModuleAccess(request,response,userSession,dbConnection,"64,57",false)){  // without these rights, only the user's own office
                LocationIDFilter=""+userSession.getLocationId();
                 
            }
         
            
              // Only non-blank values become map entries, so an absent field adds no key and
              // buildRequisitionQuery receives just the filters in use; for example, sending only
              // ID 42 yields ID, DateObject and orderby, plus any forced UserID or LocationID and
              // any non-blank dates.
              Map<String,String> filters=new HashMap<String,String>();
               if(isNotBlank(ID)){
                 filters.put("ID",ID);  
               
               }
            
              if(isNotBlank(DeptID)){
                 filters.put("DeptID",DeptID);  
               
               }
              if(isNotBlank(Requester)){
                 filters.put("Requester",Requester);  
               
               }
              if(isNotBlank(Description)){
                 filters.put("Description",Description);  
               
               }
              
               if(isNotBlank(Status)){
                 filters.put("Status",Status);  
               
               }
                 if(isNotBlank(Priority)){
                 filters.put("Priority",Priority);  
               
               }
              
              if(isNotBlank(LocationIDFilter)){
                 filters.put("LocationID",LocationIDFilter);  
               
               }
               if(isNotBlank(UserIDFilter)){
                 filters.put("UserID",UserIDFilter);  
               
               }
              
              if(isNotBlank(startdate)){
                 filters.put("startDate",startdate);  
               
               }
              if(isNotBlank(enddate)){
                 filters.put("stopDate",enddate);  
               
               }
              
             if(isNotBlank(DateObject)){
                 filters.put("DateObject",DateObject);  
               
               }
 // orderby is set to "1" on every request, whatever was sent.
 filters.put("orderby","1");
              
        
            

            // opts supplies both the select prefix and the limit clause, and the same fullQuery is
            // also handed to buildRecordNavigation below.
            QueryBuilder opts = buildPageNavigation(request, userSession);

          
                 
            String query = "SELECT " + opts.getSelectPrefix() + SqlBuilder.buildRequisitionQuery(filters);
            String fullQuery = query + " " + opts.limit;

            QueryResult rs = dbConnection.executeQuery(fullQuery);
            int recordCount = 0;
            int onepervalue = 0;

            // canaprove is a page-wide flag written once in the header; each row's CanAprove also
            // requires that row's Status to be 0.
            int canaprove=0;

         if(checkModuleAccess(request,response,userSession,dbConnection,"57,58",false)){
         canaprove=1;
         }




            // The data root opens with navigation, the MO value and CanAprove before any Result
            // rows are written.
            writeText(out, "<data>" + buildRecordNavigation(userSession, dbConnection, opts, fullQuery) +"<MO>"+userSession.getMultiOfficeLocation()+"</MO>" + "<CanAprove>"+canaprove+"</CanAprove>");
          // totals_map keys running sums by currency id, so amounts in different currencies are
          // never added together.
          Map<Integer,CurrencyTotals> totals_map = new HashMap<Integer,CurrencyTotals>();
            while (rs.next()) {
                if (onepervalue == 1) {
                    onepervalue = 0;
                } else {
                    onepervalue = 1;
                }
                recordCount = recordCount + 1;
                
                int CanAprove=0;
                
                
                if(canaprove==1  && rs.getInt("Status")==0){
                   CanAprove=1; 
                }
               int CanEdit=0;
                
                
                // CanEdit needs both that the row was registered by the current user and that its
                // Status is 0; approval rights play no part here.
                if(rs.getInt("UserID")==userSession.getUid() && rs.getInt("Status")==0){
                   CanEdit=1; 
                }
                int CanEdit1=0;
                
                

              
                // UserID pairs the stored id with the staff name looked up through the session,
                // and DateTime joins the DateTime and DateTime_ columns with a space before
                // formatting.
                writeText(out, "<Result SN=\"" + recordCount + "\"\n"
                        + "ID=\"" + rs.getString("ID") + "\" \n"
                        + "Status=\"" + rs.getString("Status") + "\" \n"
                        + "Priority=\"" + rs.getString("Priority") + "\" \n"
                        + "UserID=\"" + rs.getString("UserID") + " : " + escapeStoredText(userSession.getStaffName(rs.getInt("UserID"))) + "\" \n"
                        + "DateTime=\"" + formatDateTimeAmPmDefault(rs.getString("DateTime") + " " + rs.getString("DateTime_")) + "\" \n"
                        + "DeadLine=\"" + formatDateDefault(rs.getString("DeadLine")) + "\" \n"
                        + "Description=\"" + escapeXmlAttribute(rs.getString("Description")) + "\" \n"
                        + "Qty=\"" + rs.getString("Qty") + "\" \n"
                );
                
                
                           
                // currencyId stays 0 and rate stays 1 unless the switch changes them; together
                // they choose the totals bucket and the factor applied to the sum.
                int currencyId=0;
               float  rate=1.0f;

                switch(currencyMode){
                

                // In mode 1 each row is converted with its ToGCRate while currencyId stays 0, so
                // all rows share one total; for example UnitPrice 10, Qty 2 and ToGCRate 0.5 give
                // Amount 10 and add 10 to bucket 0.
                case 1://global
                     writeText(out,  "Currency=\"" + userSession.getCurrencyHtmlEntity() + "\" \n"
                                    + "UnitPrice=\"" + formatDoubleDigits((rs.getDouble("UnitPrice") * rs.getRate("ToGCRate")),2) + "\" \n"
                                    + "Amount=\"" + formatMoney((rs.getDouble("UnitPrice") * rs.getInt("Qty") * rs.getRate("ToGCRate"))) + "\" \n"
                            );
                            rate=rs.getRate("ToGCRate");
                            break;
              
                        
                

                // Otherwise amounts are left unconverted and the row's Currency column keys the
                // total; for example rows of 10×2 in currency 3 and 4×5 in currency 5 give two
                // totals of 20 each.
                default:

                writeText(out,  "Currency=\"" + userSession.getCurrencyEntity(rs.getInt("Currency")) + "\" \n"
                                                + "UnitPrice=\"" + formatNumberDigits(rs.getString("UnitPrice"),2) + "\" \n"
                                                + "Amount=\"" + formatDoubleDigits(rs.getDouble("UnitPrice") * rs.getInt("Qty"),2) + "\" \n"
                        );
                            currencyId=rs.getInt("Currency");
                            



                    break;
                    }
               
              // A bucket is created on the first row of its currency and reused by later rows with
              // the same id.
              CurrencyTotals tots= totals_map.get(currencyId);
                            if(tots==null){
                              tots= new CurrencyTotals(currencyId);
                              totals_map.put(currencyId, tots);
              }                                      
                
                // Slot 2 of the totals object accumulates the line amount times rate, and the same
                // slot is read back by getTotal(2) when the totals are written.
                tots.add(2, rs.getDouble("UnitPrice") * rs.getInt("Qty") * rate);
                
                
            

                writeText(out,    "LocationID=\"" + rs.getString("LocationID") + " : " + escapeStoredText(rs.getString("OfficeLocation")) + "\" \n"
                        + "Requester=\"" + escapeXmlAttribute(rs.getString("Requester")) + "\" \n"
                        + "Depts=\"" + escapeStoredText(rs.getString("Depts")) + "\" \n"
                        + "CanAprove=\"" + CanAprove + "\" \n"
                        + "CanEdit=\"" + CanEdit + "\" \n"
                        + "/>\t"
                        );

            }
            rs.close();
            
                // The record count carries an empty Currency attribute and counts only the rows
                // this query returned, which already has the limit clause applied.
                writeText(out,"<Totals Currency=\""+"" + "\" Name=\"Total Records\" Value=\"" + formatLong(recordCount) + "\"/>");
            
            // HashMap iteration has no set order, so per-currency Totals elements may come out in
            // any order; each total is reset after it is written.
            totals_map.forEach((stock,tot)->{ 
                            
                            writeText(out,"<Totals    Name=\"Total\"" + "  Currency=\"" + userSession.getCurrencyEntity(tot.getCurrency()) + " \"" +"" + " Value=\"" + formatDoubleDigits(tot.getTotal(2),2) + "\"/> \n");
                                  tot.reset();
                                  tot=null;
                                    
                            });
                            
                            
                            totals_map.clear();
             totals_map=null;      
                          

           






            // Closing the data root is the last write in mode 1.
            writeText(out, " </data>");
            break;

        default:
            break;
            
        }
    }

    // Replaces the five XML special characters with entities and copies every other char
    // unchanged; a null value becomes the text "null" through String.valueOf. For example, a<b"c
    // becomes a&lt;b&quot;c.
    private static String escapeXmlAttribute(String value) {
        String text = String.valueOf(value);
        StringBuilder sb = new StringBuilder(text.length());
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            switch (c) {
                case '&': sb.append("&amp;"); break;
                case '<': sb.append("&lt;"); break;
                case '>': sb.append("&gt;"); break;
                case '"': sb.append("&quot;"); break;
                case '\'': sb.append("&#39;"); break;
                default: sb.append(c);
            }
        }
        return sb.toString();
    }

    // Returns a fixed descriptive label for this servlet.
    @Override
    public String getServletInfo() {
        return "Servlet/Page Fin_RequisitionView";
    }

}
