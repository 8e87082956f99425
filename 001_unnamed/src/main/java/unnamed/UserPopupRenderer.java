/*
 * Writes a user search popup into another servlet's response and wires it up in the browser. Every
 * id is prefixed with the parent's scriptName, so the popup, its form target and the UserID and
 * userinfo fields it fills all belong to that page. On document ready the emitted script turns the
 * div into a modal popup and adds a userclicked handler. That handler copies cells of the clicked
 * row into those fields and hides the popup.
 */
package unnamed;

import java.io.PrintWriter;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class UserPopupRenderer {
	/**
	 * parent supplies the script name and does all the writing. The select helpers receive
	 * "userpop2", as in AdminUserpop2JsServlet.
	 */
	public static void renderUserPopup(final BaseServlet parent, final HttpServletRequest request, final HttpServletResponse response, final UserSession session) {
		PrintWriter out = null;
		// If getWriter throws, the exception is discarded and the null writer is still handed to
		// parent.writeHtml.
		try {
			out = response.getWriter();
		} catch (Exception e) {

		}
		final String scriptName = parent.getScriptName(request);
		parent.writeHtml(
				out,
				"<div id=\""
						+ scriptName
						+ "userpop\" title=\" Search/Select "
						+ session.getUserLabel()
						+ "\"    class=\"popups userpop\">\n"
						+ " <div class=\"scrolltable\">                \n"
						+ "             \n"
						+ "       \n"
						+ " \n"
						+ "          \n"
						+ "    <p  class=\"link right  hideonprint\"  title=\"Toggle  Search\" onclick=\"toggle('"
						+ scriptName + "usersearchid2" + "','" + scriptName + "minusus2" + "')\"><span >SEARCH/LOAD from Server </span><img  id=\""
						+ scriptName + "minusus2" + "\" src=\"res/images/minus.gif\" alt=\" \" /> </p>\n"
						+ "\t<div id=\"" + scriptName + "usersearchid2" + "\" class=\"searchdivs\" style=\" \">\n"
						+ "         <form   method=\"post\" class=\"right\" xslt=\"Admin_Userpop2.xsl\" action=\"Admin_Userpopgeter.jsp\" target=\"" + scriptName
						+ "userpopcontents\" >\n" + "          \n" + "           <label>User ID: <input name=\"ID\"  type=\"text\"   />  </label>\n"
						+ "           \n" + "           \n");

		parent.writeLocation2SelectWithId(out, session, scriptName, "userpop2");
		parent.writePrefixedDeptSelect(out, session, scriptName, "userpop2");
		parent.writeLevelSelectBodyFirst(out, session, scriptName, "userpop2");
		// userclicked copies cell 0 into <scriptName>UserID and joins cells 5, 2 and 1 with " :::
		// " into <scriptName>userinfo. For cells [7, A, B, C, D, E] that gives "E ::: B ::: A".
		// Each target is filled only if its element exists, and then MDI.get(obj).hide() closes
		// the popup.
		parent.writeHtml(out, "              \n"
				+ "             <label>FirstName: <input name=\"FirstName\" type=\"text\"  />  </label>\n"
				+ "           \n" + "        \n" + "   \n" + "                <label>LastName: <input name=\"LastName\" type=\"text\"    />  </label>\n"
				+ "                            \n"
				+ "         <label>MobileNumber: <input name=\"MobileNumber\" type=\"text\"   />  </label>\n"
				+ "        \n"
				+ "             <input type=\"submit\" name=\"usersubmit\"  class=\"Button\" value=\"Fetch Data\"  />\n"
				+ "         </form>\n"
				+ "</div>\n"
				+ "       \n"
				+ "         <div id=\""
				+ scriptName
				+ "userpopcontents\" class=\"popdatatarget loading\"></div>\n"
				+ "             \n"
				+ " </div>\n"
				+ " \n"
				+ " </div>\n"
				+ " <script type=\"text/javascript\">\n"
				+ " \n"
				+ " $(document).ready(function(){\n"
				+ " var tchild=$$('"
				+ scriptName
				+ "userpop');\n"
				+ " //alert(tchild.title);\n"
				+ " var child=createmodalpopups(tchild.id,tchild.title);\n"
				+ " \n"
				+ " ///extend this popup with the function to avoid conflict\n"
				+ " \n"
				+ " \t\tjQuery.extend(child, {\n"
				+ " \n"
				+ " userclicked: function (obj)\n"
				+ " {\n"
				+ " \t\t\tchildren=$(obj).children(\"td\");\n"
				+ " //alert([0].innerHTML+\"\");\n"
				+ " \t\tif($$('"
				+ scriptName
				+ "UserID'))  $$('"
				+ scriptName
				+ "UserID').value=children[0].innerHTML+\"\";\n"
				+ " \n"
				+ " \t\t\n"
				+ " \t\tif($$('"
				+ scriptName
				+ "userinfo')) $$('"
				+ scriptName
				+ "userinfo').innerHTML=children[5].innerHTML+\" ::: \"+children[2].innerHTML+\" ::: \"+children[1].innerHTML;;\n"
				+ " \t\t\n"
				+ " \t\t  \n"
				+ " \t\t MDI.get(obj).hide();\n"
				+ " \t\t  \n"
				+ " \t\t \n"
				+ " \t\t // toggle(\"userpop\",\"\");\n"
				+ " \t\t // $('#userpop').jqmHide();\n"
				+ " \t\t  \n"
				+ " \t\n"
				+ " }\n"
				+ " });\n"
				+ " });\n"
				+ " \n"
				+ "  \n"
				+ " \n"
				+ " \t\t\t\t\n"
				+ " </script>\n"
				+ "");

	}
}
