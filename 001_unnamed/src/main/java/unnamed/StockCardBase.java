package unnamed;

/*
 * @Purpose :the super class for stock card servlets.
  it contains the sql for stock card  computations
 */
public class StockCardBase extends BaseServlet {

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
        sb.append(" select 3 as `Type` ,`ID`, 'Stock Transfered In from another ").append(user.getWarehouseLabel()).append("' as `Description` , `DateTime`,");
        sb.append("Date(`DateTime`) as `Date`,`Qty` as `Credit`, 0 as  `Debit` ");
        sb.append(" from `stocktransfer_rawm` where `DSID`= '").append(stockId).append("'");
        sb.append(" and `DateTime` <'").append(startDate).append("'");
        sb.append(" Union ");
        sb.append(" select 2 as `Type` ,`ID`, 'Stock Transfered Out to another ");
        sb.append(user.getWarehouseLabel()).append(" ' as `Description` ,  `DateTime`,Date(`DateTime`) as `Date`,0 as `Credit`, `Qty` as  `Debit` ");
        sb.append(" from `stocktransfer_rawm` where `SSID`= '").append(stockId).append("'");
        sb.append(" and `DateTime` <'").append(startDate).append("'");
        sb.append(" ) as `Data` group by `Data`.`Type`,`Data`.`Date`  order by  `Data`.`Date` ASC,`Data`.`Type` DESC ");
        return sb.toString();

    }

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
        sb.append(user.getWarehouseLabel()).append(" ' as `Description` ,  `DateTime`,");
        sb.append("Date(`DateTime`) as `Date`,`Qty` as `Credit`, 0 as  `Debit` ");
        sb.append(" from `stocktransfer_rawm` where `DSID`= '").append(stockId).append("'");
        sb.append(" and `DateTime` BETWEEN '").append(startDate).append("' ");
        sb.append(" and '").append(endDate).append("'");
        sb.append(" Union ");
        sb.append(" select 2 as `Type` ,`ID`, 'Stock Transfered Out to another ");
        sb.append(user.getWarehouseLabel()).append(" ' as `Description` , `DateTime`,");
        sb.append("Date(`DateTime`) as `Date`,0 as `Credit`, `Qty` as  `Debit` ");
        sb.append(" from `stocktransfer_rawm` where `SSID`= '").append(stockId).append("'");
        sb.append(" and `DateTime` BETWEEN '").append(startDate).append("' ");
        sb.append(" and '").append(endDate).append("'");
        sb.append(" ) as `Data` group by `Data`.`Type`,`Data`.`Date`  order by  `Data`.`Date` ASC, `Data`.`Type` DESC");
        return sb.toString();

    }

    protected String[] computeOpeningBalance(DatabaseConnection db, UserSession user,
                                             String stockId, String startDate,
                                             String endDate) {
        double balance = 0;
        String description = "";
        String sql = buildPreviousBalanceSql(user, stockId, startDate, endDate);
        QueryResult qr = null;

        qr = db.executeQuery(sql);
        if (db.getRowCount(qr) > 0) {
            qr.next();

            balance = balance + qr.getDoubleColumn("Balance");
            description = "Balance Brought Forward from " + qr.getString("Date");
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
                db.executeUpdate(sql);
                description = "Balance Brought Forward from " +
                        qr.getString("DateBefore");

            }
        } else {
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

    protected double[] computeBalanceTotals(DatabaseConnection db, UserSession user,
                                            String stockId, String startDate,
                                            String endDate) {
        double credit = 0;
        double debit = 0;
        double totalCredit = 0;
        double totalDebit = 0;

        double openingBalance = toDouble(computeOpeningBalance(db, user, stockId, startDate,
                                                               endDate)[0]);
        double cob = openingBalance;

        QueryResult qr = db.executeQuery(buildMovementsBetweenSql(user, stockId,
                startDate,
                endDate));

        while (qr.next()) {
            totalCredit = totalCredit + qr.getDoubleColumn("Credit");
            totalDebit = totalDebit + qr.getDoubleColumn("Debit");
            cob = cob + qr.getDoubleColumn("Credit") - qr.getDoubleColumn("Debit");
        }
        qr.close();
        return new double[] { openingBalance, totalCredit, totalDebit, cob};

    }

}
