/*
 * Empty class with no fields; only its type is available to whatever receives an instance.
 */
package com.ralvodor.bean;

public class FreeCallHandUpEvent {
}
