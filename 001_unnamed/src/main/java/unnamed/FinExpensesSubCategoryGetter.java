/*
 * Returns XML listing the expense subcategories of one category, which getXML calls use to fill
 * subcategory selects. The output is a data element holding a leading "Any" Result with an empty
 * ID, then one Result per row with ID, Name, Status, CategoryID, Category, Scriptname and a
 * Selected flag, and finally a Totals element counting the rows. The User_PCFSubCategorygetter
 * URLs reach the same code.
 */
package unnamed;
import lombok.SneakyThrows;

import java.io.PrintWriter;

import javax.servlet.annotation.WebServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

@WebServlet(name = "Fin_ExpensesSubCategorygetter", urlPatterns = { "/Fin_ExpensesSubCategorygetter", "/Fin_ExpensesSubCategorygetter.jsp", "/Fin_ExpensesSubCategorygetter.php",
    "/User_PCFSubCategorygetter", "/User_PCFSubCategorygetter.jsp", "/User_PCFSubCategorygetter.php" })
public class FinExpensesSubCategoryGetter extends BaseServlet {

  @Override
  @SneakyThrows
  public void writePage(HttpServletRequest request, HttpServletResponse response, DatabaseConnection db, UserSession usersession) {
    String localElement = "";
    QueryResult rs = null;

    String scriptname = getScriptName(request);
    PrintWriter out = response.getWriter();

    setResponseHeaders(request, response);
    writeHeaderBlock(request, response, usersession, db);

    setCacheHeaders(request, response);

    setHeaderLine(response, "Content-type: text/xml");

    String CategoryID = getHtmlParamRaw(request, "CategoryID");
    setScriptName(request, getHtmlParamRaw(request, "scriptname"));
    scriptname = getScriptName(request);

    String selected = getHtmlParamRaw(request, "selected");

    QueryBuilder q = buildPageNavigation(request, usersession);

    // Each later condition starts with " and", so it relies on expenseSubcategoryQuery already
    // ending inside a where clause.
    String query = "SELECT " + q.selectColumns() + SqlBuilder.expenseSubcategoryQuery();

    // Unless notpop is non-blank, only subcategories with Status 1 are listed.
    if (!isNotBlank(getParamRaw(request, "notpop"))) {
      query += " and `expense_subcategory`.`Status`=1";
    }

    // the category id goes into the SQL unquoted, so only whole numbers are accepted
    if (isNotBlank(CategoryID) && CategoryID.matches("-?\\d+")) {
      query += " and   `CategoryID` = " + CategoryID + " ";
    } else {
      // A blank or non-numeric CategoryID matches CategoryID 0 rather than every category.
      query += " and   `CategoryID` = 0 ";
    }

    rs = db.executeQuery(query);

    int row_sn = 0;
    writeText(out, "<data>");

    // leading "Any" entry
    writeText(out, new StringBuilder().append("<Result SN=\"").append(row_sn).append("\"\n").toString());

    writeText(out, "ID=\"\" \n");

    writeText(out, "Name=\"Any\" \n");

    writeText(out, "Status=\"1\" \n");

    writeText(out, "CategoryID=\"-1\" \n");

    writeText(out, "Category=\"Any\"\n");

    writeText(out, new StringBuilder().append("Scriptname=\"").append(scriptname).append("\"\n").toString());

    writeText(out, "Selected=\"0\"\n");

    writeText(out, "\n");
    writeText(out, "/>\t");

    while (rs.next()) {
      row_sn++;

      String local_selected = "0";

      // When selected is valid, the row whose ID equals it case-insensitively is marked.
      // Otherwise, when a CategoryID was given, the first real row is marked. For example, with
      // selected blank and CategoryID "3", the first subcategory is marked and Any is not.
      if (isValidString(selected)) {
        if (equalsIgnoreCaseSafe(rs.getString("ID"), selected))
          local_selected = "1";
      } else if (row_sn == 1 && isNotBlank(CategoryID)) {
        local_selected = "1";
      }

      writeText(out, new StringBuilder().append("<Result SN=\"").append(row_sn).append("\"\n").toString());

      writeText(out, new StringBuilder().append("ID=\"").append(rs.getString("ID")).append("\" \n").toString());

      writeText(out, new StringBuilder().append("Name=\"").append(rs.getString("Name")).append("\" \n").toString());

      writeText(out, new StringBuilder().append("Status=\"").append(rs.getString("Status")).append("\" \n").toString());

      writeText(out, new StringBuilder().append("CategoryID=\"").append(rs.getString("CategoryID")).append("\" \n").toString());

      writeText(out, new StringBuilder().append("Category=\"").append(rs.getString("Category")).append("\"\n").toString());

      writeText(out, new StringBuilder().append("Scriptname=\"").append(scriptname).append("\"\n").toString());

      writeText(out, new StringBuilder().append("Selected=\"").append(local_selected).append("\"\n").toString());

      writeText(out, "\n");
      writeText(out, "/>\t");
    }

    // row_sn counts only database rows, since Any used SN 0. For example, four subcategories give
    // SubCategories="4".
    writeText(out, new StringBuilder().append(" <Totals SubCategories=\"").append(formatLong(row_sn)).append("\"/>\n").toString());

    writeText(out, "          \n");
    writeText(out, "            </data>\n");
    rs.close();

  }

  @Override
  public String getServletInfo() {
    return "Servlet/Page Fin_ExpensesSubCategorygetter";
  }

}
