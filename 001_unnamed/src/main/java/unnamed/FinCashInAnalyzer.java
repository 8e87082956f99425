/*
 * Renders the payment receipts analyzer page, a form whose result is loaded into the element with
 * id scriptname + "datatarget" and then charted. Submitting sends the form to
 * Fin_CashINAnalyzergeter.jsp, and the generated scriptname + "drawchart" function runs as the
 * form callback to plot the returned table as a line chart. Every element id and the callback name
 * carry the script name as a prefix, so several copies of the page can sit in one document without
 * clashing. The form has date fields, optional grouping by category or subcategory with
 * multi-selects filled in the browser by getXML, and an aggregation period.
 */
package unnamed;

import java.io.PrintWriter;

import javax.servlet.annotation.WebServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * The three URL patterns (bare, .jsp, .php) all reach this one servlet, so links using any of
 * those names open the same page.
 */
@WebServlet(name = "Fin_CashINAnalyzer", urlPatterns = { "/Fin_CashINAnalyzer", "/Fin_CashINAnalyzer.jsp", "/Fin_CashINAnalyzer.php" })
public class FinCashInAnalyzer extends BaseServlet {

  @Override
  public void writePage(HttpServletRequest request, HttpServletResponse response, DatabaseConnection db, UserSession usersession) throws Exception {
    String localElement = "";

    // The script name read here is used as the prefix for every id, for the form callback and for
    // the chart function name below. It must be known before any markup is written.
    String scriptname = getScriptName(request);
    PrintWriter out = response.getWriter();

    // Response headers are set before the header block and any page text, since headers can no
    // longer change once body output has been committed.
    setResponseHeaders(request, response);
    writeHeaderBlock(request, response, usersession, db);

    // The getter servlet passes the same module code "68", so the page and the data it fetches go
    // through the same module header call.
    writeModuleHeader(request, response, usersession, db, "68", true);

    setCacheHeaders(request, response);

    writeLayoutIfBhtml(request, response, usersession, db);

    writeText(out, new StringBuilder().append(" <h1  class=\"redcolor underline\"> <span class=\"hideonprint\">Finance:::</span>Payment Receipts Analyzer</h1>\n").toString());
    loadSidebar(request, response, usersession);
    loadTopMenu(request, response, usersession);

    // The hidden scriptname field sends the prefix to the getter, which adopts it as its own
    // script name so the returned markup matches these ids. The hidden t field always sends 1.
    writeText(out, new StringBuilder().append(" <div    >\n                      <form class=\"right bhtml_xslt\" callback=\"").append(scriptname).append("drawchart\" action=\"Fin_CashINAnalyzergeter.jsp\" target=\"").append(scriptname).append("datatarget\"   dataType=\"html\">\n").append("                      <input  type=\"hidden\" name=\"scriptname\" value=\"").append(scriptname).append("\"/>\n").append("                    \n").append("                    \n").append("                      <input  type=\"hidden\" name=\"t\" value=\"1\"/>\n").toString());
    writeDateFields(out, usersession, scriptname);
    // The three radios share the name Category_SubCategoryName. "None" sends an empty value, which
    // the getter treats as no grouping. The other two send CategoryID or SubCategoryID, and each
    // shows only its own selection block and hides the other. Both blocks start with display:none.
    writeText(out, new StringBuilder().append("                       \n                        <p >Group By:\n <span>None\n                             \t<input type=\"radio\" name=\"Category_SubCategoryName\" value=\"\" checked=\"checked\" onclick=\"$('#")
        .append(scriptname).append("SubCategoryGrouping').hide('slow');$('#").append(scriptname).append("CategoryGrouping').hide('slow')\" /></span>\n")
        .append("                           <span>Category\n")
        .append("                            <input type=\"radio\" name=\"Category_SubCategoryName\" value=\"CategoryID\" onclick=\"$('#").append(scriptname).append("SubCategoryGrouping').hide('slow');$('#")
        .append(scriptname).append("CategoryGrouping').show('slow')\" />\n").append("                            </span>\n")
        .append("                        \n").append("                          <span>SubCategory\n")
        .append("                            <input type=\"radio\" name=\"Category_SubCategoryName\" value=\"SubCategoryID\" onclick=\"$('#").append(scriptname).append("CategoryGrouping').hide('slow'); $('#")
        .append(scriptname).append("SubCategoryGrouping').show('slow')\"  />\n").append("                            </span>\n")
        .append("                        \n").append("                        </p>\n")
        .append("                        <div id=\"").append(scriptname).append("CategoryGrouping\"  style=\"display:none;margin:10px;\">\n").append("                        \n")
        .append("                         <label>Select Categories: <br/><select name=\"CategoryIDs[]\" id=\"").append(scriptname).append("CategoryID2\" multiple=\"multiple\" size=\"10\"\n").append("  \n").append("  >     </select>\n").toString());
    writeSelectOptions(out, scriptname, 11);
    // The CategoryIDs[] multi-select is filled after load by getXML from the category getter with
    // _t=CategoryID2. Its values are what the getter reads when grouping by category. The
    // single-select that follows has an empty name, so it is not submitted. Its onchange reloads
    // the SubCategoryID list for the chosen category.
    writeText(out, new StringBuilder().append("                   <script>\n                                         getXML('#").append(scriptname).append("CategoryID2','Fin_ExpensesCategorygetter.jsp?_t=CategoryID2&scriptname=").append(scriptname).append("','Fin_ExpensesCategoryCombo.xsl')\n").append("                                         </script>\n")
        .append("                    </label>\n").append("\t\t\t\t\t\t\t\n").append(" \t\t\t\t\t\t\t</div>     \n").append("                        <div id=\"").append(scriptname).append("SubCategoryGrouping\" style=\"display:none; margin:10px;\">\n")
        .append("                        \n").append("                         <label>Category: <select name=\"\" id=\"").append(scriptname).append("CategoryID\"\n").append("  \n")
        .append("onchange=\"getXML('#").append(scriptname).append("SubCategoryID','Fin_ExpensesSubCategorygetter.jsp?scriptname=").append(scriptname).append("&CategoryID='+this.value,'Fin_ExpensesSubCategoryCombo.xsl');\"\n").append("  >\n").append("                   \n")
        .append("                   \n").append("                   </select>\n").toString());
    writeSelectOptions(out, scriptname, 1);
    // The single category list is filled with _t=CategoryID. The SubCategoryIDs[] multi-select
    // stays empty until a category is picked above, and its submitted values drive subcategory
    // grouping in the getter.
    writeText(out, new StringBuilder().append("                   <script>\n                                         getXML('#").append(scriptname).append("CategoryID','Fin_ExpensesCategorygetter.jsp?_t=CategoryID&scriptname=").append(scriptname).append("','Fin_ExpensesCategoryCombo.xsl')\n").append("                                         </script>\n")
        .append("                    </label>\n").append("\t\t\t\t\t\t\t<label>Select SubCategories<br/>\n")
        .append("<select name=\"SubCategoryIDs[]\" id=\"").append(scriptname).append("SubCategoryID\" multiple=\"multiple\" size=\"10\" ></select>\n").append("\n").toString());
    writeSelectOptions(out, scriptname, 2);
    writeText(out, "</label>\n \t\t\t\t\t\t\t</div>\n                        \n");
    // Whatever writeFetchForm writes lands inside the still-open form, before the Aggregate By
    // select and the submit button, so it is submitted with the rest.
    writeFetchForm(request, response);
    // The Grouping value becomes the getter's Grouping parameter, which becomes "0" when blank. In
    // drawchart, the y-axis title becomes "Amount Received (name)" when the currency field has a
    // value. The width and height come first from the chart div's attributes. When filter gives 0
    // for an attribute, the size is read from the nearest .mdi-content ancestor and stored back on
    // the div, so later redraws reuse it. drawLineChart plots the first table inside the data
    // target, with 'Date' as the x-axis title.
    writeText(out,
        new StringBuilder()
            .append("                               \n                       \n                           \n                         <p>  \n                            Aggregate By<select name=\"Grouping\" id=\"")
            .append(scriptname).append("Grouping\">\n").append(groupingOptions()).append("\n").append("</select> <input type=\"submit\" class=\"Button\" value=\"Fetch Data\"  />\n")
            .append("      \n").append("                              </p>\n").append("                    </form>\n")
            .append("                    \n")
            .append("                <div class=\"datatarget\"  chartwidth=\"\" chartheight=\"\" id=\"").append(scriptname).append("charttarget\">\n").append("                </div> \n").append("                 <div class=\"clear\"></div>         \n")
            .append("               <div class=\"datatarget\" id=\"").append(scriptname).append("datatarget\"></div>\n").append("                         \n")
            .append("                            \n").append("                          \n").append("                      \n")
            .append("                 </div>\n").append("                  <div class=\"clear\"></div>\n")
            .append("               <script>\n").append("\t\t\t\t   function ").append(scriptname).append("drawchart()\n").append("\t{\t\t\t\n")
            .append("\t//alert('Draw chart caled');\n").append("\t//return;\n").append("\tvar titleY='Amount';\n").append("\tif($$$('").append(scriptname).append("CurrencyID')!=\"\") titleY+=' Received ('+getelementattr($$('").append(scriptname).append("CurrencyID'),'valuename')+')';\n")
            .append("var par=$('#").append(scriptname).append("charttarget');\n").append("var ctable=$('#").append(scriptname).append("datatarget');\n")
            .append("ctable.prepend('                      <h3 class=\"name underline\">Chart Table</h3>  ');\n").append("\n").append("\n").append("var w=filter(par.attr('chartwidth'));\n")
            .append("if(w==0)\n").append("{\n")
            .append("w=filter(par.parents('.mdi-content').eq(0).css('width'));\n").append(" par.attr('chartwidth',w+'px' );\n").append(" }\n").append("\n")
            .append("var h=filter(par.attr('chartheight'));\n").append("if(h==0) \n").append("{\n")
            .append("h=filter(par.parents('.mdi-content').eq(0).css('height'));\n").append("par.attr('chartheight',h );\n").append("}\n")
            .append("//alert(w+' '+h);\n").append("  drawLineChart(\n").append("\t\t\t\t$('table',$('#").append(scriptname).append("datatarget')).eq(0)\n")
            .append("\t\t\t\t,par.attr('id')\n").append("\t\t\t\t,w\n").append("\t\t\t\t,h\n")
            .append("\t\t\t\n").append("\t\t\t\t,titleY\n").append("\t\t\t\t,'Date'\n")
            .append("\t\t\t\t,'Payment Received Analyzer'\n").append("\t\t\t\t\n").append("\t\t\t\t);\n")
            .append("\t\t}\n").append("\n").append("</script>  \n").toString());
    writeFooterIfBhtml(request, response, usersession, db);

  }

  @Override
  public String getServletInfo() {
    return "Servlet/Page Fin_CashINAnalyzer";
  }

}
