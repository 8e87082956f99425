/*
 * Returns a block of JavaScript, not an HTML page, that drives an editable table of quantity
 * discounts for one product. The scriptname parameter prefixes every generated function and every
 * element id the script uses, so each copy on a page works on its own table. The functions call
 * one another in a cycle: editing a cell recalculates the stored discount string, which appends a
 * blank row once the last row is filled, which renumbers the rows. The script expects a variable
 * named by the prefix plus DefaultPrice, the helpers filter and todecimal, and $ and $$ to exist
 * on the page.
 */
package unnamed;

import java.io.PrintWriter;

import javax.servlet.annotation.WebServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

@WebServlet(name = "WriteProductRate",urlPatterns = {"/WriteProductRate","/WriteProductRate.jsp","/WriteProductRate.php"})
public class ProductRateServlet  extends BaseServlet{

	// The empty body replaces the inherited redirect handling, so nothing is done for this
	// endpoint when that hook is called.
	@Override
	protected void handleRedirect(HttpServletRequest request, HttpServletResponse response, UserSession user, DatabaseConnection db, int userLevelSN, boolean redirect) {
		//choose to handle or leave blank
	}
	
	// The two pricing functions work in opposite directions from DefaultPrice. editQtyPrice turns
	// the rate cell into a price: a rate of 10 on a default of 200 gives 200 - 0.1*200 = 180,
	// rounded to session.autoPriceDPlaces places. editQtyPrice2 turns the price cell into a rate,
	// first capping the price at the default, so 150 on 200 gives 25. Both stop when the default
	// is zero or less or the row's minimum quantity is 0, and both end by recalculating the table.
	@Override
    public void writePage(HttpServletRequest request, HttpServletResponse response, DatabaseConnection db, UserSession session)  throws java.io.IOException {
        String stmt="";
		String PageName=getScriptName(request);
		PrintWriter out = response.getWriter();
             	setPageHeaders(request,response);
				// addcartrow adds a row only when the last row's minimum quantity is non-zero or
				// the table holds just its header. Each new row's id uses a hidden sixth cell: the
				// last row's counter plus one. Ids therefore stay unique after deletions, while
				// sortcartitem renumbers the visible first cell as 1, 2, 3.
				writeNavigation(request,response,session,db);
		// calcTotal_Vat walks the rows from index 1, skipping the header, and joins each row that
		// has a non-zero minimum quantity as ",qty:rate". Rows of 5 at 10% and 10 at 15% give
		// ",5:10,10:15", which is assigned to the $$ lookup of the prefix plus SDiscount.
		// deletecartitem removes a row by its counter id and recalculates. The closing call seeds
		// the first blank row.
		String name = getParamRaw(request,"scriptname");
		// the name prefixes JavaScript identifiers and element ids, so only identifier characters are kept
		if (name != null) name = name.replaceAll("[^\\p{L}\\p{Nd}_$]", "");
		
		// writes the script for the quantity discount rate table
		writeText(out,"function "+name+"editQtyPrice(ele)\n"
					 +"{\n"
					  +"if("+name+"DefaultPrice<=0) return;\n"
					  +" var actrowc=$(ele).parent().parent().children('td');\n"
					  +" var tqty1=1*filter($(actrowc[1]).children().eq(0).val());\n"
					  +" if(tqty1==0) return;"
					  +" var tqty=filter($(actrowc[2]).children().eq(0).val());\n"
					  +" var newprice= "+name+"DefaultPrice - (tqty/100)*"+name+"DefaultPrice;\n"
					  +" newprice=todecimal(newprice, "+session.autoPriceDPlaces+");\n"
					  +"  $(actrowc[3]).children().eq(0).val(newprice);\n"
					  +"\t"+name+"calcTotal_Vat(true);\n"
				  +"}\n"+
				  "function "+name+"editQtyPrice2(ele)\n"
					 +"{\n"
					  +"if("+name+"DefaultPrice<=0) return;\n"
					  +" var actrowc=$(ele).parent().parent().children('td');\n"
					  +" var tqty1=1*filter($(actrowc[1]).children().eq(0).val());\n"
					  +" if(tqty1==0) return;"
					  +" var tprice=filter($(actrowc[3]).children().eq(0).val());\n"
					  +" if(tprice>"+name+"DefaultPrice) tprice="+name+"DefaultPrice;\n"
					  +" var newrate= (("+name+"DefaultPrice-tprice)/"+name+"DefaultPrice)*100;\n"
					  +" newrate=todecimal(newrate, 2);\n"
					  +"  $(actrowc[2]).children().eq(0).val(newrate);\n"
					  +"\t"+name+"calcTotal_Vat(true);\n"
				  +"}\n"+
				  
		
		"function "+name+"addcartrow(fromblur)\n"+
		"{\n"+
		"\tvar len= $(\"#"+name+"SalesItems\").children().eq(0).children(\"tr\").length;\n"+
		"var textval='1';\n"+
		"if(len>1) try{textval= 1*$(\"#"+name+"SalesItems\").children().eq(0).children(\"tr\").eq(len-1).children('td').eq(1).children().eq(0).val();}catch(exception){}\n"+
		"if( textval!=0){"+
		"\t\n"+
		" var rowlen=0;"+
		" try{rowlen=1*$(\"#"+name+"SalesItems\").children().eq(0).children(\"tr\").eq(len-1).children('td').eq(5).text();}catch(exception){}\n"+//last item = previous length-1 then last data field of that item =5th
		"  rowlen+=1;"+
		"\n"+
		"\t\n"+
		"\t//construct object\n"+
		" var cartitemid='"+name+"item_'+rowlen;"+
		" var cartitem='<tr class=\"item\" id=\"'+cartitemid+'\">';\n"+
		" \n"+
		" cartitem +='<td>'+len+'</td>';//S/N\n"+
		" cartitem +='<td><input class=\"inlineeditor2 \" value=\"\" onblur=\""+name+"calcTotal_Vat(true)\" errmsg=\"Enter the Minimum Qty\" /></td>';//Minimum Qty\n"+
		" cartitem +='<td class=\" \" title=\"Enter the Discount Rate\" ><input class=\"inlineeditor2 \" value=\"0\"  onblur=\""+name+"editQtyPrice(this)\" errmsg=\"Enter the discount rate\"/>%</td>';//Rate\n"+
		" cartitem +='<td title=\"Enter the New Price\"><input class=\"inlineeditor2 \"   onblur=\""+name+"editQtyPrice2(this)\" errmsg=\"Enter the New Price\"/></td>';//New Price\n"+
		" cartitem +='<td><a title=\"Click to remove this item\" onclick=\""+name+"deletecartitem('+rowlen+')\"><img class=\"taskicon\" src=\"res/images/s_error.png\" alt=\"Delete\" /></a></td>';\n"+
		" cartitem +='<td class=\"hide\">'+rowlen+'</td>';//i for porper row numbering\n"+
		" \n"+
		" cartitem +='</tr>';\t\n"+
		" \n"+
		"\t//inject into table object\n"+
		"\t$(\"#"+name+"SalesItems\")"+
		".append(cartitem);\n"+
		"cartitem=null;  \n"+
		" }\n"+
		
		"\t"+name+"sortcartitem();\n"+
		"}\n"+
		
		"function "+name+"calcTotal_Vat(fromblur)\n"+
		"{\n"+
		"\tvar obj= $(\"#"+name+"SalesItems\").children().eq(0).children(\"tr\")\n"+
		"\tvar len=obj.length;\n"+
		"\tvar i=1;"+
		"     var Amount='';\n"+
		"\tobj= $(\"#"+name+"SalesItems\").children().eq(0).children(\"tr\")\n"+
		"\tlen=obj.length;\n"+
		"\ti=1;"+ //start from 1 to avoid the table header it self
		"\tfor(i=1;i<len;i++)//i=1 because of the tble header it self\n"+
		"\t{\n"+
		
		"          var chil=$(obj[i]).children();\n"+
		
		"            var valo=$(chil[1]).children().eq(0).val();\n"+
		"            var valo2=$(chil[2]).children().eq(0).val();\n"+
		"              valo=filter(valo);\n "+
		"              valo2=filter(valo2);\n "+
		"\t\tif(valo!=0) Amount+=','+valo+':'+valo2;\n"+
		"\t}\n"+
		
		
		"        $$('"+name+"SDiscount').value=Amount;"+
		""+name+"addcartrow(fromblur);\n"+
		"}\n"+
		"\n"+
		"function "+name+"deletecartitem(ind)\n"+
		"{\n"+
		"\t//delete item from table \n"+
		"\t$(\"#"+name+"item_\"+ind).remove();\n"+
		"\t\n"+
		"\t"+name+"calcTotal_Vat();\n"+
		"\treturn false;\n"+
		"\t\n"+
		"}\n"+
		
		
		"function "+name+"sortcartitem()\n"+
		"{\n"+
		"\tvar obj= $(\"#"+name+"SalesItems\").children().eq(0).children(\"tr\")\n"+
		"\tvar len=obj.length;\n"+
		"\tvar i=1;\n"+
		"\tfor(i=1;i<len;i++)//i=1 because of the tble header it self\n"+
		"\t{\n"+
		"\t\t$(obj[i]).children()[0].innerHTML=(i);\n"+
		"\t}\n"+
		"}\n"+
		"\n"+
				name + "calcTotal_Vat();\n");
        }

 @Override
    public String getServletInfo() {
        return "Servlet/Page " + "WriteProductRate";
    }
}
