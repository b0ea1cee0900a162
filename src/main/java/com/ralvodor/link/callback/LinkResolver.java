/*
 * Lets LinkRouter map links without the literal prefixes to a scheme; a null or empty result means
 * no match.
 */
package com.ralvodor.link.callback;

public interface LinkResolver {

	String resolveScheme(String link);

	String resolveBabyweb(String link);

}
