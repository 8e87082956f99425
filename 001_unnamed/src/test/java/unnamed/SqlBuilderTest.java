package unnamed;

import static org.junit.jupiter.api.Assertions.*;

import java.util.HashMap;
import java.util.Map;

import org.junit.jupiter.api.Test;

class SqlBuilderTest {

	/** The query of the expense edit page (ExpensesEditServlet): only the user's own expenses within the edit window. */
	@Test
	void expenseEditQueryRunsOnMariaDb() {
		DatabaseConnection db = DbTest.open("data_t_sql");
		try {
			db.executeUpdate("CREATE OR REPLACE TABLE `expense_category` (`ID` int PRIMARY KEY, `Name` varchar(40))");
			db.executeUpdate("CREATE OR REPLACE TABLE `expense_subcategory` (`ID` int PRIMARY KEY, `CategoryID` int, `Name` varchar(40))");
			db.executeUpdate("CREATE OR REPLACE TABLE `off_locations` (`ID` int PRIMARY KEY, `Name` varchar(40))");
			db.executeUpdate("CREATE OR REPLACE TABLE `expensies` (`ID` int PRIMARY KEY, `CategoryID` int, `SubCategoryID` int,"
					+ " `LocationID` int, `UserID` int, `Amount` decimal(10,2), `DateTimeRegistered` datetime)");
			db.executeUpdate("INSERT INTO `expense_category` VALUES (1,'Transport')");
			db.executeUpdate("INSERT INTO `expense_subcategory` VALUES (3,1,'Fuel')");
			db.executeUpdate("INSERT INTO `off_locations` VALUES (1,'Head Office')");
			db.executeUpdate("INSERT INTO `expensies` VALUES (10,1,3,1,5,20.00,NOW()), (11,1,3,1,5,30.00,NOW() - INTERVAL 30 DAY)");

			Map<String, String> limitmap = new HashMap<String, String>();
			limitmap.put("ID", "10");
			limitmap.put("UserID", "5");
			limitmap.put("Editable", "1");
			QueryResult rs = db.executeQuery("SELECT " + SqlBuilder.expensesQuery("7", limitmap));
			assertTrue(rs.next());
			assertEquals("Fuel", rs.getString("SubCategory"));
			assertEquals("Transport", rs.getString("Category"));
			assertEquals("Head Office", rs.getString("OfficeLocation"));
			assertEquals(1, rs.getInt("Editable"));

			limitmap.put("ID", "11");
			assertFalse(db.executeQuery("SELECT " + SqlBuilder.expensesQuery("7", limitmap)).next(), "past the edit window");
		} finally {
			db.disconnect();
		}
	}
}
