/*
 * Builds a popup for searching and picking services as one string and writes it to the given
 * writer. Its search form posts ID, Price, Name, Description and a hidden scriptname to
 * Admin_ServPopgetter.jsp, with the popup's contents div as target. The embedded script reads the
 * checkboxes with class acc inside that div. On document ready it turns the div into a modal popup
 * and adds selectall, unselectall and update. The first two set every matching checkbox and then
 * call update, which copies the checked ids into the comma-separated value of the element whose id
 * is scriptname plus ServiceID, if that element exists.
 */
package unnamed;

import java.io.PrintWriter;

/**
 * Holds no state. Its only member is a static writer, and every element id it emits is prefixed
 * with the scriptname argument, so popups written with different scriptnames get distinct ids.
 */
public class ServicePopupRenderer {
    /**
     * Writes the service search/select popup together with the script that
     * keeps the ServiceID field in sync with the checked rows.
     */
    public static void writeServicePopup(PrintWriter out, UserSession session, String scriptname) {
        // update wraps the field's list as ,a,,b, so each id is fenced by its own commas. It
        // removes ,id, for every acc checkbox and appends it again only if the box is checked,
        // then strips the outer commas and rejoins on single commas. For field 3,7 with 7
        // unchecked and 9 checked, ,3,,7, becomes ,3, then ,3,,9, then 3,,9 and finally 3,9. For
        // an empty field with 5 checked, the data starts as ,, and ends as ,5, which is why a
        // leading comma is removed to give 5.
        out.write(
                "<div title=\" Search/Select A     " + session.getServiceLabel() + "\" id=\"" + scriptname + "servicepop2\"  class=\"popups servicepop2\">\n" +
                " \n" +
                " <div class=\"scrolltable\">                 \n" +
                "    <p  class=\"link right  hideonprint\"  title=\"Toggle  Search\" onclick=\"toggle('" + scriptname + "servicesearchid2','" +
                scriptname + "minusss2')\"><span >SEARCH/LOAD from Server </span><img  id=\"" + scriptname +
                "minusss2\" src=\"res/images/minus.gif\" alt=\" \" /> </p>\n" +
                "\t<div id=\"" + scriptname + "servicesearchid2" + "\" class=\"searchdivs\" style=\" \">\n" +
                "       <form  class=\"right\"   method=\"post\" xslt=\"Admin_ServPop2.xsl\"  action=\"Admin_ServPopgetter.jsp\" target=\"" + scriptname +
                "servicepopcontents2\" name=\"servicesearchform\">\n" +
                "              \t\n" +
                "               <label>" + session.getServiceLabel() +
                " ID: <input name=\"ID\"  type=\"text\"  size=\"15\"  />     </label>\n" +
                "               \n" +
                "         <input name=\"scriptname\"  type=\"hidden\"  value=\"" + scriptname + "\"   />        \n" +
                "         <label>Price: <input name=\"Price\"  type=\"text\"   />  </label>\n" +
                " \n" +
                "               <label> " + session.getServiceLabel() + " Name: <input name=\"Name\"  type=\"text\"   />  </label>\n" +
                "                  \n" +
                "               \n" +
                "                 <label><span class=\"DescriptionLabel\" ></span>: <input name=\"Description\"  type=\"text\"   />  </label>\n" +
                "               \n" +
                "                    \n" +
                "         <input type=\"submit\" name=\"servicesubmit\"  class=\"Button\" value=\"Fetch Data\"   />\n" +
                "               \n" +
                "       </form>\n" +
                "</div>\n" +
                "       <a href=\"#\"  onclick=\"MDI.get(this).selectall('acc')\" title=\"Select all\"><input  type=\"checkbox\"  checked=\"checked\" disabled=\"disabled\" />Select All</a> ::: <a href=\"#\" onclick=\"MDI.get(this).unselectall('acc')\" title=\"Un-select all\"><input  type=\"checkbox\"   disabled=\"disabled\" /> Un-select All</a>\n" +
                "             <div id=\"" + scriptname +
                "servicepopcontents2\" class=\"popdatatarget\"></div>\n" +
                "       <p class=\"right\" ><input type=\"button\"  onclick=\"MDI.get(this).minimize()\" value=\"Ok/Close\" class=\"Button\"/>  </p>     \n" +
                " </div>\n" +
                " \n" +
                " \n" +
                " </div>\n" +
                " <script type=\"text/javascript\">\n" +
                " $(document).ready(function(){\n" +
                " var tchild=$$('" + scriptname + "servicepop2');\n" +
                " //alert(tchild.title);\n" +
                " var child=createmodalpopups(tchild.id,tchild.title);\n" +
                " \n" +
                " ///extend this popup with the function to avoid conflict\n" +
                " \n" +
                " \t\tjQuery.extend(child, {\n" +
                " \n" +
                " \t\t\t\t\tselectall: function (classN)\n" +
                " \t\t\t\t\t{\n" +
                " \t\t\t\t\t$('.'+classN,$('#" + scriptname +
                "servicepopcontents2')).each(function(){ this.checked=true; });\n" +
                " \t\t\t\t\t//$('.'+class).checked=true;\n" +
                " \t\t\t\t\tthis.update();\n" +
                " \t\t\t\t\t}\n" +
                " \t\t\t\t\t,\n" +
                " \t\t\t\t\tunselectall:function (classN)\n" +
                " \t\t\t\t\t{\n" +
                " \t\t\t\t\t$('.'+classN,$('#" + scriptname +
                "servicepopcontents2')).each(function(){ this.checked=false; });\n" +
                " \t\t\t\t\t//$('.'+class).checked=false;\n" +
                " \t\t\t\t\tthis.update();\n" +
                " \t\t\t\t\t}\n" +
                " \t\t\t\t\t,\n" +
                " \t\t\t\t\tupdate:function ()\n" +
                " \t\t\t\t\t{\n" +
                " \t\t\t\t\t\t\n" +
                " \t\t\t\t\t\tif($$('" + scriptname + "ServiceID'))\n" +
                " \t\t\t\t\t\t{\n" +
                " \t\t\t\t\t\t//alert('called');\n" +
                " \t\t\t\t\t\t\t\n" +
                " \t\t\t\t\t\t\t\n" +
                " \t\t\t\t\t\t\t/*$(\".acc\",$('#" + scriptname + "servicepopcontents2')).each(function()\n" +
                " \t\t\t\t\t\t\t{\n" +
                " \t\t\t\t\t\t\t\tvar id=this.value;\n" +
                " \t\t\t\t\t\t\t\t//id= $( $(this).parents('tr')[0] ) .children('td')[].innerHTML+\"\";\n" +
                " \t\t\t\t\t\t\t\t//alert(id);\n" +
                " \t\t\t\t\t\t\t\tvar data=new String($$('" + scriptname +
                "ServiceID').value);\n" +
                " \t\t\t\t\t\t\t\t\n" +
                " \t\t\t\t\t\t\t\t\tvar  temp=data.split(\",\");\n" +
                " \t\t\t\t\t\t\t\t\tvar  temp2=new Array();\n" +
                " \t\t\t\t\t\t\t\t\t var  k=temp.length;\n" +
                " \t\t\t\t\t\t\t\t\t var i=0;\n" +
                " \t\t\t\t\t\t\t\t\t  for (i=0;i<k;i++)\n" +
                " \t\t\t\t\t\t\t\t\t  {\n" +
                " \t\t\t\t\t\t\t\t\t\tif(temp[i]!=id  ) temp2.push(temp[i]+\"\");//keep other things\n" +
                " \t\t\t\t\t\t\t\t\t\t//else if(temp[i]==id && !this.checked ) continue;//remove me if am unchecked\n" +
                " \t\t\t\t\t\t\t\t\t\t\n" +
                " \t\t\t\t\t\t\t\t\t  }\n" +
                " \t\t\t\t\t\t\t\t\t  $$('" + scriptname + "ServiceID').value=temp2.join(\",\");\n" +
                " \t\t\t\t\t\t\t\t\t if(this.checked) //add me if am checked\n" +
                " \t\t\t\t\t\t\t\t\t {\t\tif($$('" + scriptname + "ServiceID').value==\"\") $$('" + scriptname +
                "ServiceID').value=id;\telse $$('" + scriptname + "ServiceID').value=$$('" + scriptname +
                "ServiceID').value+\",\"+id;}\n" +
                " \t\t\t\t\t\t\t\t\n" +
                " \t\t\t\t\t\t\t });" +
                "*/  \n" +
                "                                                      var data=$$('" + scriptname + "ServiceID').value;\n" +
                "\t\t\t\t\t\t\t// var data=data.replace(\",\",\",,\");\n" +
                "\t\t\t\t\t\t\tvar data2=data.split(\",\");\n" +
                "\t\t\t\t\t\t\tdata=\",\"+data2.join(\",,\")+\",\";\n" +
                "\t\t\t\t\t\t\t\n" +
                "\t\t\t\t\t\t\t $(\"input.acc\",$('#" + scriptname + "servicepopcontents2')).each(function()\n" +
                "\t\t\t\t\t\t\t {\n" +
                "\t\t\t\t\t\t\t//remove if exist to avoid dupilcate\n" +
                "\t\t\t\t\t\t\tdata=data.replace(\",\"+this.value+\",\",\"\");\n" +
                "\t\t\t\t\t\t\tif(this.checked)\tdata=data+\",\"+this.value+\",\";\n" +
                "\t\t\t\t\t\t\t });\n" +
                "\t\t\t\t\t\t\t \n" +
                "\t\t\t\t\t\t\t data=data.substring(1,data.length-1);\n" +
                "\t\t\t\t\t\t\tdata2=data.split(\",,\");\n" +
                "\t\t\t\t\t\t\tdata=data2.join(\",\");\n" +
                "\t\t\t\t\t\t\tif(data.charAt(0)==\",\")\tdata=data.substring(1);\n" +
                "\t\t\t\t\t\t\t  $$('" + scriptname + "ServiceID').value=data;\n" +
                " \t\t\t\t\t\t\t\n" +
                " \t\t\t\t\t\t}\n" +
                " \t\t\t\t\t\t\n" +
                " \t\t\t\t\t\n" +
                " \t\t\t\t\t}\n" +
                " \n" +
                " \t\t\t});\n" +
                " \n" +
                " });//end of document .ready\n" +
                " \n" +
                "  \n" +
                " \t\t\t\t\n" +
                " </script>\n");
    }
}
