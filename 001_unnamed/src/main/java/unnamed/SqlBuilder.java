package unnamed;

import java.util.Map;

public class SqlBuilder {

    public static boolean enabled = true;

    // ========= MODULE QUERIES =========

    public static String moduleMenuQuery() {
        return "  `modules`.*  , `modulegroup`.`Description` AS `GroupDescription` ,  " +
                "`modulemenu`.`Label` AS `GroupMenuLabel` , `modulemenu`.`ID` AS `GroupMenuID`, `modulegroup`.`GroupLabel` FROM\t`modules`,`modulegroup`,`modulemenu` " +
                "where `modules`.`GID`=`modulegroup`.`ID` and `modulegroup`.`MenuID` = `modulemenu`.`ID`";
    }

    public static String subModulesQuery() {
        return " `modules_sub`.`ID`  ,`modules_sub`.`ID` AS `SMID` ,`modules_sub`.`MID` , `modules_sub`.`Label` ," +
                "`modules_sub`.`URL` , `modules_sub`.`Target` , `modules_sub`.`Title`,`modules_sub`.`Icon`, `modules_sub`.`AllowMultiple`," +
                "`modules`.`GID` ,`modules`.`Name` ,`modules`.`Position` ,`modules`.`PrivilegeType` ," +
                "`modulegroup`.`Description` AS `GroupDescription` ," +
                "`modulemenu`.`Label` AS `GroupMenuLabel` ," +
                "`modulemenu`.`ID` AS `GroupMenuID`,`modulegroup`.`GroupLabel` FROM  " +
                "`modules_sub`,`modules`,`modulegroup`,`modulemenu` " +
                "WHERE `modules`.`ID` = `modules_sub`.`MID` and `modules`.`GID`=`modulegroup`.`ID` and `modulegroup`.`MenuID` = `modulemenu`.`ID`";
    }

    // ========= COMMON PARTS SHARED BY MULTIPLE QUERIES =========

    public static String expenseCategoryColumns() {
        return " ,`expense_subcategory`.`Name` as `SubCategory`,`expense_category`.`Name` as `Category`";
    }

    public static String expenseCategoryTables() {
        return "  `expense_subcategory`,`expense_category`";
    }

    public static String expenseCategoryJoin() {
        return "  and `expense_category`.`ID`=`expense_subcategory`.`CategoryID`";
    }

    // ========= USERS & STAFF =========

    public static String usersQuery(Map<String, String> parameters) {
        return "    `users`.`UID` ,`users`.`Access` ,`users_cust`.`DailyReportItems` ," +
                "`staff`.`MobileNumber`   ,concat(`staff`.`Title`,IFNULL(concat(' ',`staff`.`FirstName`),''),' ',`staff`.`LastName`  ) as `FullName`,`staff`.`Title` ,`staff`.`FirstName` ,`staff`.`LastName` ," +
                "`staff`.`ExMail`  " +
                "FROM `users`,`users_cust`,`staff` " +
                "where `users`.`UID`=`users_cust`.`ID` and `users`.`StaffID`=`staff`.`ID` " +
                (parameters != null && parameters.containsKey("Enabled") ? " and `users`.`Enabled`='" + parameters.get("Enabled") + "'" : "") +
                (parameters != null && parameters.containsKey("UID") ? " and `users`.`UID`='" + parameters.get("UID") + "'" : "") +
                (parameters != null && parameters.containsKey("UserID") ? " and `users`.`UID`='" + parameters.get("UserID") + "'" : "") +
                (parameters != null && parameters.containsKey("UIDs") ? " and `users`.`UID` in (" + parameters.get("UIDs") + ")" : "") +
                (parameters != null && parameters.containsKey("StaffID") ? " and `users`.`StaffID` ='" + parameters.get("StaffID") + "'" : "") +
                (parameters != null && parameters.containsKey("LocationID") ? " and `staff`.`LocationID`='" + parameters.get("LocationID") + "'" : "") +
                (parameters != null && parameters.containsKey("MobileNumber") ? " and `staff`.`MobileNumber`  LIKE '%" + parameters.get("MobileNumber") + "%'" : "") +
                (parameters != null && parameters.containsKey("FirstName") ? " and `staff`.`FirstName`  LIKE '%" + parameters.get("FirstName") + "%'" : "") +
                (parameters != null && parameters.containsKey("LastName") ? " and `staff`.`LastName`  LIKE '%" + parameters.get("LastName") + "%'" : "") +
                (parameters != null && parameters.containsKey("orderby") ? " order by `UID` asc" : "");
    }

    public static String userDetailsQuery(Map<String, String> parameters) {
        return "    `users`.*,`staff`.*, `off_locations`.`Name` as `OfficeLocation`, `depts`.`Name` as `Depts`, " +
                " `level`.`Description` as `LevelDescription`  ,concat(`staff`.`Title`,IFNULL(concat(' ',`staff`.`FirstName`),''),' ',`staff`.`LastName`  ) as `FullName` ,(CURRENT_TIME>=`AccessStartTime` and CURRENT_TIME <=`AccessEndTime`) as `AccessTimeValid`,concat(',',`AccessDays`,',') " +
                "like concat('%,',WEEKDAY(CURDATE()),',%') as `AccessDayValid` " +
                "FROM `users`,`staff`, `off_locations` ,`depts`,`level` " +
                "where `users`.`StaffID`=`staff`.`ID` and `staff`.`LocationID` = `off_locations`.`ID` and `staff`.`DeptID`=`depts`.`ID`  and `staff`.`Level`=`level`.`ID`" +
                (parameters != null && parameters.containsKey("AccessGroupID") ? " and `users`.`AccessGroupID`='" + parameters.get("AccessGroupID") + "'" : "") +
                (parameters != null && parameters.containsKey("Enabled") ? " and `users`.`Enabled`='" + parameters.get("Enabled") + "'" : "") +
                (parameters != null && parameters.containsKey("UID") ? " and `users`.`UID`='" + parameters.get("UID") + "'" : "") +
                (parameters != null && parameters.containsKey("UIDs") ? " and `users`.`UID` in (" + parameters.get("UIDs") + ")" : "") +
                (parameters != null && parameters.containsKey("StaffID") ? " and `users`.`StaffID` ='" + parameters.get("StaffID") + "'" : "") +
                (parameters != null && parameters.containsKey("DeptID") ? " and `staff`.`DeptID`='" + parameters.get("DeptID") + "'" : "") +
                (parameters != null && parameters.containsKey("Level") ? " and `staff`.`Level`='" + parameters.get("Level") + "'" : "") +
                (parameters != null && parameters.containsKey("LocationID") ? " and `staff`.`LocationID`='" + parameters.get("LocationID") + "'" : "") +
                (parameters != null && parameters.containsKey("LocationID") ? " and `off_locations`.`ID` ='" + parameters.get("LocationID") + "'" : "") +
                (parameters != null && parameters.containsKey("MobileNumber") ? " and `staff`.`MobileNumber`  LIKE '%" + parameters.get("MobileNumber") + "%'" : "") +
                (parameters != null && parameters.containsKey("FirstName") ? " and `staff`.`FirstName`  LIKE '%" + parameters.get("FirstName") + "%'" : "") +
                (parameters != null && parameters.containsKey("LastName") ? " and `staff`.`LastName`  LIKE '%" + parameters.get("LastName") + "%'" : "") +
                (parameters != null && parameters.containsKey("ExMail") ? " and `staff`.`ExMail`  LIKE '%" + parameters.get("ExMail") + "%'" : "") +
                (parameters != null && parameters.containsKey("orderby") ? " order by `UID` asc" : "");
    }

    public static String staffQuery(Map<String, String> parameters) {
        return "    `staff`.*, `staff_cust`.*  ,concat(`staff`.`Title`,IFNULL(concat(' ',`staff`.`FirstName`),''),' ',`staff`.`LastName`  ) as `FullName`," +
                "(`DateOfBirth` is NOT NULL and DAYOFMONTH(`DateOfBirth`)=DAYOFMONTH(NOW())  and MONTH(`DateOfBirth`)=MONTH(NOW())) as `TodayIsBirthDay`," +
                "`off_locations`.`Name` as `OfficeLocation`, `depts`.`Name` as `Depts`,  `level`.`Description` as `LevelDescription` " +
                "FROM `staff`,`staff_cust`, `off_locations` ,`depts`,`level` " +
                "where `staff`.`ID` = `staff_cust`.`__ID` and  `staff`.`LocationID` = `off_locations`.`ID` and `staff`.`DeptID`=`depts`.`ID`  and `staff`.`Level`=`level`.`ID`" +
                (parameters != null && parameters.containsKey("ID") ? " and `staff`.`ID`='" + parameters.get("ID") + "'" : "") +
                (parameters != null && parameters.containsKey("IDs") ? " and `staff`.`ID` in (" + parameters.get("IDs") + ")" : "") +
                (parameters != null && parameters.containsKey("Status") ? " and `staff`.`Status`='" + parameters.get("Status") + "'" : "") +
                (parameters != null && parameters.containsKey("DeptID") ? " and `staff`.`DeptID`='" + parameters.get("DeptID") + "'" : "") +
                (parameters != null && parameters.containsKey("Level") ? " and `staff`.`Level`='" + parameters.get("Level") + "'" : "") +
                (parameters != null && parameters.containsKey("LocationID") ? " and `staff`.`LocationID`='" + parameters.get("LocationID") + "'" : "") +
                (parameters != null && parameters.containsKey("LocationID") ? " and `off_locations`.`ID` ='" + parameters.get("LocationID") + "'" : "") +
                (parameters != null && parameters.containsKey("MobileNumber") ? " and `staff`.`MobileNumber`  LIKE '%" + parameters.get("MobileNumber") + "%'" : "") +
                (parameters != null && parameters.containsKey("FirstName") ? " and `staff`.`FirstName`  LIKE '%" + parameters.get("FirstName") + "%'" : "") +
                (parameters != null && parameters.containsKey("LastName") ? " and `staff`.`LastName`  LIKE '%" + parameters.get("LastName") + "%'" : "") +
                (parameters != null && parameters.containsKey("ExMail") ? " and `staff`.`ExMail`  LIKE '%" + parameters.get("ExMail") + "%'" : "") +
                (parameters != null && parameters.containsKey("orderby") ? " order by `ID` asc" : "");
    }

    public static String staffBirthdayQuery(Map<String, String> parameters) {
        return "  `staff`.`ID`   ,concat(`staff`.`Title`,IFNULL(concat(' ',`staff`.`FirstName`),''),' ',`staff`.`LastName`  ) as `FullName`," +
                "`depts`.`Name` as `Depts`,DATE_FORMAT(`DateOfBirth`,'%D %b') as `DayOfBirth`,DAYOFMONTH(`DateOfBirth`) as `Day` " +
                "FROM `staff`, `depts` " +
                "where  `staff`.`DeptID`=`depts`.`ID`  and `DateOfBirth` is NOT NULL  and `DateOfBirth` like  '%-" +
                parameters.get("Month") + "-%'" +
                "  and `DateOfBirth` not like  '%-" + parameters.get("MonthDay") + "%'" +
                (parameters != null && parameters.containsKey("ID") ? " and `staff`.`ID`='" + parameters.get("ID") + "'" : "") +
                (parameters != null && parameters.containsKey("IDs") ? " and `staff`.`ID` in (" + parameters.get("IDs") + ")" : "") +
                (parameters != null && parameters.containsKey("Status") ? " and `staff`.`Status`='" + parameters.get("Status") + "'" : "") +
                (parameters != null && parameters.containsKey("DeptID") ? " and `staff`.`DeptID`='" + parameters.get("DeptID") + "'" : "") +
                (parameters != null && parameters.containsKey("Level") ? " and `staff`.`Level`='" + parameters.get("Level") + "'" : "") +
                (parameters != null && parameters.containsKey("LocationID") ? " and `staff`.`LocationID`='" + parameters.get("LocationID") + "'" : "") +
                (parameters != null && parameters.containsKey("MobileNumber") ? " and `staff`.`MobileNumber`  LIKE '%" + parameters.get("MobileNumber") + "%'" : "") +
                (parameters != null && parameters.containsKey("FirstName") ? " and `staff`.`FirstName`  LIKE '%" + parameters.get("FirstName") + "%'" : "") +
                (parameters != null && parameters.containsKey("LastName") ? " and `staff`.`LastName`  LIKE '%" + parameters.get("LastName") + "%'" : "") +
                (parameters != null && parameters.containsKey("ExMail") ? " and `staff`.`ExMail`  LIKE '%" + parameters.get("ExMail") + "%'" : "") +
                "order by `Day` asc";
    }

    public static String staffBirthdayByDayQuery(Map<String, String> parameters) {
        return " `staff`.`ID`   ,concat(`staff`.`Title`,IFNULL(concat(' ',`staff`.`FirstName`),''),' ',`staff`.`LastName`  ) as `FullName`," +
                "`depts`.`Name` as `Depts`,DATE_FORMAT(`DateOfBirth`,'%D %b') as `DayOfBirth`,DAYOFMONTH(`DateOfBirth`) as `Day` " +
                "FROM `staff`, `depts` " +
                "where  `staff`.`DeptID`=`depts`.`ID`  and `DateOfBirth` is NOT NULL " +
                "  and `DateOfBirth` like  '%-" + parameters.get("MonthDay") + "'" +
                (parameters != null && parameters.containsKey("ID") ? " and `staff`.`ID`='" + parameters.get("ID") + "'" : "") +
                (parameters != null && parameters.containsKey("IDs") ? " and `staff`.`ID` in (" + parameters.get("IDs") + ")" : "") +
                (parameters != null && parameters.containsKey("Status") ? " and `staff`.`Status`='" + parameters.get("Status") + "'" : "") +
                (parameters != null && parameters.containsKey("DeptID") ? " and `staff`.`DeptID`='" + parameters.get("DeptID") + "'" : "") +
                (parameters != null && parameters.containsKey("Level") ? " and `staff`.`Level`='" + parameters.get("Level") + "'" : "") +
                (parameters != null && parameters.containsKey("LocationID") ? " and `staff`.`LocationID`='" + parameters.get("LocationID") + "'" : "") +
                (parameters != null && parameters.containsKey("MobileNumber") ? " and `staff`.`MobileNumber`  LIKE '%" + parameters.get("MobileNumber") + "%'" : "") +
                (parameters != null && parameters.containsKey("FirstName") ? " and `staff`.`FirstName`  LIKE '%" + parameters.get("FirstName") + "%'" : "") +
                (parameters != null && parameters.containsKey("LastName") ? " and `staff`.`LastName`  LIKE '%" + parameters.get("LastName") + "%'" : "") +
                (parameters != null && parameters.containsKey("ExMail") ? " and `staff`.`ExMail`  LIKE '%" + parameters.get("ExMail") + "%'" : "") +
                "order by `Day` asc";
    }

    // ========= EXPENSES & RECEIPTS =========

    public static String expenseSubcategoryQuery() {
        return "   `expense_subcategory`.*,`expense_category`.`Name` as `Category` FROM `expense_subcategory`, `expense_category` " +
                "where `expense_category`.`ID`=`expense_subcategory`.`CategoryID`";
    }

    public static String expensesQuery(String editMaxDays, Map<String, String> parameters) {
        return "    `expensies`.*, DATE_ADD(`expensies`.`DateTimeRegistered`,INTERVAL " + editMaxDays + " DAY)>=NOW() as `Editable`" +
                expenseCategoryColumns() +
                " ,`off_locations`.`Name` as `OfficeLocation`" +
                " FROM `expensies`, " + expenseCategoryTables() + " ,`off_locations`" +
                " WHERE  `expense_subcategory`.`ID`=`expensies`.`SubCategoryID`" +
                " and `expensies`.`LocationID`=`off_locations`.`ID`" +
                expenseCategoryJoin() +
                (parameters != null && parameters.containsKey("ID") ? " and `expensies`.`ID`='" + parameters.get("ID") + "'" : "") +
                (parameters != null && parameters.containsKey("CategoryID") ? " and `expensies`.`CategoryID`='" + parameters.get("CategoryID") + "'" : "") +
                (parameters != null && parameters.containsKey("SubCategoryID") ? " and `expensies`.`SubCategoryID`='" + parameters.get("SubCategoryID") + "'" : "") +
                (parameters != null && parameters.containsKey("Approved") ? " and `expensies`.`Approved`='" + parameters.get("Approved") + "'" : "") +
                (parameters != null && parameters.containsKey("UserID") ? " and `expensies`.`UserID`='" + parameters.get("UserID") + "'" : "") +
                (parameters != null && parameters.containsKey("LocationID") ? " and `expensies`.`LocationID`='" + parameters.get("LocationID") + "'" : "") +
                (parameters != null && parameters.containsKey("LocationID") ? " and `off_locations`.`ID` ='" + parameters.get("LocationID") + "'" : "") +
                (parameters != null && parameters.containsKey("Currency") ? " and `expensies`.`Currency`='" + parameters.get("Currency") + "'" : "") +
                (parameters != null && parameters.containsKey("FundFrom") ? " and `expensies`.`FundFrom`='" + parameters.get("FundFrom") + "'" : "") +
                (parameters != null && parameters.containsKey("Beneficiary") ? " and `expensies`.`Beneficiary`  LIKE '%" + parameters.get("Beneficiary") + "%'" : "") +
                (parameters != null && parameters.containsKey("startDate")
                        ? " and `expensies`.`" + parameters.get("DateObject") + "` BETWEEN '" + parameters.get("startDate") + "' AND '" + parameters.get("stopDate") + "'"
                        : "") +
                (parameters != null && parameters.containsKey("Purpose") ? " and `expensies`.`Purpose`  LIKE '%" + parameters.get("Purpose") + "%'" : "") +
                (parameters != null && parameters.containsKey("Editable") ? " and DATE_ADD(`expensies`.`DateTimeRegistered`,INTERVAL " + editMaxDays + " DAY)>=NOW()" : "") +
                (parameters != null && parameters.containsKey("orderby") ? " order by `ID` asc" : "");
    }

    /**
     * @param editMaxDays         number of days to allow editing
     * @param isAnonymousCustomer join the anonymous customers table (customers1) instead of customers
     * @param isDailyReceipt      generate query for daily receipts (receipts_d)
     */
    public static String receiptsQuery(String editMaxDays, boolean isAnonymousCustomer,
            boolean isDailyReceipt, Map<String, String> parameters) {
        final String t = isDailyReceipt ? "_d" : "";
        return "    `receipts" + t + "`.*" +
                // customer name part
                (isAnonymousCustomer
                        ? " ,`customers1`.`Name` as `CustomerNameFull`, LEFT(`customers1`.`Name`,20) as `CustomerName`"
                        : " ,LEFT(IF(LENGTH(`customers`.`CompanyName`)>0,`customers`.`CompanyName`,concat(`customers`.`Title`,IFNULL(concat(' ',`customers`.`FirstName`),''),' ',`customers`.`LastName`)),20) as `CustomerName`,"
                                +
                                "IF(LENGTH(`customers`.`CompanyName`)>0,`customers`.`CompanyName`,concat(`customers`.`Title`,IFNULL(concat(' ',`customers`.`FirstName`),''),' ',`customers`.`LastName`)) as `CustomerNameFull`  ")
                +
                ",`receipts" + t + "`.`Purpose` as `Notes`" +
                ", DATE_ADD(`receipts" + t + "`.`DateTimeWritten`,INTERVAL " + editMaxDays + " DAY)>=NOW() as `Editable`" +
                expenseCategoryColumns() +
                " ,`off_locations`.`Name` as `OfficeLocation`" +
                " FROM " + "`receipts" + t + "`" + "," +
                (isAnonymousCustomer ? "`customers1`" : " `customers`") + "," +
                expenseCategoryTables() + " ,`off_locations`" +
                " WHERE `expense_subcategory`.`ID`=`receipts" + t + "`.`SubCategoryID`" +
                " and `receipts" + t + "`.`LocationID`=`off_locations`.`ID`" +
                expenseCategoryJoin() +
                // anonymous customer logic
                (isAnonymousCustomer
                        ? " and `receipts" + t + "`.`CustomerID`=0 and `receipts" + t + "`.`CustomerIDA`=`customers1`.`ID`"
                        : " and `receipts" + t + "`.`CustomerID`=`customers`.`ID`") +
                // optional filters
                (parameters != null && parameters.containsKey("ID") ? " and `receipts" + t + "`.`ID`='" + parameters.get("ID") + "'" : "") +
                (parameters != null && parameters.containsKey("CategoryID") ? " and `receipts" + t + "`.`CategoryID`='" + parameters.get("CategoryID") + "'" : "") +
                (parameters != null && parameters.containsKey("SubCategoryID") ? " and `receipts" + t + "`.`SubCategoryID`='" + parameters.get("SubCategoryID") + "'" : "") +
                (parameters != null && parameters.containsKey("CustomerID") ? " and `receipts" + t + "`.`CustomerID`='" + parameters.get("CustomerID") + "'" : "") +
                (parameters != null && parameters.containsKey("LocationID") ? " and `receipts" + t + "`.`LocationID`='" + parameters.get("LocationID") + "'" : "") +
                (parameters != null && parameters.containsKey("LocationID") ? " and `off_locations`.`ID` ='" + parameters.get("LocationID") + "'" : "") +
                (parameters != null && parameters.containsKey("UserID") ? " and `receipts" + t + "`.`UserID`='" + parameters.get("UserID") + "'" : "") +
                (parameters != null && parameters.containsKey("Currency") ? " and `receipts" + t + "`.`Currency`='" + parameters.get("Currency") + "'" : "") +
                (parameters != null && parameters.containsKey("Amount") ? " and `receipts" + t + "`.`Amount` LIKE '%" + parameters.get("Amount") + "%'" : "") +
                (parameters != null && parameters.containsKey("Purpose") ? " and `receipts" + t + "`.`Purpose` LIKE '%" + parameters.get("Purpose") + "%'" : "") +
                (parameters != null && parameters.containsKey("PaymentMode") ? " and `receipts" + t + "`.`PaymentMode` ='" + parameters.get("PaymentMode") + "'" : "") +
                (parameters != null && parameters.containsKey("BankAccID") ? " and `receipts" + t + "`.`BankAccID`='" + parameters.get("BankAccID") + "'" : "") +
                (parameters != null && parameters.containsKey("BankBranch") ? " and `receipts" + t + "`.`BankBranch` LIKE '%" + parameters.get("BankBranch") + "%'" : "") +
                (parameters != null && parameters.containsKey("RefNo") ? " and `receipts" + t + "`.`RefNo` LIKE '%" + parameters.get("RefNo") + "%'" : "") +
                (isAnonymousCustomer && parameters != null && parameters.containsKey("AnonymousName") ? " and `customers1`.`Name` LIKE '%" + parameters.get("AnonymousName") + "%'" : "") +
                (parameters != null && parameters.containsKey("startDate")
                        ? " and `receipts" + t + "`.`" + parameters.get("DateObject") + "` BETWEEN '" +
                                parameters.get("startDate") + "' AND '" + parameters.get("stopDate") + "'"
                        : "") +
                (parameters != null && parameters.containsKey("Editable")
                        ? " and DATE_ADD(`receipts" + t + "`.`DateTimeWritten`,INTERVAL " + editMaxDays + " DAY)>=NOW()"
                        : "") +
                (parameters != null && parameters.containsKey("orderby") ? " order by `ID` asc" : "");
    }
}
