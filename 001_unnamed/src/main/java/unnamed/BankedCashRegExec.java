/*
 * Registers a new bank lodgment and links it into its bank account's transaction chain within one
 * database transaction. The handler locks the account row, adds the amount to the account's
 * current balance and inserts the lodgment with that new balance as its running balance. It then
 * points the new row at the account's previous newest transaction and makes the new row the
 * account's newest transaction, with type 5. The edit handler later follows this chain to shift
 * running balances. Any exception inside the try block becomes a session error, and the result is
 * written either way.
 */
package unnamed;
import lombok.SneakyThrows;

import java.io.PrintWriter;

import javax.servlet.annotation.WebServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

@WebServlet(name = "Fin_BankedCashRegexec", urlPatterns =
{
    "/Fin_BankedCashRegexec",
    "/Fin_BankedCashRegexec.jsp",
    "/Fin_BankedCashRegexec.php"
})
public class BankedCashRegExec extends BaseServlet
{

    @Override
    @SneakyThrows
    public void handleRequest(HttpServletRequest request, HttpServletResponse response, DatabaseConnection db, UserSession session)
    {
        String stmt = "";
        getElementPrefix(request);

        PrintWriter out;
        out = response.getWriter();
        initResponse(request, response);
        loadSession(request, response, session, db);
        checkPermission(request, response, session, db, "8", true);

        try
        {
            verifyFormToken(request, response);
            String Date = getFormParam(request, "DateDeposited");
            // Without permission 76 the posted date is ignored and today's date is used instead.
            if (!session.hasPermission("76"))
            {
                Date = today();
            }
            String bai = getFormParam(request, "BankAccID");
            String rn = getFormParam(request, "RefNo");
            String bb = getFormParam(request, "BankBranch");
            double amt = getFormDouble(request, "Amount");
            int bc = getFormInt(request, "BankCurrency");
            String dp = getFormParam(request, "Depositor");
            String Notes = getFormParam(request, "Notes");
            int UserID = getFormInt(request, "UserID");

            // A posted UserID of 0 falls back to the registering user, which is also the value the
            // form prefills.
            if (UserID == 0)
            {
                UserID = session.getUserId();
            }

            // A zero amount is rejected along with a missing account, depositor or reference
            // number.
            if (isEmpty(bai) || isZeroOrEmpty(amt) || isEmpty(dp) || isEmpty(rn))
            {
                throw new Exception("Either BankAccID, or Amount or Depositor  or Transaction Reference Number not provided");
            }
            if (DateUtil.isBefore(today(), Date))
            {
                throw new Exception("Specified date is in the future");
            }


            double balance = 0;
            int ID = 0, bltid = 0, bletype = 0;
            db.begin();
            //update balance for Bank Account and Insert
            stmt = " select `ID`,`CurrentBal`,`Currency`,`BLTID`,`BLTType` from `bankacc`  where  `ID`='" + sqlText(bai) + "' for update";
            QueryResult rset = db.executeQuery(stmt);
            rset.next();
            // An unknown account is detected by the ID column being null after next().
            if (isNull(rset.getString("ID")))
            {
                throw new Exception("Bank Account Not Found for ID:" + bai + "");
            }
            rset.getInt("Currency");
            // A null balance counts as 0, and the new balance is the old one plus the amount.
            // Example: 1000 + 250 = 1250, stored both on the account and as the lodgment's
            // BCurrentBal.
            balance = rset.getDoubleValue("CurrentBal");
            if (isNull(balance))
            {
                balance = 0;
            }
            balance += amt;
            // The current chain head is captured before the account is repointed, so the new
            // lodgment can link back to it.
            bltid = rset.getInt("BLTID");
            bletype = rset.getInt("BLTType");
            // The balance is written as an absolute value computed in Java, which depends on the
            // row lock taken above.
            stmt = "update `bankacc` set `CurrentBal`='" + balance + "'   where  `ID`='" + sqlText(bai) + "'";
            db.executeUpdate(stmt);

            /*
                 * Now do actual Registration
             */
            stmt = "INSERT INTO `bankedcash` "
                    + "(`ID` ,"
                    + "`DateTime` ,"
                    + "`DateTime_` ,"
                    + "`DateDeposited` ,"
                    + "`Currency` ,"
                    + "`Amount` ,"
                    + "`Depositor` ,"
                    + "`BankAccID` ,"
                    + "`RefNo` ,"
                    + "`BankBranch` ,"
                    + "`RegBy` ,"
                    + "`Notes`,`LocationID`,`BCurrentBal`,`UserID`)"
                    + "VALUES (seq_next_val('bankedcash') , NOW( ) ,"
                    + "NOW( ) , '" + sqlText(Date) + "', '" + bc + "', '" + amt + "', '" + sqlText(dp) + "', '" + sqlText(bai) + "', '" + sqlText(rn) + "', '" + sqlText(bb) + "', '" + session.getUserId() + "', '" + sqlText(Notes) + "','" + session.getLocationId() + "','" + balance + "','" + UserID + "')";
            // The ID comes from seq_next_val('bankedcash'), and both DateTime columns are set by
            // NOW(). RegBy is always the session user, while UserID is the account holder the
            // record is attached to.
            db.executeUpdate(stmt);

            //id of the new lodgment
            ID = db.getLastSequenceValue();
            //link the new lodgment to the previous transaction in the chain
            stmt = "update `bankedcash` set `BLTID`='" + bltid + "',`BLTType`='" + bletype + "'   where  `ID`='" + ID + "'";
            db.executeUpdate(stmt);

            //make this lodgment the latest transaction of the account
            stmt = "update `bankacc` set `BLTID`='" + ID + "',`BLTType`='" + 5 + "'   where  `ID`='" + sqlText(bai) + "'";
            // The old head was read earlier, so updating the account last leaves the chain running
            // from the account to the new lodgment and then to the previous newest transaction.
            db.executeUpdate(stmt);


            if (session.isBBFBCDAllowed())
            {
                // With daily balances enabled, the amount is recorded on the deposit date with
                // factor -1, the same sign the edit handler uses for a new amount.
                updateDailyBalance(request, response, db, session, -1, amt, bc, Date, session.getLocationId());
            }//if

            // A failed commit is reported through raiseError with the connection's last error.
            if (!db.commitOrRollback())
            {
                raiseError(db.getLastError());
            }

            logActivity(request, session, db, "Registered Bank Lodgment with ID:" + ID + " Amount:" + session.getCurrencySymbol(bc) + amt);
            logEvent(session, db, 15, "Registered Bank Lodgment with ID:" + ID + " Amount:" + session.getCurrencySymbol(bc) + amt);
            session.addMessage("Bank Lodgment  of :" + session.getCurrencySymbol(bc) + " " + amt + "  Successfully Registered");
            rset.closeAll();
        }
        catch (Exception ex)
        {
            session.addError(ex.getMessage());
        }

        // The result is written on both paths, carrying the success message or the errors
        // collected in the session.
        writeResult(out, session, db, null);
    }

    // Doubles each backslash and each single quote so the text can sit inside a single-quoted SQL
    // literal. For example, a\b becomes a\\b, and null is returned unchanged.
    private static String sqlText(String value)
    {
        if (value == null)
        {
            return null;
        }
        return value.replace("\\", "\\\\").replace("'", "''");
    }

    @Override
    public String getServletInfo()
    {
        return "Servlet/Page Fin_BankedCashRegexec";
    }
}
