package unnamed;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.io.StringReader;
import java.io.StringWriter;
import javax.xml.transform.Templates;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.stream.StreamResult;
import javax.xml.transform.stream.StreamSource;
import org.junit.jupiter.api.Test;

/** The res/xslt views turn a page's XML reply into the HTML the page shows. */
class XsltViewTest {

    static final File XSLT = new File("src/main/webapp/res/xslt");

    static String transform(String view, String xml) throws Exception {
        Templates t = TransformerFactory.newInstance().newTemplates(new StreamSource(new File(XSLT, view)));
        StringWriter out = new StringWriter();
        t.newTransformer().transform(new StreamSource(new StringReader(xml)), new StreamResult(out));
        return out.toString().replaceAll("\\s+", " ");
    }

    @Test
    void deptViewShowsRowsAndTotal() throws Exception {
        // the reply of Admin_DeptView.jsp (DeptViewServlet, save=1), with record navigation of a long list
        String xml = "<data><TotalRecords>12</TotalRecords><RecordNavigation limitpara=\" limit 0,10\" TotalRecords=\"12\" startRow=\"1\" endRow=\"10\" RowLimit=\"10\">"
                + "<startRowOptions value=\"0\" startRow=\"0\" TotalRecords=\"12\" RowLimit=\"10\" Page=\"1\" current=\"1\"/>"
                + "<startRowOptions value=\"10\" startRow=\"10\" TotalRecords=\"12\" RowLimit=\"10\" Page=\"2\" current=\"0\"/></RecordNavigation>"
                + "<DepartmentLabel> Department </DepartmentLabel>"
                + "<Result SN=\"1\"\nID=\"7\"\nName=\"Sales\"\nFunctions=\"Selling\"\n/>\t\n"
                + "<Result SN=\"2\"\nID=\"3\"\nName=\"Stores\"\nFunctions=\"Keeping stock\"\n/>\t\n"
                + " <Totals TotalDepts=\"2\"/></data>";
        String html = transform("Admin_DeptView.xsl", xml);
        assertTrue(html.contains("<th>SN</th><th>ID</th><th>Name</th><th>Functions</th>"), html);
        assertTrue(html.contains("<td>1</td><td>7</td><td>Sales</td><td>Selling</td>"), html);
        assertTrue(html.contains("<td>2</td><td>3</td><td>Stores</td><td>Keeping stock</td>"), html);
        assertTrue(html.contains("<th>TotalDepts</th><td>2</td>"), html);
        assertTrue(html.contains("<option value=\"10\">2</option>"), html);
    }

    @Test
    void comboViewGivesTheOptionsWithTheSelectedOne() throws Exception {
        // the reply of Fin_ExpensesCategorygetter.jsp (ExpensesCategoryGetterServlet)
        String xml = "<data><Result SN=\"1\" ID=\"4\" Name=\"Fuel\" Status=\"1\" scriptname=\"x\" Selected=\"0\"/>"
                + "<Result SN=\"2\" ID=\"9\" Name=\"Rent\" Status=\"1\" scriptname=\"x\" Selected=\"1\"/><Totals Categories=\"2\"/></data>";
        String html = transform("Fin_ExpensesCategoryCombo.xsl", xml);
        assertTrue(html.matches(".*<option value=\"9\"[^>]*selected[^>]*>Rent</option>.*"), html);
        assertEquals(3, html.split("<option").length - 1, html);
    }

    @Test
    void stockRowsLinkTheJobsTheReplysFlagsAllow() throws Exception {
        // StocksView.jsp's reply (StocksViewServlet, xml=1): the flags stand once for all rows
        String xml = "<data><WSP>0</WSP><StockExpires>0</StockExpires><CanPrice>1</CanPrice><CanTrans>1</CanTrans><CanRet>0</CanRet>"
                + "<CanEditPrice>1</CanEditPrice><CanStockAdj>0</CanStockAdj><CanStockBin>1</CanStockBin><CanStockCard>1</CanStockCard>"
                + "<Result SN=\"1\" ID=\"42\" Product=\"Rice 50kg\"/></data>";
        String html = transform("StocksView.xsl", xml);
        for (String page : new String[]{"StockTransfer", "StockTransferBin", "StockPriceEdit", "StockPriceEdit3", "StockCard"}) {
            assertTrue(html.contains("MDI.open('" + page + ".jsp?ID=42'"), page + ": " + html);
        }
        for (String page : new String[]{"StockAdj", "StockPriceWSaleEdit", "StockExpiryDateEdit", "StockIntakeReturnOutward"}) {
            assertTrue(!html.contains("'" + page + ".jsp"), page + ": " + html);
        }
    }

    @Test
    void everyViewCompiles() throws Exception {
        File[] views = XSLT.listFiles((d, n) -> n.endsWith(".xsl"));
        assertTrue(views.length > 100);
        for (File v : views) {
            TransformerFactory.newInstance().newTemplates(new StreamSource(v));
        }
    }
}
