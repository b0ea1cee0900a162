/*
 * An empty class with no fields or methods; only its type carries meaning.
 */
package com.ralvodor.sharelibrary.model;

public class ShareTarget {



}
