/*
 * Writes the bank statement request page: the module header, a heading, and a form that posts to
 * Fin_BankStatementgeter.jsp. The form's xslt attribute names Fin_BankStatement.xsl, and its
 * target is a prefixed statementcontents div. The account ID field is read-only and filled through
 * the bank-account popup picker, and a generated JavaScript callback copies a cell of the picked
 * row into the hidden Currency input. A date range block from writeDateRangeEmpty sits inside the
 * form, so its fields are posted with the account.
 */
package unnamed;
import lombok.SneakyThrows;

import java.io.PrintWriter;

import javax.servlet.annotation.WebServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

@WebServlet(name = "Fin_BankStatement", urlPatterns = {"/Fin_BankStatement", "/Fin_BankStatement.jsp", "/Fin_BankStatement.php"})
public class BankStatementServlet2 extends BaseServlet {
    @Override
    @SneakyThrows
    public void writePage(final HttpServletRequest request, final HttpServletResponse response, final DatabaseConnection connection,
    final UserSession session) {
        PrintWriter out = null;
        String pagePopupString = "";
        // The script name prefixes the account field, hidden currency input, info paragraph,
        // result div and callback function name. This lets the generated script and the form
        // attributes match each other on the page.
        String pageTargetPrefix = this.getScriptName(request);
        out = response.getWriter();
        setCacheHeaders(request, response);
        writeHeader(request, response, session, connection);
        writeModuleHeader(request, response, session, connection, "38", true);
        writeSidebar(request, response);
        writeNavigation(request, response, session, connection);
        writeText(out,"<h1  class=\"redcolor underline\"> \t          <span class=\"hideonprint\">Finance:::</span>Bank Statement Of Account </h1>" + "\n");
        writeSidebar(request, response, session);
        writeNavigation(request, response, session);
        // The BankAccID input names the prefixed callback in popupcallback and the prefixed
        // bankaccinfo paragraph in altdata. The hidden Currency input's id, prefix plus
        // BankCurrency, is the element the callback looks up.
        writeText(out,"<div  style=\"display:block; margin:0\">\n                      \n                        <form  method=\"post\" action=\"Fin_BankStatementgeter.jsp\" xslt=\"Fin_BankStatement.xsl\" class=\"right bhtml_xslt\" target=\"" + pageTargetPrefix + "statementcontents\">" + "\n" + "                         <label>Bank Account ID:" + "\n" + "                 <input name=\"BankAccID\" class=\"valid PopupControl\" popupclass=\"bankaccountpicker\" setaltdata=\"1\" altdata=\"#" + pageTargetPrefix + "bankaccinfo\" popupcallback=\"" + pageTargetPrefix + "bankaccselectcallback\" errmsg=\"Select The Bank Acc ID by clicking on the select button\" type=\"text\" id=\"" + pageTargetPrefix + "BankAccID\" readonly=\"readonly\" size=\"10\" />" + "\n" + "                 <input  name=\"Currency\" id=\"" + pageTargetPrefix + "BankCurrency\" type=\"hidden\" />" + "\n" + "                 <input class=\"hide\"name=\"\" type=\"button\" value=\"Select\" class=\"Button\" title=\"Click to select a Bank Account\" onclick=\"showpopup(this,'bankaccpop')\" />" + "\n" + "                                  </label>" + "\n" + "                                           <p id=\"" + pageTargetPrefix + "bankaccinfo\"></p>" + "\n" + "                                            " + "\n");
        // Called between the account inputs and the submit button so its date fields are emitted
        // inside the open form element.
        writeDateRangeEmpty(request, response);
        // The callback takes the chosen table row and collects its td cells. If the prefixed
        // BankCurrency element is an input, it gets cell 6 as its value; otherwise it gets cell 1
        // as innerHTML. The same is done for a prefixed BankCurrency1 element when one exists, and
        // each step is skipped when $$ finds no element.
        writeText(out,"                            <input type=\"submit\"   class=\"Button\" value=\"Get Statement\" />\n                          \n                        </form>\n                        </div>\n                       \n                       <div id=\"" + pageTargetPrefix + "statementcontents\" class=\"datatarget\"></div>" + "\n"
                + "<script type=\"text/javascript\">" + "\n" + " function " + pageTargetPrefix + "bankaccselectcallback(trobj)" + "\n" + "{" + "\n" + "\t\t\t\t\t\t\t\t " + "\n" + "\t\t\t\t\t\t\t\t \tchildren=$(trobj).children(\"td\");" + "\n" + "//alert([0].innerHTML+\"\");" + "\n" + "\t\t   if($$('" + pageTargetPrefix + "BankCurrency'))" + "\n" + "\t\t  {" + "\n" + "\t\t   if($$('" + pageTargetPrefix + "BankCurrency').tagName.toLowerCase()==\"input\") $$('" + pageTargetPrefix + "BankCurrency').value = children[6].innerHTML;" + "\n" + "\t\t   else $$('" + pageTargetPrefix + "BankCurrency').innerHTML = children[1].innerHTML;" + "\n" + "\t\t  }" + "\n" + "\t\t   if($$('" + pageTargetPrefix + "BankCurrency1'))" + "\n" + "\t\t  {" + "\n" + "\t\t " + "\n" + "\t\t   if($$('" + pageTargetPrefix + "BankCurrency1').tagName.toLowerCase()==\"input\") $$('" + pageTargetPrefix + "BankCurrency1').value = children[6].innerHTML;" + "\n" + "\t\t   \telse $$('" + pageTargetPrefix + "BankCurrency1').innerHTML = children[1].innerHTML;" + "\n" + "\t\t  }" + "\n" + "\t\t" + "\n" + "\t\t\t\t\t\t\t\t " + "\n" + "\t\t\t\t\t\t\t\t}" + "\n" + "</script>" + "\n" + "");
        writeFooterIfBhtml(request, response, session, connection);
    }

    @Override
    public String getServletInfo() {
        return "Servlet/Page Fin_BankStatement";
    }
}
