/*
 * Bridges java.net.CookieStore onto SharedPrefsCookieStorage, so a standard cookie handler reads
 * and writes the same name-keyed, persisted cookies. Additions and removals become one-entry
 * Set-Cookie header maps routed through storeResponseCookies, which updates memory and saves;
 * lookups delegate to getMatchingCookies.
 */
package root.cookies;

import android.content.SharedPreferences;
import android.text.TextUtils;

import com.gemius.sdk.internal.log.LogLevel;

import java.net.CookieStore;
import java.net.HttpCookie;
import java.net.MalformedURLException;
import java.net.URI;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import root.m3.Logger;
import root.v1.CookieHeaders;

public class CookieStoreAdapter implements CookieStore {

	public final SharedPrefsCookieStorage storage;

	public CookieStoreAdapter(final SharedPrefsCookieStorage storage) {
		this.storage = storage;
	}

	@Override
	public void add(final URI uri, final HttpCookie cookie) {
		String domain = cookie.getDomain();
		if (domain == null)
			cookie.setDomain(uri.getHost());
		String path = cookie.getPath();
		if (path == null) {
			path = uri.getPath();
			if (path == null) {
				path = "/";
			}
			cookie.setPath(path);
		}
		storage.storeResponseCookies(Collections.singletonMap("Set-Cookie", Collections.singletonList(CookieHeaders.toSetCookieValue(cookie))));
	}

	@Override
	public List<HttpCookie> get(final URI uri) {
		try {
			// A URI without a scheme, such as example.com/p, cannot be turned into a URL directly,
			// so http is assumed.
			final boolean schemeAvailable = !TextUtils.isEmpty(uri.getScheme());
			final URL url = schemeAvailable ? uri.toURL() : new URL("http://" + uri);
			return storage.getMatchingCookies(url);
		} catch (MalformedURLException | IllegalArgumentException e) {
			Logger.log(LogLevel.VERBOSE, "CookieHelper1.3.3Wrapper", "Could not get cookies for " + uri, e);
			return Collections.emptyList();
		}
	}

	@Override
	public List<HttpCookie> getCookies() {
		return new ArrayList<>(storage.cookies.values());
	}

	@Override
	public List<URI> getURIs() {
		final Collection<HttpCookie> cookies = storage.cookies.values();
		final ArrayList<URI> result = new ArrayList<>(cookies.size());
		for (HttpCookie cookie : cookies) {
			final String domain = cookie.getDomain();
			if (domain != null) {
				result.add(URI.create("http://" + domain));
			}
		}
		return result;
	}

	@Override
	public boolean remove(final URI uri, final HttpCookie cookie) {
		// Max-age 0 makes the cookie count as expired, so storeResponseCookies deletes the stored
		// cookie of that name; true is returned whether or not one existed.
		cookie.setDiscard(true);
		cookie.setMaxAge(0);
		storage.storeResponseCookies(Collections.singletonMap("Set-Cookie", Collections.singletonList(CookieHeaders.toSetCookieValue(cookie))));
		return true;
	}

	@Override
	public boolean removeAll() {
		synchronized (storage.cookies) {
			storage.cookies.clear();
		}
		// Clears the whole preferences file, not only the cookie keys.
		SharedPreferences.Editor editor = storage.prefs.edit();
		editor.clear();
		editor.apply();
		return true;
	}

}
