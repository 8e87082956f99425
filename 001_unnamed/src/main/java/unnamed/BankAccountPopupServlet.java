/*
 * Writes the markup for the bank-account search popup: a div with id bankaccpop holding a
 * collapsible search form and an empty results container. The form posts to
 * Fin_BankAccPopgetter.jsp, and its ID, AccNumber, BankName, AccType and AccName inputs carry the
 * same names that servlet reads as filters. Results are sent to the banaccpopcontents div, which
 * the form names as its target and which starts with the loading class, along with the
 * Fin_BankAccPopJS.xsl stylesheet named in its xslt attribute.
 */
package unnamed;
import lombok.SneakyThrows;

import java.io.PrintWriter;

import javax.servlet.annotation.WebServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

@WebServlet(name = "Fin_BankAccPopJS", urlPatterns = {"/Fin_BankAccPopJS", "/Fin_BankAccPopJS.jsp", "/Fin_BankAccPopJS.php"})
public class BankAccountPopupServlet extends BaseServlet {
    @Override
    @SneakyThrows
    public void writePage(final HttpServletRequest request, final HttpServletResponse response, final DatabaseConnection connection,
    final UserSession session) {
        PrintWriter out = null;
        String pagePopupString = "";
        this.getScriptName(request);
        out = response.getWriter();
        setCacheHeaders(request, response);
        writeHeader(request, response, session, connection);
        // The form's callback attribute names this function, which passes the search div id
        // banksearchid and its toggle image id bpopminusbk to toggleHide.
        writeText(out, "  <script>\nfunction minimizebanksearchforms()\n{\n//alert('calld')\ntoggleHide('banksearchid','bpopminusbk');\n}\n\t</script>                        \n");
        // These element ids are fixed strings rather than script-name prefixed, so the callback
        // and form target refer to them literally. The currency label span is filled by geturl2
        // loading Currency.jsp.
        writeText(out, "<div id=\"bankaccpop\"  title=\"Search/Select A Bank Account\" class=\"popups bankaccpop\">\n\n<div class=\"scrolltable\">                \n            \n             \n    <p  class=\"link right  hideonprint\"  title=\"Toggle  Search\" onclick=\"toggle('banksearchid','bpopminusbk')\"><span >SEARCH/LOAD from Server </span><img  id=\"bpopminusbk\" src=\"res/images/minus.gif\" alt=\" \" /> </p>\n\t<div id=\"banksearchid\" class=\"searchdivs\" style=\" \">\n      <form callback=\"minimizebanksearchforms\" class=\"right\"  xslt=\"Fin_BankAccPopJS.xsl\" method=\"post\"  action=\"Fin_BankAccPopgetter.jsp\" target=\"banaccpopcontents\"  name=\"bankaccsearchform\">\n             \t\n              <label>Bank Account ID: <input name=\"ID\"  type=\"text\"  size=\"15\"  />     </label>\n              \n            <label>Currency: <span id=\"CurrencyLabel_Fin_Bankpop\" ></span><script>geturl2('Currency.jsp?ACurrency=&ACurrencyName=CurrencyBase','CurrencyLabel_Fin_Bankpop');</script>\n </label>\n              \n              \n        <label>Account Number: <input name=\"AccNumber\"  type=\"text\"   />  </label>\n\n              <label>Bank Name: <input name=\"BankName\"  type=\"text\"   />  </label>\n                 \n              \n                <label>Account Type: <input name=\"AccType\"  type=\"text\"   />  </label>\n              \n                   <label>Account Name: <input name=\"AccName\"  type=\"text\"   />  </label>\n               \n\n            \n               \n        <input type=\"submit\" name=\"bankaccsubmit\" class=\"Button\" value=\"Fetch Data\"   />\n              \n      </form>\n</div>\n            <div id=\"banaccpopcontents\" class=\"loading popdatatarget\"></div>\n            \n</div>\n\n");
    }

    @Override
    public String getServletInfo() {
        return "Servlet/Page Fin_BankAccPopJS";
    }
}
