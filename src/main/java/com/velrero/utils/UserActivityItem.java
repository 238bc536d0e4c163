/*
 * Holds the six display strings of one activity row: response id, response value, logo, response
 * link, title and subtitle. The constructor sets them, and they are read or replaced through
 * getters and setters.
 */
package com.velrero.utils;

public class UserActivityItem {
	private String resid;
	private String reslogo;
	private String resvalue;
	private String actresponselink;
	private String title;
	private String subtitle;

	/**
	 * The parameter order differs from the field order: logo comes third and link fourth, matching
	 * how UserActivity passes them.
	 */
	public UserActivityItem(String respid, String respvalue, String resplogo,
			String resplink, String tit, String subtit) {
		resid = respid;
		reslogo = resplogo;
		resvalue = respvalue;
		actresponselink = resplink;
		title = tit;
		subtitle = subtit;
	}

	public String getResid() {
		return resid;
	}

	public void setResid(String resid) {
		this.resid = resid;
	}

	public String getResvalue() {
		return resvalue;
	}

	public void setResvalue(String resvalue) {
		this.resvalue = resvalue;
	}

	public String getReslogo() {
		return reslogo;
	}

	public void setReslogo(String reslogo) {
		this.reslogo = reslogo;
	}

	public String getActresponselink() {
		return actresponselink;
	}

	public void setActresponselink(String actresponselink) {
		this.actresponselink = actresponselink;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getSubtitle() {
		return subtitle;
	}

	public void setSubtitle(String subtitle) {
		this.subtitle = subtitle;
	}

}
