package unnamed;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;

import jxl.Sheet;
import jxl.Workbook;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ReportExporterTest {

	// a page's table as the client's save-as sends it: a header row, a quoted cell holding a comma
	static final String TABLE = "Item,Qty,Amount\n\"Rice, 5kg\",2,30.50\nSugar,1,4.00";
	static final String[][] CELLS = {{"Item", "Qty", "Amount"}, {"Rice, 5kg", "2", "30.50"}, {"Sugar", "1", "4.00"}};

	@TempDir
	Path dir;

	@Test
	void csvAndXlsReadBackWithTheSameCells() throws Exception {
		String csv = ReportExporter.exportFile(ReportExporter.CSV, "Stock: view", TABLE, dir.toString(), "");
		assertTrue(new File(csv).getName().startsWith("Stock__view___"));
		assertEquals(TABLE, Files.readString(Path.of(csv)));

		String xls = ReportExporter.exportFile(ReportExporter.XLS, "undefined", TABLE, dir.toString(), "");
		assertTrue(new File(xls).getName().startsWith("data___") && xls.endsWith(".xls"));
		Workbook book = Workbook.getWorkbook(new File(xls));
		Sheet sheet = book.getSheet("Sheet1");
		assertEquals(3, sheet.getRows());
		for (int r = 0; r < CELLS.length; r++) {
			String[] row = new String[sheet.getColumns()];
			for (int c = 0; c < row.length; c++) {
				row[c] = sheet.getCell(c, r).getContents();
			}
			assertArrayEquals(CELLS[r], row);
		}
		book.close();
	}

	@Test
	void pdfIsRenderedAndTheTemporaryXhtmlRemoved() throws Exception {
		String pdf = ReportExporter.exportFile(ReportExporter.PDF, "Sales", "<table><tr><td>Rice &amp; beans&nbsp;</td></tr></table>", dir.toString(), "http://127.0.0.1:1");
		byte[] head = new byte[4];
		System.arraycopy(Files.readAllBytes(Path.of(pdf)), 0, head, 0, 4);
		assertEquals("%PDF", new String(head));
		assertEquals(1, dir.toFile().list().length);
	}
}
