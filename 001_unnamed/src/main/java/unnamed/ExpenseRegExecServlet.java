/*
 * Registers a new expense, either as a top-level request or as a nested step forwarded from
 * another page. Request attributes set the mode: "ignoreprivilgeasitscalledfrommodule" set to true
 * drops privilege enforcement, and "TransactionCommit" set to false marks a nested call. A nested
 * call skips opening the transaction, the connection check and the success message, and reports
 * its result through the "TransactionSuccess" attribute. Inserts by an admin are approved at once
 * and, where daily balances are kept, posted. With privilege 194 and a JournalWrite choice, the
 * page forwards to the customer or supplier journal page, putting that page into the same nested
 * mode.
 */
package unnamed;
import lombok.SneakyThrows;

import java.io.PrintWriter;

import javax.servlet.annotation.WebServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

@WebServlet(name = "Fin_ExpensesRegexec", urlPatterns = {"/Fin_ExpensesRegexec", "/Fin_ExpensesRegexec.jsp", "/Fin_ExpensesRegexec.php"})
public class ExpenseRegExecServlet extends BaseServlet {
    @Override
    public String getServletInfo(){
         return "Servlet/Page Fin_ExpensesRegexec";
    }

    @Override
    @SneakyThrows
    public void processRequest(HttpServletRequest request, HttpServletResponse response, DatabaseConnection connection, UserSession session) {
        getPrefix(request);
        PrintWriter out = response.getWriter();
        initPage(request, response);
        loadContext(request, response, session, connection);
        // Enforcement is dropped only when the attribute is present and is Boolean true; an absent
        // attribute keeps enforcement on.
        boolean enforcePrivilege = true;
        if (isNotNull(request.getAttribute("ignoreprivilgeasitscalledfrommodule")) && (Boolean) request.getAttribute("ignoreprivilgeasitscalledfrommodule") == true) {
            enforcePrivilege = false;
        }
        checkPrivilege(request, response, session, connection, "10", enforcePrivilege);
        // The default is top-level mode; a caller must set TransactionCommit to false to get
        // nested behaviour.
        boolean ismain = true;
        if (isNotNull(request.getAttribute("TransactionCommit"))) {
            ismain = (Boolean) request.getAttribute("TransactionCommit");
        }
        try {
            validateRequest(request, response);
            String DateTime = getStringParam(request, "DateTime");
            // Without privilege 47 the posted date is discarded and the expense is dated today.
            if (!session.hasPrivilege("47")) {
                DateTime = today();
            }
            String LocationID = session.getLocationId() + "";
            String CategoryID = getStringParam(request, "CategoryID");
            String SubCategoryID = getStringParam(request, "SubCategoryID");
            String Beneficiary = getStringParam(request, "Beneficiary");
            int FundFrom = getIntParam(request, "FundFrom");
            double Amount = getDoubleParam(request, "Amount");

            int Currency = getIntParam(request, "Currency");
            if (isEmpty(Currency)) {
                throw new Exception("Transaction Currency  not provided");
            }
            String Purpose = getStringParam(request, "Purpose");
            // Zero and negative amounts are both rejected here.
            if (isEmpty(Amount) || Amount <= 0) {
                throw new Exception("Amount not provided");
            }

            float ToGCRate = session.getRate(Currency);
            // A category needs a subcategory. No category stores both as "0", so CategoryID ""
            // with SubCategoryID "3" saves 0/0.
            if (isBlank(SubCategoryID) && hasValue(CategoryID)) {
                throw new Exception("Category Selected but the corresponding subcategry not selected");
            }
            if (isBlank(CategoryID)) {
                SubCategoryID = CategoryID = "0";
            }
            // Purpose must be non-blank; the Amount test repeats the one above.
            if ((isEmpty(Amount)) || (isBlank(Purpose))) {
                throw new Exception("Either Purpose, or Amount  not provided");
            }
            if (DateUtil.isInFuture(today(), DateTime)) {
                throw new Exception("Specified date is in the future");
            }
            // Only the outermost call begins a transaction; a nested call runs inside its
            // caller's.
            if (ismain) {
                connection.begin();
            }

            String ApprovedBy, DateApproved, Approved;
            boolean isadmin = session.getLevel() == 1;
            // These values are spliced into the INSERT as SQL fragments, which is why ApprovedBy
            // carries its own quotes and the others are NULL or NOW().
            if (isadmin) {
                Approved = "1";
                ApprovedBy = "'" + session.getUserId() + "'";
                DateApproved = "NOW()";
            } else {
                Approved = "0";
                ApprovedBy = "NULL";
                DateApproved = "NULL";
            }


            // The ID comes from seq_next_val('expensies'), and both registration timestamps are
            // set to NOW().
            connection.executeUpdate("INSERT INTO `expensies` (`ID` ,`DateTime`,`DateTimeRegistered` ,`DateTimeRegistered_` ,`LocationID` ,`Amount` ,`Currency`,`Purpose` ,`UserID`,`CategoryID`,`SubCategoryID`,`Approved`,`ApprovedBy`,`DateApproved`,`ToGCRate`,`FundFrom`,`Beneficiary`)VALUES "
                    + "(seq_next_val('expensies') ,'" + DateTime + "',NOW() ,NOW(), '" + LocationID + "', '" + Amount + "','" + Currency + "', '" + Purpose + "',  '" + session.getUserId() + "','" + CategoryID + "','" + SubCategoryID + "',"
                    + Approved + "," + ApprovedBy + "," + DateApproved + "," + ToGCRate + ",'" + FundFrom + "','" + Beneficiary + "')");
           // The sequence value is read straight after the insert and used only in the log
           // messages below.
           int EXPG = connection.getLastSequenceValue();
            // The journal step needs both privilege 194 and a non-blank JournalWrite; the value 0
            // (Ignore on the form) matches neither branch.
            if (checkOptionalPrivilege(request, response, session, connection, "194", false, false) && hasValue(getStringParamOrNull(request, "JournalWrite"))) {
               
                int aoptiontype = getIntParamValue(request, "JournalWrite");
                if (aoptiontype == 1) {//Register amount as a Customer Journal
                    // Without a positive CustomerID the customer journal is skipped, and the
                    // expense stays registered.
                    if (getIntParamValue(request, "CustomerID") > 0) {
                        // These attributes put the forwarded page into nested mode: its privilege
                        // check is bypassed, TransactionCommit false stops it opening its own
                        // transaction, and Date matches the expense date.
                        request.setAttribute("ignoreprivilgeasitscalledfrommodule", true);
                        request.setAttribute("Remarks", "Debited:" + Purpose);
                        
                        request.setAttribute("Type", "0");
                        request.setAttribute("PatchSeconds", "true");
                        request.setAttribute("Date", DateTime);
                        request.setAttribute("TransactionCommit", false);
                        logMessage(session, "calling debit journal");
                        // The forward receives this same connection object, so its statements run
                        // on the connection this request is using.
                        forwardTo(request, new ResponseWrapper(response), connection, "/Sales_JournalWriteexec.jsp");
                        // The forwarded page reports its outcome through TransactionSuccess, and a
                        // false value leads to fail.
                        boolean tranres = (Boolean) request.getAttribute("TransactionSuccess");
                        if (!tranres) {
                            fail("Transfered Execution For debit Journal Failed");
                        }
                        logMessage(session, "Transaction Status:" + tranres);
                    }
                } else if (aoptiontype == 2 && getIntParamValue(request, "SupplierID") > 0) {//if Supplier Debited
                    request.setAttribute("ignoreprivilgeasitscalledfrommodule", true);
                    request.setAttribute("Remarks", "Debited:" + Purpose);
                    
                    request.setAttribute("Type", "0");
                    request.setAttribute("PatchSeconds", "true");
                    request.setAttribute("Date", DateTime);
                    request.setAttribute("TransactionCommit", false);
                    logMessage(session, "calling debit journal");
                    // The supplier journal is written with the same nested-mode attributes as the
                    // customer branch.
                    forwardTo(request, new ResponseWrapper(response), connection, "/Supp_JournalWriteexec.jsp");
                    boolean tranres = (Boolean) request.getAttribute("TransactionSuccess");
                    if (!tranres) {
                        fail("Transfered Execution For Debit Journal Failed");
                    }
                    logMessage(session, "Transaction Status:" + tranres);
                }
            }

            // In nested mode the connection check is left to the caller.
            if (ismain) {
                if (!connection.isOk()) {
                    logError(connection.getLastError());
                    throw new Exception(String.valueOf(connection.getLastError()));
                }
            }
            // Only admin inserts are approved, so only they reduce the daily balance; -1 posts the
            // amount out.
            if (isadmin && session.isBBFBCDAllowed()) {
                updateDailyBalance(request, response, connection, session, -1, Amount, Currency, DateTime, session.getLocationId());
            }
            // The amount is a double, so 50 is logged as the currency symbol followed by "50.0".
            logAudit(request, session, connection, "Registered Expense with ID:" + EXPG + " Amount:" + session.getCurrencySymbol(Currency) + Amount);
            logAction(session, connection, 7, "Registered Expense with ID:" + EXPG + " Amount:" + session.getCurrencySymbol(Currency) + Amount);
            if (ismain) {
                session.setSuccess("Expense of  '" + session.getCurrencySymbol(Currency) + " " + Amount + "'  Successfully Registered");
            }

        } catch (Exception e) {
            // In nested mode the caller is told of the failure twice: TransactionSuccess is set to
            // false and the exception is rethrown unchanged.
            session.setError(e.getMessage());
            if (!ismain) {
                request.setAttribute("TransactionSuccess", false);
                throw sneakyThrow(e);
            }
        }
        if (ismain) {
            writeAccountFilter(out, session, connection, null);
        } else {
            // This line is reached only when no exception escaped the try block.
            request.setAttribute("TransactionSuccess", true);
        }
    }

    // Rethrows a checked exception without declaring it on the method.
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // T erases to Throwable, so the cast never fails at runtime and the original exception
        // propagates as it is; the return type only lets callers write "throw".
        throw (T) thrown;
    }
}
