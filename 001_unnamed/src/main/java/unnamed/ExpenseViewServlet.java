/*
 * Serves the expense listing in two output modes: mode 0 writes an HTML search form whose form
 * targets an empty results div on the same page, and mode 1 runs the search and writes the
 * matching expenses as XML. Mode 1 turns the posted filters into a map for the ExpenseEditLimit
 * query template, forcing the user filter to the caller's own ID without permission 244, and
 * appends the query builder's limit. Each row becomes a Result element carrying Editable and
 * CanRevert flags, the latter using the same location and Editable checks as the revert page.
 * Amounts are summed per currency into Totals elements written after the rows.
 */
package unnamed;

import java.io.IOException;
import java.io.PrintWriter;
import java.util.function.BiConsumer;

import javax.servlet.annotation.WebServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * As on the revert page, the bare, .jsp and .php paths all map to this servlet.
 */
@WebServlet(name = "Fin_ExpenseView", urlPatterns = {
    "/Fin_ExpenseView",
    "/Fin_ExpenseView.jsp",
    "/Fin_ExpenseView.php"
})
public class ExpenseViewServlet extends BaseServlet {

    // Output is chosen entirely by the outputMode attribute; both modes share the session setup
    // and the privilege "11" check done before the switch.
    @Override
    public void processRequest(HttpServletRequest request, HttpServletResponse response, DatabaseConnection conn, UserSession user) throws IOException
    {
        QueryResult result=null;
        String sql="";
        String thisfile=getScriptName(request);
        PrintWriter out = response.getWriter();
        prepareResponse(request, response);
        initSession(request, response, user, conn);
        checkPrivilege(request, response, user, conn, "11", true);
        // Mode 0 writes the search page, mode 1 writes the XML data, and any other value writes
        // nothing.
        switch (getOutputMode(request.getAttribute("outputMode").toString())) {
            case 0:
                // The if (true) block only gives this case its own scope for local variables.
                if (true) {
                    beginFormWindow(request, response);
                    writeHeader(request, response, user, conn);
                    print(out, "<h1  class=\"redcolor underline\">"
                            + "<span class=\"hideonprint\">Finance:::</span> View Expenses</h1>\n");
                    writeNotices(request, response, user);
                    writeToolbar(request, response, user);
                    // thisfile prefixes every element id, so the search div, toggle image and
                    // datatarget div get ids tied to this page script.
                    print(out, ""
                            + "  <p  class=\"link right  hideonprint\"  title=\"Toggle  Search\" onclick=\"toggle('" + thisfile + "searchid','" + thisfile + "minusa')\"><span >SEARCH/SPECIFY DURATION</span><img  id=\"" + thisfile + "minusa\" src=\"res/images/minus.gif\" alt=\" \" /> </p>\n"
                            + "\t\t\t<div id=\"" + thisfile + "searchid\" class=\"searchdivs\" style=\"\">\n"
                            + "\n" + " \n"
                            + "<form  method=\"post\" class=\"right " + (isNotEmpty(getRawParameter(request, "autosubmit")) ? "autosubmit" : "") + " \" target=\"" + thisfile + "datatarget\" xslt=\"Fin_ExpenseView.xsl\" >\n");
                    writeFormFields(request, response);
                    // The DateObject radio picks which column the date range applies to; the value
                    // -1 makes mode 1 drop the date range entirely.
                    print(out, ""
                            + "    <p><span>Date Parameter To Use:</span>            \n"
                            + "       \n"
                            + " <input type=\"radio\" name=\"DateObject\" value=\"DateTime\"  checked    />\n"
                            + "Value Date  &nbsp;&nbsp;&nbsp;&nbsp;<input type=\"radio\" name=\"DateObject\" value=\"DateTimeRegistered\"  />\n"
                            + "Date Written \n"
                            + " &nbsp;&nbsp;&nbsp;&nbsp;<input type=\"radio\" name=\"DateObject\" value=\"-1\"  /> None/Ignore Date\n"
                            + "\t\t\n"
                            + "      </p>\n");
                    writeDateRangeEmpty(request, response); writeCurrencyBlock(out, user, thisfile);
                    writeLocationField(out, user, thisfile);
                    // An option is marked selected only when FundFrom was sent and parses to that
                    // value, so with no parameter Any stays selected.
                    print(out, ""
                            + "  \n"
                            + " <label>Source: <select name=\"FundFrom\">\n"
                            + "                 <option value=\"\">Any</option>\n"
                            + "                 <option value=\"0\" "+(isNotNull(getRawParameter(request,"FundFrom"))&&getIntParameter(request,"FundFrom")==0?"selected":"")+">CASH</option>\n"
                            + "                 <option value=\"1\" "+(isNotNull(getRawParameter(request,"FundFrom"))&&getIntParameter(request,"FundFrom")==1?"selected":"")+" >BANK</option>\n"
                            + "               </select>\n"
                            + "  </label>\n"
                            + "  <label>Beneficiary <input name=\"Beneficiary\" type=\"text\"    /> </label>\n"
                            + "  <label>Purpose\n"
                            + "  <input name=\"Purpose\" type=\"text\"  value=\"");
                    // Purpose and UserID are refilled from getCleanParameter so a reopened form
                    // keeps the previous filter.
                    if(isNotNull(getRawParameter(request,"Purpose"))){print(out,getCleanParameter(request,"Purpose"));}    
                    print(out, "\" />\n"
                            + "  </label>  <label>Registered By(" + user.getUserLabel() + "ID): <input name=\"UserID\" class=\"PopupControl\" popupclass=\"userpicker2\"  type=\"text\"  value=\"");
                    if(isNotNull(getRawParameter(request,"UserID"))){print(out,getCleanParameter(request,"UserID"));}  
                    print(out,"\" />"
                            + "  </label>\n"
                            + "\n");
                    // The status filter exists only when expense auto-approval is off, matching
                    // the approval rows on the revert page; its values are 1 approved, 0 pending
                    // and -1 cancelled.
                    if(user.getExpenseAutoApproved()==0){print(out,"  <label>Approval Status: <select name=\"Status\">\n"
                    +"  \t                     <option value=\"\">Any</option>\n"
                    +"                 <option value=\"1\"");
                    if(isNotNull(getRawParameter(request,"Status"))&&getIntParameter(request,"Status")==1){ print(out," selected=\" selected\"");}print(out,"  >Approved</option>\n"
                    +"                 <option value=\"0\"   ");
                    if(isNotNull(getRawParameter(request,"Status"))&&getIntParameter(request,"Status")==0){ print(out," selected=\" selected\"");}print(out,"  >Pending</option>\n"
                    +"              \n"
                    +"               <option value=\"-1\"   ");
                    if(isNotNull(getRawParameter(request,"Status"))&&getIntParameter(request,"Status")==-1){ print(out," selected=\" selected\"");}print(out,"   >Canceled</option>\n"
                    +"               </select>\n"
                    +"                </label>\n");}
                    // The category list starts empty and is filled by the getXML script below;
                    // choosing a category reloads the subcategory list for that CategoryID.
                    print(out,
                           "  <label>Category:"
			+" <select name=\"CategoryID\" id=\""+thisfile+"CategoryID\"\n"
			+"  \n"
			+"onchange=\"getXML('#"+thisfile+"SubCategoryID','Fin_ExpensesSubCategorygetter.jsp?scriptname="+thisfile+"&CategoryID='+this.value,'Fin_ExpensesSubCategoryCombo.xsl');\"\n"	
			+"  >\n"
			+"                   \n"
			+"                   \n"
			+"                   </select>\n");
                    // writeCategoryTools is called with 1 after the category list and with 2 after
                    // the subcategory list.
                    writeCategoryTools(out,thisfile, 1);
                    print(out, ""
                            + "                   <script>\n"
                            + "                                         getXML('#"+thisfile+"CategoryID','Fin_ExpensesCategorygetter.jsp?scriptname="+thisfile+"','Fin_ExpensesCategoryCombo.xsl')\n"
                            + "                                         </script>\n"
                            + "                    </label>\n"
                            +"<label>SubCategory\n"
                        +"<select name=\"SubCategoryID\" id=\""+thisfile+"SubCategoryID\" ></select>\n"
                        +"\n"
                       
                    );
                         writeCategoryTools(out,thisfile, 2);
                            print(out,"</label>\n"   
                              +"  \n"
                              +"  <input type=\"submit\" name=\"button\" id=\"button\" class=\"Button\" value=\"Fetch Data\" />\n"
                              +"  \n"
                              +"</form>\n"
                              +"</div>\n"
                              +"     <div id=\""+thisfile+"datatarget\" class=\"datatarget\"> </div>  \n"
                       );
                
                    writeFooter(request, response, user, conn);
                }
                break;
            case 1:
                if (true) {
                    // The start and stop dates come from the request and are cleared below when
                    // DateObject is -1.
                    String fromGDate=getStartDate(request),toGDate=getStopDate(request);
                    String userloc=getLocationFilter(request, response, user, conn);
                    int currencymode=getCurrencyMode(request);currencyRateExpression(currencymode);
                    String convertrate=null,tillid=null,tillname=null,tillcategory=null,tillloc=null,madeby=null,approvedby=null;
                    String dateobj="DateTime";
                    // Without a DateObject parameter the range applies to the DateTime column.
                    if(isNotEmpty(getRawParameter(request,"DateObject"))){dateobj=getCleanParameter(request,"DateObject");}
                    // Clearing both dates keeps startDate and stopDate out of the filter map,
                    // while DateObject itself is still passed as -1.
                    if(dateobj.equalsIgnoreCase("-1")){fromGDate="";toGDate="";}
                    String apurpose="",auserid="",acatid="",asubcatid="",afundfrom="",abeneficiary="",astatus="";
                    if(isNotNull(getRawParameter(request,"Purpose"))){apurpose=getCleanParameter(request,"Purpose");}
                     if(isNotNull(getRawParameter(request,"UserID"))){auserid=getCleanParameter(request,"UserID");}
                     if(isNotNull(getRawParameter(request,"CategoryID"))){acatid=getCleanParameter(request,"CategoryID");}
                   if(isNotNull(getRawParameter(request,"SubCategoryID"))){asubcatid=getCleanParameter(request,"SubCategoryID");}
                     if(isNotNull(getRawParameter(request,"FundFrom"))){afundfrom=getCleanParameter(request,"FundFrom");}
                     if(isNotNull(getRawParameter(request,"Beneficiary"))){abeneficiary=getCleanParameter(request,"Beneficiary");}
                     if(isNotNull(getRawParameter(request,"Status"))){astatus=getCleanParameter(request,"Status");}
       
       // Only filters with a non-empty value become keys, so an empty form adds no CategoryID,
       // Purpose or similar keys to the map.
       java.util.Map datamap2 = new java.util.HashMap();
       if(isNotEmpty(acatid)){datamap2.put("CategoryID",acatid);}
       if(isNotEmpty(asubcatid)){datamap2.put("SubCategoryID",asubcatid);}
      if(isNotEmpty(userloc)){datamap2.put("LocationID",userloc+"");}
	if(isNotEmpty(astatus)){datamap2.put("Approved",astatus);}
	if(isNotEmpty(auserid)){datamap2.put("UserID",auserid);}
	if(isNotEmpty(afundfrom)){datamap2.put("FundFrom",afundfrom);}
	if(isNotEmpty(abeneficiary)){datamap2.put("Beneficiary",abeneficiary);}
	if(isNotEmpty(apurpose)){datamap2.put("Purpose",apurpose);}
	if(isNotEmpty(fromGDate)){datamap2.put("startDate",fromGDate);}
	if(isNotEmpty(toGDate)){datamap2.put("stopDate",toGDate);}
	if(isNotEmpty(dateobj)){datamap2.put("DateObject",dateobj);}
	//'Unpriviledged
	if(!user.hasPermission("244")){datamap2.put("UserID",(user.getUserId())+"");}
	
	// A user without permission 244 has had UserID overwritten with their own ID, so user 7
	// filtering for UserID=3 still sees only user 7's records; orderby is always set to 1.
	datamap2.put("orderby","1");
            
                      
       
                      //'Get Data
QueryBuilder qbuilder=createQueryBuilder(request,user);                    
            // The query builder's select prefix is joined to the template output and its limit
            // clause appended, and this same sql string is handed to buildRecordNavigation below.
            sql="SELECT "+qbuilder.getSelectPrefix()+ SqlBuilder.fromTemplate(user.getSetting("ExpenseEditLimit"),datamap2 );
            sql+= " "+qbuilder.limit;
            result=conn.query(sql);
           
            int alt=0,totrecs=0;
            boolean  revertprivilege=false;
// The revert privilege "203" is read here as a flag and drives both the CanRevertTransactions
// element and each row's CanRevert attribute.
revertprivilege=checkPagePrivilege(request, response, user, conn, "203", false,false);
            int revertvalue=0;if(revertprivilege){revertvalue=1;}
          
            // The data root opens with record navigation, the page-wide revert flag and the MO and
            // AA values before any Result rows.
            print(out,"<data>" 
                    +buildRecordNavigation(user,conn,qbuilder,sql)
                    +"<CanRevertTransactions>"+revertvalue+"</CanRevertTransactions>"
                    + "<MO>"+user.getMultiOfficeLocation()+"</MO><AA>"+user.getExpenseAutoApproved()+"</AA>");
          // Privilege "186" gates the Editable attribute, and auto-approval is copied into a 0/1
          // flag for the row checks.
          int editvalue=0;if(hasPrivilege(request, response, user, conn, "186", false)){editvalue=1;}
          int autoapproval=0;if(user.getExpenseAutoApproved()==1){autoapproval=1;}
       
          java.util.Map totals = new java.util.HashMap();//'totals
                while (result.next()) {
                    if(alt==1){
                         alt=0;
                    }else{
                        alt=1;
                    }
           totrecs++;
		 //'show delete button
	                boolean canrevert=false;
					 // A row can be reverted only with privilege 203, a matching location or user
					 // ID 1, and Editable=1, the same conditions the revert page applies; an
					 // editable row from another location gives CanRevert=0 for other users.
					 if(revertprivilege&&(result.getInt("LocationID")==(user.getLocationId())||user.getUserId()==1)&&result.getInt("Editable")==1){canrevert=true;} 
				boolean editableapproval=true;
				// The flag starts true and is cleared unless the user holds privilege 186, the row
				// is Editable=1 and the user registered it.
				if(editvalue==1&&result.getInt("Editable")==1&&result.getInt("UserID")==user.getUserId()){}else{editableapproval=false;}
				// With auto-approval off, a row already approved (1) or cancelled (-1) is also not
				// editable; a pending row (0) keeps the result of the line above.
				if(autoapproval==0&&result.getInt("Approved")!=0){editableapproval=false;}
                                
                                
                                print(out,"<Result SN=\""+totrecs+"\"\n"
					+"ID=\""+result.getString("ID")+"\" \n"
                                + "Date=\""+formatDate(result.getString("DateTime"))+"\" \n"
				+"DateTimeRegistered=\""+formatDateTime(result.getString("DateTimeRegistered")+" "+result.getString("DateTimeRegistered_"))+"\" \n");
                                int currencyid=0;
                                float fromG=1;
                                // Mode 1 reports amounts multiplied by ToGCRate under the base
                                // currency and keeps currencyid 0, so all rows fall into one
                                // total; other modes keep the native currency with a rate of 1 and
                                // total per currency. For example, 200 at rate 0.25 shows as 50.00
                                // and adds 50.
                                switch(currencymode){
                                case 1:
                                    print(out,"Currency=\""+user.getBaseCurrency()+"\" \n");
                                print(out,"Amount=\""+formatNumber((result.getDoubleValue("Amount")*result.getFloatValue("ToGCRate")),2)+"\" \n");
                                fromG=result.getFloatValue("ToGCRate");
                                    break;
                                default:
                            print(out,"Currency=\""+user.getCurrencySymbol(result.getInt("Currency"))+"\" \n");
                                print(out,"Amount=\""+formatNumber((result.getDoubleValue("Amount")),2)+"\" \n");
                                currencyid=result.getInt("Currency");
                                }
                                
                               
                                // The map is keyed by the boxed currency id, and a bucket is
                                // created the first time that id is seen.
                                CurrencyTotals ctotal=(CurrencyTotals)totals.get(currencyid);
                                if(ctotal==null){
                                    ctotal=new CurrencyTotals(currencyid);
                                    totals.put(currencyid, ctotal);
                                }
                                // The row's converted amount is accumulated in slot 2, the same
                                // slot read when the grand totals are printed.
                                ctotal.add(2,result.getDoubleValue("Amount")*fromG);
                             
                                // Text fields are escaped for attribute use, and UserID is shown
                                // as the ID, then " : ", then the staff name.
                                print(out,"OfficeLocation=\""+escapeMarkup(result.getString("OfficeLocation"))+"\" \n"
					 +"LocationID=\""+result.getString("LocationID")+"\" \n"
					 +"SubCategory=\""+escapeMarkup(result.getString("SubCategory"))+"\" \n"
                                + "UserID=\""+escapeMarkup(result.getString("UserID"))+" : "+escapeMarkup(user.getStaffName(result.getInt("UserID")))+"\" \n"
                                + "FundFrom=\""+result.getString("FundFrom")+"\" \n"
                                + "Beneficiary=\""+escapeMarkup(result.getString("Beneficiary"))+"\" \n"
                                + "Purpose=\""+escapeMarkup(result.getString("Purpose"))+"\" \n"
                                + "Editable=\""+(editableapproval?1:0)+"\"\n"
                                + "CanRevert=\""+(canrevert?1:0)+"\" \n"
				+"Approved=\""+result.getString("Approved")+"\" \n"
				+"ApprovedBy=\""+result.getString("ApprovedBy")+"\" \n"
				+"DateApproved=\""+formatDate(result.getString("DateApproved"))+"\" \n"
				
				 + "Comment=\""+escapeMarkup(result.getString("Comment"))+"\" \n"
                                + "\n" + "/>\t");
                }
                result.release();
                // The record count is emitted even when no rows matched; in that case no Grand
                // Total elements follow because the totals map stays empty.
                print(out,"<Totals Currency=\"\" Name=\"Total Records\" Value=\""+formatCount(totrecs)+"\"/>");
                
                
                //'show Totals
totals.forEach((BiConsumer<Integer, CurrencyTotals>)(id_, ctotal)->{
    
    // One Grand Total is written per bucket; in converted mode that is a single element whose
    // symbol is looked up with currency id 0.
    print(out,"<Totals    Name=\"Grand Total\"  Currency=\""+user.getCurrencySymbol(ctotal.getCurrency()) +" \"" +
                                        " Value=\""+ (formatNumber(ctotal.get(2) , 2) )+"\"/> \n");
//'Purge the data
                                             ctotal.clear();ctotal=null;
});totals.clear();

                //'End the data row
                print(out,""+" </data>");
        break;
                }
                
           default:
                break;
        }//'End Output mode
  


    }

    // Same escaping as in the revert page. Example: O'Neil becomes O&#39;Neil, and null comes back
    // as null.
    private static String escapeMarkup(String value) {
        if (value == null) {
            return null;
        }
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
    public String getServletInfo() {
        return "Servlet/Page Fin_ExpenseView";
    }
}
