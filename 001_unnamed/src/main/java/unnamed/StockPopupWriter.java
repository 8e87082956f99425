/*
 * Writes the markup for a raw-material stock picker popup: a script block, then a hidden modal div
 * holding a result area and a collapsed search form. Every element id and function name is
 * prefixed with scriptname, so separate pages can embed their own popups without clashing. The
 * form posts to RawM_UsageItemsPopgeter.jsp and renders the reply through RawM_UsageItemsPop.xsl
 * into the contents div.
 */
package unnamed;

import java.io.PrintWriter;

public class StockPopupWriter {

	public StockPopupWriter() {
	}
	
	public static void writeStockPopup(PrintWriter o,UserSession us,String scriptname) {
		 // On document ready, the script makes the scriptname+stockpop div a modal titled from its
		 // title attribute and, after 100 ms, calls formit on the search form whose id is written
		 // below. The ids in the script and the markup must stay in step. The generated callback,
		 // named in the form's callback attribute, tags the first filter header cell. stockclicked
		 // passes the clicked row to the page's scriptname+updatecart, swallowing any error, and
		 // then hides the popup.
		 o.write("<script type=\"text/javascript\">\n" + 
				"//loadJavascript(\"stockpop\",\"res/js/Admin_ServPop.js\");\n" + 
				"\n" + 
				"$(document).ready(function(){\n" + 
				"var tchild=$$('"+scriptname+"stockpop');\n" + 
				"//alert(tchild.title);\n" + 
				"var child=createmodalpopups(tchild.id,tchild.title);\n" + 
				"setTimeout( function () { formit('"+scriptname+"InvoiceSalesItemsPop');}, 100 );\n" + 
				"});\n" + 
				"function "+scriptname+"callback()\n" + 
				"{\n" + 
				"try{\n" + 
				"// advtablesorter thead row2 col3 \n" + 
				" filetr=$('.tableFilter_header',$('#"+scriptname+"stockpopcontents')).children('th').eq(0).children().eq(0);" + 
				"filetr.attr('id','"+scriptname+"DescriptionFilter');\n" + 
				"if(!issmallscreen)  filetr.attr('style','max-width:200px; width:200px');                                \n" + 
				"}catch(error){}\n" + 
				"}\n" + 
				"\n" + 
				"//still going to be challenging for same function loaded multiple times\n" + 
				"function "+scriptname+"stockclicked(tr,type)\n" + 
				"{\n" + 
				"   try{"+scriptname+"updatecart($(tr),type);}catch(exception){}\n" + 
				"\tMDI.get(tr).hide2();\n" + 
				"}\n" + 
				"</script>\n" + 
				"\n");
	        // The search div starts hidden behind a plus icon, and the toggle link pairs it with
	        // the minusst image. The hidden scriptname input lets the getter echo the name back in
	        // its Scriptname element.
	        o.write(new StringBuilder().append("<div title=\" Search/Select Raw Material Stock Item\" id=\"").append(scriptname).append("stockpop\"  class=\"popups stockpop\">").append("\n").append("\n").append("<div class=\"scrolltable\">                 ").append("\n").append("                     ").append("\n").append("<div id=\"").append(scriptname).append("stockpopcontents\" class=\"datatarget\"> </div>    ").append("\n").append("</div>").append("\n")
	        		.append("    <p  class=\"link right  hideonprint\"  title=\"Toggle  Search\" onclick=\"toggle('"+scriptname+"stocksearchid','"+scriptname+"minusst')\"><span >SEARCH/LOAD from Server </span>"
	        +"<img  id=\""+scriptname+"minusst\" src=\"res/images/plus.gif\" alt=\" \" /> </p>").append("\n")
	        		.append("\t<div id=\"").append(scriptname).append("stocksearchid").append("\" class=\"searchdivs\" style=\"display:none\">").append("\n")
	                .append("  <form id=\"").append(scriptname).append("InvoiceSalesItemsPop\" callback=\"").append(scriptname).append("callback\"  method=\"post\"  class=\"right\"  xslt=\"RawM_UsageItemsPop.xsl\" action=\"RawM_UsageItemsPopgeter.jsp\" target=\"").append(scriptname).append("stockpopcontents\">").append("\n")
				
				.append("        <input name=\"scriptname\"  type=\"hidden\"  value=\"").append(scriptname).append("\"   />        ").append("\n")
	                .toString());
	        // The field names ID, Name and WareHouse match the parameters the getter reads.
	        o.write("  <label>Raw Material Stock ID: <input name=\"ID\" type=\"text\"  value=\"\" />  </label>\n");
	        o.write("  <label>Raw Material Name: <input name=\"Name\" type=\"text\"  value=\"\" />  </label>\n" );
	        o.write("  <label>"+us.getWarehouseLabel()+" <input name=\"WareHouse\" type=\"text\"  value=\"\" />  </label>\n");
	        		
	              
	      // Closes the form, the search div and the outer popup div opened above.
	      o.write("    <input type=\"submit\" name=\"formsubmit\"  class=\"Button\" value=\"Fetch Data\" />\n" + 
	      		"  \n" + 
	      		"  </form>\n" + 
	      		"</div>\n" + 
	      		"\n" + 
	      		"\n" + 
	      		"</div>\n" + 
	      		"");
	}
}
