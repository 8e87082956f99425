/*
 * Immutable holder for a pair of length bounds, a charset, a ZXing QR error-correction level, an
 * integer flag set and a name. All six values are fixed in the constructor and only read back
 * through package-private getters. No check is made on the bounds' order or on null arguments, so
 * callers own those rules.
 */
package unnamed;

import java.nio.charset.Charset;

import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;

final class ConnectionConfig {
	private final int minLength;
	private final int maxLength;
	private final Charset charset;
	private final ErrorCorrectionLevel errorCorrectionLevel;
	private final int flags;
	private final String name;

	ConnectionConfig(int minLength, int maxLength, Charset charset, ErrorCorrectionLevel errorCorrectionLevel, int flags, String name) {
		this.minLength = minLength;
		this.maxLength = maxLength;
		this.charset = charset;
		this.errorCorrectionLevel = errorCorrectionLevel;
		this.flags = flags;
		this.name = name;
	}

	final int getMinLength() {
		return minLength;
	}

	final int getMaxLength() {
		return maxLength;
	}

	final Charset getCharset() {
		return charset;
	}

	final ErrorCorrectionLevel getErrorCorrectionLevel() {
		return errorCorrectionLevel;
	}

	final int getFlags() {
		return flags;
	}

	final String getName() {
		return name;
	}
}
