/*
 * Holds the Mode enum, whose two values are Single and Multiple.
 */
package com.ralvodor.view.swipelayout.util;

public class Attributes {

	public static enum Mode {
		Single,
		Multiple
	}
}
