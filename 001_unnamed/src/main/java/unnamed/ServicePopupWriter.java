/*
 * Writes a service search popup and its script to the page: a hidden div holding a search form,
 * and a script that turns the div into a modal on page load. The script also defines
 * `<prefix>serviceclicked(a)`, which copies the cells of a clicked result row into page fields and
 * hides the popup. Every element ID and function name starts with `fictitiousprefix`, so the
 * generated IDs and the page fields they fill must share that prefix. The whole fragment is built
 * in one string and written in a single call.
 */
package unnamed;

import java.io.PrintWriter;

/**
 * Static page/subroutine to dump popup form.
 *
  */

public class ServicePopupWriter
{


public static void writePopup(PrintWriter pw,UserSession user,String fictitiousprefix)
{
String out="";
String scriptname=fictitiousprefix;
{

// On document ready, the div with ID `<prefix>servicepop` is looked up and passed to
// `createmodalpopups` with its title.
out+="<!--<script type=\"text/javascript\" src=\"res/js/Admin_ServPop.js\"></script>-->\n"+
        "<script type=\"text/javascript\">\n"+
       
"//loadJavascript(\"servicepop\",\"res/js/Admin_ServPop.js\");\n\n"+
"$(document).ready(function(){\n"+
"var tchild=$$('"+scriptname+"servicepop');\n"+
"//alert(tchild.title);\n"+
"var child=createmodalpopups(tchild.id,tchild.title);\n"+

"});\n";
out+="\n";
out+="//still going to be challenging for same function loaded multiple times\n";
// Expects row cells in this order: 0 ID, 1 and 2 joined for the base price, 2 alone for UnitPrice
// and 3 the description.
out+="function "+scriptname+"serviceclicked(a)\n";
out+="{\n";
out+="children=$(a).children(\"td\");\n";
out+="\n";
// Each target is filled only if an element with that prefixed ID exists, and ProductID is cleared
// so that a chosen service replaces any chosen product.
out+="if($$(\""+scriptname+"ServiceID\")) $$(\""+scriptname+"ServiceID\").value=children[0].innerHTML+\"\";\n";
out+="if($$(\""+scriptname+"ProductID\")) $$(\""+scriptname+"ProductID\").value='';\n";
out+="\n";

out+="if($$(\""+scriptname+"Description\")) \n";
out+="{\n";
// Input elements receive the text as their value, and any other element receives it as innerHTML.
out+="if($$(\""+scriptname+"Description\").tagName.toLowerCase()==\"input\")\n";
out+="$$(\""+scriptname+"Description\").value=children[3].innerHTML+\"\";\n";
out+="else $$(\""+scriptname+"Description\").innerHTML=children[3].innerHTML+\"\";\n";
out+="}\n";
out+="\n";

out+="if($$(\""+scriptname+"BaseUnitPrice\"))\n";
out+="\t{\n";
out+="\tif($$(\""+scriptname+"BaseUnitPrice\").tagName.toLowerCase()==\"input\")\n";
out+="\t\t{\n";
out+="\t\t$$(\""+scriptname+"BaseUnitPrice\").value=children[1].innerHTML+\" \"+children[2].innerHTML+\"\"\n";
	
out+="\t\t}\n";
out+="\telse\n";
out+="\t\t{\n";
out+="\t\t$$(\""+scriptname+"BaseUnitPrice\").innerHTML=children[1].innerHTML+\" \"+children[2].innerHTML+\"\"\n";
	
out+="\t\t}\n";
// UnitPrice is written only inside the BaseUnitPrice branch and has no existence check of its own.
out+="      $$(\""+scriptname+"UnitPrice\").value=children[2].innerHTML; \n";
out+="\t}\n";
// Hides the popup that contains the clicked row.
out+="\tMDI.get(a).hide();\n";
out+="}\n";
out+="</script>\n";

out+="\n";
out+="\n";
out+="\n";
// This ID must match the `$$` lookup in the ready handler, or the modal is never created.
out+="<div title=\" Search/Select A     "+user.getServiceLabel()+"\" id=\""+fictitiousprefix+"servicepop\"  class=\"popups servicepop\">\n";
out+="\n";
// The toggle shows or hides the search div and swaps the minus icon; `fictitiousprefix` and
// `scriptname` hold the same value, so both built IDs match.
out+="<div class=\"scrolltable\">                 \n"+
"    <p  class=\"link right  hideonprint\"  title=\"Toggle  Search\" onclick=\"toggle('"+scriptname+"servicesearchid"+"','"+fictitiousprefix+"minusss1"+"')\"><span >SEARCH/LOAD from Server </span><img  id=\""+scriptname+"minusss1"+"\" src=\"res/images/minus.gif\" alt=\" \" /> </p>\n"+
"\t<div id=\""+scriptname+"servicesearchid"+"\" class=\"searchdivs\" style=\" \">\n"+
"      <form  class=\"right\"   method=\"post\" xslt=\""+"Admin_ServPop.xsl"+"\"  action=\""+"Admin_ServPopgetter.jsp\" target=\""+scriptname+"servicepopcontents\" name=\"servicesearchform\">\n"+
"             \t\n";
out+="              <label>"+user.getServiceLabel()+" ID: <input name=\"ID\"  type=\"text\"  size=\"15\"  />     </label>\n";
out+="              \n";

out+="             \n";
out+="              \n";
// The hidden `scriptname` field sends the prefix along with each search.
out+="        <input name=\"scriptname\"  type=\"hidden\"  value=\""+
scriptname+
"\"   />        \n";
out+="        <label>Price: <input name=\"Price\"  type=\"text\"   />  </label>\n";
 out+="\n";
 out+="              <label>"+user.getServiceLabel()+" Name: <input name=\"Name\"  type=\"text\"   />  </label>\n";
 out+="                 \n";
 out+="              \n";
 out+="                <label><span class=\"DescriptionLabel\" ></span>: <input name=\"Description\"  type=\"text\"   />  </label>\n";
  out+="              \n";
  out+="                   \n"+
 "        <input type=\"submit\" name=\"servicesubmit\"  class=\"Button\" value=\"Fetch Data\"   />\n";
  out+="              \n";
  out+="      </form>\n";
  out+="</div>\n"+
  "            <div id=\""+scriptname+"servicepopcontents\" class=\"popdatatarget\" ></div>\n"+
  "            \n"+
  "</div>\n"+
  "\n";
out+="\n";


out+="</div>\n";
pw.write(out);

}
return;
}

}
