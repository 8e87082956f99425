/*
 * Emits, for each request, a JavaScript program that runs an invoice-editing cart in the browser:
 * it adds item rows, prices them from quantity, customer and wholesale rules, totals VAT and
 * discount, and posts the edited invoice to the address held in the prefixed submiturl variable,
 * expecting an XML reply. renderPage sets up the request, response and user, derives a name prefix
 * from the scriptname parameter, computes two permission flags, then writes the script in several
 * chunks. Each generated global and function name carries that prefix, as do the element ids the
 * script reads through $$ and $$$. In the browser, rows flow from item selection (updatecart or
 * the barcode lookup) through editQtyPrice into calcTotal_Vat, which appends a blank row via
 * addcartrow; Validate gates writeInvoice.
 */
package unnamed;

import java.io.IOException;
import java.io.PrintWriter;

import javax.servlet.annotation.WebServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Registered under three URL patterns, so the same script is served for the bare path and for the
 * .jsp and .php forms.
 */
@SuppressWarnings("serial")
@WebServlet(name = "WriteInvoiceEdit", urlPatterns = { "/WriteInvoiceEdit", "/WriteInvoiceEdit.jsp", "/WriteInvoiceEdit.php" })

public class WriteInvoiceEditServlet extends BaseServlet {
	
	// Left empty: this class adds no preparation step before rendering.
	@Override
	protected void onPrepare(HttpServletRequest req, HttpServletResponse resp,UserSession user, DatabaseConnection conn, int ftype, boolean ajaxrequest) {
	
	}
	
	// Java values such as the prefix, invoice labels, permission flags, user settings and decimal
	// places are fixed into the script text at render time, so each user or scriptname yields a
	// different script. The writer is fetched before initResponse and prepareUser run, and all
	// writing happens after them.
	@Override
	public void renderPage(HttpServletRequest req, HttpServletResponse resp, DatabaseConnection dbh, UserSession user) throws IOException {
// Some emitted statements lack a semicolon, as in the items and obj queries, and only the nl after
// them lets the browser's automatic semicolon insertion end them, so those separators must stay.
final String nl="\n";
initRequest(req);
final PrintWriter out = resp.getWriter();
initResponse(req,resp);
prepareUser(req,resp,user,dbh);
// Turns the scriptname parameter into the prefix for every generated name: "inv-edit 2" becomes
// "invedit2", giving invedit2activerow and invedit2Validate. If getParam yields null,
// identifierPart returns null and Java concatenation writes the text null, giving names such as
// nullValidate.
final String subid=identifierPart(getParam(req, "scriptname"));
// True only for access level 1 with permission "42" and without "112". It adds a per-item discount
// input to each unit price cell and emits the item discount loop inside calcTotal_Vat.
final boolean Sellingdiscountenabled=user.getAccessLevel()==1 && user.hasPermission("42") && !user.hasPermission("112");
// Used only to choose setDT below.
final boolean canEditPrice=user.hasPermission(112);//commandavailable(auth)
// Spliced as a raw attribute into each unit price input that addcartrow builds. When readonly, the
// user cannot type a price, but editQtyPrice still fills one in from the pricing rules when the
// quantity loses focus.
final String setDT=canEditPrice?"":"readonly=\"readonly\"";//input control
// Validate needs a rate and a non-zero Total. When Poption_2 is checked, cash plus bank must equal
// Paid at four decimals (60 + 40 against 100 passes). It then confirms and calls writeInvoice,
// which disables buttons until the reply and turns each row with a stock id in cell 8 into six
// newline-separated lines: type, stock id, quantity, price, taxable flag, and description plus
// notes. Items counts every row after the header, skipped ones included, and Total drops the VAT
// when VatInclusive is 1. Reply Status 1 goes to printinvoice, -1 to relogin, and any other value
// to showError. A missing reply element gives a generic alert.
writeOut(out, 
"//var sn=0;"+nl+
"var "+subid+"activerow=null;"+nl+
"function "+subid+"Validate()"+nl+
"{"+nl+
"	"+nl+
"	if ($$$('"+subid+"ToGCRate')==\"\" ) {alert($('#"+subid+"ToGCRate').attr('errmsg'));return false;}"+nl+
"	"+nl+
"	if ($$$('"+subid+"Total')==\"\" || $$$('"+subid+"Total')==\"0\") {alert('At least 1 Item  must be  Ordered for in the Cart.');return false;}"+nl+
"	"+nl+
"      if($$('"+subid+"Poption_2')) {"+nl+
"      if($$('"+subid+"Poption_2').checked) "+
"          {"+
"          if ($$$('"+subid+"PaidCASH')==\"\" || $$$('"+subid+"PaidCASH')==\"0\") {alert('Both Payment Modes was is selected so enter the amount paid in CASH .');return false;}"+nl+
"          if ($$$('"+subid+"PaidBANK')==\"\" || $$$('"+subid+"PaidBANK')==\"0\") {alert('Both Payment Modes was is selected so enter the amount paid to BANK/POS.');return false;}"+nl+
"          if ((1*$$$('"+subid+"PaidCASH')+ 1*$$$('"+subid+"PaidBANK')).toFixed(4) != (1*filter($$$('"+subid+"Paid'))).toFixed(4)) {alert('Amount paid to BANK/POS and CASH exceeds the total amount to be paid.');return false;}"+nl+
"          }"+
"      }"+nl+
"	if(!formvalid($('#"+subid+"SalesItems'))) return false;"+nl+
"   "+subid+"labela=' "+user.getInvoiceLabel().toUpperCase()+"';"+nl+
"  if("+subid+"isinvoice==false) "+subid+"labela=' "+user.getNonInvoiceLabel().toUpperCase()+"'; "+nl+
"	if(!confirm('About to execute EDITED '+"+subid+"labela+' Transaction of Amount: '+getcomboattr($$('"+subid+"CurrencyID'),'valuesymbol')+' '+$$$('"+subid+"Total')"+
"        +'\\n SHOULD I CONTINUE ?'"+
"       )) return;"+nl+
"	"+subid+"writeInvoice();"+nl+
"}"+nl+
""+nl+
"function "+subid+"writeInvoice()"+nl+
"{"+nl+
"        resetErr_Msg($('#"+subid+"invoiceform'));"+
"	//disable buttons controls"+nl+
"	$('.Button',$('#"+subid+"invoiceform')).each(function(){this.disabled=true;$(this).addClass('busy');});"+nl+
"	 $('a',$('#"+subid+"invoiceform')).each(function (){$(this).hide()}); "+nl+
"	"+nl+
//combine the sales items to invoiceitems seperated by lin entries
"	var items=  $(\"#"+subid+"SalesItems\").children().eq(0).children(\"tr\")"+nl+
"	var len=items.length;"+nl+
"	var itemsdata=\"\";"+nl+
"	var i=1;"+nl+
"	for(i=1;i<len;i++)//i=1 because of the table header it self"+nl+
"	{"+nl+
"		var sitem=$(items[i]).children();"+nl+
"               if(sitem[8].innerHTML=='') continue;"+nl+
"		if(itemsdata!=\"\") itemsdata+=\"\\n\";//new line"+nl+
"		itemsdata+=\"\" + sitem[10].innerHTML+\"\\n\";"+nl+
"		itemsdata+=\"\" + sitem[8].innerHTML+\"\\n\";"+nl+
"		itemsdata+=\"\" + $(sitem[4]).children().eq(0).val() +\"\\n\";"+nl+
"		itemsdata+=\"\" + filter($(sitem[5]).children().eq(0).val())+\"\\n\";"+nl+
"		itemsdata+=\"\" + sitem[16].innerHTML+\"\\n\";"+nl+
"	        itemsdata+=\"\" + sitem[1].innerHTML +\" \"+$(sitem[2]).children().eq(0).val() + \"\";"+nl+
"	}"+nl+
"  "+nl+
"  if("+subid+"VatInclusive==1) "+nl+
"  {"+nl+
" var TheTotal= filter($$$('"+subid+"Total'))-filter($$$('"+subid+"Vat'));"+nl+
"  }"+nl+
"  else"+nl+
"  {"+nl+
"	var TheTotal= filter($$$('"+subid+"Total'));"+nl+
"  }"+nl+
"		"+nl+
"		var obj={			"+nl+
"		  ID:$$$('"+subid+"InvoiceID'),"+nl+
"		  revertinvoice:1,"+nl+
"                Currency:$$$('"+subid+"CurrencyID'),"+nl+
"                ToGCRate:$$$('"+subid+"ToGCRate'),"+nl+
"                Total:TheTotal,"+nl+
"                Vat:filter($$$('"+subid+"Vat')),"+nl+
"                Discount:filter($$$('"+subid+"Discount')),"+nl+
"                Paid:$$$('"+subid+"Paid'),"+nl+
"                PaidCASH:$$$('"+subid+"PaidCASH'),"+nl+
"                PaidBANK:$$$('"+subid+"PaidBANK'),"+nl+
"                save:1,"+nl+
"                Items:(len-1),"+nl+
"                ItemsData:itemsdata"+nl+
"			};"+nl+
""+nl+
"            if($$('"+subid+"Supplied'))    obj.Supplied=$$$('"+subid+"Supplied');"+nl+
"            if($$('"+subid+"NewCustomerName'))    obj.NewCustomerName=$$$('"+subid+"NewCustomerName');"+nl+
"            if($$('"+subid+"NewCustomerAddress'))    obj.NewCustomerAddress=$$$('"+subid+"NewCustomerAddress');"+nl+
"            if($$('"+subid+"NewCustomerMobile'))    obj.NewCustomerMobile=$$$('"+subid+"NewCustomerMobile');"+nl+
"            if($$('"+subid+"savenameonly'))    obj.savenameonly=$$$('"+subid+"savenameonly');"+nl+
"            if($$('"+subid+"Poption_0')) {"+nl+
"              if($$('"+subid+"Poption_0').checked) obj.Poption=$$$('"+subid+"Poption_0');"+nl+
"              else if($$('"+subid+"Poption_1').checked) obj.Poption=$$$('"+subid+"Poption_1');"+nl+
"              else obj.Poption=$$$('"+subid+"Poption_2');"+nl+
"               }"+nl+
"            if($$('"+subid+"TransDate'))    obj.TransDate=$$$('"+subid+"TransDate');"+nl+
"            if($$('"+subid+"BankAccID'))    obj.BankAccID=$$$('"+subid+"BankAccID');"+nl+
"            if($$('"+subid+"BankBranch'))    obj.BankBranch=$$$('"+subid+"BankBranch');"+nl+
"            if($$('"+subid+"BankDate'))    obj.BankDate=$$$('"+subid+"BankDate');"+nl+
"            if($$('"+subid+"RefNo'))    obj.RefNo=$$$('"+subid+"RefNo');"+nl+
"            if($$('"+subid+"BankDepositor'))    obj.BankDepositor=$$$('"+subid+"BankDepositor');"+nl+
"		//alert('about to send Invoce'+obj.length);"+nl+
"	$.post("+subid+"submiturl, obj,"+nl+
"		  function(data)"+nl+
"		  {"+nl+
"			"+nl+
"			//enable buttons controls"+nl+
"			$('.Button' ,$('#"+subid+"invoiceform')).each(function (){this.disabled=false;$(this).removeClass('busy');});   "+nl+
"			$('a',$('#"+subid+"invoiceform')).each(function (){$(this).show()}); "+nl+
"			"+nl+
"			//alert(data);"+nl+
"			var root = data.getElementsByTagName('reply').item(0);"+nl+
"			//OrgDetails"+nl+
"			if(root!=null)"+nl+
"			{"+nl+
"			"+nl+
"				var status=root.getAttribute('Status');"+nl+
"				if(status!=\"1\") "+nl+
"				{"+nl+
" if(status==\"-1\"){ relogin();return;}"+
"                                      showError($$('"+subid+"invoiceform'),root.getAttribute('Error'));"+nl+
"					return;"+nl+
"				}"+nl+
"				"+subid+"printinvoice(root);"+nl+
"				"+nl+
"				//reset invoice"+nl+
"				//"+subid+"resetform();"+nl+
"				"+nl+
""+nl+
"			"+nl+
"			}"+nl+
"			else {showErrorAlert(\"Error Occured Accessing The Server\")}"+nl+
"			"+nl+
"			"+nl+
"				"+nl+
"	    },\"xml\""+nl+
"	 "+nl+
"	  );"+nl+
"	//alert('Finished Invoce');"+nl+
"	"+nl+
"}"+nl+
""+nl+
"function "+subid+"editQtyPrice(ele,checklm)"+nl+
"{"+nl+
" var actrowc=$(ele).parent().parent().children('td');"+nl+
" var tqty=$(actrowc[4]).children().eq(0).val();");
// This part of editQtyPrice runs on a quantity blur (checklm true) unless the price was typed by
// hand. When customertype1 is checked and CustomerID is above 0, the customer's PSID:rate list is
// tried first. For PSID 7 and entry 7:10, a retail price of 200 becomes 200 + 200*10/100 = 220.
// Otherwise the wholesale minQty:percent list is scanned, and the last entry whose minimum is met
// wins: 10:5,50:8 at quantity 60 gives 184, but 50:8,10:5 gives 190. Each price is divided by the
// currency togcrate and rounded to two places. A price blur instead adds priceedited, which stops
// later repricing.
writeOut(out,
"if(checklm){ if(  !$(actrowc[5]).children().eq(0).hasClass('priceedited')){ var SDiscountUsed=false;\n var SDiscount='';\n"+
"if($$('"+subid+"customertype1').checked && $$$('"+subid+"CustomerID')>0) SDiscount=$('#"+subid+"customerinfo span.SDiscount').attr('val')+'';\n"+
" if(UserPreferences['CustomersCanProdSpecDiscRate']=='1' && SDiscount!='' ) {"+
"       var PSID=actrowc[14].innerHTML ;"+
"       var spti1=SDiscount.split(',');\n"+
"       var $len=spti1.length;\n"+
"       var $i;\n"+
"      for($i=0;$i<$len;$i++)\n"+
"      {\n"+
"        var data_=spti1[$i].split(':');\n"+
"        if( data_[0]==PSID) {SDiscountUsed=true; "+
"                var defaultprice=filter(actrowc[13].innerHTML);"+
" var newprice=todecimal(defaultprice+defaultprice*(data_[1]/100),"+user.autoPriceDPlaces+");"+
"$(actrowc[5]).children().eq(0).val(todecimal(newprice/getcomboattr($$('"+subid+"CurrencyID'),'togcrate'),2));"+
" break;"+
"}\n"+
"       }\n"+
"}"+
"  if(!SDiscountUsed){"+
"  if(UserPreferences['AllowWholeSalePriceSwitching']=='1' && actrowc[15].innerHTML!='' ) {"+
"  var defaultprice=filter(actrowc[13].innerHTML);"+
"   var newprice=defaultprice;"+
"                    var spti1=actrowc[15].innerHTML.split(',');\n"+
"                     var $len=spti1.length;\n"+
"                    var $i;\n"+
"                      for($i=0;$i<$len;$i++)\n"+
"                          {\n"+
"                              var data_=spti1[$i].split(':');\n"+
"                              if( tqty>= 1*data_[0]) newprice=todecimal(defaultprice-defaultprice*(data_[1]/100),"+user.autoPriceDPlaces+");\n"+
"                          }\n"+
"                   $(actrowc[5]).children().eq(0).val(todecimal(newprice/getcomboattr($$('"+subid+"CurrencyID'),'togcrate'),2));"+
"}"+
"  else  $(actrowc[5]).children().eq(0).val(todecimal(filter(actrowc[13].innerHTML)/getcomboattr($$('"+subid+"CurrencyID'),'togcrate'),2));"+
" }"+
"}"+
"}"+
"else {"+
"  $(actrowc[5]).children().eq(0).addClass('priceedited');"+
"}");
// editQtyPrice ends by warning, without stopping, when an invoiced type 1 row asks for more than
// cell 11 holds. It then sets the line total to quantity times price and recalculates.
// showItemSelector seeds the filter with the cell's item name, remembers the row in activerow, and
// opens the stock popup 15px left of and 20px below the cell. selectsearchstockid adds to an
// existing row with the same id (2 plus 3 becomes 5, and the blur reprices it). Otherwise it
// clicks the matching popup row, or else fetches the item by barcode or stock id and appends the
// next blank row without waiting for the reply.
writeOut(out,
" if(actrowc[10].innerHTML=='1' && tqty > (filter(actrowc[11].innerHTML)) && "+subid+"isinvoice==true){ alert('UnitsInStock: '+(filter(actrowc[11].innerHTML))+' of Stock Item: '+unescape(actrowc[1].innerHTML)+' \\nis lesser than the specified  Qty: '+tqty+'\\n This transaction may not execute!'); }\n"+
"actrowc[6].innerHTML= getcomboattr($$('"+subid+"CurrencyID'),'valuesymbol')+' '+format( tqty*filter($(actrowc[5]).children().eq(0).val())) ;//Total\n"+
"	"+subid+"calcTotal_Vat(true);"+nl+
"}"+nl+
"function "+subid+"showItemSelector(td)"+nl+
"{"+nl+
"try{"+
"$$('"+subid+"DescriptionFilter').focus();"+nl+
"      if($(td).text()!='Click to select an item') $('#"+subid+"DescriptionFilter').val($(td).text());"+
"      else $('#"+subid+"DescriptionFilter').val('');"+nl+
"         $('#"+subid+"DescriptionFilter').change().keyup();"+
"}catch(exception){}"+nl+
subid+"activerow=$(td).parent();"+
"var cellp=$(td).offset();"+nl+
"var tdheight=20;"+
"cellp.left=cellp.left-15;"+
"showpopup2(td,'stockpop',cellp.left,cellp.top+tdheight);"+
"try{"+
"if(!issmallscreen && user.isbhtml)  window.scrollTo(cellp.left,cellp.top+120); "+nl+
"$$('"+subid+"DescriptionFilter').focus();"+nl+
"}catch(exception){}"+nl+
"	return false;"+nl+
"}"+nl+
"function "+subid+"selectsearchstockid(ele,qty)"+
"{"+nl+
"if(qty.value=='') {alert('Enter a quantity');$('#"+subid+"Qtyf').focus();return false;}"+
"var dat=filter($(ele).val());"+nl+
"var exists=$(\"tr[ssid='R_1_\"+dat+\"']\",$('#"+subid+"SalesItems'));"+
"if(exists.length>0) "+
"{"+
"  var qtyedito=exists.eq(0).children('td').eq(4).children().eq(0);"+
"    qtyedito.val( (qtyedito.val()*1) + (qty.value*1) );"+
" qtyedito.blur();"+
"} "+
"else{"+
subid+"activerow.children('td').eq(4).children().eq(0).val(qty.value);"+//acceptable qty
"  var item=$('tr.R_1_'+dat,$('#"+subid+"stockpopcontents'));"+
"if(item.length>0) "+
"{"+
"item.eq(0).click();"+
"} "+
"else{"+
"var itemrow="+subid+"activerow;"+
"itemrow.children('td').eq(1).html(\"<img src='res/images/running.gif' class='taskimage' />Loading...\");"+
"itemrow.children('td').eq(8).text(dat);\n"+
"itemrow.children('td').eq(10).text('1');\n"+
"$.ajax({"+
"    type: 'GET',"+
"    cache:false,"+
"   dataType :'xml',"+
"     url: 'InvoiceSalesItemsPopgeter.jsp?Ctype="+user.getCtype()+"&SOSWUnits=1&BarcodeStockID='+dat,"+
"     success: function(data, textStatus)"+
"{"+
" var Result = data.getElementsByTagName('Result').item(0);"+
"if(Result==null){ "+
"itemrow.children('td').eq(1).html(\"<img src='res/images/error.png' class='taskimage' />No record found for Barcode/StockID: \"+dat);"+
"return;"+
"}"+
"itemrow.attr('ssid','R_1_'+Result.getAttribute('ID'));\n"+
"itemrow.attr('barcode','R_1_'+Result.getAttribute('Barcode'));\n"+
"var actrowc=itemrow.children('td');\n"+
"if(!issmallscreen)$(actrowc[4]).children().eq(1).text(Result.getAttribute('Measure'));"+
"$(actrowc[4]).children().eq(0).addClass('valid');\n"+
"var tqty=$(actrowc[4]).children().eq(0).val();"+
" actrowc[1].innerHTML=Result.getAttribute('Name');//Description\n"+
" actrowc[3].innerHTML=Result.getAttribute('WareHouse');//WareHouse\n"+
" $(actrowc[5]).children().eq(0).val(getcomboattr($$('"+subid+"CurrencyID'),'valuesymbol')+' '+format(filter(Result.getAttribute('SellingPrice'))/getcomboattr($$('"+subid+"CurrencyID'),'togcrate')));//UnitPrice\n"+
"$(actrowc[5]).children().eq(0).addClass('valid');\n"+
"actrowc[6].innerHTML= getcomboattr($$('"+subid+"CurrencyID'),'valuesymbol')+' '+format( tqty*filter(Result.getAttribute('SellingPrice'))/getcomboattr($$('"+subid+"CurrencyID'),'togcrate')) ;//Total\n"+
" actrowc[8].innerHTML=Result.getAttribute('ID');//Service/StockID\n"+
" actrowc[9].innerHTML=Result.getAttribute('SellingPrice');//BaseUnitPrice\n"+
"actrowc[10].innerHTML='1';//Type\n"+
" actrowc[13].innerHTML=Result.getAttribute('SellingPrice');//reatil price\n"+
" actrowc[14].innerHTML=Result.getAttribute('PSID');//PSID\n"+
" actrowc[15].innerHTML=Result.getAttribute('SDiscount');//Whole sale price Discount rates\n"+
" actrowc[16].innerHTML=Result.getAttribute('Taxable');//Taxable\n"+
"actrowc[11].innerHTML=Result.getAttribute('UnitsInStock');//UnistInStock\n"+
"$(actrowc[4]).children().eq(0).blur();\n"+
"},"+
"     error: function (XMLHttpRequest, textStatus) {"+
"itemrow.children('td').eq(1).html(\"<img src='res/images/error.png' class='taskimage' /> Barcode/StockID: \"+dat+\" Failed:\"+textStatus);"+
"           }"+
"   });"+
subid+"addcartrow(false);"+
"} "+
"} "+
"if(UserPreferences['BarcodeScanner']=='1')qty.value='1'; else qty.value='';\n"+
"ele.value='';\n"+
"ele.focus();\n"+
"}"+nl+
"function "+subid+"updatecart(tr,type)"+nl+
"{"+nl+
"	//alert('add called');"+nl+
"	//confirm customer selected so that T.currency shows with input controls"+nl+
"	//update object"+nl+
subid+"activerow.attr('ssid',tr.attr('sid'));"+nl+
subid+"activerow.attr('barcode',tr.attr('barcode'));"+nl+
" var actrowc="+subid+"activerow.children('td');"+nl+
" var datarowc=tr.children('td');"+nl+
"if(!issmallscreen)$(actrowc[4]).children().eq(1).text(datarowc[7].innerHTML);        "+
"if(type==1) {var aqty=datarowc[4].innerHTML*1; if(aqty>0 && aqty<1)$(actrowc[4]).children().eq(0).val(aqty);}//fractions\n"+
"var tqty=$(actrowc[4]).children().eq(0).val();"+
" if(type==1 && tqty > (filter(datarowc[4].innerHTML))  && "+subid+"isinvoice==true && UserPreferences['InvoicedItemsAutoSupplied']=='1'){ alert('UnitsInStock: '+(filter(datarowc[4].innerHTML))+' of Stock Item: '+unescape(datarowc[0].innerHTML)+' \\nis lesser than the specified  Qty: '+tqty+'\\n This transaction may not execute!'); return; }\n"+
"$(actrowc[4]).children().eq(0).addClass('valid');\n"+
" actrowc[1].innerHTML=datarowc[0].innerHTML;//Description\n"+
" actrowc[3].innerHTML=datarowc[5].innerHTML;//WareHouse\n"+
" $(actrowc[5]).children().eq(0).val(getcomboattr($$('"+subid+"CurrencyID'),'valuesymbol')+' '+format(filter(datarowc[1].innerHTML)/getcomboattr($$('"+subid+"CurrencyID'),'togcrate')));//UnitPrice\n"+
"$(actrowc[5]).children().eq(0).addClass('valid');\n"+
"actrowc[6].innerHTML= getcomboattr($$('"+subid+"CurrencyID'),'valuesymbol')+' '+format( tqty*filter(datarowc[1].innerHTML)/getcomboattr($$('"+subid+"CurrencyID'),'togcrate')) ;//Total\n"+
" actrowc[8].innerHTML=datarowc[3].innerHTML;//Service/StockID\n"+
" actrowc[9].innerHTML=datarowc[1].innerHTML;//BaseUnitPrice\n"+
"actrowc[10].innerHTML=type;//Type\n");
// These three cells feed editQtyPrice: 13 holds the retail price it falls back to, 14 the PSID
// matched against the customer's rate list, and 15 the wholesale minQty:percent list. They are
// copied from popup columns 1, 9 and 8.
writeOut(out,
" actrowc[13].innerHTML=datarowc[1].innerHTML;//reatil price\n"+
" actrowc[14].innerHTML=datarowc[9].innerHTML;//PSID\n"+
" actrowc[15].innerHTML=datarowc[8].innerHTML;//Whole sale price Discount rates\n");
// updatecart copies the stock count only for type 1 rows, then recalculates. addcartrow appends a
// row only when the table has at most its header or the last row already has a stock id in cell 8.
// The new row's hidden index in cell 12 is one more than the last row's, which keeps ids unique
// after deletions: with rows indexed 1, 2 and 3 and row 2 deleted, the new row is item_4 while its
// S/N shows 3. The 17 cells, numbered 0 to 16, are read by position throughout the script, so
// their order must not change.
writeOut(out, 
 " actrowc[16].innerHTML=datarowc[6].innerHTML;//Taxable\n"+
"if(type==1) actrowc[11].innerHTML=datarowc[4].innerHTML;//UnistInStock\n "+
"\nactrowc=datarowc=null;\n\t"+
subid+"calcTotal_Vat();"+nl+
"}"+nl+
"function "+subid+"addcartrow(fromblur)"+nl+
"{"+nl+
"	var len= $(\"#"+subid+"SalesItems\").children().eq(0).children(\"tr\").length;"+nl+
"var textval='1';\n"+
"if(len>1) try{textval= $(\"#"+subid+"SalesItems\").children().eq(0).children(\"tr\").eq(len-1).children('td').eq(8).text();}catch(exception){}\n"+ //dont add row if last stock is not selected yet
"if( textval!=''){"+
"	"+nl+
" var rowlen=0;"+
" try{rowlen=1*$(\"#"+subid+"SalesItems\").children().eq(0).children(\"tr\").eq(len-1).children('td').eq(12).text();}catch(exception){}\n"+
"  rowlen+=1;"+
"	"+nl+
"	//construct object"+nl+
" var cartitemid='"+subid+"item_'+rowlen;"+
" var cartitem='<tr class=\"item\" id=\"'+cartitemid+'\">';\n"+
" "+nl+
" cartitem +='<td>'+len+'</td>';//S/N\n"+
" cartitem +='<td class=\"link \" title=\"Click to select an item or update it if selected\" onclick=\""+subid+"showItemSelector(this)\">Click to select an item</td>';//Description\n"+
" cartitem +='<td class=\" \" title=\"Edit addon notes\" style=\""+(user.getIntSetting("AllowAddNotesToInvoiceItems")==1?"":"display:none")+"\"  ><input class=\"inlineeditor\" maxlength=\"50\" /></td>';//Notes\n"+
" cartitem +='<td class=\" \"  ></td>';//WareHouse\n"+
" cartitem +='<td class=\" \" title=\"Edit the Quantity\" ><input class=\"inlineeditor2 numeric\" value=\"\" onblur=\""+subid+"editQtyPrice(this,true)\" errmsg=\"Enter the Qty\"/><span></span></td>';//Qty\n"+
" cartitem +='<td class=\" \" title=\"Edit the Unit Selling Price\" ><input class=\"inlineeditor "+(Sellingdiscountenabled?"inlineeditor3":"")+"\"  "+setDT+" onblur=\""+subid+"editQtyPrice(this,false)\" errmsg=\"Enter the Unit Price\"/>"+(Sellingdiscountenabled?("<input size=\"2\" title=\"enter discount for this item if applicable\" onblur=\""+subid+"calcTotal_Vat(true)\" />"):"")+"</td>';//UnitPrice\n"+
" cartitem +='<td></td>';//Total\n"+
" cartitem +='<td><a title=\"Click to remove this item\" onclick=\""+subid+"deletecartitem('+rowlen+')\"><img class=\"taskicon\" src=\"res/images/s_error.png\" alt=\"Delete\" /></a></td>';\n"+
" cartitem +='<td class=\"hide\"></td>';//Service/StockID\n"+
" cartitem +='<td class=\"hide\"></td>';//BaseUnitPrice\n"+
" cartitem +='<td class=\"hide\">0</td>';//Type\n"+
" cartitem +='<td class=\"hide\">0</td>';//UnitsInStock\n"+
" cartitem +='<td class=\"hide\">'+rowlen+'</td>';//i for porper row numbering\n");
// Retail price, PSID and wholesale rates start empty and are filled only when an item is chosen
// through updatecart or the barcode lookup. An empty cell 15 sends editQtyPrice to the plain
// retail price.
writeOut(out,
" cartitem +='<td class=\"hide\"></td>';//Retail Sale Price\n"+
" cartitem +='<td class=\"hide\"></td>';//PSID\n"+
" cartitem +='<td class=\"hide\"></td>';//Whole sale price switch rate\n");
// calcTotal_Vat sums cell 6 into Amount and, for rows whose cell 16 is 1, into the taxable amount.
// VAT is VatRate percent of the taxable amount, so 1000 at 7.5 gives 75. The hasPermission("42")
// result is written as a literal true or false. A discount percent, possibly set from the
// customer's r<min>:percent list, replaces the discount, and a discount above Amount resets to 0.
// ToPay is Total minus discount when VAT-inclusive, and otherwise Total plus VAT minus discount:
// 1000, 75 and 50 give 1025. It then calls addcartrow, which always ends with sortcartitem,
// renumbering rows and alternating even and odd, and then focusneeder.
writeOut(out,
" cartitem +='<td class=\"hide\"></td>';//Taxable\n"+
" cartitem +='</tr>';	\n "+
"\n	//inject into table object\n	$(\"#"+subid+"SalesItems\").append(cartitem);\n"+
"cartitem=null;  \n"+
"$('.keydivfocused',$('#"+subid+"invoiceform')).removeClass('keydivfocused');\n"+
"$('#'+cartitemid).children('td').eq(1).addClass('keydivfocused').prev().removeClass('keydivfocused');\n"+
" }\n"+
"	"+subid+"sortcartitem();\n"+
"                       "+subid+"focusneeder();\n"+
"}"+nl+
"function "+subid+"calcTotal_Vat(fromblur)"+nl+
"{"+nl+
"	var obj= $(\"#"+subid+"SalesItems\").children().eq(0).children(\"tr\")"+nl+
"	var len=obj.length;"+nl+
"	var i=1;"+
" var Amount=0;\n"+
"  var AmountV=0;\n"+
"	for(i=1;i<len;i++)//i=1 because of the tble header it self"+nl+
"	{"+nl+
"		Amount+=(1*filter($(obj[i]).children()[6].innerHTML));\n"+
"	if(1*filter($(obj[i]).children()[16].innerHTML)==1)	             AmountV+=(1*filter($(obj[i]).children()[6].innerHTML));\n"+
"	}"+nl+
"  $$('"+subid+"Total').value=Amount;\n"+
"	$$('"+subid+"Vat').value=todecimal( ("+subid+"VatRate/100)*AmountV ,2);\n"+
"if(UserPreferences['CustomersCanGetDiscountDuringInvoicing']=='1'  && "+user.hasPermission("42")+"){\n"+
(Sellingdiscountenabled?("     var itemdiscount=0;\n	for(i=1;i<len;i++)//i=1 because of the tble header it self\n	{\n		itemdiscount+=(1* filter($(obj[i]).children().eq(4).children().eq(0).val()) * filter($(obj[i]).children().eq(5).children().eq(1).val()) );\n	}\n   if(itemdiscount>0) $$('"+subid+"Discount').value=itemdiscount;\n"):"")+
"   \n"+
"if(UserPreferences['CustomersCanInvoiceAmountDiscRate']=='1' && $$('"+subid+"customertype1').checked &&  $$$('"+subid+"CustomerID')>0){\n"+
"        var IADiscount=$('#"+subid+"customerinfo span.IADiscount').attr('val');\n"+
"        if(IADiscount!='')\n"+
"                {\n"+
"                    var spti1=IADiscount.split(',');\n"+
"                     var $len=spti1.length;\n"+
"                    var $i;\n"+
"                      for($i=0;$i<$len;$i++)\n"+
"                          {\n"+
"                              var data_=spti1[$i].split(':');\n"+
"                              if(data_[0].charAt(0)=='r' && Amount>= 1*data_[0].substring(1)) $$('"+subid+"DiscountPercent').value=data_[1];\n"+
"                          }\n"+
"                 }\n"+
"}\n"+
" var discountpercent=$$$('"+subid+"DiscountPercent');\n"+
" if(discountpercent!=''){$$('"+subid+"Discount').value=todecimal((discountpercent*1/100)*Amount ,"+user.autoPriceDPlaces+");}        \n"+
" if(filter($$('"+subid+"Discount').value)>Amount) $$('"+subid+"Discount').value=0;\n"+
"}\n"+
"  if("+subid+"VatInclusive==1) "+nl+
"  {"+nl+
"  $$('"+subid+"ToPay').value=$$$('"+subid+"Total')-1*(filter($$('"+subid+"Discount').value));"+nl+
"  }"+nl+
"  else"+nl+
"  {"+nl+
"	$$('"+subid+"ToPay').value= 1*$$('"+subid+"Total').value+ $$('"+subid+"Vat').value*1 -1*(filter($$('"+subid+"Discount').value)) ;"+nl+
"  }"+nl+
"        $$('"+subid+"Total').value=format($$$('"+subid+"Total'));"+
"        $$('"+subid+"Vat').value=format($$$('"+subid+"Vat'));"+
"        $$('"+subid+"ToPay').value=format($$$('"+subid+"ToPay'));"+
"       if( "+subid+"iswalking && $$('"+subid+"Paid')){ $$('"+subid+"Paid').value=$$$('"+subid+"ToPay');}"+
subid+"addcartrow(fromblur);"+
"}"+nl+
""+nl+
"function "+subid+"deletecartitem(ind)"+nl+
"{"+nl+
"	//delete item from table "+nl+
"	$(\"#"+subid+"item_\"+ind).remove();"+nl+
"	"+nl+
"	"+subid+"calcTotal_Vat();"+nl+
"	return false;"+nl+
"}"+nl+
"function "+subid+"resetform()"+nl+
"{"+nl+
"	//alert('called');"+nl+
subid+"addcartrow();"+
"}"+nl+
""+nl+
""+nl+
" function "+subid+"togglewarehouse(wid){"+
"            if($$('"+subid+"WareHouseID'))   $$('"+subid+"WareHouseID').value=wid;\n"+
"              formit('"+subid+"InvoiceSalesItemsPop');\n"+
"  $('input.keydivfocuser',$('#"+subid+"invoiceform')).eq(0).focus();\n"+
"}\n"+
"function "+subid+"sortcartitem()"+nl+
"{"+nl+
"//get number of children in SaleItems"+nl+
"	var obj= $(\"#"+subid+"SalesItems\").children().eq(0).children(\"tr\")"+nl+
"	var len=obj.length;"+nl+
"	var i=1;"+nl+
"      var $j=0;\n"+
"	for(i=1;i<len;i++)//i=1 because of the tble header it self"+nl+
"	{"+nl+
"		$(obj[i]).children()[0].innerHTML=(i);"+nl+
"		if($j==1) "+nl+
"		{"+
"			$j=0;	$(obj[i]).addClass('odd').removeClass('even');"+
"		}"+nl+
"		else {"+
"			$j=1;			$(obj[i]).addClass('even').removeClass('odd');"+
"		}"+nl+
"	}"+nl+
subid+"activerow=$(obj[len-1]);"+
"}"+nl+
""+nl+
"function "+subid+"clickme(ind){"+
"$(\"#"+subid+"item_\"+ind).children().eq(1).click();"+
"	return false;"+nl+
"}"+nl+
subid+"addcartrow();"+nl+
"                    window.onfocus = function () { \n"+
"                       "+subid+"focusneeder();\n"+
"                      };"+
" function "+subid+"focusneeder(){"+
"  if(!AppClientMobile && $$('"+subid+"SearchStockID') && UserPreferences['BarcodeScanner']=='1') $$('"+subid+"SearchStockID').focus();\n"+
"}"+
" function "+subid+"focusneeder2(){"+
"          "+subid+"focusneeder();\n"+
"}");
		
	}

	// Keeps only characters allowed inside a Java identifier, so the value can be glued into
	// generated names; "a-b.c" becomes "abc".
	private static String identifierPart(String value) {
		// Null passes straight through, and renderPage then concatenates it as the text null.
		if (value == null) return null;
		// Sized to the input length, the most the result can hold.
		final StringBuilder sb = new StringBuilder(value.length());
		for (int i = 0; i < value.length(); i++) {
			final char c = value.charAt(i);
			// isJavaIdentifierPart also accepts identifier-ignorable characters such as format
			// controls, so the second test drops them.
			if (Character.isJavaIdentifierPart(c) && !Character.isIdentifierIgnorable(c)) sb.append(c);
		}
		// Empty when nothing qualifies, as for "--". The generated names then carry no prefix,
		// such as plain Validate.
		return sb.toString();
	}

	// Fixed description string that depends on no request state.
	@Override
	public String getServletInfo() {
		return "Servlet/Page WriteInvoice";
	}
	
}
