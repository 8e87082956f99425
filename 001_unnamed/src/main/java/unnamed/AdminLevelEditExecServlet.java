/*
 * Applies a posted level edit: it reads the level fields and the selected payroll items with one
 * value per item, checks the item IDs and the description, updates the `level` row and, when
 * asked, copies the two salary figures to every staff row mapped to that level. Exceptions inside
 * the try, including the checks here, become a session error message instead of propagating, and
 * writeResult then reports the outcome on either path.
 */
package unnamed;

import java.io.PrintWriter;

import javax.servlet.annotation.WebServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

@WebServlet(name = "Admin_LevelEditexec", urlPatterns = {"/Admin_LevelEditexec", "/Admin_LevelEditexec.jsp", "/Admin_LevelEditexec.php"})
public class AdminLevelEditExecServlet extends BaseServlet {

    @Override
    @lombok.SneakyThrows
    public void processRequest(HttpServletRequest request, HttpServletResponse response, DatabaseConnection c, UserSession s) {

        String a = "";
        idPrefix(request);

        PrintWriter o = response.getWriter();
        startPage(request, response);
        writeHeader(request, response, s, c);
        requireModule(request, response, s, c, "29", true);
        try {
            applyFormParams(request, response);
            String LID = getEscapedParam(request, "LID");
            String Description = getEscapedParam(request, "Description");
            String Grade = getEscapedParam(request, "Grade");
            String GrossAnnualSalary = getEscapedParam(request, "GrossAnnualSalary");
            String BasicSalary = getEscapedParam(request, "BasicSalary");
            String[] PayrollItems = getParams(request, "PayrollItems[]");
            String PayrollItemsS = "";
            if (PayrollItems != null && PayrollItems.length > 0) {
                for (String PayrollItem : PayrollItems) {
                    // Each item ID must be all digits, since it is joined into the stored list and
                    // also used to build the value parameter name; "12" passes, while "12a" or an
                    // empty entry stops the request before any update.
                    if (PayrollItem == null || !PayrollItem.matches("\\d+")) {
                        throw new Exception("Invalid payroll item: " + PayrollItem);
                    }
                }
                PayrollItemsS = join(",", PayrollItems);
            }
            String PayrollValues = "";
            if (PayrollItems != null && PayrollItems.length > 0) {
                for (String PayrollItem : PayrollItems) {
                    // Values are read in the same order as the IDs, so the two comma lists stay
                    // position-aligned; with items 3 and 7, 3_V="10" and an empty 7_V give "10,0".
                    String TV = getEscapedParam(request, PayrollItem + "_V");
                    if (TV.isEmpty()) {
                        TV = "0";
                    }
                    PayrollValues = PayrollValues.isEmpty() ? TV : (PayrollValues + "," + TV);
                }
            }
            String UpdateStaff = getEscapedParam(request, "UpdateStaff");
            if (isBlank(UpdateStaff)) {
                UpdateStaff = "0";
            }
            if (isBlank(Description)) {
                throw new Exception("Description  not provided");
            }
            int updatedRows = c.executeUpdate("update  `level` set  `Description`='" + Description + "'"
                    + ",`Grade`='" + Grade + "'"
                    + ",`GrossAnnualSalary`='" + GrossAnnualSalary + "'"
                    + ",`BasicSalary`='" + BasicSalary + "'"
                    + ",`PayrollItems`='" + PayrollItemsS + "'"
                    + ",`PayrollValues`='" + PayrollValues + "'"
                    + " where `ID`='" + LID + "'"
            );

            // Staff salaries are overwritten only when the checkbox sent 1 and the level update
            // reported at least one affected row; a failure in this second update does not undo
            // the level update above.
            if (equalsValue(UpdateStaff, "1") && updatedRows > 0) {
                c.executeUpdate("update `staff` set `GrossAnnualSalary`='" + GrossAnnualSalary + "',`BasicSalary`='" + BasicSalary + "' where `Level`='" + LID + "'");
            }
            logAction(request, s, c, "Updated Level with ID:" + LID);

            s.addSuccessMessage("Level with ID: '" + LID + "'  Successfully Updated");
        } catch (Exception t) {

            s.addErrorMessage(t.getMessage());
        }
        writeResult(o, s, c, null);

    }

    @Override
    public String getServletInfo() {
        return "Servlet/Page Admin_LevelEditexec";
    }

}
