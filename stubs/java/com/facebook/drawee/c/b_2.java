/* Stand-in for the image loader library: the files call a shrunk, renamed build of it that no
 * registry serves. Written from its callers. */
package com.facebook.drawee.c;

/** The base of the controller builders. */
public abstract class b_2 {
	/** Tap to retry. */
	public boolean d_3;
}
