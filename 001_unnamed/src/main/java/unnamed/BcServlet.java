package unnamed;

import java.net.URLEncoder;

import javax.servlet.annotation.WebServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import lombok.SneakyThrows;

/** The barcode images the pages ask for as bc?data=&type=&height=&width=&headless=&drawText= (Barbecue's servlet). */
@WebServlet(name = "bc", urlPatterns = {"/bc"})
public class BcServlet extends net.sourceforge.barbecue.BarcodeServlet {

    /** type=QR (a printout authenticity code type of the preferences) is no Barbecue type: the qr page draws it, height x height. */
    @Override
    @SneakyThrows
    public void doGet(HttpServletRequest req, HttpServletResponse res) {
        if (!"QR".equalsIgnoreCase(req.getParameter("type"))) {
            super.doGet(req, res);
            return;
        }
        String side = req.getParameter("height") == null ? "100" : req.getParameter("height");
        req.getRequestDispatcher("/qr?cht=qr&chld=L&choe=UTF-8&chs=" + side + "x" + side + "&chl=" + URLEncoder.encode(req.getParameter("data"), "UTF-8")).forward(req, res);
    }
}
