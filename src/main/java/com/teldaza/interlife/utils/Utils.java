package com.teldaza.interlife.utils;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Patterns;

import com.teldaza.interlife.activity.MyApplication;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

/**
 * 通用工具类
 * @ClassName: Utils
 */
@SuppressLint("SimpleDateFormat")
public class Utils {

	/**
	 * 当前Unix时间戳(秒), the unit of the VIP end time.
	 */
	public static long getTimestamp() {
		return System.currentTimeMillis() / 1000;
	}

	/**
	 * @param timeMillis 毫秒
	 * @param pattern e.g. "yyyy-MM-dd"
	 */
	public static String formatTimeStamp(long timeMillis, String pattern) {
		return new SimpleDateFormat(pattern).format(new Date(timeMillis));
	}

	/**
	 * @param timeStamp 服务端时间戳(秒)
	 * @return yyyy-MM-dd
	 */
	public static String formatSystemTimeStamp(Long timeStamp) {
		return formatTimeStamp(timeStamp * 1000, "yyyy-MM-dd");
	}

	/**
	 * 播放时长 毫秒 -> mm:ss
	 */
	public static String GetFormatTime(int timeMillis) {
		int seconds = timeMillis / 1000;
		return String.format(Locale.US, "%02d:%02d", seconds / 60, seconds % 60);
	}

	/**
	 * 语音时长 毫秒 -> 秒数, e.g. 12"
	 */
	public static String getPlayTimeByMil(long timeMillis) {
		return (timeMillis / 1000) + "\"";
	}

	/**
	 * 语音条宽度: minWidth plus perSecondWidth for every second, at most maxWidth.
	 */
	public static int getCommunityVoiceWidth(int maxWidth, int minWidth, long duration, float perSecondWidth) {
		int width = minWidth + (int) (duration / 1000 * perSecondWidth);
		return width > maxWidth ? maxWidth : width;
	}

	/**
	 * 选项字母: 0 -> A, 1 -> B ...
	 */
	public static String getChoosableLetter(int index) {
		return String.valueOf((char) ('A' + index));
	}

	/**
	 * 选项的文字, the same letter as getChoosableLetter.
	 */
	public static String getChoosableText(int index) {
		return getChoosableLetter(index);
	}

	/**
	 * 用户选择的语言(SYSTEM_LANGUAGE), else the system language; one the app offers (en, ja, ko,
	 * zh), otherwise en.
	 */
	public static String getLanguage(Context ctx) {
		String language = SharedPreferenceUtils.getInstance(ctx).getSharedKey(Constant.SYSTEM_LANGUAGE, null);
		if (TextUtils.isEmpty(language)) {
			language = Locale.getDefault().getLanguage();
		}
		if (!Constant.LANGUAGE_CHINA.equals(language) && !Constant.LANGUAGE_JAPANESE.equals(language)
				&& !Constant.LANGUAGE_KOREAN.equals(language)) {
			language = Constant.LANGUAGE_ENGLISH;
		}
		return language;
	}

	/**
	 * 设置用户选择的语言 to the resources of ctx
	 */
	public static void setLanguage(Context ctx) {
		String language = SharedPreferenceUtils.getInstance(ctx).getSharedKey(Constant.SYSTEM_LANGUAGE, null);
		if (!TextUtils.isEmpty(language)) {
			Resources res = ctx.getResources();
			Configuration config = res.getConfiguration();
			config.locale = new Locale(language);
			res.updateConfiguration(config, res.getDisplayMetrics());
		}
	}

	public static int getVersionCode(Context ctx) {
		try {
			return ctx.getPackageManager().getPackageInfo(ctx.getPackageName(), 0).versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
			return 0;
		}
	}

	public static String getVersionName(Context ctx) {
		try {
			return ctx.getPackageManager().getPackageInfo(ctx.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
			return "";
		}
	}

	public static boolean isNetworkValid(Context ctx) {
		ConnectivityManager cm = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	public static boolean isEmailValid(String email) {
		return !TextUtils.isEmpty(email) && Patterns.EMAIL_ADDRESS.matcher(email).matches();
	}

	/**
	 * 设备唯一码: ANDROID_ID, or a random code made once and kept in SP_BASIC when the device has
	 * none.
	 */
	public static String getUniqueCode(Context ctx) {
		String code = Settings.Secure.getString(ctx.getContentResolver(), Settings.Secure.ANDROID_ID);
		if (TextUtils.isEmpty(code)) {
			SharedPreferenceUtils sp = SharedPreferenceUtils.getInstance(ctx);
			code = sp.getSharedKey("uniqueCode", null);
			if (TextUtils.isEmpty(code)) {
				code = UUID.randomUUID().toString().replace("-", "");
				sp.setSharedKey("uniqueCode", code);
			}
		}
		return code;
	}

	/**
	 * 清理后台进程: kills the background processes of other apps; needs the permission
	 * KILL_BACKGROUND_PROCESSES.
	 */
	public static void killBackProcess() {
		Context ctx = MyApplication.getInstance();
		ActivityManager am = (ActivityManager) ctx.getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningAppProcessInfo> infos = am.getRunningAppProcesses();
		if (infos == null) {
			return;
		}
		for (ActivityManager.RunningAppProcessInfo info : infos) {
			if (info.importance > ActivityManager.RunningAppProcessInfo.IMPORTANCE_SERVICE) {
				for (String pkg : info.pkgList) {
					if (!pkg.equals(ctx.getPackageName())) {
						am.killBackgroundProcesses(pkg);
					}
				}
			}
		}
	}

	/**
	 * 删除文件或整个目录
	 */
	public static void recursiveDel(File file) {
		FileUtils.deleteDir(file);
	}
}
