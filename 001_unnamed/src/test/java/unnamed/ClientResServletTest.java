package unnamed;

import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;

import javax.servlet.ReadListener;
import javax.servlet.ServletInputStream;

import org.junit.jupiter.api.Test;

/** getClientRes shows the logo the logo page saved (with its type), a blank one while none is set, and no file outside ClientRes/. */
class ClientResServletTest {

    @Test
    void theSavedLogoComesBackInlineAndAPathOutsideIsRefused() throws Exception {
        PageTestSupport t = new PageTestSupport("clientres_x");
        t.user.context.setString("ClientResPath", new File("target/clientres_files").getAbsolutePath());
        new File("target/clientres_files/ClientRes").mkdirs();
        String png = "\u0089PNG\r\n\u001a\nlogo", b = "----crb";
        byte[] body = ("--" + b + "\r\nContent-Disposition: form-data; name=\"save\"\r\n\r\n1\r\n--" + b
                + "\r\nContent-Disposition: form-data; name=\"Photo\"; filename=\"logo.png\"\r\nContent-Type: image/png\r\n\r\n"
                + png + "\r\n--" + b + "--\r\n").getBytes(StandardCharsets.ISO_8859_1);
        ByteArrayInputStream in = new ByteArrayInputStream(body);
        t.requestAnswers.put("getContentType", "multipart/form-data; boundary=" + b);
        t.requestAnswers.put("getContentLength", body.length);
        t.requestAnswers.put("getInputStream", new ServletInputStream() {
            public int read() { return in.read(); }
            public boolean isFinished() { return in.available() == 0; }
            public boolean isReady() { return true; }
            public void setReadListener(ReadListener l) { }
        });
        try {
            String reply = t.run(new LogoUploadServlet());
            assertTrue(reply.contains("Status=\"1\" Msg=\"Logo Successfully Saved"), reply);
        } finally {
            t.requestAnswers.clear();
        }
        String logo = t.value("select `LogoPath` from `companyinfo`");
        assertEquals(png, t.run(new ClientResServlet(), "ch", "1", "ID", logo));
        assertEquals("image/png", t.contentType);
        assertEquals("File not found", t.run(new ClientResServlet(), "ID", "../../pom.xml"));
    }

    @Test
    void noLogoSetGivesTheBlankPlaceholderEvenOnTheDefaultPasswordAndAMissingPhotoStillNotFound() throws Exception {
        PageTestSupport t = new PageTestSupport("clientres_x");
        t.user.usingDefaultPassword = true; // the header of the change-password page
        assertTrue(t.run(new ClientResServlet(), "ch", "1", "ID", "").startsWith("GIF89a"));
        t.user.usingDefaultPassword = false;
        assertEquals("image/gif", t.contentType);
        assertEquals("File not found", t.run(new ClientResServlet(), "ID", "nophoto.png"));
    }
}
