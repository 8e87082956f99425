package unnamed;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

class FileNameResolverTest {

	@Test
	void fileNameComesFromContentDispositionElseFromTheUrl() {
		assertEquals("Stock Report.pdf", FileNameResolver.fromContentDisposition("attachment; filename=\"Stock Report.pdf\"", "http://127.0.0.1:8080/x.jsp"));
		assertEquals("data___2024.xls", FileNameResolver.fromContentDisposition("attachment; filename=data___2024.xls", "http://h/x"));
		assertEquals("ResultAttendEntry_DownloadAll.jsp", FileNameResolver.fromContentDisposition(null, "http://127.0.0.1:8080/ResultAttendEntry_DownloadAll.jsp?c=1&tttt=5"));
	}
}
