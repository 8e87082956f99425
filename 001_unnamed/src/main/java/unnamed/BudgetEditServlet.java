/*
 * Serves a budget edit screen and its save action from one endpoint. A request carrying SaveBudget
 * updates the company_budget row and replaces all of its company_budgetitem rows inside one
 * transaction, then answers with a single XML reply element. A request carrying ID loads that
 * budget and renders an HTML form plus separate income and expense item tables. Any other request
 * gets a message page. The page's script sets its submit URL back to Fin_BudgetEdit.jsp, and its
 * printbudget callback reads the BudgetID attribute of the save reply, so the two halves of
 * processPage depend on each other's formats.
 */
package unnamed;

import java.io.PrintWriter;

import javax.servlet.annotation.WebServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

@WebServlet(name = "Fin_BudgetEdit", urlPatterns = {"/Fin_BudgetEdit", "/Fin_BudgetEdit.jsp", "/Fin_BudgetEdit.php"})
public class BudgetEditServlet extends BaseServlet {

    // Login and access codes "60,61" are checked before either branch, so both saving and viewing
    // need one of those codes. The check is called here with a final argument of true; the ID
    // branch later calls the same check with false and uses its boolean result.
    @Override
    public void processPage(HttpServletRequest request, HttpServletResponse response, DatabaseConnection db, UserSession session) throws Exception {

        String sod = "";
        // rs is assigned only in the ID branch. The save branch and the fallback branch both call
        // terminate before the shared page rendering below reads rs.
        QueryResult rs = null;
        String reply = "";
        
        //--common prerequisites
        final String pref = scriptPrefix(request);
        PrintWriter out = response.getWriter();
	prepareResponse(request, response);

        verifyLogin(request, response, session, db);
        checkAnyAccessCode(request, response, session, db,  "60,61", true);

        // SaveBudget selects the save path. Its reply is XML, so the content type header is sent
        // before anything is written.
        if (hasValue(param(request, "SaveBudget"))) {

            sendHeader(response, "Content-type: text/xml");
            //controls apply
            String LID = null;
            
            try {
                // LID is the location chosen for code "60". It is fetched inside the try, so a
                // failure here also becomes a Status 0 reply.
                LID = getLocationId(request, response, session, db, "60");

                String ID = readParam(request, "BudgetID");
                int Currency = readIntParam(request, "Currency");
                String Description = fetchParam(request, "Description");
                String TargetIncome = fetchParam(request, "TargetIncome");
                String TargetExpense = fetchParam(request, "TargetExpense");
                String StartDate = fetchParam(request, "StartDate");
                String StopDate = fetchParam(request, "StopDate");

                // Items is only tested for emptiness. The item values themselves come from
                // ItemsData, which is read raw and decoded before it is split into lines.
                String Items = readParam(request, "Items");
                String ItemsData = decode(readRawParam(request, "ItemsData"));

                // ID, Description and Items must all be non-empty. Otherwise the exception thrown
                // in the else branch is caught below and reported as a Status 0 reply, and no
                // database work starts.
                if (!isEmpty(ID) && !isEmpty(Description) && !isEmpty(Items)) {

                    // items arrive as groups of four lines: type, category, subcategory, amount
                    String[] Vals = split("\n", ItemsData);
                    int Count = count(Vals);
                    int SN;
                    String[] Type = new String[Count / 4];
                    String[] CategoryID = new String[Count / 4];
                    String[] SubCategoryID = new String[Count / 4];
                    String[] Amount = new String[Count / 4];
                    int iter = -1;

                    for (int C = 0; C < Count; C += 4) {
                        SN = 0;
                        iter++;
                        Type[iter] = clean(Vals[C]);
                        CategoryID[iter] = clean(Vals[C + 1]);
                        SubCategoryID[iter] = clean(Vals[C + 2]);
                        Amount[iter] = clean(Vals[C + 3]);
                    }

                    //processing starts
                    db.begin();

                    // The budget update, the item delete and every item insert run between begin
                    // and commitOrRollback, so the budget header and its items are saved together.
                    // Each SET clause appended here and below ends with a comma.
                    String insql = "update  `company_budget` set `Description`= '" + Description + "', " + " `Currency`= '" + Currency + "', " + " `StartDate`= '" + StartDate + "'," + " `StopDate`= '" + StopDate + "', " + " `TargetIncome`= '" + TargetIncome + "'," + " `TargetExpense`= '" + TargetExpense + "', ";
                    // Location handling depends on the session role "60". With a chosen location,
                    // the budget gets Type 1 and that location; without one, it gets Type 0 and
                    // LocationID 0. A session without that role writes its own location and leaves
                    // Type unchanged.
                    if (session.hasRole("60")) {
                        if (isNotEmpty(LID)) {
                            insql += "`Type`=1, `LocationID`='" + LID + "' ,";
                        } else {
                            insql += " `Type`=0, `LocationID`=0,";
                        }
                    } else {
                        insql += " `LocationID`='" + session.getLocationId() + "' ,";
                    }

                    // Whichever branch ran last leaves a trailing comma, which is stripped before
                    // the WHERE clause. For example, LocationID='3' , becomes LocationID='3'
                    // followed by where ID=... .
                    insql = trimTrailing(insql, ','); // remove trailing comma
                    insql += " where `ID`='" + ID + "' ";


                    db.execute(insql);
                    //do the Items - delete and resend
                    db.execute("delete from `company_budgetitem` where `BID`='" + ID + "'");
                    // Items are replaced rather than merged: every row for this BID was just
                    // deleted, and one row is inserted per parsed item with a null ID. Count now
                    // holds the number of parsed items (the length of Type), not the number of
                    // lines.
                    Count = count(Type);
                    for (int i = 0; i < Count; i++) {
                        db.execute("INSERT INTO `company_budgetitem` (`ID` ,`BID` ,`Type` ,`Amount` ,`CategoryID` ,`SubCategoryID` )" + "VALUES (null , '" + ID + "', '" + Type[i] + "', '" + Amount[i] + "', '" + CategoryID[i] + "', '" + SubCategoryID[i] + "')");
                    }
                    
                    // commitOrRollback returns false when the transaction did not commit; the
                    // database error text is then handed to fail.
                    if (!db.commitOrRollback()) {
                        fail(db.getError());
                    }

                    logActivity(request, session, db, "Updated Budget with ID:" + ID);

                    // The success reply carries Status 1 and the BudgetID. The page script's
                    // printbudget function reads that BudgetID attribute to open the print popup
                    // for the saved budget.
                    reply += "<reply " + "Status=\"1\" ";
                    reply += "BudgetID=\"" + ID + "\" ";
                    reply += " />";
                } else {
                    throw new Exception("Budget not provided or contains no item");
                }
            } catch (Exception e) {
                // Any exception from the steps above, including the missing-input one, becomes a
                // Status 0 reply. Its Error and Msg attributes both hold the escaped exception
                // message.
                reply = "<reply " + "Status=\"0\" ";
                reply += "Error=\"" + escapeXml(e.getMessage()) + "\" ";
                reply += "Msg=\"" + escapeXml(e.getMessage()) + "\" ";
                reply += " />";
            }
            
            //send response and terminate
            write(out, reply);
            // The XML reply is written and terminate is called before any of the HTML page code
            // that follows.
            terminate();
        } else if (hasValue(param(request, "ID"))) {
            String ID = fetchParam(request, "ID");
            String sql = "SELECT "
                    + " *"
                    + " FROM `company_budget` where `ID`='" + ID + "'  ";
            
            // Users holding code "60" can open any budget by ID. Others get an extra LocationID
            // condition, so only budgets of their session location are found.
            if (!checkAnyAccessCode(request, response, session, db, "60", false)) {
                sql += " and `LocationID`='" + session.getLocationId() + "'";
            } 
            rs = db.query(sql);
            // Only the first row is read. An empty ID column is treated as no matching budget and
            // produces the not-found message page.
            rs.next();

            if (isEmpty(rs.getString("ID"))) {
                session.setMessage("Budget Details not found");
                showMessagePage(request, response, session);
                terminate();
            }
        } else {
            // Requests with neither SaveBudget nor ID end on a message page.
            session.setMessage("Budget Details not provided");
            showMessagePage(request, response, session);
            terminate();
        }

        //--set secondarys
        writeLayoutIfBhtml(request, response, session, db);

        // The emitted script loads the shared budget form script with this page's prefix as
        // scriptname and sets the prefixed submit URL back to this servlet. It also defines the
        // prefixed printbudget callback, which takes the root element of the save reply and opens
        // Fin_BudgetPrinter.jsp for that BudgetID.
        write(out, "<script type=\"text/javascript\">\n"
                + "\t\t\t\t\t\t//loadJavascript(\"\",\"res/js/numformat.js\");\n"
                + "loadJavascript(\"" + pref + "Budgetform\","
                + "\"Fin_Budget.jsp?scriptname=" + pref + "\");\n"
                + "\t\t\t\t\t\t\n"
                + "//var " + pref + "Currency='  " + rs.getInt("Currency") + "';\n"
                + "var " + pref + "submiturl=\"Fin_BudgetEdit.jsp\";"
                + "\t\t\n"
                + "\n"
                + "function " + pref + "printbudget(root)\n"
                + "{\n"
                + "\n"
                + "\t\t\t\tBudgetID=root.getAttribute('BudgetID');\n"
                + "\t\t\t\t\n"
                + "\t\t\t\talert(\"Budget with ID:\"+BudgetID+\"\\n"
                + " Successfully Updated\\n"
                + " About to Popup Print Interface for this Budget!!!\");\n"
                + "\t\t\t\t\n"
                + "\t\t\t\t\n"
                + "\t\t\t\t\n"
                + "\t\t\t\t//do print invoice\n"
                + "\t\t\t\tloadPrintPop(\"Fin_BudgetPrinter.jsp?ID=\"+BudgetID,\"Print Budget \"+BudgetID);\n"
                + "}\n\n"
                + " </script>\n\n"
                + "\t\t\t\t\t\n"
                + "\t\t\t\t\t  <h1  class=\"redcolor underline\"><span class=\"hideonprint\">Finance:::</span>Edit Specified "+session.getCompanyName()+" Budget</h1>\n"
                + "\t\t\t\t\t  \n");

	printControls(request, response, session);
	printNotices(request, response, session);
        
        // The form is pre-filled from the loaded row: BudgetID read-only, the location selector
        // for code "60", the stored currency as a hidden Currency field, and the description. The
        // ADD button calls the prefixed addtocart function instead of submitting.
        write(out, "<div id=\"" + pref + "BudgetItemsHolders\" >   \n"
                + "<form method=\"post\"  class=\"ncform\" id=\"" + pref + "Budgetform\"  action=\"\" onreset=\""+pref+"resetform()\" >\n");
        printFormFields(request, response);
        write(out, "<label>Budget ID:   <input id=\"" + pref + "BudgetID\" name=\"BudgetID\" value=\"" + rs.getString("ID") + "\" type=\"text\"  readonly=\"readonly\" /> </label>\n");
        writeLocationSelectBody(out, session, pref, rs.getString("LocationID"), "60", "");
        write(out, "<input id=\"" + pref + "CurrencyID\" name=\"Currency\" type=\"hidden\" value=\"" + rs.getInt("Currency") + "\"   />"
                + "  \n"
                + "  \n"
                + "                <label>Budget Description:   <input id=\"" + pref + "Description\" name=\"Description\" type=\"text\" maxlength=\"100\" size=\"100\" value=\"" + rs.getString("Description") + "\"  /> </label>\n");

        // Start and stop dates are pre-filled from the stored budget.
        writeDateRangeChecked(request, response, "startDate", rs.getString("StartDate"), "", "stopDate", rs.getString("StopDate"), "");

        // The category select refills the subcategory select whenever it changes. It fetches
        // Fin_ExpensesSubCategorygetter.jsp for the chosen CategoryID, transforms the result with
        // Fin_ExpensesSubCategoryCombo.xsl, then calls combochange on the subcategory select.
        write(out, "                \n"
                + "                 <hr class=\"clear\" width=\"100%\" />\n"
                + "                 \n"
                + "        <table  >\n"
                + "  <tr>\n"
                + "  <td width=\"40%\">\n"
                + "  <div class=\"right \" style=\"text-align:right;\">\n"
                + "\n"
                + "\n"
                + "\n"
                + "               \n"
                + "        \t<h3 class=\"name underline\">Add a Budget Item</h3>\n"
                + "\t\t         <label>Type: <select name=\"Type\" id=\"" + pref + "Type\">\n"
                + "                                  <option value=\"\" >Select</option>\n"
                + "                 <option value=\"1\" >Payment Received (Income)</option>\n"
                + "                 <option value=\"0\" >Funds Spent (Expenses)</option>\n"
                + "                 \n"
                + "               </select>\n"
                + "                </label>\n"
                + "                \n"
                + "                   <label>Category: <select name=\"CategoryID\"  id=\"" + pref + "CategoryID\"\n"
                + "  \n"
                + "onchange=\"getXML('#" + pref + "SubCategoryID',"
                + "'Fin_ExpensesSubCategorygetter.jsp?scriptname=" + pref + "&CategoryID='+this.value,"
                + "'Fin_ExpensesSubCategoryCombo.xsl',"
                + "function(){$('#" + pref + "SubCategoryID').combochange();});\"\n"
                + "  >\n"
                + "                   \n"
                + "                   </select> \n");
        printComboAddon(out, pref, 1);
        // The category list itself is fetched from Fin_ExpensesCategorygetter.jsp when this inline
        // script runs.
        write(out, "                                         <script>\n"
                + "                                         getXML('#" + pref + "CategoryID','Fin_ExpensesCategorygetter.jsp?scriptname=" + pref + "','Fin_ExpensesCategoryCombo.xsl')\n"
                + "                                         </script>\n"
                + "                   </label>\n"
                + "                   \n"
                + "<label>SubCategory\n"
                + "<select name=\"SubCategoryID\" id=\"" + pref + "SubCategoryID\" ></select>\n"
                + "\n");
        printComboAddon(out, pref, 2);
        // Both currency labels show the symbol of the stored currency. The summary shows
        // Difference as TargetIncome minus TargetExpense with two decimals; for example, 5000 and
        // 3200 give 1800.00.
        write(out, "</label>\n"
                + "  \n"
                + "                \n"
                + "                \n"
                + "                \n"
                + "                       \n"
                + "\n"
                + "              <label>Amount: <span id=\"" + pref + "_Currency2\">  " + session.getCurrencySymbol(rs.getInt("Currency")) + "</span><input class=\"numeric\" name=\"Amount\" type=\"text\" id=\"" + pref + "Amount\" />\n"
                + "                </label>\n"
                + "               \n"
                + "              \n"
                + "              \n"
                + "                                \n"
                + "                <div   >\n"
                + "                <input type=\"button\" class=\"Button\" onclick=\"" + pref + "addtocart()\"  name=\"formsubmit\" value=\"ADD\"    />\n"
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
                + "                   <td  class=\"right\">Grand Total: <span class=\"name\" id=\"" + pref + "_Currency\">  " + session.getCurrencySymbol(rs.getInt("Currency")) + "</span></td>\n"
                + "                   <td id=\"" + pref + "TargetIncome\" class=\"green right\">  " + formatNumber(rs.getString("TargetIncome"), 2) + " </td>\n"
                + "                    <td  id=\"" + pref + "TargetExpense\" class=\"red right\">  " + formatNumber(rs.getString("TargetExpense"), 2) + " </td>\n"
                + "                    <td  id=\"" + pref + "Difference\" class=\"right\">  " + formatDecimal(rs.getDouble("TargetIncome") - rs.getDouble("TargetExpense"), 2) + " </td>\n"                
                + "                  </tr>\n"
                + "                </table>\n"
                + "\n"
                + "\n"
                + "\t\t\t\t\n"
                + "\t\t\t\t<div class=\"right\"  >\n"
                + "                <input type=\"button\" class=\"Button\" onclick=\"" + pref + "Validate()\" name=\"formsubmit\" value=\"SAVE BUDGET\"    />\n"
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
                + "       <table  class=\"BudgetItems\"  id=\"" + pref + "IncomeBudgetItems\" width=\"100%\"   >\n"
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
                + "          \n");


        //----get rs based on ID
        int SN = 0;
        // Income items are those with Type 1, matching the Type select where 1 means Payment
        // Received. The appended text starts with and, so the text from buildBudgetItemQuery must
        // end in a condition these clauses can extend.
        QueryResult rs3 = db.query("SELECT " + SqlBuilder.buildBudgetItemQuery() + " and `BID`='" + rs.getString("ID") + "'  and  `Type`=1 ");
        //#now draw each item
        int SE = 0;
        String[] t = {"odd", "even"};
        while (rs3.next()) {

            // SE flips before each row, so striping starts at t[1]: the first row is even, the
            // second odd, the third even again.
            if (SE == 1) {
                SE = 0;
            } else {
                SE = 1;
            }

            SN++;

            // Income row ids take the form item_SN_1, and the same SN and type 1 are passed to
            // editcartitem and deletecartitem. Hidden cells hold Type, CategoryID and
            // SubCategoryID beside the displayed names; a save sends these same values back as
            // four lines per item.
            write(out, "  <tr class=\"item   " + t[SE] + "\" id=\"" + pref + "item_" + SN + "_1\">\n"
                    + " \n"
                    + "         <td>  " + SN + " </td>\n"
                    + "        \n"
                    + "         <td>  " + rs3.getString("Category") + "</td>\n"
                    + "         <td>  " + rs3.getString("SubCategory") + "</td>\n"
                    + "        \n"
                    + "         <td>  " + formatNumberString(rs3.getString("Amount")) + " </td>\n"
                    + "         <td><a href=\"javascript:" + pref + "editcartitem( " + SN + " ,1)\">Edit</a></td>\n"
                    + "         <td><a href=\"javascript:" + pref + "deletecartitem( " + SN + " ,1)\">Delete</a></td>\n"
                    + "\t\t\t <td class=\"hide\">" + rs3.getString("Type") + "</td>\n"
                    + "         <td class=\"hide\">" + rs3.getString("CategoryID") + "</td>\n"
                    + "         <td class=\"hide   " + rs3.getString("SubCategoryID") + "\">" + rs3.getString("SubCategoryID") + "</td>\n"
                    + "         \n"
                    + "  \t\t\t</tr>\n");
        }

        //--close conn
        rs3.close();
        write(out, "\t\t \n"
                + "        </tbody>\n"
                + "        </table>\n"
                + "        </div>\n"
                + "               \n"
                + "              <hr class=\"clear\" width=\"100%\" />\n"
                + "              \n"
                + "               <h2 class=\"name underline\">TARGET EXPENDITURES</h2>\n"
                + "                <div  class=\"scrolldiv\">\n"
                + "       <table  class=\"BudgetItems\"  id=\"" + pref + "ExpenseBudgetItems\" width=\"100%\"   >\n"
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
                + "        </tr>\n");
        // The counters restart, so expense rows are numbered from 1 and their striping starts
        // over.
        SN = 0;
        SE = 0;
        // Expense items are those with Type 0, and their row ids end in _0.
        QueryResult rs4 = db.query("SELECT " + SqlBuilder.buildBudgetItemQuery() + " and `BID`='" + rs.getString("ID") + "'  and  `Type`=0 ");
        while (rs4.next()) {

            if (SE == 1) {
                SE = 0;
            } else {
                SE = 1;
            }

            SN++;
            write(out, "<tr class=\"item   " + t[SE] + "\" id=\"" + pref + "item_" + SN + "_0\">\n"
                    + " \n"
                    + "         <td>  " + SN + " </td>\n"
                    + "        \n"
                    + "         <td>  " + rs4.getString("Category") + "</td>\n"
                    + "         <td>  " + rs4.getString("SubCategory") + "</td>\n"
                    + "        \n"
                    + "         <td>  " + formatNumberString(rs4.getString("Amount")) + " </td>\n"
                    + "         <td><a href=\"javascript:" + pref + "editcartitem(  " + SN + " ,0)\">Edit</a></td>\n"
                    + "         <td><a href=\"javascript:" + pref + "deletecartitem(  " + SN + ",0)\">Delete</a></td>\n"
                    + "\t\t\t <td class=\"hide\">" + rs4.getString("Type") + "</td>\n"
                    + "         <td class=\"hide\">" + rs4.getString("CategoryID") + "</td>\n"
                    + "         <td class=\"hide   " + rs4.getString("SubCategoryID") + "\">" + rs4.getString("SubCategoryID") + "</td>\n"
                    + "         \n"
                    + "  \t\t\t</tr>\n"
                    + "         \n");
        }

        //--close conn
        rs4.close();
        write(out, " </tbody>\n"
                + "        </table>\n"
                + "        </div>\n"
                + "          \n"
                + "      </div>           \n"
                + "                               \n"
                + "        \n"
                + "         <hr width=\"100%\" class=\"clear\" />\n");

        //--close conn
        rs.close();
	// The main budget row is closed just above, after both item queries that read its ID column;
	// finishPage then completes the page.
	finishPage(request, response, session, db);
    }

    @Override
    public String getServletInfo() {
        return "Servlet/Page Fin_BudgetEdit";
    }
}
