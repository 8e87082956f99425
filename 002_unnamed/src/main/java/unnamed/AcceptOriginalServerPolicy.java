/*
 * Cookie policy that hands every decision to the standard ACCEPT_ORIGINAL_SERVER policy.
 */
package unnamed;

import java.net.CookiePolicy;
import java.net.HttpCookie;
import java.net.URI;

public class AcceptOriginalServerPolicy implements CookiePolicy {

	public AcceptOriginalServerPolicy() {
	}

	@Override
	public boolean shouldAccept(URI uri, HttpCookie cookie) {
		return CookiePolicy.ACCEPT_ORIGINAL_SERVER.shouldAccept(uri, cookie);
	}
}
