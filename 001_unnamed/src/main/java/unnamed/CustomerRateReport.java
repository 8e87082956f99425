/*
 * Renders the customer rate analysis page: a filter form, an empty chart area and an empty table
 * area. The form posts to Cust_Rategeter.jsp and shows the XSLT-rendered result in the datatarget
 * div. When the request completes, the callback draws an area chart from the first table in that
 * div. Every element id and the callback name are prefixed with the script name, so the inline
 * script finds its own elements by that same prefix. escapeAttribute encodes the optional ID
 * parameter before it is written into the form.
 */
package unnamed;

import java.io.PrintWriter;

import javax.servlet.annotation.WebServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

@WebServlet(name = "Cust_Rate", urlPatterns = { "/Cust_Rate", "/Cust_Rate.jsp", "/Cust_Rate.php" })
public class CustomerRateReport extends BaseServlet {

	@Override
	public void processRequest(HttpServletRequest inRequest, HttpServletResponse response, DatabaseConnection db,
			UserSession session) throws Exception {
		String html = "";
		String scriptName = getScriptName(inRequest);
		PrintWriter out = response.getWriter();
		initResponse(inRequest, response);
		checkSession(inRequest, response, session, db);
		// Access right "67" is checked before any page content is opened or written.
		requireAccess(inRequest, response, session, db, "67", true);
		openContent(inRequest, response);
		writeLayoutIfBhtml(inRequest, response, session, db);
		write(out,
				  " <h1  class=\"redcolor underline\"> " + session.getCustomerLabel() + ":::" + session.getPatronizationLabel()
						+ " Rate Analysis </h1>\n");
		writeReportHeader(inRequest, response, session);
		writeReportFilters(inRequest, response, session);
		// The form carries the script name and t=1 as hidden fields. The readonly CustomerID input
		// is filled by the customerpicker popup and shows customer details in the
		// <scriptName>customerinfo paragraph.
		write(out,
				  "  <div   >\n"
						+ "                      <form class=\"right bhtml_xslt\" callback=\"" + scriptName
						+ "drawchart\" action=\"Cust_Rategeter.jsp\" target=\"" + scriptName + "datatarget\"  xslt=\"Cust_Rategeter.xsl\">\n"
						+ "                      <input  type=\"hidden\" name=\"scriptname\" value=\"" + scriptName + "\"/>\n"
						+ "                      <input  type=\"hidden\" name=\"t\" value=\"1\"/>\n"
						+ "                         <label>" + session.getCustomerLabel() + "ID:\n"
						+ "                                          <input class=\"valid PopupControl\" popupclass=\"customerpicker\" setaltdata=\"1\" altdata=\"#"
						+ scriptName + "customerinfo\" errmsg=\"Select The   " + session.getCustomerLabel()
						+ " \\'s ID by clicking on the select button\" name=\"CustomerID\" type=\"text\" id=\"" + scriptName + "CustomerID\"  readonly=\"readonly\" value=\"");
		// The ID parameter, when present, is written inside the value attribute's quotes, so it is
		// encoded first. For example, a"b becomes a&quot;b and cannot close the attribute early.
		if (isPresent(getParam(inRequest, "ID"))) {
			write(out, escapeAttribute(getParam(inRequest, "ID")));
		}
		// Closes the value attribute opened at the end of the previous write. It must follow
		// directly, whether or not an ID was written.
		write(out,
				 "\"> \n"
						+ "                                            </label>\n"
						+ "                                           <p id=\"" + scriptName
						+ "customerinfo\"></p>\n" + "\n");
		writeDateRangeEmpty(inRequest, response);
		// The drawchart function reads the chart size from chartwidth and chartheight. When either
		// filters to 0, it falls back to the enclosing .mdi-content size and stores it back on the
		// element, so later draws reuse it. It then charts the first table inside datatarget.
		write(out,
				 "                         <p>  \n"
						+ "                            Aggregate By<select name=\"Grouping\" id=\"" + scriptName
						+ "Grouping\">\n" + getGroupingOptions() + "\n" + "</select> <input type=\"submit\" class=\"Button\" value=\"Fetch Data\"  />\n"
						+ "      \n" + "                              </p>\n" + "                    </form>\n"
						+ "                 <div class=\"datatarget\" chartwidth=\"\" chartheight=\"\" id=\"" + scriptName
						+ "charttarget\">\n" + "                </div> \n"
						+ "                 <div class=\"clear\"></div>               \n"
						+ "               <div class=\"datatarget\" id=\"" + scriptName
						+ "datatarget\"></div>\n" + "                           \n"
						+ "                            <div class=\"clear\"></div>\n"
						+ "                          \n" + "                      \n"
						+ "                        </div>\n" + "               <script>\n"
						+ "\t\t\t\t   function " + scriptName + "drawchart()\n" + "\t{\t\t\t\n"
						+ "\t//alert('Draw chart caled');\n" + "var par=$('#"+scriptName+"charttarget');\n"
						+ "var ctable=$('#"+scriptName+"datatarget');\n"
						+ "ctable.prepend('                      <h3 class=\"name underline\">Chart Table</h3>  ');\n"
						+ "\n" + "var w=filter(par.attr('chartwidth'));\n"
						+ "if(w==0)\n" + "{\n"
						+ "w=filter(par.parents('.mdi-content').eq(0).css('width'));\n"
						+ " par.attr('chartwidth',w+'px' );\n" + " }\n" + "\n"
						+ "var h=filter(par.attr('chartheight'));\n" + "if(h==0) \n" + "{\n"
						+ "h=filter(par.parents('.mdi-content').eq(0).css('height'));\n"
						+ "par.attr('chartheight',h );\n" + "}\n" + "//alert(w+' '+h);\n" + "\n"
						+ "  drawAreaChart(\n" + "\t\t\t\t$('table',$('#"+scriptName+"datatarget')).eq(0)\n"
						+ "\t\t\t\t,par.attr('id')\n" + "\t\t\t\t,w\n" + "\t\t\t\t,h\n"
						+ "\t\t\t\t,'Amount (" + session.getCurrencySymbol() + ")'\n" + "\t\t\t\t,'Date'\n"
						+ "\t\t\t\t,'" + session.getPatronizationLabel() + " Rate Analysis  '\n" + "\t\t\t\t);\n"
						+ "\t\t}\n" + "\n" + "</script>  \n");
		// closeContent pairs with openContent above and is called last, after all page markup is
		// written.
		closeContent(inRequest, response, session, db);
	}

	@Override
	public String getServletInfo() {
		return "Servlet/Page Cust_Rate";
	}

	// Returns "" for null. Otherwise it builds a copy with &, <, >, " and ' replaced by their
	// character references, so "A&B" becomes "A&amp;B". Ampersand is handled like any other
	// character, so each one is encoded exactly once.
	protected String escapeAttribute(String value) {
		if (value == null) {
			return "";
		}
		StringBuilder sb = new StringBuilder(value.length());
		for (int i = 0; i < value.length(); i++) {
			char c = value.charAt(i);
			switch (c) {
			case '&':
				sb.append("&amp;");
				break;
			case '<':
				sb.append("&lt;");
				break;
			case '>':
				sb.append("&gt;");
				break;
			case '"':
				sb.append("&quot;");
				break;
			case '\'':
				sb.append("&#39;");
				break;
			default:
				sb.append(c);
			}
		}
		return sb.toString();
	}

}
