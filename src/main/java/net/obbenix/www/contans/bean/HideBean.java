/*
 * Holds one hidden entry as an int id, a title and a package name, each read and written through
 * getters and setters that check nothing.
 */
package net.obbenix.www.contans.bean;

public class HideBean {

	private int id;
	private String hide_titleName;
	private String hide_packageName;

	public String getHide_packageName() {
		return hide_packageName;
	}

	public void setHide_packageName(String hide_packageName) {
		this.hide_packageName = hide_packageName;
	}

	public String getHide_titleName() {
		return hide_titleName;
	}

	public void setHide_titleName(String hide_titleName) {
		this.hide_titleName = hide_titleName;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

}
