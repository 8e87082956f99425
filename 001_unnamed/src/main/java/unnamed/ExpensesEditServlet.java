/*
 * Shows an edit form for one expense record. The record is looked up by ID, the current user and
 * Editable=1, with the ExpenseEditLimit setting, through SqlBuilder.expensesQuery. The page is
 * refused when no row matches, or when the row is already approved and the user has no auto
 * approval. The form posts to Fin_ExpensesEditexec.jsp. The category and subcategory selects are
 * filled by getXML calls to the getter pages with XSL files, and changing the category reloads the
 * subcategories.
 */
package unnamed;
import lombok.SneakyThrows;

import java.io.PrintWriter;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.annotation.WebServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

@WebServlet(name = "Fin_ExpensesEdit",
        urlPatterns = {
            "/Fin_ExpensesEdit",
            "/Fin_ExpensesEdit.jsp",
             "/Fin_ExpensesEdit.php"
        }
)
public class ExpensesEditServlet extends BaseServlet {

    @Override
    @SneakyThrows
    public void writePage(HttpServletRequest request, HttpServletResponse response, DatabaseConnection db, UserSession session) {
        String scriptName = "";
        scriptName = getScriptName(request);
        PrintWriter out = response.getWriter();
        setCacheHeaders(request, response);
        writeHeaderMenu(request, response, session, db);
        writeModuleHeader(request, response, session, db, "186", true);
        String expensesID = this.getHtmlParamRaw(request, "ID");
        // These key and value pairs, together with the edit limit setting, go to
        // SqlBuilder.expensesQuery, and its result is appended after SELECT.
        Map<String, String> limitmap = new HashMap<String, String>();
        limitmap.put("ID", expensesID);
        limitmap.put("UserID", session.getUid() + "");
        limitmap.put("Editable", "1");
        String query = "SELECT " + SqlBuilder.expensesQuery(session.getSettingOr0("ExpenseEditLimit"), limitmap);
        QueryResult expense = db.executeQuery(query);
        // The result of next() is not checked; a null ID on the next line decides whether a row
        // was found.
        expense.next();
        boolean accessallowed = false;
        // Users whose expense auto approval value is 1 may also edit items that are already
        // approved.
        if (session.getExpenseAutoApproved() == 1) {
            accessallowed = true;
        }
        // For example, Approved=1 with auto approval 0 is refused, while Approved=0 passes for
        // anyone who matched the lookup.
        if (this.isNull(expense.getString("ID")) == true
                || (accessallowed == false && expense.getInt("Approved") != 0)) {
            session.setCssBuffer("Expense Item Not Found or no longer editable or can only be edited by the " + session.getUserLabel() + " that registered it");
            this.showNotFound(request, response, session);
            expense.close();

            this.stopExecution();
        }

        this.writeSideMenu(request, response, session, db);
        writeText(out, "<h1  class=\"redcolor underline\"><span class=\"hideonprint\">Finance:::</span>Edit Selected Expenditure</h1>\n");
        this.writeAlerts(request, response, session);
        this.writeStatusBar(request, response, session);

        {
            writeText(out, " <form method=\"post\"  responseMode=\"1\"  class=\"right\" action=\"Fin_ExpensesEditexec.jsp\" >\n"
                    + "                 <label>ID:     <input type=\"text\" readonly name=\"ID\" value=\"" + expense.getString("ID") + "\"  /> </label>\n"
            );
            this.writeFormHeader(request, response);

            // Without access right "47" the date label is hidden with display:none, but the picker
            // is still written, so the stored date is still posted.
            writeText(out, "<label style='" + (!session.hasAccess("47") ? "display:none;" : "") + "'>Date of Expenditure:\n");
            writeDatePicker(request, response, "DateTime", expense.getString("DateTime"), "Select the date of expenditure");

            // When the category changes, the subcategory select is reloaded for the new
            // CategoryID, and combochange is triggered once the load completes.
            writeText(out, "  </label>\n"
                    + "                    \n"
                    + "                    \n"
                    + "\n"
                    + " <label>Category: <select name=\"CategoryID\" id=\"" + scriptName + "CategoryID\"\n"
                    + "  \n"
                    + "onchange=\"getXML('#" + scriptName + "SubCategoryID','Fin_ExpensesSubCategorygetter.jsp?scriptname=" + scriptName + "&CategoryID='+this.value,'Fin_ExpensesSubCategoryCombo.xsl',function(){$('#" + scriptName + "SubCategoryID').combochange();});\"\n"
                    + "  >\n"
                    + "                       \n"
                    + "                       \n"
                    + "                       </select>\n"
            );
            this.writeSelectOptions(out, scriptName, 1);
            // The current CategoryID is sent as the selected parameter, so the getter marks that
            // option as selected.
            writeText(out, "                        <script>\n"
                    + "                                             getXML('#" + scriptName + "CategoryID','Fin_ExpensesCategorygetter.jsp?scriptname=" + scriptName + "&selected=" + expense.getString("CategoryID") + " ','Fin_ExpensesCategoryCombo.xsl')\n"
                    + "                                             </script>\n"
                    + "                        </label>\n"
                    + "<label>SubCategory\n"
                    + "<select name=\"SubCategoryID\" id=\"" + scriptName + "SubCategoryID\" >\n"
            );
            this.writeSelectOptions(out, scriptName, 2);
            // Subcategories are loaded for the stored category, and the stored SubCategoryID is
            // passed as the one to preselect.
            writeText(out, "<script>\n"
                    + "getXML('#" + scriptName + "SubCategoryID','Fin_ExpensesSubCategorygetter.jsp?scriptname=" + scriptName + "&CategoryID=" + expense.getString("CategoryID") + " &selected=" + expense.getString("SubCategoryID") + " ','Fin_ExpensesSubCategoryCombo.xsl');\n"
                    + "</script>\n"
                    + "</select>\n"
                    + "\n"
                    + "</label>\n"
                    + "\n");

            // The currency picker and the rate field start from the record's Currency and ToGCRate
            // values.
            this.writeCurrencyPicker(out, session, scriptName, expense.getInt("Currency"));
            this.writeGcRate(out, session, scriptName, expense.getString("ToGCRate"));

            writeText(out, "                  \n"
                    + "                  <label>Amount: <span class=\"" + scriptName + "CustomerCurrency\"> " + session.getCurrencyEntity(expense.getInt("Currency")) + " </span> \n"
                    + "                  <input name=\"Amount\" type=\"text\" errmsg=\"Enter the amount\"   class=\"valid numeric\" value=\"" + expense.getString("Amount") + "\"/>\n"
                    + "                    </label>\n"
                    + "                    \n"
                    + "                    \n"
            );

            // FundFrom 0 means cash and 1 means bank; the option that matches the stored value is
            // marked selected.
            writeText(out, "                  \n"
                    + "               <label>Source of fund: <select id=\"" + scriptName + "FundFrom\"  val=\"0\" name=\"FundFrom\" >\n"
                    + "                 <option value=\"0\" " + (expense.getInt("FundFrom") == 0 ? "selected" : "") + ">From Cash</option>\n"
                    + "                 <option value=\"1\" " + (expense.getInt("FundFrom") == 1 ? "selected" : "") + ">From Bank</option>\n"
                    + "               </select>\n"
                    + "                </label>\n"
                    + "          <label>Beneficiary:<input name=\"Beneficiary\" type=\"text\" value=\"" + expense.getString("Beneficiary") + "\"  maxlength=\"40\" class=\"valid1\" errmsg=\"Enter the Name of the beneficiary\" /></label>\n"
                    + "                    <label>\n"
                    + "                    Purpose(Max. 100 characters)\n"
                    + "                    <textarea maxlength=\"100\" class=\"valid\" errmsg=\"Enter the purpose\"  name=\"Purpose\" rows=\"3\" style=\"width:80%;\" >" + expense.getString("Purpose") + "</textarea>\n"
                    + "                  </label>\n"
                    + "                    \n"
                    + "                    \n"
                    + "                 \n"
                    + "\n"
                    + "                    <div class=\"center\"  >\n"
                    + "                    <input type=\"submit\" class=\"Button\" name=\"formsubmit\" value=\"Submit\"   />\n"
                    + "                    <input type=\"reset\" name=\"reset\"  class=\"Button\" value=\"Cancel\" />\n"
                    + "                    </div>\n"
                    + "                </form>\n"
            );
        }

        // The result is closed only after every field has been read into the form.
        expense.close();
        this.writeFooterIfBhtml(request, response, session, db);
        return;
    }

    @Override
    public String getServletInfo() {
        return "Servlet/Page Fin_ExpensesEdit";
    }
}
