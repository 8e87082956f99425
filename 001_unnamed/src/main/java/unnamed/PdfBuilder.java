package unnamed;

import java.io.OutputStream;

import org.xhtmlrenderer.pdf.ITextRenderer;

import lombok.SneakyThrows;

/**
 * HTML-to-PDF for the print and mail pages: lays the cleaned XHTML out with Flying Saucer's
 * ITextRenderer and writes the PDF. The callers use the three sets of names below.
 */
public class PdfBuilder {

    private final ITextRenderer renderer = new ITextRenderer();
    private String html = "";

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
