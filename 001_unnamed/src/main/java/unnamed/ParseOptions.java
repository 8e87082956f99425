package unnamed;

/**
 * The options a ParserFactory parses with.
 */
public class ParseOptions {
}
