package unnamed;

import java.util.Map;

/**
 * Builds SQL query bodies (everything after the leading SELECT) from optional filter maps.
 */
public class SqlBuilder {

    public static String buildJournalQuery(String timefrom, Map<String, String> map) {
        String query = "    `journals`.*,"
                + "LEFT(IF(LENGTH(`customers`.`CompanyName`)>0,`customers`.`CompanyName`,concat(`customers`.`Title`,IFNULL(concat(' ',`customers`.`FirstName`),''),' ',`customers`.`LastName`)),20) as `CustomerName`,"
                + "IF(LENGTH(`customers`.`CompanyName`)>0,`customers`.`CompanyName`,concat(`customers`.`Title`,IFNULL(concat(' ',`customers`.`FirstName`),''),' ',`customers`.`LastName`)) as `CustomerNameFull` ,"
                + " DATE_ADD(`journals`.`DateTime`,INTERVAL " + timefrom + " DAY)>=NOW() as `Editable`"
                + " "
                + " ,`off_locations`.`Name` as `OfficeLocation`"


                + " FROM `journals`"
                + " ,`customers`"
                + " ,`off_locations`"
                + " WHERE "
                + " `journals`.`LocationID`=`off_locations`.`ID`"
                + " and `journals`.`CustomerID`=`customers`.`ID`"
                + (map != null && map.containsKey("ID") ? " and `journals`.`ID`='" + map.get("ID") + "'" : "")
                + (map != null && map.containsKey("CustomerID") ? " and `journals`.`CustomerID`='" + map.get("CustomerID") + "'" : "")
                + (map != null && map.containsKey("LocationID") ? " and `journals`.`LocationID`='" + map.get("LocationID") + "'" : "")
                + (map != null && map.containsKey("LocationID") ?     " and `off_locations`.`ID` ='" + map.get("LocationID") + "'" : "")

                + (map != null && map.containsKey("Issuedby") ? " and `journals`.`Issuedby`='" + map.get("Issuedby") + "'" : "")
                + (map != null && map.containsKey("Currency") ? " and `journals`.`Currency`='" + map.get("Currency") + "'" : "")
                + (map != null && map.containsKey("Amount") ? " and `journals`.`Amount` LIKE '%" + map.get("Amount") + "%'" : "")
                + (map != null && map.containsKey("Type") ? " and `journals`.`Type` ='" + map.get("Type") + "'" : "")
                + (map != null && map.containsKey("Remarks") ? " and `journals`.`Remarks` LIKE '%" + map.get("Remarks") + "%'" : "")
                + (map != null && map.containsKey("startDate") ? " and `journals`.`DateTime` BETWEEN '" + map.get("startDate") + "' AND '" + map.get("stopDate")
                + "'" : "")
                + (map != null && map.containsKey("Editable") ? " and DATE_ADD(`journals`.`DateTime`,INTERVAL " + timefrom + " DAY)>=NOW()" : "")

                + (map != null && map.containsKey("orderby") ? " order by `ID` asc" : "");

        return query;
    }


    public static String buildSupplierJournalQuery(String timefrom, Map<String, String> map) {
        return "    `supp_journals`.*,"
                + "LEFT(`suppliers`.`CompanyName`,20) as `SupplierName` ,"
                + " DATE_ADD(`supp_journals`.`DateTime`,INTERVAL " + timefrom + " DAY)>=NOW() as `Editable`"
                + "  "
                + " ,`off_locations`.`Name` as `OfficeLocation`"


                + " FROM `supp_journals`,`suppliers`"
                + " ,`off_locations`"
                + " WHERE "
                + " `supp_journals`.`LocationID`=`off_locations`.`ID`"
                + " and `supp_journals`.`SupplierID`=`suppliers`.`ID`"
                + (map != null && map.containsKey("ID") ? " and `supp_journals`.`ID`='" + map.get("ID") + "'" : "")
                + (map != null && map.containsKey("SupplierID") ? " and `supp_journals`.`SupplierID`='" + map.get("SupplierID") + "'" : "")
                + (map != null && map.containsKey("LocationID") ? " and `supp_journals`.`LocationID`='" + map.get("LocationID") + "'" : "")
                + (map != null && map.containsKey("LocationID") ?     " and `off_locations`.`ID` ='" + map.get("LocationID") + "'" : "")

                + (map != null && map.containsKey("Issuedby") ? " and `supp_journals`.`Issuedby`='" + map.get("Issuedby") + "'" : "")
                + (map != null && map.containsKey("Currency") ? " and `supp_journals`.`Currency`='" + map.get("Currency") + "'" : "")
                + (map != null && map.containsKey("Amount") ? " and `supp_journals`.`Amount` LIKE '%" + map.get("Amount") + "%'" : "")
                + (map != null && map.containsKey("Type") ? " and `supp_journals`.`Type` ='" + map.get("Type") + "'" : "")
                + (map != null && map.containsKey("Remarks") ? " and `supp_journals`.`Remarks` LIKE '%" + map.get("Remarks") + "%'" : "")
                + (map != null && map.containsKey("startDate") ? " and `supp_journals`.`DateTime` BETWEEN '" + map.get("startDate") + "' AND '" + map.get("stopDate")
                + "'" : "")
                + (map != null && map.containsKey("Editable") ? " and DATE_ADD(`supp_journals`.`DateTime`,INTERVAL " + timefrom + " DAY)>=NOW()" : "")

                + (map != null && map.containsKey("orderby") ? " order by `ID` asc" : "");

    }




    public static String buildRequisitionQuery(Map<String, String> map) {
        String query = "    `requisition`.* "
                + " ,`off_locations`.`Name` as `OfficeLocation`"
                + ", `depts`.`Name` as `Depts`"
                + " FROM `requisition`"
                + " ,`off_locations`"
                + ",`depts`"
                + " WHERE "
                + " `requisition`.`LocationID`=`off_locations`.`ID`"
                + " and `requisition`.`DeptID`=`depts`.`ID`"
                + (map != null && map.containsKey("ID") ? " and `requisition`.`ID`='" + map.get("ID") + "'" : "")
                + (map != null && map.containsKey("IDs") ? " and `requisition`.`ID` in (" + map.get("IDs") + ")" : "")
                + (map != null && map.containsKey("Status") ? " and `requisition`.`Status`='" + map.get("Status") + "'" : "")
                + (map != null && map.containsKey("Priority") ? " and `requisition`.`Priority`='" + map.get("Priority") + "'" : "")
                + (map != null && map.containsKey("UserID") ? " and `requisition`.`UserID`='" + map.get("UserID") + "'" : "")
                + (map != null && map.containsKey("LocationID") ? " and `requisition`.`LocationID`='" + map.get("LocationID") + "'" : "")
                + (map != null && map.containsKey("LocationID")    ?  " and `off_locations`.`ID` ='" + map.get("LocationID") + "'" : "")
                + (map != null && map.containsKey("DeptID") ? " and `requisition`.`DeptID`='" + map.get("DeptID") + "'" : "")
                + (map != null && map.containsKey("Requester") ? " and `requisition`.`Requester`  LIKE '%" + map.get("Requester") + "%'" : "")
                + (map != null && map.containsKey("Description") ? " and `requisition`.`Description`  LIKE '%" + map.get("Description") + "%'" : "")
                + (map != null && map.containsKey("startDate") ? " and `requisition`.`" + map.get("DateObject") + "` BETWEEN '" + map.get("startDate") + "' AND '" + map.get("stopDate") + "'" : "")
                + (map != null && map.containsKey("orderby") ? " order by `ID` asc" : "");
        return query;

    }


    public static String buildAchievementQuery(Map<String, String> map) {
        return "   `achievements`.* "
                + " FROM `achievements`"
                + " WHERE 1 "
                + (map != null && map.containsKey("ID") ? " and `achievements`.`ID` ='" + map.get("ID") + "'" : "")
                + (map != null && map.containsKey("LocationID") ? " and `achievements`.`LocationID` ='" + map.get("LocationID") + "'" : "")
                + (map != null && map.containsKey("UserID") ? " and `achievements`.`UserID` ='" + map.get("UserID") + "'" : "")
                + (map != null && map.containsKey("Achievements") ? " and `achievements`.`Achievements` LIKE '%" + map.get("Achievements") + "%'" : "")
                + (map != null && map.containsKey("Challenges") ? " and `achievements`.`Challenges` LIKE '%" + map.get("Challenges") + "%'" : "")
                + (map != null && map.containsKey("Comments") ? " and `achievements`.`Comments` LIKE '%" + map.get("Comments") + "%'" : "")
                + (map != null && map.containsKey("ProposedSolutions") ? " and `achievements`.`ProposedSolutions` LIKE '%" + map.get("ProposedSolutions") + "%'" : "")
                + (map != null && map.containsKey("startDate") ? " and `achievements`.`Date` BETWEEN '" + map.get("startDate") + "' AND '" + map.get("stopDate") + "'" : "")
                + (map != null && map.containsKey("orderby") ? " order by `ID` asc" : "");
    }




    public static String buildBudgetItemQuery() {
        return "    `company_budgetitem`.*"
                + budgetItemColumns()
                + ",0 as `ActualIncome`, 0 as `ActualExpense` FROM `company_budgetitem`,"
                + budgetItemTables()
                + " WHERE `expense_subcategory`.`ID`=`company_budgetitem`.`SubCategoryID`"
                + budgetItemFilter();
    }

    public static String buildBudgetQuery() {
        return "     `company_budget`.*"
                + " , `off_locations`.`Name` as `Location`"
                + " ,0 as `ActualIncome`, 0 as `ActualExpense`"
                + " FROM `company_budget`, `off_locations`   where `company_budget`.`LocationID`=`off_locations`.`ID`";

    }

    public static String buildWarehouseQuery(Map<String, String> map) {

        String query = "    `warehouses`.*, `off_locations`.`Name` as `OfficeLocation`"
                + " FROM " + warehouseTables()
                + " where 1" + warehouseFilter(map)
                + (map != null && map.containsKey("orderby") ? " order by `ID` asc" : "");

        return query;
    }

    public static String warehouseColumns() {
        return "  ,`warehouses`.`ID` as `WareHouseID`,`warehouses`.`Name` as `WareHouse`,`warehouses`.`LocationID`, `off_locations`.`Name` as `OfficeLocation` ";
    }

    public static String warehouseTables() {
        return " `warehouses`, `off_locations` ";
    }

    public static String warehouseFilter(Map<String, String> map) {
        return " and `warehouses`.`LocationID` = `off_locations`.`ID` "
                + (map != null && map.containsKey("WareHouseID") ? " and `warehouses`.`ID`='" + map.get("WareHouseID") + "'" : "")
                + (map != null && map.containsKey("WareHouseEnabled") ? " and `warehouses`.`Enabled`='"+ map.get("WareHouseEnabled") + "'" : "")
                + (map != null && map.containsKey("WareHouse") ? " and `warehouses`.`Name` LIKE '%" + map.get("WareHouse") + "%'" : "")
                + (map != null && map.containsKey("LocationID") ? " and `warehouses`.`LocationID`='" + map.get("LocationID") + "'" : "")
                + (map != null && map.containsKey("LocationID") ?     " and `off_locations`.`ID` ='" + map.get("LocationID") + "'" : "")
                + (map != null &&  map.containsKey("AllowedUserID") ? " and concat(',',`warehouses`.`UserIDS`,',') like '%,"+ map.get("AllowedUserID")+ ",%'" : "");

    }




    public static String buildReturnedStockIntakeQuery(String timefrom, Map<String, String> map) {
        String query = "    `stockintakes`.*,`stockintakes_b`.*"
                + ", DATE_ADD(`stockintakes_b`.`DateRegistered`,INTERVAL " + timefrom + " DAY)>=NOW() as `Editable` "
                + ",`products`.`Name` as `Product`"
                + ",`products`.`Measure`"
                + warehouseColumns()
                + ",`customers`.`ID` as `CustomerID`  "
                + ",`customers`.`CompanyName` as `Customer`  "
                + ", LEFT(`customers`.`CompanyName`,20) as `CustomerName`" // Limit customer name to 20 characters
                + " FROM `stockintakes_b`,`stockintakes`,`customers`,`products`, " + warehouseTables()
                + " "
                + " where `stockintakes_b`.`Isreturned`=1 "
                + " and `stockintakes`.`BatchID`=`stockintakes_b`.`ID_`"
                + " and `stockintakes`.`ProductID` = `products`.`ID`"
                + " and `stockintakes_b`.`WareHouseID` = `warehouses`.`ID`"
                + " and `stockintakes_b`.`SupplierID` = `customers`.`ID` "
                + warehouseFilter(map)
                + (map != null && map.containsKey("ID") ? " and `stockintakes`.`ID`='" + map.get("ID") + "'" : "")
                + (map != null && map.containsKey("StockID") ? " and `stockintakes`.`StockID`='" + map.get("StockID") + "'" : "")
                + (map != null && map.containsKey("CustomerID") ? " and `stockintakes_b`.`SupplierID`='" + map.get("CustomerID") + "'" : "")
                + (map != null && map.containsKey("ProductID") ? " and `stockintakes`.`ProductID`='" + map.get("ProductID") + "'" : "")
                + (map != null && map.containsKey("ProductIDs") ? " and `stockintakes`.`ProductID` in (" + map.get("ProductIDs") + ")" : "")
                + (map != null && map.containsKey("Customer") ? " and `customers`.`CompanyName` LIKE '%" + map.get("Customer") + "%'" : "")
                + (map != null && map.containsKey("Notes") ? " and `stockintakes`.`Notes` LIKE '%" + map.get("Notes") + "%'" : "")
                + (map != null && map.containsKey("Product") ? " and `products`.`Name` LIKE '%" + map.get("Product") + "%'" : "")
                + (map != null && map.containsKey("Currency") ? " and `stockintakes_b`.`Currency`='" + map.get("Currency") + "'" : "")
                + (map != null && map.containsKey("BatchRefNo") ? " and `stockintakes_b`.`BatchRefNo` LIKE '%" + map.get("BatchRefNo") + "%'" : "")
                + (map != null && map.containsKey("BatchID") ? " and `stockintakes`.`BatchID` = '" + map.get("BatchID") + "'" : "")
                + (map != null && map.containsKey("startDate") ? " and `stockintakes_b`.`" + map.get("DateObject") + "` BETWEEN '" + map.get("startDate") + "' AND '" + map.get("stopDate") + "'" : "")
                + (map != null && map.containsKey("Editable") ? " and DATE_ADD(`stockintakes_b`.`DateRegistered`,INTERVAL " + timefrom + " DAY)>=NOW()" : "")
                + (map != null && map.containsKey("orderby") ? " order by `ID` asc" : "");

        return query;
    }




    public static String buildProductParticipantQuery(String timefrom, Map<String, String> map) {
        String query = "    `prodparticipans`.*"
                + ", DATE_ADD(`stockintakes_b`.`DateRegistered`,INTERVAL " + timefrom + " DAY)>=NOW() as `Editable` "
                + ",`products`.`Name` as `Product`"
                + ",`products`.`Measure`"
                + warehouseColumns()
                + " ,`stockintakes_b`.`DatePurchased`"
                + " ,`stockintakes_b`.`DateRegistered`"
                + " ,`stockintakes`.`ProductID`"
                + " ,`stockintakes`.`Qty`"
                + " ,`stockintakes`.`Notes`"
                + " ,concat(`staff`.`Title`,IFNULL(concat(' ',`staff`.`FirstName`),''),' ',`staff`.`LastName`  ) as `StaffName`"
                + " FROM `prodparticipans`,`stockintakes_b`,`stockintakes`,`products`,`staff`, " + warehouseTables()
                + " "
                + " where `stockintakes`.`ID`= `prodparticipans`.`StockIntakeID`"
                + " and `stockintakes`.`BatchID`=`stockintakes_b`.`ID_`"
                + " and `staff`.`ID`= `prodparticipans`.`StaffID` "
                + " and `stockintakes`.`ProductID` = `products`.`ID`"
                + " and `stockintakes_b`.`WareHouseID` = `warehouses`.`ID`  "
                + warehouseFilter(map)
                + (map != null && map.containsKey("ID") ? " and `prodparticipans`.`ID`='" + map.get("ID") + "'" : "")
                + (map != null && map.containsKey("StockIntakeID") ? " and `prodparticipans`.`StockIntakeID`='" + map.get("StockIntakeID") + "'" : "")
                + (map != null && map.containsKey("StaffID") ? " and `prodparticipans`.`StaffID`='" + map.get("StaffID") + "'" : "")
                + (map != null && map.containsKey("StaffIDs") ? " and `prodparticipans`.`StaffID` in (" + map.get("StaffIDs") + ")" : "")
                + (map != null && map.containsKey("ProductID") ? " and `stockintakes`.`ProductID`='" + map.get("ProductID") + "'" : "")
                + (map != null && map.containsKey("ProductIDs") ? " and `stockintakes`.`ProductID` in (" + map.get("ProductIDs") + ")" : "")
                + (map != null && map.containsKey("Notes") ? " and `stockintakes`.`Notes` LIKE '%" + map.get("Notes") + "%'" : "")
                + (map != null && map.containsKey("Product") ? " and `products`.`Name` LIKE '%" + map.get("Product") + "%'" : "")
                + (map != null && map.containsKey("startDate") ? " and `stockintakes_b`.`" + map.get("DateObject") + "` BETWEEN '" + map.get("startDate") + "' AND '" + map.get("stopDate") + "'" : "")
                + (map != null && map.containsKey("Editable") ? " and DATE_ADD(`stockintakes_b`.`DateRegistered`,INTERVAL " + timefrom + " DAY)>=NOW()" : "")
                + (map != null && map.containsKey("orderby") ? " order by `ID` asc" : "");

        return query;
    }


    public static String buildStockIntakeQuery(String timefrom, Map<String, String> map) {


        String query = "    `stockintakes`.*,`stockintakes_b`.*"
                + ",`Qty`*`UnitCostPrice` as`Amount`"
                + ", DATE_ADD(`stockintakes_b`.`DateRegistered`,INTERVAL " + timefrom + " DAY)>=NOW() as `Editable`"
                + " ,`products`.`Name` as `Product`"
                + ",`products`.`Measure`"
                + warehouseColumns()
                + ",`suppliers`.`CompanyName` as `Supplier`  "
                + ", LEFT(`suppliers`.`CompanyName`,20) as `SupplierName`" // Limit supplier name to 20 characters
                + " FROM `stockintakes_b`,`stockintakes`,`suppliers`,`products`, " + warehouseTables()
                + " "
                + " where `stockintakes_b`.`Isreturned`=0 "
                + " and `stockintakes`.`BatchID`=`stockintakes_b`.`ID_`"
                + " and `stockintakes`.`ProductID` = `products`.`ID`"
                + " and `stockintakes_b`.`WareHouseID` = `warehouses`.`ID` "
                + " and `stockintakes_b`.`SupplierID` = `suppliers`.`ID` "
                + warehouseFilter(map)
                + (map != null && map.containsKey("ID") ? " and `stockintakes`.`ID`='" + map.get("ID") + "'" : "")
                + (map != null && map.containsKey("StockID") ? " and `stockintakes`.`StockID`='" + map.get("StockID") + "'" : "")
                + (map != null && map.containsKey("SupplierID") ? " and `stockintakes_b`.`SupplierID`='" + map.get("SupplierID") + "'" : "")
                + (map != null && map.containsKey("ProductID") ? " and `stockintakes`.`ProductID`='" + map.get("ProductID") + "'" : "")
                + (map != null && map.containsKey("ProductIDs") ? " and `stockintakes`.`ProductID` in (" + map.get("ProductIDs") + ")" : "")
                + (map != null && map.containsKey("Supplier") ? " and `suppliers`.`CompanyName` LIKE '%" + map.get("Supplier") + "%'" : "")
                + (map != null && map.containsKey("Notes") ? " and `stockintakes`.`Notes` LIKE '%" + map.get("Notes") + "%'" : "")
                + (map != null && map.containsKey("Product") ? " and `products`.`Name` LIKE '%" + map.get("Product") + "%'" : "")
                + (map != null && map.containsKey("Currency") ? " and `stockintakes_b`.`Currency`='" + map.get("Currency") + "'" : "")
                + (map != null && map.containsKey("BatchRefNo") ? " and `stockintakes_b`.`BatchRefNo` LIKE '%" + map.get("BatchRefNo") + "%'" : "")
                + (map != null && map.containsKey("BatchID") ? " and `stockintakes`.`BatchID` = '" + map.get("BatchID") + "'" : "")
                + (map != null && map.containsKey("startDate") ? " and `stockintakes_b`.`" + map.get("DateObject") + "` BETWEEN '" + map.get("startDate") + "' AND '" + map.get("stopDate") + "'" : "")
                + (map != null && map.containsKey("Editable") ? " and DATE_ADD(`stockintakes_b`.`DateRegistered`,INTERVAL " + timefrom + " DAY)>=NOW()" : "")
                + (map != null && map.containsKey("orderby") ? " order by `ID` asc" : "")     ;

        return query;
    }

}
