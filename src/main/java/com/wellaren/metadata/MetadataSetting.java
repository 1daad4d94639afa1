/*
 * Gson target for the MetadataSetting object; booleans missing from the JSON stay false.
 */
package com.wellaren.metadata;

public final class MetadataSetting {
	public String FeedbackEmail;
	public String HelpLink;
	public String PrivacyPolicyUrl;
	public boolean IsGDPREnabled;
	public boolean IsShowDisplayLanguage;
}
