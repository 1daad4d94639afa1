/* Stand-in for the consent dialog library: no registry serves it. Written from its callers. */
package com.michaelflisar.gdprdialog;

/** The user's consent. */
public enum GDPRConsent {
	UNKNOWN, NO_CONSENT, NON_PERSONAL_CONSENT_ONLY, PERSONAL_CONSENT
}
