/*
 * Saves a customer's daily, weekly and monthly sales targets and then renders the page that
 * manages them. The session check and the access check run first, and any posted add or update is
 * written to the `customers` row. After that the page writes its header, messages, an add form, a
 * hidden edit form with its script, and a table of every customer whose targets are set. Each
 * table row's edit cell calls the generated script, which copies that row's cells into the edit
 * form by position. The cell order in the rows and the indexes in the script must therefore stay
 * in step.
 */
package unnamed;

import java.io.PrintWriter;

import javax.servlet.annotation.WebServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

@WebServlet(name = "Target_Customer_Manage", urlPatterns = {"/Target_Customer_Manage", "/Target_Customer_Manage.jsp", "/Target_Customer_Manage.php"})
public class CustomerTargetManage extends BaseServlet {
    
        @Override
	public void processRequest(HttpServletRequest request, HttpServletResponse response,DatabaseConnection db,UserSession session) throws java.io.IOException
	{ 
  String Sql="";
            // The prefix goes on element ids and on the script's function name, so the onclick in
            // each row and the script definition must be built with the same value.
            String DocPrefix=getDocPrefix(request);
 			PrintWriter out= response.getWriter();
        initResponse(request, response); 
 setRequestMode(request,0);
            verifySession(request, response,session, db);
              // These checks run before the update block, so any database write comes after the
              // permission check.
              checkAccess(request, response,session, db,"114",true);
//Actual Processing

if(isSet(getParam(request,"AddTarget")) || isSet(getParam(request,"updateTarget"))){
try
	{	
            String CustomerID=getStringParam(request,"MID");
            // A value of 0 is treated as "not given" by the derivation steps below.
            int tDaily = getIntParam(request,"Daily");
            int tWeekly = getIntParam(request,"Weekly");
            int tMonthly = getIntParam(request,"Monthly");
            
            // Derive the missing targets from the ones that were given
            if(tDaily==0 && tWeekly>0){
                tDaily=tWeekly/7;
            }
            if(tDaily==0 && tMonthly>0){
                tDaily=tMonthly/28;
            }

            
            
            // This runs after daily has been filled. For example, Weekly 70 alone gives Daily 10,
            // this step is skipped, and Monthly becomes 280.
            if(tWeekly==0 && tDaily>0){
                tWeekly=tDaily*7;
            }
              // Monthly is derived as four weeks, not from the daily figure, so Daily 10 alone
              // gives Weekly 70 and Monthly 280.
              if(tMonthly==0 && tWeekly>0){
                tMonthly=tWeekly*4;
            }
              
              
            // Stored as "daily,weekly,monthly"; empty clears the target
            String Target=tDaily+","+tWeekly+","+tMonthly;
              
            // An empty value drops the customer from the listing query, which skips null and empty
            // targets.
            if(tDaily==0 && tWeekly==0 &&  tMonthly==0){
                Target="";
            }

            // Only the ID needs escaping here, since the target string comes from integers.
            db.executeUpdate("UPDATE `customers` SET"
                        +"  `SalesTargets` = '"+(Target) +"'"
                        +"  WHERE `ID` ='"+escapeSqlString(CustomerID) +"'" );
        // This is reached only if the update did not throw. Otherwise the catch below turns the
        // exception message into a session error.
        logActivity(request,session, db,"updated sales target for "+session.getCustomerLabel()+"-ID:"+CustomerID+"");  

        session.addMessage("Sales target for "+session.getCustomerLabel()+" with ID: "+CustomerID+"  successfully updated");

}catch(Exception e){session.addError(e.getMessage());} 
}
// The header and the messages are written after the update so that the success or error text added
// above shows in this same response.
writePageHeader(request, response,session, db);

write(out," <h1  class=\"redcolor underline\"><span class=\"hideonprint\">Sales:::</span> Manage "+session.getCustomerLabel()+" Sales Targets</h1>\n"); 

writeErrors(request, response,session);
writeMessages(request, response,session);
      
// The add form's readonly ID is filled by the customer picker popup. The edit form starts hidden
// until Target_edit shows it, and that function reads cells 0 to 5 of the clicked row.
write(   out,""
                    + "<form  id=\""+DocPrefix+"Targeteadder\" action=\"Target_Customer_Manage.jsp\" method=\"post\" class=\"tright hideonprint "+(session.sdiInterface?"noformitevent":"")+"\" dataType=\"html\">\n"
                    + "<h3 class=\"redcolor\">Set "+session.getCustomerLabel()+" Target :</h3>\n"
                    + "<input name=\"AddTarget\" type=\"hidden\" value=\"1\" />\n"
                    + "  <label >"+session.getCustomerLabel()+" ID: <input name=\"MID\"   class=\"valid PopupControl\" setaltdata=\"1\" altdata=\"#"+DocPrefix+"customerinfo\"  popupclass=\"customerpicker\" errmsg=\"Select The   "+session.getCustomerLabel()+"'s ID by clicking on the select button\" type=\"text\" id=\""+DocPrefix+"CustomerID\"  readonly=\"readonly\" />\n"
                   + "               <br/>\n"
                    + " <span id=\""+DocPrefix+"customerinfo\">"
                    + "</label>"
                    + "<label>Daily Target:<input name=\"Daily\" type=\"text\" class=\"numeric\"   maxlength=\"12\"/></label>\n"
                    + "<label>Weekly Target:<input name=\"Weekly\"  type=\"text\"  class=\"numeric\" maxlength=\"12\"/></label>\n"
                    + "<label>Monthly Target:<input name=\"Monthly\"  type=\"text\"  class=\"numeric\" maxlength=\"12\"/></label>\n"
                    
                    + "<p> <input name=\"\" class=\"Button\" type=\"submit\" value=\"Add\" /></p>\n"
                    + "</form>\n"
                    + "\n"
                    + "<form  dataType=\"html\" id=\""+DocPrefix+"Targeteditor\" action=\"Target_Customer_Manage.jsp\" method=\"post\" class=\"hide tright hideonprint "+(session.sdiInterface?"noformitevent":"")+"\">\n"
                   
                    + "\n"
                    + "<input name=\"updateTarget\" type=\"hidden\" value=\"1\" />\n"
                    + "\n"
                    + "\n"
                    + "<h3 class=\"redcolor\" id=\""+DocPrefix+"editheader\">Edit Specified "+session.getCustomerLabel()+" Target</h3>\n"
                    + "<label> ID<input name=\"MID\"  id=\""+DocPrefix+"MID\" type=\"text\" readonly=\"readonly\"  /></label>\n"
                    + "<label id=\""+DocPrefix+"Desc\"></label>\n"
                    + "<label>Daily Target:<input name=\"Daily\" id=\""+DocPrefix+"Daily\" type=\"text\" class=\"numeric\"  maxlength=\"12\"/></label>\n"
                    + "<label>Weekly Target:<input name=\"Weekly\" id=\""+DocPrefix+"Weekly\" type=\"text\" class=\"numeric\"  maxlength=\"12\"/></label>\n"
                    + "<label>Monthly Target:<input name=\"Monthly\" id=\""+DocPrefix+"Monthly\" type=\"text\"  class=\"numeric\" maxlength=\"12\"/></label>\n"
                   + "</label>\n"
                     + "  <p > <input name=\"\" class=\"Button\" type=\"submit\" value=\"Update\" /></p>\n"
                    + "</form>\n"
                    + "<script>\n"
                    + "function "+DocPrefix+"Target_edit(obj)\n"
                    + "{\n"
                    + "$('#"+DocPrefix+"Targeteditor').removeClass('hide');\n"
                    + "$('#"+DocPrefix+"Targeteadder').addClass('hide');\n"
                    + "//$$('"+DocPrefix+"Status').value=cstatus;\n"
                    + "//alert(obj.tagName+\" \"+$(obj).parents('tr').length);\n"
                    +"\n"
                    + "objs= $( $(obj).parents('tr')[0] ).children('td');\n"  
                    +"\n"
                    + "$$('"+DocPrefix+"MID').value=objs[0].innerHTML;\n"
                    + "$$('"+DocPrefix+"Desc').innerHTML=objs[1].innerHTML+' / '+objs[2].innerHTML+\"\";\n"
                    + "$$('"+DocPrefix+"Daily').value=objs[3].innerHTML;\n"
                    + "$$('"+DocPrefix+"Weekly').value=objs[4].innerHTML;\n"
                    + "$$('"+DocPrefix+"Monthly').value=objs[5].innerHTML;\n"

                    + "$$('"+DocPrefix+"Daily').focus();\n"
                    + "$$('"+DocPrefix+"editheader').scrollIntoView(true);\n"
                    + "\n"
                    + "}\n"
                    + "\n"
                    + " setTimeout( function () {$('#"+DocPrefix+"itemtable').addClass('advtablesorter'); tablesorter_fn($('#"+DocPrefix+"itemtable').parent());}, 2000 );"
                    + "</script>\n"
                    + "\n"
                    + "      <div class=\"scrolldiv\">\n"
                    + "      \n"
                    + "        <table  id=\""+DocPrefix+"itemtable\"  width=\"100%\" align=\"left\"  class=\"noautotabletransform\">\n"
                    + "       <thead>\n"
                    + "        <tr >\n"
                    + "          <th scope=\"col\" >ID</th>\n"
                    + "          <th scope=\"col\" >"+session.getNameLabel()+"</th>\n"
                    + "          <th scope=\"col\" >"+session.getCompanyLabel()+"</th>\n"
                    + "          <th scope=\"col\" >Daily Target</th>\n"
                    + "          <th scope=\"col\" >Weekly Target</th>\n"
                    + "          <th scope=\"col\" >Monthly Target</th>\n"
                    + "         \n"
                    + "            <th class=\"hideonprint\" scope=\"col\"    ></th>\n"
                    + "          \n"
                    + "          \n"
                    + "        </tr>\n"
                    + "         </thead>\n"
                    + "        <tbody>\n");

 int TotCustomer=0;
          
          
	
	// Only customers with a non-empty target string are listed.
	Sql= "SELECT `ID`,`Title`,`FirstName`,`LastName`,`CompanyName`,`SalesTargets` FROM `customers` where `SalesTargets` is not null and `SalesTargets`!='' ";
    
 boolean Alternate=false; 

    QueryResult Rs=db.executeQuery(Sql);  
 while(Rs.next())
	{
    if(Alternate){ Alternate=false;}else{Alternate=true;}
    
    TotCustomer++;
   
// The three parts are daily, weekly and monthly, in the order written by the update above.
String [] Targets = Rs.getString("SalesTargets").split(",");
    

	// The cell order here, ID, name, company, daily, weekly, monthly, is what objs[0] to objs[5]
	// in Target_edit rely on.
	write(out," <tr >\n"
	+"         <td>"+Rs.getString("ID")+"</td>\n"                      
	+"          <td>"+escapeXml(Rs.getString("Title"))+" "+escapeXml(Rs.getString("FirstName"))+" "+escapeXml(Rs.getString("LastName"))+"</td>\n"
        +"         <td>"+escapeXml(Rs.getString("CompanyName"))+"</td>\n"
	+"         <td>"+Targets[0]+"</td>\n"
	+"         <td>"+Targets[1]+"</td>\n"
        
        +"         <td>"+Targets[2]+"</td>\n"
	+"\t\t\t \n"
	+"          \n"
	
       
	+"\t\t\t   <td class=\"hideonprint link\"  onclick=\""+DocPrefix+"Target_edit(this)\"> <img class=\"taskicon\" src=\"res/images/saveedit.gif\" alt=\"Edit\" /> </td>\n"
        
        
	+"\t\t\t \n" 
       
	+ "\t\t\t </tr>");

 
    
 }
// The result set is closed before the footer is written.
Rs.close(); 
write(out," </tbody>\n        </table>\n      \n      </div>\n");
writePageFooter(request, response,session, db);
 
  
	}

 
   
    // Escapes a value for use inside a single-quoted SQL string literal
    private static String escapeSqlString(String value)
    {
        // Backslashes are doubled and single quotes doubled. For example, O'Neil becomes O''Neil
        // and a\b becomes a\\b. A null input returns null.
        return value == null ? null : value.replace("\\", "\\\\").replace("'", "''");
    }

    @Override
    public String getServletInfo() 
    {
        return "Servlet/Page Target_Customer_Manage";
    }
	
    }
