/*
 * Renders the expense registration form, which posts to Fin_ExpensesRegexec.jsp. The category and
 * subcategory lists are filled in the browser by getXML calls that apply XSL files. Changing the
 * category reloads the subcategories. The date field is hidden from users without privilege 47.
 * The optional journal section appears only with privilege 194; script on its select shows the
 * panel for the chosen journal type. The prefix is put into element ids and script selectors so
 * that they refer to this instance of the form.
 */
package unnamed;
import lombok.SneakyThrows;

import java.io.PrintWriter;

import javax.servlet.annotation.WebServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

@WebServlet(name = "Fin_ExpensesReg", urlPatterns = {"/Fin_ExpensesReg", "/Fin_ExpensesReg.jsp", "/Fin_ExpensesReg.php"})
public class ExpenseRegFormServlet extends BaseServlet {
    @Override
    public String getServletInfo(){
         return "Servlet/Page Fin_ExpensesReg";
    }

    @Override
    @SneakyThrows
    public void processRequest(HttpServletRequest request, HttpServletResponse response, DatabaseConnection connection, UserSession session) {
        String prefix = getPrefix(request);
        PrintWriter out = response.getWriter();
        initPage(request, response);
        loadContext(request, response, session, connection);
        // This is the same privilege, "10", that the handler this form posts to checks.
        checkPrivilege(request, response, session, connection, "10", true);
        writeTopMenu(request, response);
        writePageHeader(request, response, session, connection);

        write(out, "<h1  class=\"redcolor underline\"><span class=\"hideonprint\">Finance:::</span>Register Expenditure</h1>\n");
        writeNavigation(request, response, session);
        writeSideMenu(request, response, session);
        // The field names in this form must match the parameter names read by the handler:
        // CategoryID, SubCategoryID, DateTime, Amount, FundFrom, Beneficiary, Purpose,
        // JournalWrite and SupplierID.
        write(out, "  <form method=\"post\"   class=\"right\" responseMode=\"2\" action=\"Fin_ExpensesRegexec.jsp\" >\n");
        writeFormStart(request, response);
        // On change, the subcategory select is refilled for the chosen CategoryID, then
        // combochange is triggered on it.
        write(out, "   <label>Category: <select name=\"CategoryID\" id=\"" + prefix + "CategoryID\"\n"
                + "  \n"
                + "onchange=\"getXML('#" + prefix + "SubCategoryID','Fin_ExpensesSubCategorygetter.jsp?scriptname=" + prefix + "&CategoryID='+this.value,'Fin_ExpensesSubCategoryCombo.xsl',function(){$('#" + prefix + "SubCategoryID').combochange();});\"\n"
                + "  >\n"
                + "                       \n" + "                       \n" + "                       </select>\n");

        writeCategoryOptions(out, prefix, 1);
        // The category list is fetched 250 ms after this script runs, not at once.
        write(out, "                       <script>\n                                      setTimeout( function () {       getXML('#" + prefix + "CategoryID','Fin_ExpensesCategorygetter.jsp?scriptname=" + prefix + "','Fin_ExpensesCategoryCombo.xsl');}, 250 );\n"
                + "                                             </script>\n" + "                        </label>\n"
                + "\n"
                + "<label>SubCategory\n"
                + "<select name=\"SubCategoryID\" id=\"" + prefix + "SubCategoryID\" ></select>\n");
        writeCategoryOptions(out, prefix, 2);
        // Without privilege 47 the date label is only hidden with display:none; the handler
        // replaces the date with today in that case anyway.
        write(out, "\n</label>\n    \n                 \n                 \n            \t<label style='"
                + (!session.hasPrivilege("47") ? "display:none;" : "") + "'>Date of Expenditure:\n");
        writeDateField(request, response, "DateTime", "Select the date of expenditure");
         write(out, "                    </label>\n                    \n                   \n");
        writeCurrencyTransaction(out, session, prefix);

        writeGcRateDefault(out, session, prefix);
        // The client-side "valid numeric" check aside, the handler still rejects amounts that are
        // zero or below.
        write(out, "                  <label>Amount: <span class=\"" + prefix + "CustomerCurrency\">" + session.getCurrencyCode() + "</span>\n" + "                  <input name=\"Amount\" errmsg=\"Enter the amount\" type=\"text\"  class=\"valid numeric\" />\n"
                + "                    </label>\n"
                + "                    \n");
        // FundFrom sends 0 for cash or 1 for bank, and the handler reads it as an int.
        write(out, "                  \n"
                 + "               <label>Source of fund: <select id=\"" + prefix + "FundFrom\"  val=\"0\" name=\"FundFrom\" >\n"
                + "                 <option value=\"0\" selected=\" selected\">From Cash</option>\n"
                + "                 <option value=\"1\">From Bank</option>\n"
                + "               </select>\n"
                + "                </label>\n"
                + "          <label>Beneficiary:<input name=\"Beneficiary\" type=\"text\"  maxlength=\"40\" class=\"valid1\" errmsg=\"Enter the Name of the beneficiary\" /></label>\n"
                + "                    <label>\n"
                + "                    Purpose(Max. 100 characters)\n"
                + "                    <textarea maxlength=\"100\" class=\"valid\" errmsg=\"Enter the purpose\" name=\"Purpose\" rows=\"3\" style=\"width:80%;\" ></textarea>\n"
                + "                  </label>\n"
                + "                    \n");
        // This is the same optional check for privilege 194 that the handler applies, so the
        // section appears only when the handler would act on it.
        if (checkOptionalPrivilege(request, response, session, connection, "194", false, false)) {
            // The select is named JournalWrite. On change it hides every AsExpense panel and shows
            // AsExpense plus the chosen value: 0 shows an empty panel, 1 the customer picker, 2
            // the supplier field. All panels start hidden.
            write(out, "               <hr class=\"clear\" width=\"100%\" />\n"
                    + "               <label>Also Register the amount as " + session.getCustomerLabel() + "/Supplier Debit Journal(Optional): <select id=\"" + prefix
                    + "Type\"   name=\"JournalWrite\" "
                    + "                  onchange=\" $('." + prefix + "AsExpense').hide(); $('#" + prefix
                    + "AsExpense'+this.value).show();\" >\n"
                    + "                 <option value=\"0\" selected=\" selected\">Ignore</option>\n"
                    + "                 <option value=\"1\" >" + session.getCustomerLabel() + " Debit Journal</option>\n"
                    + "                 <option value=\"2\">Supplier Debit Journal</option>\n" + "               </select>\n"
                    + "                </label>\n"
                    + "           <div class=\"" + prefix + "AsExpense\" style=\"display:none;\" id=\"" + prefix + "AsExpense0\"></div>"
                    + "           <div class=\"" + prefix + "AsExpense\" style=\"display:none;\" id=\"" + prefix + "AsExpense1\">");
            // The customer picker is placed inside panel 1, so it is shown only when the customer
            // journal is chosen.
            writeCustomerPickerSimple(out, session, connection, prefix, false, true, false);
            // SupplierID is read-only and is filled from the supplier popup; the handler uses it
            // only when its value is above zero.
            write(out, "</div>"
                    + "           <div  class=\"" + prefix + "AsExpense\" style=\"display:none;\" id=\"" + prefix + "AsExpense2\" >"
                    + "  <label>SupplierID:\n"
                    + "               <input name=\"SupplierID\" type=\"text\"  class=\" PopupControl\" popupclass=\"supplierpicker\" setaltdata=\"1\" altdata=\"#" + prefix + "supplierinfo\"  errmsg=\"Select The  Supplier\\'s ID by clicking on the select button\" id=\"" + prefix + "SupplierID\"  readonly=\"readonly\" /><input class=\"hide\" name=\"\" type=\"button\" value=\"Select\" class=\"Button\" title=\"Click to select a Registered  Supplier\" onclick=\"showpopup(this,'supplierpop'); \" /><br/>\n"
                    + "               \n"
                    + "               <span id=\"" + prefix + "supplierinfo\"></span>\n"
                    + "              \n" + "               </label>\n" + "</div>"
                    + "               <hr class=\"clear\" width=\"100%\" />\n");
        }


        // Cancel is a plain reset and clears only the fields in the browser.
        write(out, "                    \n"
                + "                 \n"
                + "\n"
                + "                    <div class=\"center\"  >\n"
                + "                    <input type=\"submit\" class=\"Button\" name=\"formsubmit\" value=\"Submit\"   />\n"
                + "                    <input type=\"reset\" name=\"reset\"  class=\"Button\" value=\"Cancel\" />\n"
                + "                    </div>\n" + "                </form>\n");

        writePageFooter(request, response, session, connection);
    }
}
