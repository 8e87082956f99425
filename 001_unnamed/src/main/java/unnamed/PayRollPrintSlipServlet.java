/*
 * Shows one payslip. After the access check and the standard page framing, it writes the markup
 * buildPayslip produces for the ID request parameter, which is passed on as text. This is the same
 * builder the payroll run uses when it gathers payslips for newly created schedules into its
 * download file.
 */
package unnamed;

import java.io.PrintWriter;

import javax.servlet.annotation.WebServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

@WebServlet(name = "Fin_PayRollPrintSlip", urlPatterns = {"/Fin_PayRollPrintSlip", "/Fin_PayRollPrintSlip.jsp", "/Fin_PayRollPrintSlip.php"})
public class PayRollPrintSlipServlet extends BasePageServlet {
    @Override
    public void renderPage(HttpServletRequest request, HttpServletResponse response, DatabaseConnection db, UserSession session) throws Exception {
String query = "";
                String pfx = prefix(request);

                PrintWriter out = response.getWriter();
                writeHeader(request, response);
                initPage(request, response, session, db);
                checkAccess(request, response, session, db, "506", true);
                writePageStart(request, response, session, db);
                writeMenu(request, response, session);
                writeToolbar(request, response, session);
                // ID is expected to be a payrollschedules ID, like those the payroll run passes to
                // buildPayslip.
                write(out, buildPayslip(db, session, readString(request, "ID")));
                writePageEnd(request, response, session, db);
    }
    @Override
    public String getServletInfo() {
        return "Servlet/Page Fin_PayRollPrintSlip";
    }
}
