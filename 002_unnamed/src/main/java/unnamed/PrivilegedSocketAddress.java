/*
 * PrivilegedExceptionAction that builds an InetSocketAddress from a stored host and port when run,
 * so the host-name lookup can happen inside a privileged block.
 */
package unnamed;

import java.net.InetSocketAddress;
import java.security.PrivilegedExceptionAction;

final class PrivilegedSocketAddress implements PrivilegedExceptionAction {
    PrivilegedSocketAddress(final String host, final int port) { this.host = host; this.port = port; }
    /**
     * Throws IllegalArgumentException for a null host or a port outside 0 to 65535.
     */
    public InetSocketAddress createSocketAddress() { return new InetSocketAddress(host, port); }
    @Override
    public Object run() { return createSocketAddress(); }
    final String host;
    final int port;
}
