/*
 * Holds one recommended-icon entry: a long id, icon, title, url and package strings, and two int
 * id fields. Each value is stored and returned unchanged by its getter and setter.
 */
package net.obbenix.www.contans.bean;

/**
 * 推荐图标
 */

public class RecomentIconBeam {
	/**
	 * id is a long while msg_google_tid and msg_innjoo_tid are int. Unset ints read as 0 and unset
	 * strings as null.
	 */
	private long id;
	private String msg_icon;
	private int msg_google_tid;
	private int msg_innjoo_tid;
	private String msg_title;
	private String msg_url;
	private String msg_package;

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public int getMsg_google_tid() {
		return msg_google_tid;
	}

	public void setMsg_google_tid(int msg_google_tid) {
		this.msg_google_tid = msg_google_tid;
	}

	public String getMsg_icon() {
		return msg_icon;
	}

	public void setMsg_icon(String msg_icon) {
		this.msg_icon = msg_icon;
	}

	public int getMsg_innjoo_tid() {
		return msg_innjoo_tid;
	}

	public void setMsg_innjoo_tid(int msg_innjoo_tid) {
		this.msg_innjoo_tid = msg_innjoo_tid;
	}

	public String getMsg_package() {
		return msg_package;
	}

	public void setMsg_package(String msg_package) {
		this.msg_package = msg_package;
	}

	public String getMsg_title() {
		return msg_title;
	}

	public void setMsg_title(String msg_title) {
		this.msg_title = msg_title;
	}

	public String getMsg_url() {
		return msg_url;
	}

	public void setMsg_url(String msg_url) {
		this.msg_url = msg_url;
	}

}
