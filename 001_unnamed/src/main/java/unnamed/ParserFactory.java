/*
 * Parses a Reader under options and builds coded, positioned errors.
 */
package unnamed;

import java.io.Reader;

public interface ParserFactory {

    ParseResult parse(Reader source, ParseOptions options);

    ParseError createError(int code, String position);
}
