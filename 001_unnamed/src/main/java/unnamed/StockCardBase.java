/*
 * Holds the SQL and arithmetic behind the stock-card servlets, in two families. The raw-material
 * family reads stored balance snapshots from stocks_rawm_bal, rolls them forward with usage,
 * intake and transfer movements, and writes new snapshots so later lookups start closer to the
 * requested date. The product family unions every movement table of the products stock and sums
 * what comes before or between the dates, without storing anything. Strings placed into SQL text
 * pass through escapeSqlString, and the product stock id is converted to a long first.
 */
package unnamed;

/*
 * @Purpose :the super class for stock card servlets.
  it contains the sql for stock card  computations
 */
public class StockCardBase extends BaseServlet {

    /**
     * Backslash-escapes the characters that are special inside a quoted MySQL string literal:
     * backslash, both quote marks, NUL, newline, carriage return, and Ctrl-Z as \Z. For example,
     * it's becomes it\'s. A null input returns null. The extra 8 of capacity leaves room for a few
     * escapes before the builder grows.
     */
    private static String escapeSqlString(String value) {
        if (value == null) {
            return null;
        }
        StringBuilder escaped = new StringBuilder(value.length() + 8);
        for (int i = 0; i < value.length(); i++) {
            char c = value.charAt(i);
            switch (c) {
            case '\\': escaped.append("\\\\"); break;
            case '\'': escaped.append("\\'"); break;
            case '"': escaped.append("\\\""); break;
            case '\0': escaped.append("\\0"); break;
            case '\n': escaped.append("\\n"); break;
            case '\r': escaped.append("\\r"); break;
            case '\u001a': escaped.append("\\Z"); break;
            default: escaped.append(c);
            }
        }
        return escaped.toString();
    }

    /**
     * Selects the newest snapshot strictly before startDate. It also returns DateAfter as the day
     * after that snapshot, DateBefore as the day before startDate, and Diff as the number of days
     * between them. For example, a snapshot on day D with a start of D+5 gives Diff 5, DateAfter
     * D+1 and DateBefore D+4.
     */
    protected String buildPreviousBalanceSql(UserSession user,
                                             String stockId, String startDate, String endDate) {
        stockId = escapeSqlString(stockId);
        startDate = escapeSqlString(startDate);
        endDate = escapeSqlString(endDate);
        StringBuilder sb = new StringBuilder();
        sb.append(" select `Balance`,`Date` ,DATE_ADD(`Date`, INTERVAl 1 DAY) as `DateAfter`,DATE_SUB('");
        sb.append(startDate).append("', INTERVAl 1 DAY) as `DateBefore`");
        sb.append(", DATEDIFF('").append(startDate).append("',`Date`) as `Diff`");
        sb.append(" from `stocks_rawm_bal` where `StockID`= '");
        sb.append(stockId).append("' and `Date`<'").append(startDate);
        sb.append("' order by `Date` desc limit 1");
        return sb.toString();

    }

    /**
     * Unions the four raw-material movement sources before startDate, giving each a Type code: 0
     * usage as debit, 4 intake as credit, 3 transfer in matched on DSID as credit, 2 transfer out
     * matched on SSID as debit. Rows are summed per Type and day, then ordered by day ascending
     * and Type descending. Union drops only rows identical in every column, and ID is selected so
     * separate movements stay separate.
     */
    protected String buildMovementsBeforeSql(UserSession user,
                                             String stockId, String startDate, String endDate) {
        stockId = escapeSqlString(stockId);
        startDate = escapeSqlString(startDate);
        endDate = escapeSqlString(endDate);
        StringBuilder sb = new StringBuilder();
        sb.append(" select sum(`Credit`) as `Credit`,sum(`Debit`) as `Debit`,`Date`,`Description`,`Type` from ( ");

        sb.append(" select 0 as `Type` ,`ID`, 'Usage' as `Description` ,`DateTime` as `DateTime`,");
        sb.append("Date(`DateTime`) as `Date`,0 as  `Credit`,`Qty` as `Debit`  ");
        sb.append(" from `rawmaterialsused`,`rawmaterialsused_b` where `StockID`= '").append(stockId).append("' ");
        sb.append(" and `rawmaterialsused`.`BatchID`=`rawmaterialsused_b`.`ID_` ");
        sb.append(" and `DateTime` <'").append(startDate).append("' ");
        sb.append(" Union ");
        sb.append(" select 4 as `Type` ,`ID`, 'Stock Intake' as `Description` , `DateRegistered` as `DateTime`,");
        sb.append("Date(`DateRegistered`) as `Date`,`Qty` as `Credit`, 0 as  `Debit` ");
        sb.append(" from `stockintakes_rawm`,`stockintakes_rawm_b` where `StockID`= '").append(stockId).append("' and `stockintakes_rawm`.`BatchID`=`stockintakes_rawm_b`.`ID_`");
        sb.append(" and `DateRegistered` <'").append(startDate).append("' ");
        sb.append(" Union ");
        sb.append(" select 3 as `Type` ,`ID`, 'Stock Transfered In from another ").append(escapeSqlString(user.getWarehouseLabel())).append("' as `Description` , `DateTime`,");
        sb.append("Date(`DateTime`) as `Date`,`Qty` as `Credit`, 0 as  `Debit` ");
        sb.append(" from `stocktransfer_rawm` where `DSID`= '").append(stockId).append("'");
        sb.append(" and `DateTime` <'").append(startDate).append("'");
        sb.append(" Union ");
        sb.append(" select 2 as `Type` ,`ID`, 'Stock Transfered Out to another ");
        sb.append(escapeSqlString(user.getWarehouseLabel())).append(" ' as `Description` ,  `DateTime`,Date(`DateTime`) as `Date`,0 as `Credit`, `Qty` as  `Debit` ");
        sb.append(" from `stocktransfer_rawm` where `SSID`= '").append(stockId).append("'");
        sb.append(" and `DateTime` <'").append(startDate).append("'");
        sb.append(" ) as `Data` group by `Data`.`Type`,`Data`.`Date`  order by  `Data`.`Date` ASC,`Data`.`Type` DESC ");
        return sb.toString();

    }

    /**
     * Same four sources and Type codes as the movements-before query, but limited to timestamps
     * between startDate and endDate, with both bounds included by BETWEEN.
     */
    protected String buildMovementsBetweenSql(UserSession user,
                                              String stockId, String startDate, String endDate) {
        stockId = escapeSqlString(stockId);
        startDate = escapeSqlString(startDate);
        endDate = escapeSqlString(endDate);
        StringBuilder sb = new StringBuilder();
        sb.append(" select sum(`Credit`) as `Credit`,sum(`Debit`) as `Debit`,`Date`,`Description`,`Type` from ( ");
        sb.append(" select  0 as `Type` ,`ID`,'Usage' as `Description` , `DateTime` as `DateTime`,");
        sb.append("Date(`DateTime`) as `Date`, 0 as  `Credit`,`Qty` as `Debit` ");
        sb.append(" from `rawmaterialsused_b`,`rawmaterialsused` where `StockID`= '").append(stockId).append("' ");
        sb.append(" and `rawmaterialsused`.`BatchID`=`rawmaterialsused_b`.`ID_` ");
        sb.append("and `DateTime` BETWEEN '").append(startDate).append("' ");
        sb.append(" and '").append(endDate).append("'");
        sb.append(" Union ");
        sb.append(" select  4 as `Type` ,`ID`, 'Stock Intake' as `Description` , `DateRegistered` as `DateTime`,");
        sb.append("Date(`DateRegistered`) as `Date`,`Qty` as `Credit`, 0 as  `Debit` ");
        sb.append(" from `stockintakes_rawm_b`,`stockintakes_rawm` where `StockID`= '").append(stockId).append("' ");
        sb.append(" and `stockintakes_rawm`.`BatchID`=`stockintakes_rawm_b`.`ID_` ");
        sb.append("and `DateRegistered` BETWEEN '").append(startDate).append("'");
        sb.append(" and '").append(endDate).append("'");
        sb.append(" Union ");
        sb.append(" select 3 as `Type` ,`ID`, 'Stock Transfered In from another ");
        sb.append(escapeSqlString(user.getWarehouseLabel())).append(" ' as `Description` ,  `DateTime`,");
        sb.append("Date(`DateTime`) as `Date`,`Qty` as `Credit`, 0 as  `Debit` ");
        sb.append(" from `stocktransfer_rawm` where `DSID`= '").append(stockId).append("'");
        sb.append(" and `DateTime` BETWEEN '").append(startDate).append("' ");
        sb.append(" and '").append(endDate).append("'");
        sb.append(" Union ");
        sb.append(" select 2 as `Type` ,`ID`, 'Stock Transfered Out to another ");
        sb.append(escapeSqlString(user.getWarehouseLabel())).append(" ' as `Description` , `DateTime`,");
        sb.append("Date(`DateTime`) as `Date`,0 as `Credit`, `Qty` as  `Debit` ");
        sb.append(" from `stocktransfer_rawm` where `SSID`= '").append(stockId).append("'");
        sb.append(" and `DateTime` BETWEEN '").append(startDate).append("' ");
        sb.append(" and '").append(endDate).append("'");
        sb.append(" ) as `Data` group by `Data`.`Type`,`Data`.`Date`  order by  `Data`.`Date` ASC, `Data`.`Type` DESC");
        return sb.toString();

    }

    /**
     * Returns the balance before startDate as text, together with a brought-forward description.
     * If a snapshot exists, its balance is the starting point. Otherwise every earlier movement is
     * summed. In both paths a newly derived balance is inserted into stocks_rawm_bal, so this read
     * also writes.
     */
    protected String[] computeOpeningBalance(DatabaseConnection db, UserSession user,
                                             String stockId, String startDate,
                                             String endDate) {
        double balance = 0;
        String description = "";
        String sql = buildPreviousBalanceSql(user, stockId, startDate, endDate);
        QueryResult qr = null;

        qr = db.executeQuery(sql);
        // The row count is checked first, so next() is called only when a snapshot row exists.
        if (db.getRowCount(qr) > 0) {
            qr.next();

            balance = balance + qr.getDoubleColumn("Balance");
            description = "Balance Brought Forward from " + qr.getString("Date");
            // A Diff of 1 means the snapshot is already the day before the start, so it is used as
            // is. For a larger Diff, movements from DateAfter to DateBefore are added. For
            // example, a snapshot of 100 with +20 and -5 in the gap gives 115.
            if (qr.getInt("Diff") > 1) {
                sql = buildMovementsBetweenSql(user, stockId, qr.getString("DateAfter"),
                                               qr.getString("DateBefore"));
                QueryResult movements = db.executeQuery(sql);
                while (movements.next()) {
                    balance = balance + movements.getDoubleColumn("Credit") - movements.getDoubleColumn("Debit");
                }
                movements.close();
                // store the balance up to the day before the start date for later lookups
                sql = "insert into `stocks_rawm_bal` set  `StockID`= '" +
                        escapeSqlString(stockId) + "'  " + ", `Balance`= " + balance + "  " +
                        ",`Date`='" + escapeSqlString(qr.getString("DateBefore")) + "'";
                // The new snapshot is dated DateBefore. A repeat call with the same start then
                // finds Diff 1 and inserts nothing more.
                db.executeUpdate(sql);
                description = "Balance Brought Forward from " +
                        qr.getString("DateBefore");

            }
            qr.close();
        } else {
            // Without a snapshot, all movements before the start are summed in date order. The
            // description and lastDate end up holding the date of the last movement day.
            sql = buildMovementsBeforeSql(user, stockId, startDate, endDate);
            qr = db.executeQuery(sql);
            if (db.getRowCount(qr) > 0) {
                String lastDate = "";
                while (qr.next()) {
                    balance = balance + qr.getNumericColumn("Credit") - qr.getNumericColumn("Debit");
                    lastDate = qr.getString("Date");
                    description = "Balance Brought Forward from " +
                            qr.getString("Date");
                }
                // The sum is stored as a snapshot dated the last movement day. When no movement
                // rows exist, nothing is inserted and the balance stays 0 with an empty
                // description.
                sql = "insert into `stocks_rawm_bal` set  `StockID`= '" +
                        escapeSqlString(stockId) + "'  " + ", `Balance`= " + balance + "  " +
                        ",`Date`='" + escapeSqlString(lastDate) + "'";
                db.executeUpdate(sql);

            }
            qr.close();
        }

        return new String[] {
                balance + "", description};
    }

    /**
     * Returns opening balance, total in, total out and closing balance, in that order. Closing is
     * opening plus each row's Credit minus its Debit. For example, 12 + 8 - 5 = 15. The
     * opening-balance call can insert a snapshot.
     */
    protected double[] computeBalanceTotals(DatabaseConnection db, UserSession user,
                                            String stockId, String startDate,
                                            String endDate) {
        double credit = 0;
        double debit = 0;
        double totalCredit = 0;
        double totalDebit = 0;

        double openingBalance = toDouble(computeOpeningBalance(db, user, stockId, startDate,
                                                               endDate)[0]);
        double closingBalance = openingBalance;

        QueryResult qr = db.executeQuery(buildMovementsBetweenSql(user, stockId,
                startDate,
                endDate));

        while (qr.next()) {
            totalCredit = totalCredit + qr.getDoubleColumn("Credit");
            totalDebit = totalDebit + qr.getDoubleColumn("Debit");
            closingBalance = closingBalance + qr.getDoubleColumn("Credit") - qr.getDoubleColumn("Debit");
        }
        qr.close();
        return new double[] { openingBalance, totalCredit, totalDebit, closingBalance};

    }

    /*
     * Products (table `stocks`): every movement of one stock record, one row each, with the columns
     * Type, RefNo, Description, DateTime, Date, Credit (in), Debit (out), Qty and Beneficiary.
     * 0 sales (supplied items), 1 adjustments, 2 transfers out, 3 transfers in, 4 stock intakes,
     * 5 returns inward, 6 returns outward, 7 moved to bin.
     */
    protected String buildProductMovementsSql(UserSession user, String stockId) {
        // The stock id is parsed with parseLongSafe and concatenated as a number, so it is never
        // quoted in the SQL.
        long sid = parseLongSafe(stockId);
        // Invoice lines count only when the invoice has Supplied=1. Each DateTime joins the date
        // with its separate time column, using midnight when the time is null. Qty carries the
        // signed movement, negative for outflows. Adjustments with Type 1 count as outflows. Union
        // All keeps identical rows, unlike the raw-material queries.
        return " select 0 as `Type`,`productsitems`.`InvoiceID` as `RefNo`,'" + escapeSqlString(user.getInvoiceLabel()) + "' as `Description`,"
                + "timestamp(`invoice`.`DateTime`,ifnull(`invoice`.`DateTime_`,'00:00:00')) as `DateTime`,Date(`invoice`.`DateTime`) as `Date`,0 as `Credit`,`productsitems`.`Qty` as `Debit`,"
                + "-`productsitems`.`Qty` as `Qty`,concat('" + escapeSqlString(user.getCustomerLabel()) + " ',`invoice`.`CustomerID`) as `Beneficiary`"
                + " from `productsitems`,`invoice` where `productsitems`.`InvoiceID`=`invoice`.`ID` and `invoice`.`Supplied`=1"
                + " and `productsitems`.`StockID`=" + sid
                + " Union All select 1 as `Type`,`ID` as `RefNo`,'Stock Adjustment' as `Description`,timestamp(`DateTime`,ifnull(`DateTime_`,'00:00:00')) as `DateTime`,Date(`DateTime`) as `Date`,"
                + "if(`Type`=1,0,`Qty`) as `Credit`,if(`Type`=1,`Qty`,0) as `Debit`,if(`Type`=1,-`Qty`,`Qty`) as `Qty`,`Remarks` as `Beneficiary`"
                + " from `stocks_adj` where `StockID`=" + sid
                + " Union All select 2 as `Type`,`ID` as `RefNo`,'Stock Transfered Out to another " + escapeSqlString(user.getWarehouseLabel()) + "' as `Description`,"
                + "timestamp(`DateTime`,ifnull(`DateTime_`,'00:00:00')) as `DateTime`,Date(`DateTime`) as `Date`,0 as `Credit`,`Qty` as `Debit`,-`Qty` as `Qty`,concat('Stock ID ',`DSID`) as `Beneficiary`"
                + " from `stocktransfer` where `SSID`=" + sid
                + " Union All select 3 as `Type`,`ID` as `RefNo`,'Stock Transfered In from another " + escapeSqlString(user.getWarehouseLabel()) + "' as `Description`,"
                + "timestamp(`DateTime`,ifnull(`DateTime_`,'00:00:00')) as `DateTime`,Date(`DateTime`) as `Date`,`Qty` as `Credit`,0 as `Debit`,`Qty` as `Qty`,concat('Stock ID ',`SSID`) as `Beneficiary`"
                + " from `stocktransfer` where `DSID`=" + sid
                + " Union All select if(`Isreturned`=1,5,4) as `Type`,`BatchID` as `RefNo`,if(`Isreturned`=1,'Return Inward','Stock Intake') as `Description`,"
                + "timestamp(`DateRegistered`,ifnull(`DateRegistered_`,'00:00:00')) as `DateTime`,`DateRegistered` as `Date`,`Qty` as `Credit`,0 as `Debit`,`Qty` as `Qty`,"
                + "concat('" + escapeSqlString(user.getSupplierLabel()) + " ',`SupplierID`) as `Beneficiary`"
                + " from `stockintakes`,`stockintakes_b` where `stockintakes`.`BatchID`=`stockintakes_b`.`ID_` and `StockID`=" + sid
                + " Union All select 6 as `Type`,`ID` as `RefNo`,'Return Outward' as `Description`,timestamp(`DateTime`,ifnull(`DateTime_`,'00:00:00')) as `DateTime`,Date(`DateTime`) as `Date`,"
                + "0 as `Credit`,`Qty` as `Debit`,-`Qty` as `Qty`,concat('" + escapeSqlString(user.getSupplierLabel()) + " ',`SupplierID`) as `Beneficiary`"
                + " from `stocks_returned` where `StockID`=" + sid
                + " Union All select 7 as `Type`,`ID` as `RefNo`,'Moved to Bin' as `Description`,timestamp(`DateTime`,ifnull(`DateTime_`,'00:00:00')) as `DateTime`,Date(`DateTime`) as `Date`,"
                + "0 as `Credit`,`Qty` as `Debit`,-`Qty` as `Qty`,`Remarks` as `Beneficiary`"
                + " from `stocks_bin` where `StockID`=" + sid;
    }

    // products: each movement between the two dates, in the order they happened
    protected String buildRunningSql(UserSession user, String stockId, String startDate, String endDate) {
        // Filters on the day column, including both bounds, but orders by the exact DateTime.
        // Movements at the same instant are ordered by Type descending.
        return " select * from (" + buildProductMovementsSql(user, stockId) + " ) as `Data` where `Data`.`Date` BETWEEN '"
                + escapeSqlString(startDate) + "' and '" + escapeSqlString(endDate) + "' order by `Data`.`DateTime` ASC,`Data`.`Type` DESC";
    }

    // products: the movements between the two dates summed by kind and day, a day's kinds in the order of their first movement
    protected String buildDetailSql(UserSession user, String stockId, String startDate, String endDate) {
        // Grouping also includes Description, and min(DateTime) sorts each day's groups by their
        // earliest movement. Type descending breaks any remaining ties.
        return " select sum(`Credit`) as `Credit`,sum(`Debit`) as `Debit`,`Date`,`Description`,`Type` from ("
                + buildProductMovementsSql(user, stockId) + " ) as `Data` where `Data`.`Date` BETWEEN '"
                + escapeSqlString(startDate) + "' and '" + escapeSqlString(endDate) + "'"
                + " group by `Data`.`Type`,`Data`.`Date`,`Data`.`Description` order by `Data`.`Date` ASC,min(`Data`.`DateTime`) ASC,`Data`.`Type` DESC";
    }

    // products: the balance of the stock record before the start date and its description
    protected String[] fetchOpening(DatabaseConnection db, UserSession user, String stockId, String startDate, String endDate) {
        // The aggregate always returns one row. With no earlier movements, Count is 0 and Balance
        // is null, so the Count test keeps the balance at 0 and the description empty. Date is the
        // last day that had a movement.
        QueryResult qr = db.executeQuery(" select sum(`Credit`)-sum(`Debit`) as `Balance`,max(`Date`) as `Date`,count(*) as `Count` from ("
                + buildProductMovementsSql(user, stockId) + " ) as `Data` where `Data`.`Date`<'" + escapeSqlString(startDate) + "'");
        double balance = 0;
        String description = "";
        if (qr.next() && qr.getInt("Count") > 0) {
            balance = qr.getDoubleColumn("Balance");
            description = "Balance Brought Forward from " + qr.getString("Date");
        }
        qr.close();
        return new String[] {balance + "", description};
    }

    // products: opening balance, total in, total out and closing balance of the stock record
    protected double[] computeTotals(DatabaseConnection db, UserSession user, String stockId, String startDate, String endDate) {
        // Unlike computeBalanceTotals, the closing balance is derived directly from the totals.
        // For example, an opening of 4 with 10 in and 6 out closes at 8.
        double openingBalance = toDouble(fetchOpening(db, user, stockId, startDate, endDate)[0]);
        double totalCredit = 0;
        double totalDebit = 0;
        QueryResult qr = db.executeQuery(buildDetailSql(user, stockId, startDate, endDate));
        while (qr.next()) {
            totalCredit = totalCredit + qr.getDoubleColumn("Credit");
            totalDebit = totalDebit + qr.getDoubleColumn("Debit");
        }
        qr.close();
        return new double[] {openingBalance, totalCredit, totalDebit, openingBalance + totalCredit - totalDebit};
    }

}
