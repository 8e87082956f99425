/*
 * PrivilegedAction whose run returns the JVM-wide default CookieHandler. The result can be null
 * when no default is installed.
 */
package unnamed;

import java.net.CookieHandler;
import java.security.PrivilegedAction;

class PrivilegedCookieHandler implements PrivilegedAction {
    PrivilegedCookieHandler(SessionHolder owner) { this.owner = owner; }
    @Override
    public Object run() { return getCookieHandler(); }
    public CookieHandler getCookieHandler() { return CookieHandler.getDefault(); }
    final SessionHolder owner;
}
