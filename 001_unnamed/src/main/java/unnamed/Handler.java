/*
 * Package-private single-method interface that is handed a ByteCursor.
 */
package unnamed;

interface Handler {

    void handle(final ByteCursor cursor);
}
