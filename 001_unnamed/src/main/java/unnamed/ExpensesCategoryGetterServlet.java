/*
 * Writes an XML list of expense categories for combo boxes: one Result element per row with a
 * running serial number, ID, Name, Status, the script name and a Selected flag, then a Totals
 * element with the count. Only rows with `Status`=1 are listed unless a notpop parameter is given.
 * The prefix from buildPageNavigation is placed directly after SELECT, so it must be SQL that can
 * precede the column list.
 */
package unnamed;
import lombok.SneakyThrows;

import java.io.PrintWriter;

import javax.servlet.annotation.WebServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

@WebServlet(name = "Fin_ExpensesCategorygetter",
        urlPatterns = {
            "/Fin_ExpensesCategorygetter",
            "/Fin_ExpensesCategorygetter.jsp",
             "/Fin_ExpensesCategorygetter.php",
            "/User_PCFCategorygetter", "/User_PCFCategorygetter.jsp", "/User_PCFCategorygetter.php"
        }
)
public class ExpensesCategoryGetterServlet extends BaseServlet {

    @Override
    @SneakyThrows
    public void writePage(HttpServletRequest request, HttpServletResponse response, DatabaseConnection db, UserSession session) {
        String scriptName = "";
        scriptName = getScriptName(request);
        PrintWriter out = response.getWriter();
        setCacheHeaders(request, response);
        this.writeHeaderMenu(request, response, session, db);
        this.prepareXmlOutput(request, response);
        setContentType(response, "Content-type: text/xml");
        this.setScriptName(request, this.getHtmlParamRaw(request, "scriptname"));
        scriptName = this.getScriptName(request);
        String selected = this.getHtmlParamRaw(request, "selected");
        QueryBuilder queryOptions = this.buildPageNavigation(request, session);

        String query = "SELECT " + queryOptions.getSelectPrefix() + "* FROM `expense_category` ";
        // unless "notpop" is given, only enabled categories are listed
        if (this.isNotBlank(this.getParamRaw(request, "notpop")) == false) {
            query += " where `Status`=1";
        }
        QueryResult categories = db.executeQuery(query);
        int a = 0;
        int displayimg = 0;
        boolean isselected = false;
        writeText(out, "<data>");
        while (categories.next()) {

            a++;
            // Selected is 1 for each row whose ID equals the selected parameter, ignoring case,
            // and 0 for every other row.
            if (this.equalsIgnoreCaseSafe(categories.getString("ID"), selected) == true) {
                isselected = true;
            } else {
                isselected = false;
            }
            // The name and status are written into the attributes exactly as read from the
            // database.
            writeText(out, "<Result SN=\"" + a + "\"\n"
                    + "ID=\"" + categories.getString("ID") + "\" \n"
                    + "Name=\"" + categories.getString("Name") + "\" \n"
                    + "Status=\"" + categories.getString("Status") + "\" \n"
                    + "scriptname=\"" + scriptName + "\"\n"
                    + "Selected=\"" + (isselected ? 1 : 0) + "\"\n"
                    + "\n"
                    + "/>\t"
            );

        }

        // The total is the number of Result elements written, and it is 0 when no category
        // qualifies.
        writeText(out, " <Totals Categories=\"" + this.formatLong(a) + "\"/>\n"
                + "      \n"
                + "        </data>\n"
                + "    \n"
        );
        categories.close();
        return;
    }

    @Override
    public String getServletInfo() {
        return "Servlet/Page Fin_ExpensesCategorygetter";
    }
}
