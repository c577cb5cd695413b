/*
 * Mutable holder of one ad: its id, the urls of its image, thumbnail and sound, its text, its
 * links and website, and four share flags. BaseActivity shares an ad's image, tweets
 * getDescription as the picture's text, and passes getId to onSharingSuccessfull. Every string
 * reads null until set, so callers must set or check the fields they read.
 */
package com.daltero.j4u.api;

/**
 * One advertisement as the ads and call-ad replies give it. The share flags are true once the
 * user has shared the ad on that network; they stay false when the reply leaves them out.
 */
public class SingleAdvertisement {

	/**
	 * Passed as adId to onSharingSuccessfull after a post succeeds.
	 */
	private String id;
	private String imageUrl;
	private String thumbImageUrl;
	/**
	 * shareTwitter sends this as the text posted with the picture.
	 */
	private String description;
	private String facebookLink;
	private String twitterLink;
	private String flickerLink;
	private String webSite;
	private String soundUrl;
	private boolean facebookShare;
	private boolean twitterShare;
	private boolean flickerShare;
	private boolean callShare;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getImageUrl() {
		return imageUrl;
	}

	public void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}

	public String getThumbImageUrl() {
		return thumbImageUrl;
	}

	public void setThumbImageUrl(String thumbImageUrl) {
		this.thumbImageUrl = thumbImageUrl;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getFacebookLink() {
		return facebookLink;
	}

	public void setFacebookLink(String facebookLink) {
		this.facebookLink = facebookLink;
	}

	public String getTwitterLink() {
		return twitterLink;
	}

	public void setTwitterLink(String twitterLink) {
		this.twitterLink = twitterLink;
	}

	public String getFlickerLink() {
		return flickerLink;
	}

	public void setFlickerLink(String flickerLink) {
		this.flickerLink = flickerLink;
	}

	public String getWebSite() {
		return webSite;
	}

	public void setWebSite(String webSite) {
		this.webSite = webSite;
	}

	public String getSoundUrl() {
		return soundUrl;
	}

	public void setSoundUrl(String soundUrl) {
		this.soundUrl = soundUrl;
	}

	public boolean isFacebookShare() {
		return facebookShare;
	}

	public void setFacebookShare(boolean facebookShare) {
		this.facebookShare = facebookShare;
	}

	public boolean isTwitterShare() {
		return twitterShare;
	}

	public void setTwitterShare(boolean twitterShare) {
		this.twitterShare = twitterShare;
	}

	public boolean isFlickerShare() {
		return flickerShare;
	}

	public void setFlickerShare(boolean flickerShare) {
		this.flickerShare = flickerShare;
	}

	public boolean isCallShare() {
		return callShare;
	}

	public void setCallShare(boolean callShare) {
		this.callShare = callShare;
	}

}
