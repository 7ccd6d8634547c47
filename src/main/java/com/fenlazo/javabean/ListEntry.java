/*
 * A class with no fields or methods, so it carries no data.
 */
package com.fenlazo.javabean;

public class ListEntry {
}
