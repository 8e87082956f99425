/*
 * Builds the text of MySQL SELECT statements for lists and single records: each query method
 * returns the column list, the FROM tables and a WHERE clause, and the leading SELECT keyword is
 * not part of the result. The WHERE clause first ties the tables together by their ID columns.
 * Then each recognised key of the optional filter map adds its condition, so for most methods a
 * null or empty map gives the plain join, and an orderby key of any value appends a fixed order.
 * Shared fragments for expense categories and warehouses are spliced into several queries, and
 * where they are called the private helpers quoted, esc, columnName, inList and boolValue turn
 * filter values into literal or identifier text. Boolean arguments switch between the customers
 * and customers1 tables and between the plain and '_d' tables, and day counts passed as strings
 * are spliced into DATE_ADD intervals to compute an Editable flag. Nothing is kept between calls,
 * so the methods can be called in any order.
 */
package unnamed;

import java.util.HashMap;
import java.util.Map;

/**
 * All members are static and no method reads a field, so each result depends only on its
 * arguments. The many one-line methods that forward to another builder return exactly that
 * builder's text under a second name.
 */
public class SqlBuilder {

    public static boolean enabled = true;

    // ========= MODULE QUERIES =========

    public static String moduleMenuQuery() {
        // Joins each module to its group through modules.GID, and each group to its menu through
        // modulegroup.MenuID. The joins are comma joins whose WHERE conditions act as inner joins,
        // so a module whose group or menu row is missing is left out. The group and menu columns
        // get their own aliases (GroupDescription, GroupMenuLabel, GroupMenuID) so they can be
        // read apart from the modules.* columns in the same row. There is no argument, so the text
        // is the same on each call.
        return "  `modules`.*  , `modulegroup`.`Description` AS `GroupDescription` ,  " +
                "`modulemenu`.`Label` AS `GroupMenuLabel` , `modulemenu`.`ID` AS `GroupMenuID`, `modulegroup`.`GroupLabel` FROM\t`modules`,`modulegroup`,`modulemenu` " +
                "where `modules`.`GID`=`modulegroup`.`ID` and `modulegroup`.`MenuID` = `modulemenu`.`ID`";
    }

    /**
     * Lists sub-modules with columns of their parent module, group and menu. The chain runs
     * modules_sub.MID to modules.ID, then modules.GID to modulegroup.ID, then modulegroup.MenuID
     * to modulemenu.ID, and a break anywhere in it drops the sub-module. Unlike moduleMenuQuery,
     * the module columns are named one by one rather than taken with modules.*.
     */
    public static String subModulesQuery() {
        // The sub-module ID is selected twice, once as ID and once as SMID, so the same value can
        // be read under either name.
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
        // Column fragment that starts with a comma, so it can follow any column list. It names
        // both expense_subcategory and expense_category, so a query using it must also put
        // expenseCategoryTables in its FROM and expenseCategoryJoin in its WHERE. The two Name
        // columns are aliased SubCategory and Category because both tables call the column Name.
        return " ,`expense_subcategory`.`Name` as `SubCategory`,`expense_category`.`Name` as `Category`";
    }

    /**
     * Table fragment for the two expense category tables, with no comma at either end. Callers
     * write the comma before it (for example after `expensies`) and after it (before
     * `off_locations`).
     */
    public static String expenseCategoryTables() {
        return "  `expense_subcategory`,`expense_category`";
    }

    /**
     * Condition fragment that begins with 'and', so it has to follow a WHERE that already holds a
     * condition. It ties each subcategory to its category; the caller still ties its own row to
     * the subcategory through SubCategoryID.
     */
    public static String expenseCategoryJoin() {
        return "  and `expense_category`.`ID`=`expense_subcategory`.`CategoryID`";
    }

    // ========= USERS & STAFF =========

    public static String usersQuery(Map<String, String> parameters) {
        // Joins users to users_cust on UID = users_cust.ID and to staff on StaffID, so users
        // missing either row are absent. FullName relies on MySQL CONCAT returning NULL when any
        // part is NULL: IFNULL(concat(' ',FirstName),'') drops both the space and the name when
        // FirstName is NULL, so Title Mr, no first name and LastName Obi give 'Mr Obi'. UID and
        // UserID both test users.UID and are ANDed when both are given. UIDs goes into in (...) as
        // given, e.g. '3,7'. FirstName passes through esc, so O'Neil becomes O''Neil inside the
        // LIKE.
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
                (parameters != null && parameters.containsKey("FirstName") ? " and `staff`.`FirstName`  LIKE '%" + esc(parameters.get("FirstName")) + "%'" : "") +
                (parameters != null && parameters.containsKey("LastName") ? " and `staff`.`LastName`  LIKE '%" + parameters.get("LastName") + "%'" : "") +
                (parameters != null && parameters.containsKey("orderby") ? " order by `UID` asc" : "");
    }

    /**
     * Returns the same text as usersQuery for the same map.
     */
    public static String userQuery(Map<String, String> parameters) { return usersQuery(parameters); }

    /**
     * Values come from a Map of any value type and are placed in the text by string concatenation,
     * so each value's toString is used and a key mapped to null yields the word null in quotes.
     * The joins to staff, office location, department and level are inner joins, so a user missing
     * any of these rows is not returned. AccessTimeValid is 1 when the database's current time
     * lies between AccessStartTime and AccessEndTime, with both ends included.
     */
    public static String userDetailsQuery(Map<String, ?> parameters) {
        // AccessDayValid wraps AccessDays in commas and looks for the current WEEKDAY between
        // commas; MySQL numbers Monday 0 through Sunday 6. With AccessDays '0,1,2,3,4', the text
        // ',0,1,2,3,4,' matches '%,2,%' on a Wednesday, while '%,5,%' on a Saturday does not. The
        // outer commas let the first and last entries match like the middle ones. LocationID adds
        // a test on staff.LocationID and one on off_locations.ID, which agree through the join.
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

    /** The user's record with his user ID as `ID` (the pages print it as the user ID; users.* holds it as UID). */
    public static String userSelect(Map<String, ?> parameters) { return "    `users`.`UID` as `ID`," + userDetailsQuery(parameters); }

    /**
     * Returns staff rows with their staff_cust extension (joined on staff_cust.__ID), office
     * location, department and level; a staff member missing any of these is not returned.
     * TodayIsBirthDay is 1 only when DateOfBirth is set and its day and month equal today's. A
     * NULL birth date gives 0 through the IS NOT NULL test, and someone born on the leap day is
     * flagged only in years that have one.
     */
    public static String staffQuery(Map<String, ?> parameters) {
        // IDs is inserted into in (...) exactly as given, so it must already be a comma-separated
        // list of SQL values such as '4,9'. The LIKE filters wrap their value in %, giving a
        // substring match: FirstName 'an' matches both Dan and Ann. A key whose value is null
        // still adds its condition, comparing against the text 'null'. orderby sorts by ID
        // whatever value it holds.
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

    /**
     * Lists staff whose birthday falls in a given month but not on a given day, by matching the
     * YYYY-MM-DD text of DateOfBirth with LIKE. Month and MonthDay are read without a presence or
     * null check on the map, so the map must be non-null and supply both. A missing one turns into
     * the text null inside the pattern.
     */
    public static String staffBirthdayQuery(Map<String, String> parameters) {
        // With Month '03', the pattern '%-03-%' matches a birth date in March; with MonthDay
        // '03-15', NOT LIKE '%-03-15%' removes those born on the fifteenth. Month must be
        // zero-padded, since '3' gives '%-3-%', which no YYYY-MM-DD text contains. DayOfBirth is
        // formatted with '%D %b', e.g. '15th Mar', and rows are ordered by day of month whether or
        // not an orderby key is present.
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

    /**
     * Lists staff born exactly on MonthDay in any year. The pattern '%-' plus MonthDay has no
     * trailing %, so '03-15' matches only text ending in -03-15. As in staffBirthdayQuery,
     * MonthDay is read before the map is checked for null, so the map must be non-null. The other
     * keys are the same optional staff filters.
     */
    public static String staffBirthdayByDayQuery(Map<String, String> parameters) {
        // DayOfBirth and Day are computed as in staffBirthdayQuery. All rows here share one month
        // and day, so Day is equal for every row and the final order by leaves their order to the
        // database.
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
        // Returns every expense subcategory with its category's name as Category. A subcategory
        // whose CategoryID matches no category is left out by the join. No filters are accepted.
        return "   `expense_subcategory`.*,`expense_category`.`Name` as `Category` FROM `expense_subcategory`, `expense_category` " +
                "where `expense_category`.`ID`=`expense_subcategory`.`CategoryID`";
    }

    /**
     * editMaxDays is spliced into INTERVAL ... DAY as text, so it has to read as a number of days.
     * Editable is 1 while DateTimeRegistered plus that many days has not yet passed. With
     * editMaxDays '3', an expense registered two days ago gives 1 and one registered four days ago
     * gives 0. When the Editable key is present, the same expression is repeated in the WHERE so
     * that only rows still editable are kept.
     */
    public static String expensesQuery(String editMaxDays, Map<String, String> parameters) {
        // Each expense row is joined to its subcategory (and, through expenseCategoryJoin, to the
        // category) and to its office location. For the date range only startDate is checked.
        // DateObject goes through columnName, so it stays one backtick-quoted column name;
        // startDate and stopDate go through esc, and BETWEEN includes both ends. Beneficiary also
        // passes through esc before its LIKE. orderby sorts by ID.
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
                (parameters != null && parameters.containsKey("Beneficiary") ? " and `expensies`.`Beneficiary`  LIKE '%" + esc(parameters.get("Beneficiary")) + "%'" : "") +
                (parameters != null && parameters.containsKey("startDate")
                        ? " and `expensies`.`" + columnName(parameters.get("DateObject")) + "` BETWEEN '" + esc(parameters.get("startDate")) + "' AND '" + esc(parameters.get("stopDate")) + "'"
                        : "") +
                (parameters != null && parameters.containsKey("Purpose") ? " and `expensies`.`Purpose`  LIKE '%" + parameters.get("Purpose") + "%'" : "") +
                (parameters != null && parameters.containsKey("Editable") ? " and DATE_ADD(`expensies`.`DateTimeRegistered`,INTERVAL " + editMaxDays + " DAY)>=NOW()" : "") +
                (parameters != null && parameters.containsKey("orderby") ? " order by `ID` asc" : "");
    }

    /**
     * Returns expensesQuery's text for the same day count and filters.
     */
    public static String fromTemplate(String editMaxDays, Map<String, String> parameters) { return expensesQuery(editMaxDays, parameters); }

    /**
     * @param editMaxDays         number of days to allow editing
     * @param isAnonymousCustomer join the anonymous customers table (customers1) instead of customers
     * @param isDailyReceipt      generate query for daily receipts (receipts_d)
     */
    public static String receiptsQuery(String editMaxDays, boolean isAnonymousCustomer,
            boolean isDailyReceipt, Map<String, String> parameters) {
        // t is '_d' for daily receipts and empty otherwise. Every table reference below is built
        // as receipts+t, so the select list, FROM, joins and filters all name the same table,
        // receipts or receipts_d.
        final String t = isDailyReceipt ? "_d" : "";
        // In anonymous mode the customer comes from customers1 through CustomerIDA, and the
        // receipt must have CustomerID 0; otherwise customers is joined on CustomerID.
        // AnonymousName is added only in anonymous mode, because only then is customers1 in FROM.
        // CustomerNameFull is CompanyName when non-empty, else Title, optional FirstName and
        // LastName; CustomerName is its first 20 characters, so 'Northern Supplies Limited'
        // becomes 'Northern Supplies Li'. Purpose is also returned as Notes, Editable counts
        // editMaxDays from DateTimeWritten, and DateObject is used as the column name as given.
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



    // Builds the column list, tables and conditions of a proforma invoice query; filters may be null
    public static String proformaInvoiceQuery(String days, boolean anonymous,Map<String, String> filters) {filters = quoted(filters); return (""
            + "    `invoicep`.*"
       
            + (anonymous ? 
            		" ,`customers1`.`Name` as `CustomerNameFull` "
            		+ ", LEFT(`customers1`.`Name`,20) as `CustomerName`"
            		:" ,LEFT(IF(LENGTH(`customers`.`CompanyName`)>0,`customers`.`CompanyName`,concat(`customers`.`Title`,IFNULL(concat(' ',`customers`.`FirstName`),''),' ',`customers`.`LastName`)),20) as `CustomerName` "
            		+ ",IF(LENGTH(`customers`.`CompanyName`)>0,`customers`.`CompanyName`,concat(`customers`.`Title`,IFNULL(concat(' ',`customers`.`FirstName`),''),' ',`customers`.`LastName`)) as `CustomerNameFull`")
            		
            + " , DATE_ADD(`invoicep`.`DateTime`,INTERVAL " + days + " DAY)>=NOW()"
            + " as `Editable`"
            + " ,`off_locations`.`Name`"
            + " as `OfficeLocation`"
            + ", `invoicep_cust`.*"
            + " FROM "
            + "`invoicep`,`invoicep_cust` "
         		+ (",")
            + (anonymous ? "`customers1`" : " `customers`")
            + " ,`off_locations`"
            + " WHERE "
            + " `invoicep`.`ID` = `invoicep_cust`.`__ID`"

            + " and `invoicep`.`LocationID`=`off_locations`.`ID`"
            + (anonymous ? 
            		" and `invoicep`.`CustomerID`=0 and `invoicep`.`CustomerIDA`=`customers1`.`ID`" 
            		: " and `invoicep`.`CustomerID`=`customers`.`ID`")
            + (filters!=null && filters.containsKey("ID") ? " and `invoicep`.`ID`='" + filters.get("ID")+"'": "")
            + (filters!=null && filters.containsKey("CustomerID") ? " and `invoicep`.`CustomerID`='" + filters.get("CustomerID")+"'": "")
            + (filters!=null && filters.containsKey("LocationID") ? " and `invoicep`.`LocationID`='" + filters.get("LocationID")+"'": "")
            + (filters!=null && filters.containsKey("LocationID") ? " and `off_locations`.`ID` ='" + filters.get("LocationID")+"'": "")
            + (filters!=null && filters.containsKey("UserID") ? " and `invoicep`.`UserID`='" + filters.get("UserID")+"'": "")
            + (filters!=null && filters.containsKey("Currency") ? " and `invoicep`.`Currency`='" + filters.get("Currency")+"'": "")
            + (filters!=null && filters.containsKey("Notes") ? " and `invoicep`.`Notes` LIKE '%" + filters.get("Notes")+"%'": "")
            + (filters!=null && filters.containsKey("Total") ? " and `invoicep`.`Total` LIKE '%" + filters.get("Total")+"%'": "")
            + (filters!=null && filters.containsKey("Vat") ? " and `invoicep`.`Vat` LIKE '%" + filters.get("Vat")+"%'": "")
         		
            + (filters!=null && filters.containsKey("Editable") ? " and DATE_ADD(`invoicep`.`DateTime`,INTERVAL " + days + " DAY)>=NOW()": "")
               
            + (anonymous && filters!=null && filters.containsKey("AnonymousName") ? " and `customers1`.`Name` LIKE '%" + filters.get("AnonymousName")+"%'": "")

            + (filters!=null && filters.containsKey("startDate") ? " and `invoicep`.`DateTime` BETWEEN '" + filters.get("startDate")+"' AND '"+filters.get("stopDate")+"'": "")
            + (filters!=null && filters.containsKey("orderby") ? " order by `ID` asc": "")
            );
    }

	// Service items of invoices joined with their participating staff
	public static String invoiceServiceItemQuery(String days,  boolean anonymous,Map<String, String> filters) {filters = quoted(filters); return (""
            + "    `servicesitems`.*,(`Qty`*`UnitPrice`)/`Participants` as `Allocation`"
                    + ",`Qty`*`UnitPrice`  as `Amount`"
                    + " , DATE_ADD(`invoice`.`DateTimeWritten`,INTERVAL " + days + " DAY)>=NOW() as `Editable`"
            + " ,`invoice`.`Supplied` "
            + " ,`invoice`.`Paid`>0 as `Paid` "
            + " ,`invoice`.`CustomerID` "
            + " ,`invoice`.`LocationID` "
           
            + " ,`invoice`.`DateTime` "
            + " ,`invoice`.`DateTimeWritten` "
            + " ,`invoice`.`DateTimeWritten_` "
            + " ,`invoice`.`Currency` "
            + " ,`invoice`.`ToGCRate` "
            
             + (anonymous ? " ,`customers1`.`Name` as `CustomerNameFull` "
             		+ ", LEFT(`customers1`.`Name`,20) as `CustomerName`"
             		:" ,LEFT(IF(LENGTH(`customers`.`CompanyName`)>0,`customers`.`CompanyName`,concat(`customers`.`Title`,IFNULL(concat(' ',`customers`.`FirstName`),''),' ',`customers`.`LastName`)),20) as `CustomerName` "
             		+ ",IF(LENGTH(`customers`.`CompanyName`)>0,`customers`.`CompanyName`,concat(`customers`.`Title`,IFNULL(concat(' ',`customers`.`FirstName`),''),' ',`customers`.`LastName`)) as `CustomerNameFull`")
            + " ,`serviceparticipants`.`ID` as `ParticipationID`"
            + " ,`serviceparticipants`.`StaffID` as `ParticipantID`"
            + " ,`serviceparticipants`.`Participants` "
             + " ,concat(`staff`.`FirstName`,' ', `staff`.`LastName`) as `StaffName`"
            + "  ,concat(LEFT(`staff`.`FirstName`,1),IFNULL(concat('.',LEFT(`staff`.`MiddleName`,1)),''),' ',`staff`.`LastName`  ) as `NickName`"
           
            +"  "        
            + " FROM "
            	+ "`invoice`"
            	+ ",`serviceparticipants` "
         		+ (",")
            + (anonymous ? "`customers1`" : " `customers`")
            	+ (",")
            	+ "`servicesitems` "
            	+(",")
            	+ "`staff` "
         		+ (" ,")
            + "`off_locations`"
            + " WHERE "
            + "  `invoice`.`LocationID`=`off_locations`.`ID`"

            + " and `servicesitems`.`InvoiceID` = `invoice`.`ID`"
            + " and `servicesitems`.`ID` = `serviceparticipants`.`SID`"
            + " and `serviceparticipants`.`StaffID` = `staff`.`ID`"
            
            + (anonymous ? 
            		" and `invoice`.`CustomerID`=0 and `invoice`.`CustomerIDA`=`customers1`.`ID`" 
            		: " and `invoice`.`CustomerID`=`customers`.`ID`")
        
            + (filters!=null && filters.containsKey("LocationID") ? " and `invoice`.`LocationID` ='" + filters.get("LocationID")+"'": "")
            + (filters!=null && filters.containsKey("LocationID") ? " and `off_locations`.`ID` ='" + filters.get("LocationID")+"'": "")
            
            + (filters!=null && filters.containsKey("ServiceID") ? " and `servicesitems`.`ServiceID` ='" + filters.get("ServiceID")+"'": "")
            + (filters!=null && filters.containsKey("ServiceIDs") ? " and `servicesitems`.`ServiceID` in(" + inList(filters.get("ServiceIDs"))+")": "")
            
            + (filters!=null && filters.containsKey("StaffID") ? " and `serviceparticipants`.`StaffID`='" + filters.get("StaffID")+"'": "")
            + (filters!=null && filters.containsKey("StaffIDs") ? " and `serviceparticipants`.`StaffID` in (" + inList(filters.get("StaffIDs"))+")": "")
            
        	
            + (filters!=null && filters.containsKey("InvoiceID") ? " and `invoice`.`ID` ='" + filters.get("InvoiceID")+"'": "")
            + (filters!=null && filters.containsKey("CustomerID") ? " and `invoice`.`CustomerID` ='" + filters.get("CustomerID")+"'": "")
            + (filters!=null && filters.containsKey("Supplied") ? " and `invoice`.`Supplied` ='" + filters.get("Supplied")+"'": "")
            + (filters!=null && filters.containsKey("Paid") ? " and (`invoice`.`ReceiptID`>0)=" + boolValue(filters.get("Paid"))+"": "")
            + (filters!=null && filters.containsKey("Currency") ? " and `invoice`.`Currency` ='" + filters.get("Currency")+"'": "")
            
            + (filters!=null && filters.containsKey("Note") ? " and `servicesitems`.`Note` LIKE '%" + filters.get("Note")+"%'": "")            
            + (anonymous && filters!=null && filters.containsKey("AnonymousName") ? " and `customers1`.`Name` LIKE '%" + filters.get("AnonymousName")+"%'": "")
            
            + (filters!=null && filters.containsKey("startDate") ? " and `invoice`.`"+columnName(filters.get("DateObject"))+"` BETWEEN '" + filters.get("startDate")+"' AND '"+filters.get("stopDate")+"'": "")
         		+ (filters!=null && filters.containsKey("Editable") ? " and DATE_ADD(`invoice`.`DateTimeWritten`,INTERVAL " + days + " DAY)>=NOW()": "")
         		
            + (filters!=null && filters.containsKey("orderby") ? " order by `ID` asc": "")
            );
    }
	
    // Service items of invoices with their Qty, Amount, discount percentage etc; archive selects the "_d" tables
    public static String serviceItemQuery(boolean anonymous,boolean archive,Map<String, String> filters) {filters = quoted(filters); return (""
            + "    `servicesitems" + ((archive)?"_d":"") + "`.*"
            + (anonymous ? " ,`customers1`.`Name` as `CustomerNameFull` "
            		+ ", LEFT(`customers1`.`Name`,20) as `CustomerName`"
            		:" ,LEFT(IF(LENGTH(`customers`.`CompanyName`)>0,`customers`.`CompanyName`,concat(`customers`.`Title`,IFNULL(concat(' ',`customers`.`FirstName`),''),' ',`customers`.`LastName`)),20) as `CustomerName` "
            		+ ",IF(LENGTH(`customers`.`CompanyName`)>0,`customers`.`CompanyName`,concat(`customers`.`Title`,IFNULL(concat(' ',`customers`.`FirstName`),''),' ',`customers`.`LastName`)) as `CustomerNameFull`")
            + ", (`Qty`*`UnitPrice` ) as `Amount` "
            	+ ", (`Qty`*`UnitPrice`*`ToGCRate` ) as `AmountGlobal` "
            	+ ",(`Discount` /(`Total`+`Vat`+`Discount`))*100 as `DPercent`"
            + " ,`services`.`Name` as `Service`"
            + ",`invoice" + ((archive)?"_d":"") + "`.`DateTime`"
            + ",`invoice" + ((archive)?"_d":"") + "`.`DateTimeWritten`"
            + ",`invoice" + ((archive)?"_d":"") + "`.`DateTime_`"
            + ",`invoice" + ((archive)?"_d":"") + "`.`DateTimeWritten_`"
            + ",`invoice" + ((archive)?"_d":"") + "`.`CustomerID`"
                    + ",`invoice" + ((archive)?"_d":"") + "`.`CustomerIDA`"
            + ",`invoice" + ((archive)?"_d":"") + "`.`Supplied`"
            + ",`invoice" + ((archive)?"_d":"") + "`.`Paid`>0 as `Paid`"
              + ",`invoice" + ((archive)?"_d":"") + "`.`Currency`"                      
             	+ ",`invoice" + ((archive)?"_d":"") + "`.`ToGCRate`"   
             + ",`invoice" + ((archive)?"_d":"") + "`.`LocationID`"
             + ",`invoice" + ((archive)?"_d":"") + "`.`UserID`"
            + "  "        
            + " ,`off_locations`.`Name`"
            + " as `OfficeLocation`"
            + " FROM "
            	+ "`invoice" + ((archive)?"_d":"") + "`"
            	+ (",")
            	+ "`servicesitems" + ((archive)?"_d":"") + "` "
         		+ (",")
            + (anonymous ? "`customers1`" : " `customers`")
            	+ (",")
            	+ "`services` "
         		+ (" ,")
            + "`off_locations`"
            + " WHERE "
            + "  `invoice" + ((archive)?"_d":"") + "`.`LocationID`=`off_locations`.`ID`"

            + " and `servicesitems" + ((archive)?"_d":"") + "`.`InvoiceID` = `invoice" + ((archive)?"_d":"") + "`.`ID`"
            + " and `servicesitems" + ((archive)?"_d":"") + "`.`ServiceID` = `services`.`ID`"
            
            + (anonymous ? 
            		" and `invoice" + ((archive)?"_d":"") + "`.`CustomerID`=0 and `invoice" + ((archive)?"_d":"") + "`.`CustomerIDA`=`customers1`.`ID`" 
            		: " and `invoice" + ((archive)?"_d":"") + "`.`CustomerID`=`customers`.`ID`")
            + (filters!=null && filters.containsKey("LocationID") ? " and `invoice" + ((archive)?"_d":"") + "`.`LocationID` ='" + filters.get("LocationID")+"'": "")
            + (filters!=null && filters.containsKey("LocationID") ? " and `off_locations`.`ID` ='" + filters.get("LocationID")+"'": "")
            
            + (filters!=null && filters.containsKey("ServiceID") ? " and `servicesitems" + ((archive)?"_d":"") + "`.`ServiceID` ='" + filters.get("ServiceID")+"'": "")
            + (filters!=null && filters.containsKey("ServiceID") ? " and `services`.`ID` ='" + filters.get("ServiceID")+"'": "")
            + (filters!=null && filters.containsKey("ServiceIDs") ? " and `servicesitems"  + ((archive)?"_d":"") + "`.`ServiceID` in(" + inList(filters.get("ServiceIDs"))+")": "")

            + (filters!=null && filters.containsKey("UserID") ? " and `invoice" + ((archive)?"_d":"") + "`.`UserID`='" + filters.get("UserID")+"'": "")
            
            + (filters!=null && filters.containsKey("InvoiceID") ? " and `servicesitems" + ((archive)?"_d":"") + "`.`InvoiceID` ='" + filters.get("InvoiceID")+"'": "")
            + (filters!=null && filters.containsKey("InvoiceID") ? " and `invoice" + ((archive)?"_d":"") + "`.`ID` ='" + filters.get("InvoiceID")+"'": "")
            + (filters!=null && filters.containsKey("CustomerID") ? " and `invoice" + ((archive)?"_d":"") + "`.`CustomerID` ='" + filters.get("CustomerID")+"'": "")
            + (filters!=null && filters.containsKey("Supplied") ? " and `invoice" + ((archive)?"_d":"") + "`.`Supplied` ='" + filters.get("Supplied")+"'": "")
            + (filters!=null && filters.containsKey("Paid") ? " and (`invoice" + ((archive)?"_d":"") + "`.`ReceiptID`>0)=" + boolValue(filters.get("Paid"))+"": "")
            + (filters!=null && filters.containsKey("Currency") ? " and `invoice"+ ((archive)?"_d":"") + "`.`Currency` ='" + filters.get("Currency")+"'": "")
            
            + (filters!=null && filters.containsKey("Note") ? " and `servicesitems" + ((archive)?"_d":"") + "`.`Note` LIKE '%" + filters.get("Note")+"%'": "")
            + (filters!=null && filters.containsKey("Qty") ? " and `servicesitems" + ((archive)?"_d":"") + "`.`Qty` LIKE '%" + filters.get("Qty")+"%'": "")
            + (filters!=null && filters.containsKey("UnitPrice") ? " and `servicesitems" + ((archive)?"_d":"") + "`.`UnitPrice` LIKE '%" + filters.get("UnitPrice")+"%'": "") 
                
            + (anonymous && filters!=null && filters.containsKey("AnonymousName") ? " and `customers1`.`Name` LIKE '%" + filters.get("AnonymousName")+"%'": "")

            + (filters!=null && filters.containsKey("startDate") ? " and `invoice" + ((archive)?"_d":"") + "`.`"+columnName(filters.get("DateObject"))+"` BETWEEN '" + filters.get("startDate")+"' AND '"+filters.get("stopDate")+"'": "")
            + (filters!=null && filters.containsKey("orderby") ? " order by `ID` asc": "")
            );
    }
	
    // Service items of proforma invoices with their Qty, Amount, discount percentage etc; archive selects the "_d" tables
    public static String proformaServiceItemQuery(boolean anonymous,boolean archive,Map<String, String> filters) {filters = quoted(filters); return (""
            + "    `servicesitemsp" + ((archive)?"_d":"") + "`.*"
            + " ,`servicesitemsp" + ((archive)?"_d":"") + "`.`ID` as `SIID`" // the list's ID and its order by
           
            + (anonymous ? " ,`customers1`.`Name` as `CustomerNameFull` "
            		+ ", LEFT(`customers1`.`Name`,20) as `CustomerName`"
            		:" ,LEFT(IF(LENGTH(`customers`.`CompanyName`)>0,`customers`.`CompanyName`,concat(`customers`.`Title`,IFNULL(concat(' ',`customers`.`FirstName`),''),' ',`customers`.`LastName`)),20) as `CustomerName` "
            		+ ",IF(LENGTH(`customers`.`CompanyName`)>0,`customers`.`CompanyName`,concat(`customers`.`Title`,IFNULL(concat(' ',`customers`.`FirstName`),''),' ',`customers`.`LastName`)) as `CustomerNameFull`")
            		
            + ", (`Qty`*`UnitPrice` ) as `Amount` "
            	+ ", (`Qty`*`UnitPrice`*`ToGCRate` ) as `AmountGlobal` "
            	+ ",(`Discount` /(`Total`+`Vat`+`Discount`))*100 as `DPercent`"
            + " ,`services`.`Name` as `Service`"
            + ",`invoicep" + ((archive)?"_d":"") + "`.`DateTime`"
            + ",`invoicep" + ((archive)?"_d":"") + "`.`DateTime_`"
            + ",`invoicep" + ((archive)?"_d":"") + "`.`CustomerID`"
                    + ",`invoicep" + ((archive)?"_d":"") + "`.`CustomerIDA`"
            + ",`invoicep" + ((archive)?"_d":"") + "`.`Currency`"                      
             	+ ",`invoicep" + ((archive)?"_d":"") + "`.`ToGCRate`"   
             + ",`invoicep" + ((archive)?"_d":"") + "`.`LocationID`"
             + ",`invoicep" + ((archive)?"_d":"") + "`.`UserID`"
            + "  "        
            + " ,`off_locations`.`Name`"
            + " as `OfficeLocation`"
            + " FROM "
            	+ "`invoicep" + ((archive)?"_d":"") + "`"
            	+ (",")
            	+ "`servicesitemsp" + ((archive)?"_d":"") + "` "
         		+ (",")
            + (anonymous ? "`customers1`" : " `customers`")
            	+ (",")
            	+ "`services` "
         		+ (" ,")
            + "`off_locations`"
            + " WHERE "
        
            + "  `invoicep" + ((archive)?"_d":"") + "`.`LocationID`=`off_locations`.`ID`"

            + " and `servicesitemsp" + ((archive)?"_d":"") + "`.`PInvoiceID` = `invoicep" + ((archive)?"_d":"") + "`.`ID`"
            + " and `servicesitemsp" + ((archive)?"_d":"") + "`.`ServiceID` = `services`.`ID`"
          
            + (anonymous ? 
            		" and `invoicep" + ((archive)?"_d":"") + "`.`CustomerID`=0 and `invoicep" + ((archive)?"_d":"") + "`.`CustomerIDA`=`customers1`.`ID`" 
            		: " and `invoicep" + ((archive)?"_d":"") + "`.`CustomerID`=`customers`.`ID`")
            + (filters!=null && filters.containsKey("LocationID") ? " and `invoicep" + ((archive)?"_d":"") + "`.`LocationID` ='" + filters.get("LocationID")+"'": "")
            + (filters!=null && filters.containsKey("LocationID") ? " and `off_locations`.`ID` ='" + filters.get("LocationID")+"'": "")
            
            + (filters!=null && filters.containsKey("ServiceID") ? " and `servicesitemsp" + ((archive)?"_d":"") + "`.`ServiceID` ='" + filters.get("ServiceID")+"'": "")
            + (filters!=null && filters.containsKey("ServiceID") ? " and `services`.`ID` ='" + filters.get("ServiceID")+"'": "")
            
            + (filters!=null && filters.containsKey("ServiceIDs") ? " and `servicesitemsp"  + ((archive)?"_d":"") + "`.`ServiceID` in(" + inList(filters.get("ServiceIDs"))+")": "")

            + (filters!=null && filters.containsKey("UserID") ? " and `invoicep" + ((archive)?"_d":"") + "`.`UserID`='" + filters.get("UserID")+"'": "")
            
            + (filters!=null && filters.containsKey("PInvoiceID") ? " and `servicesitemsp" + ((archive)?"_d":"") + "`.`PInvoiceID` ='" + filters.get("PInvoiceID")+"'": "")
            + (filters!=null && filters.containsKey("PInvoiceID") ? " and `invoicep" + ((archive)?"_d":"") + "`.`ID` ='" + filters.get("PInvoiceID")+"'": "")
            
            + (filters!=null && filters.containsKey("CustomerID") ? " and `invoicep" + ((archive)?"_d":"") + "`.`CustomerID` ='" + filters.get("CustomerID")+"'": "")
            
            + (filters!=null && filters.containsKey("Currency") ? " and `invoicep"+ ((archive)?"_d":"") + "`.`Currency` ='" + filters.get("Currency")+"'": "")
            
            + (filters!=null && filters.containsKey("Note") ? " and `servicesitemsp" + ((archive)?"_d":"") + "`.`Note` LIKE '%" + filters.get("Note")+"%'": "")
            + (filters!=null && filters.containsKey("Qty") ? " and `servicesitemsp" + ((archive)?"_d":"") + "`.`Qty` LIKE '%" + filters.get("Qty")+"%'": "")
            + (filters!=null && filters.containsKey("UnitPrice") ? " and `servicesitemsp" + ((archive)?"_d":"") + "`.`UnitPrice` LIKE '%" + filters.get("UnitPrice")+"%'": "") 
                
            + (anonymous && filters!=null && filters.containsKey("AnonymousName") ? " and `customers1`.`Name` LIKE '%" + filters.get("AnonymousName")+"%'": "")
            + (filters!=null && filters.containsKey("startDate") ? " and `invoicep" + ((archive)?"_d":"") + "`.`"+columnName(filters.get("DateObject"))+"` BETWEEN '" + filters.get("startDate")+"' AND '"+filters.get("stopDate")+"'": "")
            + (filters!=null && filters.containsKey("orderby") ? " order by `SIID` asc": "")
            );
    }

    // Copy of the filters with each value escaped for use inside a MySQL string literal
    private static Map<String, String> quoted(Map<String, String> filters) {
        // A null map returns null, so the callers' filters != null tests still work after they
        // replace their map with this result.
        if (filters == null) {
            return null;
        }
        // A new HashMap is filled instead of changing the caller's map. The caller's values
        // therefore stay as they were, and a map that cannot be modified is accepted too.
        Map<String, String> result = new HashMap<String, String>();
        for (Map.Entry<String, String> e : filters.entrySet()) {
            // Keys are copied unchanged and each value goes through esc. A null value stays null,
            // but its key remains present, so containsKey still reports it. For example,
            // {Notes=it's} becomes {Notes=it''s}.
            result.put(e.getKey(), esc(e.getValue()));
        }
        return result;
    }

    // Comma separated values as a list of string literals
    private static String inList(String values) {
        // A null list gives the text null. The caller's in(null) then matches no row, because a
        // comparison with NULL is never true.
        if (values == null) {
            return "null";
        }
        StringBuilder sb = new StringBuilder();
        // Splits on commas and trims each piece, so '4, 9' gives '4','9'. String.split drops
        // trailing empty pieces, so '4,9,' gives the same result. A leading comma keeps an empty
        // piece, so ',4' gives '','4', and an empty string gives ''.
        for (String v : values.split(",")) {
            // Writes the separator only between items, never before the first.
            if (sb.length() > 0) {
                sb.append(',');
            }
            // Each piece is wrapped in single quotes but not escaped here. The callers that use
            // inList first pass their filters through quoted, so any quotes inside the values are
            // already doubled.
            sb.append('\'').append(v.trim()).append('\'');
        }
        return sb.toString();
    }

    // Boolean keywords as they are, anything else as a string literal
    private static String boolValue(String v) {
        // true and false in any letter case are returned bare as the SQL boolean keywords, so
        // (ReceiptID>0)=TRUE compares against 1. Anything else, such as '1', is quoted and left to
        // MySQL's string-to-number comparison. equalsIgnoreCase on null is false, so null falls
        // through to the quoted branch.
        if ("true".equalsIgnoreCase(v) || "false".equalsIgnoreCase(v)) {
            return v;
        }
        // A null value becomes 'null' in quotes. The value is not escaped here; the callers hand
        // in filters already escaped by quoted or esc.
        return "'" + v + "'";
    }

    // Column name for use between backticks
    private static String columnName(String name) {
        // String.valueOf turns null into the text null, so a missing DateObject names a column
        // called null. Each backtick is doubled, so Date`X becomes Date``X and the name stays
        // inside the single pair of backticks the caller writes around it.
        return String.valueOf(name).replace("`", "``");
    }

    // Value escaped for use inside a MySQL string literal
    private static String esc(Object v) {
        // Takes Object so that values from a Map<String, ?> can be passed; toString gives the
        // text, and null stays null. Each backslash is doubled and each single quote is doubled,
        // so it's becomes it''s and a\b becomes a\\b inside a MySQL string literal.
        return v == null ? null : v.toString().replace("\\", "\\\\").replace("'", "''");
    }


    /**
     * useD switches the item table and the invoice table to their '_d' forms together, so live
     * items are never joined to archived invoices here. baseAnonymous chooses customers1 through
     * CustomerIDA with CustomerID 0, or customers through CustomerID. Each item is chained to its
     * invoice, stock, warehouse, product, product category, class and office location, and a break
     * in any link drops the row.
     */
    public static String buildProductItemsSql(boolean baseAnonymous, boolean useD, Map<String, String> filters) {
        // With Qty 3, UnitPrice 50, UnitCostPrice 30 and ToGCRate 2, the row gives Amount 150,
        // AmountGlobal 300, UnitProfit 20, UnitProfitGlobal 40, TotalProfit 60 and
        // TotalProfitGlobal 120. DPercent is Discount over Total+Vat+Discount times 100, so
        // Discount 10, Total 80 and Vat 10 give 10; a zero denominator gives NULL in MySQL. The
        // Paid column is invoice.Paid>0, while the Paid filter tests ReceiptID>0 against boolValue
        // of the escaped value. ProductIDs and DateObject are used as given.
        return new StringBuilder()
                // SELECT columns
                .append("    `productsitems").append(useD ? "_d" : "").append("`.*,`warehouses`.`Name` as `WareHouse`")
                .append(baseAnonymous ? " ,`customers1`.`Name` as `CustomerNameFull` , LEFT(`customers1`.`Name`,20) as `CustomerName`" :
                        " ,LEFT(IF(LENGTH(`customers`.`CompanyName`)>0,`customers`.`CompanyName`,concat(`customers`.`Title`,IFNULL(concat(' ',`customers`.`FirstName`),''),' ',`customers`.`LastName`)),20) as `CustomerName` ,IF(LENGTH(`customers`.`CompanyName`)>0,`customers`.`CompanyName`,concat(`customers`.`Title`,IFNULL(concat(' ',`customers`.`FirstName`),''),' ',`customers`.`LastName`)) as `CustomerNameFull`")
                .append(", (`Qty`*`productsitems").append(useD ? "_d" : "").append("`.`UnitPrice` ) as`Amount`")
                .append(", (`Qty`*`productsitems").append(useD ? "_d" : "").append("`.`UnitPrice`*`invoice").append(useD ? "_d" : "").append("`.`ToGCRate` ) as `AmountGlobal` ")
                .append(", (`UnitPrice`-`productsitems").append(useD ? "_d" : "").append("`.`UnitCostPrice`) as `UnitProfit`")
                .append(", (`UnitPrice`-`productsitems").append(useD ? "_d" : "").append("`.`UnitCostPrice`)*`invoice").append(useD ? "_d" : "").append("`.`ToGCRate` as `UnitProfitGlobal`")
                .append(", (`UnitPrice`-`productsitems").append(useD ? "_d" : "").append("`.`UnitCostPrice`)*`Qty` as `TotalProfit`")
                .append(", (`UnitPrice`-`productsitems").append(useD ? "_d" : "").append("`.`UnitCostPrice`)*`Qty`*`invoice").append(useD ? "_d" : "").append("`.`ToGCRate` as `TotalProfitGlobal`")
                .append(",(`Discount` /(`Total`+`Vat`+`Discount`))*100 as `DPercent`")
                .append(",`invoice").append(useD ? "_d" : "").append("`.`DateTime`")
                .append(",`invoice").append(useD ? "_d" : "").append("`.`DateTimeWritten`")
                .append(",`invoice").append(useD ? "_d" : "").append("`.`DateTime_`")
                .append(",`invoice").append(useD ? "_d" : "").append("`.`DateTimeWritten_`")
                .append(",`invoice").append(useD ? "_d" : "").append("`.`CustomerID`")
                .append(",`invoice").append(useD ? "_d" : "").append("`.`CustomerIDA`")
                .append(",`invoice").append(useD ? "_d" : "").append("`.`Supplied`")
                .append(",`invoice").append(useD ? "_d" : "").append("`.`Paid`>0 as `Paid`")
                .append(",`invoice").append(useD ? "_d" : "").append("`.`Currency`")
                .append(",`invoice").append(useD ? "_d" : "").append("`.`ToGCRate`")
                .append(",`invoice").append(useD ? "_d" : "").append("`.`LocationID`")
                .append(",`invoice").append(useD ? "_d" : "").append("`.`UserID`")
                .append(" ,`products`.`Name` as `Product`")
                .append(" ,`products`.`Measure`")
                .append(",`products`.`CategoryID`")
                .append(",`products`.`ClassID`")
                .append(" ,`categories`.`Name` as `Category`")
                .append(" ,`class`.`Name` as `Class`")
                .append(" ,`stocks`.`SupplierID`")
                .append(" ,`stocks`.`PID` as `ProductID`")
                .append(" ,`off_locations`.`Name` as `OfficeLocation`")
                // FROM & WHERE
                .append(" FROM ")
                .append("`invoice").append(useD ? "_d" : "").append("`")
                .append(",`productsitems").append(useD ? "_d" : "").append("`")
                .append(",").append(baseAnonymous ? "`customers1`" : " `customers`")
                .append(",`stocks` ,`warehouses`,`products`,`categories`,`class`")
                .append(" ,`off_locations`")
                .append(" WHERE ")
                .append(" `productsitems").append(useD ? "_d" : "").append("`.`InvoiceID` = `invoice").append(useD ? "_d" : "").append("`.`ID`")
                .append(" and  `invoice").append(useD ? "_d" : "").append("`.`LocationID`=`off_locations`.`ID`")
                .append(" and `productsitems").append(useD ? "_d" : "").append("`.`StockID` = `stocks`.`ID`")
                .append(" and `stocks`.`WID` = `warehouses`.`ID`")
                .append(" and `stocks`.`PID` = `products`.`ID`")
                .append(baseAnonymous ? " and `invoice" + (useD ? "_d" : "") + "`.`CustomerID`=0 and `invoice" + (useD ? "_d" : "") + "`.`CustomerIDA`=`customers1`.`ID`" : " and `invoice" + (useD ? "_d" : "") + "`.`CustomerID`=`customers`.`ID`")
                .append(" and  `products`.`CategoryID` = `categories`.`CategoryID`")
                .append(" and `products`.`ClassID` = `class`.`ClassID`")
                // Filters
                .append(filters != null && filters.containsKey("LocationID") ? " and `invoice" + (useD ? "_d" : "") + "`.`LocationID` ='" + filters.get("LocationID") + "'" : "")
                .append(filters != null && filters.containsKey("ProductID") ? " and `stocks`.`PID` ='" + filters.get("ProductID") + "'" : "")
                .append(filters != null && filters.containsKey("ProductID") ? " and `products`.`ID`='" + filters.get("ProductID") + "'" : "")
                .append(filters != null && filters.containsKey("ProductIDs") ? " and `stocks`.`PID` in(" + filters.get("ProductIDs") + ")" : "")
                .append(filters != null && filters.containsKey("UserID") ? " and `invoice" + (useD ? "_d" : "") + "`.`UserID`='" + filters.get("UserID") + "'" : "")
                .append(filters != null && filters.containsKey("InvoiceID") ? " and `productsitems" + (useD ? "_d" : "") + "`.`InvoiceID` ='" + filters.get("InvoiceID") + "'" : "")
                .append(filters != null && filters.containsKey("InvoiceID") ? " and `invoice" + (useD ? "_d" : "") + "`.`ID` ='" + filters.get("InvoiceID") + "'" : "")
                .append(filters != null && filters.containsKey("CustomerID") ? " and `invoice" + (useD ? "_d" : "") + "`.`CustomerID` ='" + filters.get("CustomerID") + "'" : "")
                .append(filters != null && filters.containsKey("Supplied") ? " and `invoice" + (useD ? "_d" : "") + "`.`Supplied` ='" + filters.get("Supplied") + "'" : "")
                .append(filters != null && filters.containsKey("Paid") ? " and (`invoice" + (useD ? "_d" : "") + "`.`ReceiptID`>0)=" + boolValue(esc(filters.get("Paid"))) + "" : "")
                .append(filters != null && filters.containsKey("StockID") ? " and `productsitems" + (useD ? "_d" : "") + "`.`StockID` ='" + filters.get("StockID") + "'" : "")
                .append(filters != null && filters.containsKey("StockID") ? " and `stocks`.`ID` ='" + filters.get("StockID") + "'" : "")
                .append(filters != null && filters.containsKey("Currency") ? " and `invoice" + (useD ? "_d" : "") + "`.`Currency` ='" + filters.get("Currency") + "'" : "")
                .append(filters != null && filters.containsKey("Note") ? " and `productsitems" + (useD ? "_d" : "") + "`.`Note` LIKE '%" + filters.get("Note") + "%'" : "")
                .append(filters != null && filters.containsKey("Qty") ? " and `productsitems" + (useD ? "_d" : "") + "`.`Qty` LIKE '%" + filters.get("Qty") + "%'" : "")
                .append(filters != null && filters.containsKey("UnitPrice") ? " and `productsitems" + (useD ? "_d" : "") + "`.`UnitPrice` LIKE '%" + filters.get("UnitPrice") + "%'" : "")
                .append(filters != null && filters.containsKey("WareHouse") ? " and `warehouses`.`Name` LIKE '%" + filters.get("WareHouse") + "%'" : "")
                .append(filters != null && filters.containsKey("WareHouseID") ? " and `warehouses`.`ID` = '" + filters.get("WareHouseID") + "'" : "")
                .append(filters != null && filters.containsKey("CategoryID") ? " and `products`.`CategoryID`='" + filters.get("CategoryID") + "'" : "")
                .append(filters != null && filters.containsKey("ClassID") ? " and `products`.`ClassID`='" + filters.get("ClassID") + "'" : "")
                .append(filters != null && filters.containsKey("SupplierID") ? " and `stocks`.`SupplierID`='" + filters.get("SupplierID") + "'" : "")
                .append(baseAnonymous && filters != null && filters.containsKey("AnonymousName") ? " and `customers1`.`Name` LIKE '%" + filters.get("AnonymousName") + "%'" : "")
                .append(filters != null && filters.containsKey("startDate") ? " and `invoice" + (useD ? "_d" : "") + "`.`" + filters.get("DateObject") + "` BETWEEN '" + filters.get("startDate") + "' AND '" + filters.get("stopDate") + "'" : "")
                .append(filters != null && filters.containsKey("orderby") ? " order by `ID` asc" : "")
                .toString();
    }

    /**
     * Proforma counterpart of buildProductItemsSql, working on productsitemsp and invoicep (or
     * their '_d' forms) and joined through PInvoiceID instead of InvoiceID. It keeps Amount,
     * AmountGlobal and DPercent, but has no profit, Supplied, Paid or DateTimeWritten columns and
     * no Supplied or Paid filter.
     */
    public static String buildProformaItemsSql(boolean baseAnonymous, boolean useD, Map<String, String> filters) {
        // The item ID is repeated as PIID, and orderby sorts on PIID ascending instead of ID. The
        // PInvoiceID filter tests both the item's PInvoiceID and the proforma invoice's ID, which
        // the join already makes equal.
        return new StringBuilder()
                .append("    `productsitemsp").append(useD ? "_d" : "").append("`.*,`warehouses`.`Name` as `WareHouse`")
                .append(" ,`productsitemsp").append(useD ? "_d" : "").append("`.`ID` as `PIID`") // the list's ID and its order by
                .append(baseAnonymous ? " ,`customers1`.`Name` as `CustomerNameFull` , LEFT(`customers1`.`Name`,20) as `CustomerName`" :
                        " ,LEFT(IF(LENGTH(`customers`.`CompanyName`)>0,`customers`.`CompanyName`,concat(`customers`.`Title`,IFNULL(concat(' ',`customers`.`FirstName`),''),' ',`customers`.`LastName`)),20) as `CustomerName` ,IF(LENGTH(`customers`.`CompanyName`)>0,`customers`.`CompanyName`,concat(`customers`.`Title`,IFNULL(concat(' ',`customers`.`FirstName`),''),' ',`customers`.`LastName`)) as `CustomerNameFull`")
                .append(", (`Qty`*`productsitemsp").append(useD ? "_d" : "").append("`.`UnitPrice` ) as`Amount`")
                .append(", (`Qty`*`productsitemsp").append(useD ? "_d" : "").append("`.`UnitPrice`*`invoicep").append(useD ? "_d" : "").append("`.`ToGCRate` ) as `AmountGlobal` ")
                .append(",(`Discount` /(`Total`+`Vat`+`Discount`))*100 as `DPercent`")
                .append(",`invoicep").append(useD ? "_d" : "").append("`.`DateTime`")
                .append(",`invoicep").append(useD ? "_d" : "").append("`.`DateTime_`")
                .append(",`invoicep").append(useD ? "_d" : "").append("`.`CustomerID`")
                .append(",`invoicep").append(useD ? "_d" : "").append("`.`CustomerIDA`")
                .append(",`invoicep").append(useD ? "_d" : "").append("`.`Currency`")
                .append(",`invoicep").append(useD ? "_d" : "").append("`.`ToGCRate`")
                .append(",`invoicep").append(useD ? "_d" : "").append("`.`LocationID`")
                .append(",`invoicep").append(useD ? "_d" : "").append("`.`UserID`")
                .append(" ,`products`.`Name` as `Product`")
                .append(" ,`products`.`Measure`")
                .append(",`products`.`CategoryID`")
                .append(",`products`.`ClassID`")
                .append(" ,`categories`.`Name` as `Category`")
                .append(" ,`class`.`Name` as `Class`")
                .append(" ,`stocks`.`SupplierID`")
                .append(" ,`stocks`.`PID` as `ProductID`")
                .append(" ,`off_locations`.`Name` as `OfficeLocation`")
                .append(" FROM ")
                .append("`invoicep").append(useD ? "_d" : "").append("`")
                .append(",`productsitemsp").append(useD ? "_d" : "").append("`")
                .append(",").append(baseAnonymous ? "`customers1`" : " `customers`")
                .append(",`stocks` ,`warehouses`,`products`,`categories`,`class`")
                .append(" ,`off_locations`")
                .append(" WHERE ")
                .append(" `productsitemsp").append(useD ? "_d" : "").append("`.`PInvoiceID` = `invoicep").append(useD ? "_d" : "").append("`.`ID`")
                .append(" and  `invoicep").append(useD ? "_d" : "").append("`.`LocationID`=`off_locations`.`ID`")
                .append(" and `productsitemsp").append(useD ? "_d" : "").append("`.`StockID` = `stocks`.`ID`")
                .append(" and `stocks`.`WID` = `warehouses`.`ID`")
                .append(" and `stocks`.`PID` = `products`.`ID`")
                .append(baseAnonymous ? " and `invoicep" + (useD ? "_d" : "") + "`.`CustomerID`=0 and `invoicep" + (useD ? "_d" : "") + "`.`CustomerIDA`=`customers1`.`ID`" : " and `invoicep" + (useD ? "_d" : "") + "`.`CustomerID`=`customers`.`ID`")
                .append(" and  `products`.`CategoryID` = `categories`.`CategoryID`")
                .append(" and `products`.`ClassID` = `class`.`ClassID`")
                .append(filters != null && filters.containsKey("LocationID") ? " and `invoicep" + (useD ? "_d" : "") + "`.`LocationID` ='" + filters.get("LocationID") + "'" : "")
                .append(filters != null && filters.containsKey("ProductID") ? " and `stocks`.`PID` ='" + filters.get("ProductID") + "'" : "")
                .append(filters != null && filters.containsKey("ProductID") ? " and `products`.`ID`='" + filters.get("ProductID") + "'" : "")
                .append(filters != null && filters.containsKey("ProductIDs") ? " and `stocks`.`PID` in(" + filters.get("ProductIDs") + ")" : "")
                .append(filters != null && filters.containsKey("UserID") ? " and `invoicep" + (useD ? "_d" : "") + "`.`UserID`='" + filters.get("UserID") + "'" : "")
                .append(filters != null && filters.containsKey("PInvoiceID") ? " and `productsitemsp" + (useD ? "_d" : "") + "`.`PInvoiceID` ='" + filters.get("PInvoiceID") + "'" : "")
                .append(filters != null && filters.containsKey("PInvoiceID") ? " and `invoicep" + (useD ? "_d" : "") + "`.`ID` ='" + filters.get("PInvoiceID") + "'" : "")
                .append(filters != null && filters.containsKey("CustomerID") ? " and `invoicep" + (useD ? "_d" : "") + "`.`CustomerID` ='" + filters.get("CustomerID") + "'" : "")
                .append(filters != null && filters.containsKey("StockID") ? " and `productsitemsp" + (useD ? "_d" : "") + "`.`StockID` ='" + filters.get("StockID") + "'" : "")
                .append(filters != null && filters.containsKey("StockID") ? " and `stocks`.`ID` ='" + filters.get("StockID") + "'" : "")
                .append(filters != null && filters.containsKey("Currency") ? " and `invoicep" + (useD ? "_d" : "") + "`.`Currency` ='" + filters.get("Currency") + "'" : "")
                .append(filters != null && filters.containsKey("Note") ? " and `productsitemsp" + (useD ? "_d" : "") + "`.`Note` LIKE '%" + filters.get("Note") + "%'" : "")
                .append(filters != null && filters.containsKey("Qty") ? " and `productsitemsp" + (useD ? "_d" : "") + "`.`Qty` LIKE '%" + filters.get("Qty") + "%'" : "")
                .append(filters != null && filters.containsKey("UnitPrice") ? " and `productsitemsp" + (useD ? "_d" : "") + "`.`UnitPrice` LIKE '%" + filters.get("UnitPrice") + "%'" : "")
                .append(filters != null && filters.containsKey("WareHouse") ? " and `warehouses`.`Name` LIKE '%" + filters.get("WareHouse") + "%'" : "")
                .append(filters != null && filters.containsKey("WareHouseID") ? " and `warehouses`.`ID` = '" + filters.get("WareHouseID") + "'" : "")
                .append(filters != null && filters.containsKey("CategoryID") ? " and `products`.`CategoryID`='" + filters.get("CategoryID") + "'" : "")
                .append(filters != null && filters.containsKey("ClassID") ? " and `products`.`ClassID`='" + filters.get("ClassID") + "'" : "")
                .append(filters != null && filters.containsKey("SupplierID") ? " and `stocks`.`SupplierID`='" + filters.get("SupplierID") + "'" : "")
                .append(baseAnonymous && filters != null && filters.containsKey("AnonymousName") ? " and `customers1`.`Name` LIKE '%" + filters.get("AnonymousName") + "%'" : "")
                .append(filters != null && filters.containsKey("startDate") ? " and `invoicep" + (useD ? "_d" : "") + "`.`" + filters.get("DateObject") + "` BETWEEN '" + filters.get("startDate") + "' AND '" + filters.get("stopDate") + "'" : "")
                .append(filters != null && filters.containsKey("orderby") ? " order by `PIID` asc" : "")
                .toString();
    }

    /**
     * Returns invoices (invoice_d when useD is set) with their invoice_cust extension joined on
     * __ID, plus customer name and office location. invoice_cust has no '_d' form here, so
     * archived invoices are matched to invoice_cust rows by the same ID. Total_Vat adds Total and
     * Vat, so 100 and 15 give 115. Editable counts editableInvoiceDaysPeriiod days from
     * DateTimeWritten.
     */
    public static String buildInvoiceSql(String editableInvoiceDaysPeriiod, boolean baseAnonymous, boolean useD, Map<String, String> filters) {
        // PRegistered filters the SRPartReg column. ReceiptID is appended straight after the
        // column name with nothing between, so its value must carry the operator: '>0' gives
        // ReceiptID>0 and '=0' gives ReceiptID=0. DateObject is used as the column name as given,
        // and only startDate is checked before stopDate is read.
        return new StringBuilder()
                .append("    `invoice").append(useD ? "_d" : "").append("`.* ")
                .append(",`Total`+`Vat` as `Total_Vat`")
                .append(baseAnonymous ? " ,`customers1`.`Name` as `CustomerNameFull` , LEFT(`customers1`.`Name`,20) as `CustomerName`" :
                        " ,LEFT(IF(LENGTH(`customers`.`CompanyName`)>0,`customers`.`CompanyName`,concat(`customers`.`Title`,IFNULL(concat(' ',`customers`.`FirstName`),''),' ',`customers`.`LastName`)),20) as `CustomerName` ,IF(LENGTH(`customers`.`CompanyName`)>0,`customers`.`CompanyName`,concat(`customers`.`Title`,IFNULL(concat(' ',`customers`.`FirstName`),''),' ',`customers`.`LastName`)) as `CustomerNameFull`")
                .append(" , DATE_ADD(`invoice").append(useD ? "_d" : "").append("`.`DateTimeWritten`,INTERVAL ").append(editableInvoiceDaysPeriiod).append(" DAY)>=NOW() as `Editable`")
                .append(", `invoice_cust`.*").append("  ")
                .append(" ,`off_locations`.`Name` as `OfficeLocation`")
                .append(" FROM ")
                .append("`invoice").append(useD ? "_d" : "").append("`,`invoice_cust` ")
                .append(",").append(baseAnonymous ? "`customers1`" : " `customers`")
                .append(" ,`off_locations`")
                .append(" WHERE ")
                .append(" `invoice").append(useD ? "_d" : "").append("`.`ID` = `invoice_cust`.`__ID`")
                .append(" and `invoice").append(useD ? "_d" : "").append("`.`LocationID`=`off_locations`.`ID`")
                .append(baseAnonymous ? " and `invoice" + (useD ? "_d" : "") + "`.`CustomerID`=0 and `invoice" + (useD ? "_d" : "") + "`.`CustomerIDA`=`customers1`.`ID`" : " and `invoice" + (useD ? "_d" : "") + "`.`CustomerID`=`customers`.`ID`")
                .append(filters != null && filters.containsKey("ID") ? " and `invoice" + (useD ? "_d" : "") + "`.`ID`='" + filters.get("ID") + "'" : "")
                .append(filters != null && filters.containsKey("Supplied") ? " and `invoice" + (useD ? "_d" : "") + "`.`Supplied`='" + filters.get("Supplied") + "'" : "")
                .append(filters != null && filters.containsKey("PRegistered") ? " and `invoice" + (useD ? "_d" : "") + "`.`SRPartReg`='" + filters.get("PRegistered") + "'" : "")
                .append(filters != null && filters.containsKey("CustomerID") ? " and `invoice" + (useD ? "_d" : "") + "`.`CustomerID`='" + filters.get("CustomerID") + "'" : "")
                .append(filters != null && filters.containsKey("LocationID") ? " and `invoice" + (useD ? "_d" : "") + "`.`LocationID`='" + filters.get("LocationID") + "'" : "")
                .append(filters != null && filters.containsKey("LocationID") ? " and `off_locations`.`ID` ='" + filters.get("LocationID") + "'" : "")
                .append(filters != null && filters.containsKey("UserID") ? " and `invoice" + (useD ? "_d" : "") + "`.`UserID`='" + filters.get("UserID") + "'" : "")
                .append(filters != null && filters.containsKey("Currency") ? " and `invoice" + (useD ? "_d" : "") + "`.`Currency`='" + filters.get("Currency") + "'" : "")
                .append(filters != null && filters.containsKey("Total") ? " and `invoice" + (useD ? "_d" : "") + "`.`Total` LIKE '%" + filters.get("Total") + "%'" : "")
                .append(filters != null && filters.containsKey("Vat") ? " and `invoice" + (useD ? "_d" : "") + "`.`Vat` LIKE '%" + filters.get("Vat") + "%'" : "")
                .append(filters != null && filters.containsKey("Notes") ? " and `invoice" + (useD ? "_d" : "") + "`.`Notes` LIKE '%" + filters.get("Notes") + "%'" : "")
                .append(filters != null && filters.containsKey("ReceiptID") ? " and `invoice" + (useD ? "_d" : "") + "`.`ReceiptID`" + filters.get("ReceiptID") + "" : "")
                .append(baseAnonymous && filters != null && filters.containsKey("AnonymousName") ? " and `customers1`.`Name` LIKE '%" + filters.get("AnonymousName") + "%'" : "")
                .append(filters != null && filters.containsKey("startDate") ? " and `invoice" + (useD ? "_d" : "") + "`.`" + filters.get("DateObject") + "` BETWEEN '" + filters.get("startDate") + "' AND '" + filters.get("stopDate") + "'" : "")
                .append(filters != null && filters.containsKey("Editable") ? " and DATE_ADD(`invoice" + (useD ? "_d" : "") + "`.`DateTimeWritten`,INTERVAL " + editableInvoiceDaysPeriiod + " DAY)>=NOW()" : "")
                .append(filters != null && filters.containsKey("orderby") ? " order by `ID` asc" : "")
                .toString();
    }

    /**
     * Builds SQL query bodies (everything after the leading SELECT) from optional filter maps.
     */

    public static String buildJournalQuery(String timefrom, Map<String, String> map) {
        // Returns customer journals joined to customers and office location. There is no anonymous
        // mode, so a journal whose CustomerID matches no customers row is left out. timefrom is
        // the number of days spliced into the DATE_ADD interval, both for Editable and for the
        // Editable filter. The date range always uses the DateTime column, and Amount and Remarks
        // are substring matches.
        return "    `journals`.*,"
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

    }


    public static String buildSupplierJournalQuery(String timefrom, Map<String, String> map) {
        // Returns supplier journals joined to suppliers and office location, with the supplier's
        // CompanyName cut to 20 characters as SupplierName. The filters, the Editable flag and the
        // DateTime range follow buildJournalQuery, with SupplierID in place of CustomerID.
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
        // Returns requisitions with their office location and department names; a requisition
        // whose location or department row is missing is left out. IDs goes into in (...) as
        // given, Requester and Description are substring matches, and the date range column is
        // whatever DateObject names. There is no Editable flag here.
        return "    `requisition`.* "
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

    }


    public static String buildAchievementQuery(Map<String, String> map) {
        // WHERE 1 is always true, so each optional filter can start with 'and' even with no join
        // condition before it; with no filters, every achievement is returned. Achievements passes
        // through esc before its LIKE, and the date range uses the Date column.
        return "   `achievements`.* "
                + " FROM `achievements`"
                + " WHERE 1 "
                + (map != null && map.containsKey("ID") ? " and `achievements`.`ID` ='" + map.get("ID") + "'" : "")
                + (map != null && map.containsKey("LocationID") ? " and `achievements`.`LocationID` ='" + map.get("LocationID") + "'" : "")
                + (map != null && map.containsKey("UserID") ? " and `achievements`.`UserID` ='" + map.get("UserID") + "'" : "")
                + (map != null && map.containsKey("Achievements") ? " and `achievements`.`Achievements` LIKE '%" + esc(map.get("Achievements")) + "%'" : "")
                + (map != null && map.containsKey("Challenges") ? " and `achievements`.`Challenges` LIKE '%" + map.get("Challenges") + "%'" : "")
                + (map != null && map.containsKey("Comments") ? " and `achievements`.`Comments` LIKE '%" + map.get("Comments") + "%'" : "")
                + (map != null && map.containsKey("ProposedSolutions") ? " and `achievements`.`ProposedSolutions` LIKE '%" + map.get("ProposedSolutions") + "%'" : "")
                + (map != null && map.containsKey("startDate") ? " and `achievements`.`Date` BETWEEN '" + map.get("startDate") + "' AND '" + map.get("stopDate") + "'" : "")
                + (map != null && map.containsKey("orderby") ? " order by `ID` asc" : "");
    }




    public static String buildBudgetItemQuery() {
        // Returns budget items with their expense category and subcategory names; no filters are
        // taken. ActualIncome and ActualExpense are the constant 0, so the result carries those
        // column names without this query computing them.
        return "    `company_budgetitem`.*"
                + expenseCategoryColumns()
                + ",0 as `ActualIncome`, 0 as `ActualExpense` FROM `company_budgetitem`,"
                + expenseCategoryTables()
                + " WHERE `expense_subcategory`.`ID`=`company_budgetitem`.`SubCategoryID`"
                + expenseCategoryJoin();
    }

    /**
     * Returns buildBudgetItemQuery's text under a second name.
     */
    public static String budgetItemSelect() { return buildBudgetItemQuery(); }

    public static String buildBudgetQuery() {
        // The left join keeps budgets whose LocationID matches no office location, and IFNULL
        // shows their Location as an empty string. The trailing where 1>0 is always true and
        // leaves a WHERE that further 'and' conditions can extend. ActualIncome and ActualExpense
        // are the constant 0, as in buildBudgetItemQuery.
        return "     `company_budget`.*"
                + " , IFNULL(`off_locations`.`Name`,'') as `Location`"
                + " ,0 as `ActualIncome`, 0 as `ActualExpense`"
                + " FROM `company_budget` left join `off_locations` on `company_budget`.`LocationID`=`off_locations`.`ID` where 1>0";

    }

    /**
     * Returns warehouses with their office location name. 'where 1' gives warehouseFilter, whose
     * first condition begins with 'and', something to follow.
     */
    public static String buildWarehouseQuery(Map<String, ?> map) {

        // orderby is tested here rather than inside warehouseFilter. The other callers of
        // warehouseFilter append more conditions after it and add their own order by last, which
        // must come at the very end.
        return "    `warehouses`.*, `off_locations`.`Name` as `OfficeLocation`"
                + " FROM " + warehouseTables()
                + " where 1" + warehouseFilter(map)
                + (map != null && map.containsKey("orderby") ? " order by `ID` asc" : "");

    }

    /**
     * Column fragment that starts with a comma. WareHouseID, WareHouse and OfficeLocation are
     * aliases so that they stay apart from the ID and Name columns of the other joined tables. It
     * reads warehouses and off_locations, so the caller's FROM must include warehouseTables.
     */
    public static String warehouseColumns() {
        return "  ,`warehouses`.`ID` as `WareHouseID`,`warehouses`.`Name` as `WareHouse`,`warehouses`.`LocationID`, `off_locations`.`Name` as `OfficeLocation` ";
    }

    /**
     * Table fragment with no comma at either end; callers write ', ' before it. It brings in
     * off_locations without an alias, so a query using it cannot list off_locations again under
     * the same name.
     */
    public static String warehouseTables() {
        return " `warehouses`, `off_locations` ";
    }

    /**
     * Condition fragment that starts with the join of warehouses to off_locations, so callers
     * using warehouseTables do not write that join themselves. It has to follow at least one WHERE
     * condition. Values from the Map<String, ?> are concatenated through toString.
     */
    public static String warehouseFilter(Map<String, ?> map) {
        // AllowedUserID wraps the comma list UserIDS in commas and looks for ',id,'. With UserIDS
        // '2,15,7', user 15 matches, while user 5 does not, even though 5 is a substring of 15.
        // WareHouse is a substring match on the name. LocationID tests both warehouses.LocationID
        // and off_locations.ID, which agree through the join.
        return " and `warehouses`.`LocationID` = `off_locations`.`ID` "
                + (map != null && map.containsKey("WareHouseID") ? " and `warehouses`.`ID`='" + map.get("WareHouseID") + "'" : "")
                + (map != null && map.containsKey("WareHouseEnabled") ? " and `warehouses`.`Enabled`='"+ map.get("WareHouseEnabled") + "'" : "")
                + (map != null && map.containsKey("WareHouse") ? " and `warehouses`.`Name` LIKE '%" + map.get("WareHouse") + "%'" : "")
                + (map != null && map.containsKey("LocationID") ? " and `warehouses`.`LocationID`='" + map.get("LocationID") + "'" : "")
                + (map != null && map.containsKey("LocationID") ?     " and `off_locations`.`ID` ='" + map.get("LocationID") + "'" : "")
                + (map != null &&  map.containsKey("AllowedUserID") ? " and concat(',',`warehouses`.`UserIDS`,',') like '%,"+ map.get("AllowedUserID")+ ",%'" : "");

    }




    /**
     * timefrom is the number of days added in DATE_ADD, both for the Editable column and for the
     * Editable filter. Map values may be of any type and are concatenated through toString.
     */
    public static String buildReturnedStockIntakeQuery(String timefrom, Map<String, ?> map) {
        // Returns intake lines from batches with Isreturned 1, each line joined to its batch
        // through BatchID = stockintakes_b.ID_. The batch's SupplierID is joined to customers
        // rather than suppliers, and the CustomerID filter likewise tests
        // stockintakes_b.SupplierID. Customer is a substring match on CompanyName, and
        // CustomerName is its first 20 characters. Both stockintakes.* and stockintakes_b.* are
        // selected, so a column name present in both tables appears twice in a row.
        return "    `stockintakes`.*,`stockintakes_b`.*"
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

    }




    /**
     * Returns staff participation in stock intakes. Each prodparticipans row is joined to its
     * intake line through StockIntakeID, the line to its batch through BatchID = ID_, and on to
     * the product, the staff member, and the batch's warehouse and location. Editable counts
     * timefrom days from the batch's DateRegistered.
     */
    public static String buildProductParticipantQuery(String timefrom, Map<String, String> map) {
        // StaffID and StaffIDs both test prodparticipans.StaffID, with StaffIDs placed in in (...)
        // as given. StaffName uses the same CONCAT as the staff queries, so it is NULL when Title
        // or LastName is NULL. The date range column in stockintakes_b is whatever DateObject
        // names.
        return "    `prodparticipans`.*"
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

    }


    /**
     * Returns non-returned intake lines (Isreturned 0) with batch, product, warehouse and
     * supplier. The supplier comes from suppliers here, while returned batches in
     * buildReturnedStockIntakeQuery are joined to customers.
     */
    public static String buildStockIntakeQuery(String timefrom, Map<String, String> map) {


        // Amount is Qty times UnitCostPrice, so 12 units at 2.5 give 30. SupplierName is the first
        // 20 characters of the supplier's CompanyName. ProductIDs goes into in (...) as given.
        // BatchRefNo is a substring match while BatchID is an exact match, and the date range uses
        // the batch column named by DateObject.
        return "    `stockintakes`.*,`stockintakes_b`.*"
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

    }



    /**
     * Returns stock rows with product, category, class, supplier, warehouse and location. The
     * stock's warehouse, supplier and product, and the product's category and class, must all
     * exist for a row to appear. Values from the Map<String, ?> are concatenated through toString.
     */
    public static String stockListQuery(Map<String, ?> filters) {
        // DaysToExpire is DATEDIFF from today to ExpireDate_: 10 for stock expiring in ten days,
        // negative once past. A NULL expiry makes the IF false, giving -1, and ExpireDate then
        // shows 'N/A'. LastSoldDays counts days since LastSoldDate and is '' when it is NULL.
        // LastUpdate is read as Unix seconds through FROM_UNIXTIME. UnitsInStock adds >0 whatever
        // its value. The DaysToExpire filter compares the same expression with the quoted value,
        // so '0' finds stock expiring today. BarcodeStockID matches the stock ID or the barcode.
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
                (filters != null && filters.containsKey("BarcodeStockID") ? " and (`stocks`.`ID`='" + esc(filters.get("BarcodeStockID")) + "' OR `products`.`Barcode` = '" + esc(filters.get("BarcodeStockID")) + "' )" : "") +
                ((filters != null && filters.containsKey("orderby")) ? " order by `ID` asc" : "");
    }

    /**
     * Returns stockListQuery's text under a second name.
     */
    public static String buildStockSelect(Map<String, ?> filters) { return stockListQuery(filters); }

    /**
     * Returns stockListQuery's text under a third name.
     */
    public static String stockQuery(Map<String, ?> filters) { return stockListQuery(filters); }

    /**
     * Builds stock rows shaped like serviceListQuery's rows: both return ID, Type, PSID, Name,
     * Measure, UnitsInStock, SDiscount, WareHouse, OfficeLocation, Barcode, Taxable, ThumbImage
     * and SellingPriceGlobal, in that order. Here Type is 1 and PSID is 'p' plus the product ID;
     * there Type is 0 and PSID is 's' plus the service ID. Rows from the two lists therefore keep
     * distinct PSID keys even when the numeric IDs coincide.
     */
    public static String stockSummaryQuery(Map<String, String> filters) {
        // SellingPriceGlobal is SellingPrice times ToGCRate, so 40 at a rate of 1.5 gives 60.
        // There is no supplier join, so unlike stockListQuery a stock whose supplier row is
        // missing still appears. BarcodeStockID matches either the stock ID or the barcode.
        // StockIDs and ProductIDs go into in (...) as given.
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

    /**
     * Returns active services (Status 1) in the same thirteen columns as stockSummaryQuery. The
     * stock-only columns are filled with '' or 0, and Price is offered as SellingPriceGlobal with
     * no rate applied. Here orderby sorts by Name rather than ID, and Name is a substring match.
     */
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

    /**
     * Returns bin records of stock (stocks_bin.StockID = stocks.ID) with product, supplier,
     * warehouse and location. PID and ProductID both test stocks.PID, and the date range column in
     * stocks_bin is whatever DateObject names.
     */
    public static String stockBinQuery(Map<String, String> filters) {
        // Supplier and Product are substring matches on the names. Status tests the product's
        // Status, not the bin record's.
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

    /**
     * Returns stockBinQuery's text under a second name.
     */
    public static String binStockQuery(Map<String, String> filters) { return stockBinQuery(filters); }

    /**
     * Returns stock returned to suppliers, joined to the stock, its product and its warehouse. The
     * supplier is taken from stocks_returned.SupplierID rather than from the stock row.
     */
    public static String stockReturnedQuery(Map<String, String> filters) {
        // The product ID is selected twice, as PID and as ProductID. The product filter keys here
        // are PID and ProductIDs, and both test products.ID, which equals stocks.PID through the
        // join. The date range is fixed to stocks_returned.DateTime.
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

    /**
     * Returns stock adjustments with product and warehouse. storedLife is the number of days
     * spliced into DATE_ADD for Editable and for the Editable filter, counted from the
     * adjustment's DateTime.
     */
    public static String stockAdjustmentQuery(String storedLife, Map<String, String> filters) {
        // There is no supplier join. PID and ProductID both test stocks.PID, Status filters on the
        // product's Status, and the date range is fixed to stocks_adj.DateTime.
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

    /**
     * Returns stockAdjustmentQuery's text for the same arguments.
     */
    public static String buildLimitedWhere(String storedLife, Map<String, String> filters) { return stockAdjustmentQuery(storedLife, filters); }

    /**
     * Joins each transfer to two rows of stocks, under the aliases s (source, through SSID) and d
     * (destination, through DSID). Each of those is joined to its own warehouse (sw, dw) and
     * office location (so, do), so one result row shows both ends of the transfer. The product
     * comes from the source stock.
     */
    public static String stockTransferQuery(String storedLife, Map<String, String> filters) {
        // Filters on source and destination use the matching alias: SourceWareHouseID tests s.WID
        // and DestLocationID tests dw.LocationID. TransferID, not ID, selects a single transfer,
        // and Editable counts storedLife days from the transfer's DateTime.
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

    /**
     * deleted switches the item table to productsitems_d. The stock, warehouse and product tables
     * have no '_d' form and are joined the same way in both cases. The item is joined to its
     * stock, and the stock to its warehouse and product, so the row shows the stock's UnitsInStock
     * and SellingPrice at query time beside the stored item.
     */
    public static String productItemsQuery(boolean deleted, Map<String, ?> filters) {
        // Only ID, InvoiceID and orderby are recognised. Values from the Map<String, ?> are
        // concatenated through toString.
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

    /**
     * Returns service items (servicesitems_d when deleted) with the service's Description and
     * ThumbImage; services has no '_d' form. Only ID, InvoiceID and orderby are recognised.
     */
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

    /** An invoice's product item with its warehouse and the invoice's Currency, ToGCRate, LocationID, Supplied and
     *  DateTimeWritten (the item return page); "Editable": the invoice was written within editableDays days. */
    public static String productItemsSelect(String editableDays, Map<String, String> filters) {
        // Passes the item table name and a FROM text whose WHERE already holds the stock and
        // warehouse joins. invoiceItemSelect appends 'and' conditions after it, starting with the
        // join to invoice through InvoiceID.
        return invoiceItemSelect("productsitems", ",`warehouses`.`Name` as `WareHouse` FROM `productsitems`,`stocks`,`warehouses`,`invoice`"
                + " where `productsitems`.`StockID` = `stocks`.`ID` and `stocks`.`WID` = `warehouses`.`ID`", editableDays, filters);
    }

    /** An invoice's service item with the invoice's columns as productItemsSelect. */
    public static String serviceItemsSelect(String editableDays, Map<String, String> filters) {
        // 'where 1' gives the appended invoice join something to follow, because this FROM has no
        // join of its own.
        return invoiceItemSelect("servicesitems", " FROM `servicesitems`,`invoice` where 1", editableDays, filters);
    }

    /**
     * items is spliced as a table name between backticks. fromWhere must begin with its own space
     * and the FROM keyword and end inside a WHERE, because the invoice join that follows starts
     * with 'and'.
     */
    private static String invoiceItemSelect(String items, String fromWhere, String editableDays, Map<String, String> filters) {
        // The filters are replaced by an escaped copy from quoted, so the ID value is escaped
        // while the caller's map stays unchanged.
        filters = quoted(filters);
        // editableDays is read only when the Editable key is present. It is trimmed and parsed
        // with Integer.parseInt, so ' 7 ' gives 7, a non-numeric text throws NumberFormatException
        // and null throws NullPointerException before any text is returned.
        return "    `" + items + "`.*,`invoice`.`Currency`,`invoice`.`ToGCRate`,`invoice`.`LocationID`,`invoice`.`Supplied`,`invoice`.`DateTimeWritten`"
                + fromWhere + " and `" + items + "`.`InvoiceID` = `invoice`.`ID`"
                + (filters != null && filters.containsKey("ID") ? " and `" + items + "`.`ID`='" + filters.get("ID") + "'" : "")
                + (filters != null && filters.containsKey("Editable") ? " and DATE_ADD(`invoice`.`DateTimeWritten`,INTERVAL " + Integer.parseInt(editableDays.trim()) + " DAY)>=NOW()" : "");
    }

    /**
     * Returns proforma service items (servicesitemsp_d when deleted) with the service's
     * Description and ThumbImage. PInvoiceID and InvoiceID both test the PInvoiceID column, so the
     * proforma invoice's ID can be passed under either key.
     */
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


    /**
     * Returns proforma product items (productsitemsp_d when deleted) with warehouse name and the
     * stock's and product's details; Supplied is the constant 0 for every row. Only PInvoiceID is
     * recognised as a filter, and no order by is added.
     */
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
        // stocks, warehouses and products have no '_d' form, so archived items are joined to the
        // same stock rows as live ones.
        sb.append(" FROM `productsitemsp").append(deleted ? "_d" : "").append("`,`stocks`,`warehouses`,`products`");
        // The WHERE joins product to stock, item to stock and stock to warehouse; these are ANDed,
        // so their order does not change the result.
        sb.append(" where ").append("`stocks`.`PID` = `products`.`ID`").append(" and `productsitemsp").append(deleted ? "_d" : "").append("`.`StockID` = `stocks`.`ID`").append(" and `stocks`.`WID` = `warehouses`.`ID`");
        sb.append((filters != null && filters.containsKey("PInvoiceID")) ? " and `productsitemsp" + (deleted ? "_d" : "") + "`.`PInvoiceID`='" + filters.get("PInvoiceID") + "'" : "");
        return sb.toString();
    }

    /**
     * Returns raw-material intake lines with batch, raw material, warehouse and supplier, or the
     * usage query instead when the map holds a StockUsageID key.
     */
    public static String stockIntakeQuery(String editableDays, Map<String, String> filters) {
        if (filters != null && filters.containsKey("StockUsageID")) { // RawM_StockUsageDel reads its usage under this name
            // The same day count and filters go to rawMaterialUsageQuery, so StockUsageID,
            // Editable and the other keys take effect there and nothing of the intake query is
            // built.
            return rawMaterialUsageQuery(editableDays, filters);
        }
        StringBuilder sb = new StringBuilder();
        // Amount uses abs(Qty), so a line with Qty -4 at a UnitCostPrice of 2.5 gives 10, the same
        // as Qty 4. Editable counts editableDays from the batch's DateRegistered.
        sb.append("    `stockintakes_rawm`.*,`stockintakes_rawm_b`.*, (abs(`Qty`)*`UnitCostPrice` ) as`Amount` , DATE_ADD(`stockintakes_rawm_b`.`DateRegistered`,INTERVAL ").append(editableDays).append(" DAY)>=NOW() as `Editable` ");
        sb.append(",`rawmaterials`.`Name` as `RawMaterial`");
        sb.append(warehouseColumns());
        sb.append(",`suppliers`.`CompanyName` as `Supplier`  ");
        sb.append(", LEFT(`suppliers`.`CompanyName`,20) as `SupplierName`");
        sb.append(",`rawmaterials`.`Measure`");
        // The intake line is joined to its raw material and to its batch through BatchID = ID_,
        // and the batch to its warehouse and supplier. warehouseFilter then adds the
        // warehouse-to-location join and its own filters.
        sb.append(" FROM `stockintakes_rawm_b`,`stockintakes_rawm`, ").append(warehouseTables()).append(",`rawmaterials`,`suppliers` ").append(" where ").append("`stockintakes_rawm`.`RawMaterialID` = `rawmaterials`.`ID`").append(" and `stockintakes_rawm`.`BatchID`=`stockintakes_rawm_b`.`ID_`").append(" and `stockintakes_rawm_b`.`WareHouseID` = `warehouses`.`ID`").append(" and `stockintakes_rawm_b`.`SupplierID` = `suppliers`.`ID` ").append(warehouseFilter(filters));
        sb.append((filters != null && filters.containsKey("ID")) ? " and `stockintakes_rawm`.`ID`='" + filters.get("ID") + "'" : "");
        sb.append((filters != null && filters.containsKey("StockID")) ? " and `stockintakes_rawm`.`StockID`='" + filters.get("StockID") + "'" : "");
        sb.append((filters != null && filters.containsKey("SupplierID")) ? " and `stockintakes_rawm_b`.`SupplierID`='" + filters.get("SupplierID") + "'" : "");
        sb.append((filters != null && filters.containsKey("RawMaterialID")) ? " and `stockintakes_rawm`.`RawMaterialID`='" + filters.get("RawMaterialID") + "'" : "");
        // RawMaterialIDs goes into in (...) as given, e.g. '3,8'.
        sb.append((filters != null && filters.containsKey("RawMaterialIDs")) ? " and `stockintakes_rawm`.`RawMaterialID` in (" + filters.get("RawMaterialIDs") + ")" : "");
        sb.append((filters != null && filters.containsKey("Supplier")) ? " and `suppliers`.`CompanyName` LIKE '%" + filters.get("Supplier") + "%'" : "");
        sb.append((filters != null && filters.containsKey("RawMaterial")) ? " and `rawmaterials`.`Name` LIKE '%" + filters.get("RawMaterial") + "%'" : "");
        sb.append((filters != null && filters.containsKey("Currency")) ? " and `stockintakes_rawm_b`.`Currency`='" + filters.get("Currency") + "'" : "");
        sb.append((filters != null && filters.containsKey("BatchRefNo")) ? " and `stockintakes_rawm_b`.`BatchRefNo` LIKE '%" + filters.get("BatchRefNo") + "%'" : "");
        sb.append((filters != null && filters.containsKey("BatchID")) ? " and `stockintakes_rawm`.`BatchID` = '" + filters.get("BatchID") + "'" : "");
        // Only startDate is checked; stopDate is read as given, and the batch column comes from
        // DateObject.
        sb.append((filters != null && filters.containsKey("startDate")) ? " and `stockintakes_rawm_b`.`" + filters.get("DateObject") + "` BETWEEN '" + filters.get("startDate") + "' AND '" + filters.get("stopDate") + "'" : "");
        sb.append((filters != null && filters.containsKey("Editable")) ? " and DATE_ADD(`stockintakes_rawm_b`.`DateRegistered`,INTERVAL " + editableDays + " DAY)>=NOW()" : "");
        sb.append((filters != null && filters.containsKey("orderby")) ? " order by `ID` asc" : "");
        return sb.toString();
    }

    /**
     * Returns raw-material stock rows with the material's name, reorder level, measure and status,
     * plus the supplier and the warehouse. Values from the Map<String, ?> are concatenated through
     * toString.
     */
    public static String stockRawMaterialQuery(Map<String, ?> filters) {
        StringBuilder sb = new StringBuilder();
        // StockValue is UnitCostPrice times UnitsInStock, so 40 units at 2.5 give 100.
        sb.append("    `stocks_rawm`.*, (`UnitCostPrice`*`UnitsInStock` ) as`StockValue`,`rawmaterials`.`Name` as `RawMaterial`,`rawmaterials`.`ReOderLevel`, `rawmaterials`.`Measure`, `rawmaterials`.`Status`");
        sb.append(warehouseColumns());
        sb.append(",`suppliers`.`CompanyName` as `Supplier` ");
        sb.append(", LEFT(`suppliers`.`CompanyName`,20) as `SupplierName`");
        sb.append(" FROM `stocks_rawm`, ").append(warehouseTables()).append(" ,`rawmaterials`,`suppliers`").append(" where `stocks_rawm`.`RID` = `rawmaterials`.`ID` and `stocks_rawm`.`WID` = `warehouses`.`ID` and `stocks_rawm`.`SupplierID` = `suppliers`.`ID` ").append(warehouseFilter(filters));
        sb.append((filters != null && filters.containsKey("StockID")) ? " and `stocks_rawm`.`ID`='" + filters.get("StockID") + "'" : "");
        // LastUpdate is read as Unix seconds through FROM_UNIXTIME, keeping stock updated at or
        // after that moment.
        sb.append((filters != null && filters.containsKey("LastUpdate")) ? " and `stocks_rawm`.`LastUpdate`>=FROM_UNIXTIME(" + filters.get("LastUpdate") + ")" : "");
        // UnitsInStock adds >0 whatever value it holds.
        sb.append((filters != null && filters.containsKey("UnitsInStock")) ? " and `stocks_rawm`.`UnitsInStock`>0" : "");
        sb.append((filters != null && filters.containsKey("LastSID")) ? " and `stocks_rawm`.`LastSID`='" + filters.get("LastSID") + "'" : "");
        sb.append((filters != null && filters.containsKey("SupplierID")) ? " and `stocks_rawm`.`SupplierID`='" + filters.get("SupplierID") + "'" : "");
        sb.append((filters != null && filters.containsKey("Supplier")) ? " and `suppliers`.`CompanyName` LIKE '%" + filters.get("Supplier") + "%'" : "");
        // RID and RawMaterialID both test stocks_rawm.RID, so giving both with different values
        // returns no rows.
        sb.append((filters != null && filters.containsKey("RID")) ? " and `stocks_rawm`.`RID`='" + filters.get("RID") + "'" : "");
        sb.append((filters != null && filters.containsKey("RawMaterialID")) ? " and `stocks_rawm`.`RID`='" + filters.get("RawMaterialID") + "'" : "");
        sb.append((filters != null && filters.containsKey("RawMaterialIDs")) ? " and `stocks_rawm`.`RID` in (" + filters.get("RawMaterialIDs") + ")" : "");
        sb.append((filters != null && filters.containsKey("RawMaterial")) ? " and `rawmaterials`.`Name` LIKE '%" + filters.get("RawMaterial") + "%'" : "");
        sb.append((filters != null && filters.containsKey("Currency")) ? " and `stocks_rawm`.`Currency`='" + filters.get("Currency") + "'" : "");
        sb.append((filters != null && filters.containsKey("orderby")) ? " order by `ID` asc" : "");
        return sb.toString();
    }

    /**
     * Returns stockRawMaterialQuery's text under a second name.
     */
    public static String rawMaterialStockQuery(Map<String, ?> filters) { return stockRawMaterialQuery(filters); }

    /**
     * Raw-material counterpart of the product stockTransferQuery: stocks_rawm is joined twice, as
     * s (source) and d (destination), each to its own warehouse and office location, and the raw
     * material comes from the source. It takes no day count, so it has no Editable column or
     * filter.
     */
    public static String stockTransferQuery(Map<String, String> filters) {
        StringBuilder sb = new StringBuilder();
        sb.append("  `stocktransfer_rawm`.*");
        sb.append(",`rawmaterials`.`Name` as `RawMaterial`");
        sb.append(",`s`.`RID`,`s`.`WID` as `SourceWareHouseID`,`sw`.`Name` as `SourceWareHouse`,`so`.`Name` as `SourceOfficeLocation`");
        sb.append(",`d`.`WID` as `DestWareHouseID`,`dw`.`Name` as `DestWareHouse`,`do`.`Name` as `DestOfficeLocation`");
        // The aliases so and do keep the two off_locations joins apart, as sw and dw do for the
        // two warehouses.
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
        // RID and RawMaterialID both test the source stock's RID.
        sb.append((filters != null && filters.containsKey("RID")) ? " and `s`.`RID`='" + filters.get("RID") + "'" : "");
        sb.append((filters != null && filters.containsKey("RawMaterialID")) ? " and `s`.`RID`='" + filters.get("RawMaterialID") + "'" : "");
        sb.append((filters != null && filters.containsKey("RawMaterialIDs")) ? " and `s`.`RID` in (" + filters.get("RawMaterialIDs") + ")" : "");
        sb.append((filters != null && filters.containsKey("RawMaterial")) ? " and `rawmaterials`.`Name` LIKE '%" + filters.get("RawMaterial") + "%'" : "");
        sb.append((filters != null && filters.containsKey("Status")) ? " and `rawmaterials`.`Status`='" + filters.get("Status") + "'" : "");
        // The date range is fixed to the transfer's DateTime, and only startDate is checked.
        sb.append((filters != null && filters.containsKey("startDate")) ? " and `stocktransfer_rawm`.`DateTime` BETWEEN '" + filters.get("startDate") + "' AND '" + filters.get("stopDate") + "'" : "");
        sb.append((filters != null && filters.containsKey("orderby")) ? " order by `ID` asc" : "");
        return sb.toString();
    }

    /**
     * Returns raw-material usage lines with their batch, the stock they were drawn from, the raw
     * material and the warehouse. Values from the Map<String, ?> are concatenated through
     * toString.
     */
    public static String rawMaterialUsageQuery(String editableDays, Map<String, ?> filters) {
        StringBuilder sb = new StringBuilder();
        // Amount is Qty times UnitCostPrice without abs, so unlike the intake query a negative Qty
        // gives a negative Amount. Editable counts editableDays from the batch's DateTime.
        sb.append("    `rawmaterialsused`.*,`rawmaterialsused_b`.*, `rawmaterialsused`.`Qty`*`rawmaterialsused`.`UnitCostPrice`  as `Amount` , DATE_ADD(`rawmaterialsused_b`.`DateTime`,INTERVAL ").append(editableDays).append(" DAY)>=NOW() as `Editable` ");
        sb.append(",`rawmaterials`.`Name` as `RawMaterial`");
        sb.append(", `rawmaterials`.`Measure`");
        // WareHouseID and RawMaterialID come from the stock row, since the usage line reaches the
        // warehouse and the material only through its StockID.
        sb.append(", `stocks_rawm`.`WID` as `WareHouseID`");
        sb.append(", `stocks_rawm`.`RID` as `RawMaterialID`");
        sb.append(warehouseColumns());
        // The usage line is joined to its batch through BatchID = ID_ and to its stock; the stock
        // is joined to the raw material and the warehouse, and warehouseFilter adds the location
        // join.
        sb.append(" FROM `rawmaterialsused_b`,`rawmaterialsused`,`stocks_rawm`,`rawmaterials`, ").append(warehouseTables()).append(" WHERE   `rawmaterialsused`.`BatchID`=`rawmaterialsused_b`.`ID_`").append(" and `rawmaterialsused`.`StockID` = `stocks_rawm`.`ID`").append(" and `stocks_rawm`.`RID` = `rawmaterials`.`ID`").append(" and `stocks_rawm`.`WID` = `warehouses`.`ID` ").append(warehouseFilter(filters));
        // StockUsageID selects one usage line by rawmaterialsused.ID. It is also the key
        // stockIntakeQuery uses to hand over to this method.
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

    /**
     * Returns customers joined to customers_cust on __ID, with ID>0 keeping out any row whose ID
     * is 0 or below. CustName joins Title, FirstName, MiddleName and LastName with spaces inside
     * TRIM; CONCAT gives NULL when any part is NULL, so a customer with a NULL MiddleName has a
     * NULL CustName. TodayIsBirthDay works as in staffQuery.
     */
    public static String customerQuery(Map<String, String> filters) {
        StringBuilder sb = new StringBuilder();
        sb.append("  `customers` . *  ,TRIM(concat(`customers`.`Title`,' ',`customers`.`FirstName`,' ',`customers`.`MiddleName`,' ',`customers`.`LastName`)) as `CustName`,(`DateOfBirth` is NOT NULL and DAYOFMONTH(`DateOfBirth`)=DAYOFMONTH(NOW())  and MONTH(`DateOfBirth`)=MONTH(NOW())) as `TodayIsBirthDay`, `customers_cust`.* FROM `customers` , `customers_cust`WHERE `customers`.`ID` = `customers_cust`.`__ID` and `ID`>0 ");
        // CurrentBal is appended straight after the column with no operator, so its value carries
        // one: '>0' gives CurrentBal>0 and '<0' gives CurrentBal<0.
        sb.append((filters != null && filters.containsKey("CurrentBal")) ? " and `customers`.`CurrentBal`" + filters.get("CurrentBal") + "" : "");
        sb.append((filters != null && filters.containsKey("ID")) ? " and `customers`.`ID`='" + filters.get("ID") + "'" : "");
        sb.append((filters != null && filters.containsKey("UserID")) ? " and `customers`.`UserID`='" + filters.get("UserID") + "'" : "");
        sb.append((filters != null && filters.containsKey("LocationID")) ? " and `customers`.`LocationID`='" + filters.get("LocationID") + "'" : "");
        sb.append((filters != null && filters.containsKey("Status")) ? " and `customers`.`Status`='" + filters.get("Status") + "'" : "");
        // CustName matches when the escaped text is inside any of Title, FirstName, MiddleName,
        // LastName or CompanyName. It also matches when the text, with its spaces removed, is
        // inside the name parts joined without spaces, so 'Ada Eze' finds 'MrsAdaEze'. That last
        // test is NULL when any name part is NULL, leaving only the single-column tests. The value
        // is read from the map again and spaces are removed with replace, so it must not be null.
        sb.append((filters != null && filters.containsKey("CustName")) ? new StringBuilder().append(" and ( `customers`.`Title` LIKE '%").append(esc(filters.get("CustName"))).append("%'").append(" OR  `customers`.`FirstName` LIKE '%").append(esc(filters.get("CustName"))).append("%'").append(" OR  `customers`.`MiddleName` LIKE '%").append(esc(filters.get("CustName"))).append("%'").append(" OR  `customers`.`LastName` LIKE '%").append(esc(filters.get("CustName"))).append("%'").append(" OR  `customers`.`CompanyName` LIKE '%").append(esc(filters.get("CustName"))).append("%'").append(" OR  ").append(" TRIM(concat(`customers`.`Title`,`customers`.`FirstName`,`customers`.`MiddleName`,`customers`.`LastName`)) LIKE '%").append(esc(filters.get("CustName").replace(" ", ""))).append("%'").append(")").toString() : "");
        sb.append((filters != null && filters.containsKey("CompanyName")) ? " and `customers`.`CompanyName` LIKE '%" + filters.get("CompanyName") + "%'" : "");
        sb.append((filters != null && filters.containsKey("Address")) ? " and `customers`.`Address` LIKE '%" + filters.get("Address") + "%'" : "");
        sb.append((filters != null && filters.containsKey("State_Region")) ? " and `customers`.`State_Region` LIKE '%" + filters.get("State_Region") + "%'" : "");
        sb.append((filters != null && filters.containsKey("Country")) ? " and `customers`.`Country` LIKE '%" + filters.get("Country") + "%'" : "");
        sb.append((filters != null && filters.containsKey("Email")) ? " and `customers`.`Email` LIKE '%" + filters.get("Email") + "%'" : "");
        sb.append((filters != null && filters.containsKey("Website")) ? " and `customers`.`Website` LIKE '%" + filters.get("Website") + "%'" : "");
        sb.append((filters != null && filters.containsKey("MobileNumber")) ? " and `customers`.`MobileNumber` LIKE '%" + filters.get("MobileNumber") + "%'" : "");
        // The date range column comes from DateObject, and only startDate is checked.
        sb.append((filters != null && filters.containsKey("startDate")) ? " and `customers`.`" + filters.get("DateObject") + "` BETWEEN '" + filters.get("startDate") + "' AND '" + filters.get("stopDate") + "'" : "");
        sb.append((filters != null && filters.containsKey("orderby")) ? " order by `ID` asc" : "");
        return sb.toString();
    }

    /**
     * Returns customerQuery's text under a second name.
     */
    public static String customerSelect(Map<String, String> filters) { return customerQuery(filters); }

    /**
     * Returns customers whose DateOfBirth falls in Month but not on MonthDay, matched on the
     * YYYY-MM-DD text as in staffBirthdayQuery. Month and MonthDay are read before any null check,
     * so the map must be non-null and hold both, with Month zero-padded. CompanyName is returned
     * as ClassName.
     */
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
        // Always ends with order by Day, so no orderby key is needed.
        sb.append("order by `Day` asc");
        return sb.toString();
    }

    /**
     * Returns customers born on MonthDay in any year. The pattern '%-' plus MonthDay has no
     * trailing %, so '03-15' matches only text ending in -03-15. MonthDay is read before the null
     * check, so the map must be non-null.
     */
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
        // All rows share one day of month here, so ordering by Day leaves their order to the
        // database.
        sb.append("order by `Day` asc");
        return sb.toString();
    }

    /**
     * Returns bank transfers with the bank account's name, number and type, joined on BankAccID.
     * editableDays is spliced into DATE_ADD for the Editable column and for the Editable filter.
     */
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
        // The date range column comes from DateObject as given, and only startDate is checked.
        sb.append((filters != null && filters.containsKey("startDate")) ? " and `banktransfers`.`" + filters.get("DateObject") + "` BETWEEN '" + filters.get("startDate") + "' AND '" + filters.get("stopDate") + "'" : "");
        // Amount is a substring match on the amount's text, so 50 also finds 150 and 500.5.
        sb.append((filters != null && filters.containsKey("Amount")) ? " and `banktransfers`.`Amount`  LIKE '%" + filters.get("Amount") + "%'" : "");
        sb.append((filters != null && filters.containsKey("Notes")) ? " and `banktransfers`.`Notes`  LIKE '%" + filters.get("Notes") + "%'" : "");
        sb.append((filters != null && filters.containsKey("RefNo")) ? " and `banktransfers`.`RefNo`  LIKE '%" + filters.get("RefNo") + "%'" : "");
        sb.append((filters != null && filters.containsKey("Editable")) ? " and DATE_ADD(`banktransfers`.`DateTime`,INTERVAL " + editableDays + " DAY)>=NOW()" : "");
        sb.append((filters != null && filters.containsKey("orderby")) ? " order by `ID` asc" : "");
        return sb.toString();
    }

    /**
     * Returns bankTransferQuery's text for the same arguments.
     */
    public static String applyConditions(String editableDays, Map<String, String> filters) { return bankTransferQuery(editableDays, filters); }

    // Builds SQL select fragments (without the leading SELECT keyword) whose WHERE clause is
    // extended by every filter key present in the given map.

    public static String buildBankWithdrawsQuery(String expiryInDays, Map<String, String> params) {
        // Returns bank withdrawals joined to their bank account on BankAccID. expiryInDays is the
        // number of days spliced into DATE_ADD for Editable, counted from DateTime.
        StringBuilder sql = new StringBuilder();
        // Here DateObject passes through columnName, and startDate and stopDate pass through esc
        // before the BETWEEN. Beneficiary, Notes, RefNo and Amount are substring matches, so
        // Amount 50 also finds 150.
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
                .append(params != null && params.containsKey("startDate") ? " and `bankwithdraws`.`" + columnName(params.get("DateObject")) + "` BETWEEN '" + esc(params.get("startDate")) + "' AND '" + esc(params.get("stopDate")) + "'" : "")
                .append(params != null && params.containsKey("Amount") ? " and `bankwithdraws`.`Amount`  LIKE '%" + params.get("Amount") + "%'" : "")
                .append(params != null && params.containsKey("Notes") ? " and `bankwithdraws`.`Notes`  LIKE '%" + params.get("Notes") + "%'" : "")
                .append(params != null && params.containsKey("Beneficiary") ? " and `bankwithdraws`.`Beneficiary`  LIKE '%" + params.get("Beneficiary") + "%'" : "")
                .append(params != null && params.containsKey("RefNo") ? " and `bankwithdraws`.`RefNo`  LIKE '%" + params.get("RefNo") + "%'" : "")
                .append(params != null && params.containsKey("Editable") ? " and DATE_ADD(`bankwithdraws`.`DateTime`,INTERVAL " + expiryInDays + " DAY)>=NOW()" : "")
                .append(params != null && params.containsKey("Editable") ? " and DATE_ADD(`bankwithdraws`.`DateTime`,INTERVAL " + expiryInDays + " DAY)>=NOW()" : "")
                .append(params != null && params.containsKey("orderby") ? " order by `ID` asc" : "");
        return sql.toString();
    }

    /**
     * Returns buildBankWithdrawsQuery's text for the same arguments.
     */
    public static String bankWithdrawQuery(String expiryInDays, Map<String, String> params) { return buildBankWithdrawsQuery(expiryInDays, params); }

    public static String buildBankedCashQuery(String expiryInDays, Map<String, String> params) {
        // Returns cash banked into accounts, joined to the bank account on BankAccID. expiryInDays
        // sets the Editable window, counted from DateTime.
        StringBuilder sql = new StringBuilder();
        // UserID and RegBy test two different columns of bankedcash. BankBranch, Depositor, Notes,
        // RefNo and Amount are substring matches, and the date range column comes from DateObject.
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
        // Returns products with their category and class names; a product whose CategoryID or
        // ClassID matches no row is left out.
        StringBuilder sql = new StringBuilder();
        // ProductIDs goes into in(...) as given. Price, Name, Barcode and Description are
        // substring matches, so Price 5 also finds 15 and 50.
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
        // Returns fixed assets with office location and department, plus three ages of each asset
        // measured up to today.
        StringBuilder sql = new StringBuilder();
        // YearsSpent subtracts calendar years, and MonthsSpent uses PERIOD_DIFF on year-month
        // values. An asset bought late in one year and looked at early in the next therefore gives
        // 1 for both, though only weeks have passed, while DaysSpent counts the real days with
        // DATEDIFF. IDs goes into in (...) as given, and DatePurchased is a substring match on the
        // date's text.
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
        // Returns services with the supplier's CompanyName as Supplier and its first 20 characters
        // as SupplierName; a service whose SupplierID matches no supplier is left out.
        StringBuilder sql = new StringBuilder();
        // Supplier, Price, Name and Description are substring matches. Here orderby sorts by ID,
        // unlike serviceListQuery, which sorts by Name.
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
        // Returns petty cash rows reached through the user who owns them: pettycash.UserID to
        // users.UID, then the user to staff, and staff to office location and department.
        StringBuilder sql = new StringBuilder();
        // The filters act on the user and staff rows, not on pettycash: UID and UIDs test
        // users.UID, and LocationID tests the staff member's location. orderby sorts on
        // pettycash.UserID.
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
        // Returns petty cash items with their expense category, subcategory and office location.
        // edittable is the day count spliced into DATE_ADD for Editable, counted from the item's
        // DateTime.
        StringBuilder sql = new StringBuilder();
        // The date range is fixed to the item's DateTime. Type, CategoryID and SubCategoryID are
        // exact matches, and Purpose is a substring match.
        sql.append("    `pettycashitem`.*")
                .append(", DATE_ADD(`pettycashitem`.`DateTime`,INTERVAL " + edittable + " DAY)>=NOW() as `Editable`")
                .append(expenseCategoryColumns())
                .append(" ,`off_locations`.`Name` as `OfficeLocation`")
                .append(" FROM `pettycashitem`, ")
                .append(expenseCategoryTables())
                .append(" ,`off_locations`")
                .append(" WHERE  `expense_subcategory`.`ID`=`pettycashitem`.`SubCategoryID`")
                .append(" and `pettycashitem`.`LocationID`=`off_locations`.`ID`")
                .append(expenseCategoryJoin())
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
        // Returns scheduled payroll items, joined to the payroll item for its Name and to the
        // staff member for the name and bank details.
        StringBuilder sql = new StringBuilder();
        // Status, ItemID, StaffID, UserID and Remark test the scheduled item; Level, LocationID
        // and the name, mobile and mail filters test the staff row. The date range column comes
        // from DateObject.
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
        // Returns payroll schedules with the staff member's FullName and bank details. Only
        // UserID, StaffID, a DateTime range and orderby are recognised.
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
        // Returns activity log rows joined through users to staff for StaffName. The nolg key,
        // whatever its value, drops events whose text contains Logged In or Logged Out.
        StringBuilder sql = new StringBuilder();
        // Duration is the TIMEDIFF of FinishTime and StartTime turned into seconds, so a start at
        // 09:00:00 and a finish at 09:02:30 give 150; a NULL FinishTime gives NULL.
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
        // Returns product requirements with the product's Name and Measure. Only ProductID, a
        // substring match on Name, and orderby are recognised.
        StringBuilder sql = new StringBuilder();
        // orderby sorts by ProductID rather than ID.
        sql.append("  `prodrequirements`.*,`products`.`Name`")
                .append(",`products`.`Measure` ")
                .append(" FROM `prodrequirements`,`products` where   `products`.`ID`=`prodrequirements`.`ProductID`")
                .append(params != null && params.containsKey("ProductID") ? " and `prodrequirements`.`ProductID`='" + params.get("ProductID") + "'" : "")
                .append(params != null && params.containsKey("Name") ? " and `products`.`Name`  LIKE '%" + params.get("Name") + "%'" : "")
                .append(params != null && params.containsKey("orderby") ? " order by `ProductID` asc" : "");
        return sql.toString();
    }
}
