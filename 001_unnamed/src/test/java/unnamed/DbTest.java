package unnamed;

import static org.junit.jupiter.api.Assumptions.assumeTrue;

import java.net.InetSocketAddress;
import java.net.Socket;

/** Opens the web app's connection to the test MariaDB (127.0.0.1:3306, started by .ci/run) in a scratch database. */
final class DbTest {

	static DatabaseConnection open(String database) {
		boolean up;
		try (Socket s = new Socket()) {
			s.connect(new InetSocketAddress("127.0.0.1", 3306), 2000);
			up = true;
		} catch (Exception e) {
			up = false;
		}
		assumeTrue(up, "MariaDB is not running on 127.0.0.1:3306");
		DatabaseConnection db = new DatabaseConnection("127.0.0.1", "3306", database, null);
		db.executeUpdate("CREATE DATABASE IF NOT EXISTS `" + database + "`");
		db.selectDatabase(database);
		return db;
	}
}
