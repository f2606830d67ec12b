/*
 * Keeps HTTP cookies in a concurrent map and mirrors them into a private SharedPreferences file,
 * reloading them in the constructor. storeResponseCookies parses Set-Cookie headers into the map,
 * then saveCookies rewrites the file; getMatchingCookies filters by expiry, domain and path. Each
 * cookie is stored as hex-encoded Java-serialized SerializableCookie bytes under "cookie_" plus
 * its name, with a comma-joined name list under "names". Changes synchronize on the map itself, as
 * CookieStoreAdapter does when clearing it.
 */
package root.cookies;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.net.HttpCookie;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import root.b3.CookieHolder;
import root.g3.SerializableCookie;
import root.m3.Logger;

/**
 * Simple cookie storage based on SharedPreferences
 */
@SuppressWarnings("deprecation")
@Deprecated
public class SharedPrefsCookieStorage {

	private static final String PREFS_NAME = "GemiusSharedPrefs";
	private static final String NAMES_KEY = "names";
	private static final String COOKIE_KEY_PREFIX = "cookie_";

	/**
	 * Keyed by name alone, so a cookie with the same name from another domain replaces the
	 * existing one.
	 */
	public final ConcurrentHashMap<String, HttpCookie> cookies = new ConcurrentHashMap<>();
	public final SharedPreferences prefs;

	public SharedPrefsCookieStorage(final Context context) {
		prefs = context.getApplicationContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		final String names = prefs.getString(NAMES_KEY, null);
		// Saved entries that fail to decode or have expired since saving stay out of memory, and
		// so out of the name list written by the next save.
		if (names != null) {
			synchronized (cookies) {
				final String[] array = TextUtils.split(names, ",");
				for (String name : array) {
					String encodedCookie = prefs.getString(COOKIE_KEY_PREFIX + name, null);
					if (encodedCookie != null) {
						HttpCookie decoded = decodeCookie(encodedCookie);
						if (decoded != null && !decoded.hasExpired()) {
							cookies.put(name, decoded);
						}
					}
				}
			}
		}
	}

	public static HttpCookie decodeCookie(String cookieString) {
		byte[] bytes;
		HttpCookie cookie = null;
		ObjectInputStream objectInputStream = null;
		try {
			// decode the hex encoded string
			int len = cookieString.length();
			// Each pair of hex digits becomes one byte, e.g. "FF" gives (15 << 4) + 15 = 255,
			// stored as byte -1; an odd-length string throws, is logged, and yields null.
			bytes = new byte[len / 2];
			for (int i = 0; i < len; i += 2) {
				bytes[i / 2] = (byte) ((Character.digit(cookieString.charAt(i), 16) << 4) + Character.digit(cookieString.charAt(i + 1), 16));
			}

			objectInputStream = new ObjectInputStream(new ByteArrayInputStream(bytes));
			final Object deserialized = objectInputStream.readObject();
			// Only a SerializableCookie yields a cookie; a non-null CookieHolder leaves the result
			// null, and any other type fails the cast and is logged by the outer catch.
			try {
				SerializableCookie cookieContainer = (SerializableCookie) deserialized;
				cookie = cookieContainer.cookie;
			} catch (ClassCastException e) {
				if ((CookieHolder) deserialized == null) {
					throw new NullPointerException();
				}
			}
		} catch (Throwable t) {
			Logger.logError("Error decoding cookie", t);
		} finally {
			if (objectInputStream != null) {
				try {
					objectInputStream.close();
				} catch (IOException ignore) {
				}
			}
		}
		return cookie;
	}

	public static String encodeCookie(SerializableCookie cookie) {
		String cookieString = null;
		ByteArrayOutputStream os = new ByteArrayOutputStream();
		ObjectOutputStream outputStream = null;
		try {
			outputStream = new ObjectOutputStream(os);
			outputStream.writeObject(cookie);
			byte[] bytes = os.toByteArray();
			// encode bytes as upper-case hex
			StringBuilder stringBuilder = new StringBuilder(bytes.length * 2);
			for(byte b : bytes) {
				// Masking gives 0 to 255 so negative bytes aren't sign-extended; values under 16
				// get a leading zero so each byte is always two digits, e.g. 10 becomes "0A".
				int v = b & 0xFF;
				if(v < 16) {
					stringBuilder.append('0');
				}
				stringBuilder.append(Integer.toHexString(v));
			}
			cookieString = stringBuilder.toString().toUpperCase();
		} catch (Throwable t) {
			Logger.logError("Error encoding cookie", t);
		} finally {
			if (outputStream != null) {
				try {
					outputStream.close();
				} catch (IOException ignore) {
				}
			}
		}

		return cookieString;
	}

	public List<HttpCookie> getMatchingCookies(URL url) {
		if (url == null)
			return Collections.emptyList();
		synchronized (cookies) {
			Set<Map.Entry<String, HttpCookie>> entries = cookies.entrySet();
			List<HttpCookie> validCookies = new ArrayList<HttpCookie>();
			Iterator<Map.Entry<String, HttpCookie>> iterator = entries.iterator();
			while (iterator.hasNext()) {
				Map.Entry<String, HttpCookie> entry = iterator.next();
				HttpCookie cookie = entry.getValue();
				boolean matched = true;
				// check expiration
				if (cookie.hasExpired()) {
					matched = false;
					iterator.remove();
				}
				if (matched) {
					// check domain match (case-insensitive)
					String domain = cookie.getDomain();
					String host = url.getHost();
					if (domain != null && host != null) {
						String lowerDomain = domain.toLowerCase();
						String lowerHost = host.toLowerCase();
						matched = lowerHost.equals(lowerDomain)
								|| lowerDomain.startsWith(".") && lowerHost.endsWith(lowerDomain)
								|| lowerHost.endsWith(lowerDomain)
								&& lowerHost.length() - lowerDomain.length() > 0
								&& lowerHost.substring(0, lowerHost.indexOf(lowerDomain)).endsWith(".");
					} else {
						matched = false;
					}
				}
				if (matched) {
					// check path
					String path = cookie.getPath();
					String urlPath = url.getPath();
					// A path of "/" matches every URL; otherwise the URL path must start with the
					// cookie path, and identical references, including both null, also match.
					matched = "/".equals(path)
							|| path == urlPath
							|| (path != null && urlPath != null && urlPath.startsWith(path));
				}

				if (matched) {
					validCookies.add(cookie);
				}
			}

			return validCookies;
		}
	}

	public void storeResponseCookies(Map<String, List<String>> responseHeaders) {
		Set<String> keys = responseHeaders.keySet();
		ArrayList<String> setCookieHeaders = new ArrayList<>();

		// Only Set-Cookie and Set-Cookie2 headers, compared case-insensitively, and values under
		// an empty key are collected, each rebuilt as "name:value" so HttpCookie.parse can
		// recognise the header prefix.
		for (String key : keys) {
			if(TextUtils.isEmpty(key)) {
				if(key != null && key.equals("")) {
					List<String> clonedHeader = responseHeaders.get("");
					if (clonedHeader != null) {
						for (String element : clonedHeader) {
							setCookieHeaders.add(key + ":" + element);
						}
					}
				}
			} else {
				if (!key.equalsIgnoreCase("Set-Cookie") && !key.equalsIgnoreCase("Set-Cookie2")) {
					continue;
				}
				List<String> l = responseHeaders.get(key);
				if (l != null) {
					for (String element : l) {
						setCookieHeaders.add(key + ":" + element);
					}
				}
			}
		}
		// Nothing cookie-related means nothing is saved.
		if (setCookieHeaders.isEmpty()) {
			return;
		}

		synchronized (cookies) {
			for (String s : setCookieHeaders) {

				List<HttpCookie> cookies = HttpCookie.parse(s);
				if (cookies != null) {
					for (HttpCookie cookie : cookies) {
						// An already expired cookie, such as one with max-age 0, deletes any
						// stored cookie of that name instead of being stored.
						if (cookie.hasExpired()) {
							this.cookies.remove(cookie.getName());
						} else {
							this.cookies.remove(cookie.getName());
							this.cookies.put(cookie.getName(), cookie);
						}
					}
				}
			}
			saveCookies();
		}
	}

	public final void saveCookies() {
		synchronized (cookies) {
			SharedPreferences.Editor editor = prefs.edit();
			final Set<String> names = cookies.keySet();
			// clear expired cookies
			Iterator<String> iterator = names.iterator();
			// Removing through the key-set iterator also removes the map entry, so the names
			// joined below exclude expired cookies.
			while (iterator.hasNext()) {
				String name = iterator.next();
				final HttpCookie cookie = cookies.get(name);
				if (cookie != null && cookie.hasExpired()) {
					iterator.remove();
					cookies.remove(name);
					editor.remove(COOKIE_KEY_PREFIX + cookie.getName());
				}
			}
			String joinedNames = TextUtils.join(",", names);
			editor.putString(NAMES_KEY, joinedNames);
			for (String name : names) {
				final HttpCookie cookie = cookies.get(name);
				String encoded = encodeCookie(new SerializableCookie(cookie));
				editor.putString(COOKIE_KEY_PREFIX + name, encoded);
			}
			editor.apply();
		}
	}

}
