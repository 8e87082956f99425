package unnamed;

import java.nio.charset.Charset;

import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;

final class ConnectionConfig {
	private final int minLength;
	private final int maxLength;
	private final Charset charset;
	private final ErrorCorrectionLevel handler;
	private final int flags;
	private final String name;

	ConnectionConfig(int minLength, int maxLength, Charset charset, ErrorCorrectionLevel handler, int flags, String name) {
		this.minLength = minLength;
		this.maxLength = maxLength;
		this.charset = charset;
		this.handler = handler;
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

	final ErrorCorrectionLevel getHandler() {
		return handler;
	}

	final int getFlags() {
		return flags;
	}

	final String getName() {
		return name;
	}
}
