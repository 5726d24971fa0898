package com.teldaza.interlife.utils;

import android.os.Build;

import com.google.gson.JsonParseException;
import com.squareup.okhttp.Call;
import com.squareup.okhttp.Callback;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;
import com.teldaza.interlife.activity.MyApplication;
import com.teldaza.interlife.service.NetWorkService;
import com.teldaza.interlife.widget.StringUtil;

import java.io.IOException;

/**
 * 网络请求工具
 * @ClassName: HttpUtils
 */
public class HttpUtils {

	/**
	 * Runs the call on the calling thread and parses the JSON reply into clazz. Returns null for a
	 * null call, a network error, a non-2xx reply, an empty body or a body that does not parse.
	 */
	public static <T> T getResult(Class<T> clazz, Call call) {
		if (call == null) {
			return null;
		}
		try {
			Response response = call.execute();
			if (response.isSuccessful()) {
				String result = response.body().string();
				if (StringUtil.isNotEmpty(result)) {
					return GsonUtils.getInstance().fromJson(result, clazz);
				}
			} else {
				response.body().close();
			}
		} catch (IOException e) {
			e.printStackTrace();
		} catch (JsonParseException e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * 注册推送设备: posts this device with the user's email to the push service in the background;
	 * the reply is not read.
	 */
	public static void registerPush(String email) {
		MyApplication app = MyApplication.getInstance();
		String uid = app.getUid();
		Call call = new NetWorkService().getSetLabelCall(app.getLanguage(), Utils.getUniqueCode(app),
				Build.MODEL, "", email == null ? "" : email, uid == null ? "" : uid,
				app.getProductId(), app.getXgAccessId());
		call.enqueue(new Callback() {
			@Override
			public void onFailure(Request request, IOException e) {
			}

			@Override
			public void onResponse(Response response) throws IOException {
				response.body().close();
			}
		});
	}
}
