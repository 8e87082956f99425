package unnamed;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.zip.ZipFile;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** Loads the Databases install files into the test MariaDB (127.0.0.1:3306) the way installDatabase does. */
class DatabaseFilesTest {

    static final String ADMIN = "dbfiles_t_admin", REV = "dbfiles_t_rev", DEMO = "dbfiles_t_demo";
    static Connection db;

    /** As readFileText joins lines with \r\n and the install splits on sep. */
    static void run(String file, String sep) throws Exception {
        String text = String.join("\r\n", Files.readAllLines(Path.of("src/main/databases", file)));
        try (Statement st = db.createStatement()) {
            for (String sql : text.split(sep, -1)) {
                if (!sql.trim().isEmpty()) st.execute(sql.trim());
            }
        }
    }

    static ResultSet query(String sql) throws Exception {
        ResultSet rs = db.createStatement().executeQuery(sql);
        assertTrue(rs.next(), sql);
        return rs;
    }

    @BeforeAll
    static void install() throws Exception {
        db = DriverManager.getConnection("jdbc:mysql://127.0.0.1:3306/?allowMultiQueries=true", "root", "");
        Statement st = db.createStatement();
        for (String d : new String[]{ADMIN, REV, DEMO}) {
            st.execute("drop database if exists `" + d + "`");
            st.execute("create database `" + d + "`");
        }
        st.execute("use `" + ADMIN + "`");
        run("pos_admin.sql", ";\r\n");
        run("pos_admin_update.sql", ";\r\n");
        run("pos_admin.sql", ";\r\n");
        // the demo database with dummy data: the structure, then the built zip's pos_rev_demo.sql through the mysql client
        st.execute("use `" + DEMO + "`");
        run("pos_rev_structure2.9.sql", ";\r\n");
        run("pos_rev_functions.sql", ";;;");
        try (ZipFile zip = new ZipFile("target/Databases/pos_rev_demo.sql")) {
            String text = new String(zip.getInputStream(zip.getEntry("pos_rev_demo.sql")).readAllBytes(), "UTF-8");
            for (String sql : text.split(";\\s*\n")) if (!sql.isBlank()) st.execute(sql);
        }
        st.execute("use `" + REV + "`");
        run("pos_rev_structure2.9.sql", ";\r\n");
        run("pos_rev_val.sql", ";\r\n");
        run("pos_rev_update.sql", ";\r\n");
        for (int i = 0; i < 2; i++) {
            run("pos_rev_functions.sql", ";;;");
            run("pos_rev_indexes.sql", ";");
        }
    }

    @Test
    void defaultAdministratorLogsIn() throws Exception {
        ResultSet rs = query("SELECT (`Password`='7b2e9f54cdff413fcde01f330af6896c3cd7e6cd') as `UsingDefaultPassword`, `users`.*,`staff`.*, `off_locations`.`Name` as `OfficeLocation`, `depts`.`Name` as `Depts`, `level`.`Description` as `LevelDescription`,(CURRENT_TIME>=`AccessStartTime` and CURRENT_TIME <=`AccessEndTime`) as `AccessTimeValid`,concat(',',`AccessDays`,',') like concat('%,',WEEKDAY(CURDATE()),',%') as `AccessDayValid` FROM `users`,`staff`, `off_locations` ,`depts`,`level` where `users`.`StaffID`=`staff`.`ID` and `staff`.`LocationID` = `off_locations`.`ID` and `staff`.`DeptID`=`depts`.`ID` and `staff`.`Level`=`level`.`ID` and `users`.`UID`='1' and `Enabled`=1");
        assertEquals(1, rs.getInt("UsingDefaultPassword"));
        assertEquals(1, rs.getInt("AccessTimeValid") * rs.getInt("AccessDayValid"));
        String access = rs.getString("Access");
        query(" select * from `companypref` where `ConfigID`=1 OR `ConfigID`=1 order by `ConfigID` desc limit 1").getInt("Currency");
        assertEquals(0, query("SELECT * FROM `currency` order by `ID` asc ").getInt("ID"));
        query("SELECT * FROM `users_cust` where `ID`='1'");
        // the menu the administrator sees (BaseServlet.writeTopHeader, SqlBuilder.subModulesQuery)
        String codes = access.substring(0, access.length() - 1).replace(":", ",");
        ResultSet menu = query("SELECT `modules_sub`.`URL`, `modulemenu`.`Label` AS `GroupMenuLabel`, `modulegroup`.`GroupLabel` FROM `" + ADMIN + "`.`modules_sub`,`" + ADMIN + "`.`modules`,`" + ADMIN + "`.`modulegroup`,`" + ADMIN + "`.`modulemenu` WHERE `modules`.`ID` = `modules_sub`.`MID` and `modules`.`GID`=`modulegroup`.`ID` and `modulegroup`.`MenuID` = `modulemenu`.`ID` and `modules`.`ID` in (" + codes + ") order by `modulemenu`.`ID` DESC ,`GroupLabel` asc, `URL` asc");
        int n = 1;
        while (menu.next()) n++;
        assertEquals(n, query("select count(*) from `" + ADMIN + "`.`modules_sub`").getInt(1));
        query("SELECT * FROM `" + ADMIN + "`.`dashboard_gadg` WHERE `ID` in (1,2) order by `ID` ASC");
    }

    @Test
    void demoDataAddsUp() throws Exception {
        String d = "`" + DEMO + "`.";
        String counts = "";
        for (String t : new String[]{"users", "customers", "suppliers", "products", "stocks", "services", "invoice", "receipts", "expensies"})
            counts += query("select count(*) from " + d + "`" + t + "`").getInt(1);
        assertEquals("132221111", counts); // the customers: the walk-in one (ID 0) and two
        // an invoice written in Demo mode takes the next number
        assertEquals(2, query("select `" + DEMO + "`.seq_next_val('invoice')").getInt(1));
        // the invoice's total = its items; stock = intake - sold; the customer's balance = receipts - invoices; the supplier's = his credit journals
        assertEquals(0, query("select count(*) from " + d + "`invoice` i where `Total`<>(select sum(`Qty`*`UnitPrice`) from " + d + "`productsitems` where `InvoiceID`=i.`ID`)").getInt(1));
        assertEquals(0, query("select count(*) from " + d + "`stocks` s where `UnitsInStock`<>(select sum(`Qty`) from " + d + "`stockintakes` where `StockID`=s.`ID`)-(select sum(`Qty`) from " + d + "`productsitems` where `StockID`=s.`ID`)").getInt(1));
        assertEquals(0, query("select count(*) from " + d + "`customers` c where `CurrentBal`<>(select ifnull(sum(`Amount`),0) from " + d + "`receipts` where `CustomerID`=c.`ID`)-(select ifnull(sum(`Total`),0) from " + d + "`invoice` where `CustomerID`=c.`ID`)").getInt(1));
        assertEquals(0, query("select count(*) from " + d + "`suppliers` s where `CurrentBal`<>(select ifnull(sum(`Amount`),0) from " + d + "`supp_journals` where `SupplierID`=s.`ID` and `Type`=1)").getInt(1));
    }

    @Test
    void seqNextValNumbersEachTable() throws Exception {
        Statement st = db.createStatement();
        for (int i = 1; i <= 2; i++) {
            st.executeUpdate("INSERT INTO `invoice` (`ID` ,`DateTime` ,`DateTime_` ,`Supplied`,`CustomerID` ,`CustomerIDA` ,`Currency`,`Total`,`Vat` ,`Discount`,`Paid`,`CurrentBal` ,`UserID`,`LocationID`,`ToGCRate`,`Notes`,`LTID`,`LTType`,`DateTimeWritten`,`DateTimeWritten_`,`DateLastEdited`)VALUES (seq_next_val('invoice') , NOW() ,NOW() ,'1', '0','0', '0','10', '0','0','10','0', '1', '1',1,'',0,0,NOW(),NOW(),NOW())");
            assertEquals(i, query("select @last_sequence_insert_id as `ID`").getInt("ID"));
        }
        st.executeUpdate("INSERT INTO `stockintakes_b` (`ID_` ,`BatchRefNo`,`SupplierID`) VALUES (seq_next_val('stockintakes_b'),'A1',0)");
        assertEquals(1, query("select @last_sequence_insert_id as `ID`").getInt("ID"));
    }

    @Test
    void onePageQueryPerModuleRuns() throws Exception {
        String[] sql = {
            "SELECT count(*) as `data` FROM `customers` where `ID`>0 ",
            "SELECT count(*) as `data` FROM `suppliers` where `ID`>0 ",
            "SELECT count(*) as `data` FROM `products` ",
            "SELECT * FROM `warehouses` where `Enabled`=1 ",
            "SELECT count(*) as `data` FROM `rawmaterials`",
            "select `users`.`UID`,`users`.`StaffID`, `staff`.`Title`,`staff`.`FirstName`,`staff`.`LastName` FROM `users`,`staff` where `users`.`StaffID`=`staff`.`ID` order by `users`.`UID` asc",
            "select `CurrentBal`,`LTID` from `pettycash` where `UserID`=1",
            "SELECT `ID`, DATE_FORMAT(`Date`,'%r') as `DateTime`, `Todo` FROM `todo` ",
            "select `LastSynchOnline` from `syncs` limit 1",
            "SELECT `Version`,`Build` FROM `key` limit 1",
            "SELECT * FROM `expense_subcategory`,`expense_category` where `expense_category`.`ID`=`expense_subcategory`.`CategoryID` and `expense_subcategory`.`Status`=1",
            "SELECT * FROM `" + ADMIN + "`.`notifiableevents` order by `ID` ASC",
            "SELECT * FROM `" + ADMIN + "`.`dailyreport_gadg` order by `ID` ASC",
            "SELECT * FROM `" + ADMIN + "`.`cquery_datasource` order by `ID` ASC",
        };
        for (String s : sql) db.createStatement().executeQuery(s).close();
    }

    @Test
    void deletedRowsAreLoggedForSync() throws Exception {
        // triggers built from deletable_trigger.txt the way BaseFrame.createDeleteTriggers does
        Statement st = db.createStatement();
        String[] pair = Files.readString(Path.of("src/main/databases/deletable_trigger.txt")).split(";")[0].trim().split(",");
        st.execute("DROP TRIGGER IF EXISTS `" + pair[0] + "_del`");
        st.execute("CREATE TRIGGER `" + pair[0] + "_del` AFTER DELETE ON `" + pair[0] + "`FOR EACH ROW insert into `deletelog` set `TableName` ='" + pair[0] + "',`FieldName` ='" + pair[1] + "',`FieldValue` =OLD.`" + pair[1] + "`");
        st.executeUpdate("insert into `" + pair[0] + "` (`" + pair[1] + "`) values (77)");
        st.executeUpdate("delete from `" + pair[0] + "` where `" + pair[1] + "`=77");
        assertEquals("77", query("select * from `deletelog` where `LastUpdate`>=timestamp('2000-01-01') ").getString("FieldValue"));
    }
}
