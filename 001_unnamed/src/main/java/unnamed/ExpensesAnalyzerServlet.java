/*
 * Renders the expense analyzer page: a filter form, two empty target divs and a generated
 * drawchart script. No expense data is queried here. The form is submitted to
 * Fin_ExpensesAnalyzergeter.jsp, its result goes into the datatarget div, and drawchart is named
 * as its callback. It reads the first table placed there and draws a line chart into charttarget.
 * Every element id and the function name carry the script prefix, so they stay distinct for each
 * prefix.
 */
package unnamed;

import java.io.IOException;
import java.io.PrintWriter;

import javax.servlet.ServletException;
import javax.servlet.annotation.WebServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

@WebServlet(name = "Fin_ExpensesAnalyzer",
	urlPatterns =
	{
		"/Fin_ExpensesAnalyzer",
		"/Fin_ExpensesAnalyzer.jsp",
		"/Fin_ExpensesAnalyzer.php"
	}

)

public class ExpensesAnalyzerServlet extends BaseServlet
{

	/**
	 * @throws IOException 
	 * @throws ServletException 
	 * @param request servlet request
	 * @param response servlet response
	 */
	@Override
	public void processPage(HttpServletRequest request, HttpServletResponse response, DatabaseConnection db, UserSession session)
		throws ServletException, IOException
	{
		String prefix = "";
		// partialPrefix becomes part of every id, the callback name and the scriptname value sent
		// to the getter pages.
		String partialPrefix = scriptPrefix(request);
		PrintWriter out = response.getWriter();

		prepareResponse(request, response);
		initSession(request, response, session, db);

		// check if the user is permitted for this action
		checkPermission(request, response, session, db, "69", true);

		setupPage(request, response);


		writeHeader(request, response, session, db);
		write(out, " <h1  class=\"redcolor underline\"> <span class=\"hideonprint\">Finance:::</span>Expense Analyzer</h1>\n");
		printMessages(request, response, session);
		printErrors(request, response, session);
		// The hidden scriptname field sends the prefix to the data getter, and t is always sent as
		// 1.
		write(out, "<div    >\n"
				+ "                      <form class=\"right bhtml_xslt\" callback=\"" + partialPrefix + "drawchart\" action=\"Fin_ExpensesAnalyzergeter.jsp\" target=\"" + partialPrefix + "datatarget\"   dataType=\"html\">\n"
				+ "                      <input  type=\"hidden\" name=\"scriptname\" value=\"" + partialPrefix + "\"/>\n"
				+ "                    \n"
				+ "                    \n"
				+ "                      <input  type=\"hidden\" name=\"t\" value=\"" + 1 + "\"/>\n"
				+ "");


		// The currency fields include the CurrencyID element that drawchart reads to label the Y
		// axis.
		writeCurrencyFields(out, session, partialPrefix);
		// An empty radio value means no grouping; CategoryID or SubCategoryID selects that
		// grouping and shows the matching selection panel while hiding the other.
		write(out, ""
				+ "                       \n"
				+ "                        <p >Group By:\n"
				+ " <span>None\n"
				+ "                             \t<input type=\"radio\" name=\"Category_SubCategoryName\" value=\"\" checked=\"checked\" onclick=\"$('#" + partialPrefix + "SubCategoryGrouping').hide('slow');$('#" + partialPrefix + "CategoryGrouping').hide('slow')\" /></span>\n"
				+ "                          <span>Category\n"
				+ "                            <input type=\"radio\" name=\"Category_SubCategoryName\" value=\"CategoryID\" onclick=\"$('#" + partialPrefix + "SubCategoryGrouping').hide('slow');$('#" + partialPrefix + "CategoryGrouping').show('slow')\" />\n"
				+ "                            </span>\n"
				+ "                        \n"
				+ "                          <span>SubCategory\n"
				+ "                            <input type=\"radio\" name=\"Category_SubCategoryName\" value=\"SubCategoryID\" onclick=\"$('#" + partialPrefix + "CategoryGrouping').hide('slow'); $('#" + partialPrefix + "SubCategoryGrouping').show('slow')\"  />\n"
				+ "                            </span>\n"
				+ "                        \n"
				+ "                        </p>\n"
				+ "                        <div id=\"" + partialPrefix + "CategoryGrouping\"  style=\"display:none;margin:10px;\">\n"
				+ "                        \n"
				+ "                         <label>Select Categories: <br/><select name=\"CategoryIDs[]\" id=\"" + partialPrefix + "CategoryID2\" multiple=\"multiple\" size=\"10\"\n"
				+ "  \n"
				+ "  >     </select>\n"
		);
		writeComboScript(out, partialPrefix, 11);
		// getXML fills the CategoryIDs[] multi-select from the category getter through an XSL
		// template. The single Category select below has an empty name, so it is not submitted;
		// its onchange reloads the subcategory list for the chosen category.
		write(out, ""
				+ "                   <script>\n"
				+ "                                         getXML('#" + partialPrefix + "CategoryID2"
				+ "','Fin_ExpensesCategorygetter.jsp?_t=CategoryID2&scriptname=" + partialPrefix + "','Fin_ExpensesCategoryCombo.xsl')\n"
				+ "                                         </script>\n"
				+ "                    </label>\n"
				+ "\t\t\t\t\t\t\t\n"
				+ " \t\t\t\t\t\t\t</div>     \n"
				+ "                        <div id=\"" + partialPrefix + "SubCategoryGrouping\" style=\"display:none; margin:10px;\">\n"
				+ "                        \n"
				+ "                         <label>Category: <select name=\"\" id=\"" + partialPrefix + "CategoryID\"\n"
				+ "  \n"
				+ "onchange=\"getXML('#" + partialPrefix + "SubCategoryID','Fin_ExpensesSubCategorygetter.jsp?scriptname=" + partialPrefix + "&CategoryID='+this.value,'Fin_ExpensesSubCategoryCombo.xsl');\"\n"
				+ "  >\n"
				+ "                   \n"
				+ "                   \n"
				+ "                   </select>\n"
		);
		writeComboScript(out, partialPrefix, 1);
		// The single Category select is filled the same way, and its choice then drives which
		// options appear in the submitted SubCategoryIDs[] list.
		write(out, ""
				+ "                   <script>\n"
				+ "                                         getXML('#" + partialPrefix + "CategoryID','Fin_ExpensesCategorygetter.jsp?_t=CategoryID&scriptname=" + partialPrefix + "','Fin_ExpensesCategoryCombo.xsl')\n"
				+ "                                         </script>\n"
				+ "                    </label>\n"
				+ "\t\t\t\t\t\t\t<label>Select SubCategories<br/>\n"
				+ "<select name=\"SubCategoryIDs[]\" id=\"" + partialPrefix + "SubCategoryID\" multiple=\"multiple\" size=\"10\" ></select>\n"
				+ "\n"
				+ "");
		writeComboScript(out, partialPrefix, 2);
		write(out, "</label>\n "
				+ "\t\t\t\t\t\t\t</div>\n"
				+ "                        \n"
		);
		// Extra filters are written between the subcategory panel and the aggregation row, inside
		// the same form.
		writeExtraFilters(request, response);
		// The drawchart script adds the currency name to the Y title when a currency is chosen and
		// puts a heading before the data table. Width and height come from the chartwidth and
		// chartheight attributes. When either gives 0 through filter, the size of the enclosing
		// .mdi-content element is used and stored back, so later draws reuse it. Width is stored
		// with a "px" suffix, height without.
		write(out, ""
				+ "                               \n"
				+ "                       \n"
				+ "                           \n"
				+ "                         <p>  \n"
				+ "                            Aggregate By<select name=\"Grouping\" id=\"" + partialPrefix + "Grouping\">\n"
				+ "" + groupingOptions() + "\n"
				+ "</select> <input type=\"submit\" class=\"Button\" value=\"Fetch Data\"  />\n"
				+ "      \n"
				+ "                              </p>\n"
				+ "                    </form>\n"
				+ "                    \n"
				+ "                <div class=\"datatarget\"  chartwidth=\"\" chartheight=\"\" id=\"" + partialPrefix + "charttarget\">\n"
				+ "                </div> \n"
				+ "                 <div class=\"clear\"></div>         \n"
				+ "               <div class=\"datatarget\" id=\"" + partialPrefix + "datatarget\"></div>\n"
				+ "                         \n"
				+ "                            \n"
				+ "                          \n"
				+ "                      \n"
				+ "                 </div>\n"
				+ "                  <div class=\"clear\"></div>\n"
				+ "               <script>\n"
				+ "\t\t\t\t   function " + partialPrefix + "drawchart()\n"
				+ "\t{\t\t\t\n"
				+ "\t//alert('Draw chart caled');\n"
				+ "\t//return;\n"
				+ "\tvar titleY='Amount';\n"
				+ "\tif($$$('" + partialPrefix + "CurrencyID')!=\"\") titleY+=' Spent ('+getelementattr($$('" + partialPrefix + "CurrencyID'),'valuename')+')';\n"
				+ "var par=$('#" + partialPrefix + "charttarget');\n"
				+ "var ctable=$('#" + partialPrefix + "datatarget');\n"
				+ "ctable.prepend('                      <h3 class=\"name underline\">Chart Table</h3>  ');\n"
				+ "\n"
				+ "\n"
				+ "var w=filter(par.attr('chartwidth'));\n"
				+ "if(w==0)\n"
				+ "{\n"
				+ "w=filter(par.parents('.mdi-content').eq(0).css('width'));\n"
				+ " par.attr('chartwidth',w+'px' );\n"
				+ " }\n"
				+ "\n"
				+ "var h=filter(par.attr('chartheight'));\n"
				+ "if(h==0) \n"
				+ "{\n"
				+ "h=filter(par.parents('.mdi-content').eq(0).css('height'));\n"
				+ "par.attr('chartheight',h );\n"
				+ "}\n"
				+ "//alert(w+' '+h);\n"
				+ "  drawLineChart(\n"
				+ "\t\t\t\t$('table',$('#" + partialPrefix + "datatarget')).eq(0)\n"
				+ "\t\t\t\t,par.attr('id')\n"
				+ "\t\t\t\t,w\n"
				+ "\t\t\t\t,h\n"
				+ "\t\t\t\n"
				+ "\t\t\t\t,titleY\n"
				+ "\t\t\t\t,'Date'\n"
				+ "\t\t\t\t,'Expense Analyzer'\n"
				+ "\t\t\t\t\n"
				+ "\t\t\t\t);\n"
				+ "\t\t}\n"
				+ "\n"
				+ "</script>    \n"
		);




		writeFooter(request, response, session, db);
		return;
	}//end processPage()

	/** Returns a short description of the servlet.
	 * @return a String containing servlet description
	 */
	@Override
	public String getServletInfo()
	{
		return "Servlet/Page Fin_ExpensesAnalyzer";
	}
}
