package unnamed;

import java.util.Map;

// Builds SQL select fragments (without the leading SELECT keyword) whose WHERE clause is
// extended by every filter key present in the given map.
public class SqlBuilder {

    public static String buildBankWithdrawsQuery(String expiryInDays, Map<String, String> params) {
        StringBuilder sql = new StringBuilder();
        sql.append("  `bankwithdraws` . * ")
                .append(",DATE_ADD(`bankwithdraws`.`DateTime`,INTERVAL " + expiryInDays + " DAY)>=NOW() as `Editable`")
                .append(", `bankacc`.`BankName`, `bankacc`.`AccName`, `bankacc`.`AccNumber`,`bankacc`.`AccType` ")
                .append("FROM `bankwithdraws` , `bankacc`")
                .append("WHERE `bankwithdraws`.`BankAccID` = `bankacc`.`ID`")
                .append(params != null && params.containsKey("ID") ? " and `bankwithdraws`.`ID`='" + params.get("ID") + "'" : "")
                .append(params != null && params.containsKey("BankAccID") ? " and `bankwithdraws`.`BankAccID`='" + params.get("BankAccID") + "'" : "")
                .append(params != null && params.containsKey("UserID") ? " and `bankwithdraws`.`UserID`='" + params.get("UserID") + "'" : "")
                .append(params != null && params.containsKey("LocationID") ? " and `bankwithdraws`.`LocationID`='" + params.get("LocationID") + "'" : "")
                .append(params != null && params.containsKey("Currency") ? " and `bankwithdraws`.`Currency`='" + params.get("Currency") + "'" : "")
                .append(params != null && params.containsKey("startDate") ? " and `bankwithdraws`.`" + params.get("DateObject") + "` BETWEEN '" + params.get("startDate") + "' AND '" + params.get("stopDate") + "'" : "")
                .append(params != null && params.containsKey("Amount") ? " and `bankwithdraws`.`Amount`  LIKE '%" + params.get("Amount") + "%'" : "")
                .append(params != null && params.containsKey("Notes") ? " and `bankwithdraws`.`Notes`  LIKE '%" + params.get("Notes") + "%'" : "")
                .append(params != null && params.containsKey("Beneficiary") ? " and `bankwithdraws`.`Beneficiary`  LIKE '%" + params.get("Beneficiary") + "%'" : "")
                .append(params != null && params.containsKey("RefNo") ? " and `bankwithdraws`.`RefNo`  LIKE '%" + params.get("RefNo") + "%'" : "")
                .append(params != null && params.containsKey("Editable") ? " and DATE_ADD(`bankwithdraws`.`DateTime`,INTERVAL " + expiryInDays + " DAY)>=NOW()" : "")
                .append(params != null && params.containsKey("Editable") ? " and DATE_ADD(`bankwithdraws`.`DateTime`,INTERVAL " + expiryInDays + " DAY)>=NOW()" : "")
                .append(params != null && params.containsKey("orderby") ? " order by `ID` asc" : "");
        return sql.toString();
    }

    public static String buildBankedCashQuery(String expiryInDays, Map<String, String> params) {
        StringBuilder sql = new StringBuilder();
        sql.append("  `bankedcash` . * , ")
                .append("DATE_ADD(`bankedcash`.`DateTime`,INTERVAL " + expiryInDays + " DAY)>=NOW() as `Editable`")
                .append(", `bankacc`.`BankName`, `bankacc`.`AccName`, `bankacc`.`AccNumber`,`bankacc`.`AccType` ")
                .append("FROM `bankedcash` , `bankacc`")
                .append("WHERE `bankedcash`.`BankAccID` = `bankacc`.`ID`")
                .append(params != null && params.containsKey("ID") ? " and `bankedcash`.`ID`='" + params.get("ID") + "'" : "")
                .append(params != null && params.containsKey("BankAccID") ? " and `bankedcash`.`BankAccID`='" + params.get("BankAccID") + "'" : "")
                .append(params != null && params.containsKey("UserID") ? " and `bankedcash`.`UserID`='" + params.get("UserID") + "'" : "")
                .append(params != null && params.containsKey("RegBy") ? " and `bankedcash`.`RegBy`='" + params.get("RegBy") + "'" : "")
                .append(params != null && params.containsKey("LocationID") ? " and `bankedcash`.`LocationID`='" + params.get("LocationID") + "'" : "")
                .append(params != null && params.containsKey("Currency") ? " and `bankedcash`.`Currency`='" + params.get("Currency") + "'" : "")
                .append(params != null && params.containsKey("startDate") ? " and `bankedcash`.`" + params.get("DateObject") + "` BETWEEN '" + params.get("startDate") + "' AND '" + params.get("stopDate") + "'" : "")
                .append(params != null && params.containsKey("Amount") ? " and `bankedcash`.`Amount`  LIKE '%" + params.get("Amount") + "%'" : "")
                .append(params != null && params.containsKey("Notes") ? " and `bankedcash`.`Notes`  LIKE '%" + params.get("Notes") + "%'" : "")
                .append(params != null && params.containsKey("RefNo") ? " and `bankedcash`.`RefNo`  LIKE '%" + params.get("RefNo") + "%'" : "")
                .append(params != null && params.containsKey("BankBranch") ? " and `bankedcash`.`BankBranch`  LIKE '%" + params.get("BankBranch") + "%'" : "")
                .append(params != null && params.containsKey("Depositor") ? " and `bankedcash`.`Depositor`  LIKE '%" + params.get("Depositor") + "%'" : "")
                .append(params != null && params.containsKey("Editable") ? " and DATE_ADD(`bankedcash`.`DateTime`,INTERVAL " + expiryInDays + " DAY)>=NOW()" : "")
                .append(params != null && params.containsKey("orderby") ? " order by `ID` asc" : "");
        return sql.toString();
    }

    public static String buildProductsQuery(Map<String, String> params) {
        StringBuilder sql = new StringBuilder();
        sql.append("  `products` . *  ")
                .append(",`categories`.`Name` as `Category` ")
                .append(",`class`.`Name` as `Class`")
                .append(" FROM `products` , `categories`,`class`")
                .append("WHERE  `products`.`CategoryID` = `categories`.`CategoryID` and `products`.`ClassID` = `class`.`ClassID`")
                .append(params != null && params.containsKey("ID") ? " and `products`.`ID`='" + params.get("ID") + "'" : "")
                .append(params != null && params.containsKey("CategoryID") ? " and `products`.`CategoryID`='" + params.get("CategoryID") + "'" : "")
                .append(params != null && params.containsKey("ClassID") ? " and `products`.`ClassID`='" + params.get("ClassID") + "'" : "")
                .append(params != null && params.containsKey("ProductIDs") ? " and `products`.`ID` in(" + params.get("ProductIDs") + ")" : "")
                .append(params != null && params.containsKey("Status") ? " and `products`.`Status`='" + params.get("Status") + "'" : "")
                .append(params != null && params.containsKey("Price") ? " and `products`.`Price` LIKE '%" + params.get("Price") + "%'" : "")
                .append(params != null && params.containsKey("Name") ? " and `products`.`Name` LIKE '%" + params.get("Name") + "%'" : "")
                .append(params != null && params.containsKey("Barcode") ? " and `products`.`Barcode` LIKE '%" + params.get("Barcode") + "%'" : "")
                .append(params != null && params.containsKey("Description") ? " and `products`.`Description` LIKE '%" + params.get("Description") + "%'" : "")
                .append(params != null && params.containsKey("orderby") ? " order by `ID` asc" : "");
        return sql.toString();
    }

    public static String buildFixedAssetsQuery(Map<String, String> params) {
        StringBuilder sql = new StringBuilder();
        sql.append("    `fixedassets`.*")
                .append(",(YEAR(CURDATE())-YEAR(`DatePurchased`)) as `YearsSpent`")
                .append(",DATEDIFF(CURDATE(),`DatePurchased`) as `DaysSpent`")
                .append(",PERIOD_DIFF(DATE_FORMAT(CURDATE(),'%Y%m'),DATE_FORMAT(`DatePurchased`,'%Y%m')) as `MonthsSpent`")
                .append(",`off_locations`.`Name` as `OfficeLocation`, `depts`.`Name` as `Depts`  ")
                .append("FROM `fixedassets`, `off_locations` ,`depts` ")
                .append("where `fixedassets`.`LocationID` = `off_locations`.`ID` and `fixedassets`.`DeptID`=`depts`.`ID` ")
                .append(params != null && params.containsKey("ID") ? " and `fixedassets`.`ID`='" + params.get("ID") + "'" : "")
                .append(params != null && params.containsKey("IDs") ? " and `fixedassets`.`ID` in (" + params.get("IDs") + ")" : "")
                .append(params != null && params.containsKey("Status") ? " and `fixedassets`.`Status`='" + params.get("Status") + "'" : "")
                .append(params != null && params.containsKey("DeptID") ? " and `fixedassets`.`DeptID`='" + params.get("DeptID") + "'" : "")
                .append(params != null && params.containsKey("LocationID") ? " and `fixedassets`.`LocationID`='" + params.get("LocationID") + "'" : "")
                .append(params != null && params.containsKey("LocationID") ? " and `off_locations`.`ID` ='" + params.get("LocationID") + "'" : "")
                .append(params != null && params.containsKey("MakeModel") ? " and `fixedassets`.`MakeModel`  LIKE '%" + params.get("MakeModel") + "%'" : "")
                .append(params != null && params.containsKey("DatePurchased") ? " and `fixedassets`.`DatePurchased`  LIKE '%" + params.get("DatePurchased") + "%'" : "")
                .append(params != null && params.containsKey("UsefullLIfeSpanYears") ? " and `fixedassets`.`UsefullLIfeSpanYears`  LIKE '%" + params.get("UsefullLIfeSpanYears") + "%'" : "")
                .append(params != null && params.containsKey("CatalogNo") ? " and `fixedassets`.`CatalogNo`  LIKE '%" + params.get("CatalogNo") + "%'" : "")
                .append(params != null && params.containsKey("orderby") ? " order by `ID` asc" : "");
        return sql.toString();
    }

    public static String buildServicesQuery(Map<String, String> params) {
        StringBuilder sql = new StringBuilder();
        sql.append("    `services`.*")
                .append(",`suppliers`.`CompanyName` as `Supplier` ")
                .append(",LEFT(`suppliers`.`CompanyName`,20) as `SupplierName` FROM `services`,`suppliers` WHERE   `services`.`SupplierID`=`suppliers`.`ID`")
                .append(params != null && params.containsKey("ID") ? " and `services`.`ID`='" + params.get("ID") + "'" : "")
                .append(params != null && params.containsKey("SupplierID") ? " and `services`.`SupplierID`='" + params.get("SupplierID") + "'" : "")
                .append(params != null && params.containsKey("Supplier") ? " and `suppliers`.`CompanyName` LIKE '%" + params.get("Supplier") + "%'" : "")
                .append(params != null && params.containsKey("Status") ? " and `services`.`Status`='" + params.get("Status") + "'" : "")
                .append(params != null && params.containsKey("Price") ? " and `services`.`Price` LIKE '%" + params.get("Price") + "%'" : "")
                .append(params != null && params.containsKey("Name") ? " and `services`.`Name` LIKE '%" + params.get("Name") + "%'" : "")
                .append(params != null && params.containsKey("Description") ? " and `services`.`Description` LIKE '%" + params.get("Description") + "%'" : "")
                .append(params != null && params.containsKey("orderby") ? " order by `ID` asc" : "");
        return sql.toString();
    }

    public static String buildPettyCashQuery(Map<String, String> params) {
        StringBuilder sql = new StringBuilder();
        sql.append("  `pettycash`.*" + ", `off_locations`.`Name` as `OfficeLocation`, `depts`.`Name` as `Depts`  ,concat(`staff`.`Title`,IFNULL(concat(' ',`staff`.`FirstName`),''),' ',`staff`.`LastName`  ) as `FullName` FROM `pettycash`,`users`,`staff`, `off_locations` ,`depts` WHERe `pettycash`.`UserID`=`users`.`UID` and `users`.`StaffID`=`staff`.`ID` and `staff`.`LocationID` = `off_locations`.`ID` and `staff`.`DeptID`=`depts`.`ID` ")
                .append(params != null && params.containsKey("Enabled") ? " and `users`.`Enabled`='" + params.get("Enabled") + "'" : "")
                .append(params != null && params.containsKey("UID") ? " and `users`.`UID`='" + params.get("UID") + "'" : "")
                .append(params != null && params.containsKey("UIDs") ? " and `users`.`UID` in (" + params.get("UIDs") + ")" : "")
                .append(params != null && params.containsKey("StaffID") ? " and `users`.`StaffID` ='" + params.get("StaffID") + "'" : "")
                .append(params != null && params.containsKey("DeptID") ? " and `staff`.`DeptID`='" + params.get("DeptID") + "'" : "")
                .append(params != null && params.containsKey("Level") ? " and `staff`.`Level`='" + params.get("Level") + "'" : "")
                .append(params != null && params.containsKey("LocationID") ? " and `staff`.`LocationID`='" + params.get("LocationID") + "'" : "")
                .append(params != null && params.containsKey("LocationID") ? " and `off_locations`.`ID` ='" + params.get("LocationID") + "'" : "")
                .append(params != null && params.containsKey("MobileNumber") ? " and `staff`.`MobileNumber`  LIKE '%" + params.get("MobileNumber") + "%'" : "")
                .append(params != null && params.containsKey("FirstName") ? " and `staff`.`FirstName`  LIKE '%" + params.get("FirstName") + "%'" : "")
                .append(params != null && params.containsKey("LastName") ? " and `staff`.`LastName`  LIKE '%" + params.get("LastName") + "%'" : "")
                .append(params != null && params.containsKey("ExMail") ? " and `staff`.`ExMail`  LIKE '%" + params.get("ExMail") + "%'" : "")
                .append(params != null && params.containsKey("orderby") ? " order by `pettycash`.`UserID` asc" : "");
        return sql.toString();
    }

    public static String buildPettyCashItemQuery(String edittable, Map<String, String> params) {
        StringBuilder sql = new StringBuilder();
        sql.append("    `pettycashitem`.*")
                .append(", DATE_ADD(`pettycashitem`.`DateTime`,INTERVAL " + edittable + " DAY)>=NOW() as `Editable`")
                .append(expenseCategoryColumns())
                .append(" ,`off_locations`.`Name` as `OfficeLocation`")
                .append(" FROM `pettycashitem`, ")
                .append(expenseTablesFragment())
                .append(" ,`off_locations`")
                .append(" WHERE  `expense_subcategory`.`ID`=`pettycashitem`.`SubCategoryID`")
                .append(" and `pettycashitem`.`LocationID`=`off_locations`.`ID`")
                .append(expenseJoinCondition())
                .append(params != null && params.containsKey("ID") ? " and `pettycashitem`.`ID`='" + params.get("ID") + "'" : "")
                .append(params != null && params.containsKey("CategoryID") ? " and `pettycashitem`.`CategoryID`='" + params.get("CategoryID") + "'" : "")
                .append(params != null && params.containsKey("SubCategoryID") ? " and `pettycashitem`.`SubCategoryID`='" + params.get("SubCategoryID") + "'" : "")
                .append(params != null && params.containsKey("Type") ? " and `pettycashitem`.`Type`='" + params.get("Type") + "'" : "")
                .append(params != null && params.containsKey("UserID") ? " and `pettycashitem`.`UserID`='" + params.get("UserID") + "'" : "")
                .append(params != null && params.containsKey("LocationID") ? " and `pettycashitem`.`LocationID`='" + params.get("LocationID") + "'" : "")
                .append(params != null && params.containsKey("LocationID") ? " and `off_locations`.`ID` ='" + params.get("LocationID") + "'" : "")
                .append(params != null && params.containsKey("Currency") ? " and `pettycashitem`.`Currency`='" + params.get("Currency") + "'" : "")
                .append(params != null && params.containsKey("startDate") ? " and `pettycashitem`.`DateTime` BETWEEN '" + params.get("startDate") + "' AND '" + params.get("stopDate") + "'" : "")
                .append(params != null && params.containsKey("Purpose") ? " and `pettycashitem`.`Purpose`  LIKE '%" + params.get("Purpose") + "%'" : "")
                .append(params != null && params.containsKey("Editable") ? " and DATE_ADD(`pettycashitem`.`DateTime`,INTERVAL " + edittable + " DAY)>=NOW()" : "")
                .append(params != null && params.containsKey("orderby") ? " order by `ID` asc" : "");
        return sql.toString();
    }

    public static String buildPayrollScheduledItemsQuery(Map<String, String> params) {
        StringBuilder sql = new StringBuilder();
        sql.append("    `payrollscheduleditems`.*")
                .append(",`payrollitems`.`Name`  ")
                .append(",concat(`staff`.`Title`,IFNULL(concat(' ',`staff`.`FirstName`),''),' ',`staff`.`LastName`  ) as `FullName` ")
                .append(" ,`staff`.`PFA` ")
                .append(" ,`staff`.`PSA` ")
                .append(" ,`staff`.`BankName` ")
                .append(" ,`staff`.`BankAccount` ")
                .append(" ,`staff`.`SortCode`")
                .append(" FROM `payrollscheduleditems`,`payrollitems`,`staff` ")
                .append(" WHERE   `payrollscheduleditems`.`StaffID`=`staff`.`ID` and `payrollscheduleditems`.`ItemID`=`payrollitems`.`ID`")
                .append(params != null && params.containsKey("Status") ? " and `payrollscheduleditems`.`Status`='" + params.get("Status") + "'" : "")
                .append(params != null && params.containsKey("ItemID") ? " and `payrollscheduleditems`.`ItemID`='" + params.get("ItemID") + "'" : "")
                .append(params != null && params.containsKey("StaffID") ? " and `payrollscheduleditems`.`StaffID`='" + params.get("StaffID") + "'" : "")
                .append(params != null && params.containsKey("UserID") ? " and `payrollscheduleditems`.`UserID`='" + params.get("UserID") + "'" : "")
                .append(params != null && params.containsKey("startDate") ? " and `payrollscheduleditems`.`" + params.get("DateObject") + "` BETWEEN '" + params.get("startDate") + "' AND '" + params.get("stopDate") + "'" : "")
                .append(params != null && params.containsKey("Remark") ? " and `payrollscheduleditems`.`Remark`  LIKE '%" + params.get("Remark") + "%'" : "")
                .append(params != null && params.containsKey("Level") ? " and `staff`.`Level`='" + params.get("Level") + "'" : "")
                .append(params != null && params.containsKey("LocationID") ? " and `staff`.`LocationID`='" + params.get("LocationID") + "'" : "")
                .append(params != null && params.containsKey("MobileNumber") ? " and `staff`.`MobileNumber`  LIKE '%" + params.get("MobileNumber") + "%'" : "")
                .append(params != null && params.containsKey("FirstName") ? " and `staff`.`FirstName`  LIKE '%" + params.get("FirstName") + "%'" : "")
                .append(params != null && params.containsKey("LastName") ? " and `staff`.`LastName`  LIKE '%" + params.get("LastName") + "%'" : "")
                .append(params != null && params.containsKey("ExMail") ? " and `staff`.`ExMail`  LIKE '%" + params.get("ExMail") + "%'" : "")
                .append(params != null && params.containsKey("orderby") ? " order by `ID` asc" : "");
        return sql.toString();
    }

    public static String buildPayrollSchedulesQuery(Map<String, String> params) {
        StringBuilder sql = new StringBuilder();
        sql.append("    `payrollschedules`.* ")
                .append(" ,concat(`staff`.`Title`,IFNULL(concat(' ',`staff`.`FirstName`),''),' ',`staff`.`LastName`  ) as `FullName` ")
                .append(" ,`staff`.`PFA` ")
                .append(" ,`staff`.`PSA` ")
                .append(" ,`staff`.`BankName` ")
                .append(" ,`staff`.`BankAccount` ")
                .append(" ,`staff`.`SortCode`")
                .append(" FROM `payrollschedules`,`staff` ")
                .append(" WHERE   `payrollschedules`.`StaffID`=`staff`.`ID`")
                .append(params != null && params.containsKey("UserID") ? " and `payrollschedules`.`UserID`='" + params.get("UserID") + "'" : "")
                .append(params != null && params.containsKey("StaffID") ? " and `payrollschedules`.`StaffID`='" + params.get("StaffID") + "'" : "")
                .append(params != null && params.containsKey("startDate") ? " and `payrollschedules`.`DateTime` BETWEEN '" + params.get("startDate") + "' AND '" + params.get("stopDate") + "'" : "")
                .append(params != null && params.containsKey("orderby") ? " order by `ID` asc" : "");
        return sql.toString();
    }

    public static String buildActLogQuery(Map<String, String> params) {
        StringBuilder sql = new StringBuilder();
        sql.append("  `act_log`.*" + ", TIME_TO_SEC(TIMEDIFF(`act_log`.`FinishTime`,`act_log`.`StartTime`)) as `Duration` ")
                .append(" ,concat(`staff`.`Title`,IFNULL(concat(' ',`staff`.`FirstName`),''),' ',`staff`.`LastName`  ) as `StaffName`")
                .append(" FROM `act_log`,`users`,`staff` ")
                .append(" where `act_log`.`UserID`=`users`.`UID` and  `users`.`StaffID`=`staff`.`ID`")
                .append(params != null && params.containsKey("LocationID") ? " and `act_log`.`LocationID`='" + params.get("LocationID") + "'" : "")
                .append(params != null && params.containsKey("UserID") ? " and `act_log`.`UserID`='" + params.get("UserID") + "'" : "")
                .append(params != null && params.containsKey("Event") ? " and `act_log`.`Event`  LIKE '%" + params.get("Event") + "%'" : "")
                .append(params != null && params.containsKey("IP") ? " and `act_log`.`IP`  LIKE '%" + params.get("IP") + "%'" : "")
                .append(params != null && params.containsKey("SystemName") ? " and `act_log`.`SystemName`  LIKE '%" + params.get("SystemName") + "%'" : "")
                .append(params != null && params.containsKey("nolg") ? " and   `act_log`.`Event` NOT LIKE '%Logged In%' and   `act_log`.`Event` NOT LIKE '%Logged Out%'" : "")
                .append(params != null && params.containsKey("startDate") ? " and `act_log`.`DateTime` BETWEEN '" + params.get("startDate") + "' AND '" + params.get("stopDate") + "'" : "")
                .append(params != null && params.containsKey("orderby") ? " order by `ID` asc" : "");
        return sql.toString();
    }

    public static String buildProductRequirementsQuery(Map<String, String> params) {
        StringBuilder sql = new StringBuilder();
        sql.append("  `prodrequirements`.*,`products`.`Name`")
                .append(",`products`.`Measure` ")
                .append(" FROM `prodrequirements`,`products` where   `products`.`ID`=`prodrequirements`.`ProductID`")
                .append(params != null && params.containsKey("ProductID") ? " and `prodrequirements`.`ProductID`='" + params.get("ProductID") + "'" : "")
                .append(params != null && params.containsKey("Name") ? " and `products`.`Name`  LIKE '%" + params.get("Name") + "%'" : "")
                .append(params != null && params.containsKey("orderby") ? " order by `ProductID` asc" : "");
        return sql.toString();
    }
}
