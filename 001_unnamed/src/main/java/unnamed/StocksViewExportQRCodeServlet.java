/*
 * Renders one warehouse's stock as printable QR code images. renderStockView reads the stock rows
 * of the warehouse given in WID, packs them twenty at a time into numbered text blocks, and passes
 * each block to writeQrBlock. writeQrBlock writes a bordered div holding an img that asks the
 * relative qr endpoint to encode the block. qrSize sizes that image from the QR version the text
 * needs, and an optional qrzoom.txt file scales it.
 */
package unnamed;

import lombok.SneakyThrows;
import java.io.File;
import java.io.PrintWriter;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;
import com.google.zxing.qrcode.encoder.Encoder;

import javax.servlet.annotation.WebServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Handles rendering for: Whou_View
 */
@WebServlet(
    name = "StocksViewExportQRCode",
    urlPatterns = {"/StocksViewExportQRCode", "/StocksViewExportQRCode.jsp", "/StocksViewExportQRCode.php"}
)
public class StocksViewExportQRCodeServlet extends BaseServlet {
    // Permission 103 is checked, with the true flag, only when the 102 check fails, and nothing
    // follows the header unless WID is above zero. Each row reads ID:quantity:product, and rows
    // are joined by commas. Every twentieth row flushes a block framed as |page,rows|, and count
    // then restarts at 0 so the trailing if writes only a partial page. For example, 45 rows give
    // pages of 20, 20 and 5, while exactly 40 rows give two pages and no empty third.
    @Override
    @SneakyThrows
    public void renderStockView(HttpServletRequest request, HttpServletResponse response, DatabaseConnection db, UserSession session) {
        newElementId(request);
        PrintWriter out = response.getWriter();
        writeHeader(request, response);
        loadSettings(request, response, session, db);
        if (!checkPermission(request, response, session, db, "102", false)) {
            checkPermission(request, response, session, db, "103", true);
        }
        int warehouseId = getIntParameter(request, "WID");
        if (warehouseId > 0) {
            checkPermissionValue(request, response, session, db, "102");
            Map<String, String> whereFilters = new HashMap<>();
            whereFilters.put("WareHouseID", warehouseId + "");
            whereFilters.put("orderby", "1");
            QueryResult rs = db.executeQuery("SELECT " + SqlBuilder.stockQuery(whereFilters));
            StringBuilder sb = new StringBuilder();
            int count = 0;
            int page = 0;
            if (rs.next()) {
                do {
                    count++;
                    if (count > 1) {
                        sb.append(",");
                    }
                    sb.append(rs.getString("ID") + ":" + formatQuantity(rs.getString("UnitsInStock")) + ":" + encodeQrText(rs.getString("Product")));
                    if (count == 20) {
                        page++;
                        writeQrBlock(session, out, page, "|" + page + "," + sb + "|");
                        count = 0;
                        sb = new StringBuilder();
                    }
                } while (rs.next());
            }
            if (count > 0) {
                page++;
                writeQrBlock(session, out, page, "|" + page + "," + sb + "|");
            }
        }
    }

    // Each replacement pairs with the search string at the same index. Commas become underscores
    // so they cannot be read as row separators within a block.
    public String encodeQrText(String t) {
        return replaceEach(new String[]{",", "%", "&#38;", "&#34;", "'", "\n", "+", "="}, new String[]{"_", "*", " ", " ", " ", "", " plus ", " equals "}, t);
    }

    // qrzoom.txt holds two percentages as display:code. The display zoom grows the div and the
    // img, and the code zoom grows the size asked for in chs. With size 87 and a display zoom of
    // 50, displayExtra is (int)(0.5*87) = 43, so the img is 130 pixels square inside a 140 by 150
    // div. Without the file both zooms stay 0.
    public void writeQrBlock(UserSession session, PrintWriter out, int n, String code) {
        float displayZoom = 0;
        float codeZoom = 0;
        if (new File(session.context.getValue("ClientResPath") + "/ClientRes/qrzoom.txt").exists()) {
            String zoom[] = (readFileText(session.context.getValue("ClientResPath") + "/ClientRes/qrzoom.txt")).split(":");
            displayZoom = parseFloatSafe(zoom[0]);
            codeZoom = parseFloatSafe(zoom[1]);
        }
        int size = qrSize(code.length());
        int displayExtra = (int) (displayZoom / 100 * size);
        int codeExtra = (int) (codeZoom / 100 * size);
        print(out, "<div style=\"border:1px dotted #ccc; margin:15px; text-align: center; float: left; width:" + (size + displayExtra + 10) + "px; height:" + (size + displayExtra + 20) + "px;"
                + "clear: both; margin-bottom: 200px; page-break-after:always;\" >"
                + "<span style=\"display:block;\">" + n + "</span>"
                + "<img style=\"margin:5px; width:" + (size + displayExtra) + "px; height:" + (size + displayExtra) + "px;\" src=\"qr?cht=qr&chs=" + (size + codeExtra) + "x" + (size + codeExtra) + "&chld=L&choe=UTF-8&chl=" + URLEncoder.encode(code, StandardCharsets.UTF_8) + "\" />"
                + "</div>");
    }

    // display size in pixels of the QR code of a text of the given length: the modules of the
    // smallest QR version (error correction L, as the image asks with chld=L) that holds it,
    // plus the quiet zone, at 3 pixels a module
    @SneakyThrows
    protected static int qrSize(int length) {
        // A dummy string of the same length, at least one character long, picks the version for a
        // text of that length. Version v has 17+4v modules, so version 1 gives 21.
        int modules = Encoder.encode("a".repeat(Math.max(length, 1)), ErrorCorrectionLevel.L)
                .getVersion().getDimensionForVersion();
        // Adds four quiet-zone modules on each side, so 21 modules give (21+8)*3 = 87 pixels.
        return (modules + 8) * 3;
    }

    @Override
    public String getServletInfo() {
        return "Servlet/Page Whou_View";
    }

}
