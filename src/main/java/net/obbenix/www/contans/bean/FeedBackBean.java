/*
 * Collects one feedback submission: system and app version text, phone model, description, email,
 * an optional image File and a score kept as a String. Every field except score starts null.
 */
package net.obbenix.www.contans.bean;

import java.io.File;

public class FeedBackBean {
	
	private String sysVersion;
	private String flyVersion;
	private String phoneModel;
	private String description;
	private String email;
	private File uploadImage;
	/**
	 * score starts as the text "-1" rather than null, so it is non-null even if setScore never
	 * runs. Callers cannot tell that default from an explicit "-1".
	 */
	private String score = "-1";

	public String getScore() {
		return score;
	}

	public void setScore(String score) {
		this.score = score;
	}

	public void setSysVersion(String sysVersion) {
		this.sysVersion = sysVersion;
	}

	public void setFlyVersion(String flyVersion) {
		this.flyVersion = flyVersion;
	}

	public void setPhoneModel(String phoneModel) {
		this.phoneModel = phoneModel;
	}

	public String getSysVersion() {
		return sysVersion;
	}

	public String getFlyVersion() {
		return flyVersion;
	}

	public String getPhoneModel() {
		return phoneModel;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public File getUploadImage() {
		return uploadImage;
	}

	public void setUploadImage(File uploadImage) {
		this.uploadImage = uploadImage;
	}

}
