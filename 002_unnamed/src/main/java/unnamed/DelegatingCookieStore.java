/*
 * Cookie store that forwards each CookieStore call unchanged to a single inner store, so callers
 * see exactly that store's behaviour.
 */
package unnamed;

import java.net.CookieManager;
import java.net.CookieStore;
import java.net.HttpCookie;
import java.net.URI;
import java.util.List;

public class DelegatingCookieStore implements Runnable, CookieStore {

	CookieStore store;
	
	public DelegatingCookieStore() {
		// The inner store comes from a CookieManager created right here, so it starts empty and no
		// other manager shares it.
		store = new CookieManager().getCookieStore();
	}

    @Override
	public void add(URI uri, HttpCookie cookie) {
		store.add(uri, cookie);
	}

    @Override
	public List<HttpCookie> get(URI uri) {
		return store.get(uri);
	}

	@Override
	public List<HttpCookie> getCookies() {
		return store.getCookies();
	}

	@Override
	public List<URI> getURIs() {
		return store.getURIs();
	}

	@Override
	public boolean remove(URI uri, HttpCookie cookie) {
		return store.remove(uri, cookie);
	}

	@Override
	public boolean removeAll() {
		return store.removeAll();
	}
	
	@Override
	public void run() {
		throw new UnsupportedOperationException("Not supported yet.");
	}
}
