package unnamed;

import java.awt.image.BufferedImage;
import java.util.EnumMap;
import java.util.Map;

import javax.imageio.ImageIO;
import javax.servlet.annotation.WebServlet;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;

import lombok.SneakyThrows;

/**
 * The QR code images the print pages ask for with chart-style parameters:
 * qr?cht=qr&chs=WxH&chld=L[|margin]&choe=UTF-8&chl=data. A plain HttpServlet, as
 * BaseServlet takes the response writer before the page runs and an image needs the stream.
 */
@WebServlet(name = "qr", urlPatterns = {"/qr"})
public class QrCodeServlet extends HttpServlet {

    @Override
    @SneakyThrows
    protected void doGet(HttpServletRequest request, HttpServletResponse response) {
        String[] size = request.getParameter("chs").split("x");
        String[] chld = (request.getParameter("chld") == null ? "L" : request.getParameter("chld")).split("\\|");
        String charset = request.getParameter("choe");
        Map<EncodeHintType, Object> hints = new EnumMap<>(EncodeHintType.class);
        hints.put(EncodeHintType.CHARACTER_SET, charset == null ? "UTF-8" : charset);
        hints.put(EncodeHintType.ERROR_CORRECTION, ErrorCorrectionLevel.valueOf(chld[0]));
        if (chld.length > 1) {
            hints.put(EncodeHintType.MARGIN, Integer.parseInt(chld[1]));
        }
        BitMatrix matrix = QrCodeWriter.encode(request.getParameter("chl"), BarcodeFormat.QR_CODE,
                Integer.parseInt(size[0]), Integer.parseInt(size[1]), hints);
        BufferedImage image = new BufferedImage(matrix.getWidth(), matrix.getHeight(), BufferedImage.TYPE_BYTE_BINARY);
        for (int y = 0; y < matrix.getHeight(); y++) {
            for (int x = 0; x < matrix.getWidth(); x++) {
                image.setRGB(x, y, matrix.get(x, y) ? 0xFF000000 : 0xFFFFFFFF);
            }
        }
        response.setContentType("image/png");
        ImageIO.write(image, "png", response.getOutputStream());
    }
}
