package unnamed;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.SQLException;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class DatabaseConnectionTest {

	DatabaseConnection db;

	@BeforeEach
	void open() {
		db = DbTest.open("data_t_conn");
		db.executeUpdate("CREATE OR REPLACE TABLE `notes` (`ID` int AUTO_INCREMENT PRIMARY KEY, `Text` varchar(20), `Amount` decimal(10,2))");
	}

	@AfterEach
	void close() {
		db.disconnect();
	}

	@Test
	void insertedRowsComeBackThroughQueryResult() {
		db.executeUpdate("INSERT INTO `notes` (`Text`,`Amount`) VALUES ('first', 2.50)");
		db.execute("INSERT INTO `notes` (`Text`,`Amount`) VALUES ('second', 4)");
		assertEquals(2, db.getLastInsertId());

		QueryResult rs = db.executeQuery("SELECT * FROM `notes` ORDER BY `ID`");
		assertEquals(2, rs.getRowCount());
		assertTrue(rs.next(), "counting the rows leaves the cursor before the first row");
		assertEquals("first", rs.getString("Text"));
		assertEquals(2.5, rs.getAmount("Amount"));
		assertTrue(rs.next());
		assertEquals(2, rs.getInt("ID"));
		assertFalse(rs.next());
		rs.release();
	}

	@Test
	void sqlValuesCopyARowAsLiterals() {
		db.executeUpdate("INSERT INTO `notes` (`Text`,`Amount`) VALUES ('O''Brien\\\\x', NULL)");
		QueryResult rs = db.executeQuery("SELECT `Text`,`Amount` FROM `notes`");
		rs.next();
		assertEquals("NULL", rs.getSqlValue(2));
		db.executeUpdate("INSERT INTO `notes` (`Text`,`Amount`) VALUES (" + rs.getSqlValue(1) + "," + rs.getSqlValue(2) + ")");
		QueryResult copy = db.executeQuery("SELECT `Text` FROM `notes` WHERE `ID`=" + db.getLastInsertId());
		copy.next();
		assertEquals("O'Brien\\x", copy.getString("Text"));
	}

	@Test
	void aNullColumnReadAsTextThenAsANumberIsZero() {
		db.executeUpdate("INSERT INTO `notes` (`Text`,`Amount`) VALUES ('none', NULL)");
		QueryResult rs = db.executeQuery("SELECT `Amount` FROM `notes`");
		rs.next();
		assertNull(rs.getString("Amount")); // a page shows the column, then adds it up
		assertEquals(0.0, rs.getDouble("Amount"));
	}

	@Test
	void aDumpIntoAFolderNamedWithAnApostropheAndAnAmpersandHoldsTheRows(@TempDir Path home) throws Exception {
		db.executeUpdate("INSERT INTO `notes` (`Text`,`Amount`) VALUES ('kept', 1)");
		Path dir = Files.createDirectories(home.resolve("O'Brien & Sons backups")); // the backup lands in the web app's folder
		Path file = dir.resolve("1.bku");
		db.dump(OperatingSystem.Linux, null, false, dir.toString(), "/usr/bin/", file.toString(), "3306", db.user, db.getCatalog(), "data_t_conn", true, false);
		assertTrue(Files.exists(file), "no dump written");
		assertTrue(Files.readString(file).contains("'kept'"), Files.readString(file));
	}

	@Test
	void sqlErrorReachesTheCaller() {
		assertThrows(SQLException.class, () -> db.query("SELECT * FROM `no_such_table`"));
		assertEquals("SELECT * FROM `no_such_table`", db.getLastQuery());
	}
}
