/*
 * Renders the form page for writing a customer journal and posts it to Sales_JournalWriteexec.jsp,
 * whose XML reply the page's script handles. The page writes a header, then validation and
 * response-handler scripts, then a form with customer picker, date, DEBIT/CREDIT type, currency,
 * location, amount, remarks and an optional expense-registration section. The response handler
 * reads the JournalID element, opens the print popup, stores the returned LastUpdate, and updates
 * rows of the customer popup table from the UC elements. The expense section is shown only while
 * the type is DEBIT, matching the exec servlet, which registers expenses only for debits.
 */
package unnamed;

import lombok.SneakyThrows;

import java.io.PrintWriter;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

@javax.servlet.annotation.WebServlet(name = "Sales_JournalWrite", urlPatterns = {"/Sales_JournalWrite", "/Sales_JournalWrite.jsp","/Sales_JournalWrite.php"})
public class JournalWriteServlet extends BaseServlet
{
    
	@Override  
	@SneakyThrows
	public void writePage(HttpServletRequest request,HttpServletResponse response,DatabaseConnection db,UserSession session) 
	{
                String processname="";
		// Every element id and script function name written below is prefixed with scriptname, and
		// the form's validator and the response handler are looked up through these prefixed
		// names.
		String scriptname=getScriptName(request);
		PrintWriter out=response.getWriter();
                    setCacheHeaders(request, response);
                    
		loadLibraries(request,response,session,db);
		// Enforces privilege "18", the same code the exec servlet checks.
		checkPrivilege(request, response,session,db,"18",true);
		writeTopBar(request, response);
		writeLayoutIfBhtml(request,response,session,db);
		// Validate rejects an amount of 0 or less, then asks for confirmation showing type,
		// currency symbol, amount, customer ID and the name from customerinfo. On document ready,
		// the form's MDI child gets callresponseHandler, which forwards to the prefixed
		// responseHandler. That handler, once processformStatusResponse3 accepts the reply, resets
		// the form, takes the journal ID from JournalID's val attribute, opens the print popup,
		// saves LastUpdate for the next request, and sets date, balance, colour class and credit
		// limit in table cells 4 to 6 of each row R_id named by a UC element.
		writeText(out,"  <h1  class=\"redcolor underline\"><span class=\"hideonprint\">"+session.getSalesLabel()+":::</span>Write Journal</h1>\n"
                                        + "\t\t\t\t\t  \n"
		+"\t\t\t\t\t\t<script type=\"text/javascript\">\n"
                                +"\t \n"
                                +"\n"
                                +"\t function "+scriptname+"Validate()\n"
                                +"{\n"
                                +"     if(filter($$$('"+scriptname+"Amount'))<=0) {alert('Amount cannot be 0'); return false;}\n"
                                +"\treturn confirm('About to execute a '+$$$('"+scriptname+"Type')+' JOURNAL Transaction of Amount: '+getcomboattr($$('"+scriptname+"CurrencyID'),'valuesymbol')+' '+$$$('"+scriptname+"Amount')"
                                +"+'\\n for Customer:\\n ID: '"
                                +"        +$$$('"+scriptname+"CustomerID')+'\\n'"
                                +"        +$('#"+scriptname+"customerinfo >.keyname').text()+'\\n SHOULD I CONTINUE ?'"
                                + "); \n"
                                + "  //return true;\n"
                                + " \n"
                                +"}\n"
		+"$(document).ready(function(){\n"
		+"\n"
		+"\n"
 		+"\tchild=MDI.get($('#"+scriptname+"journalform'));\n"
                + "\n"
                + "///extend this popup with the function to avoid conflict\n"
                + "\n"
		+"\t\tjQuery.extend(child, {\n"
		+"\t\t\t\t\t\tcallresponseHandler:function(x,y,z){\n"
		+"\t\t\t\t\t\t\t\t"+scriptname+"responseHandler(x,y,z);\n"
		+"\t\t\t\t\t\t\t\t\t}\n"
                + "\t\t\t\t\t\n"
                + "\t\t\t\t\t\t\t});\n"
                + "\n"
		+"\t});//end of document .ready\n"
		+"\t\t\t\t\n"
		+"function "+scriptname+"responseHandler(data,target,dataType)\n"
		+"{\n"
                +"\t//alert(data);\n"
                + "\n"
                +"\tif(processformStatusResponse3(data, target))\n"
                +"\t{\n"
                +"\t$('#"+scriptname+"journalform').reset();\n"
                +"\t\tvar root = data.getElementsByTagName('JournalID').item(0);\t\n"
                +"\t\tnid=root.getAttribute('val');\t\t\t\t\t\t\t\t\t\t\t\n"

                +"\n"
                + "try{"
                + "//open(\"Sales_JournalPrinter.jsp?ID=\"+nid,\"PrintJournal\");\n"
                + scriptname+"callprint(nid);\n"
                + "}catch(exception){}"
                + " $$('"+scriptname+"LastUpdate').value=root.getAttribute('LastUpdate');\n"
       + "      var uss = data.getElementsByTagName('UC');\n"
                + "if(uss.length>0){"
        +"        var i=0;\n"
        + "        for (i=0;i<uss.length;i++)\n"
        +"        {\n"
        +"            var us=uss[i];\n"
        +"            var id_=us.getAttribute('I');\n"
        +"            var ld_=us.getAttribute('LD');\n"
        +"            var cb_=us.getAttribute('CB');\n"
        +"            var cl_=us.getAttribute('CL');\n"
        +"            var cbcl_=us.getAttribute('IDC');\n"
        + "             \n"
        +"           try{ var ther=$('table.customerpoptable tr.R_'+id_).children();  ther.eq(4).text(ld_);ther.eq(5).removeClass('red').removeClass('green').addClass(cbcl_).text(cb_);ther.eq(6).text(cl_);}catch(exception){}\n"

                + "        }\n"
                + "}\n"

                + "if($$('"+scriptname+"customerinfo'))" +
                "    $('#"+scriptname+"customerinfo').html(''); \n"
                
                +"              showSuccesMsg($('#"+scriptname+"journalform').parent()," +
                "\"Journal with ID: \"+nid+\"\\n Successfully Written <a onclick='"
                +scriptname+"callprint(\"+nid+\"); return false;'>Open For Print </a>\");\n"
                +"\t\n"
                +"\t}\n"
                + "\n"
		+"}\n"
                + "function "+scriptname+"callprint(InvoiceID)\n"
                +"{\n"
                + "loadPrintPop(\"Sales_JournalPrinter.jsp?_pp=1&ID=\"+InvoiceID,'Print Journal'+InvoiceID);\n"
                + "}\n"
		+"");
                               
                // The extra script that opens the print popup for JournalID is written only when
                // processname is not blank.
                if(isNotBlank(processname))
                {
                writeText(out,"//window.onload=function ()\n"
                + "//{\n"
                + "JournalID="+processname+" ;\n"
                + "loadPrintPop(\"Sales_JournalPrinter.jsp?ID=\"+JournalID,\"PrintJournal\");\n"
                + "//}\n"
                +"");
                }
                
                writeText(out,"</script>");

               // The success message and menu footer come before the form, so they appear above
               // it.
               writeSuccessMessage(request, response,session);
                  writeMenuFooter(request, response,session);
                
		// The validator attribute names the prefixed Validate function, and responseMode 3 matches
		// processformStatusResponse3 in the handler; field names below must match the parameters
		// the exec servlet reads.
		writeText(out,"<form method=\"post\" validator=\""+scriptname+"Validate\" style=\"text-align:right\" responseMode=\"3\" id=\""+scriptname+"journalform\" action=\"Sales_JournalWriteexec.jsp\" >\n");
                writeLabels(request, response);

		
                // The third argument is the result of a non-enforcing check of privilege "3", so a
                // missing privilege alters the picker and does not stop the page.
                writeCustomerPickerSimple(out,session, db, scriptname,hasPrivilege(request, response,session,db,"3",false,false), true,true);
         
                
            	writeText(out,"            \t<label>Date:\n");
		// Submitted as the Date parameter; when left empty, the exec servlet uses today's date.
		writeDateField(request, response,"Date","Select the date");

                
                // Value 0 means DEBIT, as in the exec servlet's test on Type 0; choosing CREDIT
                // hides the expense section, since only debits register expenses.
                writeText(out,"                    </label>\n"
                        +"               <label>Type: <select id=\""+scriptname+"Type\"  val=\"0\" name=\"Type\" "
                            + "                     onchange=\"if(this.value=='0') $('#"+
                            scriptname+"AsExpense').show(); else $('#"+
                            scriptname+"AsExpense').hide();\" >\n"
               +"                 <option value=\"0\" selected=\" selected\">DEBIT</option>\n"
                        +"                 <option value=\"1\">CREDIT</option>\n"
                        +"               </select>\n"
                        +"                </label>\n"
                        +"                \n"
                        +"              \n");
                writeCurrencyTransaction(out,session, scriptname);

                writeLocationSelect(out, session, scriptname);
                // The WriteExpense checkbox value "1" is the value the exec servlet compares
                // against, and the checkbox toggles the fund source and category fields. Those
                // fields travel in the same request that the exec servlet passes to the expense
                // page it includes. Changing the category fetches its subcategories through getXML
                // with an XSL transform, then fires combochange on the subcategory select.
                writeText(out,"              <label>Amount: <span   id=\""+scriptname+"CustomerCurrency\" >&nbsp;</span>\n"
                        +"              <input id=\""+scriptname+"Amount\" name=\"Amount\" type=\"text\" class=\"valid numeric\" errmsg=\"Enter The Amount in the  Currency\"  />\n"
                        +"                </label>\n"
                        +"               \n"
                        +"              \n"
                        +"                <label>\n"
                        +"                *Remarks(Max. 250 characters)\n"
                        +"                <textarea class=\"valid\" errmsg=\"Enter The Remarks of the journal \" name=\"Remarks\" rows=\"3\" style=\"width:80%;\" ></textarea>\n"
                        +"              </label>\n"
                        +"                \n"
                        +"\n" 
                         +"<div id=\""+scriptname+"AsExpense\">"
                        +"              <label  >Also Register the amount as Expenditure(Optional): \n"
                        +"              <input  name=\"WriteExpense\" type=\"checkbox\" value=\"1\" onchange=\"$('#"+scriptname+"AsExpense2').toggle()\"  />\n"
                        +"                </label>\n"
                        + "<div id=\""+scriptname+"AsExpense2\" style=\"display:none;\">"
                        +"               <label >Source of fund: <select id=\""+scriptname+"FundFrom\"   name=\"FundFrom\" >\n"
                        +"                 <option value=\"0\" selected=\" selected\">From Cash</option>\n"
                        +"                 <option value=\"1\" >From Bank</option>\n"
                        +"               </select>\n"
                        +"                </label>\n"
                          +"   <label>Expense Category: <select name=\"CategoryID\" id=\""+scriptname+"CategoryID\"\n"
             	+ "onchange=\"getXML('#"+scriptname+"SubCategoryID','Fin_ExpensesSubCategorygetter.jsp?scriptname="+scriptname+"&CategoryID='+this.value,'Fin_ExpensesSubCategoryCombo.xsl',function(){$('#"+scriptname+"SubCategoryID').combochange();});\"\n"
                + "  >\n"
            	+ "                       </select>\n");
        writeExpenseStep(out, scriptname, 1);
        // The category list is requested 250 ms after this script runs, and it fills the
        // CategoryID select written above.
        writeText(out,"                       <script>\n"
                + "                                      setTimeout( function () {  "
                + "     getXML('#"+scriptname+"CategoryID','Fin_ExpensesCategorygetter.jsp?scriptname="+scriptname+"','Fin_ExpensesCategoryCombo.xsl');}, 250 );\n"
                + "                                             </script>\n"

                
                + "                        </label>\n"
                + "<label>Expense SubCategory\n"
                + "<select name=\"SubCategoryID\" id=\""+scriptname+"SubCategoryID\" ></select>\n"
                
                +"");
        writeExpenseStep(out, scriptname, 2);
        writeText(out,"\n</label>\n</div></div>"
                        + "                <hr class=\"clear\" width=\"100%\" />\n"
                        +"                \n"
                        +"                \n"
                        +"\n"
                        +"                <div class=\"center\"  >\n"
                        +"                <input type=\"submit\" class=\"Button\" name=\"formsubmit\" value=\"Submit\"    />\n"
                        +"                <input type=\"reset\" name=\"reset\"  class=\"Button\" value=\"Cancel\" />\n"
                        +"                </div>\n"
                        +"            </form>\n");
                    
              // Pairs with writeLayoutIfBhtml at the top of the page.
              writeFooterIfBhtml(request, response,session,db);
              
	} 
        
    @Override
  public String getServletInfo() {return "Servlet/Page Sales_JournalWrite";}
}
