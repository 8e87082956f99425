package unnamed;

import java.io.IOException;
import java.io.PrintWriter;
import java.sql.PreparedStatement;
import java.sql.ResultSet;

import javax.servlet.annotation.WebServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * The data of Supp_Rate's supply rate chart (its form posts here, Supp_Rategeter.xsl draws the table): the value of the
 * stock and raw material intakes from one supplier, in the global currency, per period of the chosen grouping (or per
 * purchase date without one). Written from its caller in the manner of Cust_Rategeter.
 */
@WebServlet(name = "Supp_Rategeter",
        urlPatterns = {"/Supp_Rategeter", "/Supp_Rategeter.jsp", "/Supp_Rategeter.php"})
public class SupplierRategeterServlet extends BaseServlet {

    static final String SUPPLIES = "select `Date`, sum(`Amount`) as `Amount` from ("
            + " select `DatePurchased` as `Date`, `Qty`*`UnitCostPrice`*`ToGCRate` as `Amount` from `stockintakes`,`stockintakes_b`"
            + " where `stockintakes`.`BatchID`=`stockintakes_b`.`ID_` and `SupplierID`=? and `DatePurchased` BETWEEN ? and ?"
            + " union all select `DatePurchased`, `Qty`*`UnitCostPrice`*`ToGCRate` from `stockintakes_rawm`,`stockintakes_rawm_b`"
            + " where `stockintakes_rawm`.`BatchID`=`stockintakes_rawm_b`.`ID_` and `SupplierID`=? and `DatePurchased` BETWEEN ? and ?"
            + ") as `s` group by `Date` order by `Date` asc";

    @Override
    public void writePage(HttpServletRequest request, HttpServletResponse response, DatabaseConnection conn, UserSession session)
            throws IOException {
        PrintWriter out = response.getWriter();
        setResponseHeaders(request, response);
        checkAccess(request, response, session, conn, "111", true);
        int supplierId = getIntParam(request, "SupplierID");
        String startDate = getStartDate(request), stopDate = getStopDate(request);
        String output = "<Reports><Status>1</Status>";
        output += "<Currency>" + session.getCurrencyHtmlEntity() + "</Currency>";
        output += "<Scriptname>" + getHtmlParamRaw(request, "scriptname") + "</Scriptname>";
        if (!isBlank(getParamRaw(request, "Grouping"))) { //one row per period of the grouping
            DateUtil dp = new DateUtil(startDate, stopDate, getParamRaw(request, "Grouping"), conn);
            String[] items = dp.getLabels(), st = dp.getStarts(), e = dp.getEnds();
            for (int i = 0; i < arrayLength(items); i++) {
                double amount = 0;
                for (String[] row : supplies(conn, supplierId, st[i], e[i])) {
                    amount += parseDoubleSafe(row[1]);
                }
                if (amount != 0) {
                    output += "<Report><Date>" + items[i] + "</Date><Amount>" + amount + "</Amount></Report>";
                }
            }
        } else { //one row per purchase date
            for (String[] row : supplies(conn, supplierId, startDate, stopDate)) {
                output += "<Report><Date>" + row[0] + "</Date><Amount>" + parseDoubleSafe(row[1]) + "</Amount></Report>";
            }
        }
        output += "</Reports>";
        writeText(out, output);
    }

    /** Date and value of the supplier's intakes between the two dates, per purchase date. */
    @lombok.SneakyThrows
    java.util.List<String[]> supplies(DatabaseConnection conn, int supplierId, String from, String to) {
        java.util.List<String[]> rows = new java.util.ArrayList<>();
        try (PreparedStatement st = conn.getConnection().prepareStatement(SUPPLIES)) {
            for (int k = 0; k < 2; k++) {
                st.setInt(1 + 3 * k, supplierId);
                st.setString(2 + 3 * k, from);
                st.setString(3 + 3 * k, to);
            }
            ResultSet rs = st.executeQuery();
            while (rs.next()) {
                rows.add(new String[]{rs.getString("Date"), rs.getString("Amount")});
            }
        }
        return rows;
    }

    @Override
    public String getServletInfo() {
        return "Servlet/Page Supp_Rategeter";
    }
}
