/*
 * Category manager page: it first handles any add or update post, then writes an add form, a
 * hidden edit form and a table of every category. An add inserts a category and a subcategory with
 * the same name under the new ID. An update sets Name and Status for one ID. Outcome messages go
 * into the session's html or css buffer before writeAlerts and writeStatusBar are called. The edit
 * form is filled in the browser from the clicked row's cells, so the table's column order and its
 * hidden status span must stay in step with that script.
 */
package unnamed;
import lombok.SneakyThrows;

import java.io.PrintWriter;

import javax.servlet.annotation.WebServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

@WebServlet(name = "Fin_ExpensesCategory",
        urlPatterns = {
            "/Fin_ExpensesCategory",
            "/Fin_ExpensesCategory.jsp",
             "/Fin_ExpensesCategory.php"
        }
)
public class ExpensesCategoryServlet extends BaseServlet {

    @Override
    @SneakyThrows
    public void writePage(HttpServletRequest request, HttpServletResponse response, DatabaseConnection db, UserSession session) {
        String scriptName = "";
        scriptName = getScriptName(request);
        PrintWriter out = response.getWriter();
        setCacheHeaders(request, response);
        // The output mode is set to 0 before the header and menu are written.
        this.setOutputMode(request, 0);
        this.writeHeaderMenu(request, response, session, db);
        this.writeModuleHeader(request, response, session, db, "89", true);
        if (this.isValidString(this.getParamRaw(request, "Addcategory")) == true) {
            try {
                String custname = this.getHtmlParamRaw(request, "Name");
                // Passing NULL for `ID` lets the database assign the key, and the name goes
                // through sqlText before being quoted.
                db.executeUpdate("INSERT INTO `expense_category` (`ID` ,`Name` )VALUES (NULL , '" + sqlText(custname) + "')");
                // The new ID must be read right after the category insert, before the subcategory
                // insert runs.
                int MID = db.getLastInsertId();
                // Each new category gets one subcategory with the same name, linked through
                // `CategoryID`.
                db.executeUpdate("INSERT INTO `expense_subcategory` (`ID` ,`CategoryID`,`Name` )VALUES (NULL , '" + MID + "','" + sqlText(custname) + "')");
                this.logActivity(request, session, db, "Added category with ID:" + MID);
                session.setHtmlBuffer("category with ID:" + MID + "  Successfully Added");
            } catch (Exception e) {
                // Any exception in the add steps is caught, and its message is placed in the css
                // buffer instead of failing the page.
                session.setCssBuffer(e.getMessage());
            }
        }

        if (this.isValidString(this.getParamRaw(request, "updatecategory")) == true) {
            try {
                String cstatus = "0";
                String custid = this.getHtmlParamRaw(request, "MID");
                String custname = this.getHtmlParamRaw(request, "Name");
                // The initial "0" is always replaced by the Status parameter.
                cstatus = this.getHtmlParamRaw(request, "Status");

                // Name, Status and ID are all written as quoted strings after going through
                // sqlText.
                db.executeUpdate("UPDATE `expense_category` SET  `Name` = '"
                        + sqlText(custname) + "'" + " ,`Status` = '" + sqlText(cstatus) + "'" + "  WHERE `ID` ='" + sqlText(custid) + "'");
                this.logActivity(request, session, db, "updated category with ID:" + custid + "");
                session.setHtmlBuffer("Specified category with ID:" + custid + "  Successfully updated");

            } catch (Exception e) {
                session.setCssBuffer(e.getMessage());
            }
        }
        this.writeSideMenu(request, response, session, db);
        writeText(out, " <h1  class=\"redcolor underline\"><span class=\"hideonprint\">Finance:::</span> Fund Category Manager</h1>\n");
        this.writeAlerts(request, response, session);
        this.writeStatusBar(request, response, session);

        {//Add category 
            writeText(out, "<form  action=\"Fin_ExpensesCategory.jsp\" method=\"post\" class=\"hideonprint " + (session.sdiInterface ? "noformitevent" : "") + "\" dataType=\"html\">\n"
                    + "<h3 class=\"redcolor\">Add Category:</h3>\n"
                    + "<input name=\"Addcategory\" type=\"hidden\" value=\"1\" />\n"
                    + "\n"
                    + "<label>Name:<input name=\"Name\" type=\"text\"   maxlength=\"30\"/> <input name=\"\" class=\"Button\" type=\"submit\" value=\"Add\" /></label>\n"
                    + "</form>\n"
                    + "\n");
        }
        {//Edit category
            // The form starts with the hide class; category_edit removes it when a row's edit cell
            // is clicked.
            writeText(out, "<form  dataType=\"html\" id=\"" + scriptName + "categoryeditor\" action=\"Fin_ExpensesCategory.jsp\" method=\"post\" class=\"hide hideonprint " + (session.sdiInterface ? "noformitevent" : "") + "\">\n"
                    + "\n"
                    + "<input name=\"updatecategory\" type=\"hidden\" value=\"1\" />\n"
                    + "\n"
                    + "\n"
                    + "<h3 class=\"redcolor\" id=\"" + scriptName + "editheader\">Edit Specified category</h3>\n"
                    + "<label>Category ID<input name=\"MID\"  id=\"" + scriptName + "MID\"type=\"text\" readonly=\"readonly\"  /></label>\n"
                    + "\n"
                    + "<label>Name:<input name=\"Name\" ID=\"" + scriptName + "Name\" type=\"text\"   maxlength=\"30\"/></label>\n"
                    + "<label>Status:\n"
                    + "    <select name=\"Status\" ID=\"" + scriptName + "Status\">\n"
                    + "        <option value=\"1\">Enabled</option>\n"
                    + "        <option value=\"0\">Disabled</option>\n"
                    + "    </select>\n"
                    + "</label>\n"
                    + "  <label > <input name=\"\" class=\"Button\" type=\"submit\" value=\"Update\" /></label>\n"
                    + "</form>\n"
            );
            // category_edit finds the clicked cell's row and copies cell 0 into MID, cell 1 into
            // Name and the first span of cell 2 into the Status select. It then focuses Name and
            // scrolls to the header. After 2 seconds the table gets the advtablesorter class and
            // is passed to tablesorter_fn.
            writeText(out, "<script>\n"
                    + "function " + scriptName + "category_edit(obj)\n"
                    + "{\n"
                    + "$('#" + scriptName + "categoryeditor').removeClass('hide');\n"
                    + "//$$('" + scriptName + "Status').value=cstatus;\n"
                    + "//alert(obj.tagName+\" \"+$(obj).parents('tr').length);\n"
                    + "\n"
                    + "objs= $( $(obj).parents('tr')[0] ).children('td');\n"
                    + "\n"
                    + "$$('" + scriptName + "MID').value=objs[0].innerHTML;\n"
                    + "$$('" + scriptName + "Name').value=objs[1].innerHTML+\"\";\n"
                    + "$$('" + scriptName + "Status').value=$(objs[2]).children('span').eq(0).html()+\"\";\n"
                    + "$$('" + scriptName + "Name').focus();\n"
                    + "$$('" + scriptName + "editheader').scrollIntoView(true);\n"
                    + "\n"
                    + "}\n"
                    + "\n"
                    + " setTimeout( function () {$('#" + scriptName + "itemtable').addClass('advtablesorter'); tablesorter_fn($('#" + scriptName + "itemtable').parent());}, 2000 );"
                    + "</script>\n"
                    + "\n"
                    + "      <div class=\"scrolldiv\">\n"
                    + "      \n"
                    + "        <table  id=\"" + scriptName + "itemtable\"  width=\"100%\" align=\"left\" >\n"
                    + "       <thead>\n"
                    + "        <tr >\n"
                    + "          <th scope=\"col\" >ID</th>\n"
                    + "          <th scope=\"col\" >Name</th>\n"
                    + "          <th scope=\"col\" >Status</th>\n"
                    + "         \n"
                    + "            <th class=\"hideonprint\" scope=\"col\"    ></th>\n"
                    + "          \n"
                    + "          \n"
                    + "        </tr>\n"
                    + "         </thead>\n"
                    + "        <tbody>\n"
            );
        }
        // Every category is listed whatever its Status, unlike the getter page, so disabled ones
        // can be re-enabled here.
        String query = "SELECT * FROM `expense_category` ";
        QueryResult categories = db.executeQuery(query);
        int a = 0;
        int displayimg = 0;
        while (categories.next()) {
            if (displayimg == 1) {
                displayimg = 0;
            } else {
                displayimg = 1;
            }
            a++;
            // The hidden span carries the raw Status so the edit script can copy it into the
            // select.
            writeText(out, " <tr >\n"
                    + "         <td>" + categories.getString("ID") + "</td>\n"
                    + "          <td>" + categories.getString("Name") + "</td>\n"
                    + "\t\t\t \n"
                    + "          \n"
                    + "  <td class=\"hideonprint link\"  ><span class=\"hide\">" + categories.getString("Status") + "</span>");
            // Status 1 shows the yes icon, and any other value shows the no icon.
            if (categories.getInt("Status") == 1) {
                writeText(out, "<img class=\"taskicon\" src=\"res/images/yes.gif\" alt=\"Yes\" />");
            } else {
                writeText(out, "<img class=\"taskicon\" src=\"res/images/no.gif\" alt=\"No\" />");
            }
            writeText(out, "</td>"
                    + "\t\t\t   <td class=\"hideonprint link\"  onclick=\"" + scriptName + "category_edit(this)\"> <img class=\"taskicon\" src=\"res/images/saveedit.gif\" alt=\"Edit\" /> </td>\n"
                    + "\t\t\t \n"
                    + "\t\t\t </tr>");
        }

        categories.close();
        writeText(out, " </tbody>\n"
                + "        </table>\n"
                + "      \n"
                + "      </div>\n"
        );

        writeFooterIfBhtml(request, response, session, db);

        return;
    }

    // Doubles each backslash and each single quote so the value can sit inside a quoted SQL
    // string; for example, it's becomes it''s. Null is returned as null, which string
    // concatenation then writes as the text null.
    private static String sqlText(String value) {
        if (value == null) {
            return null;
        }
        return value.replace("\\", "\\\\").replace("'", "''");
    }

    @Override
    public String getServletInfo() {
        return "Servlet/Page Fin_ExpensesCategory";
    }
}
