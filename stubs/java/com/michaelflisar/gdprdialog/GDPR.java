/* Stand-in for the consent dialog library: no registry serves it. Written from its callers. No
 * dialog asks here, so the consent stays unknown unless a test sets it. */
package com.michaelflisar.gdprdialog;

public final class GDPR {
	private static final GDPR INSTANCE = new GDPR();
	private final GDPRConsentState state = new GDPRConsentState();

	public static GDPR getInstance() {
		return INSTANCE;
	}

	/** The consent given. */
	public GDPRConsentState getConsentState() {
		return state;
	}

	/** Forgets the consent, so that it is asked again. */
	public void resetConsent() {
		state.consent = GDPRConsent.UNKNOWN;
	}

	public static final class GDPRConsentState {
		public GDPRConsent consent = GDPRConsent.UNKNOWN;
	}
}
