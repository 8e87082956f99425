package unnamed;

import javax.servlet.annotation.WebServlet;

/** The barcode images the pages ask for as bc?data=&type=&height=&width=&headless=&drawText= (Barbecue's servlet). */
@WebServlet(name = "bc", urlPatterns = {"/bc"})
public class BcServlet extends net.sourceforge.barbecue.BarcodeServlet {
}
