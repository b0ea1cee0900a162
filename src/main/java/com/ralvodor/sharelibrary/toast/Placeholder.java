/*
 * Declares an empty public class with no fields or methods.
 */
package com.ralvodor.sharelibrary.toast;

public class Placeholder {
}
