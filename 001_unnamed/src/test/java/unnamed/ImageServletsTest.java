package unnamed;

import static org.junit.jupiter.api.Assertions.*;

import java.awt.image.BufferedImage;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import javax.imageio.ImageIO;
import javax.servlet.http.HttpServlet;

import org.apache.catalina.Context;
import org.apache.catalina.startup.Tomcat;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import nl.captcha.Captcha;

/** The image pages (qr, captcha) served by an embedded Tomcat, asked for over HTTP as the pages' img tags do. */
class ImageServletsTest {
    static Tomcat tomcat;
    static Context context;

    @BeforeAll
    static void start() throws Exception {
        tomcat = new Tomcat();
        tomcat.setBaseDir(Files.createTempDirectory("tomcat").toString());
        tomcat.setPort(0);
        context = tomcat.addContext("", null);
        add("qr", new QrCodeServlet());
        add("captcha", new CaptchaServlet());
        add("bc", new BcServlet());
        tomcat.start();
    }

    static void add(String name, HttpServlet servlet) {
        Tomcat.addServlet(context, name, servlet);
        context.addServletMappingDecoded("/" + name, name);
    }

    @AfterAll
    static void stop() throws Exception {
        tomcat.stop();
        tomcat.destroy();
    }

    static BufferedImage get(String path) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:" + tomcat.getConnector().getLocalPort() + path).openConnection();
        assertEquals(200, c.getResponseCode());
        assertEquals("image/png", c.getContentType());
        return ImageIO.read(c.getInputStream());
    }

    @Test
    void qrRequestReturnsPngOfTheData() throws Exception {
        String data = "INV-000123 Total: 4500.00";
        BufferedImage img = get("/qr?cht=qr&chs=150x150&chld=L&choe=UTF-8&chl=" + URLEncoder.encode(data, StandardCharsets.UTF_8));
        assertEquals(150, img.getWidth());
        int[] px = img.getRGB(0, 0, img.getWidth(), img.getHeight(), null, 0, img.getWidth());
        String text = new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(img.getWidth(), img.getHeight(), px)))).getText();
        assertEquals(data, text);
    }

    @Test
    void bcRequestReturnsBarcodeOfTheData() throws Exception {
        BufferedImage img = get("/bc?height=40&type=Code128&width=2&headless=false&drawText=true&data=INV20417");
        int[] px = img.getRGB(0, 0, img.getWidth(), img.getHeight(), null, 0, img.getWidth());
        String text = new MultiFormatReader().decode(new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(img.getWidth(), img.getHeight(), px)))).getText();
        assertEquals("INV20417", text);
    }

    @Test
    void bcRequestOfTypeQrAsTheInvoicePrintoutAsksReturnsQrCodeOfTheData() throws Exception {
        BufferedImage img = get("/bc?height=40&type=QR&width=1&headless=false&data=a8eda_1_1_1");
        assertEquals(40, img.getHeight());
        int[] px = img.getRGB(0, 0, img.getWidth(), img.getHeight(), null, 0, img.getWidth());
        assertEquals("a8eda_1_1_1", new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(img.getWidth(), img.getHeight(), px)))).getText());
    }

    @Test
    void captchaIsKeptInTheSessionAndChecksTheAnswer() throws Exception {
        BufferedImage img = get("/captcha");
        assertNotNull(img);
        Captcha captcha = (Captcha) context.getManager().findSessions()[0].getSession().getAttribute("simpleCaptcha");
        assertTrue(captcha.isCorrect(captcha.getAnswer()));
        assertFalse(captcha.isCorrect(captcha.getAnswer() + "x"));
    }
}
