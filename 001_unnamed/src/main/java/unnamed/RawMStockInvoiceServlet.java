/*
 * Serves the browser JavaScript that drives a raw-material intake invoice form. Every global
 * variable, function name and element id in that script is prefixed with the cleaned scriptname
 * request parameter, so that several copies of the form can share one page. processRequest runs
 * the base-class request, response and session steps in a fixed order, builds the whole script in
 * one StringBuilder and passes it to writeOut. In the browser, the script keeps a cart table,
 * totals its rows, posts them to RawM_StockIntakeReg.jsp and handles the XML reply.
 * identifierPrefix cuts the parameter down to identifier characters before it is spliced in.
 */
package unnamed;

import java.io.IOException;
import java.io.PrintWriter;

import javax.servlet.ServletException;
import javax.servlet.annotation.WebServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Servlet/Page WriteRawMStockInvoice
 */
@WebServlet(name = "WriteRawMStockInvoice", urlPatterns =
{
    "/WriteRawMStockInvoice",
    "/WriteRawMStockInvoice.jsp",
    "/WriteRawMStockInvoice.php"
})
public class RawMStockInvoiceServlet extends BaseServlet
{

    // Each cart row in the generated script has nine cells: serial number, description, quantity
    // input, unit cost input, hidden selling-price input, total, delete link, hidden raw material
    // id, and hidden row counter. Most script functions reach these cells by position, so a change
    // to the row markup in addcartrow must be matched in Validate, writeInvoice, editQtyPrice,
    // updatecart and calcTotal_Vat. Rows count from index 1 because row 0 of the SalesItems table
    // is its header.
    @Override
    public void processRequest(HttpServletRequest request, HttpServletResponse response,
            DatabaseConnection con, UserSession userSession)
            throws IOException, ServletException
    {
        // The script Validate function first runs formvalid on the form. It then treats the cart
        // as empty when the table has at most two rows and the first data row has no raw material
        // id, or when Total is blank or "0". After that it asks the user to confirm, showing the
        // currency symbol, the total and the supplier details, and only then calls writeInvoice.
        String tstr = "";
        // The request is initialised before the writer is fetched and before the response is
        // initialised. The session check is the last step before the script is produced.
        initRequest(request);
        // This writer receives the finished script through writeOut. Nothing else is written to it
        // in this method.
        PrintWriter out = response.getWriter();
        // In the generated writeInvoice, every data row that has a raw material id adds four
        // newline-separated values: id, quantity, filtered unit cost and filtered selling price.
        // Rows are joined by one more newline, so two filled rows produce eight lines. Items is
        // sent as the table length minus one, which counts every data row, including the trailing
        // blank row that addcartrow keeps.
        initResponse(request, response);
        // checkSession gets the response and the database connection as well as the session. The
        // script is built only once this call has returned.
        checkSession(request, response, userSession, con);

        // The cleaned prefix is glued directly in front of names, so "inv" yields invValidate,
        // invactiverow and the selector #invSalesItems. If the parameter is null, identifierPrefix
        // returns null, and Java string concatenation and StringBuilder.append then write the text
        // "null" as the prefix.
        String sn = identifierPrefix(getParam(request, "scriptname"));

        // writes the client-side script of the raw material intake invoice form
        writeOut(out, new StringBuilder(
                "//var sn=0;\n"
                + "var " + sn + "activerow=null;\n"
                + "var " + sn + "submiturl=\"RawM_StockIntakeReg.jsp\";\n"
                + "function " + sn + "Validate()\n"
                + "{\n"
                + "\t\n"
                + "\t\n"
                + "\t\n"
                + "    var items=  $(\"#" + sn + "SalesItems\").children().eq(0).children(\"tr\")\n"
                + "\tvar len=items.length;\n"
                + "     var  sitem=$(items[1]).children();\n"
                + "\tif(!formvalid($('#" + sn + "invoiceform'))) return false;\n"
                + "\tif ((len<=2 && sitem[7].innerHTML=='' )|| $$$('" + sn + "Total')==\"\" || $$$('" + sn + "Total')==\"0\") {alert('At least 1 Item  must be in the Cart.');return false;}\n"
                + "   var " + sn + "labela='a RawMaterial Intake';\n"
                + "\tif(!confirm('About to execute '+" + sn + "labela+' Transaction of Amount: '+getcomboattr($$('" + sn + "CurrencyID'),'valuesymbol')+' '+$$$('" + sn + "Total')"
                + "        +'\\n from Supplier:\\n ID: '"
                + "        +$$$('" + sn + "SupplierID')+'\\n'"
                + "        +$('#" + sn + "supplierinfo').text()+'\\n SHOULD I CONTINUE ?'"
                + "        )) return;\n"
                + "\t" + sn + "writeInvoice();\n"
                + "}\n"
                + "\n"
                + "function " + sn + "writeInvoice()\n"
                + "{\n"
                + "        resetErr_Msg($('#" + sn + "invoiceform'));"
                + "\t//disable buttons controls\n"
                + "\t$('.Button',$('#" + sn + "invoiceform')).each(function(){this.disabled=true;$(this).addClass('busy');});\n"
                + "\t $('a',$('#" + sn + "invoiceform')).each(function (){$(this).hide()}); \n"
                + "\t\n"
                + "\tvar items=  $(\"#" + sn + "SalesItems\").children().eq(0).children(\"tr\")\n"
                + "\tvar len=items.length;\n"
                + "\tvar itemsdata=\"\";\n"
                + "\tvar i=1;\n"
                + "\tfor(i=1;i<len;i++)//i=1 because of the table header it self\n"
                + "\t{\n"
                + "\t\tvar sitem=$(items[i]).children();\n"
                + "               if(sitem[7].innerHTML=='') continue;\n"
                + "\t\tif(itemsdata!=\"\") itemsdata+=\"\\n\";//new line\n"
                + "\t\titemsdata+=\"\" + sitem[7].innerHTML+\"\\n\";\n"
                + "\t\titemsdata+=\"\" + $(sitem[2]).children().eq(0).val() +\"\\n\";\n"
                + "\t\titemsdata+=\"\" + filter($(sitem[3]).children().eq(0).val())+\"\\n\";\n"
                + "\t\titemsdata+=\"\" + filter($(sitem[4]).children().eq(0).val())+\"\";\n"
                + "\t}\n"
                + "   //  alert(itemsdata);\n"
                + "  \n"
                + "\tTheTotal= filter($$$('" + sn + "Total'));\n"
                + "\t\t\n"
                + "\t\tvar obj={\t\t\t\n"
                + "\t\t  LastUpdate:" + sn + "lastupdate,\n"
                + "                BatchRefNo:$$$('" + sn + "BatchRefNo'),\n"
                + "                DatePurchased:$$$('" + sn + "DatePurchased'),\n"
                + "                SupplierID:$$$('" + sn + "SupplierID'),\n"
                + "                WareHouseID:$$$('" + sn + "WareHouseID'),\n"
                + "                Currency:$$$('" + sn + "CurrencyID'),\n"
                + "                ToGCRate:$$$('" + sn + "ToGCRate'),\n"
                + "                SupplierPurchase:TheTotal,\n"
                + "                SupplierAmount:$$$('" + sn + "Paid'),\n"
                + "                ANotes:$$$('" + sn + "ANotes'),\n"
                + "                save:1,\n"
                + "                Items:(len-1),\n"
                + "                ItemsData:itemsdata\n"
                + "\t\t\t};\n"
                + "\n"
                + "            if($$('" + sn + "WriteExpense1').checked)  obj.WriteExpense1=1;\n"
                + "           else  obj.WriteExpense1=0;\n"
                + " //categorization\n"
                + "            if($$('" + sn + "CategoryID'))\n"
                + "            {\n"
                + "           // alert($$('" + sn + "CategoryID').value);\n"
                + "            obj.CategoryID=$$$('" + sn + "CategoryID');\n"
                + "            }\n"
                + "           //subcategorization\n"
                + "            if($$('" + sn + "SubCategoryID'))\n"
                + "            {\n"
                + "           // alert($$('" + sn + "SubCategoryID').value);\n"
                + "            obj.SubCategoryID=$$$('" + sn + "SubCategoryID');\n"
                + "            }\n"
                + "        \t\n"
                + "\t\t//alert('about to send Invoce'+obj.length);\n"
                + "\t$.post(" + sn + "submiturl, obj,\n"
                + "\t\t  function(data)\n"
                + "\t\t  {\n"
                + "\t\t\t\n"
                + "\t\t\t//enable buttons controls\n"
                + "\t\t\t$('.Button' ,$('#" + sn + "invoiceform')).each(function (){this.disabled=false;$(this).removeClass('busy');});   \n"
                + "\t\t\t$('a',$('#" + sn + "invoiceform')).each(function (){$(this).show()}); \n"
                + "\t\t\t\n"
                + "\t\t\t//alert(data);\n"
                + "\t\t\tvar root = data.getElementsByTagName('reply').item(0);\n"
                + "\t\t\t//OrgDetails\n"
                + "\t\t\tif(root!=null)\n"
                + "\t\t\t{\n"
                + "\t\t\t\n"
                + "\t\t\t\tvar status=root.getAttribute('Status');\n"
                + "\t\t\t\tif(status!=\"1\") \n"
                + "\t\t\t\t{\n"
                + " if(status==\"-1\"){ relogin();return;}"
                + "                                      showError($$('" + sn + "invoiceform'),unescape(root.getAttribute('Error')));\n"
                + "\t\t\t\t\treturn;\n"
                + "\t\t\t\t}\n"
                + " " + sn + "lastupdate=root.getAttribute('LastUpdate');\n"
                + "      var uss = data.getElementsByTagName('USU');\n"
                + "if(uss.length>0){"
                + "        var i=0;\n"
                + "        for (i=0;i<uss.length;i++)\n"
                + "        {\n"
                + "            var us=uss[i];\n"
                + "            var id_=us.getAttribute('I');\n"
                + "            var ld_=us.getAttribute('LD');\n"
                + "            var cb_=us.getAttribute('CB');\n"
                + "            var cl_=us.getAttribute('CL');\n"
                + "              \n"
                + "           try{ var ther=$('table.supplierpoptable tr.R_'+id_).children(); ther.eq(4).text(ld_);ther.eq(5).text(cb_);ther.eq(6).text(cl_);}catch(exception){}\n"
                + "        }\n"
                + "}\n"
                + "\t\t\t\tvar InvoiceID=root.getAttribute('InvoiceID');\n"
                + "\t\t\t\tvar BatchID=root.getAttribute('BatchID');\n"
                + "try{" + sn + "callprint(BatchID);\n"
                + "}catch(exception){}"
                + "                              showSuccesMsg($$('" + sn + "invoiceform')," + "\"RawMaterial Intakes with Batch/Ref-No: \"+InvoiceID+\"\\n Successfully Registered\"+\" <a onclick='" + sn + "callprint(\"+BatchID+\"); return false;'>Open For Print </a>\"" + ");\n"
                + "\t\t\t\t\n"
                + "\t\t\t\t//reset invoice\n"
                + "\t\t\t\t" + sn + "resetform();\n"
                + "\t\t\t\t\n"
                + "\n"
                + "\t\t\t\n"
                + "\t\t\t}\n"
                + "\t\t\telse {showErrorAlert(" + "\"Error Occured Accessing The Server\")}\n"
                + "\t\t\t\n"
                + "\t\t\t\n"
                + "\t\t\t\t\n"
                + "\t    },\"xml\"\n"
                + "\t \n"
                + "\t  );\n"
                + "\t//alert('Finished Invoce');\n"
                + "\t\n"
                + "}\n"
                + "\n"
                + "function " + sn + "callprint(BatchID)\n"
                + "{\n"
                + "\t\t\t\tloadPrintPop(\"RawM_StockIntakePrinter.jsp?BatchID=\"+BatchID,\"Print Batched Entries:\"+BatchID);\n"
                + "}\n"
                + "function " + sn + "editQtyPrice(ele)\n"
                + "{\n"
                + " var actrowc=$(ele).parent().parent().children('td');\n"
                + " var tqty=$(actrowc[2]).children().eq(0).val();"
                + "   actrowc[5].innerHTML= getcomboattr($$('" + sn + "CurrencyID'),'valuesymbol')+' '+format( tqty*filter($(actrowc[3]).children().eq(0).val())) ;//Total\n"
                + "\t" + sn + "calcTotal_Vat(true);\n"
                + "}\n"
                + "function " + sn + "showItemSelector(td)\n"
                + "{\n"
                + "try{" + "        $$('" + sn + "DescriptionFilter').focus();\n"
                + "      if($(td).text()!='Click to select an item')$('#" + sn + "DescriptionFilter').val($(td).text());"
                + "      else $('#" + sn + "DescriptionFilter').val('');\n"
                + "         $('#" + sn + "DescriptionFilter').change().keyup();"
                + "     }catch(exception){}\n"
                + sn + "activerow=$(td).parent();"
                + "var cellp=$(td).offset();\n"
                + "var tdheight=20;"
                + "cellp.left=cellp.left-15;"
                + "showpopup2(td,'productpop',cellp.left,cellp.top+tdheight);"
                + "try{"
                + "if(!issmallscreen && user.isbhtml)  window.scrollTo(cellp.left,cellp.top+120); \n"
                + "      $$('" + sn + "DescriptionFilter').focus();\n"
                + "    }catch(exception){}\n"
                + "}\n"
                + "function " + sn + "updatecart(tr)\n"
                + "{\n"
                + "\t//alert('add called');\n"
                + "\t//confirm customer selected so that T.currency shows with input controls\n"
                + "\tif ($$$('" + sn + "SupplierID')==\"\") {alert('Select s supplier  First'); return;}\n"
                + "\t//update object\n"
                + " var actrowc=" + sn + "activerow.children('td');\n"
                + " var datarowc=tr.children('td');\n"
                + "$(actrowc[2]).children().eq(1).text(datarowc[3].innerHTML);"
                + " actrowc[1].innerHTML=datarowc[0].innerHTML;//Description\n"
                + "$(actrowc[2]).children().eq(0).addClass('valid');\n"
                + "$(actrowc[3]).children().eq(0).addClass('valid');\n"
                + " var unitcprice=filter(datarowc[2].innerHTML)/getcomboattr($$('" + sn + "CurrencyID'),'togcrate');\n"
                + " if(unitcprice>0) $(actrowc[3]).children().eq(0).val(format(unitcprice));//UnitPrice\n"
                + " actrowc[7].innerHTML=datarowc[1].innerHTML;//RawMaterialID\n"
                + "if($(actrowc[3]).children().eq(0).val()=='0') $(actrowc[3]).children().eq(0).val('');\n"
                + "//if($(actrowc[4]).children().eq(0).val()=='0') $(actrowc[4]).children().eq(0).val('');\n"
                + "").append(sn).append("editQtyPrice($(actrowc[3]).children().eq(0));\n"
        + " \n"
        + "actrowc=datarowc=null;\n"
        + "}\n"
        + " //alert('')\n"
        + "function ").append(sn).append("addcartrow(fromblur)\n").append("{\n").append("\tvar len= $(\"#").append(sn).append("SalesItems\").children().eq(0).children(\"tr\").length;\n")
        .append("var textval='1';\n")
        .append("if(len>1) try{textval= $(\"#").append(sn).append("SalesItems\").children().eq(0).children(\"tr\").eq(len-1).children('td').eq(7).text();}catch(exception){}\n")
        .append("if( textval!=''){").append("\t\n")
        .append(" var rowlen=0;").append(" try{rowlen=1*$(\"#").append(sn).append("SalesItems\").children().eq(0).children(\"tr\").eq(len-1).children('td').eq(8).text();}catch(exception){}\n").append("   rowlen+=1;")
        .append("\n").append("\t\n")
        .append("\t//construct object\n")
        .append(" var cartitemid='").append(sn).append("item_'+rowlen;")
        .append(" var cartitem='<tr class=\"item\" id=\"'+cartitemid+'\">';\n").append(" \n").append(" cartitem +='<td>'+len+'</td>';//S/N\n")
        .append(" cartitem +='<td class=\"link \" title=\"Click to select an item or update it if selected\" onclick=\"").append(sn).append("showItemSelector(this)\">Click to select an item</td>';//Description\n")
        .append(" cartitem +='<td class=\" \" title=\"Edit the Quantity\" ><input class=\"inlineeditor2 \" errmsg=\"Enter the quantity purchased\" value=\"\" onblur=\"").append(sn).append("editQtyPrice(this)\"/><span></span></td>';//Qty\n")
        .append(" cartitem +='<td class=\" \" title=\"Edit the Unit Cost Price\" ><input class=\"inlineeditor  \" errmsg=\"Enter the Unit Cost Price\" value=\"\" ").append("").append(" onblur=\"").append(sn).append("editQtyPrice(this)\"/></td>';//UnitCostPrice\n")
        .append(" cartitem +='<td class=\"hide \" title=\"Edit the Unit Selling Price\" ><input class=\"inlineeditor  \" errmsg=\"Enter the Unit Selling Price\" value=\"\"  /></td>';//UnitSellingPrice\n")
        .append(" cartitem +='<td></td>';//Total\n")
        .append(" cartitem +='<td><a title=\"Click to remove this item\" onclick=\"").append(sn).append("deletecartitem('+rowlen+')\"><img class=\"taskicon\" src=\"res/images/s_error.png\" alt=\"Delete\" /></a></td>';\n")
        .append(" cartitem +='<td class=\"hide\"></td>';//RawMaterialID\n")
        .append(" cartitem +='<td class=\"hide\">'+rowlen+'</td>';//i for porper row numbering\n")
        .append(" \n")
        .append(" cartitem +='</tr>';\t\n")
        .append(" \n")
        .append("\t//inject into table object\n")
        .append("\t$(\"#").append(sn).append("SalesItems\").append(cartitem);\n")
        .append("cartitem=null;  \n")
        .append("$('.keydivfocused',$('#").append(sn).append("invoiceform')).removeClass('keydivfocused');\n")
        .append("$('#'+cartitemid).children('td').eq(1).addClass('keydivfocused').prev().removeClass('keydivfocused');\n")
        .append(" }\n")
        .append("\t").append(sn).append("sortcartitem();\n").append("}\n")
        .append("function ").append(sn).append("calcTotal_Vat(fromblur)\n").append("{\n")
        .append("\tvar obj= $(\"#").append(sn).append("SalesItems\").children().eq(0).children(\"tr\")\n")
        .append("\tvar len=obj.length;\n")
        .append("\tvar i=1;").append(" var Amount=0;\n")
        .append("\tfor(i=1;i<len;i++)//i=1 because of the tble header it self\n")
        .append("\t{\n")
        .append("\t\tAmount+=(1*filter($(obj[i]).children()[5].innerHTML));\n")
        .append("\t}\n")
        .append("  $$('").append(sn).append("Total').value=Amount;\n")
        .append("        $$('").append(sn).append("Total').value=format($$$('").append(sn).append("Total'));")
        .append(sn).append("addcartrow(fromblur);").append("}\n")
        .append("\n")
        .append("function ").append(sn).append("deletecartitem(ind)\n")
        .append("{\n")
        .append("\t//delete item from table \n")
        .append("\t$(\"#").append(sn).append("item_\"+ind).remove();\n")
        .append("\t\n")
        .append("\t").append(sn).append("calcTotal_Vat();\n")
        .append("\treturn false;\n")
        .append("\t\n")
        .append("}\n")
        .append("function ").append(sn).append("resetform()\n")
        .append("{\n")
        .append("\t//alert('called');\n")
        .append("\t$(\" .item\",$(\"#").append(sn).append("SalesItems\")).remove();\n")
        .append("   $$('").append(sn).append("BatchRefNo').value='';\n")
        .append("   $$('").append(sn).append("ANotes').value='';\n")
        .append("\t$$('").append(sn).append("Total').value=\"\";\n")
        .append("  $$('").append(sn).append("Paid').value=\"0\";\n")
        .append(sn).append("addcartrow();")
        .append("}\n")
        .append("\n")
        .append("\n")
        .append("function ").append(sn).append("sortcartitem()\n")
        .append("{\n")
        .append("//get number of children in SaleItems\n")
        .append("\tvar obj= $(\"#").append(sn).append("SalesItems\").children().eq(0).children(\"tr\")\n")
        .append("\tvar len=obj.length;\n")
        .append("\tvar i=1;\n").append("      var $j=0;\n").append("\tfor(i=1;i<len;i++)//i=1 because of the tble header it self\n")
        .append("\t{\n")
        .append("\t\t$(obj[i]).children()[0].innerHTML=(i);\n")
        .append("\t\tif($j==1) \n")
        .append("\t\t{\t\t\t$j=0;\t$(obj[i]).addClass('odd').removeClass('even');\t\t}\n")
        .append("\t\telse {\t\t\t$j=1;\t\t\t$(obj[i]).addClass('even').removeClass('odd');\t\t}\n")
        .append("\t}\n")
        .append("}\n")
        .append("\n").append(sn).append("addcartrow();\n").toString());
    }

    // Keeps a character only if Java counts it as an identifier part and not as an ignorable one.
    // The result therefore holds letters, digits, underscore, dollar sign and similar characters,
    // in their original order. For example, "inv 2'x" becomes "inv2x", and an input made only of
    // punctuation becomes the empty string.
    private static String identifierPrefix(String value)
    {
        // A null parameter is passed straight back rather than turned into an empty prefix, so
        // callers receive null.
        if (value == null)
        {
            // In the generated reply handler, a Status of "-1" calls relogin and any other value
            // except "1" shows the unescaped Error attribute. When Status is "1", LastUpdate is
            // stored for the next post, and each USU element rewrites cells 4 to 6 of the matching
            // supplier popup row. The handler then opens the print popup for BatchID and resets
            // the form.
            return null;
        }
        // The capacity is the input length because the loop only drops characters and never adds
        // any, so the result is never longer than the input.
        StringBuilder b = new StringBuilder(value.length());
        // The loop walks UTF-16 code units one at a time. A character outside the Basic
        // Multilingual Plane arrives as two surrogate halves, and neither half counts as an
        // identifier part, so such characters are dropped.
        for (int i = 0; i < value.length(); i++)
        {
            // In the generated updatecart, the row being filled is the one showItemSelector last
            // stored in activerow, so the selector must run first. The unit price is the picked
            // price divided by the currency's togcrate attribute; a price of 100 at a rate of 2
            // fills in 50, and a result of zero or less leaves the field as it was.
            char c = value.charAt(i);
            // Ignorable characters, such as most control and format characters, pass
            // isJavaIdentifierPart but are excluded by the second test. Only characters that
            // visibly belong in a name survive into the script.
            if (Character.isJavaIdentifierPart(c) && !Character.isIdentifierIgnorable(c))
            {
                // In the generated addcartrow, a new blank row is added only when the last row
                // already has a raw material id, or when the table holds just its header. The new
                // row's id comes from the previous row's hidden counter plus one, so ids stay
                // unique after deletions even though sortcartitem renumbers the visible serials.
                b.append(c);
            }
        }
        return b.toString();
    }

    // Returns the same label as the servlet name in the WebServlet annotation above the class.
    @Override
    public String getServletInfo()
    {
        // In the generated calcTotal_Vat, the Total field is the sum of each row's total cell, and
        // editQtyPrice fills that cell as quantity times unit cost. A quantity of 3 at 2.50 adds
        // 7.5. The function ends by calling addcartrow, and the script's last statement also calls
        // addcartrow, so the page opens with one blank row.
        return "Servlet/Page WriteRawMStockInvoice";
    }
}
