/*
 * Turns posted HTML into a download whose format is picked by the numeric "Type" parameter: 0 PDF,
 * 1 Excel, 2 Word, 3 CSV, 4 text. The base servlet's header, access check and header rendering run
 * first, and nothing is exported unless "html" is non-empty. PDF goes through two temp files: the
 * page is written as XHTML, cleaned with HtmlCleaner, serialized back over the same file, built by
 * PdfBuilder into a second file, then streamed out, and both files are deleted. Excel goes through
 * one temp file filled by writeExcel, while Word, CSV and text are written straight to the
 * response writer. writeHtmlPage and writeBody wrap the content in inline CSS, meta tags and a
 * company header band.
 */
package unnamed;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.nio.charset.StandardCharsets;

import javax.servlet.annotation.WebServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import lombok.SneakyThrows;

import org.htmlcleaner.CleanerProperties;
import org.htmlcleaner.HtmlCleaner;
import org.htmlcleaner.PrettyXmlSerializer;
import org.htmlcleaner.TagNode;

/**
 * Exports PDF/Excel/Word/Text/CSV
 */
@WebServlet(name = "printpdf",
        urlPatterns = {"/printpdf", "/printpdf.jsp", "/printpdf.php"})
public class PrintPdfServlet extends BaseServlet {

    @Override
    @SneakyThrows
    public void handleRequest(HttpServletRequest request, HttpServletResponse response, DatabaseConnection dbConn, UserSession session) {
        getFormId(request);
        PrintWriter out = response.getWriter();
        writeHeader(request, response);
        checkAccess(request, response, session, dbConn);

        renderHeader(request, response, session, dbConn, "33", true);
        if (isNotEmpty(getParam(request, "html"))) {
            // Values outside 0 to 4 match no case, so the reply holds only what the header calls
            // wrote.
            int formatType = getIntParam(request, "Type");
            String title = getStringParam(request, "title");
            // The comparison ignores case, so "Undefined" is also replaced by "data".
            if (equalsIgnoreCaseSafe(title, "undefined")) {
                title = "data";
            }
            String filename = title + "___" + timestamp();
            // The listed separators are mapped to "_", so a title of "Sales (north)" gives
            // "Sales__north_" followed by "___" and the timestamp.
            filename = replaceAllWith(new String[]{":", "-", "=", "&", "+", " ", ",", "(", ")", "\r", "\n", "\r\n"}, "_", filename);
            String html = getParam(request, "html");
            // the save-as posts UTF-8 (_charset_), which a container without a request charset reads as ISO-8859-1: the
            // Excel cells take it decoded, the CSV and text replies (written as ISO-8859-1) those bytes as they came
            if (formatType == 1 && equalsIgnoreCaseSafe(getParam(request, "_charset_"), "UTF-8") && request.getCharacterEncoding() == null) {
                // For example, "é" sent as the UTF-8 bytes C3 A9 arrives as the two chars "Ã©".
                // Encoding them back as ISO-8859-1 restores C3 A9, and decoding those bytes as
                // UTF-8 yields "é". Only Type 1 takes this path.
                html = new String(html.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8);
            }
            switch (formatType) {
                case 0://PDF
                    // The name is the tmp folder, "/_", the user id, "_", a random whole number
                    // from 0 to 1000000 and ".xhtml". For user 7 and a draw of 0.4242421, the name
                    // is "_7_424242.xhtml".
                    String outputSER = resolvePath(getServletContext(), "tmp/") + "/_"
                            + session.getUserId() + "_"
                            + Math.round(Math.random() * 1000000) + ".xhtml";
                    // A separate random draw is made here, so the PDF and XHTML names carry
                    // different numbers.
                    String outputPDF = resolvePath(getServletContext(), "tmp/") + "/_"
                            + session.getUserId() + "_"
                            + Math.round(Math.random() * 1000000) + ".pdf";
                    File pdfFile = new File(outputPDF);
                    // PrintWriter(File) creates or truncates the file. A checked exception from it
                    // leaves the method undeclared through @SneakyThrows.
                    PrintWriter tmpHtml = new PrintWriter(new File(outputSER));
                    OutputStream fout = null;
                    // Set only once the PDF has been written and its stream closed; the finally
                    // block reads it to decide whether to delete both temp files.
                    boolean built = false;
                    try {
                    write(tmpHtml, "<!DOCTYPE html PUBLIC \"-//W3C//DTD XHTML 1.0 Strict//EN\"  \"http://www.w3.org/TR/xhtml1/DTD/xhtml1-strict.dtd\">");

                    // Passing true drops the logo cell, so writeBody gives the company cell the
                    // full width.
                    writeHtmlPage(html, true, tmpHtml, session);
                    // Closing flushes the buffered page to disk before the cleaner reopens the
                    // same path; otherwise the cleaner could read a partial file.
                    tmpHtml.close();

                    fout = new FileOutputStream(pdfFile);
                    PdfBuilder pdf = new PdfBuilder();
                    HtmlCleaner cleaner = new HtmlCleaner();
                    CleanerProperties props = cleaner.getProperties();
                    // These settings make the cleaner's output well-formed XML: script and style
                    // content goes in CDATA, empty elements are self-closed, boolean attributes
                    // get empty values and comments are dropped.
                    props.setUseCdataForScriptAndStyle(true);
                    props.setRecognizeUnicodeChars(true);
                    props.setUseEmptyElementTags(true);
                    props.setAdvancedXmlEscape(true);
                    props.setTranslateSpecialEntities(true);

                    props.setBooleanAttributeValues("empty");
                    props.setOmitComments(true);
                    TagNode tagNode = cleaner.clean(openReader(outputSER));

                    new PrettyXmlSerializer(props).writeXmlToFile(tagNode, outputSER);
                    pdf.addHtml(openReader(outputSER));
                    // build must run before writeTo writes the finished document.
                    pdf.build();
                    pdf.writeTo(fout);

                    // The stream is closed before built becomes true, so a failure while closing
                    // still counts as a failed build and triggers the cleanup.
                    fout.close();
                    built = true;
                    } finally {
                        tmpHtml.close();
                        if (fout != null) {
                            try {
                                fout.close();
                            } catch (IOException ignored) {
                            }
                        }
                        // After a failure both temp files are removed and the exception still
                        // propagates, so the header branch below is not reached.
                        if (!built) {
                            pdfFile.delete();
                            new File(outputSER).delete();
                        }
                    }
                    // Content-Length comes from the file's size on disk, and the attachment name
                    // is the sanitized title plus ".pdf".
                    if (pdfFile.isFile()) {
                        addHeader(response, "Pragma: public");
                        addHeader(response, "Expires: 0");
                        addHeader(response, "Cache-Control: must-revalidate, post-check=0, pre-check=0");
                        addHeader(response, "Content-Length: " + pdfFile.length());
                        addHeader(response, "Content-Type: application/force-download");
                        addHeader(response, "Content-Disposition: attachment; filename=" + filename + ".pdf");
                        addHeader(response, "Content-Description: File Transfer");

                        FileInputStream in = null;
                        try {
                            in = new FileInputStream(pdfFile);
                            // Copies the file one byte at a time through the response writer and
                            // stops at the -1 end-of-stream marker.
                            for (int ch = in.read(); ch != -1; ch = in.read()) {
                                out.write(ch);
                            }
                        } finally {
                            if (in != null) {
                                try {
                                    in.close();
                                } catch (IOException ignored) {
                                }
                            }
                        }
                        // Both temp files are removed once the PDF has been sent.
                        pdfFile.delete();
                        new File(outputSER).delete();
                    } else {
                        new File(outputSER).delete();
                    }


                    break;
                case 2://Word
                    addHeader(response, "Pragma: public");
                    addHeader(response, "Content-Type: application/vnd.ms-word");
                    addHeader(response, "Expires: 0");
                    addHeader(response, "Cache-Control: must-revalidate, post-check=0, pre-check=0");
                    addHeader(response, "content-disposition: attachment;filename=" + filename + ".doc");
                    addHeader(response, "Content-Description: File Transfer");
                    // The whole page is rendered into memory first, so its length is known before
                    // Content-Length has to be set and the body written.
                    StringWriter writer = new StringWriter();
                    PrintWriter printWriter = new PrintWriter(writer);
                    // writeHtml keeps the logo, unlike the PDF path.
                    writeHtml(html, printWriter, session);
                    addHeader(response, "Content-Length: " + writer.getBuffer().length());
                    write(out, writer.toString());
                    break;
                case 1://Excel
                    String output = resolvePath(getServletContext(), "tmp/") + "/_"
                            + session.getUserId() + "_"
                            + Math.round(Math.random() * 1000000) + ".xls";
                    // The reply is sent only if writeExcel left a file at this path, and the temp
                    // file is deleted only inside that branch.
                    writeExcel(output, html);
                    File file = new File(output);
                    if (file.isFile()) {
                        addHeader(response, "Pragma: public");
                        addHeader(response, "Expires: 0");
                        addHeader(response, "Cache-Control: must-revalidate, post-check=0, pre-check=0");
                        addHeader(response, "Content-Type: application/vnd.ms-excel");
                        addHeader(response, "Content-Description: File Transfer");
                        addHeader(response, "content-disposition: attachment;filename=" + filename + ".xls");
                        addHeader(response, "Content-Length: " + file.length());

                        FileInputStream in = null;
                        try {
                            in = new FileInputStream(file);
                            for (int ch = in.read(); ch != -1; ch = in.read()) {
                                out.write(ch);
                            }
                        } finally {
                            if (in != null) {
                                try {
                                    in.close();
                                } catch (IOException ignored) {
                                }
                            }
                        }
                        file.delete();
                    }
                    break;
                case 4://Text
                    addHeader(response, "Pragma: public");
                    addHeader(response, "Content-Type: text/plain");
                    addHeader(response, "Expires: 0");
                    addHeader(response, "Cache-Control: must-revalidate, post-check=0, pre-check=0");
                    addHeader(response, "content-disposition: attachment;filename=" + filename + ".txt");
                    addHeader(response, "Content-Description: File Transfer");
                    addHeader(response, "Content-Length: " + contentLength(html));
                    // Text and CSV send the posted "html" value unchanged, with no page wrapper.
                    write(out, html);
                    break;
                case 3://CSV
                    addHeader(response, "Pragma: public");
                    addHeader(response, "Content-Type: text/csv");
                    addHeader(response, "Expires: 0");
                    addHeader(response, "Cache-Control: must-revalidate, post-check=0, pre-check=0");
                    addHeader(response, "content-disposition: attachment;filename=" + filename + ".csv");
                    addHeader(response, "Content-Description: File Transfer");
                    addHeader(response, "Content-Length: " + contentLength(html));
                    write(out, html);
                    break;
            }

        }
    }

    public void writeBody(String html, boolean nologo, PrintWriter out, UserSession session) {
        String html2 = (replaceText("getClientRes?ID=", "file:///"
                + session.settings.getSetting("ClientResPath")
                + "\\ClientRes\\", html));
        html2 = replaceText("res/images/", "file:///"
                + resolvePath(getServletContext(), "res/images/")
                + "\\", html2);
        write(out, "<body><div id=\"Container\"><div id=\"Wrapper\"><div style=\" clear:both; display:block\" class=\" ButtonLight redcolor\"> "
                + "<table class=\"borderless\" width=\"100%\"><tr>");
        // With the logo, the row splits 25% for the logo and 70% for the company cell; without it,
        // the company cell takes 100%.
        if (!nologo) {
            write(out, " <td  style=\"width: 25%;\" class=\"left\">  "
                    + " <img style=\"margin:0; padding:0; width:100px; height:60px\" src=\""
                    + session.settings.getSetting("ClientResPath")
                    + "\\ClientRes\\"
                    + session.getLogoPath() + "\"  class=\"comppic\" alt=\"" + session.getCompanyName() + "\"  />"
                    + "     </td>"
                    + "<td  class=\"center\"  style=\"width:70%\">");
        } else {
            write(out, "<td  class=\"center\"  style=\"width:100%\">");
        }
        write(out, "<h1 style=\"margin:0; padding:0\"  >" + session.getCompanyName());
        // The registration number and the slogan are added only when they are not blank.
        if (isNotBlank(session.getLegalRegNo())) {
            write(out, "  <em  style=\"color:black; font-size:80%\">(" + session.getLegalRegNo() + " )</em>");
        }
        write(out, "</h1>");
        if (isNotBlank(session.getCompanySlogan())) {
            write(out, "  <h2 style=\"margin:0; padding:0;text-align:center;\"><em>" + session.getCompanySlogan() + " </em></h2> ");
        }
        write(out, "</td>"
                + "</tr></table></div>"
                + "<div style=\" height:4px; margin-top:10px; clear:both; \">&nbsp;</div>");
        write(out, html2);
        write(out, "<div style=\" height:4px; margin-top:10px; clear:both; \">&nbsp;</div>");
        writeCompanyHeaderSimple(out, session, "");
        // Closes the two container divs and the body, plus the html element that writeHtmlPage
        // opened.
        write(out, "</div></div></body></html>");
        // The flush ensures the underlying writer holds the whole page before the Word branch
        // measures it, or before the PDF branch closes its file.
        out.flush();
    }

    public void writeHtml(String html, PrintWriter out, UserSession session) {
        writeHtmlPage(html, false, out, session);

    }

    // The three stylesheets are inlined in this order, so for rules of equal specificity,
    // printpdf.css wins over css.css, and css.css over styles.css. writeBody writes the body and
    // the closing html tag.
    public void writeHtmlPage(String html, boolean nologo, PrintWriter out, UserSession session) {
        write(out, "<html><head>");
        write(out, "<style  type=\"text/css\" >");
        writeFileContentEx(out, "res/css/styles.css", true);
        write(out, "</style><style  type=\"text/css\" >");
        writeFileContentEx(out, "res/css/css.css", true);
        write(out, "</style><style  type=\"text/css\" >");
        writeFileContentEx(out, "res/css/printpdf.css", true);
        write(out, "</style>");

        writeMetaTags(out);
        write(out, "</head>");
        writeBody(html, nologo, out, session);
    }

    @Override
    public String getServletInfo() {
        return "Short description";
    }

}
