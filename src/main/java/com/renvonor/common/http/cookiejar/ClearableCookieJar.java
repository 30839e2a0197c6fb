package com.renvonor.common.http.cookiejar;

import okhttp3.CookieJar;

/**
 * A {@link CookieJar} with a clear method
 */
public interface ClearableCookieJar extends CookieJar {
	/**
	 * Clears every cookie the jar holds, beyond the CookieJar contract.
	 */
	void clear();
}
