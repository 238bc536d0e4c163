/*
 * Plain holder for one program's name, id, image, time text and episode number, each read and
 * written through a matching getter and setter.
 */
package com.velrero.utils;

public class ProgramItem {

	private String progname, progid, progimg, progtime;
	/**
	 * The only field kept as an int; the rest stay the strings passed in.
	 */
	private int epino;

	public ProgramItem(String pname, String pid, String pimg, String ptime,
			int episodeno) {

		progname = pname;
		progid = pid;
		progimg = pimg;
		progtime = ptime;
		epino=episodeno;

	}
	
	public int getEpino() {
		return epino;
	}

	public void setEpino(int epino) {
		this.epino = epino;
	}
	
	public String getProgname() {
		return progname;
	}

	public void setProgname(String progname) {
		this.progname = progname;
	}

	public String getProgid() {
		return progid;
	}

	public void setProgid(String progid) {
		this.progid = progid;
	}

	public String getProgimg() {
		return progimg;
	}

	public void setProgimg(String progimg) {
		this.progimg = progimg;
	}

	public String getProgtime() {
		return progtime;
	}

	public void setProgtime(String progtime) {
		this.progtime = progtime;
	}

}
