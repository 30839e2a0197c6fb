/*
 * Iterable cookie collection that takes cookies in bulk and can be emptied.
 */
package com.renvonor.common.http.cookiejar.cache;

import java.util.Collection;

import okhttp3.Cookie;

public interface CookieCache extends Iterable<Cookie> {
	void addAll(Collection<Cookie> cookies);

	void clear();
}
