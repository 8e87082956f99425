package unnamed;

/**
 * An error a ParserFactory creates from a code and a position.
 */
public class ParseError {
}
