/*
 * Serves JavaScript text for a return-inward entry form: a cart of returned items, a running
 * total, and a submit that posts everything to StockIntakeReturnInward.jsp. writePage checks the
 * session and takes a prefix from the scriptname request parameter through identifierChars. It
 * puts that prefix into every generated name and writes the whole script at once. In the browser
 * the generated functions call each other: choosing or editing an item updates its line total, and
 * calcTotal_Vat sums the lines and calls addcartrow. addcartrow adds a blank row when needed and
 * renumbers the rows through sortcartitem. Submitting validates, confirms, serializes the filled
 * rows and handles an XML reply.
 */
package unnamed;

import lombok.SneakyThrows;
import java.io.PrintWriter;

import javax.servlet.annotation.WebServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * All three URL patterns reach this one servlet, so the same script is served whether the page is
 * asked for by its bare name or with a .jsp or .php suffix. The generated form posts to
 * StockIntakeReturnInward.jsp and prints through StockIntakeReturnInwardPrinter.jsp, not to these
 * paths.
 */
@WebServlet(name = "WriteReturnInward", urlPatterns = {"/WriteReturnInward", "/WriteReturnInward.jsp", "/WriteReturnInward.php"})

public class WriteReturnInward extends BaseServlet {

    // Builds the script in two chunks whose generated writeInvoice posts to
    // StockIntakeReturnInward.jsp and reads an XML reply element after re-enabling the form's
    // controls. Status -1 calls relogin, any other status than 1 shows the unescaped Error
    // attribute, and a reply with no reply element shows a server-access error. On success it
    // stores LastUpdate for the next post and writes each UC element's LD, CB and CL into cells 4
    // to 6 of the customerpoptable row R_ plus its I. It swaps that row's red or green class for
    // IDC, opens printing for BatchID, shows InvoiceID with a print link and calls resetform.
    @Override
    @SneakyThrows
    public   void writePage(final HttpServletRequest request,final HttpServletResponse response, final DatabaseConnection  dc,final  UserSession session ) {
         // Every generated function, global variable and element id is this prefix plus a fixed
         // suffix, so prefix inv gives invValidate, invSalesItems and invTotal, and forms loaded
         // with different prefixes keep separate names. Cart row ids follow the same rule with a
         // counter. addcartrow adds a blank row only when the last row has a ProductID or the
         // table holds just its header. It numbers the new row one past the last row's hidden
         // counter, so after invitem_2 is deleted from invitem_1 to invitem_3 the next row is
         // invitem_4 and ids never repeat.
         String scriptname="";
        getScriptName(request);

        // Nothing is written through this writer until the single writeText call at the end of the
        // method. The script ends with statements that run when the browser evaluates it:
        // addcartrow() adds the first blank row, and window.onfocus calls focusneeder. focusneeder
        // focuses SearchStockID only when AppClientMobile is false, that element exists and the
        // BarcodeScanner preference is '1'. calcTotal_Vat sums cell 5 of every item row into Total
        // and then calls addcartrow, which is how each edit or deletion leaves a blank row at the
        // end. resetform clears rows, total, notes and customer and sets Paid to 0.
        final PrintWriter writer = response.getWriter();
        setCacheHeaders(request, response) ;        
        // The session check runs after the cache headers are set and before the scriptname
        // parameter is read or any script text is assembled.
        verifySession(request, response, session, dc);
        // identifierChars keeps only letters, digits, '_' and '$', so a value such as my-form 2
        // becomes myform2. That result can stand inside JavaScript names and inside the jQuery
        // '#id' selectors the script builds. A missing parameter passes through as null, which
        // Java string concatenation writes into the script as the text null.
        scriptname = identifierChars(getParamRaw(request, "scriptname"));
         
         // Cart rows built by the generated addcartrow have nine cells addressed by index: 0
         // serial number, 1 description, 2 notes, 3 quantity, 4 unit cost, 5 line total, 6 delete
         // link, 7 hidden ProductID, 8 hidden row counter. The body's first row is the header, so
         // every loop starts at 1. updatecart fills a row from a picked product and divides its
         // price by the currency's togcrate attribute, so a price of 100 at rate 2 shows 50.
         // editQtyPrice then sets cell 5 to the currency symbol plus quantity times cost.
         StringBuilder script=new StringBuilder(); 
        // Validate stops when formvalid rejects the form, or when the table has at most two rows
        // and the first item row has no ProductID. It then asks the user to confirm the currency,
        // total and customer before calling writeInvoice. writeInvoice disables the form's buttons
        // and links and skips rows without a ProductID. For each remaining item it writes
        // ProductID, quantity, filtered unit cost and notes on separate lines, the notes ending in
        // '_' and items separated by a newline. ProductID 12, quantity 3, cost 5, note x, then
        // ProductID 15, quantity 1, cost 2, no note, give 12\n3\n5\nx_\n15\n1\n2\n_.
        script.append(""
                
                + ("//var sn=0;\n"
                        + "var ")+scriptname+("activerow=null;\n"
                        + "var ")+scriptname+("submiturl=\"StockIntakeReturnInward.jsp\";\n"
                        + "function ")+scriptname+("Validate()\n"
                        + "{\n"
                        + "	\n"
                        + "	\n"
                        + "	\n"
                        + "    var items=  $(\"#")+scriptname+("SalesItems\").children().eq(0).children(\"tr\")\n"
                        + "	var len=items.length;\n"
                        + "var sitem=$(items[1]).children();\n"                 
                        + "	if(!formvalid($('#")+scriptname+("invoiceform'))) return false;\n"
                        + "	if ((len<=2 && sitem[7].innerHTML=='' )) {alert('At least 1 Item  must be in the Cart.');return false;}\n"
                        + "   var ")+scriptname+("labela='a Return Inward';\n"
                        + "	if(!confirm('About to execute '+")+scriptname+("labela+' Transaction of Amount: '+getcomboattr($$('")+scriptname+("CurrencyID'),'valuesymbol')+' '+$$$('")+scriptname+("Total')"
                        + "+'\\n from Customer:\\n ID: '"
                        + "        +$$$('")+scriptname+("CustomerID')+'\\n'"
                        + "        +$('#")+scriptname+("customerinfo >.keyname').text()+'\\n SHOULD I CONTINUE ?'"
                        + ")) return;\n"
                        + "	")+scriptname+("writeInvoice();\n"
                        + "}\n"
                        + "\n"
                        + "function ")+scriptname+("writeInvoice()\n"
                        + "{\n"
                        + "        resetErr_Msg($('#")+scriptname+("invoiceform'));"
                        + "	//disable buttons controls\n"
                        + "	$('.Button',$('#")+scriptname+("invoiceform')).each(function(){this.disabled=true;$(this).addClass('busy');});\n"
                        + "	 $('a',$('#")+scriptname+("invoiceform')).each(function (){$(this).hide()}); \n"
                        + "	\n"
                        + "	var items=  $(\"#")+scriptname+("SalesItems\").children().eq(0).children(\"tr\")\n"
                        + "	var len=items.length;\n"
                        + "	var itemsdata=\"\";\n"
                        + "	var i=1;\n"
                        + "	for(i=1;i<len;i++)//i=1 because of the table header it self\n"
                        + "	{\n"
                        + "		var sitem=$(items[i]).children();\n"
                        + "               if(sitem[7].innerHTML=='') continue;\n"
                        + "		if(itemsdata!=\"\") itemsdata+=\"\\n\";//new line\n"
                        + "		itemsdata+=\"\" + sitem[7].innerHTML+\"\\n\";\n"
                        + "		itemsdata+=\"\" + $(sitem[3]).children().eq(0).val() +\"\\n\";\n"
                        + "		itemsdata+=\"\" + filter($(sitem[4]).children().eq(0).val())+\"\\n\";\n"
                        + "		itemsdata+=\"\" + $(sitem[2]).children().eq(0).val()+\"_\";\n"
                        + "	}\n"
                        + "   //  alert(itemsdata);\n"
                        + "  \n"
                        + "	TheTotal= filter($$$('")+scriptname+("Total'));\n"
                        + "		\n"
                        + "		var obj={			\n"
                        + "		  LastUpdate:"+scriptname+("lastupdate,\n"
                                + "                BatchRefNo:$$$('")+scriptname+("BatchRefNo'),\n"       
                                + "                isProduction:$$$('")+scriptname+("isProduction'),\n"
                                + "                DatePurchased:$$$('")+scriptname+("DatePurchased'),\n"
                                + "                CustomerID:$$$('")+scriptname+("CustomerID'),\n"  
                                + "                WareHouseID:$$$('")+scriptname+("WareHouseID'),\n"
                                + "                Currency:$$$('")+scriptname+("CurrencyID'),\n"
                                + "                ToGCRate:$$$('")+scriptname+("ToGCRate'),\n"
                                + "                CustomerPurchase:TheTotal,\n"  
                                + "                CustomerAmount:$$$('")+scriptname+("Paid'),\n"
                                + "                ANotes:$$$('")+scriptname+("ANotes'),\n"
                                + "                save:1,\n" 
                                + "                Items:(len-1),\n"
                        + "                ItemsData:itemsdata\n"
                        + "			};\n"
                        + "\n"
                        + "            if($$('")+scriptname+("WriteExpense1').checked)  obj.WriteExpense1=1;\n"
                        + "           else  obj.WriteExpense1=0;\n"
                        + " //categorization\n"
                        + "            if($$('")+scriptname+("CategoryID'))\n"
                        + "            {\n"
                        + "           // alert($$('")+scriptname+("CategoryID').value);\n"
                        + "            obj.CategoryID=$$$('")+scriptname+("CategoryID');\n"
                        + "            }\n"
                        + "           //subcategorization\n"
                        + "            if($$('")+scriptname+("SubCategoryID'))\n"
                        + "            {\n"
                        + "           // alert($$('")+scriptname+("SubCategoryID').value);\n"
                        + "            obj.SubCategoryID=$$$('")+scriptname+("SubCategoryID');\n"
                        + "            }\n"
                        + "	\n"
                        + "		//alert('about to send Invoce'+obj.length);\n"
                        + "	$.post("+scriptname+("submiturl, obj,\n"
                                + "		  function(data)\n"
                                + "		  {\n"
                                + "			\n"
                                + "			//enable buttons controls\n"
                                + "			$('.Button' ,$('#")+scriptname+("invoiceform')).each(function (){this.disabled=false;$(this).removeClass('busy');});   \n"
                                + "			$('a',$('#")+scriptname+("invoiceform')).each(function (){$(this).show()}); \n"
                                + "			\n"
                                + "			//alert(data);\n"
                                + "			var root = data.getElementsByTagName('reply').item(0);\n"
                                + "			//OrgDetails\n"
                                + "			if(root!=null)\n"
                                + "			{\n"
                                + "			\n"
                                + "				var status=root.getAttribute('Status');\n"
                                + "				if(status!=\"1\") \n"
                                + "				{\n"
                                + " if(status==\"-1\"){ relogin();return;}"
                                + "                                      showError($$('")+scriptname+("invoiceform'),unescape(root.getAttribute('Error')));\n"
                                + "					return;\n"
                                + "				}\n"
                                + " ")+scriptname+("lastupdate=root.getAttribute('LastUpdate');\n"
                                + "      var uss = data.getElementsByTagName('UC');\n"
                                + "if(uss.length>0){"
                                + "        var i=0;\n"
                                + "        for (i=0;i<uss.length;i++)\n"
                                + "        {\n"
                                + "            var us=uss[i];\n"
                                + "            var id_=us.getAttribute('I');\n"
                                + "            var ld_=us.getAttribute('LD');\n"
                                + "            var cb_=us.getAttribute('CB');\n"
                                + "            var cl_=us.getAttribute('CL');\n"
                                + "            var cbcl_=us.getAttribute('IDC');\n"
                                + "              \n"
                                +"           try{ var ther=$('table.customerpoptable tr.R_'+id_).children();  ther.eq(4).text(ld_);ther.eq(5).removeClass('red').removeClass('green').addClass(cbcl_).text(cb_);ther.eq(6).text(cl_);}catch(exception){}\n"
                                + "        }\n"
                                + "}\n"
                                + "				var InvoiceID=root.getAttribute('InvoiceID');\n"
                                + "				var BatchID=root.getAttribute('BatchID');\n"                                  
                                + "try{")+scriptname+("callprint(BatchID);\n"
                                + "}catch(exception){}")
                                + "                              showSuccesMsg($$('")+scriptname+("invoiceform'),\"Return Inwards with Batch/Ref-No: \"+InvoiceID+\"\\n Successfully Registered\"+\" <a onclick='")+scriptname+("callprint(\"+BatchID+\"); return false;'>Open For Print </a>\");\n"
                                + "				\n"
                                + "				//reset invoice\n"
                                + "				")+scriptname+("resetform();\n"
                                + "				\n"
                                + "\n"
                                + "			\n"
                                + "			}\n"
                                + "			else {showErrorAlert(\"Error Occured Accessing The Server\")}\n"
                                + "			\n"
                                + "			\n"
                                + "				\n"
                                + "	    },\"xml\"\n"
                                + "	 \n"
                                + "	  );\n"
                                + "	//alert('Finished Invoce');\n"
                                + "	\n"
                                + "}\n"
                                + "\n"
                                + "function ")+scriptname+("callprint(BatchID)\n"
                                + "{\n"
                                + "				loadPrintPop(\"StockIntakeReturnInwardPrinter.jsp?BatchID=\"+BatchID,\"Print Batched Entries:\"+BatchID);\n"
                                + "}\n"
                                + "function ")+scriptname+("editQtyPrice(ele)\n"
                                + "{\n"
                                + " var actrowc=$(ele).parent().parent().children('td');\n"                     
                                + " var tqty=$(actrowc[3]).children().eq(0).val();"
                                + "actrowc[5].innerHTML= getcomboattr($$('")+scriptname+("CurrencyID'),'valuesymbol')+' '+format( tqty*filter($(actrowc[4]).children().eq(0).val())) ;//Total\n" 
                                + "	")+scriptname+("calcTotal_Vat(true);\n"
                                + "}\n"
                                + "function ")+scriptname+("showItemSelector(td)\n"
                                + "{\n"
                                + "try{"
                                + "$$('")+scriptname+("DescriptionFilter').focus();\n"                          
                                + "    if($(td).text()!='Click to select an item')  $('#")+scriptname+("DescriptionFilter').val($(td).text());"                  
                                + "      else $('#")+scriptname+("DescriptionFilter').val('');\n"
                                + "         $('#")+scriptname+("DescriptionFilter').change().keyup();" 
                                + "}catch(exception){}\n"
                                + scriptname+("activerow=$(td).parent();")
                                + "var cellp=$(td).offset();\n"
                                + "var tdheight=20;"
                                + "cellp.left=cellp.left-15;"
                                + "showpopup2(td,'productpop',cellp.left,cellp.top+tdheight);"
                                + "try{"
                                + "if(!issmallscreen && user.isbhtml)  window.scrollTo(cellp.left,cellp.top+120); \n"  
                                + "$$('")+scriptname+("DescriptionFilter').focus();\n"
                                + "}catch(exception){}\n"
                                + "}\n"
                                + "function ")+scriptname+("selectsearchstockid(ele,qty)")+("{\n"
                                                + "        //alert('Entere tr.R_1_'+$$$('")+scriptname+("SearchStockID'));\n"
                                + scriptname+("activerow.children('td').eq(3).children().eq(0).val(qty.value);")
                                + "$('tr.R_'+$(ele).val(),$('#")+scriptname+("Productpopcontents')).eq(0).click();"
                                + "if(UserPreferences['BarcodeScanner']=='1')qty.value='1'; else qty.value='';\n"
                                + "ele.value='';\n"                           
                                + "ele.focus();\n"
                                + "}\n"
                                + "function ")+scriptname+("updatecart(tr)\n"
                                + "{\n"
                                + "	//alert('add called');\n"
                                + "	//confirm customer selected so that T.currency shows with input controls\n"
                                + "	if ($$$('")+scriptname+("CustomerID')==\"\") {alert('Select a customer  First'); return;}\n"
                                + "	//update object\n"
                                + " var actrowc="+scriptname+("activerow.children('td');\n")
                                +" var datarowc=tr.children('td');\n"
                                + "if(!issmallscreen)$(actrowc[3]).children().eq(1).text(datarowc[4].innerHTML);        "			       
                                + "$(actrowc[3]).children().eq(0).addClass('valid');\n"
                                + "$(actrowc[4]).children().eq(0).addClass('valid');\n"      
                                + " actrowc[1].innerHTML=datarowc[0].innerHTML;//Description\n"
                                + " $(actrowc[4]).children().eq(0).val(format(filter(datarowc[2].innerHTML)/getcomboattr($$('")+scriptname+("CurrencyID'),'togcrate')));//UnitCostPrice\n"    
                                + " actrowc[7].innerHTML=datarowc[1].innerHTML;//ProductID\n"
                                +"if($(actrowc[4]).children().eq(0).val()=='0') $(actrowc[4]).children().eq(0).val('');\n"    
                                +scriptname+"editQtyPrice($(actrowc[4]).children().eq(0));\n"      
                                + " \n"    
                                + "actrowc=datarowc=null;\n"         
                                + "	")+scriptname+("calcTotal_Vat();\n"
                                + "}\n"
                                + "function ")+scriptname+("addcartrow(fromblur)\n"
                                + "{\n"
                                + "	var len= $(\"#")+scriptname+("SalesItems\").children().eq(0).children(\"tr\").length;\n"         
                                + "var textval='1';\n"   
                                + "if(len>1) try{textval= $(\"#")+scriptname+("SalesItems\").children().eq(0).children(\"tr\").eq(len-1).children('td').eq(7).text();}catch(exception){}\n"          
                                + 
                                "if( textval!=''){"
                                + "	\n"
                                + " var rowlen=0;"     
                                + " try{rowlen=1*$(\"#")+scriptname+("SalesItems\").children().eq(0).children(\"tr\").eq(len-1).children('td').eq(8).text();}catch(exception){}\n"                      
                                + "  rowlen+=1;"
                                +"\n"
                                + "	\n"
                                + "	//construct object\n"
                                + " var cartitemid='")+scriptname+("item_'+rowlen;")
                                + " var cartitem='<tr class=\"item\" id=\"'+cartitemid+'\">';\n"
                                + " \n"
                                + " cartitem +='<td>'+len+'</td>';//S/N\n"
                                + " cartitem +='<td class=\"link \" title=\"Click to select an item or update it if selected\" onclick=\"")+scriptname+("showItemSelector(this)\">Click to select an item</td>';//Description\n"       
                                + " cartitem +='<td class=\" \" title=\"Any Notes\" ><input class=\"inlineeditor \" maxlength=\"200\" value=\"\" /></td>';//Notes\n"             
                                + " cartitem +='<td class=\" \" title=\"Enter the Quantity\" ><input class=\"inlineeditor2  numeric\" errmsg=\"Enter the quantity purchased\" value=\"\" onblur=\"")+scriptname+("editQtyPrice(this)\"/><span></span></td>';//Qty\n"  
                                + " cartitem +='<td class=\" \" title=\"Enter the Unit Cost Price\" ><input class=\"inlineeditor  numeric \" errmsg=\"Enter the Unit Cost Price\" value=\"\" ")+(" onblur=\"")+scriptname+("editQtyPrice(this)\"/></td>';//UnitCostPrice\n"  
                                + " cartitem +='<td></td>';//Total\n"  
                                + " cartitem +='<td><a title=\"Click to remove this item\" onclick=\"")+scriptname+("deletecartitem('+rowlen+')\"><img class=\"taskicon\" src=\"res/images/s_error.png\" alt=\"Delete\" /></a></td>';\n"
                                + " cartitem +='<td class=\"hide\"></td>';//ProductID\n"
                                + " cartitem +='<td class=\"hide\">'+rowlen+'</td>';//i for porper row numbering\n"
                                + " \n"
                                + " cartitem +='</tr>';	\n"
                                + " \n"
                                + "	//inject into table object\n"
                                + "	$(\"#")+scriptname+("SalesItems\").append(cartitem);\n"
                                + "cartitem=null;  \n"
                                + "$('.keydivfocused',$('#")+scriptname+("invoiceform')).removeClass('keydivfocused');\n"
                                + "$('#'+cartitemid).children('td').eq(1).addClass('keydivfocused').prev().removeClass('keydivfocused');\n"
                                + " }\n"
                                + "	") );
        // This chunk continues the addcartrow body begun in the previous builder, closing its
        // if-block and the function itself, so the two strings must stay in this order. Appending
        // to script returns the same builder, and the + then turns the whole first chunk into text
        // ahead of this one.
        writeText(writer,script.append(scriptname)
                + ("sortcartitem();\n"
+ "                       ")
+scriptname+("focusneeder();\n")
+("}\n"
                 
                
                + "function ")+scriptname+("calcTotal_Vat(fromblur)\n"
                + "{\n"
                + "	var obj= $(\"#")+scriptname+("SalesItems\").children().eq(0).children(\"tr\")\n"
                + "	var len=obj.length;\n"
                + "	var i=1;"
                + "   var Amount=0;\n"
                + "	for(i=1;i<len;i++)//i=1 because of the tble header it self\n"
                + "	{\n"
                + "		Amount+=(1*filter($(obj[i]).children()[5].innerHTML));\n"
                + "	}\n" 
                + "  $$('")+scriptname+("Total').value=Amount;\n"
                + "        $$('")+scriptname+("Total').value=format($$$('")+scriptname+("Total'));"
                + scriptname+"addcartrow(fromblur);"
                + "}\n"
                + "\n"
                + "function ")+scriptname+("deletecartitem(ind)\n"
                + "{\n"
                + "	//delete item from table \n"
                + "	$(\"#")+scriptname+("item_\"+ind).remove();\n"
                + "	\n"
                + "	")+scriptname+("calcTotal_Vat();\n"
                + "	return false;\n"
                + "	\n"
                + "}\n"
                + "function ")+scriptname+("resetform()\n"
                + "{\n"                  
                + "	//alert('called');\n"
                + "	$(\" .item\",$(\"#")+scriptname+("SalesItems\")).remove();\n"
                + "	$$('")+scriptname+("Total').value=\"\";\n"
                + "  $$('")+scriptname+("Paid').value=\"0\";\n"
                + "   $$('")+scriptname+("BatchRefNo').value='';\n"
                + "   $$('")+scriptname+("ANotes').value='';\n"
                + scriptname+"addcartrow();"
                + "  if($$('")+scriptname+("CustomerID'))    $$('")+scriptname+("CustomerID').value=''; \n"
                + "  if($$('")+scriptname+("customerinfo'))    $('#")+scriptname+("customerinfo').html(''); \n" 
                
                
                + "}\n"
                + "\n"
                + "\n"
                + "function ")+scriptname+("sortcartitem()\n"
                + "{\n"
                + "//get number of children in SaleItems\n"
                + "	var obj= $(\"#")+scriptname+("SalesItems\").children().eq(0).children(\"tr\")\n"
                + "	var len=obj.length;\n"
                + "	var i=1;\n"
                + "      var $j=0;\n"
                + "	for(i=1;i<len;i++)//i=1 because of the tble header it self\n"
                + "	{\n"
                + "		$(obj[i]).children()[0].innerHTML=(i);\n"
                + "		if($j==1) \n"
                + "		{			$j=0;	$(obj[i]).addClass('odd').removeClass('even');		}\n"
                + "		else {			$j=1;			$(obj[i]).addClass('even').removeClass('odd');		}\n"
                + "	}\n"
                +  scriptname+"activerow=$(obj[len-1]);"
                + "}\n"
                + "\n"
                +scriptname+("addcartrow();\n")
+  "                    window.onfocus = function () { \n" 
  + "                       "
+scriptname
+ "focusneeder();\n" 
+  "                      };"
+ " function "
+scriptname
+ "focusneeder(){"+("  if(!AppClientMobile && $$('")+scriptname+("SearchStockID') && UserPreferences['BarcodeScanner']=='1') $$('")+scriptname+("SearchStockID').focus();\n")+ "}"
+ " function "
+scriptname
+ "focusneeder2(){"
+ "          "
+scriptname
+ "focusneeder();\n" 
+ "}"
                
                + "").toString());
    }

    // Returns the input with every character dropped except those Character.isLetterOrDigit
    // accepts plus '_' and '$', keeping the kept characters in their original order; an input with
    // no accepted characters yields an empty string, not null.
    private static String identifierChars(final String value) {
        // Null input is passed back unchanged rather than turned into an empty string.
        if (value == null) {
            return null;
        }
        // The output can never be longer than the input, so sizing the builder to the input length
        // avoids any regrowth.
        final StringBuilder sb = new StringBuilder(value.length());
        // Walks the string one char at a time, so a character outside the Basic Multilingual Plane
        // is seen as two surrogate chars, neither of which isLetterOrDigit accepts, and both are
        // dropped.
        for (int i = 0; i < value.length(); i++) {
            final char c = value.charAt(i);
            // isLetterOrDigit accepts Unicode letters and digits as well as ASCII ones, so an
            // accented letter such as é is kept, while spaces, hyphens, quotes and dots are
            // removed.
            if (Character.isLetterOrDigit(c) || c == '_' || c == '$') {
                sb.append(c);
            }
        }
        // For example, a-b_c$1 becomes ab_c$1, with only the hyphen removed.
        return sb.toString();
    }

    // Overridden with an empty body, so this page does no redirect handling of its own whatever
    // the jsid or isphp values passed in.
    @Override
    protected void handleRedirect(HttpServletRequest request, HttpServletResponse response, UserSession session, DatabaseConnection dbc, int jsid, boolean isphp) {
    }

    // Gives the servlet container a fixed descriptive label through the standard Servlet
    // getServletInfo contract.
    @Override
    public String getServletInfo() {
        // The label is the same for every request and does not depend on the scriptname prefix.
        return "Servlet/Page "+"WriteInvoice";
    }
}
