package unnamed;

import java.util.Map;

public class SqlBuilder {

    public static boolean enabled = true;

    public static String stockListQuery(Map<String, String> filters) {
        return "    `stocks`.*,`products`.`Name` as `Product`,`products`.`Barcode`" +
                ",`products`.`ReOderLevel`,`products`.`Measure`,`products`.`NXgetNFree`" +
                ",`products`.`Taxable`,`products`.`Status`,`products`.`CategoryID`" +
                ",`products`.`ClassID`,`products`.`ThumbImage` " +
                ",`categories`.`Name` as `Category` " +
                ",`class`.`Name` as `Class`" + warehouseColumns() + "" +
                ",`suppliers`.`CompanyName` as `Supplier` " +
                ", LEFT(`suppliers`.`CompanyName`,20) as `SupplierName`" +
                " ,ifnull(`stocks`.`ExpireDate_`,'N/A') as `ExpireDate`" +
                " ,if(`stocks`.`ExpireDate_`,DATEDIFF(`stocks`.`ExpireDate_`,CURDATE()),-1) as `DaysToExpire`" +
                " ,if(`stocks`.`LastSoldDate`,DATEDIFF(CURDATE(),`stocks`.`LastSoldDate`),'') as `LastSoldDays`" +
                " FROM `stocks`, " + warehouseTables() + ", `suppliers`" +
                ",`products`,`categories`,`class` where `stocks`.`PID` = `products`.`ID`" +
                " and `stocks`.`WID` = `warehouses`.`ID`" +
                " and `stocks`.`SupplierID` = `suppliers`.`ID` " +
                " and  `products`.`CategoryID` = `categories`.`CategoryID`" +
                " and `products`.`ClassID` = `class`.`ClassID`" +
                warehouseFilter(filters) +
                (filters != null && filters.containsKey("StockID") ? " and `stocks`.`ID`='" + filters.get("StockID") + "'" : "") +
                (filters != null && filters.containsKey("StockIDs") ? " and `stocks`.`ID` in (" + filters.get("StockIDs") + ")" : "") +
                (filters != null && filters.containsKey("LastUpdate") ? " and `stocks`.`LastUpdate`>=FROM_UNIXTIME(" + filters.get("LastUpdate") + ")" : "") +
                (filters != null && filters.containsKey("UnitsInStock") ? " and `stocks`.`UnitsInStock`>0" : "") +
                (filters != null && filters.containsKey("LastSID") ? " and `stocks`.`LastSID`='" + filters.get("LastSID") + "'" : "") +
                (filters != null && filters.containsKey("DaysToExpire") ? " and (if(`stocks`.`ExpireDate_`,DATEDIFF(`stocks`.`ExpireDate_`,CURDATE()),-1))='" + filters.get("DaysToExpire") + "'" : "") +
                (filters != null && filters.containsKey("SupplierID") ? " and `stocks`.`SupplierID`='" + filters.get("SupplierID") + "'" : "") +
                (filters != null && filters.containsKey("Supplier") ? " and `suppliers`.`CompanyName` LIKE '%" + filters.get("Supplier") + "%'" : "") +
                (filters != null && filters.containsKey("PID") ? " and `stocks`.`PID`='" + filters.get("PID") + "'" : "") +
                (filters != null && filters.containsKey("ProductID") ? " and `stocks`.`PID`='" + filters.get("ProductID") + "'" : "") +
                (filters != null && filters.containsKey("ProductIDs") ? " and `stocks`.`PID` in (" + filters.get("ProductIDs") + ")" : "") +
                (filters != null && filters.containsKey("Product") ? " and `products`.`Name` LIKE '%" + filters.get("Product") + "%'" : "") +
                (filters != null && filters.containsKey("Status") ? " and `products`.`Status`='" + filters.get("Status") + "'" : "") +
                (filters != null && filters.containsKey("CategoryID") ? " and `products`.`CategoryID`='" + filters.get("CategoryID") + "'" : "") +
                (filters != null && filters.containsKey("ClassID") ? " and `products`.`ClassID`='" + filters.get("ClassID") + "'" : "") +
                (filters != null && filters.containsKey("Currency") ? " and `stocks`.`Currency`='" + filters.get("Currency") + "'" : "") +
                (filters != null && filters.containsKey("BarcodeStockID") ? " and (`stocks`.`ID`='" + filters.get("BarcodeStockID") + "' OR `products`.`Barcode` = '" + filters.get("BarcodeStockID") + "' )" : "") +
                ((filters != null && filters.containsKey("orderby")) ? " order by `ID` asc" : "");
    }

    public static String stockSummaryQuery(Map<String, String> filters) {
        return new StringBuilder().append(" `stocks`.`ID`,1 as `Type`,concat('p',`stocks`.`PID`) as `PSID`" +
                ",`products`.`Name`,`products`.`Measure`,`UnitsInStock`").append(",`stocks`.`SDiscount`").append(",").append("" +
                "`warehouses`.`Name` as `WareHouse`, `off_locations`.`Name` as `OfficeLocation` ")
                .append(",`products`.`Barcode`,`products`.`Taxable`" +
                        ",`products`.`ThumbImage`," +
                        "`stocks`.`SellingPrice`*`stocks`.`ToGCRate` as `SellingPriceGlobal` FROM `stocks`, ")
                .append(warehouseTables())
                .append(", `products` where `stocks`.`PID` = `products`.`ID` and `stocks`.`WID` = `warehouses`.`ID`")
                .append(warehouseFilter(filters))
                .append((filters != null && filters.containsKey("StockID")) ? " and `stocks`.`ID`='" + filters.get("StockID") + "'" : "")
                .append((filters != null && filters.containsKey("StockIDs")) ? " and `stocks`.`ID` in (" + filters.get("StockIDs") + ")" : "")
                .append((filters != null && filters.containsKey("LastUpdate")) ? " and `stocks`.`LastUpdate`>=FROM_UNIXTIME(" + filters.get("LastUpdate") + ")" : "")
                .append((filters != null && filters.containsKey("UnitsInStock")) ? " and `stocks`.`UnitsInStock`>0" : "")
                .append((filters != null && filters.containsKey("PID")) ? " and `stocks`.`PID`='" + filters.get("PID") + "'" : "")
                .append((filters != null && filters.containsKey("ProductID")) ? " and `stocks`.`PID`='" + filters.get("ProductID") + "'" : "")
                .append((filters != null && filters.containsKey("ProductIDs")) ? " and `stocks`.`PID` in (" + filters.get("ProductIDs") + ")" : "")
                .append((filters != null && filters.containsKey("Product")) ? " and `products`.`Name` LIKE '%" + filters.get("Product") + "%'" : "")
                .append((filters != null && filters.containsKey("Status")) ? " and `products`.`Status`='" + filters.get("Status") + "'" : "")
                .append((filters != null && filters.containsKey("BarcodeStockID")) ? " and (`stocks`.`ID`='" + filters.get("BarcodeStockID") + "' OR `products`.`Barcode` = '" + filters.get("BarcodeStockID") + "' )" : "")
                .append((filters != null && filters.containsKey("orderby")) ? " order by `ID` asc" : "")
                .toString();
    }

    public static String serviceListQuery(Map<String, String> filters) {
        return "" +
                " `ID`,0 as `Type`,concat('s',`ID`) as `PSID`,`Name`,'' as `Measure`,0 as `UnitsInStock`,''" +
                " as `SDiscount`,'' as `WareHouse`,'' as `OfficeLocation`,'' as `Barcode`,`Taxable`,`ThumbImage`" +
                ",`Price` as `SellingPriceGlobal` FROM `services` where" +
                "   `Status`=1" +
                ((filters != null && filters.containsKey("ID")) ? " and `ID`='" + filters.get("ID") + "'" : "") +
                ((filters != null && filters.containsKey("Name")) ? " and `Name` LIKE '%" + filters.get("Name") + "%'" : "") +
                ((filters != null && filters.containsKey("orderby")) ? " order by `Name` asc" : "");
    }

    public static String stockBinQuery(Map<String, String> filters) {
        return "    `stocks_bin`.*,`products`.`Name` as `Product`" +
                "    ,`stocks`.`PID`" +
                warehouseColumns()
                + ",`suppliers`.`CompanyName` as `Supplier` "
                + "    ,`stocks`.`SupplierID` "
                + " FROM `stocks_bin`,`stocks`,`products`,`suppliers`, " + warehouseTables()
                + " where `stocks_bin`.`StockID` = `stocks`.`ID` "
                + " and `stocks`.`PID` = `products`.`ID` and `stocks`.`WID` = `warehouses`.`ID` and `stocks`.`SupplierID` = `suppliers`.`ID` "
                + warehouseFilter(filters)
                + (filters != null && filters.containsKey("ID") ? " and `stocks_bin`.`ID`='" + filters.get("ID") + "'" : "")
                + (filters != null && filters.containsKey("StockID") ? " and `stocks_bin`.`StockID`='" + filters.get("StockID") + "'" : "")
                + (filters != null && filters.containsKey("SupplierID") ? " and `stocks`.`SupplierID`='" + filters.get("SupplierID") + "'" : "")
                + (filters != null && filters.containsKey("Supplier") ? " and `suppliers`.`CompanyName` LIKE '%" + filters.get("Supplier") + "%'" : "")
                + (filters != null && filters.containsKey("PID") ? " and `stocks`.`PID`='" + filters.get("PID") + "'" : "")
                + (filters != null && filters.containsKey("ProductID") ? " and `stocks`.`PID`='" + filters.get("ProductID") + "'" : "")
                + (filters != null && filters.containsKey("ProductIDs") ? " and `stocks`.`PID` in (" + filters.get("ProductIDs") + ")" : "")
                + (filters != null && filters.containsKey("Product") ? " and `products`.`Name` LIKE '%" + filters.get("Product") + "%'" : "")
                + (filters != null && filters.containsKey("Status") ? " and `products`.`Status`='" + filters.get("Status") + "'" : "")
                + (filters != null && filters.containsKey("Currency") ? " and `stocks`.`Currency`='" + filters.get("Currency") + "'" : "")
                + (filters != null && filters.containsKey("startDate") ?
                " and `stocks_bin`.`" + filters.get("DateObject") + "` BETWEEN '" + filters.get("startDate") + "' AND '" + filters.get("stopDate") + "'" : "")
                + ((filters != null && filters.containsKey("orderby")) ? " order by `ID` asc" : "");
    }

    public static String stockReturnedQuery(Map<String, String> filters) {
        return "     `stocks_returned`.*,`stocks`.`PID`,`stocks`.`PID` as `ProductID`,`products`.`Name` as `Product`" +
                ",`products`.`Measure`" +
                warehouseColumns() +
                "" +
                ",`suppliers`.`CompanyName` as `Supplier` " +
                ", LEFT(`suppliers`.`CompanyName`,20) as `SupplierName`" +
                " FROM `stocks_returned`,`stocks`, " + warehouseTables() + " ,`suppliers`" +
                ",`products` where `stocks_returned`.`StockID` = `stocks`.`ID`" +
                " and `stocks`.`PID` = `products`.`ID` and `stocks`.`WID` = `warehouses`.`ID` " +
                " and `stocks_returned`.`SupplierID` = `suppliers`.`ID` " + warehouseFilter(filters)
                + (filters != null && filters.containsKey("ID") ? " and `stocks_returned`.`ID`='" + filters.get("ID") + "'" : "")
                + (filters != null && filters.containsKey("StockID") ? " and `stocks_returned`.`StockID`='" + filters.get("StockID") + "'" : "")
                + (filters != null && filters.containsKey("SupplierID") ? " and `stocks_returned`.`SupplierID`='" + filters.get("SupplierID") + "'" : "")
                + (filters != null && filters.containsKey("Supplier") ? " and `suppliers`.`CompanyName` LIKE '%" + filters.get("Supplier") + "%'" : "")
                + (filters != null && filters.containsKey("PID") ? " and `products`.`ID`='" + filters.get("PID") + "'" : "")
                + (filters != null && filters.containsKey("ProductIDs") ? " and `products`.`ID` in (" + filters.get("ProductIDs") + ")" : "")
                + (filters != null && filters.containsKey("Product") ? " and `products`.`Name` LIKE '%" + filters.get("Product") + "%'" : "")
                + (filters != null && filters.containsKey("Currency") ? " and `stocks_returned`.`Currency`='" + filters.get("Currency") + "'" : "")
                + (filters != null && filters.containsKey("startDate") ?
                " and `stocks_returned`.`DateTime` BETWEEN '" + filters.get("startDate") + "' AND '" + filters.get("stopDate") + "'" : "")
                + ((filters != null && filters.containsKey("orderby")) ? " order by `ID` asc" : "");
    }

    public static String stockAdjustmentQuery(String storedLife, Map<String, String> filters) {
        return "    `stocks_adj`.*" +
                ", DATE_ADD(`stocks_adj`.`DateTime`,INTERVAL " + storedLife + " DAY)>=NOW() as `Editable`" +
                ",`products`.`Name` as `Product`" +
                " ,`stocks`.`PID`" +
                warehouseColumns() +
                " FROM `stocks_adj`,`stocks`,`products`," + warehouseTables() +
                " where `stocks_adj`.`StockID` = `stocks`.`ID` " +
                " and `stocks`.`PID` = `products`.`ID` and `stocks`.`WID` = `warehouses`.`ID`" + warehouseFilter(filters)
                + (filters != null && filters.containsKey("ID") ? " and `stocks_adj`.`ID`='" + filters.get("ID") + "'" : "")
                + (filters != null && filters.containsKey("StockID") ? " and `stocks_adj`.`StockID`='" + filters.get("StockID") + "'" : "")
                + (filters != null && filters.containsKey("PID") ? " and `stocks`.`PID`='" + filters.get("PID") + "'" : "")
                + (filters != null && filters.containsKey("ProductID") ? " and `stocks`.`PID`='" + filters.get("ProductID") + "'" : "")
                + (filters != null && filters.containsKey("ProductIDs") ? " and `stocks`.`PID` in (" + filters.get("ProductIDs") + ")" : "")
                + (filters != null && filters.containsKey("Product") ? " and `products`.`Name` LIKE '%" + filters.get("Product") + "%'" : "")
                + (filters != null && filters.containsKey("Status") ? " and `products`.`Status`='" + filters.get("Status") + "'" : "")
                + (filters != null && filters.containsKey("Editable") ? " and DATE_ADD(`stocks_adj`.`DateTime`,INTERVAL " + storedLife + " DAY)>=NOW()" : "")
                + (filters != null && filters.containsKey("startDate") ?
                " and `stocks_adj`.`DateTime` BETWEEN '" + filters.get("startDate") + "' AND '" + filters.get("stopDate") + "'" : "")
                + ((filters != null && filters.containsKey("orderby")) ? " order by `ID` asc" : "");
    }

    public static String stockTransferQuery(String storedLife, Map<String, String> filters) {
        return "  `stocktransfer`.*, DATE_ADD(`stocktransfer`.`DateTime`,INTERVAL " + storedLife + " DAY)>=NOW() as `Editable`" +
                ",`products`.`Name` as `Product`" +
                ",`s`.`PID`" +
                ",`s`.`WID` as `SourceWareHouseID`" +
                ",`sw`.`Name` as `SourceWareHouse`" +
                ",`sw`.`LocationID` as `SourceLocationID`" +
                ",`so`.`Name` as `SourceOfficeLocation`" +
                ",`d`.`WID` as `DestWareHouseID`" +
                ",`dw`.`Name` as `DestWareHouse`" +
                ",`dw`.`LocationID` as `DestLocationID`" +
                ",`do`.`Name` as `DestOfficeLocation`" +
                " FROM `stocktransfer`,`stocks` as `s`,`stocks` as `d`" +
                ",`warehouses` as `sw`, `off_locations` as `so`" +
                ",`warehouses` as `dw`, `off_locations` as `do`" +
                ",`products` where" +
                "        `stocktransfer`.`SSID` = `s`.`ID` " +
                " and  `stocktransfer`.`DSID` = `d`.`ID`" +
                " and `s`.`WID` = `sw`.`ID`" +
                " and `d`.`WID` = `dw`.`ID`" +
                " and `sw`.`LocationID` = `so`.`ID`" +
                " and `dw`.`LocationID` = `do`.`ID`" +
                " and `s`.`PID` = `products`.`ID`"
                + (filters != null && filters.containsKey("TransferID") ? " and `stocktransfer`.`ID`='" + filters.get("TransferID") + "'" : "")
                + (filters != null && filters.containsKey("SSID") ? " and `stocktransfer`.`SSID`='" + filters.get("SSID") + "'" : "")
                + (filters != null && filters.containsKey("DSID") ? " and `stocktransfer`.`DSID`='" + filters.get("DSID") + "'" : "")
                + (filters != null && filters.containsKey("SourceWareHouseID") ? " and `s`.`WID`='" + filters.get("SourceWareHouseID") + "'" : "")
                + (filters != null && filters.containsKey("SourceLocationID") ? " and `sw`.`LocationID`='" + filters.get("SourceLocationID") + "'" : "")
                + (filters != null && filters.containsKey("DestWareHouseID") ? " and `d`.`WID`='" + filters.get("DestWareHouseID") + "'" : "")
                + (filters != null && filters.containsKey("DestLocationID") ? " and `dw`.`LocationID`='" + filters.get("DestLocationID") + "'" : "")
                + (filters != null && filters.containsKey("PID") ? " and `s`.`PID`='" + filters.get("PID") + "'" : "")
                + (filters != null && filters.containsKey("ProductID") ? " and `s`.`PID`='" + filters.get("ProductID") + "'" : "")
                + (filters != null && filters.containsKey("ProductIDs") ? " and `s`.`PID` in (" + filters.get("ProductIDs") + ")" : "")
                + (filters != null && filters.containsKey("Product") ? " and `products`.`Name` LIKE '%" + filters.get("Product") + "%'" : "")
                + (filters != null && filters.containsKey("Status") ? " and `products`.`Status`='" + filters.get("Status") + "'" : "")
                + (filters != null && filters.containsKey("Editable") ? " and DATE_ADD(`stocktransfer`.`DateTime`,INTERVAL " + storedLife + " DAY)>=NOW()" : "")
                + (filters != null && filters.containsKey("startDate") ?
                " and `stocktransfer`.`DateTime` BETWEEN '" + filters.get("startDate") + "' AND '" + filters.get("stopDate") + "'" : "")
                + ((filters != null && filters.containsKey("orderby")) ? " order by `ID` asc" : "");
    }

    public static String productItemsQuery(boolean deleted, Map<String, String> filters) {
        return "    `productsitems" + (deleted ? "_d" : "") + "`.*" +
                ",`warehouses`.`Name` as `WareHouse` " +
                ",`stocks`.`PID` as `ProductID`" +
                "  ,`stocks`.`UnitsInStock`" +
                " ,`stocks`.`SellingPrice`" +
                " ,`products`.`Taxable`" +
                ",`products`.`Barcode`" +
                ",`products`.`SDiscount`" +
                ",`products`.`Measure`" +
                ",`products`.`Description`" +
                ",`products`.`ThumbImage`" +
                " FROM `productsitems" + (deleted ? "_d" : "") + "`,`stocks`,`warehouses`,`products`" +
                " where  `productsitems" + (deleted ? "_d" : "") + "`.`StockID` = `stocks`.`ID`" +
                " and `stocks`.`WID` = `warehouses`.`ID`" +
                " and `stocks`.`PID` = `products`.`ID` " +
                (filters != null && filters.containsKey("ID") ? " and `productsitems" + (deleted ? "_d" : "") + "`.`ID`='" + filters.get("ID") + "'" : "") +
                (filters != null && filters.containsKey("InvoiceID") ? " and `productsitems" + (deleted ? "_d" : "") + "`.`InvoiceID`='" + filters.get("InvoiceID") + "'" : "") +
                (filters != null && (filters.containsKey("orderby")) ? " order by `ID` asc" : "");
    }

    public static String serviceItemsQuery(boolean deleted, Map<String, String> filters) {
        return "    `servicesitems" + (deleted ? "_d" : "") + "`.*" +
                " ,`services`.`Description`" +
                ",`services`.`ThumbImage`" +
                " FROM `servicesitems" + (deleted ? "_d" : "") + "`,`services`" +
                " where `servicesitems" + (deleted ? "_d" : "") + "`.`ServiceID` = `services`.`ID`" +
                (filters != null && filters.containsKey("ID") ? " and `servicesitems" + (deleted ? "_d" : "") + "`.`ID`='" + filters.get("ID") + "'" : "") +
                (filters != null && filters.containsKey("InvoiceID") ? " and `servicesitems" + (deleted ? "_d" : "") + "`.`InvoiceID`='" + filters.get("InvoiceID") + "'" : "") +
                (filters != null && filters.containsKey("orderby") ? " order by `ID` asc" : "");
    }

    public static String servicePItemsQuery(boolean deleted, Map<String, String> filters) {
        return "    `servicesitemsp" + (deleted ? "_d" : "") + "`.*" +
                " ,`services`.`Description`" +
                ",`services`.`ThumbImage`" +
                " FROM `servicesitemsp" + (deleted ? "_d" : "") + "`,`services`" +
                " where `servicesitemsp" + (deleted ? "_d" : "") + "`.`ServiceID` = `services`.`ID`" +
                (filters != null && filters.containsKey("ID") ? " and `servicesitemsp" + (deleted ? "_d" : "") + "`.`ID`='" + filters.get("ID") + "'" : "") +
                (filters != null && filters.containsKey("PInvoiceID") ?
                        " and `servicesitemsp" + (deleted ? "_d" : "") + "`.`PInvoiceID`='" + filters.get("PInvoiceID") + "'" : "") +
                (filters != null && filters.containsKey("InvoiceID") ?
                        " and `servicesitemsp" + (deleted ? "_d" : "") + "`.`PInvoiceID`='" + filters.get("InvoiceID") + "'" : "") +
                (filters != null && filters.containsKey("orderby") ? " order by `ID` asc" : "");
    }

}
