package unnamed;

import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayOutputStream;
import java.io.StringWriter;

import org.htmlcleaner.CleanerProperties;
import org.htmlcleaner.HtmlCleaner;
import org.htmlcleaner.PrettyXmlSerializer;
import org.junit.jupiter.api.Test;

import com.lowagie.text.pdf.PdfReader;
import com.lowagie.text.pdf.parser.PdfTextExtractor;

/** An invoice page turned into a PDF the way the print and mail pages do it: HtmlCleaner to XHTML, then PdfBuilder. */
class PdfBuilderTest {

    @Test
    void invoicePageBecomesPdfWithItsNumber() throws Exception {
        String html = "<html><head><style>td{border:1px solid #ccc}</style></head><body><div id='maincontentdiv'>"
                + "<h2>Invoice No: INV-20417</h2><table><tr><td>Rice 5kg<td>2<td>30.00</table><br><p>Thank you</div></body></html>";
        HtmlCleaner cleaner = new HtmlCleaner();
        CleanerProperties props = cleaner.getProperties();
        props.setUseCdataForScriptAndStyle(true);
        props.setRecognizeUnicodeChars(true);
        props.setUseEmptyElementTags(true);
        props.setAdvancedXmlEscape(true);
        props.setTranslateSpecialEntities(true);
        props.setBooleanAttributeValues("empty");
        props.setOmitComments(true);
        StringWriter xhtml = new StringWriter();
        new PrettyXmlSerializer(props).write(cleaner.clean(html), xhtml, "UTF-8");

        ByteArrayOutputStream out = new ByteArrayOutputStream();
        PdfBuilder builder = new PdfBuilder();
        builder.addContent(xhtml.toString());
        builder.open();
        builder.writeTo(out);
        builder.close();

        PdfReader reader = new PdfReader(out.toByteArray());
        String text = new PdfTextExtractor(reader).getTextFromPage(1);
        assertTrue(text.contains("INV-20417"), text);
    }
}
