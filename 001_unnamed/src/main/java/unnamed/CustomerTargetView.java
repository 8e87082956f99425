/*
 * Reports, for a chosen month, how each customer with stored targets performed against their
 * daily, weekly and monthly figures. When the request carries one of the data flags, it builds a
 * table with one row per customer. Each row has monthly totals, then one cell per day, then a
 * percentage after each seven-day group, and the branch ends with finishResponse. Otherwise it
 * writes the page with the month, date-column, comparison and customer form, whose results post
 * into the prefixed datatarget div. Amounts come from invoices, receipts or the alternative
 * invoice table, as chosen by CompareBy. There is one aggregate query for the month and one per
 * day for each customer.
 */
package unnamed;

import java.io.PrintWriter;
import java.util.Calendar;

import javax.servlet.annotation.WebServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

@WebServlet(name = "Target_Customer_View", urlPatterns = {"/Target_Customer_View", "/Target_Customer_View.jsp", "/Target_Customer_View.php"})
public class CustomerTargetView extends BaseServlet {
    
       
	 
     @Override
	public void processRequest(HttpServletRequest request, HttpServletResponse response,DatabaseConnection db,UserSession session) throws java.io.IOException
	{
        String Sql="";
            String DocPrefix=getDocPrefix(request);
         PrintWriter out= response.getWriter();      
      
         initResponse(request, response);
           verifySession(request, response,session, db);
//Actual Processing
 checkAccess(request, response,session, db,"115",true);
         if(isSet(readParam(request,"save")) || isSet(readParam(request,"submit")) || isSet(readParam(request,"getdata")) || isSet(readParam(request,"chathtmlmode")))
            {
    try
	{	

    // Month arrives as a two-digit value from the select, so From is the first day of that month
    // in Y-m-d form.
    String From=getStringParam(request,"Year")+"-"+getStringParam(request,"Month")+"-01"; 
    
    String To=DateUtil.getLastDay(From, db);
    
        String Today=currentDate("Y-m-d");
        
        // Do not report beyond today
        if(DateUtil.isBefore(Today, To)){
            To=Today;
            
        }
    
    // This fragment is appended straight after each summed expression in every query below, so it
    // has to fit in that position.
    String RateExpression=getRateExpression(1);
    
int RetCount=0;

     
    // This is the comma-separated ID list from the multiselect picker. It is quoted by quoteIdList
    // before it goes into the IN clause.
    String CustomerIDs=getParam(request,"CustomerID");

    // This is the column filtered by date: DateTime by default, or DateTimeWritten from the radio
    // buttons. Backticks are doubled because the name sits inside backticks.
    String pDateObject="DateTime";
    if(hasValue(getParam(request,"DateObject"))){
       pDateObject=getStringParam(request,"DateObject").replace("`", "``");
    }
    
    if(isSet(getParam(request,"Currency"))){
        getIntParam(request,"Currency");
    }
    
    int CompareBy = getIntParam(request,"CompareBy");
    
  // An absent or zero choice falls back to 1, the invoice comparison.
  if(CompareBy==0){CompareBy=1;}
    
  
  
// The four arrays below are parallel, so index i is the same day in each, and NumberOfDays comes
// from the labels.
DateUtil DObj= new DateUtil(From,To,"0",db);
 

  
String [] DayNames=DObj.getKeys();
String [] Dates=DObj.getLabels();
String [] DayStarts=DObj.getStarts();
String [] DayEnds=DObj.getEnds();
 DObj.getKeys();
 
QueryResult  Rs=null;

int NumberOfDays=countEntries(Dates);


    //1st write the header
 
        
        write(out,"<table class='oddeven noautotabletransform'><thead><tr><th>ID</th><th>Name</th><th title='Monthly Target'>MT</th><th title='Monthly Achieved'>MA</th><th title='Percent achieved for the month'>%</th><th title='Monthly Bal To Go'>MBG</th><th title='Weekly Target'>WT</th><th title='Daily Target'>DT</th>"); 
          int Count=0;  
        // For example, with 30 days, TotalPotentialWeek is 4 and the loop runs i = 0, 7, 14, 21,
        // 28. Count 5 equals 4 + 1, so the last header spans 30 - 28 = 2 days. With 28 days, Count
        // never reaches 5.
        int TotalPotentialWeek=NumberOfDays/7;
        for(int i=0;i<NumberOfDays;i=i+7){ Count++; 
        int MyColspan=7;
        // The last week may be shorter than 7 days
        if(Count==TotalPotentialWeek+1){
            MyColspan=NumberOfDays-(7*TotalPotentialWeek);
        }
        write(out,"<th colspan='"+MyColspan+"' class='center'>Week "+Count+"</th><th title='Percent achieved for week "+Count+"'>%</th>");
        }

        // The blank cell spans the eight fixed columns from ID to DT.
        write(out,"</tr><tr><th colspan='8'></th>");
     
    
    //2nd row dates
    for(int i=0;i<NumberOfDays;i++){
        // The header shows the first three letters of the day name and characters 8 to 10 of the
        // Y-m-d label, which is the day of the month.
        write(out,"<th>"+DayNames[i].substring(0, 3)+" "+Dates[i].substring(8, 10)+"</th>"); 
        // This uses the same week-end test as the body loop, so the blank header sits over each
        // week's percentage cell.
        if(((i+1)%7==0 && i>0) || i==NumberOfDays-1){ write(out,"<th></th>"); }
    }
      
      
    write(out,"</tr></thead><tbody>"); 
   
// When customers were picked, the listing is limited to their IDs.
Sql=" select `ID`,`CompanyName`,`SalesTargets` from `customers` where `SalesTargets` is not null and `SalesTargets`!=''"
        +(hasValue(CustomerIDs)?" and `ID` in ("+quoteIdList(CustomerIDs)+")":"");   
      
      Rs = (db.executeQuery(Sql));
      while(Rs.next()){
          String CustomerID=Rs.getString("ID");
          // Stored as "daily,weekly,monthly"
          String [] Targets = Rs.getString("SalesTargets").split(",");
          // The parts follow the daily, weekly, monthly order written by the manage page.
          int DailyTarget=toInt(Targets[0]);
          int WeeklyTarget=toInt(Targets[1]);
          int MonthlyTarget=toInt(Targets[2]);
          
        double MonthlyTotal=0.00;  
      write(out,"<tr><td>"+CustomerID+"</td>"
      +"<td>"+escapeXml(Rs.getString("CompanyName"))+"</td>"
      +"<td>"+formatNumber(Targets[2],2)+"</td>\n");
      
      
      String CustomerCrit=" and `CustomerID`='"+escapeSqlString(CustomerID)+"' and DATE(`"+pDateObject+"`) BETWEEN '"+escapeSqlString(From)+"'  and '"+escapeSqlString(To)+"'";
        
                    // Case 1 sums invoice Total plus Vat, case 2 sums receipt Amount, and case 3
                    // sums the invoicep Total plus Vat. Because ifnull wraps the sum, an empty
                    // match still yields one row with 0.
                    switch (CompareBy) {
                       case 1:
                         Sql=" select ifnull(sum((`Total`+`Vat`)"+RateExpression+"),0) AS `Amount` FROM `invoice` where 1 >0 "+CustomerCrit;
                           break;
                       case 2:
                           Sql=" select ifnull(sum(`Amount`"+RateExpression+"),0) AS `Amount` FROM `receipts` where 1 >0 "+CustomerCrit;
                           break;
                       case 3:
                            Sql=" select ifnull(sum((`Total`+`Vat`)"+RateExpression+"),0) AS `Amount` FROM `invoicep` where 1 >0 "+CustomerCrit;
                            break;
                        default:  break;
                   };
      
         
        QueryResult SumValue=db.executeQuery(Sql);
        // An aggregate with no GROUP BY returns exactly one row, so a single next() reaches it.
        SumValue.next();
        
        double MonthlyAchievedAmount=SumValue.getDouble("Amount");
        SumValue.close();
        
        // For example, target 1000 and achieved 1200 gives -200, which is shown as 0 and coloured
        // green.
        double MonthlyRemaining=MonthlyTarget-MonthlyAchievedAmount;
        
        if(MonthlyRemaining<0){
            MonthlyRemaining=0;
        }
        
        String TColor="red";
        
        if(MonthlyAchievedAmount>=MonthlyTarget){
          TColor="green";
        }
        
        // The percentage is left blank when the monthly target is 0, to avoid dividing by it. For
        // example, 450 of 1000 shows 45.
        write(out,"<td class='"+TColor+"'>"+formatDecimal(MonthlyAchievedAmount,2)+"</td>\n"
              +"<td>"+(MonthlyTarget != 0 ? formatDecimal((MonthlyAchievedAmount/MonthlyTarget)*100,0) : "")+"</td>\n" 
                +"<td>"+formatDecimal(MonthlyRemaining,2)+"</td>\n"
              +"<td>"+formatNumber(Targets[1],2)+"</td>\n"
                +"<td>"+formatNumber(Targets[0],2)+"</td>\n"+ "" );
        
        
        
          
        // This holds the running sum for the current seven-day group and is reset after each
        // group's percentage is written.
        double AchievedAccum=0;
        
        for(int k=0;k<NumberOfDays;k++){ 
         
            // Each day reuses the same table choice, narrowed to that day's start and end.
            CustomerCrit=" and `CustomerID`='"+escapeSqlString(CustomerID)+"' and DATE(`"+pDateObject+"`) BETWEEN '"+escapeSqlString(DayStarts[k])+"'  and '"+escapeSqlString(DayEnds[k])+"'";
        
        //Now get total sales for this day 
                  
                    switch (CompareBy) {
                       case 1:
                         Sql=" select ifnull(sum((`Total`+`Vat`)"+RateExpression+"),0) AS `Amount` FROM `invoice` where 1 >0 "+CustomerCrit;
                           break;
                       case 2:
                           Sql=" select ifnull(sum(`Amount`"+RateExpression+"),0) AS `Amount` FROM `receipts` where 1 >0 "+CustomerCrit;
                           break;
                       case 3:
                            Sql=" select ifnull(sum((`Total`+`Vat`)"+RateExpression+"),0) AS `Amount` FROM `invoicep` where 1 >0 "+CustomerCrit;
                            break;
                        default:  break;
                   };
       
         
         QueryResult ExtraRs=db.executeQuery(Sql);
        
        ExtraRs.next();
        
       
       
        
        TColor="red";
        
        double AchievedAmount = ExtraRs.getDouble("Amount");
        
        // A day with no amount is left uncoloured. Otherwise it is green when it meets the daily
        // target, which any positive amount does when the daily target is 0.
        if(AchievedAmount==0){
            TColor="";
        }else{
         if(AchievedAmount>=DailyTarget){
          TColor="green";
        }
        }        
        write(out,"<td class='"+TColor+"'>"+formatDecimal(AchievedAmount,2)+"</td>");
        AchievedAccum+=AchievedAmount;
        
        // End of a week: write the weekly percentage
        if(((k+1)%7==0 && k>0) || k==NumberOfDays-1){ 
        
         
                
                write(out,"<td>"+(WeeklyTarget != 0 ? formatDecimal((AchievedAccum/WeeklyTarget)*100,0) : "")+"</td>");
                
                 
            AchievedAccum=0;
        
      
        }
        
        ExtraRs.close();
         }
        
      write(out,"</tr>");
    
      
      } 
     
     
      Rs.close();
      write(out,"</tbody></table>");
       
         
     }catch(Exception e){   session.addError(e.getMessage());
          e.printStackTrace(System.out);}
           
          // Errors and messages are written inside the data fragment so they appear where the
          // table would have loaded.
          writeErrors(request, response,session); 
          writeMessages(request, response,session);
          finishResponse();
            }  
            writePageHeader(request, response,session, db);  
 
            write(out,"  <h1  class=\"redcolor underline\"> <span class=\"hideonprint\">Sales:::</span>View "+session.getCustomerLabel()+" Sales Targets</h1>\n");    

writeErrors(request, response,session);
writeMessages(request, response,session); 
   write(out," <div   >\n"
             + "                      <form class=\"right bhtml_xslt\"  action=\"Target_Customer_View.jsp\" target=\""+DocPrefix+"datatarget\"   dataType=\"html\">\n"
             + "                      <input  type=\"hidden\" name=\"scriptname\" value=\""+DocPrefix+"\"/>\n");
     
       writeCurrencyHiddenInputs(out, session,DocPrefix);
       
       
        // Calendar months are zero-based, so 0 preselects "01".
        int Month=Calendar.getInstance().get(Calendar.MONTH);
        // The year field is capped at the current year.
        int Year=Calendar.getInstance().get(Calendar.YEAR);
      write(out,"                               \n"
                    + "    <p><span>Month/Year:</span>            \n"
              +"<select name=\"Month\" >"
              
              +"<option value=\"01\" "+((Month==0)?"selected":"")+">Jan</option>"
              +"<option value=\"02\" "+((Month==1)?"selected":"")+">Feb</option>"
              +"<option value=\"03\" "+((Month==2)?"selected":"")+">Mar</option>" 
              +"<option value=\"04\" "+((Month==3)?"selected":"")+">Apr</option>" 
              +"<option value=\"05\" "+((Month==4)?"selected":"")+">May</option>" 
              +"<option value=\"06\" "+((Month==5)?"selected":"")+">Jun</option>" 
              +"<option value=\"07\" "+((Month==6)?"selected":"")+">Jul</option>" 
              +"<option value=\"08\" "+((Month==7)?"selected":"")+">Aug</option>" 
              +"<option value=\"09\" "+((Month==8)?"selected":"")+">Sep</option>" 
              +"<option value=\"10\" "+((Month==9)?"selected":"")+">Oct</option>" 
              +"<option value=\"11\" "+((Month==10)?"selected":"")+">Nov</option>" 
              +"<option value=\"12\" "+((Month==11)?"selected":"")+">Dec</option>" 
              +"</select>"
              +"<input type=\"number\" name=\"Year\" step=\"1\" value=\""+Year+"\" max=\""+Year+"\" />"        
                    +"      </p>\n"
                      
                + "    <p><span>Date Parameter To Use:</span>            \n"
                + " <input type=\"radio\" name=\"DateObject\" value=\"DateTime\"  checked    />\n"
                + "Value Date  &nbsp;&nbsp;&nbsp;&nbsp;<input type=\"radio\" name=\"DateObject\" value=\"DateTimeWritten\"  />\n"
                + "Date Written \n"
                + "      </p>\n"
                    +"<label>Compare Using:<select name=\"CompareBy\" id=\"" + DocPrefix + "CompareBy\" label=\""+session.getInvoiceLabel()+" Amount\">"
                    +"<option value=\"1\">"+session.getInvoiceLabel()+" Amount</option>" 
                    +"<option value=\"2\">Payment Received</option>" 
                    +"<option value=\"3\">"+session.getAltInvoiceLabel()+" Amount</option>" 
                    +"</select>"
                    +"</label>");
                    
       
 
        
        // The picker fills CustomerID with comma-separated IDs, which quoteIdList turns into the
        // IN list.
        write(out,    "\n"
                + "    <label>Prefered "+session.getCustomerLabel()+"(s):\n"
                + "          <input class=\" PopupControl multiselect\" name=\"CustomerID\"  popupclass=\"customerpicker2\"  type=\"text\" id=\""+DocPrefix+"CustomerID\"  readonly=\"readonly\" /></span> \n"
                + "    </label>\n"
                    
                + "<p> <input type=\"submit\" class=\"Button\" value=\"Fetch Data\"  />\n"
                + "      \n"
                + "                              </p>\n"
                         
                + "                    </form>\n"
                + "                 <div class=\"datatarget\" chartwidth=\"\" chartheight=\"\" id=\""+DocPrefix+"charttarget\">\n"
                + "                </div> \n"
                + "                 <div class=\"clear\"></div>                 \n"
                + "               <div class=\"datatarget\" id=\""+DocPrefix+"datatarget\"></div>\n"
                + "\n"
                + "                  <div class=\"clear\"></div>\n"
                + "                          \n"
                + "                      \n"
                + "              </div>\n");
        
        
        
        
    writePageFooter(request, response,session, db);
        
	}

    // Quotes each comma-separated ID so the list can be used safely inside IN (...)
    private static String quoteIdList(String ids)
    {
        StringBuilder sb = new StringBuilder();
        // Each ID is trimmed, its backslashes and quotes are doubled, and it is wrapped in quotes.
        // For example, "a, b'c" becomes 'a','b''c', and an empty input gives ''.
        for (String id : ids.split(",")) {
            if (sb.length() > 0) { sb.append(","); }
            sb.append("'").append(id.trim().replace("\\", "\\\\").replace("'", "''")).append("'");
        }
        return sb.toString();
    }

    // Escapes a value for use inside a single-quoted SQL string literal
    private static String escapeSqlString(String value)
    {
        // This doubles backslashes and then single quotes, and returns null for null. It is
        // applied to every value placed inside quotes in the queries above.
        return value == null ? null : value.replace("\\", "\\\\").replace("'", "''");
    }

  @Override
  public String getServletInfo() 
    {
        return "Servlet/Page Target_Customer_View";
    }
	 
     
}
