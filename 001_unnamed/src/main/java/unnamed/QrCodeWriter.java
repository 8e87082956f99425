package unnamed;

import java.util.Map;
import java.util.Set;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;
import com.google.zxing.qrcode.encoder.ByteMatrix;
import com.google.zxing.qrcode.encoder.Encoder;
import com.google.zxing.qrcode.encoder.QRCode;

public class QrCodeWriter {

	/**
	 * default white margin size
	 */
	private static final int QUIET_ZONE_SIZE = 4;

	// Compares a set with another object by size and contents.
	 static boolean setEquals(Set<?> set, Object other) { 
	    if (set == other) { return true; } 
	    if (other instanceof Set) { 
	      Set<?> otherSet = (Set<?>) other; 
	      try { 
	        return set.size() == otherSet.size() && set.containsAll(otherSet); 
	      } catch (NullPointerException ignored) { 
	        return false; 
	      } catch (ClassCastException ignored) { 
	        return false; 
	      } 
	    } 
	    return false; 
	  } 
	
	/**
	 * <p>
	 * Encodes the specified contents into a QR Code, using the specified
	 * hints. Error correction level and margin can be specified
	 * <p>
	 *
	 * @param contents The contents to encode in the QR Code
	 * @param format The format to encode the contents as. This must be
	 * {@link BarcodeFormat#QR_CODE} for the QR Code writer.
	 * @param width The horizontal size of the code, in pixels
	 * @param height The vertical size of the code, in pixels
	 * @param hints encoder specific hints
	 * @return QR Code rendered into a {@link BitMatrix}
	 * @throws ReportException if the encoder fails to encode {@code contents}
	 */
	public static BitMatrix encode(String contents,BarcodeFormat format, int width,int height, Map<EncodeHintType,?> hints)
			throws ReportException {

		if (contents.isEmpty()) 
		{
			throw new IllegalArgumentException("Found empty contents");
		}

		if (format != BarcodeFormat.QR_CODE)
		{
			throw new IllegalArgumentException( "Can only encode QR_CODE, but got " + format);
		}

		if (width < 0 || height < 0)
		{
			throw new IllegalArgumentException("Requested dimensions are too small: "+ width + 'x' + height);
		}
		ErrorCorrectionLevel errorCorrectionLevel = ErrorCorrectionLevel.L;
		int quietZone = QUIET_ZONE_SIZE;
		ErrorCorrectionLevel requestedECLevel =(ErrorCorrectionLevel) hints.get(EncodeHintType.ERROR_CORRECTION);
		if (requestedECLevel != null) 
		{
			errorCorrectionLevel = requestedECLevel;
		}
		Integer quietZoneInt = (Integer) hints.get(EncodeHintType.MARGIN);
		if (quietZoneInt != null) 
		{
			quietZone = quietZoneInt;
		}

		QRCode code;
		try {
			code = Encoder.encode(contents, errorCorrectionLevel, hints);
		} catch (WriterException e) {
			throw new ReportException(e);
		}
		return renderMatrix(code, width, height, quietZone);
	}

	// Every input module equal to 1 becomes a multiple x multiple square set in the output.
	private static BitMatrix renderMatrix(QRCode code, int width, int height,int quietZone) {
		ByteMatrix input = code.getMatrix();
		if (input == null) 
		{
			throw new IllegalStateException();
		}
		int inputWidth = input.getWidth();
		int inputHeight = input.getHeight();
		int qrWidth = inputWidth + (quietZone << 1);
		int qrHeight = inputHeight + (quietZone << 1);
		int outputWidth = Math.max(width, qrWidth);
		int outputHeight = Math.max(height, qrHeight);

		int multiple = Math.min(outputWidth / qrWidth,outputHeight / qrHeight);
		// Padding includes both the quiet zone and the extra white pixels to
		// accommodate the requested
		// dimensions. For example, if input is 25x25 the QR
		// will be 33x33 including the quiet zone.
		// If the requested size is 200x160, the multiple will be 4, for a QR of
		// 132x132. These will
		// handle all the padding from 100x100 (the actual QR) up to 200x160.
		int leftPadding = (outputWidth - (inputWidth * multiple)) / 2;
		int topPadding = (outputHeight - (inputHeight * multiple)) / 2;

		BitMatrix output = new BitMatrix(outputWidth, outputHeight);

		for (int inputY = 0, outputY = topPadding; inputY < inputHeight; inputY++, outputY += multiple) 
		{
			// Write the contents of this row of the barcode
			for (int inputX = 0, outputX = leftPadding; inputX < inputWidth; inputX++, outputX += multiple) 
			{
				if (input.get(inputX, inputY) == 1) 
				{
					output.setRegion(outputX, outputY, multiple, multiple);
				}
			}
		}
		return output;
	}

}
