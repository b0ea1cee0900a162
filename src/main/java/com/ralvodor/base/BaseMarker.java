/*
 * Declares an empty interface, so implementing it adds no methods.
 */
package com.ralvodor.base;

public interface BaseMarker {
}
