/*
 * Maps an exact, case-sensitive java.util.logging level name to its Level constant and returns the
 * given fallback for any other input. For example, "info" returns the fallback, not Level.INFO.
 */
package unnamed;

import java.util.logging.Level;

public class LevelParser {

    public static Level parseLevel(String name, Level level) {
        if ("ALL".equals(name)) {
            return Level.ALL;
        }
        if ("CONFIG".equals(name)) {
            return Level.CONFIG;
        }
        if ("FINE".equals(name)) {
            return Level.FINE;
        }
        if ("FINER".equals(name)) {
            return Level.FINER;
        }
        if ("FINEST".equals(name)) {
            return Level.FINEST;
        }
        if ("INFO".equals(name)) {
            return Level.INFO;
        }
        if ("OFF".equals(name)) {
            return Level.OFF;
        }
        if ("SEVERE".equals(name)) {
            return Level.SEVERE;
        }
        if ("WARNING".equals(name)) {
            return Level.WARNING;
        }
        // A null name also ends up here, because each comparison calls equals on the constant with
        // null as its argument.
        return level;
    }
}
