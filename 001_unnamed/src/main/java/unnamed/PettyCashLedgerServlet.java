package unnamed;
import lombok.SneakyThrows;

import java.io.PrintWriter;

import javax.servlet.annotation.WebServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/** A user's petty cash ledger (Dash_PettyCash and the fund-added notice link here): funds added and spent, running balance. */
@WebServlet(name = "Fin_PettyCashLedger", urlPatterns = {"/Fin_PettyCashLedger", "/Fin_PettyCashLedger.jsp", "/Fin_PettyCashLedger.php"})
public class PettyCashLedgerServlet extends BaseServlet
{
    @Override
    @SneakyThrows
    public void processRequest(HttpServletRequest request, HttpServletResponse response, DatabaseConnection db, UserSession session)
    {
        PrintWriter out = response.getWriter();
        setCacheHeaders(request, response);
        verifySession(request, response, session, db);

        int uid = session.getUserId();
        if (isNotBlank(getParamRaw(request, "ID"))) {
            uid = getAbsIntParam(request, "ID");
        }
        if (uid != session.getUserId()) { // another user's ledger needs the petty cash entries module
            checkAnyAccessCode(request, response, session, db, "501", true);
        }
        String fromDate = getStartDate(request);
        String toDate = getStopDate(request);

        QueryBuilder b = buildPageNavigation(request, session);
        String sql = "SELECT " + b.getSelectPrefix() + " `ID`,`Date`,`Purpose` as `Description`,`Type`,`Amount`,`Currency`,`CurrentBal`"
                + " from `pettycashitem` where `UserID`=?"
                + (isNotBlank(fromDate) ? " and `Date` >= ?" : "")
                + (isNotBlank(toDate) ? " and `Date` <= ?" : "")
                + " order by `DateTime` ASC,`ID` ASC " + b.limit;
        java.sql.PreparedStatement st = db.getConnection().prepareStatement(sql);
        int p = 1;
        st.setInt(p++, uid);
        if (isNotBlank(fromDate)) st.setString(p++, fromDate);
        if (isNotBlank(toDate)) st.setString(p++, toDate);
        QueryResult rs = new QueryResult(st.executeQuery());

        writeText(out, "<data>" + buildRecordNavigation(session, db, b, sql));
        int RNo = 0;
        double totalDebit = 0, totalCredit = 0, balance = 0;
        while (rs.next()) {
            RNo++;
            // Type 1 is a fund added to the user's petty cash (credit); the others are spent from it (debit)
            double credit = rs.getInt("Type") == 1 ? rs.getDouble("Amount") : 0;
            double debit = rs.getInt("Type") == 1 ? 0 : rs.getDouble("Amount");
            totalCredit += credit;
            totalDebit += debit;
            balance = rs.getDouble("CurrentBal");
            writeText(out, "<Result SN=\"" + RNo + "\" \n"
                    + "ID=\"" + rs.getString("ID") + "\" \n"
                    + "Date=\"" + formatDate(rs.getString("Date")) + "\" \n"
                    + "Description=\"" + escapeHtml(rs.getString("Description")) + "\" \n"
                    + "RefNo=\"" + rs.getString("ID") + "\" \n"
                    + "Debit=\"" + (debit != 0 ? formatMoney(debit, 2) : "") + "\" \n"
                    + "Credit=\"" + (credit != 0 ? formatMoney(credit, 2) : "") + "\" \n"
                    + "Currency=\"" + session.formatCurrency(rs.getInt("Currency")) + "\" \n"
                    + "Balance=\"" + formatMoney(balance, 2) + "\" \n"
                    + "class=\"" + (balance < 0 ? "red" : "green") + "\" \n"
                    + "/>\t");
        }
        rs.close();
        writeText(out, " <Totals Name=\"Total Debit\" Currency=\"\" Value=\"" + formatDecimal(totalDebit, 2) + "\"/>"
                + "<Totals Name=\"Total Credit\" Currency=\"\" Value=\"" + formatDecimal(totalCredit, 2) + "\"/>"
                + "<Totals Name=\"Balance\" Currency=\"\" Value=\"" + formatDecimal(balance, 2) + "\"/>"
                + " </data>\n");
    }

    @Override
    public String getServletInfo()
    {
        return "Servlet/Page Fin_PettyCashLedger";
    }
}
