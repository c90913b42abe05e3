/*
 * Lists the outcomes that CommunityApi returns and the activities report, each paired with the
 * string resource used for its dialog or toast. Some constants share a string, such as
 * COMMENT_SUCCESS and CONDITION_SUCCESS, so callers tell outcomes apart by comparing the
 * constants, never the resource ids.
 */
package de.mirorix.community;

import de.mirorix.alpregio.Besen.R;
import de.mirorix.api.ApiRequestTask;

/**
 * Outcomes of community requests, each with the string resource shown to the user.
 */
public enum CommunityMessage implements ApiRequestTask.IMessage {
	LOGIN_SUCCEEDED(R.string.Sie_wurden_erfolgreich_angemeldet_),
	LOGIN_WRONG_PASSWORD(R.string.Benutzername_oder_Passwort_falsch_),
	LOGIN_MISSING_DATA(R.string.Bitte_geben_Sie_Benutzername_und_Passwort_ein_),
	NOT_LOGGED_IN(R.string.Bitte_melden_Sie_sich_zuerst_an_),
	CONNECTION_ERROR(R.string.Verbindungsfehler),
	REQUEST_FAILED(R.string.Der_Vorgang_konnte_nicht_durchgefuehrt_werden_),
	COMMENT_SUCCESS(R.string.Die_Daten_wurden_erfolgreich_gesendet_),
	COMMENT_MISSING_DATA(R.string.Bitte_geben_Sie_einen_Kommentar_oder_eine_Bewertung_ein_),
	CONDITION_SUCCESS(R.string.Die_Daten_wurden_erfolgreich_gesendet_),
	CONDITION_MISSING_DATA(R.string.Bitte_geben_Sie_Titel_und_Beschreibung_ein_),
	CONDITION_DELETION_SUCCESS(R.string.Die_aktuelle_Bedingung_wurde_geloescht_),
	TOUR_DELETION_SUCCESS(R.string.Die_Tour_wurde_geloescht_),
	LOAD_OWN_CONTENT_SUCCEEDED(R.string.Die_eigenen_Inhalte_wurden_geladen_);

	private final int mResId;

	CommunityMessage(int resId) {
		mResId = resId;
	}

	@Override
	public String getName() {
		// The constant's declared name, for example LOGIN_SUCCEEDED.
		return name();
	}

	@Override
	public int getResourceIdentifier() {
		return mResId;
	}
}
