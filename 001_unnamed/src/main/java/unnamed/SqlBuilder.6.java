package unnamed;

import java.util.Map;

public class SqlBuilder {

    public static String productStockItemsQuery(boolean deleted, Map<String, String> filters) {
        StringBuilder sb = new StringBuilder();
        sb.append("    `productsitemsp").append(deleted ? "_d" : "").append("`.*");
        sb.append(",`warehouses`.`Name` as `WareHouse` ");
        sb.append(",`stocks`.`PID` as `ProductID`");
        sb.append(" ,`stocks`.`SellingPrice`");
        sb.append(" ,`products`.`Taxable`");
        sb.append(" ,`products`.`Barcode`");
        sb.append(",`products`.`SDiscount`");
        sb.append(",`products`.`Measure`");
        sb.append(",`products`.`Description`");
        sb.append(",`products`.`ThumbImage`");
        sb.append(",0 as `Supplied`");
        sb.append(" FROM `productsitemsp").append(deleted ? "_d" : "").append("`,`stocks`,`warehouses`,`products`");
        sb.append(" where ").append("`stocks`.`PID` = `products`.`ID`").append(" and `productsitemsp").append(deleted ? "_d" : "").append("`.`StockID` = `stocks`.`ID`").append(" and `stocks`.`WID` = `warehouses`.`ID`");
        sb.append((filters != null && filters.containsKey("PInvoiceID")) ? " and `productsitemsp" + (deleted ? "_d" : "") + "`.`PInvoiceID`='" + filters.get("PInvoiceID") + "'" : "");
        return sb.toString();
    }

    public static String stockIntakeQuery(String editableDays, Map<String, String> filters) {
        StringBuilder sb = new StringBuilder();
        sb.append("    `stockintakes_rawm`.*,`stockintakes_rawm_b`.*, (abs(`Qty`)*`UnitCostPrice` ) as`Amount` , DATE_ADD(`stockintakes_rawm_b`.`DateRegistered`,INTERVAL ").append(editableDays).append(" DAY)>=NOW() as `Editable` ");
        sb.append(",`rawmaterials`.`Name` as `RawMaterial`");
        sb.append(warehouseColumns());
        sb.append(",`suppliers`.`CompanyName` as `Supplier`  ");
        sb.append(", LEFT(`suppliers`.`CompanyName`,20) as `SupplierName`");
        sb.append(",`rawmaterials`.`Measure`");
        sb.append(" FROM `stockintakes_rawm_b`,`stockintakes_rawm`, ").append(warehouseTables()).append(",`rawmaterials`,`suppliers` ").append(" where ").append("`stockintakes_rawm`.`RawMaterialID` = `rawmaterials`.`ID`").append(" and `stockintakes_rawm`.`BatchID`=`stockintakes_rawm_b`.`ID_`").append(" and `stockintakes_rawm_b`.`WareHouseID` = `warehouses`.`ID`").append(" and `stockintakes_rawm_b`.`SupplierID` = `suppliers`.`ID` ").append(warehouseFilter(filters));
        sb.append((filters != null && filters.containsKey("ID")) ? " and `stockintakes_rawm`.`ID`='" + filters.get("ID") + "'" : "");
        sb.append((filters != null && filters.containsKey("StockID")) ? " and `stockintakes_rawm`.`StockID`='" + filters.get("StockID") + "'" : "");
        sb.append((filters != null && filters.containsKey("SupplierID")) ? " and `stockintakes_rawm_b`.`SupplierID`='" + filters.get("SupplierID") + "'" : "");
        sb.append((filters != null && filters.containsKey("RawMaterialID")) ? " and `stockintakes_rawm`.`RawMaterialID`='" + filters.get("RawMaterialID") + "'" : "");
        sb.append((filters != null && filters.containsKey("RawMaterialIDs")) ? " and `stockintakes_rawm`.`RawMaterialID` in (" + filters.get("RawMaterialIDs") + ")" : "");
        sb.append((filters != null && filters.containsKey("Supplier")) ? " and `suppliers`.`CompanyName` LIKE '%" + filters.get("Supplier") + "%'" : "");
        sb.append((filters != null && filters.containsKey("RawMaterial")) ? " and `rawmaterials`.`Name` LIKE '%" + filters.get("RawMaterial") + "%'" : "");
        sb.append((filters != null && filters.containsKey("Currency")) ? " and `stockintakes_rawm_b`.`Currency`='" + filters.get("Currency") + "'" : "");
        sb.append((filters != null && filters.containsKey("BatchRefNo")) ? " and `stockintakes_rawm_b`.`BatchRefNo` LIKE '%" + filters.get("BatchRefNo") + "%'" : "");
        sb.append((filters != null && filters.containsKey("BatchID")) ? " and `stockintakes_rawm`.`BatchID` = '" + filters.get("BatchID") + "'" : "");
        sb.append((filters != null && filters.containsKey("startDate")) ? " and `stockintakes_rawm_b`.`" + filters.get("DateObject") + "` BETWEEN '" + filters.get("startDate") + "' AND '" + filters.get("stopDate") + "'" : "");
        sb.append((filters != null && filters.containsKey("Editable")) ? " and DATE_ADD(`stockintakes_rawm_b`.`DateRegistered`,INTERVAL " + editableDays + " DAY)>=NOW()" : "");
        sb.append((filters != null && filters.containsKey("orderby")) ? " order by `ID` asc" : "");
        return sb.toString();
    }

    public static String stockRawMaterialQuery(Map<String, String> filters) {
        StringBuilder sb = new StringBuilder();
        sb.append("    `stocks_rawm`.*, (`UnitCostPrice`*`UnitsInStock` ) as`StockValue`,`rawmaterials`.`Name` as `RawMaterial`,`rawmaterials`.`ReOderLevel`, `rawmaterials`.`Measure`, `rawmaterials`.`Status`");
        sb.append(warehouseColumns());
        sb.append(",`suppliers`.`CompanyName` as `Supplier` ");
        sb.append(", LEFT(`suppliers`.`CompanyName`,20) as `SupplierName`");
        sb.append(" FROM `stocks_rawm`, ").append(warehouseTables()).append(" ,`rawmaterials`,`suppliers`").append(" where `stocks_rawm`.`RID` = `rawmaterials`.`ID` and `stocks_rawm`.`WID` = `warehouses`.`ID` and `stocks_rawm`.`SupplierID` = `suppliers`.`ID` ").append(warehouseFilter(filters));
        sb.append((filters != null && filters.containsKey("StockID")) ? " and `stocks_rawm`.`ID`='" + filters.get("StockID") + "'" : "");
        sb.append((filters != null && filters.containsKey("LastUpdate")) ? " and `stocks_rawm`.`LastUpdate`>=FROM_UNIXTIME(" + filters.get("LastUpdate") + ")" : "");
        sb.append((filters != null && filters.containsKey("UnitsInStock")) ? " and `stocks_rawm`.`UnitsInStock`>0" : "");
        sb.append((filters != null && filters.containsKey("LastSID")) ? " and `stocks_rawm`.`LastSID`='" + filters.get("LastSID") + "'" : "");
        sb.append((filters != null && filters.containsKey("SupplierID")) ? " and `stocks_rawm`.`SupplierID`='" + filters.get("SupplierID") + "'" : "");
        sb.append((filters != null && filters.containsKey("Supplier")) ? " and `suppliers`.`CompanyName` LIKE '%" + filters.get("Supplier") + "%'" : "");
        sb.append((filters != null && filters.containsKey("RID")) ? " and `stocks_rawm`.`RID`='" + filters.get("RID") + "'" : "");
        sb.append((filters != null && filters.containsKey("RawMaterialID")) ? " and `stocks_rawm`.`RID`='" + filters.get("RawMaterialID") + "'" : "");
        sb.append((filters != null && filters.containsKey("RawMaterialIDs")) ? " and `stocks_rawm`.`RID` in (" + filters.get("RawMaterialIDs") + ")" : "");
        sb.append((filters != null && filters.containsKey("RawMaterial")) ? " and `rawmaterials`.`Name` LIKE '%" + filters.get("RawMaterial") + "%'" : "");
        sb.append((filters != null && filters.containsKey("Currency")) ? " and `stocks_rawm`.`Currency`='" + filters.get("Currency") + "'" : "");
        sb.append((filters != null && filters.containsKey("orderby")) ? " order by `ID` asc" : "");
        return sb.toString();
    }

    public static String stockTransferQuery(Map<String, String> filters) {
        StringBuilder sb = new StringBuilder();
        sb.append("  `stocktransfer_rawm`.*");
        sb.append(",`rawmaterials`.`Name` as `RawMaterial`");
        sb.append(",`s`.`RID`,`s`.`WID` as `SourceWareHouseID`,`sw`.`Name` as `SourceWareHouse`,`so`.`Name` as `SourceOfficeLocation`");
        sb.append(",`d`.`WID` as `DestWareHouseID`,`dw`.`Name` as `DestWareHouse`,`do`.`Name` as `DestOfficeLocation`");
        sb.append(" FROM `stocktransfer_rawm`,`stocks_rawm` as `s`,`stocks_rawm` as `d`,`warehouses` as `sw`, `off_locations` as `so`,`warehouses` as `dw`, `off_locations` as `do`,`rawmaterials`");
        sb.append(" where")
                .append("        `stocktransfer_rawm`.`SSID` = `s`.`ID`  and  `stocktransfer_rawm`.`DSID` = `d`.`ID` ")
                .append("and `s`.`WID` = `sw`.`ID` and `d`.`WID` = `dw`.`ID` ")
                .append("and `sw`.`LocationID` = `so`.`ID` and `dw`.`LocationID` = `do`.`ID` ")
                .append("and `s`.`RID` = `rawmaterials`.`ID`");

        sb.append((filters != null && filters.containsKey("TransferID")) ? " and `stocktransfer_rawm`.`ID`='" + filters.get("TransferID") + "'" : "");
        sb.append((filters != null && filters.containsKey("SSID")) ? " and `stocktransfer_rawm`.`SSID`='" + filters.get("SSID") + "'" : "");
        sb.append((filters != null && filters.containsKey("DSID")) ? " and `stocktransfer_rawm`.`DSID`='" + filters.get("DSID") + "'" : "");
        sb.append((filters != null && filters.containsKey("SourceWareHouseID")) ? " and `s`.`WID`='" + filters.get("SourceWareHouseID") + "'" : "");
        sb.append((filters != null && filters.containsKey("DestWareHouseID")) ? " and `d`.`WID`='" + filters.get("DestWareHouseID") + "'" : "");
        sb.append((filters != null && filters.containsKey("RID")) ? " and `s`.`RID`='" + filters.get("RID") + "'" : "");
        sb.append((filters != null && filters.containsKey("RawMaterialID")) ? " and `s`.`RID`='" + filters.get("RawMaterialID") + "'" : "");
        sb.append((filters != null && filters.containsKey("RawMaterialIDs")) ? " and `s`.`RID` in (" + filters.get("RawMaterialIDs") + ")" : "");
        sb.append((filters != null && filters.containsKey("RawMaterial")) ? " and `rawmaterials`.`Name` LIKE '%" + filters.get("RawMaterial") + "%'" : "");
        sb.append((filters != null && filters.containsKey("Status")) ? " and `rawmaterials`.`Status`='" + filters.get("Status") + "'" : "");
        sb.append((filters != null && filters.containsKey("startDate")) ? " and `stocktransfer_rawm`.`DateTime` BETWEEN '" + filters.get("startDate") + "' AND '" + filters.get("stopDate") + "'" : "");
        sb.append((filters != null && filters.containsKey("orderby")) ? " order by `ID` asc" : "");
        return sb.toString();
    }

    public static String rawMaterialUsageQuery(String editableDays, Map<String, String> filters) {
        StringBuilder sb = new StringBuilder();
        sb.append("    `rawmaterialsused`.*,`rawmaterialsused_b`.*, `rawmaterialsused`.`Qty`*`rawmaterialsused`.`UnitCostPrice`  as `Amount` , DATE_ADD(`rawmaterialsused_b`.`DateTime`,INTERVAL ").append(editableDays).append(" DAY)>=NOW() as `Editable` ");
        sb.append(",`rawmaterials`.`Name` as `RawMaterial`");
        sb.append(", `rawmaterials`.`Measure`");
        sb.append(", `stocks_rawm`.`WID` as `WareHouseID`");
        sb.append(", `stocks_rawm`.`RID` as `RawMaterialID`");
        sb.append(warehouseColumns());
        sb.append(" FROM `rawmaterialsused_b`,`rawmaterialsused`,`stocks_rawm`,`rawmaterials`, ").append(warehouseTables()).append(" WHERE   `rawmaterialsused`.`BatchID`=`rawmaterialsused_b`.`ID_`").append(" and `rawmaterialsused`.`StockID` = `stocks_rawm`.`ID`").append(" and `stocks_rawm`.`RID` = `rawmaterials`.`ID`").append(" and `stocks_rawm`.`WID` = `warehouses`.`ID` ").append(warehouseFilter(filters));
        sb.append((filters != null && filters.containsKey("StockUsageID")) ? " and `rawmaterialsused`.`ID`='" + filters.get("StockUsageID") + "'" : "");
        sb.append((filters != null && filters.containsKey("StockID")) ? " and `rawmaterialsused`.`StockID`='" + filters.get("StockID") + "'" : "");
        sb.append((filters != null && filters.containsKey("RID")) ? " and `stocks_rawm`.`RID`='" + filters.get("RID") + "'" : "");
        sb.append((filters != null && filters.containsKey("RawMaterialID")) ? " and `stocks_rawm`.`RID`='" + filters.get("RawMaterialID") + "'" : "");
        sb.append((filters != null && filters.containsKey("RawMaterialIDs")) ? " and `stocks_rawm`.`RID` in (" + filters.get("RawMaterialIDs") + ")" : "");
        sb.append((filters != null && filters.containsKey("RawMaterial")) ? " and `rawmaterials`.`Name` LIKE '%" + filters.get("RawMaterial") + "%'" : "");
        sb.append((filters != null && filters.containsKey("Currency")) ? " and `rawmaterialsused`.`Currency`='" + filters.get("Currency") + "'" : "");
        sb.append((filters != null && filters.containsKey("Note")) ? " and `rawmaterialsused`.`Note` LIKE '%" + filters.get("Note") + "%'" : "");
        sb.append((filters != null && filters.containsKey("Qty")) ? " and `rawmaterialsused`.`Qty` LIKE '%" + filters.get("Qty") + "%'" : "");
        sb.append((filters != null && filters.containsKey("UnitCostPrice")) ? " and `rawmaterialsused`.`UnitCostPrice` LIKE '%" + filters.get("UnitCostPrice") + "%'" : "");
        sb.append((filters != null && filters.containsKey("BatchRefNo")) ? " and `rawmaterialsused_b`.`BatchRefNo` LIKE '%" + filters.get("BatchRefNo") + "%'" : "");
        sb.append((filters != null && filters.containsKey("BatchID")) ? " and `rawmaterialsused`.`BatchID` = '" + filters.get("BatchID") + "'" : "");
        sb.append((filters != null && filters.containsKey("startDate")) ? " and `rawmaterialsused_b`.`DateTime` BETWEEN '" + filters.get("startDate") + "' AND '" + filters.get("stopDate") + "'" : "");
        sb.append((filters != null && filters.containsKey("Editable")) ? " and DATE_ADD(`rawmaterialsused_b`.`DateTime`,INTERVAL " + editableDays + " DAY)>=NOW()" : "");
        sb.append((filters != null && filters.containsKey("orderby")) ? " order by `ID` asc" : "");
        return sb.toString();
    }

    public static String customerQuery(Map<String, String> filters) {
        StringBuilder sb = new StringBuilder();
        sb.append("  `customers` . *  ,TRIM(concat(`customers`.`Title`,' ',`customers`.`FirstName`,' ',`customers`.`MiddleName`,' ',`customers`.`LastName`)) as `CustName`,(`DateOfBirth` is NOT NULL and DAYOFMONTH(`DateOfBirth`)=DAYOFMONTH(NOW())  and MONTH(`DateOfBirth`)=MONTH(NOW())) as `TodayIsBirthDay`, `customers_cust`.* FROM `customers` , `customers_cust`WHERE `customers`.`ID` = `customers_cust`.`__ID` and `ID`>0 ");
        sb.append((filters != null && filters.containsKey("CurrentBal")) ? " and `customers`.`CurrentBal`" + filters.get("CurrentBal") + "" : "");
        sb.append((filters != null && filters.containsKey("ID")) ? " and `customers`.`ID`='" + filters.get("ID") + "'" : "");
        sb.append((filters != null && filters.containsKey("UserID")) ? " and `customers`.`UserID`='" + filters.get("UserID") + "'" : "");
        sb.append((filters != null && filters.containsKey("LocationID")) ? " and `customers`.`LocationID`='" + filters.get("LocationID") + "'" : "");
        sb.append((filters != null && filters.containsKey("Status")) ? " and `customers`.`Status`='" + filters.get("Status") + "'" : "");
        sb.append((filters != null && filters.containsKey("CustName")) ? new StringBuilder().append(" and ( `customers`.`Title` LIKE '%").append(filters.get("CustName")).append("%'").append(" OR  `customers`.`FirstName` LIKE '%").append(filters.get("CustName")).append("%'").append(" OR  `customers`.`MiddleName` LIKE '%").append(filters.get("CustName")).append("%'").append(" OR  `customers`.`LastName` LIKE '%").append(filters.get("CustName")).append("%'").append(" OR  `customers`.`CompanyName` LIKE '%").append(filters.get("CustName")).append("%'").append(" OR  ").append(" TRIM(concat(`customers`.`Title`,`customers`.`FirstName`,`customers`.`MiddleName`,`customers`.`LastName`)) LIKE '%").append(filters.get("CustName").replace(" ", "")).append("%'").append(")").toString() : "");
        sb.append((filters != null && filters.containsKey("CompanyName")) ? " and `customers`.`CompanyName` LIKE '%" + filters.get("CompanyName") + "%'" : "");
        sb.append((filters != null && filters.containsKey("Address")) ? " and `customers`.`Address` LIKE '%" + filters.get("Address") + "%'" : "");
        sb.append((filters != null && filters.containsKey("State_Region")) ? " and `customers`.`State_Region` LIKE '%" + filters.get("State_Region") + "%'" : "");
        sb.append((filters != null && filters.containsKey("Country")) ? " and `customers`.`Country` LIKE '%" + filters.get("Country") + "%'" : "");
        sb.append((filters != null && filters.containsKey("Email")) ? " and `customers`.`Email` LIKE '%" + filters.get("Email") + "%'" : "");
        sb.append((filters != null && filters.containsKey("Website")) ? " and `customers`.`Website` LIKE '%" + filters.get("Website") + "%'" : "");
        sb.append((filters != null && filters.containsKey("MobileNumber")) ? " and `customers`.`MobileNumber` LIKE '%" + filters.get("MobileNumber") + "%'" : "");
        sb.append((filters != null && filters.containsKey("startDate")) ? " and `customers`.`" + filters.get("DateObject") + "` BETWEEN '" + filters.get("startDate") + "' AND '" + filters.get("stopDate") + "'" : "");
        sb.append((filters != null && filters.containsKey("orderby")) ? " order by `ID` asc" : "");
        return sb.toString();
    }

    public static String birthdaysInMonthQuery(Map<String, String> filters) {
        StringBuilder sb = new StringBuilder();
        sb.append("  `ID`")
                .append("  ,TRIM(concat(`customers`.`Title`,' ',`customers`.`FirstName`,' ',`customers`.`MiddleName`,' ',`customers`.`LastName`)) as `FullName`")
                .append(",`CompanyName` as `ClassName`")
                .append(",DATE_FORMAT(`DateOfBirth`,'%D %b') as `DayOfBirth`")
                .append(",DAYOFMONTH(`DateOfBirth`) as `Day`")
                .append("from `customers` where `DateOfBirth` is NOT NULL ")
                .append(" and `DateOfBirth` like  '%-").append(filters.get("Month")).append("-%'")
                .append("  and `DateOfBirth` not like  '%-").append(filters.get("MonthDay")).append("%'");
        sb.append((filters != null && filters.containsKey("ID")) ? " and `customers`.`ID`='" + filters.get("ID") + "'" : "");
        sb.append((filters != null && filters.containsKey("UserID")) ? " and `customers`.`UserID`='" + filters.get("UserID") + "'" : "");
        sb.append((filters != null && filters.containsKey("Status")) ? " and `customers`.`Status`='" + filters.get("Status") + "'" : "");
        sb.append("order by `Day` asc");
        return sb.toString();
    }

    public static String birthdaysOnDayQuery(Map<String, String> filters) {
        StringBuilder sb = new StringBuilder();
        sb.append("  `ID`")
                .append("  ,TRIM(concat(`customers`.`Title`,' ',`customers`.`FirstName`,' ',`customers`.`MiddleName`,' ',`customers`.`LastName`)) as `FullName`")
                .append(",`CompanyName` as `ClassName`")
                .append(",DATE_FORMAT(`DateOfBirth`,'%D %b') as `DayOfBirth`")
                .append(",DAYOFMONTH(`DateOfBirth`) as `Day`")
                .append("from `customers` where `DateOfBirth` is NOT NULL ")
                .append(" and `DateOfBirth` like  '%-").append(filters.get("MonthDay")).append("'");
        sb.append((filters != null && filters.containsKey("ID")) ? " and `customers`.`ID`='" + filters.get("ID") + "'" : "");
        sb.append((filters != null && filters.containsKey("UserID")) ? " and `customers`.`UserID`='" + filters.get("UserID") + "'" : "");
        sb.append((filters != null && filters.containsKey("Status")) ? " and `customers`.`Status`='" + filters.get("Status") + "'" : "");
        sb.append("order by `Day` asc");
        return sb.toString();
    }

    public static String bankTransferQuery(String editableDays, Map<String, String> filters) {
        StringBuilder sb = new StringBuilder();
        sb.append("  `banktransfers` . * ,DATE_ADD(`banktransfers`.`DateTime`,INTERVAL ").append(editableDays).append(" DAY)>=NOW() as `Editable`");
        sb.append(", `bankacc`.`BankName`, `bankacc`.`AccName`, `bankacc`.`AccNumber`");
        sb.append(",`bankacc`.`AccType`");
        sb.append(" FROM `banktransfers` , `bankacc`").append("WHERE `banktransfers`.`BankAccID` = `bankacc`.`ID`");
        sb.append((filters != null && filters.containsKey("ID")) ? " and `banktransfers`.`ID`='" + filters.get("ID") + "'" : "");
        sb.append((filters != null && filters.containsKey("BankAccID")) ? " and `banktransfers`.`BankAccID`='" + filters.get("BankAccID") + "'" : "");
        sb.append((filters != null && filters.containsKey("UserID")) ? " and `banktransfers`.`UserID`='" + filters.get("UserID") + "'" : "");
        sb.append((filters != null && filters.containsKey("LocationID")) ? " and `banktransfers`.`LocationID`='" + filters.get("LocationID") + "'" : "");
        sb.append((filters != null && filters.containsKey("Currency")) ? " and `banktransfers`.`Currency`='" + filters.get("Currency") + "'" : "");
        sb.append((filters != null && filters.containsKey("startDate")) ? " and `banktransfers`.`" + filters.get("DateObject") + "` BETWEEN '" + filters.get("startDate") + "' AND '" + filters.get("stopDate") + "'" : "");
        sb.append((filters != null && filters.containsKey("Amount")) ? " and `banktransfers`.`Amount`  LIKE '%" + filters.get("Amount") + "%'" : "");
        sb.append((filters != null && filters.containsKey("Notes")) ? " and `banktransfers`.`Notes`  LIKE '%" + filters.get("Notes") + "%'" : "");
        sb.append((filters != null && filters.containsKey("RefNo")) ? " and `banktransfers`.`RefNo`  LIKE '%" + filters.get("RefNo") + "%'" : "");
        sb.append((filters != null && filters.containsKey("Editable")) ? " and DATE_ADD(`banktransfers`.`DateTime`,INTERVAL " + editableDays + " DAY)>=NOW()" : "");
        sb.append((filters != null && filters.containsKey("orderby")) ? " order by `ID` asc" : "");
        return sb.toString();
    }
}
