/*
 * Manages expense subcategories on one page. Posts to the same URL add a subcategory
 * (Addsubcategory flag) or update one (updatesubcategory flag) before any form is rendered. The
 * page then shows an add form, a hidden edit form and a div that the browser fills with existing
 * subcategories from the getter page plus XSL. A generated script copies the cells of a clicked
 * table row into the edit form. The result of each action is reported through the session's
 * success or error message.
 */
package unnamed;
import lombok.SneakyThrows;

import java.io.PrintWriter;

import javax.servlet.annotation.WebServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

@WebServlet(name = "Fin_ExpensesSubCategory", urlPatterns = {"/Fin_ExpensesSubCategory", "/Fin_ExpensesSubCategory.jsp", "/Fin_ExpensesSubCategory.php"})
public class ExpenseSubCategoryServlet extends BaseServlet {
    @Override
    public String getServletInfo(){
         return "Servlet/Page Fin_ExpensesSubCategory";
    }

    @Override
    @SneakyThrows
    public void processRequest(HttpServletRequest request, HttpServletResponse response, DatabaseConnection connection, UserSession session) {
        String prefix = getPrefix(request);
        PrintWriter out = response.getWriter();
        initPage(request, response);
        setOutputMode(request, 0);
        loadContext(request, response, session, connection);
        // Privilege "89" guards both viewing the page and changing data.
        checkPrivilege(request, response, session, connection, "89", true);
        writeTopMenu(request, response);

        // The two actions are tested independently, so a request carrying both flags runs the add
        // and then the update.
        if (isNotEmpty(getStringParamOrNull(request, "Addsubcategory"))) {
            try {



                // The category is trimmed and parsed as a long, so " 12 " becomes 12. A
                // non-numeric value throws, which the catch reports, and nothing is inserted.
                String CategoryID = getTextParam(request, "CategoryID");
                String Name = getTextParam(request, "Name");
                // Passing NULL for ID lets the database assign it, and getLastInsertId then reads
                // that value back.
                connection.executeUpdate("INSERT INTO `expense_subcategory` (`ID` ,`CategoryID` ,`Name` )VALUES (NULL , " + Long.parseLong(CategoryID.trim()) + ", '" + Name + "')");
                int ID = connection.getLastInsertId();

                logAudit(request, session, connection, "Added subcategory with ID:" + ID + " to Category with ID:" + CategoryID);

                session.setSuccess("Subcategory with ID:" + ID + "  Successfully Added");
            } catch (Exception e) {
                session.setError(e.getMessage());
            }
        }
        if (isNotEmpty(getStringParamOrNull(request, "updatesubcategory"))) {
            try {

                // MID is the row ID, copied into the edit form's read-only field by the edit
                // script.
                String ID = getTextParam(request, "MID");
                String Name = getTextParam(request, "Name");
                String Status = getTextParam(request, "Status");

                getTextParam(request, "CategoryID");


                // Only Name and Status change here; a subcategory keeps the category it was
                // created under.
                connection.executeUpdate("UPDATE `expense_subcategory` SET "
                        + " `Name` = '" + Name + "'" + " ,`Status` = '" + Status + "'" + " WHERE `ID` ='" + ID + "'");

                logAudit(request, session, connection, "updated subcategory with ID:" + ID + " ");

                session.setSuccess("Specified subcategory with ID:" + ID + "  Successfully updated");
            } catch (Exception e) {
                session.setError(e.getMessage());
            }
        }
        // Both actions finish before the header and forms are written, so the list loaded in the
        // browser afterwards reflects them.
        writePageHeader(request, response, session, connection);
        write(out, " <h1  class=\"redcolor underline\"><span class=\"hideonprint\">Finance:::</span> Fund Subcategory Manager</h1>\n");
        writeNavigation(request, response, session);
        writeSideMenu(request, response, session);

        // The add form sends Addsubcategory=1. Changing its category reloads the list, filtered by
        // that category, into the datatarget div with notpop=1.
        write(out, "<form  action=\"Fin_ExpensesSubCategory.jsp\" method=\"post\" class=\"hideonprint "
                + (session.sdiInterface ? "noformitevent" : "") + "\" dataType=\"html\">\n" + "<h3 class=\"redcolor\">Add SubCategory:</h3>\n"
                + "<input name=\"Addsubcategory\" type=\"hidden\" value=\"1\" />\n"
                + "<label>Category: <select class=\"valid\" errmsg=\"Select a Category\" name=\"CategoryID\" id=\"" + prefix + "CategoryID0\"\n"
                + "  onchange=\"getXML('#" + prefix + "datatarget','Fin_ExpensesSubCategorygetter.jsp?notpop=1&CategoryID='+this.value+'&scriptname=" + prefix + "','Fin_ExpensesSubCategory.xsl');\"\n" + "  >\n"
                + "                       \n" + "                       \n" + "                       </select>\n");
        writeCategoryOptions(out, prefix, 110);
        // The edit form starts with class "hide" until the edit function removes it. That function
        // reads the clicked row's cells by position: cell 0 is the ID, cell 1 the name, and the
        // first span in cell 2 the status. A row showing 7, Fuel and a span of 1 therefore fills
        // MID 7, Name Fuel and Status 1. Any change to the table's column order must be matched
        // here. The category select is filled at once, with no delay, through target=CategoryID0.
        write(out, "                       <script>\n                                             getXML('#" + prefix + "CategoryID0','Fin_ExpensesCategorygetter.jsp?target=CategoryID0&scriptname=" + prefix + "','Fin_ExpensesCategoryCombo.xsl')\n"
                + "                                             </script>\n" + "                        </label>\n"
                + "\n"
                + "<label>Name:<input class=\"valid\" errmsg=\"Enter the Sub-Category\" name=\"Name\" type=\"text\"   maxlength=\"30\"/> </label>\n"
                + "\n"
                + "<label > <input name=\"\" class=\"Button\" type=\"submit\" value=\"Add\" /></label>\n" + "</form>\n" + "\n"
                + "<form  dataType=\"html\" id=\"" + prefix + "subcategoryeditor\" action=\"Fin_ExpensesSubCategory.jsp\" method=\"post\" class=\"hide hideonprint "
                + (session.sdiInterface ? "noformitevent" : "") + "\">\n" + "\n"
                + "<input name=\"updatesubcategory\" type=\"hidden\" value=\"1\" />\n" + "\n" + "\n"
                + "<h3 class=\"redcolor\" id=\"" + prefix + "editheader\">Edit Specified subcategory</h3>\n"
                + "<label>Subcategory ID<input name=\"MID\"  id=\"" + prefix + "MID\"type=\"text\" readonly=\"readonly\"  /></label>\n"
                + "\n"
                + "<label>Name:<input class=\"valid\" errmsg=\"Enter the Sub-Category\" name=\"Name\" ID=\"" + prefix + "Name\" type=\"text\"   maxlength=\"30\"/></label>\n"
                + "<label>Status:\n"
                + "    <select name=\"Status\" ID=\"" + prefix + "Status\">\n"
                + "        <option value=\"1\">Enabled</option>\n"
                + "        <option value=\"0\">Disabled</option>\n"
                + "    </select>\n"
                + " </label>\n"
                + "\n"
                + "\n" + "\n"
                + "  \n"
                + "    \n"
                + "  \n"
                + "  <label > <input name=\"\" class=\"Button\" type=\"submit\" value=\"Update\" /></label>\n" + "</form>\n"
                + "<script>\n"
                + "function " + prefix + "subcategory_edit(obj)\n"
                + "{\n"
                + "$('#" + prefix + "subcategoryeditor').removeClass('hide');\n"
                + "//$$('" + prefix + "Status').value=cstatus;\n" + "//alert(obj.tagName+\" \"+$(obj).parents('tr').length);\n"
                + "\n"
                + "objs= $( $(obj).parents('tr')[0] ).children('td');\n"
                + "\n"
                + "$$('" + prefix + "MID').value=objs[0].innerHTML;\n"
                + "$$('" + prefix + "Name').value=objs[1].innerHTML+\"\";\n"
                + "$$('" + prefix + "Status').value=$(objs[2]).children('span').eq(0).html()+\"\";\n"
                + "//$$('" + prefix + "CategoryID').value=objs[2].innerHTML+\"\";\n"
                + "//alert(objs[2].innerHTML+\" \"+$$$('" + prefix + "CategoryID') );\n"
                + "$$('" + prefix + "Name').focus();\n" + "$$('" + prefix + "editheader').scrollIntoView(true);\n"
                + "\n" + "}\n" + "\n" + "\n" + "</script>\n" + "\n" + "<div id=\"" + prefix + "datatarget\"></div>\n"
                + "<script>\n"
                + "$(document).ready(function(){\n"
                + "getXML('#" + prefix + "datatarget','Fin_ExpensesSubCategorygetter.jsp?notpop=1&scriptname=" + prefix + "','Fin_ExpensesSubCategory.xsl');\n"
                + "});\n" + "</script>\n");

        writePageFooter(request, response, session, connection);
    }
}
