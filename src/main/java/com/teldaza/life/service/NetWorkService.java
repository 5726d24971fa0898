/*
 * Wraps the app's form-encoded POST requests to its backend for messages, app recommendations,
 * recharge items, accounts and payment orders. Most methods build a NameValuePair list, send it
 * synchronously through HttpUtils_2.doPost and turn the JSON reply into a boolean, a count, a
 * string map or a PayMent. The last four methods instead build an OkHttp Call and return it
 * unexecuted, so the caller decides when and on which thread it runs. Some requests carry an apkey
 * made by MD5-hashing certain request values followed by a constant, and others send it empty. No
 * state is shared between methods, and null, false or -1 marks an empty or unparsable reply.
 */
package com.teldaza.life.service;

import android.annotation.SuppressLint;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.teldaza.life.activity.MyApplication;
import com.teldaza.life.bean.MessageList;
import com.teldaza.life.bean.PayMent;
import com.teldaza.life.bean.User;
import com.teldaza.life.utils.AppLogger;
import com.teldaza.life.utils.HttpUtils_2;
import com.teldaza.life.utils.MD5Utils;
import com.teldaza.life.widget.StringUtil;
import com.squareup.okhttp.Call;
import com.squareup.okhttp.FormEncodingBuilder;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;

import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds no fields, so each method works only from its arguments and instances can be used
 * interchangeably.
 */
@SuppressLint("DefaultLocale")
public class NetWorkService {

	/**
	 * Returns true only when the reply parses and its Success flag is true. An empty reply or a
	 * JSONException gives false. The message field uses the same encoding as
	 * assemblyUpdateMessage: for message ID 42, viewed == 2 gives "42|-1|1" and any other viewed
	 * value gives "42|0|-1".
	 */
	public boolean updateMessageStatus(MessageList msgList,
			String productId, String uid, String language, int viewed,String version) {
		boolean resultBoolean = false;
		String apkey = "";
		String result = "";
		List<NameValuePair> postParams = new ArrayList<NameValuePair>();
		postParams.add(new BasicNameValuePair("apkey", apkey));
		postParams.add(new BasicNameValuePair("uID", uid));
		postParams.add(new BasicNameValuePair("language", language));
		postParams.add(new BasicNameValuePair("productID", productId));
		postParams.add(new BasicNameValuePair("version", version));
		if (viewed == 2) {
			postParams.add(new BasicNameValuePair("messages", msgList
					.getMessageID() + "|-1" + "|1"));
		} else {
			postParams.add(new BasicNameValuePair("messages", msgList
					.getMessageID() + "|0" + "|-1"));
		}
		// In this class, mode 1 is passed with a full server address and mode 0 with a bare path
		// such as "user/login".
		result = HttpUtils_2.doPost(postParams,
				"http://www.lifeapp.example/app/api/message/update", 1,
				20000, 30000);
		AppLogger.e("updateMessageStatus", result + "");
		// An empty reply returns false before any parsing, so a JSONException can only come from a
		// non-empty body.
		if (!StringUtil.isNotEmpty(result))
			return resultBoolean;
		try {
			JSONObject jsonObj = new JSONObject(result);
			boolean validatePass = jsonObj.getBoolean("Success");
			if (validatePass)
				resultBoolean = true;
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return resultBoolean;
	}

	// return -1:error, other:count
	public int getUpdateMessageCount(List<MessageList> msgLists, String productId,
			String email, String language, String userId,String version) {
		// Handles three outcomes: -1 for an empty reply or a JSON error, 0 when the server answers
		// with Success false, and otherwise the server's Quantity.
		String apkey = "";
		int resultInt = -1;
		String result = "";
		List<NameValuePair> postParams = new ArrayList<NameValuePair>();
		postParams.add(new BasicNameValuePair("apkey", apkey));
		postParams.add(new BasicNameValuePair("email", email));
		postParams.add(new BasicNameValuePair("language", language));
		postParams.add(new BasicNameValuePair("productID", productId));
		postParams.add(new BasicNameValuePair("userID", userId));
		postParams.add(new BasicNameValuePair("version", version));
		// The list is flattened to one comma-joined string, and a null or empty list sends an
		// empty value.
		postParams.add(new BasicNameValuePair("messages",assemblyUpdateMessage(msgLists)));
		result = HttpUtils_2.doPost(postParams,
				"http://www.lifeapp.example/app/api/message/count", 1, 20000, 30000);
		AppLogger.e("getUpdateMessageCount", "" + result);
		if (StringUtil.isEmpty(result))
			return resultInt;
		try {
			// Setting 0 before parsing makes a reply whose Success is false return 0 rather than
			// -1. A missing Quantity throws, and the catch puts the value back to -1.
			resultInt = 0;
			JSONObject jsonObj = new JSONObject(result);
			boolean validatePass = jsonObj.getBoolean("Success");
			if (validatePass)
				resultInt = jsonObj.getInt("Quantity");
		} catch (JSONException e) {
			e.printStackTrace();
			resultInt = -1;
		}
		return resultInt;
	}

	/**
	 * Joins one "ID|a|b" entry per message with commas. For messages 5 (viewed 2) and 7 (viewed 0)
	 * the loop builds "5|-1|1,7|0|-1," and the last comma is then removed.
	 */
	private String assemblyUpdateMessage(List<MessageList> msgLists) {
		String result = "";
		// This early return is required: on an empty buffer the deleteCharAt below would get index
		// -1 and throw.
		if (null == msgLists || msgLists.size() <= 0)
			return result;
		// 1、弹出框查看：ID|-1|1
		// 2、未弹出：ID|0|-1
		StringBuffer strBuffer = new StringBuffer();
		for (MessageList messageList : msgLists) {
			strBuffer.append(messageList.getMessageID()).append("|");
			if (messageList.getViewed() == 2) {
				strBuffer.append("-1").append("|").append("1");
			} else {
				strBuffer.append("0").append("|").append("-1");
			}
			strBuffer.append(",");
		}
		// Removes the comma that the loop appends after every entry, including the last.
		strBuffer.deleteCharAt(strBuffer.length() - 1);
		return strBuffer.toString();
	}

	/*
	 * 获取app推荐列表
	 */
	public HashMap<String, String> getAppCommend(String language,
			String productID) {
		// Copies the reply's Message text and its Results array, kept as JSON text, into a map
		// without checking Success. It returns null when the reply is empty or either key is
		// missing or of the wrong type.
		String apkey = "";
		String result = "";
		HashMap<String, String> resultMap = null;
		List<NameValuePair> postParams = new ArrayList<NameValuePair>();
		postParams.add(new BasicNameValuePair("apkey", apkey));
		postParams.add(new BasicNameValuePair("language", language));
		postParams.add(new BasicNameValuePair("productID", productID));
		result = HttpUtils_2.doPost(postParams, "product/list", 0, 20000, 30000);
		AppLogger.e("getAppCommend result----------", result + "");
		if (StringUtil.isEmpty(result))
			return resultMap;
		try {
			resultMap = new HashMap<String, String>();
			JSONObject jsonObj = new JSONObject(result);
			resultMap.put("Message", jsonObj.getString("Message"));
			resultMap.put("Results", jsonObj.getJSONArray("Results").toString());
		} catch (JSONException e) {
			e.printStackTrace();
			resultMap = null;
		}
		return resultMap;
	}

	/*
	 * 获取充值项
	 */
	public HashMap<String, String> getGoods(String language, String productID,
			String uid) {
		// Works like getAppCommend but reads the Records array and also sends the user ID.
		String apkey = "";
		String result = "";
		HashMap<String, String> resultMap = null;
		List<NameValuePair> postParams = new ArrayList<NameValuePair>();
		postParams.add(new BasicNameValuePair("apkey", apkey));
		postParams.add(new BasicNameValuePair("language", language));
		postParams.add(new BasicNameValuePair("productID", productID));
		postParams.add(new BasicNameValuePair("uID", uid));
		result = HttpUtils_2.doPost(postParams,
				"http://www.lifeapp.example/app/api/pay/product", 1, 20000, 30000);
		AppLogger.e("getGoods result----------", result + "");
		if (StringUtil.isEmpty(result))
			return resultMap;
		try {
			resultMap = new HashMap<String, String>();
			JSONObject jsonObj = new JSONObject(result);
			resultMap.put("Message", jsonObj.getString("Message"));
			// Records is stored as raw JSON array text, and the caller must parse it again.
			resultMap.put("Records", jsonObj.getJSONArray("Records").toString());
		} catch (JSONException e) {
			e.printStackTrace();
			resultMap = null;
		}
		return resultMap;
	}

	/**
	 * 普通登陆
	 */
	public HashMap<String, String> userLogin(String pwd,
			String email, String productId, String language) {
		// Returns null for an empty or unparsable reply. On success it returns the server's User
		// object as a flat string map. On failure it returns a map holding Success "fail" and the
		// server's Message.
		String apkey = "";
		HashMap<String, String> resultMap = null;
		String result = "";
		List<NameValuePair> postParams = new ArrayList<NameValuePair>();
		postParams.add(new BasicNameValuePair("apkey", apkey));
		postParams.add(new BasicNameValuePair("language", language));
		postParams.add(new BasicNameValuePair("email", email));
		postParams.add(new BasicNameValuePair("password", pwd));
		postParams.add(new BasicNameValuePair("productID", productId));

		result = HttpUtils_2.doPost(postParams, "user/login", 0, 20000, 30000);
		AppLogger.e("userLogin result", result + "");
		if (StringUtil.isEmpty(result))
			return resultMap;
		try {
			resultMap = new HashMap<String, String>();
			JSONObject jsonObj = new JSONObject(result);
			boolean validatePass = jsonObj.getBoolean("Success");
			// The same Success check, User extraction and failure map are repeated in userReg,
			// userGuestReg, thirtyLogin, thirtyGuestReg and touristLogin.
			if (validatePass) {
				JSONObject json = jsonObj.getJSONObject("User");
				String jsonStr = json.toString();
				if (StringUtil.isNotEmpty(jsonStr)) {
					Gson gson = new Gson();
					// Gson replaces the empty map created above with a new map built from the User
					// object's fields, so no "Success" key is added on this path.
					resultMap = gson.fromJson(jsonStr,
							new TypeToken<HashMap<String, String>>() {
							}.getType());
				}
			} else {
				// Callers can tell this case apart from a user map by the "fail" value under
				// Success.
				resultMap.put("Success", "fail");
				resultMap.put("Message", jsonObj.getString("Message"));
			}
		} catch (JSONException e1) {
			e1.printStackTrace();
			resultMap = null;
		}
		return resultMap;
	}

	/*
	 * 忘记密码
	 */
	public HashMap<String, String> forgetPwd(String email, String language,
			String productID) {
		String apkey;
		HashMap<String, String> resultMap = null;
		try {
			apkey = MD5Utils.getMD5(new StringBuffer().append(email)
					.append(productID).append("SALT_PLACEHOLDER").toString());

			String result;
			List<NameValuePair> postParams = new ArrayList<NameValuePair>();
			postParams.add(new BasicNameValuePair("apkey", apkey));
			postParams.add(new BasicNameValuePair("language", language));
			postParams.add(new BasicNameValuePair("email", email));
			postParams.add(new BasicNameValuePair("productID", productID));

			result = HttpUtils_2.doPost(postParams, "user/passwordBack", 0, 20000,
					30000);
			AppLogger.e("forgetPwd result", result + "");
			if (StringUtil.isEmpty(result))
				return resultMap;

			Gson gson = new Gson();
			resultMap = new HashMap<String, String>();
			// The whole reply becomes the result map without a Success check. A reply Gson cannot
			// read as a string map is caught below and returns null.
			resultMap = gson.fromJson(result.toString(),
					new TypeToken<HashMap<String, String>>() {
					}.getType());

		} catch (JsonSyntaxException e) {
			e.printStackTrace();
			return null;
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
			return null;
		}
		return resultMap;
	}

	/**
	 * 用户注册 1
	 */
	public HashMap<String, String> userReg(String pwd,
			String email, String mckey, String productId, String language) {
		String apkey = "";
		HashMap<String, String> resultMap = null;
		String result = "";
		List<NameValuePair> postParams = new ArrayList<NameValuePair>();
		postParams.add(new BasicNameValuePair("apkey", apkey));
		postParams.add(new BasicNameValuePair("language", language));
		postParams.add(new BasicNameValuePair("email", email));
		postParams.add(new BasicNameValuePair("password", pwd));
		// The product ID is sent under the name comefrom, not productID.
		postParams.add(new BasicNameValuePair("comefrom", productId));
		postParams.add(new BasicNameValuePair("mckey", mckey));

		result = HttpUtils_2.doPost(postParams, "user/register", 0, 20000, 30000);
		AppLogger.e("userReg result", result + "");
		if (StringUtil.isEmpty(result))
			return resultMap;
		try {
			resultMap = new HashMap<String, String>();
			JSONObject jsonObj = new JSONObject(result);
			boolean validatePass = jsonObj.getBoolean("Success");
			if (validatePass) {
				JSONObject json = jsonObj.getJSONObject("User");
				String jsonStr = json.toString();
				if (StringUtil.isNotEmpty(jsonStr)) {
					Gson gson = new Gson();
					resultMap = gson.fromJson(jsonStr,
							new TypeToken<HashMap<String, String>>() {
							}.getType());
				}
			} else {
				resultMap.put("Success", "fail");
				resultMap.put("Message", jsonObj.getString("Message"));
			}
		} catch (JSONException e1) {
			e1.printStackTrace();
			resultMap = null;
		}
		return resultMap;
	}

	/*
	 * 游客注册
	 */
	public HashMap<String, String> userGuestReg(String pwd, String email,
			String nemail, String mckey, String productId, String language) {
		String apkey;
		HashMap<String, String> resultMap = null;
		try {
			// The hash input is productId, mckey, nemail, email and pwd in that order, then the
			// constant. The server side must use the same order, or the key will differ.
			apkey = MD5Utils.getMD5(new StringBuffer().append(productId)
					.append(mckey).append(nemail).append(email).append(pwd)
					.append("SALT_PLACEHOLDER").toString());

			String result = "";
			List<NameValuePair> postParams = new ArrayList<NameValuePair>();
			// toUpperCase uses the default locale, which the class-level DefaultLocale suppression
			// covers.
			postParams.add(new BasicNameValuePair("apkey", apkey.toUpperCase()));
			postParams.add(new BasicNameValuePair("language", language));
			postParams.add(new BasicNameValuePair("email", email));
			postParams.add(new BasicNameValuePair("password", pwd));
			postParams.add(new BasicNameValuePair("productID", productId));
			postParams.add(new BasicNameValuePair("mckey", mckey));
			postParams.add(new BasicNameValuePair("nemail", nemail));
			result = HttpUtils_2.doPost(postParams, "user/anonymity/register", 0,
					20000, 30000);
			AppLogger.e("userGuestReg result", result + "");
			if (StringUtil.isEmpty(result))
				return resultMap;
			// This inner try returns null directly on a JSON error, while the outer catch handles
			// only a hashing failure.
			try {
				resultMap = new HashMap<String, String>();
				JSONObject jsonObj = new JSONObject(result);
				boolean validatePass = jsonObj.getBoolean("Success");
				if (validatePass) {
					JSONObject json = jsonObj.getJSONObject("User");
					String jsonStr = json.toString();
					if (StringUtil.isNotEmpty(jsonStr)) {
						Gson gson = new Gson();
						resultMap = gson.fromJson(jsonStr,
								new TypeToken<HashMap<String, String>>() {
								}.getType());
					}
				} else {
					resultMap.put("Success", "fail");
					resultMap.put("Message", jsonObj.getString("Message"));
				}
			} catch (JSONException e1) {
				e1.printStackTrace();
				return null;
			}

		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
			return null;
		}
		return resultMap;
	}

	/*
	 * 第三方登陆
	 */
	public HashMap<String, String> thirtyLogin(User user) {
		// Sends the User bean's ID, email, name, token, image, language, identifier and product ID
		// with an empty apkey. The reply handling matches userLogin.
		String apkey = "";
		HashMap<String, String> resultMap = null;
		String result = "";
		List<NameValuePair> postParams = new ArrayList<NameValuePair>();
		postParams.add(new BasicNameValuePair("apkey", apkey));
		postParams.add(new BasicNameValuePair("userID", user.getUserId()));
		postParams.add(new BasicNameValuePair("email", user.getEmail()));
		postParams.add(new BasicNameValuePair("name", user.getName()));
		postParams.add(new BasicNameValuePair("token", user.getToken()));
		postParams.add(new BasicNameValuePair("image", user.getImage()));
		postParams.add(new BasicNameValuePair("language", user.getLanguage()));
		postParams
				.add(new BasicNameValuePair("identifier", user.getIdentifier()));
		postParams
				.add(new BasicNameValuePair("productID", user.getProductID()));

		result = HttpUtils_2.doPost(postParams, "user/thirdLogin", 0, 20000,
				30000);
		AppLogger.e("thirtyLogin result", result + "");
		if (StringUtil.isEmpty(result))
			return resultMap;
		try {
			resultMap = new HashMap<String, String>();
			JSONObject jsonObj = new JSONObject(result);
			boolean validatePass = jsonObj.getBoolean("Success");
			if (validatePass) {
				JSONObject json = jsonObj.getJSONObject("User");
				String jsonStr = json.toString();
				if (StringUtil.isNotEmpty(jsonStr)) {
					Gson gson = new Gson();
					resultMap = gson.fromJson(jsonStr,
							new TypeToken<HashMap<String, String>>() {
							}.getType());
				}
			} else {
				resultMap.put("Success", "fail");
				resultMap.put("Message", jsonObj.getString("Message"));
			}
		} catch (JSONException e1) {
			e1.printStackTrace();
			resultMap = null;
		}
		return resultMap;
	}

	/**
	 * 第三方注册
	 */
	@SuppressLint("DefaultLocale")
	public HashMap<String, String> thirtyGuestReg(User user) {
		String apkey;
		HashMap<String, String> resultMap = null;
		try {
			// The hash covers only the product ID followed by the email and the constant, then is
			// upper-cased. This request uses a full address with mode 1, unlike the relative paths
			// of the other account calls.
			apkey = MD5Utils.getMD5(new StringBuffer()
					.append(user.getProductID()).append(user.getEmail())
					.append("SALT_PLACEHOLDER").toString());

			String result = "";
			List<NameValuePair> postParams = new ArrayList<NameValuePair>();
			postParams.add(new BasicNameValuePair("apkey", apkey.toUpperCase()));
			postParams.add(new BasicNameValuePair("language", user
					.getLanguage()));
			postParams.add(new BasicNameValuePair("email", user.getEmail()));
			postParams.add(new BasicNameValuePair("productID", user
					.getProductID()));
			postParams.add(new BasicNameValuePair("identifier", user
					.getIdentifier()));
			postParams.add(new BasicNameValuePair("name", user.getName()));
			postParams.add(new BasicNameValuePair("userID", user.getUserId()));
			result = HttpUtils_2.doPost(postParams,
					"http://api.lifeapp.example/wordpass/user/anonymity/thirdRegister",
					1, 20000, 30000);
			// The log tag is the same as in userGuestReg, so log lines from the two methods look
			// alike.
			AppLogger.e("userGuestReg result", result + "");
			if (StringUtil.isEmpty(result))
				return resultMap;
			try {
				resultMap = new HashMap<String, String>();
				JSONObject jsonObj = new JSONObject(result);
				boolean validatePass = jsonObj.getBoolean("Success");
				if (validatePass) {
					JSONObject json = jsonObj.getJSONObject("User");
					String jsonStr = json.toString();
					if (StringUtil.isNotEmpty(jsonStr)) {
						Gson gson = new Gson();
						resultMap = gson.fromJson(jsonStr,
								new TypeToken<HashMap<String, String>>() {
								}.getType());
					}
				} else {
					resultMap.put("Success", "fail");
					resultMap.put("Message", jsonObj.getString("Message"));
				}
			} catch (JSONException e1) {
				e1.printStackTrace();
				return null;
			}

		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
			return null;
		}

		return resultMap;
	}

	/**
	 * 游客登陆
	 */
	public HashMap<String, String> touristLogin(String mckey, String language,
			String productID) {
		String apkey = "";
		HashMap<String, String> resultMap = null;
		String result = "";
		List<NameValuePair> postParams;
		try {
			postParams = new ArrayList<NameValuePair>();
			// Plain string concatenation gives the same input as the StringBuffer chains
			// elsewhere: productID, then mckey, then the constant.
			apkey = MD5Utils.getMD5(productID + mckey + "SALT_PLACEHOLDER");
			postParams.add(new BasicNameValuePair("apkey", apkey.toUpperCase()));
			postParams.add(new BasicNameValuePair("language", language));
			postParams.add(new BasicNameValuePair("mckey", mckey));
			postParams.add(new BasicNameValuePair("productID", productID));
			result = HttpUtils_2.doPost(postParams, "user/anonymity/create", 0,
					20000, 30000);
			AppLogger.e("touristLogin result----------", result + "");
			if (StringUtil.isEmpty(result))
				return resultMap;
			try {
				resultMap = new HashMap<String, String>();
				JSONObject jsonObj = new JSONObject(result);
				boolean validatePass = jsonObj.getBoolean("Success");
				if (validatePass) {
					JSONObject json = jsonObj.getJSONObject("User");
					String jsonStr = json.toString();
					if (StringUtil.isNotEmpty(jsonStr)) {
						Gson gson = new Gson();
						resultMap = gson.fromJson(jsonStr,
								new TypeToken<HashMap<String, String>>() {
								}.getType());
					}
				} else {
					resultMap.put("Success", "fail");
					resultMap.put("Message", jsonObj.getString("Message"));
				}
			} catch (JSONException e1) {
				e1.printStackTrace();
				return null;
			}

		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
			return null;
		}

		return resultMap;
	}

	/**
	 * 获取个人信息
	 */
	public HashMap<String, String> getPersonMsg(String uid,
			String productId, String language) {
		String apkey = "";
		HashMap<String, String> resultMap = null;
		String result = "";
		List<NameValuePair> postParams = new ArrayList<NameValuePair>();
		postParams.add(new BasicNameValuePair("apkey", apkey));
		postParams.add(new BasicNameValuePair("language", language));
		postParams.add(new BasicNameValuePair("uID", uid));
		postParams.add(new BasicNameValuePair("productID", productId));

		// The user-info request uses 5000 and 5000 for the last two arguments, shorter than the
		// 20000 and 30000 used elsewhere.
		result = HttpUtils_2.doPost(postParams, "user/info", 0, 5000, 5000);
		AppLogger.e("getPersonMsg result", result + "");
		if (StringUtil.isEmpty(result))
			return resultMap;
		try {
			resultMap = new HashMap<String, String>();
			JSONObject jsonObj = new JSONObject(result);
			boolean validatePass = jsonObj.getBoolean("Success");
			if (validatePass) {
				JSONObject json = jsonObj.getJSONObject("User");
				String jsonStr = json.toString();
				// Unlike the other account methods, an empty User text here also produces the
				// failure map.
				if (StringUtil.isNotEmpty(jsonStr)) {
					Gson gson = new Gson();
					resultMap = gson.fromJson(jsonStr,
							new TypeToken<HashMap<String, String>>() {
							}.getType());
				} else {
					resultMap.put("Success", "fail");
					resultMap.put("Message", jsonObj.getString("Message"));
				}
			} else {
				resultMap.put("Success", "fail");
				resultMap.put("Message", jsonObj.getString("Message"));
			}
		} catch (JSONException e1) {
			e1.printStackTrace();
			resultMap = null;
		}
		return resultMap;
	}

	/*
	 * 创建订单
	 */
	public PayMent getPaymentMsg(String uid, String productId, String language,
			String cardId) {
		PayMent pay = null;
		try {
			// String.valueOf on the uid puts the text "null" into the hash for a null uid. For uid
			// "u1", product "p" and card "c" the input is "u1pc" followed by the constant, and the
			// hex digest is upper-cased.
			String apkey = MD5Utils.getMD5(
					new StringBuilder(String.valueOf(uid)).append(productId).append(cardId)
							.append("SALT_PLACEHOLDER").toString()).toUpperCase();
			List<NameValuePair> postParams = new ArrayList<NameValuePair>();
			postParams.add(new BasicNameValuePair("apkey", apkey));
			postParams.add(new BasicNameValuePair("language", language));
			postParams.add(new BasicNameValuePair("uID", uid));
			postParams.add(new BasicNameValuePair("productID", productId));
			postParams.add(new BasicNameValuePair("cardID", cardId));
			String result = HttpUtils_2.doPost(postParams,
					"http://www.lifeapp.example/app/api/pay/order/create", 1, 20000,
					30000);
			AppLogger.e("getPaymentMsg result--", result + "");

			// pay stays null unless the reply is non-empty and Success is true. Any hashing or
			// JSON exception also leaves it null.
			if (StringUtil.isNotEmpty(result)) {
				JSONObject jsonObj = new JSONObject(result);
				boolean validatePass = jsonObj.getBoolean("Success");
				if (validatePass) {
					pay = new PayMent();
					// Only OrderID and UserID are read from the Order object. The returned PayMent
					// carries the order ID that paymentResult later sends and signs.
					JSONObject obj = jsonObj.getJSONObject("Order");
					pay.setOrderID(obj.getString("OrderID"));
					pay.setUserID(obj.getString("UserID"));
				}
			}
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return pay;
	}

	/*
	 * 充值
	 */
	public HashMap<String, String> paymentResult(PayMent payment, String uid,
			String productId, String language) {
		HashMap<String, String> map = null;
		try {
			// The hash input is uid, productId, order ID, currency and price, then the constant.
			// StringBuilder.append writes the price as the same text String.valueOf produces for
			// the price field below, so the signed value and the sent value match.
			String apkey = MD5Utils.getMD5(
					new StringBuilder(String.valueOf(uid)).append(productId)
							.append(payment.getOrderID())
							.append(payment.getCurrency())
							.append(payment.getPrice()).append("SALT_PLACEHOLDER")
							.toString()).toUpperCase();
			List<NameValuePair> postParams = new ArrayList<NameValuePair>();
			postParams.add(new BasicNameValuePair("apkey", apkey));
			postParams.add(new BasicNameValuePair("language", language));
			postParams.add(new BasicNameValuePair("uID", uid));
			postParams.add(new BasicNameValuePair("productID", productId));
			postParams.add(new BasicNameValuePair("orderID", payment
					.getOrderID()));
			postParams.add(new BasicNameValuePair("payOrder", payment
					.getTypeOrderID()));
			postParams.add(new BasicNameValuePair("type", payment
					.getOrderType()));
			postParams.add(new BasicNameValuePair("currency", payment
					.getCurrency()));
			postParams.add(new BasicNameValuePair("price", String
					.valueOf(payment.getPrice())));
			// Besides the order fields, the request sends the payment's own type order ID as
			// payOrder and its order type as type.
			String result = HttpUtils_2.doPost(postParams,
					"http://www.lifeapp.example/app/api/pay/order/update", 1, 20000,
					30000);
			AppLogger.e("paymentResult result--", result + "");

			if (StringUtil.isNotEmpty(result)) {
				JSONObject jsonObj = new JSONObject(result);
				boolean validatePass = jsonObj.getBoolean("Success");
				if (validatePass) {
					JSONObject resultObj = jsonObj.getJSONObject("Result");
					// The map is created only when Success is true, so a failed update returns
					// null rather than an empty map.
					map = new HashMap<String, String>();
					map.put("OrderID", resultObj.getString("OrderID"));
					map.put("Balance", resultObj.getString("Balance"));
					map.put("UserID", resultObj.getString("UserID"));
				}
			}
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return map;
	}

	/**
	 * Posts the same kind of comma-joined message list as getUpdateMessageCount, sent to the count
	 * endpoint, but returns the unexecuted Call. The caller must run it with execute or enqueue
	 * and parse the reply itself. The version field is always sent as "2".
	 */
	public Call updateMsg(List<MessageList> msgLists, String productId,
			String uid, String language, String version) {
		RequestBody requestBody = new FormEncodingBuilder()
				.add("apkey", "")
				.add("uID", uid)
				.add("language", language)
				.add("productID", productId)
				.add("version", "2")
				.add("messages",
						assemblyUpdateMessage(msgLists))
				.build();
		Request request = new Request.Builder()
				.url("http://www.lifeapp.example/app/api/message/count")
				.post(requestBody).build();
		// The Call comes from the client the application instance supplies for the values 5000 and
		// 5000. No request is sent when this method returns.
		Call call = MyApplication
				.getInstance()
				.getOkHttpClient(5000, 5000).newCall(request);
		return call;

	}

	/**
	 * Requests a page of messages of the given type: mID and length are passed through as strings,
	 * and version is fixed at "2".
	 */
	public Call getMessage(String mid, String pageCount, String uid,
			String language, String productId, String messagetype,String version) {
		RequestBody requestBody = new FormEncodingBuilder().add("apkey", "")
				.add("uID", uid).add("language", language)
				.add("productID", productId).add("mID", mid)
				.add("version","2").add("length", pageCount)
				.add("type", messagetype).build();
		Request request = new Request.Builder()
				.url("http://www.lifeapp.example/app/api/message/list").post(requestBody)
				.build();
		Call call = MyApplication.getInstance()
				.getOkHttpClient(20000, 30000).newCall(request);
		return call;

	}

	/**
	 * Does the same as updateMessageStatus but returns an unexecuted Call, so the caller must read
	 * Success from the reply itself. Here the version field takes the passed-in value.
	 */
	public Call getOkUpdateMessageStatus(MessageList msgList,
			String productId, String uid, String language, int viewed,String version) {
		RequestBody requestBody = new FormEncodingBuilder().add("apkey", "")
				.add("uID", uid).add("language", language)
				.add("productID", productId).add("version", version)
				.add("messages", viewed == 2 ? msgList.getMessageID() + "|-1|1"
						: msgList.getMessageID() + "|0|-1").build();
		Request request = new Request.Builder()
				.url("http://www.lifeapp.example/app/api/message/update")
				.post(requestBody).build();
		Call call = MyApplication.getInstance()
				.getOkHttpClient(20000, 30000).newCall(request);
		return call;

	}

	/**
	 * Requests text content of the given type for a product and language. It uses a client
	 * obtained with 2000 and 2000, the smallest values in this class, and returns the Call
	 * unexecuted.
	 */
	public Call getRegisterTextContent(String type, String productId,
			String language) {
		RequestBody requestBody = new FormEncodingBuilder().add("apkey", "")
				.add("language", language).add("productID", productId)
				.add("type", type).build();
		Request request = new Request.Builder()
				.url("http://api.lifeapp.example/life/text/content").post(requestBody)
				.build();
		Call call = MyApplication
				.getInstance()
				.getOkHttpClient(2000, 2000).newCall(request);
		return call;

	}

}
