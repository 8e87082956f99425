/*
 * Emits the JavaScript that drives a bulk stock transfer cart between two warehouses, rather than
 * an HTML page. The Java side only fixes a prefix from the scriptname request parameter, sets
 * no-cache headers, writes navigation and then writes one script. In the browser, cart rows are
 * added, filled from a stock popup, renumbered and deleted. On submit, the script checks both
 * warehouses and the cart, serialises the rows, posts them to StockTransferBulk.jsp and reads an
 * XML reply. The function names, globals and element ids it uses all carry the same prefix.
 */
package unnamed;

import java.io.IOException;
import java.io.PrintWriter;

import javax.servlet.ServletException;
import javax.servlet.annotation.WebServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Answers the bare name and its .jsp and .php forms.
 */
@WebServlet(name = "WriteStockTransfer", urlPatterns = {"/WriteStockTransfer", "/WriteStockTransfer.jsp", "/WriteStockTransfer.php"})
public class WriteStockTransfer extends BaseServlet
{


	// Overridden with an empty body, so this page takes no action in this redirect hook.
	@Override
	protected void handleRedirect(HttpServletRequest request,
			HttpServletResponse response, UserSession userSession,
			DatabaseConnection dbConnection, int UID, boolean ItemExists) {

	}

        // <editor-fold defaultstate="collapsed" desc="Write Page">
	@Override
	public void writePage(HttpServletRequest request, HttpServletResponse response, DatabaseConnection dbConnection,
		 										UserSession userSession)throws ServletException, IOException
	{
		 String SelectedLoc="";
		 String CostingType="";
		 getScriptName(request);
		 // the cart's names take the prefix of the page that loads this script (it sends it as scriptname)
		 setScriptName(request, String.valueOf(getParamRaw(request, "scriptname")).replaceAll("[^A-Za-z0-9_$]", ""));
		 // The prefix set above keeps only letters, digits, underscore and dollar, the characters
		 // allowed in a JavaScript identifier. For example, "inv-1" becomes "inv1", which can then
		 // safely start names such as inv1Validate and inv1activerow.
		 PrintWriter out = response.getWriter();
		 // Set before any output, while headers can still change.
		 setNoCache(request, response);




        	// Written before the script text, so the navigation output comes first in the
        	// response.
        	writeNavigation(request, response, userSession, dbConnection);



                  				//  Page Content Starts Here ---------------------------


                  	// -----------------------------------------------
                  	// Writing out the javascript that drives the transfer cart


         	String scriptname= getScriptName(request);
		 // Each cart row is a tr with eight cells: 0 serial number, 1 description link, 2 remark
		 // input, 3 quantity input, 4 units in stock, 5 delete link, 6 hidden StockID and 7 hidden
		 // row counter. Row 0 of the SalesItems table is the header. Validate, writeInvoice and
		 // updatecart all read these positions, so changing the layout means changing every index.
		 // A row counts as an item only when cell 6 holds a StockID.
		 writeContent(out,"//var sn=0;\n"+
			 "var "+scriptname+"activerow=null;\n"+
			 "var "+scriptname+"submiturl=\"StockTransferBulk.jsp\";\n"+
			 "function "+scriptname+"Validate()\n"+
			  "{\n"+
			  "\tif ($$$('"+scriptname+"WareHouseID')==\"\" ) {alert('Select the  source "
			  				+ userSession.getWarehouseLabel()+"\\'s ID by clicking on the select button');return false;}\n"+
			  "\tif ($$$('"+scriptname+"DestWareHouseID')==\"\" ) {alert('Select the  destination "
			  			+ userSession.getWarehouseLabel()+"\\'s ID by clicking on the select button');return false;}\n"+
			  "\tif ($$$('"+scriptname+"WareHouseID')==$$$('"+scriptname+"DestWareHouseID')) "
			  		+ "{alert('Source "+userSession.getWarehouseLabel()+" and destination "+userSession.getWarehouseLabel()+" are the same  ');"
			  				+ "return false;}\n"+
			  "\t\n"+
			  "\t\n"+
			  "\t\n"+
                          "    var items=  $(\"#"+scriptname+"SalesItems\").children().eq(0).children(\"tr\")\n"+
			  "\tvar len=items.length;\n"+
                          "var sitem=$(items[1]).children();\n"+
			  "\tif(!formvalid($('#"+scriptname+"invoiceform'))) return false;\n"+
			  "\tif ((len<=2 && sitem[6].innerHTML=='' )) "
			  			+ "{alert('At least 1 Item  must be in the Cart.');return false;}\n"+
			  "\tif(!confirm('About to execute bulk stock transfer.\\nSHOULD I CONTINUE ?')) return;\n"+
			  "\t"+scriptname+"writeInvoice();\n"+
			  "}\n"+
			  "\n"+
			  "function "+scriptname+"writeInvoice()\n"+
			  "{\n"+
                          "        resetErr_Msg($('#"+scriptname+"invoiceform'));"+
			  "\t//disable buttons controls\n"+
			  "\t$('.Button',$('#"+scriptname+"invoiceform')).each(function(){this.disabled=true;$(this).addClass('busy');});\n"+
			  "\t $('a',$('#"+scriptname+"invoiceform')).each(function (){$(this).hide()}); \n"+
			  "\t\n"+
			  "\tvar items=  $(\"#"+scriptname+"SalesItems\").children().eq(0).children(\"tr\")\n"+
			  "\tvar len=items.length;\n"+
			  "\tvar itemsdata=\"\";\n"+
			  "\tvar itemcount=0;\n"+
			  "\tvar i=1;\n"+
			  "\tfor(i=1;i<len;i++)//i=1 because of the table header it self\n"+
			  "\t{\n"+
                          "\t\tvar sitem=$(items[i]).children();\n"+
                          "               if(sitem[6].innerHTML=='') continue;\n"+
                          "\t\titemcount++;\n"+
                          "\t\tif(itemsdata!=\"\") itemsdata+=\"\\n\";//new line\n"+
			  "\t\titemsdata+=\"\" + sitem[6].innerHTML+\"\\n\";\n"+
			  "\t\titemsdata+=\"\" + $(sitem[3]).children().eq(0).val() +\"\\n\";\n"+
			  "\t\titemsdata+=\"\" + $(sitem[2]).children().eq(0).val()+\"_\";\n"+
			  "\t}\n"+
                          "   //  alert(itemsdata);\n"+
			  "  \n"+
			  "\tTheTotal= filter($$$('"+scriptname+"Total'));\n"+
			  "\t\t\n"+
			  "\t\tvar obj={\t\t\t\n"+
			  "\t\t  LastUpdate:"+scriptname+"lastupdate,\n"+
                          "                DestWareHouseID:$$$('"+scriptname+"DestWareHouseID'),\n"+
			  "                WareHouseID:$$$('"+scriptname+"WareHouseID'),\n"+
                          "                save:1,\n"+
			  "                Items:itemcount,\n"+
			  "                ItemsData:itemsdata\n"+
			  "\t\t\t};\n"+
			  "\t\t//alert('about to send Invoce'+obj.length);\n"+
			  "\t$.post("+scriptname+"submiturl, obj,\n"+
			  "\t\t  function(data)\n"+
			  "\t\t  {\n"+
			  "\t\t\t\n"+
			  "\t\t\t//enable buttons controls\n"+
			  "\t\t\t$('.Button' ,$('#"+scriptname+"invoiceform')).each(function (){this.disabled=false;$(this).removeClass('busy');});   \n"+
			  "\t\t\t$('a',$('#"+scriptname+"invoiceform')).each(function (){$(this).show()}); \n"+
			  "\t\t\t\n"+
			  "\t\t\t//alert(data);\n"+
			  "\t\t\tvar root = data.getElementsByTagName('reply').item(0);\n"+
			  "\t\t\t//OrgDetails\n"+
			  "\t\t\tif(root!=null)\n"+
			  "\t\t\t{\n"+
			  "\t\t\t\n"+
			  "\t\t\t\tvar status=root.getAttribute('Status');\n"+
			  "\t\t\t\tif(status!=\"1\") \n"+
			  "\t\t\t\t{\n"+
                         " if(status==\"-1\"){ relogin();return;}"+
			  "                                      showError($$('"+scriptname+"invoiceform'),unescape(root.getAttribute('Error')));\n"+
			  "\t\t\t\t\treturn;\n"+
			  "\t\t\t\t}\n"+
                         " "+scriptname+"lastupdate=root.getAttribute('LastUpdate');\n"+
                            " var uss = data.getElementsByTagName('US');\n"+
                        "if(uss.length>0){"+
                        "        var i=0;\n"+
                        "        for (i=0;i<uss.length;i++)\n"+
                        "        {\n"+
                        "            var us=uss[i];\n"+
                        "            var id_=us.getAttribute('I');\n"+
                        "            var Q_=us.getAttribute('Q');\n"+
                        "           try{  "+
                        " $('table.stockpoptable tr.R_s_'+id_).each(function(){"+
                        " $(this).children().eq(2).text(Q_);"+
                        "});"+
                        "}catch(exception){}\n"+
                        "        }\n"+
                        "}\n"+
			  "\t\t\t\tvar IDs=root.getAttribute('IDs');\n"+
			  "\t\t\t\tvar addmsg=root.getAttribute('Msg');\n"+
			  "try{"+
			  "\t\t\t\talert(\"Stock Transfers with IDs: \"+IDs+\"\\n Successfully Done\");\n"+
			  "}catch(exception){}"+
                            "                              showSuccesMsg($$('"+scriptname+"invoiceform'),\"Stock Transfers with IDs: \"+IDs+\"\\n Successfully Done\");\n"+
			  "\t\t\t\t\n"+
			  "\t\t\t\t"+scriptname+"resetform();\n"+
			  "\t\t\t\t\n"+
			  "\n"+
			  "\t\t\t\n"+
			  "\t\t\t}\n"+
			  "\t\t\telse {showErrorAlert(\"Error Occured Accessing The Server\")}\n"+
			  "\t\t\t\n"+
			  "\t\t\t\n"+
			  "\t\t\t\t\n"+
			  "\t    },\"xml\"\n"+
			  "\t \n"+
			  "\t  );\n"+
			  "\t\n"+
			  "}\n"+
			  "\n"+
			  "function "+scriptname+"showItemSelector(td)\n"+
			  "{\n"+
			"try{"+
			  	"$$('"+scriptname+"DescriptionFilter').focus();\n"+
                          "    if($(td).text()!='Click to select an item')  $('#"+scriptname+"DescriptionFilter').val($(td).text());"+
                          "      else $('#"+scriptname+"DescriptionFilter').val('');\n"+
                          "         $('#"+scriptname+"DescriptionFilter').change().keyup();"+
                          "}catch(exception){}\n"+
                          	scriptname+"activerow=$(td).parent();"+
			  "var cellp=$(td).offset();\n"+
			  "var tdheight=20;"+
		 	 "cellp.left=cellp.left-15;"+
                         "showpopup2(td,'stockpop',cellp.left,cellp.top+tdheight);"+
			 "try{"+
                         "if(!issmallscreen && user.isbhtml)  window.scrollTo(cellp.left,cellp.top+120); \n"+
                         "$$('"+scriptname+"DescriptionFilter').focus();\n"+
			"}catch(exception){}\n"+
			 "}\n"+
			 "function "+scriptname+"updatecart(tr)\n"+
			 "{\n"+
			 "\t//alert('add called');\n"+
			 "\t//confirm customer selected so that T.currency shows with input controls\n"+
			 "\tif ($$$('"+scriptname+"DestWareHouseID')==\"\") "
			 		+ "{alert('Select a destination "+userSession.getWarehouseLabel()+"  First'); return;}\n"+
			 "\t//update object\n"+
			 " var actrowc="+scriptname+"activerow.children('td');\n"+
	                 " var datarowc=tr.children('td');\n"+
	                 " actrowc[1].innerHTML=datarowc[0].innerHTML;//Description\n"+
			 "$(actrowc[2]).children().eq(0).addClass('valid');\n"+
			 "$(actrowc[3]).children().eq(0).addClass('valid');\n"+
	                 " actrowc[4].innerHTML=datarowc[2].innerHTML;//units in stock\n"+
	                 " actrowc[6].innerHTML=datarowc[1].innerHTML;//StockID\n"+
			 "actrowc=datarowc=null;\n"+
			 scriptname+"addcartrow(false);"+
			 "}\n"+
			 "function "+scriptname+"addcartrow(fromblur)\n"+
			 "{\n"+
			 "\tvar len= $(\"#"+scriptname+"SalesItems\").children().eq(0).children(\"tr\").length;\n"+
			 "var textval='1';\n"+
			 "if(len>1) try{textval= $(\"#"+scriptname+"SalesItems\").children().eq(0).children(\"tr\").eq(len-1).children('td').eq(6).text();}catch(exception){}\n"+
			 "if( textval!=''){"+
			 "\t\n"+
			 " var rowlen=0;"+
			 " try{rowlen=1*$(\"#"+scriptname+"SalesItems\").children().eq(0).children(\"tr\").eq(len-1).children('td').eq(7).text();}catch(exception){}\n"+
			 "  rowlen+=1;"+
			 "\n"+
			 "\t\n"+
			 "\t//construct object\n"+
			 " var cartitemid='"+scriptname+"item_'+rowlen;"+
			 " var cartitem='<tr class=\"item\" id=\"'+cartitemid+'\">';\n"+
			 " \n"+
			 " cartitem +='<td>'+len+'</td>';//S/N\n"+
			 " cartitem +='<td class=\"link \" title=\"Click to select an item or update it if selected\" onclick=\""+scriptname+"showItemSelector(this)\">Click to select an item</td>';//Description\n"+
			 " cartitem +='<td class=\" \" title=\"Remarks\" ><input class=\"inlineeditor \" maxlength=\"200\" errmsg=\"Enter the remark \" value=\"\" /></td>';//Notes\n"+
			 " cartitem +='<td class=\" \" title=\"Enter the Quantity\" ><input class=\"inlineeditor2  numeric\" errmsg=\"Enter the quantity \" value=\"\" /><span></span></td>';//Qty\n"+
			 " cartitem +='<td></td>';//Units in stock\n"+
			 " cartitem +='<td><a title=\"Click to remove this item\" onclick=\""+scriptname+"deletecartitem('+rowlen+')\"><img class=\"taskicon\" src=\"res/images/s_error.png\" alt=\"Delete\" /></a></td>';\n"+
			 " cartitem +='<td class=\"hide\"></td>';//StockID\n"+
			 " cartitem +='<td class=\"hide\">'+rowlen+'</td>';//i for porper row numbering\n"+
			 " \n"+
			 " cartitem +='</tr>';\t\n"+
			 " \n"+
			 "\t//inject into table object\n"+
			 "\t$(\"#"+scriptname+"SalesItems\").append(cartitem);\n"+
			 "cartitem=null;  \n"+
			 "$('.keydivfocused',$('#"+scriptname+"invoiceform')).removeClass('keydivfocused');\n"+
			 "$('#'+cartitemid).children('td').eq(1).addClass('keydivfocused').prev().removeClass('keydivfocused');\n"+
			 " }\n"+
			 "\t"+scriptname+"sortcartitem();\n"+
			 "}\n"+
			 "function "+scriptname+"deletecartitem(ind)\n"+
			 "{\n"+
			 "\t//delete item from table \n"+
			 "\t$(\"#"+scriptname+"item_\"+ind).remove();\n"+
			 "\t\n"+
			 scriptname+"addcartrow(false);"+
			 "\treturn false;\n"+
			 "\t\n"+
			 "}\n"+
			 "function "+scriptname+"resetform()\n"+
			 "{\n"+
			 "\t//alert('called');\n"+
			 "\t$(\" .item\",$(\"#"+scriptname+"SalesItems\")).remove();\n"+
			 scriptname+"addcartrow();"+
			 "  if($$('"+scriptname+"DestWareHouseID'))    $$('"+scriptname+"DestWareHouseID').value=''; \n"+
			 "  if($$('"+scriptname+"warehouseinfo'))    $('#"+scriptname+"warehouseinfo2').html(''); \n"+
			 "}\n"+
			 "\n"+
			 "\n"+
			 "function "+scriptname+"sortcartitem()\n"+
			 "{\n"+
			 "//get number of children in SaleItems\n"+
			 "\tvar obj= $(\"#"+scriptname+"SalesItems\").children().eq(0).children(\"tr\")\n"+
			 "\tvar len=obj.length;\n"+
			 "\tvar i=1;\n"+
			 "      var $j=0;\n"+
			 "\tfor(i=1;i<len;i++)//i=1 because of the tble header it self\n"+
			 "\t{\n"+
			 "\t\t$(obj[i]).children()[0].innerHTML=(i);\n"+
			 "\t}\n"+
			 scriptname+"activerow=$(obj[len-1]);"+
			 "}\n"+
			 "\n"+
			 scriptname+"addcartrow();\n");








			 //  Page Content ends Here ---------------------------

	}

// </editor-fold>
	@Override
	public String getServletInfo()
	{
		// Returns the name of this page for servlet info.
		return "Servlet/Page WriteInvoice";
	}
}
