/*
 * Stand-in for com.google.android.gms.plus.model.people.Person (Google+ profile data; the
 * play-services-plus artifact is not served by any registry). Written from the app's calls only:
 * the app only checks a Person for null, so the type has no members.
 */
package com.google.android.gms.plus.model.people;

public interface Person {
}
