package com.renvonor.common.http.cookiejar.persistence;

import java.util.Collection;
import java.util.List;

import okhttp3.Cookie;

/**
 * An interface to implement when persisting cookies in the client
 */
public interface CookiePersistor {
	/**
	 * Returns every stored cookie; the other methods work on whole collections.
	 */
	List<Cookie> loadAll();

	void saveAll(Collection<Cookie> cookies);

	void removeAll(Collection<Cookie> cookies);

	void clear();
}
