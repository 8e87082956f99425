/*
 * Renders the invoice analysis page for module 146. The layout, body start, header bar, heading,
 * filter bar and date filter come first. A form then posts to Fin_InvoiceAnalyzergeter.jsp and
 * names a datatarget div as the target for the returned table. The page also emits a drawchart
 * script, keyed by the script name, that draws a line chart from that table. The scriptname prefix
 * on ids and the function name lets several instances coexist on one page.
 */
package unnamed;

import java.io.PrintWriter;

import javax.servlet.annotation.WebServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

@WebServlet(name = "Fin_InvoiceAnalyzer",
urlPatterns = {"/Fin_InvoiceAnalyzer","/Fin_InvoiceAnalyzer.jsp","/Fin_InvoiceAnalyzer.php"})


public class InvoiceAnalyzerServlet extends BaseServlet {

    @Override
      public  void writePage(HttpServletRequest request, HttpServletResponse response, DatabaseConnection db, UserSession session) throws Exception {
 
     String sql = "";
     String 		scriptname = "";
      String module_id = "146";
 
     scriptname = this.getScriptName(request);
     PrintWriter out = response.getWriter();
 
      this.setCacheHeaders(request, response);
          this.initPage(request, response, session,db);
      this.writeModuleLayout(  request,   // http request
                 response,   // http response
                 session, //UserSession session
                 db,
                 module_id, // module id
                 true
          );
      // The page body and header bar are started after the module layout, ahead of the title and
      // filters.
      this.startPageBody(request, response);
          this.writeHeaderBar(request, response, session);

      // The heading uses the session's invoice label, so it follows the user's chosen wording.
      writeText(out,"<h1  class=\"redcolor underline\"> <span class=\"hideonprint\">Finance:::</span> "+session.getInvoiceLabel()+" Analysis</h1>\n");
      
     writeFilterBar(request, response, session);
writeDateFilter(request, response,  session);


            // The form's target div and callback share the scriptname prefix with the elements
            // written below, so each submit fills and charts only this instance.
            writeText(out,"  <div    >\n" +
"                      <form class=\"right bhtml_xslt\" callback=\""+scriptname+"drawchart\" action=\"Fin_InvoiceAnalyzergeter.jsp\" target=\""+scriptname+"datatarget\"   dataType=\"html\">\n" +
"                      <input  type=\"hidden\" name=\"scriptname\" value=\""+scriptname+"\"/>\n" +
"                    \n" +
"                    \n" +
"                      <input  type=\"hidden\" name=\"t\" value=\"1\"/>\n" +
"");
// The hidden inputs and submit area sit inside the form, so their values travel with every Fetch
// Data request.
writeHiddenInputs(out, session, scriptname);
writeSubmitArea(request, response);
            // The Grouping select feeds the data servlet's period splitting, which uses "0" when
            // the value is blank. The script builds the Y title from the selected currency's
            // valuename when the CurrencyID field is not empty. It sizes the chart from the
            // nearest .mdi-content when the div's stored size is 0 and caches that size on the
            // div. It then passes the first table in the data target to drawLineChart.
            writeText(out,"                               \n" +
"                       \n" +
"                           \n" +
"                         <p>  \n" +
"                            Aggregate By<select name=\"Grouping\" id=\""+scriptname+"Grouping\">\n" +
""+buildGroupingOptions()+"\n" +
"</select> <input type=\"submit\" class=\"Button\" value=\"Fetch Data\"  />\n" +
"      \n" +
"                              </p>\n" +
"                    </form>\n" +
"                    \n" +
"                <div class=\"datatarget\"  chartwidth=\"\" chartheight=\"\" id=\""+scriptname+"charttarget\">\n" +
"                </div> \n" +
"                 <div class=\"clear\"></div>         \n" +
"               <div class=\"datatarget\" id=\""+scriptname+"datatarget\"></div>\n" +
"                         \n" +
"                            \n" +
"                          \n" +
"                      \n" +
"                 </div>\n" +
"                  <div class=\"clear\"></div>\n" +
"               <script>\n" +
"" +
"\t\t\t\t   function "+scriptname+"drawchart()\n" +
"\t{\t\t\t\n" +
"\t//alert('Draw chart caled');\n" +
"\t//return;\n" +
"\ttitleY='Amount';\n" +
"\tif($$$('"+scriptname+"CurrencyID')!=\"\") titleY+=' ('+getelementattr($$('"+scriptname+"CurrencyID'),'valuename')+')';\n" +
"var par=$('#"+scriptname+"charttarget');\n" +
"var ctable=$('#"+scriptname+"datatarget');\n" +
"ctable.prepend('                      <h3 class=\"name underline\">Chart Table</h3>  ');\n" +
"\n" +
"\n" +
"w=filter(par.attr('chartwidth'));\n" +
"if(w==0)\n" +
"{\n" +
"w=filter(par.parents('.mdi-content').eq(0).css('width'));\n" +
" par.attr('chartwidth',w+'px' );\n" +
" }\n" +
"\n" +
"h=filter(par.attr('chartheight'));\n" +
"if(h==0) \n" +
"{\n" +
"h=filter(par.parents('.mdi-content').eq(0).css('height'));\n" +
"par.attr('chartheight',h );\n" +
"}\n" +
"//alert(w+' '+h);\n" +
"  drawLineChart(\n" +
"\t\t\t\t$('table',$('#"+scriptname+"datatarget')).eq(0)\n" +
"\t\t\t\t,par.attr('id')\n" +
"\t\t\t\t,w\n" +
"\t\t\t\t,h\n" +
"\t\t\t\n" +
"\t\t\t\t,titleY\n" +
"\t\t\t\t,'Date'\n" +
"\t\t\t\t,UserPreferences['InvoiceLabel']+' Analyzer'\n" +
"\t\t\t\t\n" +
"\t\t\t\t);\n" +
"\t\t}\n" +
"\n" +
"</script>    \n" +
"");
          // The footer follows the form and script.
          writeFooterIfBhtml(request, response, session,db);

    }

    @Override
    public String getServletInfo() {
return "Servlet/Page Fin_InvoiceAnalyzer";
}

}
