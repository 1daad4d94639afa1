/* Stand-in for the image loader library: the files call a shrunk, renamed build of it that no
 * registry serves. Written from its callers. */
package com.facebook.drawee.a.a;

public final class b_2 {
	private b_2() {
	}

	/** A new controller builder. */
	public static d a() {
		return new d();
	}
}
