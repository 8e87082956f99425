/*
 * Renders the demand comparison screen: a form for choosing products, currency, dates and
 * grouping, two empty target areas, and a drawchart script. The form goes to
 * Prod_DemandComparegeter.jsp with the script name as a hidden field. Its reply lands in the data
 * target, and the callback then draws a line chart from the first table there. A product list
 * passed as the ID parameter pre-fills the picker.
 */
package unnamed;

import java.io.IOException;
import java.io.PrintWriter;

import javax.servlet.annotation.WebServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

@WebServlet(name = "Prod_DemandCompare", urlPatterns = {"/Prod_DemandCompare","/Prod_DemandCompare.jsp","/Prod_DemandCompare.php"})
public  class  ProductDemandComparePage    extends  BaseServlet //      compare the demand of selected Products
{
        
    @Override
    public void writePage(HttpServletRequest r,  HttpServletResponse s,DatabaseConnection in_db,UserSession UserSession) throws IOException
    {
        PrintWriter out;
        String findClause = "";
        
        String scriptName=getScriptName(r);
        out  =  s.getWriter();  
           
        
       
       
       writeHeaders(r, s);
       writeNavigation(r,  s,  UserSession,  in_db);  
       // Module code "97" is the one the data page passes too.
       writeModuleHeader(r,  s,  UserSession,  in_db, "97",true);
       
          setCacheHeaders(r,  s);
        writeTopLinks(r,  s,  UserSession,  in_db);   
     
        writeHtml(out, "<h1  class=\"redcolor underline\"> " );
               writeHtml(out, "Stock:::Products Demand Comparison");
        writeHtml(out, "</h1>\n");
        
       
        
        writeSideMenu(r,  s,  UserSession);
        
        writeMenuBar(r,s,UserSession);
        
        
        
        // The form's callback and target name this page's drawchart function and data div, so the
        // fetched reply and the chart stay within this page's elements.
        writeHtml(out, "  <div   >\n" 
         +"                      <form class=\"right bhtml_xslt\" callback=\""+scriptName+"drawchart\" action=\"Prod_DemandComparegeter.jsp\" target=\""+scriptName+"datatarget\"  xslt1=\"Prod_DemandComparegeter.xsl\" dataType=\"html\">\n"
                +"                      <input  type=\"hidden\" name=\"scriptname\" value=\""+scriptName+"\"/>\n"
                +"                    \n"
                +"                    \n"
                +"                      <input  type=\"hidden\" name=\"t\" value=\"1\"/>\n"
                +"                    \n"
                +"                         <label>Select Preferred Products:\n"
                +"                                          <input class=\"valid PopupControl multiselect\"  popupclass=\"productpicker2\"  errmsg=\"Select The  Product by clicking on the select button\" name=\"ProductID\" type=\"text\" id=\""+scriptName+"ProductID\"  readonly=\"readonly\" value=\""
               );
               // The ID value is written inside the value attribute left open by the previous
               // write, so it passes through escapeHtml first.
               if(isValidString(getParamRaw( r, "ID")) )
               {
                    writeHtml(out, escapeHtml(getParamRaw( r, "ID")));
               }
                writeHtml(out,  "\" /> \n"
                          +"                                            </label>\n"
                          +"                                           <p id=\""+scriptName+"Description\"></p>\n"
                );


                        
		writeCurrencyFields(  out,  UserSession,  scriptName );

                         writeDateFilter(  r,  s );
                
                // Grouping posts the value the data page hands to DateUtil, with "0" used there
                // when it is blank. In drawchart the Y title is Qty, extended with the chosen
                // currency's name when CurrencyID is not empty. Width and height come from the
                // chart target's attributes, or from the enclosing .mdi-content element when those
                // read as 0, and are stored back on the target so later draws reuse them. The
                // chart reads the first table in the data target, with Date on the X axis.
                writeHtml(out, "\n                           \n"
                +"                         <p>  \n"
                +"                            Aggregate By<select name=\"Grouping\" >\n"
                +buildGroupingOptions()
                +"\n</select> <input type=\"submit\" class=\"Button\" value=\"Fetch Data\"  />\n"
                +"      \n"
                +"                              </p>\n"
                +"                    </form>\n"
                +"                 <div class=\"datatarget\" chartwidth=\"\" chartheight=\"\" id=\""+scriptName+"charttarget\">\n"
                +"                </div> \n"
                +"                 <div class=\"clear\"></div>                 \n"
                +"               <div class=\"datatarget\" id=\""+scriptName+"datatarget\"></div>\n"
                +"\n"
                +"                            <div class=\"clear\"></div>\n"
                +"                          \n"
                +"                      \n"
                +"                        </div>\n"
               +"               <script>\n"
               +"\t\t\t\t   function "+scriptName+"drawchart()\n"
               +"\t{\t\t\t\n"
               +"\t//alert('Draw chart caled');\n"
               +"\t//return;\n"
               +"\tvar titleY='Qty';\n"
                +"\tif($$$('"+scriptName+"CurrencyID')!=\"\") titleY+=' Invoiced ('+getelementattr($$('"+scriptName+"CurrencyID'),'valuename')+')';\n"
                +"var par=$('#"+scriptName+"charttarget');\n"
                +"var ctable=$('#"+scriptName+"datatarget');\n"
                +"ctable.prepend('                      <h3 class=\"name underline\">Chart Table</h3>  ');\n"
                +"\n"
                +"\n"
                +"var w=filter(par.attr('chartwidth'));\n"
                +"if(w==0)\n"
                +"{\n"
                +"w=filter(par.parents('.mdi-content').eq(0).css('width'));\n"
                +" par.attr('chartwidth',w+'px' );\n"
                +" }\n"
                +"\n"
                +"var h=filter(par.attr('chartheight'));\n"
                +"if(h==0) \n"
                +"{\n"
                +"h=filter(par.parents('.mdi-content').eq(0).css('height'));\n"
                +"par.attr('chartheight',h );\n"
                +"}\n"
                +"//alert(w+' '+h);\n"
                +"\n"
                +"  drawLineChart(\n"
                +"\t\t\t\t$('table',$('#"+scriptName+"datatarget')).eq(0)\n"
                +"\t\t\t\t,par.attr('id')\n"
                +"\t\t\t\t,w\n"
                +"\t\t\t\t,h\n"
                +"\t\t\t\n"
                +"\t\t\t\t,titleY\n"
                +"\t\t\t\t,'Date'\n"
                +"\t\t\t\t,UserPreferences[\"ProductLabel\"]+' Demand Comparison'\n"
                +"\t\t\t\t\n"
                +"\t\t\t\t);\n"
                +"\t\t}\n"
                +"\n"
               +"</script>  \n");

writeFooterIfBhtml(r,s,UserSession,in_db);

    }

    // Escapes a value for use inside an HTML attribute
    protected String escapeHtml(String value)
    {
        // Each of the five characters & " ' < > becomes an entity, so <b> becomes &lt;b&gt;.
        if (value == null) return null;
        // & is replaced first so entities produced by later replacements are not escaped again:
        // a"b becomes a&quot;b.
        return value.replace("&", "&amp;").replace("\"", "&quot;").replace("'", "&#39;")
                .replace("<", "&lt;").replace(">", "&gt;");
    }

    @Override
    public String getServletInfo() {
        return "Servlet/Page Prod_DemandCompare";
    }
}
