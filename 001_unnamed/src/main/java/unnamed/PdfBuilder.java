package unnamed;

import java.io.OutputStream;
import java.util.Map;

import org.xhtmlrenderer.pdf.FontFamily;
import org.xhtmlrenderer.pdf.ITextRenderer;

import com.lowagie.text.pdf.BaseFont;

import lombok.SneakyThrows;

/**
 * HTML-to-PDF for the print and mail pages: lays the cleaned XHTML out with Flying Saucer's
 * ITextRenderer and writes the PDF. The callers use the three sets of names below.
 */
public class PdfBuilder {

    private final ITextRenderer renderer = new ITextRenderer();
    private String html = "";

    /** Debian's Liberation fonts (fonts-liberation2): the metrics of Arial (Helvetica) and Times, and the glyphs that the
     *  PDF's built-in fonts lack (such as the naira sign). */
    static final String UNICODE_FONTS = "/usr/share/fonts/truetype/liberation2/Liberation";

    /** The printouts' Arial and sans-serif, and Serif (where the CSS gives no font that the PDF has), in those fonts. */
    public PdfBuilder() {
        Map<String, FontFamily> fonts = renderer.getFontResolver().getFonts();
        try {
            for (String family : new String[]{"Sans-", "Serif-"}) {
                for (String face : new String[]{"Regular", "Bold", "Italic", "BoldItalic"}) {
                    renderer.getFontResolver().addFont(UNICODE_FONTS + family + face + ".ttf", BaseFont.IDENTITY_H, true);
                }
            }
            fonts.put("Arial", fonts.get("Liberation Sans"));
            fonts.put("SansSerif", fonts.get("Liberation Sans"));
            fonts.put("Serif", fonts.get("Liberation Serif"));
        } catch (Exception e) { // no such fonts here: the built-in ones, as before
        }
    }

    public void setHtml(String xhtml) { html = xhtml; }
    public void addHtml(String xhtml) { html += xhtml; }
    public void addContent(String xhtml) { addHtml(xhtml); }

    public void layout() {
        renderer.setDocumentFromString(html);
        renderer.layout();
    }
    public void build() { layout(); }
    public void open() { layout(); }

    /** Writes the whole document and finishes it. */
    @SneakyThrows
    public void writePdf(OutputStream out) { renderer.createPDF(out, true); }
    public void writeTo(OutputStream out) { writePdf(out); }

    public void finish() { renderer.finishPDF(); }
    public void close() { finish(); }
}
