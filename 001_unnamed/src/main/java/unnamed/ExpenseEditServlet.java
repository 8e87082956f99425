/*
 * Handles an edit to an existing expense. It reads and validates the posted fields, then loads the
 * stored row through a query limited to this ID, the current user and editable items. It then
 * overwrites that row's columns inside a transaction. If the row was already approved and daily
 * balances are kept, the old amount is posted back and the new amount is posted out, so the
 * balance carries only the edited figure. Any exception becomes the session's error message. The
 * account filter output is written whether the edit succeeded or failed.
 */
package unnamed;
import lombok.SneakyThrows;

import java.io.PrintWriter;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.annotation.WebServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

@WebServlet(name = "Fin_ExpensesEditexec", urlPatterns = {"/Fin_ExpensesEditexec", "/Fin_ExpensesEditexec.jsp", "/Fin_ExpensesEditexec.php"})
public class ExpenseEditServlet extends BaseServlet {
    @Override
    public String getServletInfo(){
         return "Servlet/Page Fin_ExpensesEditexec";
    }

    @Override
    @SneakyThrows
    public void processRequest(HttpServletRequest request, HttpServletResponse response, DatabaseConnection connection, UserSession session) {
        getPrefix(request);
        PrintWriter out = response.getWriter();
        initPage(request, response);
        loadContext(request, response, session, connection);
        // Privilege "186" is checked before any parameter is read; the final argument is the
        // enforcement flag.
        checkPrivilege(request, response, session, connection, "186", true);

        QueryResult rs = null;
        try {
            validateRequest(request, response);
            String ID = getStringParam(request, "ID");
            String DateTime = getStringParam(request, "DateTime");
            String CategoryID = getStringParam(request, "CategoryID");
            String SubCategoryID = getStringParam(request, "SubCategoryID");
            String Beneficiary = getStringParam(request, "Beneficiary");
            int FundFrom = getIntParam(request, "FundFrom");
            double Amount = getDoubleParam(request, "Amount");

            int Currency = getIntParam(request, "Currency");
            // Currency is checked before it is used for the exchange-rate lookup below.
            if (isEmpty(Currency)) {
                throw new Exception("Transaction Currency  not provided");
            }
            String Purpose = getStringParam(request, "Purpose");
            // Zero and negative amounts are rejected with the same message, so for example -5
            // reports "Amount not provided".
            if (isEmpty(Amount) || Amount <= 0) {
                throw new Exception("Amount not provided");
            }

            // The rate is taken from the session at edit time and overwrites the stored ToGCRate,
            // so an edit re-rates the expense.
            float ToGCRate = session.getRate(Currency);
            if (isBlank(ID) || (isBlank(Purpose))) {
                throw new Exception("Either ID or Purpose  not provided");
            }
            // A category without a subcategory is rejected. With no category, both are stored as
            // "0", so CategoryID "" with SubCategoryID "5" saves as 0/0.
            if (isBlank(SubCategoryID) && hasValue(CategoryID)) {
                throw new Exception("Category Selected but the corresponding subcategry not selected");
            }
            if (isBlank(CategoryID)) {
                SubCategoryID = CategoryID = "0";
            }
            // This check runs before the stored-date override below, so a posted future date is
            // rejected even for users whose date is then replaced.
            if (DateUtil.isInFuture(today(), DateTime)) {
                throw new Exception("Specified date is in the future");
            }

            connection.begin();
            // The filters, together with the configured ExpenseEditLimit, select only this ID for
            // this user among editable rows; the builder's text is prefixed with SELECT.
            Map<String, String> dict = new HashMap<String, String>();
            dict.put("ID", ID);
            dict.put("UserID", session.getUserId() + "");
            dict.put("Editable", "1");
            rs = connection.executeQuery("SELECT " + SqlBuilder.expensesQuery(session.getConfig("ExpenseEditLimit"), dict));
            // Whether a row was found is judged by the ID null check below, not by the return
            // value of next().
            rs.next();
            boolean isadmin = session.getLevel() == 1;

            // Admins (level 1) may edit approved rows; everyone else only rows whose Approved is
            // 0.
            if (isNull(rs.getString("ID")) || ((!isadmin) && rs.getInt("Approved") != 0)) {
                rs.close();
                fail("Expense Item Not Found or no longer editable or can only be edited by the " + session.getUserLabel() + " that registered it");
            }
            if (!session.hasPrivilege("47")) {//without the privilege to edit the date, the registered date is kept
                DateTime = rs.getString("DateTime");
            }
            // Only these columns change; LocationID, UserID and the approval columns keep their
            // stored values.
            connection.executeUpdate("update `expensies`  set `Currency`='" + Currency + "',"
                    + " `ToGCRate`='" + ToGCRate + "'," + " `Beneficiary`='" + Beneficiary + "',"
                     + " `FundFrom`='" + FundFrom + "'," + " `DateTime`='" + DateTime + "'," + " `Amount`='" + Amount + "' ,"
                    + " `Purpose`='" + Purpose + "' ," + " `CategoryID`='" + CategoryID + "' ," + " `SubCategoryID`='" + SubCategoryID + "' "
                    + " where `ID`='" + ID + "'");



            if (session.isBBFBCDAllowed() && rs.getInt("Approved") == 1) {//previously approved: reverse the old posting, then post the new amount
                // The old values come from rs, which holds the row as read before the update. For
                // example, old 100 and new 80 posts +100 and then -80.
                updateDailyBalance(request, response, connection, session, 1, rs.getDouble("Amount"), rs.getInt("Currency"), rs.getString("DateTime"), session.getLocationId());
                updateDailyBalance(request, response, connection, session, -1, Amount, Currency, DateTime, session.getLocationId());
            }
            // isOk is checked once after all statements, so a failure in any of them surfaces here
            // as one generic message, with the detail only in the error log.
            if (!connection.isOk()) {
                logError(connection.getLastError());
                throw new Exception("Expense could not be updated");
            }

            // The action log uses type 8 for edits, while registration uses 7.
            logAudit(request, session, connection, "Edited Expense with ID:" + ID);
            logAction(session, connection, 8, "Edited Expense with ID:" + ID);
            session.setSuccess("Expense with ID: '" + ID + "'  Successfully Updated");
            rs.close();
        } catch (Exception e) {
            // Only the exception message reaches the user; rs is closed only if the query had been
            // run.
            session.setError(e.getMessage());
            if (rs != null) {
                rs.close();
            }
        }
        writeAccountFilter(out, session, connection, null);

    }
}
