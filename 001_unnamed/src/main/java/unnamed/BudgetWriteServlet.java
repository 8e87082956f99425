/*
 * Serves the budget-writing page and takes its save requests. A request carrying SaveBudget
 * inserts one company_budget header row and one company_budgetitem row per item inside a single
 * transaction, then writes a one-element XML reply. Any other request renders the entry form, the
 * two item tables and the inline script that loads Fin_Budget.jsp. The success reply's BudgetID
 * attribute is what the generated printbudget function reads to open the print popup. Session
 * verification and the access check on codes 60,61 run first, ahead of both the save and the
 * render.
 */
package unnamed;

import java.io.PrintWriter;

import javax.servlet.annotation.WebServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

@WebServlet(name = "Fin_BudgetWrite", urlPatterns = {
        "/Fin_BudgetWrite", "/Fin_BudgetWrite.jsp", "/Fin_BudgetWrite.php"
})
public class BudgetWriteServlet extends BaseServlet {

    @Override
    public void writePage(HttpServletRequest request, HttpServletResponse response, DatabaseConnection dbConn,
            UserSession session) throws Exception {
        final String scriptStartTag = "<script type=\"text/javascript\">";
        // scriptName is put in front of every element id and JavaScript name generated below, and
        // is passed to Fin_Budget.jsp. This keeps the loaded script and this markup pointing at
        // the same identifiers.
        String scriptName = getScriptName(request);
        PrintWriter out = response.getWriter();
        setCacheHeaders(request, response);
        // These run in the same order before the save branch and the page render alike, so neither
        // path skips the session or access checks.
        verifySession(request, response, session, dbConn);

        requireAccess(request, response, session, dbConn, "60,61", true);
        reservedObjects(request, response);

        // save request: answer with an XML reply and stop
        if (isValidString(getParamRaw(request, "SaveBudget"))) {
            // The save branch writes exactly one reply element. On success it is Status 1 with the
            // new BudgetID. On any exception it is Status 0, with the exception message in both
            // Error and Msg.
            setHeaderLine(response, "Content-type: text/xml");
            String Reply = "";
            // Everything inside this try ends in the Status 0 reply instead of propagating. That
            // covers the two exceptions thrown on purpose below, an index error from malformed
            // ItemsData and database failures.
            try {
                // The location may come back blank. What a blank value means depends on the module
                // 60 check below.
                String LocationID = resolveLocation(request, response, session, dbConn, "60");
                int Type = 0;
                int CurrencyID = getAbsIntParamText(request, "Currency");
                String Description = getHtmlParamText(request, "Description");
                String TargetIncome = getHtmlParamText(request, "TargetIncome");
                String TargetExpense = getHtmlParamText(request, "TargetExpense");
                String StartDate = getHtmlParamText(request, "StartDate");
                String StopDate = getHtmlParamText(request, "StopDate");
                int Verify = 1;
                String Items = getHtmlParamText(request, "Items");
                // ItemsData does not go through the HTML getter used for the other fields. Each of
                // its fields is passed through escapeHtml one by one in the loop below instead.
                String ItemsData = trimString(getParamText(request, "ItemsData"));

                // Items is only tested for presence. The stored rows are taken from ItemsData, not
                // from Items.
                if (isBlank(Description) || isBlank(Items)) {
                    throw new Exception("No items in the budget");
                }
                // Holders of module 60 save a Type 0 budget, with LocationID forced to "0" when no
                // location was resolved. They save Type 1 once a location is present. Everyone
                // else always saves Type 1. Example: a module 60 user with location "7" gets Type
                // 1 and LocationID 7.
                if (checkModuleAccess(request, response, session, dbConn, "60", false)) {
                    Type = 0;
                    if (isBlank(LocationID)) {
                        LocationID = "0";
                    } else {
                        Type = 1;
                    }
                } else {
                    Type = 1;
                }

                // items arrive as groups of four lines: type, category, subcategory, amount
                String[] dataBlock = splitText("\n", ItemsData);
                // dl is the number of lines. Example: 8 lines give dl 8 and two items, at j = 0
                // and j = 4, stored at c = 0 and c = 1.
                int dl = arrayLength(dataBlock);

                int count = 0;
                // The four parallel arrays are sized dl / 4, so index c holds one item's type,
                // category, subcategory and amount. Lines beyond the last full group of four make
                // the indexing below throw, and the catch turns that into a Status 0 reply.
                String[] Type_ = new String[dl / 4];
                String[] CategoryID = new String[dl / 4];
                String[] SubCategoryID_ = new String[dl / 4];
                String[] Amount_ = new String[dl / 4];
                // c starts at -1 and is increased before use, so the first group of lines fills
                // index 0.
                int c = -1;
                for (int j = 0; j < dl; j += 4) {
                    c++;
                    Type_[c] = escapeHtml(dataBlock[j]);
                    CategoryID[c] = escapeHtml(dataBlock[j + 1]);
                    SubCategoryID_[c] = escapeHtml(dataBlock[j + 2]);
                    Amount_[c] = escapeHtml(dataBlock[j + 3]);

                }
                // The header insert and all item inserts form one transaction, and
                // commitOrRollback below closes it.
                dbConn.begin();

                // ID is sent as NULL so the database assigns it. UserID comes from the session,
                // not from the request.
                String query = "INSERT INTO `company_budget` (`ID` ,`Type`,`Currency` ,`Description` ,`StartDate`,`StopDate`,`TargetIncome` ,`TargetExpense`,"
                        + "`LocationID`,`UserID`)"
                        + "VALUES (NULL ,'" + Type + "' ,'" + CurrencyID + "', '" + Description + "', '"
                        + StartDate + "','" + StopDate + "', '" + TargetIncome + "','" + TargetExpense + "'"
                        + ",'" + LocationID + "','" + session.getUid() + "')";
                dbConn.executeUpdate(query);
                // The insert id is read right after the header insert and before any item insert.
                // Each item's BID therefore links to this header.
                int Budget_Id = dbConn.getLastInsertId();
                int BudgetSize = arrayLength(Type_);
                // BudgetSize equals dl / 4, so every parsed item becomes one company_budgetitem
                // row.
                for (int j = 0; j < BudgetSize; j++) {
                    query = "INSERT INTO `company_budgetitem` (`ID` ,`BID` ,`Type` ,`Amount` ,`CategoryID` ,`SubCategoryID` )"
                            + "VALUES (null , '" + Budget_Id + "', '" + Type_[j] + "', '" + Amount_[j] + "', '" + CategoryID[j] + "', '" + SubCategoryID_[j] + "')";
                    dbConn.executeUpdate(query);

                }
                // A false result logs the database's last error and throws. The client then gets
                // Status 0 with "The budget could not be saved".
                if (!dbConn.commitOrRollback()) {
                    logError(dbConn.getLastError());
                    throw new Exception("The budget could not be saved");
                }

                // The activity log is written only after a successful commit, using the new budget
                // ID.
                logActivity(request, session, dbConn, "Wrote Budget with ID:" + Budget_Id);
                // Example: budget 42 produces <reply Status="1" BudgetID="42"  />.
                Reply = "<reply " + "Status=" + "\"" + 1 + "\" ";
                Reply = Reply + "BudgetID=" + "\"" + Budget_Id + "\" ";
                Reply = Reply + " />";
            } catch (Exception er) {
                Reply = "<reply " + "Status=" + "\"" + 0 + "\" ";
                // The message goes through escapeXml because it sits inside quoted attributes.
                Reply = Reply + "Error=" + "\"" + escapeXml(er.getMessage()) + "\" ";
                Reply = Reply + "Msg=" + "\"" + escapeXml(er.getMessage()) + "\" ";
                Reply = Reply + " />";
            }

            writeText(out, Reply);
            // This ends the save branch. The page markup that follows belongs to the ordinary,
            // non-save request.
            stopExecution();

        }
        writePageHeader(request, response, session, dbConn);

        // The script loads Fin_Budget.jsp into the element whose id is scriptName + "Budgetform",
        // the same id as the form written below. It sets submiturl back to this page. It also
        // defines printbudget, which takes the BudgetID attribute from the success reply, shows an
        // alert and opens Fin_BudgetPrinter.jsp in a print popup.
        writeText(out, scriptStartTag + "\n"
                + "\t\t\t\t\t\t//loadJavascript(\"\",\"res/js/numformat.js\");\n"
                + "loadJavascript(\"" + scriptName + "Budgetform\",\"Fin_Budget.jsp?scriptname=" + scriptName
                + "\");\n"
                + "\t\t\t\t\t\t\n"
                + "//var " + scriptName + "Currency='';\n"
                + "var " + scriptName + "submiturl=\"Fin_BudgetWrite.jsp\";\t\t\n"
                + "\n"
                + "function " + scriptName + "printbudget(root)\n"
                + "{\n"
                + "\n"
                + "\t\t\t\tBudgetID=root.getAttribute('BudgetID');\n"
                + "\t\t\t\t\n"
                + "\t\t\t\talert(\"Budget with ID:\"+BudgetID+\"\\n Successfully Written\\n About to Popup Print Interface for this Budget!!!\");\n"
                + "\t\t\t\t\n"
                + "\t\t\t\t\n"
                + "\t\t\t\t\n"
                + "\t\t\t\t//do print invoice\n"
                + "\t\t\t//\topen(\"Fin_BudgetPrinter.jsp?ID=\"+BudgetID,\"PrintBudget\");\n"
                + "\t\t\t\tloadPrintPop(\"Fin_BudgetPrinter.jsp?ID=\"+BudgetID,\"Print Budget \"+BudgetID);\n"
                + "}\n"
                + "\n"
                + " </script>\n"
                + "\n"
                + "\n"
                + "\t\t\t\t\t  <h1  class=\"redcolor underline\"><span class=\"hideonprint\">Finance:::</span>Write "
                + session.getCompanyLabel() + " Budget</h1>\n"
                + "\t\t\t\t\t  \n"
                + "\t\t\t\t\t\t\n");

        writeSummaryHeader(request, response, session);
        writeBudgetScripts(request, response, session);

        // The form id matches the loadJavascript target above. Resetting the form calls the
        // scriptName-prefixed resetform function.
        writeText(out, "<div id=\"" + scriptName + "BudgetItemsHolders\" >   \n"
                + "<form method=\"post\"  class=\"ncform\" id=\"" + scriptName + "Budgetform\"  action=\"\" onreset=\"" + scriptName + "resetform()\" >\n");

        writeFormScripts(request, response);
        // The module 60 location selector is written inside the form, ahead of the currency and
        // description fields.
        writeLocationSelectBody(out, session, scriptName, "", "60", "");

        // The hidden input sends the session's currency id under the name Currency, which the save
        // branch reads as an absolute integer. The Description input carries the same name the
        // save branch requires to be non-blank.
        writeText(out, "<input id=\"" + scriptName + "CurrencyID\" name=\"Currency\" type=\"hidden\" value=\"" + session.getCurrencyId() + "\"   />"
                + "        \t\n"
                + "<label>Budget Description:   <input id=\"" + scriptName + "Description\" name=\"Description\" type=\"text\" maxlength=\"100\" size=\"100\"  /> </label>\n"
                + "  \n");

        writeInlineScripts(request, response);

        // The Type options send 1 for income and 0 for expenses. Changing Category refills the
        // SubCategory select from Fin_ExpensesSubCategorygetter.jsp, transformed with its XSL, and
        // then fires combochange on it.
        writeText(out, "  <hr class=\"clear\" width=\"100%\" />\n"
                + "                 \n"
                + "        <table  >\n"
                + "  <tr>\n"
                + "  <td width=\"40%\">\n"
                + "  <div class=\"right \" style=\"text-align:right;\">\n\n\n\n"
                + "               \n"
                + "        \t<h3 class=\"name underline\">Add a Budget Item</h3>\n"
                + "\t\t         <label>Type: <select name=\"Type\" id=\"" + scriptName + "Type\">\n"
                + "                                  <option value=\"\" >Select</option>\n"
                + "                 <option value=\"1\" >Payment Received(Income)</option>\n"
                + "                 <option value=\"0\" >Funds Spent (Expenses)</option>\n"
                + "                 \n"
                + "               </select>\n"
                + "                </label>\n"
                + "                \n"
                + "                   <label>Category: <select name=\"CategoryID\"  id=\"" + scriptName + "CategoryID\"\n"
                + "  \n"
                + "onchange=\"getXML('#" + scriptName + "SubCategoryID','Fin_ExpensesSubCategorygetter.jsp?scriptname=" + scriptName + "&CategoryID='+this.value,'Fin_ExpensesSubCategoryCombo.xsl',function(){$('#" + scriptName + "SubCategoryID').combochange();});\"\n"
                + "  >\n"
                + "                   \n"
                + "                   </select> \n");

        writeNumberedBlock(out, scriptName, 1);

        // The Category select starts empty and is filled once, when this inline script runs, from
        // Fin_ExpensesCategorygetter.jsp.
        writeText(out,
                "                                         <script>\n"
                + "                                         getXML('#" + scriptName + "CategoryID','Fin_ExpensesCategorygetter.jsp?scriptname=" + scriptName + "','Fin_ExpensesCategoryCombo.xsl')\n"
                + "                                         </script>\n"
                + "                   </label>\n"
                + "                   \n"
                + "<label>SubCategory\n"
                + "<select name=\"SubCategoryID\" id=\"" + scriptName + "SubCategoryID\" ></select>\n"
                + "\n");

        writeNumberedBlock(out, scriptName, 2);

        // ADD calls the prefixed addtocart function and SAVE BUDGET calls the prefixed Validate
        // function; neither is a plain form submit. The Target Income, Target Expenditures and
        // Difference cells start at 0. The income and expense item tables contain only their
        // header rows.
        writeText(out,
                "</label>\n"
                + "  \n"
                + "                \n"
                + "                \n"
                + "                \n"
                + "                       \n"
                + "\n"
                + "              <label>Amount: <span id=\"" + scriptName + "_Currency2\">" + session.getCurrencyHtmlEntity() + "</span><input class=\"numeric\" name=\"Amount\" type=\"text\" id=\"" + scriptName + "Amount\" />\n"
                + "                </label>\n"
                + "               \n"
                + "              \n"
                + "              \n"
                + "                                \n"
                + "                <div   >\n"
                + "                <input type=\"button\" class=\"Button\" onclick=\"" + scriptName + "addtocart()\"  name=\"formsubmit\" value=\"ADD\"    />\n"
                + "                \n"
                + "                </div>\n"
                + "          \n"
                + "            </div>\n"
                + "  </td>\n"
                + "  <td>\n"
                + "     \n"
                + "     <h3 class=\"name underline\">Budget Summary</h3>\n"
                + "                 <table  >\n"
                + "                  <tr class=\"odd right\">\n"
                + "                     <td ></td>\n"
                + "                    <td class=\"underline right\">Target Income</td>\n"
                + "                    <td class=\"underline right\">Target Expenditures</td>\n"
                + "                     <td class=\"underline right\">Difference</td>\n"
                + "\n"
                + "                  </tr>\n"
                + "                  <tr class=\"even\">\n"
                + "                   <td  class=\"right\">Grand Total: <span class=\"name\" id=\"" + scriptName + "_Currency\">" + session.getCurrencyHtmlEntity() + "</span></td>\n"
                + "                   <td id=\"" + scriptName + "TargetIncome\" class=\"green right\">0</td>\n"
                + "                    <td  id=\"" + scriptName + "TargetExpense\" class=\"red right\">0</td>\n"
                + "                    <td  id=\"" + scriptName + "Difference\" class=\"green right\">0</td>\n"
                + "                  </tr>\n"
                + "                </table>\n"
                + "\n"
                + "\n"
                + "\t\t\t\t\n"
                + "\t\t\t\t<div class=\"right\"  >\n"
                + "                <input type=\"button\" class=\"Button\" onclick=\"" + scriptName + "Validate()\" name=\"formsubmit\" value=\"SAVE BUDGET\"    />\n"
                + "                <input type=\"reset\" name=\"reset\"  class=\"Button\" value=\"Cancel\" />\n"
                + "           </div>\n"
                + "</td>\n"
                + "  </tr>\n"
                + "</table>\n"
                + "  </form>                   \n"
                + "              \n"
                + "                   \n"
                + "              \n"
                + "                                  \n"
                + "    \n"
                + "              \n"
                + "               <hr class=\"clear\" width=\"100%\" />\n"
                + "               \n"
                + "               <h2 class=\"name underline\">TARGET INCOME</h2>\n"
                + "                <div  class=\"scrolldiv\">\n"
                + "       <table  class=\"BudgetItems\"  id=\"" + scriptName + "IncomeBudgetItems\" width=\"100%\"   >\n"
                + "       \t<tbody>\n"
                + "        <tr>\n"
                + "          \n"
                + "          <th scope=\"col\" >S/N</th>\n"
                + "         \n"
                + "          <th scope=\"col\" >Category</th>\n"
                + "         \n"
                + "          <th scope=\"col\" >SubCategory</th>               \n"
                + "          <th scope=\"col\" >Amount</th>\n"
                + "          <th scope=\"col\" colspan=\"2\"></th>\n"
                + "           \n"
                + "        </tr>\n"
                + "        </tbody>\n"
                + "        </table>\n"
                + "        </div>\n"
                + "               \n"
                + "              <hr class=\"clear\" width=\"100%\" />\n"
                + "              \n"
                + "               <h2 class=\"name underline\">TARGET EXPENDITURES</h2>\n"
                + "                <div  class=\"scrolldiv\">\n"
                + "       <table  class=\"BudgetItems\"  id=\"" + scriptName + "ExpenseBudgetItems\" width=\"100%\"   >\n"
                + "       \t<tbody>\n"
                + "        <tr>\n"
                + "          \n"
                + "          <th scope=\"col\" >S/N</th>\n"
                + "          \n"
                + "          <th scope=\"col\" >Category</th>\n"
                + "          \n"
                + "          <th scope=\"col\" >SubCategory</th>               \n"
                + "          <th scope=\"col\" >Amount</th>\n"
                + "          <th scope=\"col\" colspan=\"2\"></th>\n"
                + "           \n"
                + "        </tr>\n"
                + "        </tbody>\n"
                + "        </table>\n"
                + "        </div>\n"
                + "          \n"
                + "      </div>           \n"
                + "                               \n"
                + "        \n"
                + "         <hr width=\"100%\" class=\"clear\" />\n");
        // The footer call comes last, after all of the form and table markup.
        writeFooterIfBhtml(request, response, session, dbConn);
    }

    @Override
    public String getServletInfo() {
        return "Servlet/Page Fin_BudgetWrite";
    }
}
