/*
 * Serves the payroll scheduled items page in two modes, chosen by the outputMode request
 * attribute. Mode 0 writes an HTML search form, fills the payroll item list from the payrollitems
 * table and refills inputs from submitted values; the form posts into a target div and names an
 * XSL file. Mode 1 collects the same filters into a map, has SqlBuilder build the query, streams
 * each row as an XML Result element and finishes with Totals for the record count and the summed
 * amount. escapeAttribute encodes values placed inside attributes.
 */
package unnamed;
import lombok.SneakyThrows;

import java.io.PrintWriter;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.annotation.WebServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

@WebServlet(name = "Fin_PayRollViewScheduleItems", urlPatterns = {
    "/Fin_PayRollViewScheduleItems",
    "/Fin_PayRollViewScheduleItems.jsp",
    "/Fin_PayRollViewScheduleItems.php"
})
public class FinPayRollViewScheduleItemsServlet extends BaseServlet
{

    @Override
    @SneakyThrows
    public void writePage(HttpServletRequest request, HttpServletResponse response, DatabaseConnection JDAC, UserSession session)
    {
        //<editor-fold defaultstate="collapsed" desc="Variables">
        String scriptLine = "";
        String prefix = getPrefix(request);
        PrintWriter out = response.getWriter();
        // reuseable variables
        String locationId = "", startDate = "", stopDate = "", queryString = "";
        QueryResult rs = null;
        
        String Remark="",vUserID="", staffid="", itemid="";
        Map<String, String> mapParameters;
        double gbsum=0.00;
        String searchDateType="DateTime"; 
        //</editor-fold>
        
        initRequest(request, response);
        loadSettings(request, response, session, JDAC);
        // Access is checked after settings load and before anything is written, for both modes.
        checkAccess(request, response, session, JDAC, "506",true);
        
        // 0 = search form page, 1 = xml data
        switch (parseOutputMode(request.getAttribute("outputMode").toString())) {
        //<editor-fold defaultstate="collapsed" desc="Get Data Population">
            case 0:
                {
                    
                    //Tittle of Page Here
                    beginPage(request, response);
                    renderMenu(request, response, session, JDAC);
                    // Mode 0 writes the header, the menu, this title, the toolbar and the filters,
                    // then the search form, and finally the footer through endPage.
                    write(out, "<h1  class=\"redcolor underline\"><span class=\"hideonprint\">Finance:::</span> View Payroll Scheduled Items</h1>\n");
                    renderToolbar(request, response, session);
                    renderFilters(request, response, session);
                    
                    // Get date parameter to use
                    searchDateType = isNotNull(getParameter(request,"DateObject"))?
                            getParameterValue(request,"DateObject"):"DateTime";
                    
                    // write search form
                    write(out, "  <p  class=\"link right  hideonprint\"  title=\"Toggle  Search\" onclick=\"toggle('"+prefix+"searchid','"+prefix+"minusa')\"><span >SEARCH/SPECIFY DURATION</span><img  id=\""+prefix+"minusa\" src=\"res/images/minus.gif\" alt=\" \" /> </p>\n\t\t\t<div id=\""+prefix+"searchid\" class=\"searchdivs\" style=\"\">\n\n \n<form  method=\"post\" class=\"right "+(isNotEmpty(getParameter(request,"autosubmit"))?"autosubmit":"")+" \" target=\""+prefix+"datatarget\" xslt=\"Fin_PayRollViewScheduleItems.xsl\" >\n");
                    // The hidden currency inputs and the date range fields are written inside the
                    // form, so they are posted with the other filters.
                    writeCurrencyHiddenInputs(out,session,prefix);
                    writeDateRangeEmpty(request, response);
                    // The DateObject radio defaults to DateTime, labelled Date Registered, while
                    // Date is the Value Date; a submitted StaffID goes through escapeAttribute
                    // before it is written back into the value attribute.
                    write(out, "  \n"
                    + "    <p><span>Date Parameter To Use:</span>            \n"
                    + "       \n <input type=\"radio\" name=\"DateObject\" value=\"DateTime\"  "+(isEqual(searchDateType,"DateTime")?"checked":"")+"     />\n"
                    + "Date Registered &nbsp;&nbsp;&nbsp;&nbsp;<input type=\"radio\" name=\"DateObject\" value=\"Date\"  "+(isEqual(searchDateType,"Date")?"checked":"")+"   />\nValue Date \n      </p>\n"
                            + "   <label>"+session.getStaffLabel()+"ID:<input class=\" PopupControl\"  name=\"StaffID\"  popupclass=\"staffpicker\"   type=\"text\" value=\""+(isNotNull(getParameter(request,"StaffID"))?escapeAttribute(getParameterValue(request,"StaffID")):"")+"\" />  </label>\n"
                            + "<label>PayRoll Item:\n"
                            + "    <select  name=\"ItemID\"  >\n<option Mode=\"1\" value=\"\">Select</option>");

                    
                    // The item list uses the same kind of query options object as mode 1, putting
                    // its select columns in front of * from payrollitems.
                    QueryBuilder qb = buildQueryOptions(request, session);
                    rs = JDAC.executeQuery("SELECT "+qb.selectColumns()+ "* FROM `payrollitems` ");
                    while(rs.next())
                    {
                        // Each option value is the item ID; Mode 1 is labelled Percent Based and
                        // every other Mode value Direct Amount.
                        write(out, " <option value=\""+rs.getString("ID")+"\">"+rs.getString("Name")+" : "+(rs.getInt("Mode")==1?"Percent Based":"Direct Amount")+"</option>");
                    }
                    rs.close();
                        
                    // Any sends an empty Status, which mode 1 leaves out of the map; a submitted 1
                    // or 0 reselects Processed or Pending, and getIntParameter is called only once
                    // the parameter is known to be present.
                    write(out, "    </select>\n</label>  <label> Status: <select name=\"Status\">\n"
                    + "  \t                     <option value=\"\">Any</option>\n"
                    + "                 <option value=\"1\""+(isNotNull(getParameter(request,"Status")) && getIntParameter(request,"Status")==1?" selected=\" selected\"":"")+"  >Processed</option>"
                    + "\n                 <option value=\"0\"   "+(isNotNull(getParameter(request,"Status")) && getIntParameter(request,"Status")==0?" selected=\" selected\"":"")+"  >Pending</option>"
                    + "\n               </select>\n                </label>\n");
					
                    write(out, "  \n  <label>Remark\n"
                    + "  <input name=\"Remark\" type=\"text\" id=\"Remark\" size=\"30\" value=\""+(isNotNull(getParameter(request,"Remark"))?escapeAttribute(getParameterValue(request,"Remark")):"")+"\" />\n"
                    + "  </label>  <label>Registered By("+session.getUserLabel()+"ID): <input name=\"UserID\" class=\"PopupControl\" popupclass=\"userpicker2\"  type=\"text\"  value=\""+(isNotNull(getParameter(request,"UserID"))?escapeAttribute(getParameterValue(request,"UserID")):"")+"\" />"
                    + "  </label>\n"
                    + "  <input type=\"submit\" name=\"button\" id=\"button\" class=\"Button\" value=\"Fetch Data\" />\n  \n</form>\n</div>\n"
                    + "     <div id=\""+prefix+"datatarget\" class=\"datatarget\"> </div>  \n");
                    
                    // Write footer
                    endPage(request, response ,session,JDAC);
                    break;

                }
         //</editor-fold>
         
         
         //<editor-fold defaultstate="collapsed" desc="Get Data">
            case 1:
                {
                    // Mode 1 reads every filter with an empty string as fallback, and only
                    // non-empty values become map entries, so a blank form field adds no entry.
                    startDate = getStartDate(request);
                    stopDate = getStopDate(request);
                    locationId = resolveLocation(request, response, session, JDAC);
                    // Defaulting to DateTime matches the form, so DateObject reaches the map even
                    // when the radio is not sent.
                    searchDateType = isNotNull(getParameter(request,"DateObject"))?getParameterValue(request,"DateObject"):"DateTime";
                    Remark=isNotNull(getParameter(request,"Remark"))?getParameterValue(request,"Remark"):"";
                    vUserID=isNotNull(getParameter(request,"UserID"))?getParameterValue(request,"UserID"):"";
                    staffid=isNotNull(getParameter(request,"StaffID"))?getParameterValue(request,"StaffID"):"";
                    itemid=isNotNull(getParameter(request,"ItemID"))?getParameterValue(request,"ItemID"):"";
                    String Status=isNotNull(getParameter(request,"Status"))?getParameterValue(request,"Status"):"";

                    mapParameters=new HashMap<String, String>();
                    
                    //set parameters to be parsed 
                    if(isNotEmpty(locationId)){mapParameters.put("LocationID",locationId);}
                    if(isNotEmpty(Status)){mapParameters.put("Status",Status);}
                    if(isNotEmpty(vUserID)){mapParameters.put("UserID",vUserID);}
                    if(isNotEmpty(staffid)){mapParameters.put("StaffID",staffid);}
                    if(isNotEmpty(itemid)){mapParameters.put("ItemID",itemid);}
                    if(isNotEmpty(Remark)){mapParameters.put("Remark",Remark);}
                    if (isNotEmpty(startDate)) {mapParameters.put("startDate", startDate);}
                    if (isNotEmpty(stopDate)) {mapParameters.put("stopDate", stopDate);}
                    if (isNotEmpty(searchDateType)) {mapParameters.put("DateObject", searchDateType);} 
                                        
                    // orderby is the only entry added regardless of input.
                    mapParameters.put("orderby","1");
                    
                    // build query
                    QueryBuilder qb = buildQueryOptions(request, session);
                    String selectColumns = qb.selectColumns();
                    String whereClause = SqlBuilder.buildPayrollScheduledItemsQuery(mapParameters);
                    String querySelect = "SELECT " + selectColumns + whereClause;
                    // The statement is SELECT, the select columns and SqlBuilder's text, followed
                    // by qb.limit after a space; the same string is also passed to
                    // buildRecordNavigation, whose output follows the opening data tag.
                    queryString = querySelect + " " + qb.limit;
                    
                    // execute query
                    rs = JDAC.executeQuery(queryString);
                    // cnt numbers the rows from 1 and ends as the Total Records value; cd flips
                    // between 1 and 0 on each row.
                    int cnt = 0,cd = 0;
                    
                     // print xml data
                    write(out, "<data>"+buildRecordNavigation(session,JDAC,qb,queryString));
                

                // cycle through the database entries
                    int canUpdate=0;

                    //write access
                     if(hasPermission(request, response, session, JDAC, "504", false))
                      {
                        // canUpdate is computed once, from a separate permission code, and reused
                        // for every row.
                        canUpdate=1;
                      }
                      // gbsum sums only the rows returned by queryString, which carries qb.limit.
                      gbsum=0.00;
                    while(rs.next())
                    {
                        
                        if(cd==1){cd=0;}else{cd=1;}
                        cnt++;

                        // Qty is read as an int and multiplied by Amount; for example Qty 3 and
                        // Amount 1500.50 add 4501.50, which is the same product shown as Total.
                        gbsum+=rs.getInt("Qty")*rs.getDouble("Amount");
                    
                        // Each row becomes one self-closing Result element. DateTime joins the
                        // DateTime and DateTime_ columns with a space before formatDateTime, and
                        // Amount and Total carry the session currency with two decimals. Editable
                        // and CanRevert are both 1 only when canUpdate is 1 and the row Status is
                        // 0, so a processed row with Status 1 gives 0 for both.
                        write(out, "<Result SN="+'"'+cnt+'"'+"\n"
                                + "ID="+'"'+rs.getString("ID")+'"'+" \n"
                                + "DateTime="+'"'+formatDateTime(rs.getString("DateTime")+" "+rs.getString("DateTime_"))+'"'+" \n"
                                + "Date="+'"'+formatDate(rs.getString("Date"))+'"'+" \n"
                                + "Status="+'"'+rs.getInt("Status")+'"'+" \n"
                                + "Qty="+'"'+rs.getInt("Qty")+'"'+" \n"
                                + "Amount="+'"'+session.getCurrency()+" "+formatNumber(rs.getDouble("Amount"),2)+'"'+" \n"
                                + "Total="+'"'+session.getCurrency()+" "+formatNumber((rs.getInt("Qty")*rs.getDouble("Amount")),2)+'"'+" \n"
                                + "ItemID="+'"'+rs.getString("ItemID")+'"'+" \n"
                                + "Name="+'"'+rs.getString("Name")+'"'+" \n"
                                + "Percent="+'"'+formatNumber(rs.getString("Percent"),2)+'"'+" \n"
                                + "StaffID="+'"'+rs.getString("StaffID")+'"'+" \n"
                                + "FullName="+'"'+escapeAttribute(rs.getString("FullName"))+'"'+" \n"
                                + "UserID="+'"'+rs.getString("UserID")+'"'+" \n"
                                + "Remark="+'"'+rs.getString("Remark")+'"'+" \n"                                     
                                + "PFA="+'"'+rs.getString("PFA")+'"'+" \n"                                     
                                + "PSA="+'"'+rs.getString("PSA")+'"'+" \n"                                     
                               
                                + "Editable="+'"'+(canUpdate==1 && rs.getInt("Status")==0?1:0)+'"'+"\n"
                                + "CanRevert="+'"'+(canUpdate==1 && rs.getInt("Status")==0?1:0)+'"'+" \n"
                                + "\n"                                                 
                                    + "/>\t");
                    }
                    // The result set is closed before the footers, which use only the counters.
                    rs.close();

                    // write data footer values
                    write(out, "<Totals Currency=\"\" Name=\"Total Records\" Value=\""+formatCount(cnt)+"\"/>");
                    // The count Totals has an empty Currency, while the amount Totals carries the
                    // session currency and gbsum to two decimals.
                    write(out, "<Totals Currency=\""+session.getCurrency()+"\" Name=\"Total Amount\" Value=\""+formatNumber(gbsum,2)+"\"/>");
                 
                    // Closes the data element opened before the navigation output.
                    write(out, " </data>");//end xml data
                    break;
                }
          //</editor-fold>
            default:
                // Any other mode value falls through with no output from this method.
                break;
        }
    }

    // Replaces the five characters &, <, >, double quote and single quote with entities and
    // returns an empty string for null; for example R&D "x" becomes R&amp;D &quot;x&quot;.
    protected String escapeAttribute(String value)
    {
        if (value == null) {
            return "";
        }
        // The builder starts at the input length and grows when an entity makes the output longer.
        StringBuilder sb = new StringBuilder(value.length());
        for (char c : value.toCharArray()) {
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

    @Override
    public String getServletInfo()
    {
        // Returns a fixed description naming this page.
        return "Servlet/Page Fin_PayRollViewScheduleItems";
    }
}
