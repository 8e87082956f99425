package unnamed;

/**
 * What a ParserFactory's parser returns.
 */
public class ParseResult {
}
