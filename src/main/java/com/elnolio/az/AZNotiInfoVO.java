/*
 * Holds the values for one notification entry as private fields with plain getters and setters.
 * There is no validation and no derived state, so a setter stores whatever it is given, null
 * included, and the matching getter returns it. Fields that are never set read back their
 * defaults: the flag string "N", a count of 0 and a null image.
 */
package com.elnolio.az;

import android.graphics.Bitmap;

public class AZNotiInfoVO {

	private String ON_NOTIFICATION = "N";

	/**
	 * This text field and the next three default to a single space, while the URL field below
	 * defaults to an empty string, so code that tests for emptiness sees them differently.
	 */
	private String CONTENT = " ";

	private String COMPANY_NAME = " ";

	private String COMPANY_ID = " ";

	private String TIME = " ";

	private int NOTI_COUNT = 0;

	private String EVENT_DM_URL = "";
	
	private Bitmap NOTI_IMAGE = null;

	public String getCOMPANY_ID() {
		return COMPANY_ID;
	}

	public String getCOMPANY_NAME() {
		return COMPANY_NAME;
	}

	public String getCONTENT() {
		return CONTENT;
	}

	public String getEVENT_DM_URL() {
		return EVENT_DM_URL;
	}

	public int getNOTI_COUNT() {
		return NOTI_COUNT;
	}

	public Bitmap getNOTI_IMAGE() {
		return NOTI_IMAGE;
	}

	public String getON_NOTIFICATION() {
		return ON_NOTIFICATION;
	}

	public String getTIME() {
		return TIME;
	}

	public void setCOMPANY_ID(String cOMPANY_ID) {
		COMPANY_ID = cOMPANY_ID;
	}

	public void setCOMPANY_NAME(String cOMPANY_NAME) {
		COMPANY_NAME = cOMPANY_NAME;
	}

	public void setCONTENT(String cONTENT) {
		CONTENT = cONTENT;
	}

	public void setEVENT_DM_URL(String eVENT_DM_URL) {
		EVENT_DM_URL = eVENT_DM_URL;
	}

	public void setNOTI_COUNT(int nOTI_COUNT) {
		NOTI_COUNT = nOTI_COUNT;
	}

	public void setNOTI_IMAGE(Bitmap nOTI_IMAGE) {
		NOTI_IMAGE = nOTI_IMAGE;
	}

	public void setON_NOTIFICATION(String oN_NOTIFICATION) {
		ON_NOTIFICATION = oN_NOTIFICATION;
	}

	public void setTIME(String tIME) {
		TIME = tIME;
	}

}
