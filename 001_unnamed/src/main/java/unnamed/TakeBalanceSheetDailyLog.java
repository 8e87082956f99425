/*
 * Takes a daily snapshot of balance-sheet figures and saves it in daily_balancesheetlog, keyed by
 * location and the current date. It first computes customer and supplier balances, fixed assets,
 * stock, raw materials and cash without a location filter, and stores them under LocationID 0. It
 * then loops over each off_locations row with ID above 0, recomputes the asset, stock and cash
 * figures with a location condition, and stores one row per location. A row already present for
 * that location and day is overwritten, so several runs in a day keep the latest figures.
 */
package unnamed;

import javax.servlet.annotation.WebServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

@WebServlet(name = "TakeBalanceSheetDailyLog", urlPatterns = {"/TakeBalanceSheetDailyLog"})
public class TakeBalanceSheetDailyLog extends BaseServlet {

    @Override
    public void processRequest(HttpServletRequest request, HttpServletResponse response, DatabaseConnection db, UserSession session) throws Exception {
        response.getWriter();

        // The accumulators start at zero; the location loop resets all of them except the four
        // customer and supplier totals.
        double FixedAssets = 0;
        double StockValue = 0;
        double StockValueLost = 0;
        double RMStockValue = 0;
        double CustomerOwing = 0;
        double SupplierOwing = 0;
        double CustomerBeenOwed = 0;
        double SupplierBeenOwed = 0;
        double CashAtHand = 0;
        double amount = 0;
        String query = "";
        double depr = 0;

        // ifnull turns an empty match into 0, and abs makes negative balances positive, e.g.
        // balances of -30 and -20 give 50.
        QueryResult rs = db.executeQuery(" select ifnull(sum(abs(`CurrentBal`)),0) as `CustomerPay` from `customers` where " + " " + " `CurrentBal` < 0");
        rs.next();
        CustomerOwing = rs.getDouble("CustomerPay");

        rs = db.executeQuery(" select ifnull(sum(abs(`CurrentBal`)),0) as `SupplierPay` from `suppliers` where " + " " + " `CurrentBal` < 0 ");
        rs.next();
        SupplierOwing = rs.getDouble("SupplierPay");

        // Positive balances are summed here, e.g. 40 and 10 give 50, so the two customer queries
        // split the table by sign and zero balances fall in neither.
        rs = db.executeQuery(" select ifnull(sum(abs(`CurrentBal`)),0) as `CustomerCredit` from `customers` where " + " " + " `CurrentBal` > 0 ");
        rs.next();
        CustomerBeenOwed = rs.getDouble("CustomerCredit");

        rs = db.executeQuery(" select ifnull(sum(abs(`CurrentBal`)),0) as `SupplierCredit` from `suppliers` where " + " " + " `CurrentBal` > 0 ");
        rs.next();
        SupplierBeenOwed = rs.getDouble("SupplierCredit");

        rs = db.executeQuery("SELECT " + SqlBuilder.buildFixedAssetsQuery(null) + " and " + " `Status`=1");
       
        // Each active asset's useful life is passed in days as years × 365, e.g. 5 years becomes
        // 1825, and the value depreciationValue returns is added to FixedAssets.
        while (rs.next()) {
            depr = 0;
            depr = depreciationValue(rs.getInt("ApprDepr"), rs.getInt("Method"), rs.getDouble("Amount"), rs.getDouble("SalvageValue"), rs.getInt("UsefullLIfeSpanYears") * 365, rs.getInt("DaysSpent"));
            FixedAssets += depr;
        }

        // Stock value is UnitCostPrice × UnitsInStock × ToGCRate summed over the rows, e.g. 10
        // units at 2.0 with rate 1.5 add 30; the SqlBuilder fragment is appended after a comma.
        rs = db.executeQuery("SELECT ifnull(sum(`stocks`.`UnitCostPrice`*`stocks`.`UnitsInStock`*`stocks`.`ToGCRate`),0) as `StockValue` " + " , " + SqlBuilder.stockQuery(null));
        rs.next();
        amount = rs.getDouble("StockValue");
        query = "SELECT ifnull(sum(`stocks_bin`.`UnitCostPrice`*`stocks_bin`.`Qty`*`stocks_bin`.`ToGCRate`),0) as `StockValue` " + " , " + SqlBuilder.binStockQuery(null);
        rs = db.executeQuery(query + " and `IsAsset`=1");
        rs.next();
        // Bin rows flagged IsAsset=1 count toward StockValue, together with the main stock total
        // held in amount.
        StockValue = amount + rs.getDouble("StockValue");

        query = "SELECT ifnull(sum(`stocks_bin`.`UnitCostPrice`*`stocks_bin`.`Qty`*`stocks_bin`.`ToGCRate`),0) as `StockValue` " + " , " + SqlBuilder.binStockQuery(null);
        rs = db.executeQuery(query + " and `IsAsset`=0");
        rs.next();
        // Bin rows with IsAsset=0 are kept apart as StockValueLost rather than added to
        // StockValue.
        StockValueLost = rs.getDouble("StockValue");



        rs = db.executeQuery("SELECT ifnull(sum(`stocks_rawm`.`UnitCostPrice`*`stocks_rawm`.`UnitsInStock`*`stocks_rawm`.`ToGCRate`),0) as `StockValue` " + " , " + SqlBuilder.rawMaterialStockQuery(null));
        rs.next();
        RMStockValue = rs.getDouble("StockValue");

        rs = db.executeQuery("SELECT " + "  ifnull(SUM(`Amount`*`ToGCRate`),0) as `TotalExpensies` from `expensies` where `Approved`=1");
        rs.next();
        // amount is reused here to hold the approved expense total, which is subtracted from
        // receipts just below.
        amount = rs.getDouble("TotalExpensies");

        // The always-true 1>0 condition starts the where clause, which the per-location version
        // extends with an and.
        rs = db.executeQuery("SELECT ifnull(SUM(`Amount`*`ToGCRate`),0) as `TotalReceipts` from `receipts` where " + " " + " 1>0 ");
        rs.next();
        CashAtHand = rs.getDouble("TotalReceipts");
        // Cash at hand is receipts minus approved expenses, e.g. 1000 − 300 gives 700.
        CashAtHand = CashAtHand - amount;




        rs = db.executeQuery("select `LocationID` from `daily_balancesheetlog` where `LocationID`=0 and `Date`=CURDATE()");
        // an existing row for today is updated; otherwise the insert in the catch block runs
        try {
            rs.next();
            // A LocationID read as empty only calls logMessage and writes nothing; a present value
            // takes the update path.
            if (isEmpty(rs.getString("LocationID"))) {
                logMessage("");
            } else {
                db.executeUpdate("UPDATE `daily_balancesheetlog` SET " + "`TotalCashAtHand` = " + CashAtHand + "," + "`FixedAssets` = " + FixedAssets + "," + "`StockValue` = " + StockValue + "," + "`StockValueLost` = " + StockValueLost + "," + "`RMSTockValue` = " + RMStockValue + "," + "`CustomerOwing` = '" + CustomerOwing + "'," + "`SupplierOwing` = '" + SupplierOwing + "'," + "`CustomerBeenOwed` = " + CustomerBeenOwed + "," + "`SupplierBeenOwed` = " + SupplierBeenOwed + "" + " WHERE `LocationID`=0 and `Date`=CURDATE()");
            }
        } catch (Exception e) {
            db.executeUpdate("INSERT INTO `daily_balancesheetlog` ( `LocationID` , `Date` , `TotalCashAtHand`, `FixedAssets`, `StockValue` , `StockValueLost` , `RMSTockValue` , `CustomerOwing` , `SupplierOwing` , `CustomerBeenOwed` , `SupplierBeenOwed`  ) VALUES ( " + 0 + " , " + " CURDATE(), " + "'" + CashAtHand + "'," + "'" + FixedAssets + "', " + "'" + StockValue + "', " + "'" + StockValueLost + "', " + "'" + RMStockValue + "', " + "" + CustomerOwing + ", " + "" + SupplierOwing + ", " + "" + CustomerBeenOwed + ", " + "'" + SupplierBeenOwed + "' " + " )");
        }




        // Each location gets its own row. The customer and supplier totals are not recomputed
        // inside the loop, so every location row stores the unfiltered values from above.
        rs = db.executeQuery("select `ID` from `off_locations` where `ID`>0");
        while (rs.next()) {
            String location = rs.getString("ID");
            FixedAssets = 0;
            StockValue = 0;
            StockValueLost = 0;
            RMStockValue = 0;
            CashAtHand = 0;
            amount = 0;

            query = "SELECT " + SqlBuilder.buildFixedAssetsQuery(null) + " and " + "  `Status`=1";
            // The location condition follows Status=1 in the fixed assets query, so only that
            // location's active assets are summed.
            QueryResult rs2 = db.executeQuery(query + " and " + "  `LocationID` = '" + location + "'");

            while (rs2.next()) {
                depr = 0;
                depr = depreciationValue(rs2.getInt("ApprDepr"), rs2.getInt("Method"), rs2.getDouble("Amount"), rs2.getDouble("SalvageValue"), rs2.getInt("UsefullLIfeSpanYears") * 365, rs2.getInt("DaysSpent"));
                FixedAssets += depr;
            }



            // Stock and raw-material rows are tied to a location through
            // `warehouses`.`LocationID`.
            query = "SELECT ifnull(sum(`stocks`.`UnitCostPrice`*`stocks`.`UnitsInStock`*`stocks`.`ToGCRate`),0) as `StockValue` " + " , " + SqlBuilder.stockQuery(null) + " and " + "  `warehouses`.`LocationID` = '" + location + "'";
            rs2 = db.executeQuery(query);
            rs2.next();
            amount = rs2.getDouble("StockValue");

            query = "SELECT ifnull(sum(`stocks_bin`.`UnitCostPrice`*`stocks_bin`.`Qty`*`stocks_bin`.`ToGCRate`),0) as `StockValue` " + " , " + SqlBuilder.binStockQuery(null) + " and " + "  `warehouses`.`LocationID` = '" + location + "'";
            rs2 = db.executeQuery(query + " and `IsAsset`=1");
            rs2.next();
            StockValue = amount + rs2.getDouble("StockValue");


            query = "SELECT ifnull(sum(`stocks_bin`.`UnitCostPrice`*`stocks_bin`.`Qty`*`stocks_bin`.`ToGCRate`),0) as `StockValue` " + " , " + SqlBuilder.binStockQuery(null) + " and " + "  `warehouses`.`LocationID` = '" + location + "'";
            rs2 = db.executeQuery(query + " and `IsAsset`=0");
            rs2.next();
            StockValueLost = rs2.getDouble("StockValue");



            query = "SELECT ifnull(sum(`stocks_rawm`.`UnitCostPrice`*`stocks_rawm`.`UnitsInStock`*`stocks_rawm`.`ToGCRate`),0) as `StockValue` " + " , " + SqlBuilder.rawMaterialStockQuery(null) + " and " + "  `warehouses`.`LocationID` = '" + location + "'";
            rs2 = db.executeQuery(query);
            rs2.next();
            RMStockValue = rs2.getDouble("StockValue");


            // Expenses and receipts carry their own LocationID, so cash at hand per location is
            // that location's receipts minus its approved expenses.
            query = "SELECT " + "  ifnull(SUM(`Amount`*`ToGCRate`),0) as `TotalExpensies` from `expensies` where `Approved`=1" + " and " + "  `LocationID` = '" + location + "'";
            rs2 = db.executeQuery(query);
            rs2.next();
            amount = rs2.getDouble("TotalExpensies");


            query = "SELECT ifnull(SUM(`Amount`*`ToGCRate`),0) as `TotalReceipts` from `receipts` where " + " " + " 1>0 " + " and " + "  `LocationID` = '" + location + "'";
            rs2 = db.executeQuery(query);
            rs2.next();
            CashAtHand = rs2.getDouble("TotalReceipts");
            CashAtHand = CashAtHand - amount;






            // Uses the same lookup-then-update pattern as the LocationID 0 row, with this
            // location's ID in place of 0.
            rs2 = db.executeQuery("select `LocationID` from `daily_balancesheetlog` where `LocationID`=" + location + " and `Date`=CURDATE()");

            try {
                rs2.next();
                if (isEmpty(rs2.getString("LocationID"))) {
                    logMessage("");
                } else {
                    db.executeUpdate("UPDATE `daily_balancesheetlog` SET " + "`TotalCashAtHand` = " + CashAtHand + "," + "`FixedAssets` = " + FixedAssets + "," + "`StockValue` = " + StockValue + "," + "`StockValueLost` = " + StockValueLost + "," + "`RMSTockValue` = " + RMStockValue + "," + "`CustomerOwing` = '" + CustomerOwing + "'," + "`SupplierOwing` = '" + SupplierOwing + "'," + "`CustomerBeenOwed` = " + CustomerBeenOwed + "," + "`SupplierBeenOwed` = " + SupplierBeenOwed + "" + " WHERE `LocationID`=" + location + " and `Date`=CURDATE() ");
                }

            } catch (Exception e) {
                // Runs when any step in the try throws, whether reading the lookup result or
                // running the update, and inserts the row with this location and today's date.
                db.executeUpdate("INSERT INTO `daily_balancesheetlog` ( `LocationID` , `Date` , `TotalCashAtHand`, `FixedAssets`, `StockValue` , `StockValueLost` , `RMSTockValue` , `CustomerOwing` , `SupplierOwing` , `CustomerBeenOwed` , `SupplierBeenOwed`  ) VALUES" + " ('" + location + "', " + " CURDATE(), " + "'" + CashAtHand + "'," + "'" + FixedAssets + "'," + "'" + StockValue + "', " + "'" + StockValueLost + "', " + "'" + RMStockValue + "', " + "" + CustomerOwing + ", " + "" + SupplierOwing + ", " + "" + CustomerBeenOwed + ", " + "'" + SupplierBeenOwed + "' " + " )");
            }

        }
        // Closes the outer location result after the loop has used every row.
        rs.close();
    }

    // The empty override replaces the inherited postProcess for this servlet.
    @Override
    protected void postProcess(HttpServletRequest request, HttpServletResponse response, DatabaseConnection db, UserSession session) throws Exception {
    }

    @Override
    public String getServletInfo() {
        return "Servlet/Page TalkToManager";
    }
}
