package unnamed;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import com.lowagie.text.pdf.PdfReader;
import com.lowagie.text.pdf.parser.PdfTextExtractor;

/** The invoice printout (Sales_InvoicePrinter, an InvoicePrintPage) of an invoice written through its page, its PDF (printpdf)
 *  and its custom print template (the shipped ClientRes/PrintTemplates/Invoice.xsl over the printer's XML). */
class PrintPagesTest {

    static PageTestSupport t;
    static String invoiceId;

    @BeforeAll
    static void install() throws Exception {
        t = new PageTestSupport("print1_x");
        t.db.executeUpdate("INSERT INTO `services` (`ID`,`Name`,`Price`,`Status`) VALUES (7,'Repair',40,1)");
        t.db.executeUpdate("INSERT INTO `customers` (`CompanyName`,`CurrentBal`,`CreditLimit`,`Status`) VALUES ('Jos Tin Mines',0,0,1)");
        String customer = t.value("select `ID` from `customers` where `CompanyName`='Jos Tin Mines'");
        t.db.executeUpdate("INSERT INTO `customers_cust` (`__ID`) VALUES (" + customer + ")"); // as the customer page writes it
        String items = URLEncoder.encode("0\n7\n3\n40\n0\n-", "UTF-8");
        t.run(new SalesInvoiceWriteServlet(), "CustomerID", customer, "customertype", "1", "Currency", "1", "Total", "120", "Vat", "0",
                "Paid", "0", "Poption", "0", "ItemsData", items, "Notes", "test", "Supplied", "1", "LastUpdate", "" + System.currentTimeMillis() / 1000);
        invoiceId = t.value("select `ID` from `invoice` where `CustomerID`=" + customer);
        assertNotNull(invoiceId);
    }

    @Test
    void theInvoicePrintoutShowsItsNumberAndTotal() throws Exception {
        String page = t.run(new SalesInvoicePrinterServlet(), "ID", invoiceId);
        String text = page.replaceAll("(?s)<script.*?</script>|<[^>]+>", " ").replaceAll("\\s+", " ");
        assertTrue(text.contains("INVOICE ID: " + invoiceId) && text.contains("Jos Tin Mines"), text);
        assertTrue(text.contains("Total: &#8358; 120 ") && text.contains("one hundred and twenty Naira"), text);
    }

    @Test
    void thePdfOfThePrintoutHasTheInvoiceNumber() throws Exception {
        String page = t.run(new SalesInvoicePrinterServlet(), "ID", invoiceId);
        String body = page.substring(page.indexOf("<body"), page.lastIndexOf("</body>") + 7).replaceAll("(?s)<script.*?</script>", "");
        new File("src/main/webapp/tmp").mkdirs();
        String pdf = t.run(new PrintPdfServlet(), "html", body, "Type", "0", "title", "Invoice " + invoiceId);
        byte[] bytes = pdf.getBytes(StandardCharsets.ISO_8859_1);
        assertTrue(pdf.startsWith("%PDF"), pdf.length() > 300 ? pdf.substring(0, 300) : pdf);
        PdfReader reader = new PdfReader(bytes);
        String text = "";
        for (int p = 1; p <= reader.getNumberOfPages(); p++) text += new PdfTextExtractor(reader).getTextFromPage(p) + "\n";
        assertTrue(text.contains("INVOICE\n ID: " + invoiceId) && text.contains("Total:  \u20a6120"), text);
    }

    @Test
    void theExcelSaveAsKeepsTheNairaSignAsSent() throws Exception {
        // the save-as form posts the table's CSV as UTF-8 (_charset_); the container hands it over read as ISO-8859-1
        String sent = new String("\"Amount\",\"\u20a62,200\"".getBytes(StandardCharsets.UTF_8), StandardCharsets.ISO_8859_1);
        new File("src/main/webapp/tmp").mkdirs();
        String xls = t.run(new PrintPdfServlet(), "html", sent, "Type", "1", "title", "Intake", "_charset_", "UTF-8");
        jxl.Workbook book = jxl.Workbook.getWorkbook(new java.io.ByteArrayInputStream(xls.getBytes(StandardCharsets.ISO_8859_1)));
        assertEquals("\u20a62,200", book.getSheet(0).getCell(1, 0).getContents());
    }

    @Test
    void theCsvSaveAsGivesTheNairaSignBackAsSent() throws Exception {
        // posted as UTF-8 (with the byte order mark that MS-Excel reads it by), read as ISO-8859-1; the reply is written
        // as ISO-8859-1
        String csv = "\ufeff\"Amount\",\"\u20a62,200\"";
        String sent = new String(csv.getBytes(StandardCharsets.UTF_8), StandardCharsets.ISO_8859_1);
        String reply = t.run(new PrintPdfServlet(), "html", sent, "Type", "3", "title", "Intake", "_charset_", "UTF-8");
        assertEquals(csv, new String(reply.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8));
    }

    @Test
    void theShippedInvoiceTemplateTurnsThePrintersXmlIntoThePrintout() throws Exception {
        t.db.executeUpdate("UPDATE `companypref` SET `PrintLayout`=2");
        t.user.context.setString("ClientResPath", new File("../002_unnamed/src/main/dist").getAbsolutePath());
        try {
            t.user = t.login(1);
            String page = t.run(new SalesInvoicePrinterServlet(), "ID", invoiceId);
            java.util.regex.Matcher m = java.util.regex.Pattern.compile("customtemplate=true;var xmldata='(.*?)';var xsltpath='getClientRes\\?(.*?)'").matcher(page);
            assertTrue(m.find(), page);
            String[] q = m.group(2).split("[=&]");
            String xsl = t.run(new ClientResServlet(), q[0], q[1], q[2], q[3]);
            java.io.StringWriter out = new java.io.StringWriter();
            javax.xml.transform.TransformerFactory.newInstance().newTransformer(new javax.xml.transform.stream.StreamSource(new java.io.StringReader(xsl)))
                    .transform(new javax.xml.transform.stream.StreamSource(new java.io.StringReader(m.group(1))), new javax.xml.transform.stream.StreamResult(out));
            String text = out.toString().replaceAll("<[^>]+>", " ").replaceAll("\\s+", " ");
            assertTrue(text.contains("No: " + invoiceId) && text.contains("Jos Tin Mines") && text.contains(" 3 40 120 "), text);
            assertTrue(text.contains("Total: 120") && text.contains("one hundred and twenty Naira"), text);
        } finally {
            t.db.executeUpdate("UPDATE `companypref` SET `PrintLayout`=0");
            t.user = t.login(1);
        }
    }

    @Test
    void theWayBillLeavesOutACustomerFieldWithNoValue() throws Exception {
        t.db.executeUpdate("ALTER TABLE `customers_cust` ADD `TaxNo` varchar(255) NULL"); // as the custom fields page adds a field
        t.db.executeUpdate("INSERT INTO `customers_cust_fields` (`DataType`,`FieldLabel`,`FieldName`,`ShowOnPrintOut`) VALUES ('TEXT','Tax No','TaxNo',1)");
        String page = t.run(new WayBillPrinterServlet(), "ID", invoiceId);
        assertTrue(page.contains("Jos Tin Mines") && !page.contains("Tax No"), page);
    }
}
