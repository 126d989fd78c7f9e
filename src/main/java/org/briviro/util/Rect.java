package org.briviro.util;

/**
 * A clip rectangle in surface coordinates.
 */
public class Rect {
	public int left;
	public int top;
	public int right;
	public int bottom;
}
