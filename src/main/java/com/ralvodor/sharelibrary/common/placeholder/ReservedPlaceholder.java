/*
 * Declares an empty public class with no fields or methods.
 */
package com.ralvodor.sharelibrary.common.placeholder;

public class ReservedPlaceholder {
}
