package com.teldaza.interlife.bean;

/**
 * A user as the server sends it under User. Balance (gold) and EndTime (VIP end, Unix seconds)
 * come as text. signStatus and goldNum are only filled locally, from the saved user.
 */
public class UserInfo {

	private String Uid;
	private String Email;
	private String Nickname;
	private String Name;
	private String Image;
	private String Balance;
	private String Role;
	private String EndTime;

	private boolean signStatus;
	private long goldNum;

	public String getUid() {
		return Uid;
	}

	public void setUid(String uid) {
		Uid = uid;
	}

	public String getEmail() {
		return Email;
	}

	public void setEmail(String email) {
		Email = email;
	}

	public String getNickname() {
		return Nickname;
	}

	public void setNickname(String nickname) {
		Nickname = nickname;
	}

	public String getName() {
		return Name;
	}

	public String getImage() {
		return Image;
	}

	public void setImage(String image) {
		Image = image;
	}

	public String getBalance() {
		return Balance;
	}

	public String getRole() {
		return Role;
	}

	public String getEndTime() {
		return EndTime;
	}

	public void setSignStatus(boolean signStatus) {
		this.signStatus = signStatus;
	}

	public void setGoldNum(long goldNum) {
		this.goldNum = goldNum;
	}

}
