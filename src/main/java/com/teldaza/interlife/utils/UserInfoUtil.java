/*
 * Reads and writes the signed-in user's profile, gold balance, VIP role and VIP end time in the
 * private "user_info" SharedPreferences, through one instance built from the first Context passed
 * in. Each write uses a fresh editor and ends with commit(), which writes synchronously. The VIP
 * end time is also cached in the endTime field, where -1 means not loaded. The setters that store
 * an end time update the cache too, setExitStatus and setEndTimeNull reset it, and
 * getVipStatusResult reads through it.
 */
package com.teldaza.interlife.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.teldaza.interlife.activity.MyApplication;
import com.teldaza.interlife.bean.PaymentResult;
import com.teldaza.interlife.bean.UserInfo;

/**
 * SharedPreferences用户信息获取
 * @ClassName: UserInfoUtil
 */
@SuppressLint("CommitPrefEdits")
public class UserInfoUtil {
	
	private SharedPreferences settings;
	
	private static UserInfoUtil userInfoUtil = null;
	
	/**
	 * Cached copy of "userEndTime"; -1 means getVipEndTime must read the preferences on its next
	 * call.
	 */
	private long endTime = -1;
	
	private UserInfoUtil(Context ctx) {
		settings = ctx.getSharedPreferences("user_info", Context.MODE_PRIVATE);
	}
	
	/**
	 * The first Context wins; later calls ignore their argument.
	 */
	public static UserInfoUtil getInstance(Context ctx) {
		if (userInfoUtil == null) {
			synchronized (UserInfoUtil.class) {
				if (userInfoUtil == null) {
					userInfoUtil = new UserInfoUtil(ctx);
				}
			}
		}
		return userInfoUtil;
	}
	
	public String getEmail() {
		return settings.getString("email", null);
	}
	
	public boolean getSignStatus() {
		return settings.getBoolean("signStatus", false);
	}
	
	public void setSignStatus(boolean signStatus) {
		SharedPreferences.Editor editor = settings.edit();
		editor.putBoolean("signStatus", signStatus);
		editor.commit();
	}
	
	public String getPicture() {
		return settings.getString("picture", null);
	}
	
	public String getNikeName() {
		return settings.getString("nikeName", null);
	}
	
	public String getUid() {
		return settings.getString("uid", null);
	}
	
	public int getIsGuest() {
		return settings.getInt("isguest", 0);
	}
	
	
	public String getRole() {
		String role = settings.getString("userRole", null);
		return role;
	}
	
	public Long getEndTime() {
		return settings.getLong("userEndTime", 0);
	}
	
	public long getGoldNum() {
		return settings.getLong("goldNum", 0);
	}
	
	public void setGoldNum(long goldNum) {
		SharedPreferences.Editor editor = settings.edit();
		editor.putLong("goldNum", goldNum);
		editor.commit();
	}
	
	/**
	 * Writes role, end time and balance in one commit and refreshes the cache, so getVipEndTime
	 * sees the new end time without reading the preferences.
	 */
	public void setVip(String role, long endTime, long goldNum) {
		this.endTime = endTime;
		SharedPreferences.Editor editor = settings.edit();
		editor.putString("userRole", role);
		editor.putLong("userEndTime", endTime);
		editor.putLong("goldNum", goldNum);
		editor.commit();
	}
	
	/**
	 * Stores the role, end time (empty counts as 0) and gold balance of a payment's answer.
	 */
	public void setVip(PaymentResult result) {
		String end = result.getEndTime();
		// A non-empty end that is not a decimal number makes Long.valueOf throw
		// NumberFormatException.
		setVip(result.getRole(), TextUtils.isEmpty(end) ? 0 : Long.valueOf(end), result.getBalance());
	}
	
	/**删除所有数据**/
	public void clear(){
		// Removes every key, but the cached endTime stays, so getVipEndTime keeps returning it
		// until setEndTimeNull or setExitStatus resets the cache.
		settings.edit().clear().commit();
	}
	
	public void setUserInfo(String uid, String email, String nikeName, String picture, boolean signStatus, int isGuest, long goldNum) {
		SharedPreferences.Editor editor = settings.edit();
		editor.putString("uid", uid);
		editor.putString("email", email);
		editor.putString("nikeName", nikeName);
		editor.putString("picture", picture);
		editor.putBoolean("signStatus", signStatus);
		editor.putInt("isguest", isGuest);
		editor.putLong("goldNum", goldNum);
		editor.commit();	
	}
	
	/**
	 * Leaves goldNum, userRole and userEndTime as they are stored.
	 */
	public void setUserInfo(String uid, String email, String nikeName, String picture, boolean signStatus, int isGuest) {
		SharedPreferences.Editor editor = settings.edit();
		editor.putString("uid", uid);
		editor.putString("email", email);
		editor.putString("nikeName", nikeName);
		editor.putString("picture", picture);
		editor.putBoolean("signStatus", signStatus);
		editor.putInt("isguest", isGuest);
		editor.commit();	
	}
	
	public void setUserInfo(String uid, String email, String nikeName, String picture, boolean signStatus,
			int isGuest, long goldNum, String role, Long endTime) {
		SharedPreferences.Editor editor = settings.edit();
		editor.putString("uid", uid);
		editor.putString("email", email);
		editor.putString("nikeName", nikeName);
		editor.putString("picture", picture);
		editor.putBoolean("signStatus", signStatus);
		editor.putInt("isguest", isGuest);
		editor.putLong("goldNum", goldNum);
		editor.putString("userRole", role);
		// Unboxing means a null endTime throws NullPointerException. Like setVip, these overloads
		// keep the cached endTime in step with the stored value.
		this.endTime = endTime;
		editor.putLong("userEndTime", endTime);
		editor.commit();
	}

	public void setUserInfo(String uid, String email, String nikeName, String picture, boolean signStatus,
			int isGuest, String role, Long endTime) {
		SharedPreferences.Editor editor = settings.edit();
		editor.putString("uid", uid);
		editor.putString("email", email);
		editor.putString("nikeName", nikeName);
		editor.putString("picture", picture);
		editor.putBoolean("signStatus", signStatus);
		editor.putInt("isguest", isGuest);
		editor.putString("userRole", role);
		this.endTime = endTime;
		editor.putLong("userEndTime", endTime);
		editor.commit();
	}
	
	/**
	 * Updates only the display, balance and VIP fields; uid, email, signStatus and isguest keep
	 * their stored values.
	 */
	public void setUserInfo(String nikeName, String picture, long goldNum, String role, Long endTime) {
		SharedPreferences.Editor editor = settings.edit();
		editor.putString("nikeName", nikeName);
		editor.putString("picture", picture);
		editor.putLong("goldNum", goldNum);
		editor.putString("userRole", role);
		this.endTime = endTime;
		editor.putLong("userEndTime", endTime);
		editor.commit();
	}
	
	public void setUserInfo(String nikeName, String picture, long goldNum) {
		SharedPreferences.Editor editor = settings.edit();
		editor.putString("nikeName", nikeName);
		editor.putString("picture", picture);
		editor.putLong("goldNum", goldNum);
		editor.commit();
	}
	
	public void setExitStatus() {
		SharedPreferences.Editor editor = settings.edit();
		// "isguest" is never removed, so the guest flag survives sign-out.
		editor.remove("uid");
		editor.remove("nikeName");
		editor.remove("picture");
		editor.remove("signStatus");
		editor.remove("goldNum");
		editor.remove("userRole");
		editor.remove("userEndTime");
		this.endTime = -1;
		// The application-level uid is cleared too, and its guest flag is set to -1.
		MyApplication.getInstance().setUid(null);
		MyApplication.getInstance().setIsGuest(-1);
		// getIsGuest reads the stored preferences, which the pending removals do not change until
		// commit. An isguest of 0 drops the email as well; any other value keeps it.
		if (getIsGuest() == 0) {
			editor.remove("email");
		}
		editor.commit();
	}
	
	public void setEndTimeNull() {
		this.endTime = -1;
	}
	
	/**
	 * The returned object carries no guest flag, role or end time; missing keys come back as null,
	 * false or 0.
	 */
	public UserInfo getUserInfo() {
		UserInfo userInfo = new UserInfo();
		userInfo.setUid(settings.getString("uid", null));
		userInfo.setEmail(settings.getString("email", null));
		userInfo.setNickname(settings.getString("nikeName", null));
		userInfo.setImage(settings.getString("picture", null));
		userInfo.setSignStatus(settings.getBoolean("signStatus", false));
		userInfo.setGoldNum(settings.getLong("goldNum", 0));
		return userInfo;
	}
	
	public long getVipEndTime() {
		// The first read after a reset loads the stored value. A missing key loads 0, which is not
		// -1, so later calls use the cache.
		if (-1 == endTime) {
			endTime = getEndTime();
		}
		return endTime;
	}
	
	@SuppressLint("DefaultLocale")
	public boolean getVipStatusResult() {
		boolean isVip = false;
		String role = getRole();
		// VIP needs both an end time later than Utils.getTimestamp() and a role containing "vip"
		// in any letter case. For example, with a future end time, role "Vip_Year" lowercases to
		// "vip_year" and passes. Role "gold", or an end time not after the timestamp, fails.
		if (getVipEndTime() > Utils.getTimestamp() && !TextUtils.isEmpty(role)
				&& role.toLowerCase().contains("vip")) {
			isVip = true;
		}
		return isVip;
	}
}
