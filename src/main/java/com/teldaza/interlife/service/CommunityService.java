/*
 * Builds, without running, OkHttp POST calls for the community board endpoints: list, categories,
 * topic detail, more replies, reply, like and new post. Each method computes apkey as the
 * upper-cased MD5Utils digest of uID, the product id and a fixed salt, sends it along with the
 * form fields, and takes a client from MyApplication. The caller must execute or enqueue the
 * returned Call and must check it for null, which comes back when getMD5 throws
 * NoSuchAlgorithmException.
 */
package com.teldaza.interlife.service;

import android.annotation.SuppressLint;

import com.teldaza.interlife.activity.MyApplication;
import com.teldaza.interlife.utils.MD5Utils;
import com.teldaza.interlife.widget.StringUtil;
import com.squareup.okhttp.Call;
import com.squareup.okhttp.FormEncodingBuilder;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;

import java.security.NoSuchAlgorithmException;

/**
 * toUpperCase() without a Locale uses the default locale, which lint reports; the annotation
 * silences that report.
 */
@SuppressLint("DefaultLocale")
public class CommunityService {

	public Call getCommunityLi(String uID, String language, String tfType,
                               String mid, String requestCount, String type, String boardID, String keyWords) {
		Call call = null;
		try {
			// Only uID and the product id enter the digest, so the other fields do not affect
			// apkey; the same scheme repeats in each method below.
			String key = uID + tfType + "API_SALT_PLACEHOLDER";
			String apkey = MD5Utils.getMD5(key).toUpperCase();
			FormEncodingBuilder builder = new FormEncodingBuilder();
			builder.add("apkey", apkey).add("uID", uID)
					.add("language", language).add("productID", tfType)
					.add("mid", mid).add("length", requestCount)
					.add("filter", type);
			// StringUtil.isEmpty decides inclusion: an empty boardID or keyWords is left out of
			// the form rather than sent blank.
			if(!StringUtil.isEmpty(boardID)){
				builder.add("boardID", boardID);
			}
			if(!StringUtil.isEmpty(keyWords)){
				builder.add("keyWords", keyWords);
			}
			RequestBody postData = builder.build();
			// The request is only built here; nothing goes over the network until the caller runs
			// the returned Call.
			Request rquest = new Request.Builder()
					.url("http://api.example/app/api/bbs/list")
					.post(postData).build();
			// First argument 2000 * 10 = 20000, second 30000; the reply and post methods pass a
			// larger first value.
			OkHttpClient client = MyApplication.getInstance().getOkHttpClient(
					2000 * 10, 30000);
			call = client.newCall(rquest);
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		}
		return call;
	}

	public Call getCommunityCategory(String uID, String language, String tfType) {
		// Sends only apkey and the three identity fields, with no paging or filter.
		Call call = null;
		try {
			String key = uID + tfType + "API_SALT_PLACEHOLDER";
			String apkey = MD5Utils.getMD5(key).toUpperCase();
			RequestBody postData = new FormEncodingBuilder().add("apkey", apkey)
					.add("uID", uID).add("language", language)
					.add("productID", tfType).build();
			Request request = new Request.Builder()
					.url("http://api.example/app/api/bbs/category")
					.post(postData).build();
			OkHttpClient client = MyApplication.getInstance().getOkHttpClient(
					2000 * 10, 30000);
			call = client.newCall(request);
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		}
		return call;
	}

	public Call getOkCommunityDetail(String uID, String language,
                                     String productID, String topicID) {
		Call call = null;
		// productID here plays the role tfType has elsewhere, both in the digest and as the
		// productID field.
		try {
			String key = uID + productID + "API_SALT_PLACEHOLDER";
			String apkey = MD5Utils.getMD5(key).toUpperCase();
			RequestBody formBody = new FormEncodingBuilder().add("apkey", apkey)
					.add("uID", uID).add("language", language)
					.add("productID", productID).add("topicID", topicID)
					.build();
			Request request = new Request.Builder()
					.url("http://api.example/app/api/bbs/detail")
					.post(formBody).build();
			OkHttpClient client = MyApplication.getInstance().getOkHttpClient(
					2000 * 10, 30000);
			call = client.newCall(request);
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		}
		return call;
	}

	// 分页展示回复信息
	public Call getOkMoreReply(String uID, String language, String tfType,
			String topicID, String mid, String length) {
		// mid and length page through the replies to topicID, with length passed on as given.
		Call call = null;
		try {
			String key = uID + tfType + "API_SALT_PLACEHOLDER";
			String apkey = MD5Utils.getMD5(key).toUpperCase();
			RequestBody formBody = new FormEncodingBuilder().add("apkey", apkey)
					.add("uID", uID).add("language", language)
					.add("productID", tfType).add("mid", mid)
					.add("topicID", topicID).add("length", length).build();
			Request request = new Request.Builder()
					.url("http://api.example/app/api/bbs/moreReply")
					.post(formBody).build();
			OkHttpClient client = MyApplication.getInstance().getOkHttpClient(
					2000 * 10, 30000);
			call = client.newCall(request);
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		}
		return call;

	}

	// 评论发送
	public Call getOkSendReply(String uID, String language, String productID,
                               String content, String posted, String topicID, String targetID, String targetType,
                               String audioStr, String duration) {
		Call call = null;
		try {
			String key = uID + productID + "API_SALT_PLACEHOLDER";
			String apkey = MD5Utils.getMD5(key).toUpperCase();
			// picture and thumbnail are always sent empty and borderID is fixed at "18", whatever
			// the caller passes; audioStr and duration go as given.
			RequestBody formBody = new FormEncodingBuilder().add("apkey", apkey)
					.add("uID", uID).add("language", language)
					.add("productID", productID).add("topicID", topicID)
					.add("targetID", targetID).add("targetType", targetType)
					.add("content", content) 
					.add("posted", posted).add("picture", "")
					.add("audio", audioStr)
					.add("thumbnail", "").add("borderID", "18")
					.add("duration", duration).build();
			Request request = new Request.Builder()
					.url("http://api.example/app/api/bbs/reply")
					.post(formBody).build();
			// 2000 * 30 = 60000, three times the 20000 used by the list, category, detail,
			// more-reply and like requests.
			OkHttpClient client = MyApplication.getInstance().getOkHttpClient(
					2000 * 30, 30000);
			call = client.newCall(request);
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		}
		return call;

	}

	// 点赞
	public Call getOkPraiseCommunity(String uID, String language,
                                     String tfType, String likeState, String topicID, String targetID, String targetType) {
		Call call = null;
		try {
			String key = uID + tfType + "API_SALT_PLACEHOLDER";
			String apkey = MD5Utils.getMD5(key).toUpperCase();
			// likeState is sent under the form name action.
			RequestBody formBody = new FormEncodingBuilder().add("apkey", apkey)
					.add("uID", uID).add("language", language)
					.add("productID", tfType).add("topicID", topicID)
					.add("targetID", targetID).add("targetType", targetType)
					.add("action", likeState).build();
			Request request = new Request.Builder()
					.url("http://api.example/app/api/bbs/like")
					.post(formBody).build();
			OkHttpClient client = MyApplication.getInstance().getOkHttpClient(
					2000 * 10, 30000);
			call = client.newCall(request);
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		}
		return call;

	}

  //社区文章发送
  public Call getOkSendCommunity(String uID, String language,
                               String tfType, String title, String content, String picStr, String posted,
                               String boarderID, String audio,String during) {
    Call call = null;
    try {
      String key = uID + tfType + "API_SALT_PLACEHOLDER";
      String apkey = MD5Utils.getMD5(key).toUpperCase();
      // boarderID is sent as borderID and during as duration, and thumbnail is always empty.
      RequestBody formBody = new FormEncodingBuilder().add("apkey", apkey)
              .add("uID", uID).add("language", language)
              .add("productID", tfType).add("content", content)
              .add("title", title).add("posted", posted)
              .add("picture", picStr).add("audio", audio).add("thumbnail", "")
              .add("borderID", boarderID).add("duration", during).build();
      Request request = new Request.Builder()
              .url("http://api.example/app/api/bbs/post")
              .post(formBody).build();
      // 60 * 1000 = 60000, the same first value as the reply method.
      OkHttpClient client = MyApplication.getInstance().getOkHttpClient(
              60 * 1000, 30000);
      call = client.newCall(request);
    } catch (NoSuchAlgorithmException e) {
      e.printStackTrace();
    }
    return call;
  }
  
}
