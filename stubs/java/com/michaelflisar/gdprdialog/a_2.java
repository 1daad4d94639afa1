/* Stand-in for the consent dialog library: the files call a shrunk, renamed build of it that no
 * registry serves. Written from its callers. No dialog asks here, so the consent stays unknown
 * unless a test sets it. */
package com.michaelflisar.gdprdialog;

public final class a_2 {
	private static final a_2 INSTANCE = new a_2();
	private final ConsentState state = new ConsentState();

	public static a_2 a() {
		return INSTANCE;
	}

	/** The consent given. */
	public ConsentState b() {
		return state;
	}

	/** Forgets the consent, so that it is asked again. */
	public void d() {
		state.a = b_2.UNKNOWN;
	}

	public static final class ConsentState {
		public b_2 a = b_2.UNKNOWN;
	}
}
