/*
 * Maintains the catalogue of payroll items that schedule generation reads. A posted Addpayrollitem
 * inserts a new payrollitems row, and a posted updatepayrollitem overwrites an existing row. The
 * page then shows an add form, a hidden edit form and a table of every item. Both write handlers
 * run before any page output, and each catches its own failure into the session error message.
 * Each table row's edit cell calls an inline script that copies that row's cells into the edit
 * form, so the form depends on the cell order ID, Type, Mode, Amount, Percent, Qty, Name,
 * Description.
 */
package unnamed;

import java.io.PrintWriter;

import javax.servlet.annotation.WebServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

@WebServlet(name = "Fin_PayRollManageItems", urlPatterns = {"/Fin_PayRollManageItems", "/Fin_PayRollManageItems.jsp", "/Fin_PayRollManageItems.php"})
public class PayRollManageItemsServlet extends BasePageServlet {
    @Override
    public void renderPage(HttpServletRequest request, HttpServletResponse response, DatabaseConnection db, UserSession session) throws Exception {
String query = "";
                String pfx = prefix(request);
                PrintWriter out = response.getWriter();
                writeHeader(request, response);
                setOutputMode(request, 0);
                initPage(request, response, session, db);
                checkAccess(request, response, session, db, "503", true);

                // Runs only when the add form's hidden Addpayrollitem field is posted.
                if (hasValue(getParam(request, "Addpayrollitem"))) {
                    try {
                        int Type = readInt(request, "Type");
                        int Mode = readIntOrDefault(request, "Mode");
                        double Amount = readDouble(request, "Amount");
                        String Percent = readString(request, "Percent");
                        int Qty = readIntOrDefault(request, "Qty");
                        String Name = readString(request, "Name");
                        String Description = readString(request, "Description");



                        // A quantity of 0 is stored as 1. Schedule totals multiply Qty by Amount,
                        // so this keeps an item from totalling zero through its quantity.
                        if (Qty == 0) {
                            Qty = 1;
                        }
                        // Mode 1 (percent) stores Amount 0 and mode 0 (direct) stores Percent 0,
                        // so only the field that matches the mode carries a value.
                        if (Mode == 1) {
                            Amount = 0;
                        }
                        if (Mode == 0) {
                            Percent = "0";
                        }
                        // This check comes after the mode rules, so a percent item with an empty
                        // Percent is stored as "0" rather than as empty text.
                        if (Percent.isEmpty()) {
                            Percent = "0";
                        }
                        
                        // Text fields pass through quoteSqlText, while numbers are appended from
                        // the parsed int and double values. ID=null lets the database assign the
                        // key, which getLastInsertId then reads back for the log and message.
                        db.executeUpdate(new StringBuilder("INSERT INTO `payrollitems` SET `ID`=null ,").append("`Type` = '").append(Type).append("'").append(" ,`Mode` = '").append(Mode).append("'").append(" ,`Amount` = '").append(Amount).append("'").append(" ,`Percent` = '").append(quoteSqlText(Percent)).append("'").append(" ,`Qty` = '").append(Qty).append("'").append(" ,`Name` = '").append(quoteSqlText(Name)).append("'").append(" ,`Description` = '").append(quoteSqlText(Description)).append("'").toString());
                        int ID = db.getLastInsertId();
                        logAction(request, session, db, "Added payroll item with ID:" + ID);
                        session.setSuccessMessage("payroll item with ID:" + ID + "  Successfully Added");
                    } catch (Exception e) {
                        session.setErrorMessage(e.getMessage());
                    }
                }

                // Repeats the add handler's normalisation, so edited rows follow the same mode and
                // quantity rules.
                if (hasValue(getParam(request, "updatepayrollitem"))) {
                    try {
                        // MID comes from the read-only field that the edit script fills from the
                        // row's first cell.
                        int ID = readIntOrDefault(request, "MID");
                        int Type = (readInt(request, "Type"));
                        int Mode = readIntOrDefault(request, "Mode");
                        double Amount = readDouble(request, "Amount");
                        String Percent = readString(request, "Percent");
                        int Qty = readIntOrDefault(request, "Qty");
                        String Name = readString(request, "Name");
                        String Description = readString(request, "Description");

                        if (Qty == 0) {
                            Qty = 1;
                        }
                        if (Mode == 1) {
                            Amount = 0;
                        }
                        if (Mode == 0) {
                            Percent = "0";
                        }
                        if (Percent.isEmpty()) {
                            Percent = "0";
                        }
                        // Only IDs above 1 are written. Item 1 is the one schedule generation
                        // always sets to basic salary, and for 1 or less nothing is written and no
                        // message is set.
                        if (ID > 1) {
                            db.executeUpdate(new StringBuilder("UPDATE `payrollitems` SET  `Type` = '").append(Type).append("'").append(" ,`Mode` = '").append(Mode).append("'").append(" ,`Amount` = '").append(Amount).append("'").append(" ,`Percent` = '").append(quoteSqlText(Percent)).append("'").append(" ,`Qty` = '").append(Qty).append("'").append(" ,`Name` = '").append(quoteSqlText(Name)).append("'").append(" ,`Description` = '").append(quoteSqlText(Description)).append("'").append("  WHERE `ID` ='").append(ID).append("'").toString());
                            logAction(request, session, db, "updated payroll item with ID:" + ID + "");
                            session.setSuccessMessage("Specified payroll item with ID:" + ID + "  Successfully updated");
                        }
                    } catch (Exception e) {
                        session.setErrorMessage(e.getMessage());
                    }
                }

                // Page output begins only after both handlers, so their messages are already set
                // when the page is drawn.
                writePageStart(request, response, session, db);

                write(out, " <h1  class=\"redcolor underline\"><span class=\"hideonprint\">Finance:::</span> Payroll Items Manager</h1>\n");
                writeMenu(request, response, session);
                writeToolbar(request, response, session);

                // The add form is visible, while the edit form starts with class hide and is
                // revealed by the script. The script reads Type and Mode from each cell's value
                // attribute and the other fields from cell text, then after 2 seconds turns the
                // item table into a sortable table. The pfx prefix on element IDs keeps the script
                // addressing this page's elements.
                write(out, "<form  action=\"Fin_PayRollManageItems.jsp\" method=\"post\" class=\"hideonprint " + (session.sdiInterface ? "noformitevent" : "") + "\" dataType=\"html\" style=\"text-align:right\">\n"
                        + "<h3 class=\"redcolor\">Add Payroll Item:</h3>\n"
                        + "<input name=\"Addpayrollitem\" type=\"hidden\" value=\"1\" />\n"
                        + "\n"
                        
                        + "<label>Type:\n"
                        + "    <select name=\"Type\" >\n"
                        + "        <option value=\"-1\">Tax/Deductions</option>\n"
                        + "        <option value=\"0\">Neutral</option>\n"
                        + "        <option value=\"1\">Allowances/Additions</option>\n"
                        + "    </select>\n"
                        + "</label>"
                        + "<label>Mode:\n"
                        + "    <select name=\"Mode\" >\n"
                        + "        <option value=\"1\">Percent Based on Basic Salary</option>\n"
                        + "        <option value=\"0\">Direct Amount</option>\n"
                        + "    </select>\n"
                        + "</label>"
                        
                        + "<label>Default Amount :" + session.getCurrencyCode() + "<input name=\"Amount\" type=\"text\" class=\"numeric\"   maxlength=\"30\"/> </label>"
                        + "<label>Default Percent:<input name=\"Percent\" type=\"text\" class=\"numeric\"   maxlength=\"5\"/> </label>"
                        + "<label>Quantity:<input name=\"Qty\" type=\"text\" class=\"numeric\"   maxlength=\"12\" value=\"1\" /> </label>"
                        + "<label>Name:<input name=\"Name\" type=\"text\"   maxlength=\"30\"/> </label>"
                        + "<label>Description:<input name=\"Description\" type=\"text\"   maxlength=\"100\"/> </label>"
                        + "<label><input name=\"\" class=\"Button\" type=\"submit\" value=\"Add\" /></label>\n"
                        + "</form>\n"
                        + "\n"
                        + "<form  dataType=\"html\" id=\""+pfx+"payrollitemeditor\" action=\"Fin_PayRollManageItems.jsp\" method=\"post\" class=\"hide hideonprint " + (session.sdiInterface ? "noformitevent" : "") + "\" style=\"text-align:right\">\n"
                        + "\n"
                        + "<input name=\"updatepayrollitem\" type=\"hidden\" value=\"1\" />\n"
                        + "\n"
                        + "\n"
                        + "<h3 class=\"redcolor\" id=\""+pfx+"editheader\">Edit Specified Payroll Item</h3>\n"
                        + "<label>Payroll Item ID<input name=\"MID\"  id=\""+pfx+"MID\"type=\"text\" readonly=\"readonly\"  /></label>\n"                        
                        + "<label>Type:\n"
                        + "    <select name=\"Type\" ID=\""+pfx+"Type\" >\n"
                        + "        <option value=\"-1\">Tax/Deductions</option>\n"
                        + "        <option value=\"0\">Neutral</option>\n"
                        + "        <option value=\"1\">Allowances/Additions</option>\n"
                        + "    </select>\n"
                        + "</label>"
                        + "<label>Mode:\n"
                        + "    <select name=\"Mode\" ID=\""+pfx+"Mode\" >\n"
                        + "        <option value=\"1\">Percent Based on Basic Salary</option>\n"
                        + "        <option value=\"0\">Direct Amount</option>\n"
                        + "    </select>\n"
                        + "</label>"
                        + "<label>Default Amount :" + session.getCurrencyCode() + "<input name=\"Amount\" ID=\""+pfx+"Amount\" type=\"text\" class=\"numeric\"   maxlength=\"30\"/> </label>"
                        + "<label>Default Percent:<input name=\"Percent\" ID=\""+pfx+"Percent\" type=\"text\" class=\"numeric\"   maxlength=\"5\"/> </label>"
                        + "<label>Quantity:<input name=\"Qty\" ID=\""+pfx+"Qty\" type=\"text\" class=\"numeric\"   maxlength=\"12\" value=\"1\" /> </label>"
                        + "<label>Name:<input name=\"Name\" ID=\""+pfx+"Name\" type=\"text\"   maxlength=\"30\"/></label>\n"
                        + "<label>Description:<input name=\"Description\" ID=\""+pfx+"Description\" type=\"text\"   maxlength=\"100\"/> </label>"
                        + "  <label > <input name=\"\" class=\"Button\" type=\"submit\" value=\"Update\" /></label>\n"
                        + "</form>\n"
                        + "<script>\n"
                        + "function "+pfx+"payrollitem_edit(obj)\n"
                        + "{\n"
                        + "$('#"+pfx+"payrollitemeditor').removeClass('hide');\n"                        
                        + "//$$('"+pfx+"Status').value=cstatus;\n"
                        + "//alert(obj.tagName+\" \"+$(obj).parents('tr').length);\n"
                        + "\n"
                        + "var objs= $( $(obj).parents('tr')[0] ).children('td');\n"
                        + "\n"
                        + "$$('"+pfx+"MID').value=objs[0].innerHTML;\n"
                        + "$$('"+pfx+"Type').value=$(objs[1]).attr('value')+\"\";\n"
                        + "$$('"+pfx+"Mode').value=$(objs[2]).attr('value')+\"\";\n"
                        + "$$('"+pfx+"Amount').value=objs[3].innerHTML+\"\";\n"
                        + "$$('"+pfx+"Percent').value=objs[4].innerHTML+\"\";\n"
                        + "$$('"+pfx+"Qty').value=objs[5].innerHTML+\"\";\n"
                        + "$$('"+pfx+"Name').value=$(objs[6]).text()+\"\";\n"
                        + "$$('"+pfx+"Description').value=$(objs[7]).text()+\"\";\n"
                        + "$$('"+pfx+"editheader').scrollIntoView(true);\n"
                        + "\n"
                        + "}\n"
                        + "\n"

                        + "\n"
                        + " setTimeout( function () {$('#"+pfx+"itemtable').addClass('advtablesorter'); tablesorter_fn($('#"+pfx+"itemtable').parent());}, 2000 );"
                        + "</script>\n"

                        + "\n"
                        + "      <div class=\"scrolldiv\">\n"
                        + "      \n"
                        + "        <table id=\""+pfx+"itemtable\"   width=\"100%\"  >\n"
                        + "       <thead>\n"
                        + "        <tr >\n"
                        + "          <th scope=\"col\" >ID</th>\n"
                        + "          <th scope=\"col\" >Type</th>\n"
                        + "          <th scope=\"col\" >Mode</th>\n"
                        + "          <th scope=\"col\" >Def. Amount(" + session.getCurrencyCode() + " )</th>\n"
                        + "          <th scope=\"col\" >Def. Percent</th>\n"
                        + "          <th scope=\"col\" >Qty</th>\n"
                        + "          <th scope=\"col\" >Name</th>\n"
                        + "          <th scope=\"col\" >Description</th>\n"
                        + "         \n"
                        + "            <th class=\"hideonprint\" scope=\"col\"    ></th>\n"
                        + "          \n"
                        + "          \n"
                        + "        </tr>\n"
                        + "         </thead>\n"
                        + "        <tbody>\n");




                // Lists every item in database order, including item 1.
                QueryResult result = db.executeQuery("SELECT * FROM `payrollitems` ");
                int recs = 0;
                int style = 0;

                // style flips between 1 and 0 on each row, starting at 1 for the first row.
                while (result.next()) {
                    if (style == 1) {
                        style = 0;
                    } else {
                        style = 1;
                    }
                    recs += 1;


                    // Type and Mode cells keep their raw numbers in a value attribute while
                    // showing labels, which is what the edit script reads back. A null or zero
                    // Amount shows as an empty cell, so editing such a row puts an empty Amount
                    // into the form. Only rows with ID above 1 get the clickable edit cell.
                    write(out, " <tr >\n"
                            + "         <td>" + result.getString("ID") + "</td>\n"
                            + "          <td value=\"" + result.getInt("Type") + "\">" + (result.getInt("Type") == -1 ? "Tax/ Deductions" : (result.getInt("Type") == 1 ? "Allowances/ Additions" : "Neutral")) + "</td>\n"
                            + "          <td value=\"" + result.getInt("Mode") + "\">" + (result.getInt("Mode") == 1 ? "Percent Based" : "Direct Amount") + "</td>\n"                            
                            + "          <td>" + (result.getString("Amount") != null && Double.parseDouble(result.getString("Amount")) != 0 ? formatDecimal(result.getString("Amount"), 2) : "") + "</td>\n"
                            + "          <td>" + formatDecimal(result.getString("Percent"), 2) + "</td>\n"
                            + "          <td>" + result.getString("Qty") + "</td>\n"
                            + "          <td>" + escapeStoredText(result.getString("Name")) + "</td>\n"
                            + "          <td>" + escapeStoredText(result.getString("Description")) + "</td>\n"
                            + "\t\t\t \n"
                            + "          \n" +
                            (result.getInt("ID") > 1 ? ("\t   <td class=\"hideonprint link\"  onclick=\"" + pfx + "payrollitem_edit(this)\"> <img class=\"taskicon\" src=\""
                            + "res/images/saveedit.gif\" alt=\"Edit\" /> </td>\n") : "         <td class=\"hideonprint \"></td> ")
                            + "\t\t\t \n"
                            + "\t\t\t </tr>");
                    
                }

                // Closed after the loop has written every row.
                result.close();


                // Closes the table opened by the earlier write.
                write(out, " </tbody>\n"
                        + "        </table>\n"
                        + "      \n"
                        + "      </div>\n");

                writePageEnd(request, response, session, db);

    }
    // Doubles each backslash and each single quote so the text stays inside the single-quoted SQL
    // literal: it's becomes it''s and a\b becomes a\\b. Null comes back as null, which the
    // StringBuilder callers append as the text null.
    private static String quoteSqlText(String value) {
        if (value == null) {
            return null;
        }
        return value.replace("\\", "\\\\").replace("'", "''");
    }

    @Override
    public String getServletInfo() {
        return "Servlet/Page Fin_PayRollManageItems";
    }
}
