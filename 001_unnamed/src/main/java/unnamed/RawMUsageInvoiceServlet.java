/*
 * Builds and serves, instead of a page, the JavaScript that runs a raw material usage entry form
 * in the browser. The scriptname parameter is cut down by scriptPrefix to identifier characters
 * and put in front of every generated function name, global and element id, so names made with
 * different prefixes do not collide. renderInvoiceScript first runs the inherited request,
 * response and user setup, then builds the whole script in one StringBuilder and passes it to
 * writeOutput in a single call. In the browser the script keeps a cart table that always ends in a
 * blank row, fills rows from a stock popup, and posts the batch as one request.
 */
package unnamed;

import java.io.IOException;
import java.io.PrintWriter;

import javax.servlet.annotation.WebServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Three URL patterns, including ones ending in .jsp and .php, map to this one servlet, so each of
 * those paths returns the same generated script.
 */
@WebServlet(name = "WriteRawMUsageInvoice", urlPatterns = {"/WriteRawMUsageInvoice", "/WriteRawMUsageInvoice.jsp", "/WriteRawMUsageInvoice.php"})
public class RawMUsageInvoiceServlet extends BaseServlet {

    @Override
    public void renderInvoiceScript(HttpServletRequest request, HttpServletResponse response, DatabaseConnection conn, UserSession user) throws IOException {
        String result = "";
        // Runs before the writer is taken and before any parameter is read.
        initRequest(request);

        PrintWriter out = response.getWriter();
        setupResponse(request, response);

        // Runs after the response setup and before any script text is built.
        loadUserContext(request, response, user, conn);
        // spN goes in front of every generated identifier. For example, scriptname "raw-use 1"
        // gives "rawuse1", so the form id becomes rawuse1invoiceform and the validator becomes
        // rawuse1Validate. If the parameter resolves to null, the helper returns null and
        // StringBuilder.append writes the text "null" in its place, which gives ids such as
        // nullinvoiceform.
        String spN = scriptPrefix(getParam(request, "scriptname"));

        String $localstore = "";
        // client-side script for the raw material usage form; every function and element id is prefixed with spN
        StringBuilder s = new StringBuilder();
        // Validate needs at least three rows under the first child of SalesItems: the header, one
        // chosen item, and the blank row that addcartrow keeps at the end. writeInvoice skips rows
        // whose hidden stock id cell (column 5) is empty. For each remaining row it writes three
        // lines: the stock id, the quantity input, then the description cell, a space and the
        // notes input. Items are joined by a newline, so two items give "12\n3\nBolt / W1
        // spare\n15\n1\nNut / W1 ". Items is sent as the row count minus the header row. Buttons
        // stay disabled and links hidden until the reply arrives.
        s.append("//var sn=0;\n").
                append("var ").append(spN).append("activerow=null;\n").
                append("function ").append(spN).append("Validate()\n").
                append("{\n").
                append("\tvar items=  $(\"#").append(spN).append("SalesItems\").children().eq(0).children(\"tr\")\n").
                append("\tvar len=items.length;\n").
                append("\tif (len<3) {alert('At least 1 Item  must be  in the Cart.');return false;}\n").
                append("\tif(!formvalid($('#").append(spN).append("invoiceform'))) return false;\n").
                append("if(!confirm('About to execute Raw Material Usage Entry\\n SHOULD I CONTINUE ?')) return;\n").
                append("\t").append(spN).append("writeInvoice();\n").
                append("}\n").
                append("\n").
                append("function ").append(spN).append("writeInvoice()\n").append("{\n").
                append("        resetErr_Msg($('#").append(spN).append("invoiceform'));").
                append("\t//disable buttons controls\n").
                append("\t$('.Button',$('#").append(spN).append("invoiceform')).each(function(){this.disabled=true;$(this).addClass('busy');});\n").
                append("\t $('a',$('#").append(spN).append("invoiceform')).each(function (){$(this).hide()}); \n").
                append("\t\n").
                append("\tvar items=  $(\"#").append(spN).append("SalesItems\").children().eq(0).children(\"tr\")\n").
                append("\tvar len=items.length;\n").
                append("\tvar itemsdata=\"\";\n").
                append("\tvar i=1;\n").
                append("\tfor(i=1;i<len;i++)//i=1 because of the table header it self\n").
                append("\t{\n").
                append("\t\tvar sitem=$(items[i]).children();\n").
                append("               if(sitem[5].innerHTML=='') continue;\n").
                append("\t\tif(itemsdata!=\"\") itemsdata+=\"\\n\";//new line\n").
                append("\t\titemsdata+=\"\" + sitem[5].innerHTML+\"\\n\";\n").
                append("\t\titemsdata+=\"\" + $(sitem[3]).children().eq(0).val() +\"\\n\";\n").
                append("\t        itemsdata+=\"\" + sitem[1].innerHTML +\" \"+$(sitem[2]).children().eq(0).val() + \"\";\n").
                append("\t}\n").
                append("  \n").
                append("\t\t\n").
                append("\t\tvar obj={\t\t\t\n").
                append("\t\t  LastUpdate:").append(spN).append("lastupdate,\n").
                append("                BatchRefNo:$$$('").append(spN).append("BatchRefNo'),\n").
                append("                ANotes:$$$('").append(spN).append("ANotes'),\n").
                append("                DateTime:$$$('").append(spN).append("f_date_e'),\n").
                append("                save:1,\n").
                append("                Items:(len-1),\n").
                append("                ItemsData:itemsdata\n").
                append("\t\t\t};\n").
                append("\n").
                append("\t\t//alert('about to send Invoce'+obj.length);\n").
                append("\t$.post(").append(spN).append("submiturl, obj,\n").
                append("\t\t  function(data)\n").
                append("\t\t  {\n").
                append("\t\t\t\n").
                append("\t\t\t//enable buttons controls\n").
                append("\t\t\t$('.Button' ,$('#").append(spN).append("invoiceform')).each(function (){this.disabled=false;$(this).removeClass('busy');});   \n").
                append("\t\t\t$('a',$('#").append(spN).append("invoiceform')).each(function (){$(this).show()}); \n").
                append("\t\t\t\n").
                append("\t\t\t//alert(data);\n").
                append("\t\t\tvar root = data.getElementsByTagName('reply').item(0);\n").
                append("\t\t\t//OrgDetails\n").
                append("\t\t\tif(root!=null)\n").
                append("\t\t\t{\n").
                append("\t\t\t\n").
                append("\t\t\t\tvar status=root.getAttribute('Status');\n").
                append("\t\t\t\tif(status!=\"1\") \n").
                append("\t\t\t\t{\n").
                append(" if(status==\"-1\"){ relogin();return;}").
                append("                                      showError($$('").append(spN).append("invoiceform'),unescape(root.getAttribute('Error')));\n").
                append("\t\t\t\t\treturn;\n").
                append("\t\t\t\t}\n").
                append(" ").append(spN).append("lastupdate=root.getAttribute('LastUpdate');\n").
                append(" var uss = data.getElementsByTagName('US');\n").
                append("if(uss.length>0){").
                append("        var i=0;\n").
                append("        for (i=0;i<uss.length;i++)\n").
                append("        {\n").
                append("            var us=uss[i];\n").
                append("            var id_=us.getAttribute('I');\n").
                append("            var Q_=us.getAttribute('Q');\n").
                append("           try{  $('table.stock_rawpoptable tr.R__'+id_).children().eq(2).text(Q_);}catch(exception){}\n").
                append("        }\n").
                append("}\n").
                append("try{").
                append("\t\t\t\tvar InvoiceID=root.getAttribute('InvoiceID');\n").
                append("\t\t\t\tvar BatchID=root.getAttribute('BatchID');\n").
                append(spN).append("callprint(BatchID);\n").
                append("}catch(exception){}").
                append("showSuccesMsg($$('").append(spN).append("invoiceform'),root.getAttribute('Msg')+\" <a onclick='").append(spN).append("callprint(\"+BatchID+\"); return false;'>Open For Print </a>\");\n").
                append("\t\t\t\t\n").
                append("\t\t\t\t//reset invoice\n").
                append("\t\t\t\t").append(spN).append("resetform();\n").
                append("\t\t\t\t\n").
                append("\n").
                append("\t\t\t\n").
                append("\t\t\t}\n").
                append("\t\t\telse {showErrorAlert(\"Error Occured Accessing The Server\")}\n").
                append("\t\t\t\n").
                append("\t\t\t\n").
                append("\t\t\t\t\n").
                append("\t    },\"xml\"\n").
                append("\t \n").
                append("\t  );\n").
                append("\t//alert('Finished Invoce');\n").
                append("\t\n").
                append("}\n").
                append("\n").
                append("function ").append(spN).append("callprint(BatchID)\n").
                append("{\n").
                append("\t\t\t\tloadPrintPop(\"RawM_StockUsagePrinter.jsp?BatchID=\"+BatchID,\"Print Batched Entries:\"+BatchID);\n").
                append("}\n").
                append("function ").append(spN).append("editQtyPrice(ele)\n").
                append("{\n").
                append(" var  actrowc=$(ele).parent().parent().children('td');\n").
                append(" var tqty=$(actrowc[3]).children().eq(0).val();").
                append(" if(actrowc[8].innerHTML=='1' &&  tqty > (actrowc[6].innerHTML*1)){ alert('UnitsInStock: '+actrowc[6].innerHTML+' of Stock Item: '+unescape(actrowc[1].innerHTML)+' \\nis lesser than the specified  Qty: '+tqty+'\\n Form Submition will not execute!'); }\n").
                append("}\n").
                append("function ").append(spN).append("showItemSelector(td)\n").
                append("{\n").
                append("try{").append("        $$('").append(spN).append("DescriptionFilter').focus();\n").
                append("     if($(td).text()!='Click to select an item') $('#").append(spN).append("DescriptionFilter').val($(td).text());").
                append("      else $('#").append(spN).append("DescriptionFilter').val('');\n").
                append("         $('#").append(spN).append("DescriptionFilter').change().keyup();").
                append("        }catch(exception){}\n").append(spN).append("activerow=$(td).parent();").append("var cellp=$(td).offset();\n").
                append("var tdheight=20;").append("cellp.left=cellp.left-15;").
                append("showpopup2(td,'stockpop',cellp.left,cellp.top+tdheight);").
                append("try{").
                append("if(!issmallscreen && user.isbhtml)  window.scrollTo(cellp.left,cellp.top+120); \n").
                append("      $$('").append(spN).append("DescriptionFilter').focus();\n").
                append("        }catch(exception){}\n").
                append(" return false;").
                append("}\n").
                append("function ").append(spN).append("addprodrequrement()").
                append("{\n").
                append("    var sele=$$('").append(spN).append("ProductionRequirement'); ").
                append("   var qty=$$$('").append(spN).append("QtyP'); ").
                append(" if(sele.value=='' || qty=='' || qty==0) return false;").
                append("var name= sele.options[sele.selectedIndex].attributes['name'].nodeValue;").
                append("var measure= sele.options[sele.selectedIndex].attributes['measure'].nodeValue;").
                append("var baseqty= sele.options[sele.selectedIndex].attributes['baseqty'].nodeValue;").
                append("var rids= sele.options[sele.selectedIndex].attributes['rids'].nodeValue;").
                append("var rqtys= sele.options[sele.selectedIndex].attributes['rqtys'].nodeValue;").
                append("       var rids_=rids.split(',');\n").
                append("       var rqtys_=rqtys.split(',');\n").
                append("       var $len=rids_.length;\n").
                append("       var $i;\n").
                append("      var ratio=qty/baseqty;\n").
                append("      for($i=0;$i<$len;$i++)\n").
                append("      {\n").
                append(spN).append("activerow.children('td').eq(3).children().eq(0).val(todecimal(ratio*rqtys_[$i],2));").
                append("$('tr.RID__'+rids_[$i],$('#").append(spN).append("stockpopcontents')).eq(0).click();").
                append("      }\n").
                append("if($$$('").append(spN).append("ANotes')=='') $$('").append(spN).append("ANotes').value='For: '+qty+measure+' of '+name; ").
                append(" else $$('").append(spN).append("ANotes').value+=', '+qty+measure+' of '+name; ").
                append(" return false;").
                append("}\n").
                append("function ").append(spN).append("selectsearchstockid(ele,qty)").append("{\n").
                append("        //alert('Entere tr.R__'+$$$('").append(spN).append("SearchStockID'));\n").
                append(spN).append("activerow.children('td').eq(3).children().eq(0).val(qty.value);").
                append("$('tr.R__'+$(ele).val(),$('#").append(spN).append("stockpopcontents')).eq(0).click();").
                append("qty.value='1';\n").
                append("ele.value='';\n").
                append("ele.focus();\n").
                append("}\n").
                append("function ").append(spN).append("updatecart(tr)\n").
                append("{\n").
                append("\t//alert('add called');\n").
                append("\t//confirm customer selected so that T.currency shows with input controls\n").
                append("\t//update object\n").
                append(" var actrowc=").append(spN).append("activerow.children('td');\n").
                append(" var datarowc=tr.children('td');\n").
                append("$(actrowc[3]).children().eq(0).addClass('valid');\n").
                append("$(actrowc[3]).children().eq(1).text(datarowc[4].innerHTML);").
                append("var aqty=datarowc[2].innerHTML*1; if(aqty>0 && aqty<1)$(actrowc[3]).children().eq(0).val(aqty);//fractions\n").
                append("var tqty=$(actrowc[3]).children().eq(0).val();").
                append(" if( tqty > (datarowc[2].innerHTML*1) ){ alert('UnitsInStock: '+datarowc[2].innerHTML+' of Stock Item: '+unescape(datarowc[0].innerHTML)+' \\nis lesser than the specified  Qty: '+tqty+'\\n Form Submition will not execute!'); return; }\n").
                append(" actrowc[1].innerHTML=datarowc[0].innerHTML+' / '+datarowc[3].innerHTML;//Description/Warehouse\n").
                append(" actrowc[5].innerHTML=datarowc[1].innerHTML;//Service/StockID\n").
                append("").
                append(" actrowc[6].innerHTML=datarowc[2].innerHTML;//UnistInStock\n").
                append(" actrowc[8].innerHTML=1;//updated\n").
                append(" \n").
                append("actrowc=datarowc=null;\n").
                append(spN).append("addcartrow();").
                append("}\n").
                append("function ").append(spN).append("addcartrow()\n").
                append("{\n").
                append("\t//alert('add cartrow called');\n").
                append("\tvar len= $(\"#").append(spN).append("SalesItems\").children().eq(0).children(\"tr\").length;\n").
                append("var textval='1';\n").
                append("if(len>1) try{textval= $(\"#").append(spN).append("SalesItems\").children().eq(0).children(\"tr\").eq(len-1).children('td').eq(5).text();}catch(exception){}\n").
                append("if( textval!=''){").
                append("\t\n").
                append(" var rowlen=0;").
                append(" try{rowlen=1*$(\"#").append(spN).append("SalesItems\").children().eq(0).children(\"tr\").eq(len-1).children('td').eq(7).text();}catch(exception){}\n").
                append("  rowlen+=1;").
                append("\n").
                append("\t\n").
                append("\t//construct object\n").
                append(" var cartitemid='").append(spN).append("item_'+rowlen;").
                append(" var cartitem='<tr class=\"item\" id=\"'+cartitemid+'\">';\n").
                append(" \n").
                append(" cartitem +='<td>'+len+'</td>';//S/N\n").
                append(" cartitem +='<td class=\"link \" title=\"Click to select an item or update it if selected\" onclick=\"").append(spN).append("showItemSelector(this)\">Click to select an item</td>';//Description\n").
                append(" cartitem +='<td class=\" \" title=\"Edit addon notes\"  ><input class=\"inlineeditor\" maxlength=\"50\" /></td>';//Notes\n").
                append(" cartitem +='<td class=\" \" title=\"Edit the Quantity\" ><input class=\"inlineeditor2\" value=\"\" errmsg=\"Enter the quantity\" onblur=\"").append(spN).append("editQtyPrice(this)\"/><span></span></td>';//Qty\n").
                append(" cartitem +='<td><a title=\"Click to remove this item\" onclick=\"").append(spN).append("deletecartitem('+rowlen+')\"><img class=\"taskicon\" src=\"res/images/s_error.png\" alt=\"Delete\" /></a></td>';\n").
                append(" cartitem +='<td class=\"hide\"></td>';//Service/StockID\n").
                append(" cartitem +='<td class=\"hide\">0</td>';//UnitsInStock\n").
                append(" cartitem +='<td class=\"hide\">'+rowlen+'</td>';//i for porper row numbering\n").
                append(" cartitem +='<td class=\"hide\">0</td>';//empty record\n").
                append(" \n").
                append(" cartitem +='</tr>';\t\n").
                append(" \n").
                append("\t//inject into table object\n").
                append("\t$(\"#").append(spN).append("SalesItems\").append(cartitem);\n").
                append("cartitem=null;  \n").
                append("$('.keydivfocused',$('#").append(spN).append("invoiceform')).removeClass('keydivfocused');\n").
                append("$('#'+cartitemid).children('td').eq(1).addClass('keydivfocused').prev().removeClass('keydivfocused');\n").
                append(" }\n").
                append("\t").append(spN).append("sortcartitem();\n").
                append("}\n").
                append("function ").append(spN).append("deletecartitem(ind)\n").
                append("{\n").
                append("\t//delete item from table \n").
                append("\t$(\"#").append(spN).append("item_\"+ind).remove();\n").
                append("\t\n").
                append(spN).append("addcartrow();\n").
                append("\treturn false;\n").
                append("\t\n").
                append("}\n").
                append("function ").append(spN).append("resetform()\n").
                append("{\n").
                append("\t//alert('called');\n").
                append("   $$('").append(spN).append("BatchRefNo').value='';\n").
                append("   $$('").append(spN).append("ANotes').value='';\n").
                append("\t$(\" .item\",$(\"#").append(spN).append("SalesItems\")).remove();\n").
                append(spN).append("addcartrow();").
                append("}\n").
                append("\n").
                append("\n").
                append("function ").append(spN).append("sortcartitem()\n").
                append("{\n").
                append("//get number of children in SaleItems\n").
                append("\tvar obj= $(\"#").append(spN).append("SalesItems\").children().eq(0).children(\"tr\")\n").
                append("\tvar len=obj.length;\n").
                append("\tvar i=1;\n").
                append("      var $j=0;\n").
                append("\tfor(i=1;i<len;i++)//i=1 because of the tble header it self\n").
                append("\t{\n").
                append("\t\t$(obj[i]).children()[0].innerHTML=(i);\n").
                append("\t\tif($j==1) \n").
                append("\t\t{\t\t\t$j=0;\t$(obj[i]).addClass('odd').removeClass('even');\t\t}\n").
                append("\t\telse {\t\t\t$j=1;\t\t\t$(obj[i]).addClass('even').removeClass('odd');\t\t}\n").
                append("\t}\n").
                append(spN);
        // These lines end sortcartitem, which numbers column 0 from 1 and alternates the even and
        // odd classes, by pointing activerow at the last row. The script then calls addcartrow
        // once when it loads, so the form starts with a blank row. addcartrow appends a row only
        // when the last row's stock id cell has text. The new row's id suffix is the last row's
        // hidden column 7 plus one (a last value of 4 gives item_5), so ids stay distinct after
        // deletecartitem. updatecart copies a popup row's description, warehouse, stock id and
        // units in stock into activerow. It stops early if the quantity exceeds stock.
        writeOutput(out, s.append("activerow=$(obj[len-1]);").
                append("}\n").
                append("\n").
                append(spN).append("addcartrow();\n").
                toString());

    }

    // Keeps letters and digits as judged by Character.isLetterOrDigit, so Unicode letters count
    // too, along with underscore and dollar, and drops every other character without a
    // replacement. For example, "a.b c" becomes "abc". The order of the kept characters is
    // preserved. An input made only of dropped characters yields an empty prefix, so the generated
    // names become plain Validate, invoiceform and so on.
    private static String scriptPrefix(String name) {
        // Null is returned as is rather than raising an error, and the caller appends it.
        if (name == null) {
            return null;
        }
        // The capacity is the input length because filtering can only shorten the text.
        StringBuilder b = new StringBuilder(name.length());
        for (int i = 0; i < name.length(); i++) {
            char c = name.charAt(i);
            if (Character.isLetterOrDigit(c) || c == '_' || c == '$') {
                b.append(c);
            }
        }
        return b.toString();
    }

    // Returns a fixed description that names the servlet's mapping.
    @Override
    public String getServletInfo() {
        return "Servlet/Page WriteRawMUsageInvoice";
    }

}
