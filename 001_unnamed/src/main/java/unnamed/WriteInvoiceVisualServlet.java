/*
 * Streams the browser script for a visual point-of-sale invoice screen: a product gallery loaded
 * from the server, a cart filled by clicking, typing item numbers or scanning, live VAT and
 * discount totals, and invoice submission. writePage reads the scriptname parameter, then writes
 * the script in three writeOut calls whose text forms one script, splicing in session values such
 * as user id, customer label and price decimal places. Generated globals and functions carry
 * scriptname as a prefix to match prefixed page element ids. The cart is shared client state:
 * calcTotal_Vat stores each line's converted price, writeInvoice posts those prices, and resetform
 * empties the cart.
 */
package unnamed;

import java.io.PrintWriter;

import javax.servlet.annotation.WebServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * The same servlet answers four paths that differ only in their extension, so the bare name and
 * its .jsp, .php and .js forms all get identical output.
 */
@WebServlet(
	name = "WriteInvoiceVisual",
	urlPatterns = {"/WriteInvoiceVisual", "/WriteInvoiceVisual.jsp", "/WriteInvoiceVisual.php", "/WriteInvoiceVisual.js"}
)
public class WriteInvoiceVisualServlet extends BaseServlet
{
    // Overrides the base class hook with an empty body, so nothing is prepared here for any object
    // type or partial-access value.
    @Override
	protected void onPrepare(HttpServletRequest request, HttpServletResponse response,UserSession us, DatabaseConnection dbc,int objtype,boolean partialaccess)
	{
	}
	// Writes script text, not markup. In the generated writeInvoice, each cart line becomes six
	// newline-separated fields (stype, sid, quantity, price, taxable, desc), and lines are joined
	// by one more newline, so two lines give eleven newlines in ItemsData. Total is sent without
	// VAT when VatInclusive is 1, and Items carries the cart line count minus one. The reply is
	// read as XML: Status 1 means success, -1 calls relogin, and any other value shows the
	// unescaped Error attribute.
	@Override
	public  void writePage(HttpServletRequest request, HttpServletResponse response,DatabaseConnection dbc,UserSession us) throws Exception 
	{
		String sid="";
		
		getScriptName(request);
		
		// One writer is taken here and passed to every writeOut call, so the three script chunks
		// land in the same response body in the order written.
		PrintWriter out = response.getWriter();

        initResponse(request, response);

        initSession(request, response, us, dbc);
		
		// When the parameter is absent the value stays null, and the string concatenation below
		// would then write the literal text null as every identifier prefix.
		String scriptname=getParam(request,"scriptname");
		// scriptname prefixes generated JavaScript identifiers, so only identifier characters are kept
		if(scriptname!=null) scriptname=scriptname.replaceAll("[^A-Za-z0-9_$]", "");
		
		// On page ready, the panes are sized from the visible height. After 1500 ms the gallery is
		// fetched with the user id, ctype and warehouse; the warehouse is left empty when
		// WareHouseID is not positive. Keys typed in the gallery build a buffer; the first key
		// waits 500 ms and later ones 250 ms, then the buffer minus one indexes the gallery, so
		// typing 1 then 2 adds the twelfth item. Enter validates and Escape resets. addToCart
		// clicks the add button of a cart line that has the same ssid, otherwise it clones the
		// item into the cart. stepquantity keeps quantities within 1..max and removes the line at
		// zero.
		writeOut(out, "$(function() {\n"+
		"		viewHeight = document.documentElement.clientHeight + $(document).scrollTop();\n     if(!isbhtml && !usingAppClient) viewHeight=viewHeight-50;\n"+
		"		\n"+
		"		$(\"#gallery-div\").css({       \n"+
		"        'height':(viewHeight-86)+'px'        \n"+
		"        });\n"+
		"		$(\"#cart\").css({       \n"+
		"        'height':(viewHeight*0.62)+'px'        \n"+
		"        });\n"+
		"		$(\"#cart_details\").css({       \n"+
		"        'height':(viewHeight*0.25)+'px'        \n"+
		"        });\n"+
		" setTimeout( function () {if(isbhtml) window.scrollTo(0,document.getElementById( 'visualinvoice' ).offsetTop);\n"+
		"else MDI.get($('#visualinvoice')).maximize();\n"+
		" getXML('#gallery','InvoiceSalesItemsPopgeter.jsp?__uid=" + us.getUid() + "&SOSWUnits=1&scriptname="+scriptname+"&Ctype=" + us.getCtype() + "&WareHouseID="+( us.getInt("WareHouseID")>0?us.getInt("WareHouseID"):"") +"'"+
	           ",'InvoiceSalesItemsPopVisual.xsl'"+
			   ",function(){"+


		"		$( \"ul.gallery > li\" ).click(function( event ) {\n"+
		"			var $item = $( this );\n"+
		"			if($item.hasClass(\"ingallery\"))\n"+
		"			{\n"+
		"				addToCart( $item );\n"+
        "                               event.preventDefault();\n"+
		"				return false;\n"+
		"			}\n"+
		"		});\n"+
		"   "+scriptname+"focusneeder();\n"+
           " if(usingAppClient && window.app) window.app.showCustomerDisplayWelcomeMessage();\n"+
		   "}); "+

           // keyboard navigation of the gallery is only bound when it is not disabled for the session
           ((true)?"$('#gallery-div').keyup(function(event){gallery_div_keypress(event)});"+
                    "                    window.onfocus = function () { \n"+
                    "                       "+scriptname+"focusneeder();\n"+
                    "                      };":"")+

			"}, 1500 );"+
		   "		\n"+
		   "		\n"+
		   "	});\n"+
		   " function "+scriptname+"focusneeder(){"+
           "  if(!AppClientMobile && $$('"+scriptname+"SearchStockID') && UserPreferences['BarcodeScanner']=='1') $$('"+scriptname+"SearchStockID').focus();\n"+
           "           else $$('gallery-div').focus();\n"+
           "}"+
           " function "+scriptname+"focusneeder2(){"+
           "  if(!AppClientMobile && $$('"+scriptname+"SearchStockID') && UserPreferences['BarcodeScanner']=='1') $$('"+scriptname+"SearchStockID').focus();\n"+
           "           else {"+
		                     " setTimeout( function () {"+
		                         "$$('gallery-div').focus();"+
						      "}, 500 );"+
		                    "}"+
				"}"+

                "        var gallery_div_keypress_TimeoutId;"+
                "        var gallery_div_keypress_data='';\n"+
                "                function gallery_div_keypress(evt)\n"+
                "                        {\n"+
                "                            evt = evt || window.event;\n"+
                "                            var charCode = evt.keyCode || evt.which;\n"+
                "                            if(charCode==13){ "+scriptname+"Validate(); return;}\n"+
                "                          if(charCode==27){ "+scriptname+"resetform(0);return;}\n"+
                "                            var delay=500;\n"+
                "                            if(gallery_div_keypress_data!='') delay=delay/2;\n"+
				"                            gallery_div_keypress_data+=String.fromCharCode(charCode);\n"+
				"                            window.clearTimeout(gallery_div_keypress_TimeoutId);     "+
                "                              gallery_div_keypress_TimeoutId = window.setTimeout('gallery_div_keypress_finished();', delay);\n"+
                "                        }\n"+
                "                function  gallery_div_keypress_finished()\n"+
                "                {\n"+
				"var posi=gallery_div_keypress_data*1 -1;"+
				"if(posi<0) posi=0;"+
                "var item=$('#gallery-div ul.gallery > li').eq(posi);"+
                "addToCart( item );"+
                "                    gallery_div_keypress_data='';\n"+
                "                }\n"+
                
                
		"		function addToCart( $item ) {\n"+
		"var item_=$('#cart_gallery >li[ssid='+$item.attr('ssid')+']');"+
        "if(item_.length>0) item_.find('button.add').click();"+
        "else $item.clone().removeClass('ingallery').appendTo($('#cart_gallery') );"+
        "                             "+scriptname+"calcTotal_Vat();"+
		"		}\n"+
		"		function removeFromCart( $item ) {\n"+
        "               $item.remove();\n"+
        "                              "+scriptname+"calcTotal_Vat();"+
		"		}\n"+
        
		"	function stepquantity(caller,val)\n"+
		"	{\n"+
		"		var qty=$(caller).siblings(\"input.quantity\").eq(0);\n"+
		"		\n"+
		"		var max=1*filter(qty.attr('max'));\n"+
		"		var val=qty.val()*1 + val;\n"+
        "		if(val>0 && val<=max)\n"+
        "		{\n"+
		"		qty.val(val);\n"+
        "		}\n"+
        "       if(val==0) { "+ " var ite=qty.parent().parent();\n"+
        " setTimeout( function () {"+"removeFromCart(ite);"+"}, 5 );"+"}\n"+
		"       else          "+scriptname+"calcTotal_Vat();\n"+
        "        return false;\n"+
		"	}\n"+
		"	\n"+
		"	function scrollToTop(divid)\n"+
		"	{\n"+
		"		var mydiv = $('#'+divid);\n"+
		"		\n"+
		"		//mydiv.scrollTop(mydiv.prop('scrollHeight'));\n"+
		"		\n"+
		"		mydiv.stop().animate({\n"+
		"		  scrollTop: 0\n"+
		"		}, 500);\n"+
        "                       "+scriptname+"focusneeder();\n"+
		"\n"+
		"	}\n"+
		"	function scrollPageDown(divid)\n"+
		"	{\n"+
		"		var mydiv = $('#'+divid);\n"+
		"		var offset=mydiv.height();\n"+
		"		var scrollTop=mydiv[0].scrollTop;\n"+
		"		//alert(scrollTop+\" \"+offset);\n"+
		"		mydiv.stop().animate({\n"+
		"		  scrollTop: scrollTop+offset\n"+
		"		}, 500);\n"+
        "                       "+scriptname+"focusneeder();\n"+
		"	}\n"+
		"	function scrollPageUp(divid)\n"+
		"	{\n"+
		"		var mydiv = $('#'+divid);\n"+
		"		var offset=mydiv.height();\n"+
		"		var scrollTop=mydiv[0].scrollTop;\n"+
		"		//alert(scrollTop+\" \"+offset);\n"+
		"		mydiv.stop().animate({\n"+
		"		  scrollTop: scrollTop-offset\n"+
		"		}, 500);\n"+
        "                       "+scriptname+"focusneeder();\n"+
		"	}\n"+
		"	function scrollToBottom(divid)\n"+
		"	{\n"+
		"	var mydiv = $('#'+divid);\n"+
		"		\n"+
		"		//mydiv.scrollTop(mydiv.prop('scrollHeight'));\n"+
		"		\n"+
		"		mydiv.stop().animate({\n"+
		"		  scrollTop: mydiv[0].scrollHeight\n"+
		"		}, 500);\n"+
        "                       "+scriptname+"focusneeder();\n"+
		"	}\n"+
		
		
		"function "+scriptname+"Validate()\n"+
		"{\n"+
		"	if ("+scriptname+"TQty==0) {alert('At least 1 Item  must be  Ordered for in the Cart.');return false;}\n"+
		"	if ($$('"+scriptname+"customertype1').checked && $$$('"+scriptname+"CustomerID')==\"\" ) {alert('Enter the "+us.getCustomerLabel()+"\\'s name or select a registered "+us.getCustomerLabel()+" by clicking on the select button');return false;}\n"+
		"       if($$('"+scriptname+"customertype0') && $$('"+scriptname+"customertype0').checked && $$$('"+scriptname+"NewCustomerName')==\"\"  ) {alert('Enter the  Walk-In "+us.getCustomerLabel()+"\\'s Name');return false;}\n"+
		         
        "	if ($$$('"+scriptname+"ToGCRate')==\"\" ) {alert($('#"+scriptname+"ToGCRate').attr('errmsg'));return false;}\n"+
		" if("+scriptname+"invoiceaddfields>0)"+
        "{"+
	      "       setabsposition($('#"+scriptname+"invoiceextrafeilds')).show();\n"+
	      "        $$('"+scriptname+"invoiceextrafeilds_proceed').focus();\n"+
	    "}"+
        " else "+scriptname+"writeInvoiceConfirm();"+
		"}\n"+
		
		
		"function "+scriptname+"writeInvoiceConfirm()\n"+
		"{\n"+
             "	"+scriptname+"writeInvoice();\n"+
		"}\n"+
		
		
		
		"function "+scriptname+"writeInvoice()\n"+
		"{\n"+
		"        resetErr_Msg($('#visualinvoice').parent());"+
		"	var itemsdata=\"\";\n"+
		"	var obj= $('#cart_gallery input.quantity');\n"+
		"	var len=obj.length;\n"+
		"	var i=0;"+
		"	"+ "for(i=0;i<len;i++)\n"+
		"	{\n"+
         "              var obj_=obj.eq(i); "+
         "              var qty=1*obj_.val();"+
		 "              var price=1*filter(obj_.attr('price'));"+
		"		if(itemsdata!=\"\") itemsdata+=\"\\n\";//new line\n"+
		"		itemsdata+=\"\" + obj_.attr('stype')+\"\\n\";\n"+
		"		itemsdata+=\"\" + obj_.attr('sid')+\"\\n\";\n"+
		"		itemsdata+=\"\" + qty +\"\\n\";\n"+
		"		itemsdata+=\"\" + price+\"\\n\";\n"+
		"		itemsdata+=\"\" + obj_.attr('taxable')+\"\\n\";\n"+
            "	        itemsdata+=\"\" + obj_.attr('desc') + \"\";\n"+
		"	}\n"+
        " var TheTotal= "+scriptname+"Amount;\n"+
        "  \n"+
        "  if("+scriptname+"VatInclusive==1) \n"+
        "  {\n"+
        " var TheTotal= "+scriptname+"Amount-"+scriptname+"VAT;\n"+
        "  }\n"+
		"		\n"+
		
		
		"		var obj={			\n"+
				
		"		  LastUpdate:"+scriptname+"lastupdate,\n"+
		"		  CustomerID:$$$('"+scriptname+"CustomerID'),\n"+
		"                Currency:$$$('"+scriptname+"CurrencyID'),\n"+
		"                ToGCRate:$$$('"+scriptname+"ToGCRate'),\n"+                
		"                Total:TheTotal,\n"+
		"                Vat:"+scriptname+"VAT,\n"+
		"                Discount:"+scriptname+"DISC,\n"+
		"                Paid:$$$('"+scriptname+"Paid'),\n"+
		"                PaidCASH:0,\n"+
		"                PaidBANK:0,\n"+
		"                save:1,\n"+
		"                Items:(len-1),\n"+
		"                ItemsData:itemsdata\n"+
		"			};\n"+
		"\n"+
        "            if($$('"+scriptname+"customertype0')) {\n"+
		"              if($$('"+scriptname+"customertype0').checked) obj.customertype=$$$('"+scriptname+"customertype0');\n"+
                "              else obj.customertype=$$$('"+scriptname+"customertype1');\n"+
		"               }\n"+
		"            else obj.customertype=$$$('"+scriptname+"customertype1');\n"+
		"            if($$('"+scriptname+"NewCustomerName'))    obj.NewCustomerName=$$$('"+scriptname+"NewCustomerName');\n"+
		"            if($$('"+scriptname+"NewCustomerAddress'))    obj.NewCustomerAddress=$$$('"+scriptname+"NewCustomerAddress');\n"+
		"            if($$('"+scriptname+"NewCustomerMobile'))    obj.NewCustomerMobile=$$$('"+scriptname+"NewCustomerMobile');\n"+
                "              obj.Supplied=1;\n"+
                "              if($$('"+scriptname+"Poption_0').checked) obj.Poption=$$$('"+scriptname+"Poption_0');\n"+
                "              else obj.Poption=$$$('"+scriptname+"Poption_1');\n"+
                "            obj.BankAccID=$$$('"+scriptname+"BankAccID');\n"+
                "            obj.BankBranch='N/A';\n"+
                "            obj.BankDate='"+currentDate("Y-m-d")+"';\n"+
                "            obj.RefNo='N/A';\n"+
                "            obj.BankDepositor='';\n"+
				" if( "+scriptname+"invoiceaddfields>0)"+
				"{"+
				"    $(\"input:not([type='button']),select,textarea\" ,$('#"+scriptname+"invoiceextrafeilds')).each(function()\n"+
				"            {\n"+
                "               var ele=$(this);obj[ele[0].name]=ele[0].value;\n"+
				"            });        \n"+
				"}"+
				
		"		//alert('about to send Invoce'+obj.length);\n"+
		"	$.post("+scriptname+"submiturl, obj,\n"+
		"		  function(data)\n"+
		"		  {\n"+
		"			//alert(data);\n"+
		"			var root = data.getElementsByTagName('reply').item(0);\n"+
		"			//OrgDetails\n"+
		"			if(root!=null)\n"+
		"			{\n"+		
		"			\n"+
		"				var status=root.getAttribute('Status');\n"+
		"				if(status!=\"1\") \n"+
		"				{\n"+					
		" if(status==\"-1\"){ relogin();return;}"+
		"					showErrorAlert(\"Error Occured:\\n\"+unescape(root.getAttribute('Error')));\n"+
		"					return;\n"+
		"				}\n"+
                
             "if("+scriptname+"isinvoice==true) \n"+
                "{\n"+
		" "+scriptname+"lastupdate=root.getAttribute('LastUpdate');\n"+
		" var uss = data.getElementsByTagName('US');\n"+
                "if(uss.length>0){"+
                "        var i=0;\n"+
                "        for (i=0;i<uss.length;i++)\n"+
                "        {\n"+
                "            var us=uss[i];\n"+
                "            var id_=us.getAttribute('I');\n"+
                "            var Q_=us.getAttribute('Q');\n"+
                "           try{  "+" $('ul.gallery > li.R_1_'+id_).each(function(){"+" $(this).find('UIS').text(Q_);"+" $(this).find('input.quantity').eq(0).attr('max',Q_);"+"});"+"}catch(exception){}\n"+
                "        }\n"+
                "}\n"+
                
                "      uss = data.getElementsByTagName('UC');\n"+
                "if(uss.length>0){"+
		"        var currentselectedcustomer=$$$('"+scriptname+"CustomerID');"+
                "        var i=0;\n"+
                "        for (i=0;i<uss.length;i++)\n"+
                "        {\n"+
                "            var us=uss[i];\n"+
                "            var id_=us.getAttribute('I');\n"+
                "            var ld_=us.getAttribute('LD');\n"+
                "            var cb_=us.getAttribute('CB');\n"+
                "            var cl_=us.getAttribute('CL');\n"+
                "            var cbcl_=us.getAttribute('IDC');\n"+
                "            var pb_=us.getAttribute('PB');\n"+
                "              \n"+
                "           try{ var ther=$('table.customerpoptable tr.R_'+id_).children(); ther.eq(4).text(ld_);ther.eq(5).removeClass('red').removeClass('green').addClass(cbcl_).text(cb_);ther.eq(6).text(cl_);ther.eq(9).text(pb_); if(currentselectedcustomer==id_)ther.click();}catch(exception){}\n"+
                "        }\n"+
                "}\n"+
                "}"+
		"				var  InvoiceID11="+scriptname+"printinvoice(root);\n"+
		"				\n"+
		"				//reset invoice\n"+
		"				"+scriptname+"resetform(InvoiceID11);\n"+
		"				\n"+
                "\n"+
		"			\n"+
		"			}\n"+
		"			else {showErrorAlert(\"Error Occured Accessing The Server\")}\n"+


        "			\n"+


		"			\n"+
		"				\n"+
		"	    },\"xml\"\n"+
		"	 \n"+
		"	  );\n"+
		"	//alert('Finished Invoce');\n"+
		"	\n"+
		"}\n"+
		"\n"+
		 "var "+scriptname+"searchitemsavaillabletimeout;"+
         "function "+scriptname+"searchitemsavaillable(data2)"+
         "{"+
         "        window.clearTimeout("+scriptname+"searchitemsavaillabletimeout);\n"+
         scriptname+"searchitemsavaillabletimeout = window.setTimeout("+scriptname+"searchitemsavaillable2,'200',data2);\n"+
         "}"+
		 "function "+scriptname+"searchitemsavaillable2(data)"+
         "        {"+
         "            if(data==='') {$('ul#gallery > li').show();return;}\n"+
         "                  data=data.toLowerCase();\n"+
		 "            $('ul#gallery > li' ).each(function( event ) {\n"+
		 "\t\t\tvar $item = $(this);\n"+
                 "                        var data3=$item.attr('desc').toLowerCase();\n"+
		 "\t\t\tif((data===data3 || data3.indexOf(data)>=0)) $item.show();\n"+
                 "                       else $item.hide();\n"+
		 "\t\t});\n"+
                 "        }\n"+
		"function "+scriptname+"selectsearchstockid(ele,ele2)"+
         "{\n"+
		 "var dat=$(ele).val();"+
         "if(dat=='') dat=$(ele2).val();"+
         "dat=filter(dat);\n"+
		 "var item=$('ul.gallery > li.ingallery.R_1_'+dat).eq(0);"+
         "addToCart(item);"+
         "ele.value='';\n"+
         "ele2.value='';\n"+
         "ele.focus();\n"+
         "}\n"+
		"     var "+scriptname+"TQty=0;\n"+
        "     var "+scriptname+"Amount=0;\n"+
        "     var "+scriptname+"AmountV=0;\n"+
        "     var "+scriptname+"DISC=0;\n"+
        "     var "+scriptname+"VAT=0;\n"+
        "     var "+scriptname+"ToPay=0;\n"+
		"function "+scriptname+"calcTotal_Vat()\n"+
		"{\n"+
		"     "+scriptname+"TQty=0;\n"+
        "      "+scriptname+"Amount=0;\n"+
        "     "+scriptname+"AmountV=0;\n"+
        "      "+scriptname+"DISC=0;\n"+
        "      "+scriptname+"VAT=0;\n"+
        "      "+scriptname+"ToPay=0;\n"+
		"	var obj= $('#cart_gallery input.quantity')\n"+
		"	var len=obj.length;\n"+
		"	var i=0;"+
		"	"+ "for(i=0;i<len;i++)\n"+
		"	{\n"+
         "              var obj_=obj.eq(i); "+
         "              var qty=1*obj_.val();"+
		 "              var price=1*filter(obj_.attr('defaultprice'));");
		// For each cart line, a registered customer's product-specific rates come first. The
		// customer info holds comma-separated PSID:percent pairs, and the first pair matching the
		// line's PSID adds price times percent over 100, so price 100 with pair 7:-10 for PSID 7
		// becomes 90. Only when no pair applied, and wholesale switching is enabled, are the
		// line's minQty:percent tiers checked. Each tier the quantity reaches recomputes the cut
		// from the base price, so with 10:5,50:8 and quantity 60 the price becomes 95 then 92. The
		// last matching tier in list order wins, and the results round to the session's price
		// decimal places.
		writeOut(out, " var SDiscountUsed=false;\n"+
		 " var SDiscount='';\n"+
		 "if($$('"+scriptname+"customertype1').checked && $$$('"+scriptname+"CustomerID')>0) SDiscount=$('#"+scriptname+"customerinfo span.SDiscount').attr('val')+'';\n"+
		 
         " if(UserPreferences['CustomersCanProdSpecDiscRate']=='1' && SDiscount!='' ) "+
         "{"+
         "       var PSID=obj_.attr('PSID') ;"+
         "       var spti1=SDiscount.split(',');\n"+
         "       var $len=spti1.length;\n"+
         "       var $i;\n"+
         "      for($i=0;$i<$len;$i++)\n"+                           
         "      {\n"+
         "        var data_=spti1[$i].split(':');\n"+
         "        if( data_[0]==PSID) "+
         "{"+
         "SDiscountUsed=true; "+"  price=todecimal( price+price*(data_[1]/100) ,"+us.autoPriceDPlaces+");\n"+
         " break;"+
         "}\n"+
		 "       }\n"+
         "}"+
         "  if(!SDiscountUsed)"+
         "{"+
		 "              var SDiscount=obj_.attr('SDiscount');"+
         "              if(UserPreferences['AllowWholeSalePriceSwitching']=='1' && SDiscount!=''){\n"+
         "                      var newprice=price;\n        "+
         "                    var spti1=SDiscount.split(',');\n"+
         "                     var $len=spti1.length;\n"+
         "                    var $i;\n"+
         "                      for($i=0;$i<$len;$i++)\n"+
         "                          {\n"+
         "                              var data_=spti1[$i].split(':');\n"+
         "                              if( qty>= 1*data_[0]) newprice=todecimal( price-price*(data_[1]/100) ,"+us.autoPriceDPlaces+");\n"+
         "                          }\n"+
         "                   price=newprice;"+
		 "                 }"+
		 " }");
         
		// The adjusted price is divided by the selected currency's togcrate and stored back on the
		// line, which writeInvoice later posts. VAT is VatRate percent of the taxable lines only.
		// The discount block embeds hasRight("42") as text. Inside it, r<threshold>:<percent>
		// tiers set DiscountPercent, a percentage becomes an amount, and a discount above Amount
		// is cleared. Example: Amount 200, all lines taxable, VatRate 16 and discount 10 give VAT
		// 32 and ToPay 222, or 190 when VatInclusive is 1. resetform empties the cart and zeroes
		// the displays; for a positive InvoiceID it shows the thank-you message for 7000 ms.
		writeOut(out, "                  price=todecimal(price/getcomboattr($$('"+scriptname+"CurrencyID'),'togcrate'),2);\n"+
         "                  obj_.attr('price',price);\n"+
           "               "+scriptname+"TQty+=qty;"+
		"		"+scriptname+"Amount+=(qty*price);\n"+
        "	if(1*filter(obj_.attr('taxable'))==1)	"+
		"             "+scriptname+"AmountV+=(qty*price);\n"+
		"	}\n"+
        " "+scriptname+"VAT=todecimal( ("+scriptname+"VatRate/100)*"+scriptname+"AmountV ,2);"+
      "if(UserPreferences['CustomersCanGetDiscountDuringInvoicing']=='1'  && "+us.hasRight("42")+"){\n"+
      "if(UserPreferences['CustomersCanInvoiceAmountDiscRate']=='1' && $$('"+scriptname+"customertype1').checked && $$$('"+scriptname+"CustomerID')>0){\n"+
      "        var IADiscount=$('#"+scriptname+"customerinfo span.IADiscount').attr('val');\n"+
	  "        if(IADiscount!='')\n"+
        "                {\n"+
        "                    var spti1=IADiscount.split(',');\n"+
         "                     var $len=spti1.length;\n"+
         "                    var $i;\n"+
         "                      for($i=0;$i<$len;$i++)\n"+
         "                          {\n"+
         "                              var data_=spti1[$i].split(':');\n"+
         "                              if(data_[0].charAt(0)=='r' && "+scriptname+"Amount>= 1*data_[0].substring(1)) $$('"+scriptname+"DiscountPercent').value=data_[1];\n"+
         "                          }\n"+
         "                 }\n"+
	  "}\n"+
      "else if(UserPreferences['PointAccuSystem']=='1' && $$('"+scriptname+"customertype1').checked &&  $$$('"+scriptname+"CustomerID')>0){"+
      "        var PointValue=$('#"+scriptname+"customerinfo span.PointValue').attr('val')*1;\n"+
         "   PointValue=todecimal(PointValue/getcomboattr($$('"+scriptname+"CurrencyID'),'togcrate'),2);\n"+
         " if(PointValue>0)\n"+
            " {\n"+
           "    if($$$('"+scriptname+"Discount')=='') $$('"+scriptname+"Discount').value=PointValue;\n"+
            " }\n"+
	  "}"+
      

         " var discountpercent=$$$('"+scriptname+"DiscountPercent');\n"+
         " if(discountpercent!=''){$$('"+scriptname+"Discount').value=todecimal((discountpercent*1/100)*"+scriptname+"Amount ,"+us.autoPriceDPlaces+");}\n"+
         
         
         scriptname+"DISC= filter($$('"+scriptname+"Discount').value);\n"+
          " if("+scriptname+"DISC>"+scriptname+"Amount) {"+scriptname+"DISC=0;$$('"+scriptname+"Discount').value='';}\n"+
	  "}\n"+
              "  if("+scriptname+"VatInclusive==1) \n"+
              "  {\n"+
             " "+scriptname+"ToPay="+scriptname+"Amount-"+scriptname+"DISC;\n"+
              "  }\n"+
              "  else\n"+
              "  {\n"+
              "	"+scriptname+"ToPay= "+scriptname+"Amount+ "+scriptname+"VAT-"+scriptname+"DISC ;\n"+
              "  }\n"+
              
              "   \n"+
         scriptname+"ToPay=todecimal("+scriptname+"ToPay,2);\n"+
         "  $('#"+scriptname+"carttqty').text(format("+scriptname+"TQty));\n"+
         "  $('#"+scriptname+"GTotal').text(format("+scriptname+"Amount));\n"+
         "  $('#"+scriptname+"VAT').text(format("+scriptname+"VAT));\n"+
         "  $('#"+scriptname+"topay').text(format("+scriptname+"ToPay));\n"+
         "       if((($$('"+scriptname+"customertype0') && $$('"+scriptname+"customertype0').checked) || UserPreferences['RegCustomerPaysComplete']=='1') && $$('"+scriptname+"Paid')){ $$('"+scriptname+"Paid').value="+scriptname+"ToPay;"+      
         "      if(UserPreferences['CustomersMakePaymentsDuringInvoicing']=='0') $$('"+scriptname+"Paid').value='0'; "+"}"+
		 " if(usingAppClient && window.app  ) "+"{\n"+
		 "if("+scriptname+"ToPay>0) window.app.showCustomerDisplayData2('To Pay:',getcomboattr($$('"+scriptname+"CurrencyID'),'valuename')+format("+scriptname+"ToPay));\n"+
		 " else window.app.showCustomerDisplayWelcomeMessage();\n"+
		 "}\n"+
         "   "+scriptname+"focusneeder();\n"+
		"}\n"+
		"\n"+
		
                "function "+scriptname+"resetform_customerchange()\n"+
                "{\n"+
        "if(UserPreferences['CustomersCanProdSpecDiscRate']=='1')"+scriptname+"resetform(0);\n"+
        "else "+scriptname+"calcTotal_Vat();\n"+
                "}\n"+
		"function "+scriptname+"resetform(InvoiceID)\n"+
		"{\n"+
		"$('li','#cart_gallery').remove();\n"+
		"$(\"li input.quantity[max='']\").parent().parent().remove();\n"+
                "  $('#"+scriptname+"carttqty').text('0');\n"+
		"  "+scriptname+"TQty="+"0;\n"+
		"  $('#"+scriptname+"GTotal').text('0');\n"+
		"  $('#"+scriptname+"VAT').text('0');\n"+
		"  $('#"+scriptname+"DISC').text('0');\n"+
		"  $('#"+scriptname+"topay').text('0');\n"+
		"      $$('"+scriptname+"Paid').value=\"0\";\n"+
		"      $$('"+scriptname+"Discount').value=\"\";\n"+
                
		"      $$('"+scriptname+"DiscountPercent').value=\"\";\n"+
		"            if($$('"+scriptname+"NewCustomerName'))    $$('"+scriptname+"NewCustomerName').value=UserPreferences['DefaultWalkinCustomerName'];\n"+
		"            if($$('"+scriptname+"NewCustomerAddress'))  $$('"+scriptname+"NewCustomerAddress').value='';\n"+
		"            if($$('"+scriptname+"NewCustomerMobile'))   $$('"+scriptname+"NewCustomerMobile').value='';\n"+
		"$$('"+scriptname+"Poption_0').checked=true;\n"+
		"$('#"+scriptname+"BankInfo').hide();"+
		"if("+scriptname+"isinvoice==true) "+"{"+
		                                 
		 " }\n"+
         "   "+scriptname+"focusneeder();\n"+
		 " if(usingAppClient && window.app)"+"{"+

		 "if(InvoiceID>0) {"+" window.app.showCustomerDisplayThankyouMessage(); "+
		                     " setTimeout( function () {window.app.showCustomerDisplayWelcomeMessage();}, 7000 );"+
						"}\n"+
		 "else window.app.showCustomerDisplayWelcomeMessage();\n"+
		 "}\n"+
		"}\n"+
		"\n");
		
	}
    // Returns a fixed description naming the page, whatever the request or session.
    @Override
    public String getServletInfo() {
        return "Servlet/Page WriteInvoiceVisual";
    }
}
