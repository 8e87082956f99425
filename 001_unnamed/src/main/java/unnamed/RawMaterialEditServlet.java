/*
 * Shows an edit form for one `rawmaterials` row chosen by the ID parameter, or a not-found heading
 * when there is no usable ID or no matching row. The form posts to RawM_Editexec.jsp with the
 * row's ID in a hidden field and its Status, Price, ReOderLevel, Name and Measure prefilled.
 */
package unnamed;

import lombok.SneakyThrows;
import java.io.PrintWriter;

import javax.servlet.annotation.WebServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

@WebServlet(name = "RawM_Edit", urlPatterns = {"/RawM_Edit", "/RawM_Edit.jsp", "/RawM_Edit.php"})
public class RawMaterialEditServlet extends BaseServlet {

    // Lombok's @SneakyThrows lets checked exceptions from the writer and the queries leave
    // writePage without a throws clause.
    @Override
    @SneakyThrows
    public void writePage(HttpServletRequest request, HttpServletResponse response, DatabaseConnection db, UserSession session) {
        String scriptname = "";
        scriptname = getScriptName(request);
        PrintWriter out = response.getWriter();
        initResponse(request, response);
        writeTopBar(request, response, session, db);
        checkAccess(request, response, session, db, "120", true);
        //prepare your data

        String ID = getHtmlParamRaw(request, "ID");
        // Only digits may reach the query below
        if (ID != null) ID = ID.replaceAll("[^0-9]", "");
        String rawm = "SELECT * FROM `rawmaterials` where `ID`=" +
                ID;
        // An ID stripped to digits, such as "12a" to "12", is queried; one that ends up empty,
        // such as "abc", skips the query and leaves rs null, which the next check treats as not
        // found.
        QueryResult rs = (ID == null || ID.isEmpty()) ? null : db.query(rawm);
        writeNavigation(request, response, session, db);
        // next() both tests for a row and moves onto it, so the reads below use that first row;
        // the result is closed on both exits.
        if (rs == null || !rs.next()) {
            if (rs != null) rs.close();
            writeText(out, " <h1  class=\"redcolor underline\">Raw Material not found</h1>\n");
            writeFooterIfBhtml(request, response, session, db);
            return;
        }

        writeText(out, " <h1  class=\"redcolor underline\">Raw Material:::Edit RawMaterial</h1>\n");

        writeLeftMenu(request, response, session);
        writeSideMenu(request, response, session);
        writeText(out, "  <div >\n"
                + "                        \n"
                + "                        \n"
                + "                  <form method=\"post\"  responseMode=\"1\" style=\"text-align:right\" action=\"RawM_Editexec.jsp\"  >\n");
        writeFormHeader(request, response);
        writeText(out, "  <input type=\"hidden\" name=\"ID\" value=\"" +
                rs.getString("ID") + "\"  />             \n"
                + "             \n"
                + "             <label>Status(enable/disable):<input name=\"Status\" type=\"checkbox\" value=\"1\" ");
        // The checkbox is pre-checked only when Status is exactly 1; any other value leaves it
        // unchecked.
        if (rs.getByte("Status") == 1) writeText(out, " checked ");
        // Name and Measure pass through escapeStoredText before insertion, and the browser caps
        // them at 150 and 5 characters.
        writeText(out, "     /> </label>\n"
                + "                \n"
                + "            \n"
                + "              \n"
                + "        \t<label>Cost Price:" + session.getCurrencyHtmlEntity() + " <input name=\"Price\" class=\"valid numeric\" errmsg=\"Enter cost  price\" type=\"text\"  value=\"" +
                rs.getString("Price") + "\" /> </label>\n"
                + "        \t<label>ReOderLevel: <input name=\"ReOderLevel\" class=\"valid numeric\" errmsg=\"Enter ReOderLevel\" type=\"text\"  value=\"" +
                rs.getString("ReOderLevel") + "\" /> </label>\n"
                + "                \n"
                + "                \n"
                + "                <label>RawMaterial Name: <textarea maxlength=\"150\" name=\"Name\" class=\"valid\" errmsg=\"Enter the name\" rows=\"2\" style=\"width:80%;\" >" +
                escapeStoredText(rs.getString("Name")) + "</textarea></label>\n"
                + "              <label>Unit of measure(eg CTN, PCS, PKT,DZN etc):<input name=\"Measure\"  errmsg=\"Enter the name of the RawMaterial  \" type=\"text\"  value=\"" +
                escapeStoredText(rs.getString("Measure")) + "\"maxlength=\"5\"  /> </label>\n"
                + "              \n"
                + "              \n"
                + "               \n"
                + "                  <div class=\"center\"  >\n"
                + "                <input type=\"submit\" class=\"Button\" name=\"formsubmit\" value=\"Submit\"   />\n"
                + "                <input type=\"reset\" name=\"reset\"  class=\"Button\" value=\"Cancel\" />\n"
                + "                </div>\n"
                + "            </form>\n"
                + "                        </div>\n");

        // rs is closed only after every field has been read into the form.
        rs.close();
        writeFooterIfBhtml(request, response, session, db);
    }

    @Override
    public String getServletInfo() {
        return "Servlet/Page " + "RawM_Edit";
    }
}
