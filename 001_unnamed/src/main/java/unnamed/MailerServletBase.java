/*
 * Renders another page of the application to a PDF and either emails it or hands its path back to
 * the caller. processRequest checks the session, then does its work only when the NoPing parameter
 * is set, the app runs as a web app, or the session is online. generatePdf captures the included
 * page's output, keeps its maincontentdiv element, writes that as XHTML to a temporary file,
 * normalises the file with HtmlCleaner and feeds the result to PdfBuilder. After mailing, the PDF
 * is deleted; with sendit false it stays on disk and its path goes into the pdfpath request
 * attribute.
 */
package unnamed;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.io.PrintWriter;

import javax.servlet.annotation.WebServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import lombok.SneakyThrows;

import org.htmlcleaner.CleanerProperties;
import org.htmlcleaner.HtmlCleaner;
import org.htmlcleaner.PrettyXmlSerializer;
import org.htmlcleaner.TagNode;
import org.jsoup.Jsoup;

@WebServlet(name = "Sales_PrintersPDF", urlPatterns = {"/Sales_PrintersPDF",
    "/Sales_PrintersPDF.jsp",
    "/Sales_PrintersPDF.php"})
public class MailerServletBase extends PrintPdfServlet {

    @Override
    public void processRequest(HttpServletRequest req, HttpServletResponse res, DatabaseConnection u, UserSession h) throws Exception {
        this.verifySession(req, res, h, u);
        if (isNotBlank(getParamRaw(req, "NoPing")) || isWebApp || isOnline(h)) {
            String toEmail = getParamRaw(req, "To");
            String subject = getParamRaw(req, "Subject");
            String path = getParamRaw(req, "path");
            // A blank Subject falls back to a fixed text, which is also reused in the mail body.
            if (isBlank(subject)) {
                subject = "PDF: your transaction with us";
            }

            // The user ID suffix keeps temporary files of different users apart, e.g. uid 42 gives
            // file names starting with _42_.
            final String pdfPath = generatePdf(req, res, u, h, path, "_" + h.getUid());
            boolean sendIt = true;
            String sendItParam = getParamRaw(req, "sendit");
            // sendit defaults to true; only an explicit value passed through parseBooleanSafe can
            // switch mailing off.
            if (isNotBlank(sendItParam)) {
                sendIt = parseBooleanSafe(sendItParam);
            }

            if (sendIt) {
                sendEmail(h, 0, toEmail, subject, "Find attached a PDF copy of "
                        + subject + ".<br/><br/>"
                        + h.getThankYouMessage(),
                        pdfPath, false);

                new File(pdfPath).delete();
            } else {
                req.setAttribute("pdfpath", pdfPath);
            }
        }
    }

    @SneakyThrows
    public String generatePdf(HttpServletRequest request, HttpServletResponse response,
            DatabaseConnection u, UserSession h, String include, String name) {
        // The wrapper buffers the included page's output instead of sending it to the client, so
        // it can be parsed below.
        ResponseWrapper wrapper = new ResponseWrapper(response);
        includePage(request, wrapper, u, "/" + include);
        // The included page must contain an element with id maincontentdiv; Jsoup returns null
        // when it is absent and this call then fails.
        String content = Jsoup.parse(wrapper.getContent()).getElementById("maincontentdiv").outerHtml();
        // Both temporary files share this base, e.g. name _42 and a random 318204 give
        // _42_318204.xhtml and _42_318204.pdf under tmp.
        String filename = getRealPath(getServletContext(), "tmp/") + "/" + name + "_" + Math.round(Math.random() * 1000000);
        String htmlPath = filename + ".xhtml";
        String pdfPath = filename + ".pdf";
        File file = new File(pdfPath);
        PrintWriter writer = new PrintWriter(new File(htmlPath));
        OutputStream output = null;
        try {
            writeText(writer, "<!DOCTYPE html PUBLIC \"-//W3C//DTD XHTML 1.0 Strict//EN\"  "
                    + "\"http://www.w3.org/TR/xhtml1/DTD/xhtml1-strict.dtd\">");
            writeBody(content, true, writer, h);
            // Closing here flushes the XHTML to disk before it is read back; the second close in
            // finally only matters when an earlier step throws.
            writer.close();
            output = new FileOutputStream(file);
            PdfBuilder builder = new PdfBuilder();
            HtmlCleaner cleaner = new HtmlCleaner();
            CleanerProperties props = cleaner.getProperties();
            props.setUseCdataForScriptAndStyle(true);
            props.setRecognizeUnicodeChars(true);
            props.setUseEmptyElementTags(true);
            props.setAdvancedXmlEscape(true);
            props.setTranslateSpecialEntities(true);
            props.setBooleanAttributeValues("empty");
            props.setOmitComments(true);
            TagNode node = cleaner.clean(readFileText(htmlPath));
            PrettyXmlSerializer serializer = new PrettyXmlSerializer(props);
            // The cleaned markup overwrites the same file, so the builder reads well-formed XHTML
            // rather than the raw page.
            serializer.writeXmlToFile(node, htmlPath);
            builder.addContent(readFileText(htmlPath));
            builder.open();
            builder.writeTo(output);
            builder.close();
        } finally {
            writer.close();
            if (output != null) {
                output.close();
            }
            // The XHTML is removed whether or not the PDF was built; the PDF is left for the
            // caller to send or use.
            new File(htmlPath).delete();
        }
        return file.getPath();
    }

    @Override
    public String getServletInfo() {
        return "Short description";
    }

}
