package unnamed;

import java.io.PrintWriter;
import java.sql.PreparedStatement;

import javax.servlet.annotation.WebServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import lombok.SneakyThrows;

/**
 * The invoice printout's item collection checkbox (saveinvoiceitemcollectedstatus, privilege 240): sets the product
 * line's WHApproved flag to val (1 collected/approved, 0 pending) and answers the status image that replaces the
 * old one, or -1 when it fails.
 */
@WebServlet(name = "Sales_InvoiceItemCollection", urlPatterns = {"/Sales_InvoiceItemCollection", "/Sales_InvoiceItemCollection.jsp", "/Sales_InvoiceItemCollection.php"})
public class InvoiceItemCollectionServlet extends BaseServlet {

    @Override
    @SneakyThrows
    public void processRequest(HttpServletRequest request, HttpServletResponse response, DatabaseConnection db, UserSession session) {
        PrintWriter out = response.getWriter();
        setCacheHeaders(request, response);
        verifySession(request, response, session, db);
        checkPermission(request, response, session, db, "240", true);
        int ID = getIntParam(request, "ID");
        int val = getIntParam(request, "val") == 1 ? 1 : 0;
        PreparedStatement st = db.getConnection().prepareStatement("UPDATE `productsitems` SET `WHApproved`=? WHERE `ID`=?");
        st.setInt(1, val);
        st.setInt(2, ID);
        if (st.executeUpdate() < 1) {
            writeText(out, "-1");
            return;
        }
        logActivity(request, session, db, (val == 1 ? "Marked collected " : "Marked pending ") + session.getInvoiceLabel() + " item ID:" + ID + " " + nullToEmptyValue(getParam(request, "desc")));
        writeText(out, val == 1 ? "<img class=\"itemstatus\" title=\"Approved\" src=\"res/images/yes.gif\" alt=\"Approved\" />"
                : "<img class=\"itemstatus\" title=\"Pending\" src=\"res/images/pending.png\" alt=\"Pending\" />");
    }

    @Override
    public String getServletInfo() {
        return "Servlet/Page Sales_InvoiceItemCollection";
    }
}
