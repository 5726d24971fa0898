/*
 * Builds OkHttp calls to the discussion-board API without sending them: list topics, open a topic,
 * load more replies, reply, like and post. Every method follows one recipe. It derives apkey as
 * the uppercased MD5 string of uid + productID + a fixed salt, then form-encodes that key together
 * with the caller's fields. It then wraps a POST to one endpoint in a call from the application's
 * client factory, with arguments 20*1000 and 30*1000. The caller must execute or enqueue the
 * returned Call; a null return means MD5Utils threw NoSuchAlgorithmException.
 */
package com.teldaza.life.service;

import android.annotation.SuppressLint;

import com.teldaza.life.activity.MyApplication;
import com.teldaza.life.utils.MD5Utils;
import com.squareup.okhttp.Call;
import com.squareup.okhttp.FormEncodingBuilder;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;

import java.security.NoSuchAlgorithmException;

@SuppressLint("DefaultLocale")
public class CommunityService {

    /*
     * 获取讨论区列表
     */
    public Call getCommunityLi(String uid, String language, String productID, String mid, String length, String filter) {
        // Stays null if MD5Utils throws NoSuchAlgorithmException, and null is then returned, so
        // callers must check before executing or enqueueing.
        Call call = null;
        String apkey = "";
        try {
            // The key depends only on uid and productID, so it is identical for every request a
            // user makes for one product. With uid "42" and productID "7", the hashed text is
            // "427" followed by the salt.
            apkey = MD5Utils.getMD5(uid + productID
                    + "YOUR_APKEY_SALT").toUpperCase();
            // Fields are sent exactly as passed; mid, length and filter get no checking or
            // defaults here.
            RequestBody body = new FormEncodingBuilder()
                    .add("apkey", apkey)
                    .add("uID", uid)
                    .add("language", language)
                    .add("productID", productID)
                    .add("mid", mid)
                    .add("length", length)
                    .add("filter", filter)
                    .build();
            Request request = new Request.Builder().url("http://www.community-app.example/app/api/bbs/list")
                    .post(body)
                    .build();
            // A new Call is built on each invocation, and an OkHttp Call runs only once, so a
            // retry needs a fresh call from this method.
            call = MyApplication.getInstance().getOkHttpClient(20 * 1000, 30 * 1000)
                    .newCall(request);
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        return call;
    }

    //获取帖子详情
    public Call getOkCommunityDetail(String uid, String language, String productID, String topicID) {
        // Same recipe as the list request, with topicID selecting the topic; language is sent but
        // is not part of the key.
        String apkey = "";
        Call call = null;
        try {
            apkey = MD5Utils.getMD5(uid + productID
                    + "YOUR_APKEY_SALT").toUpperCase();
            RequestBody body = new FormEncodingBuilder()
                    .add("apkey", apkey)
                    .add("uID", uid)
                    .add("language", language)
                    .add("productID", productID)
                    .add("topicID", topicID)
                    .build();
            Request request = new Request.Builder().url("http://www.community-app.example/app/api/bbs/detail")
                    .post(body)
                    .build();
            call = MyApplication.getInstance().getOkHttpClient(20 * 1000, 30 * 1000)
                    .newCall(request);
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        return call;
    }

    //加载更多的回复列表
    public Call getOkMoreReply(String uid, String language, String productID, String topicID, String mid, String length) {
        Call call = null;
        String apkey = "";
        // Adds topicID alongside mid and length, and posts to moreReply instead of the list
        // endpoint.
        try {
            apkey = MD5Utils.getMD5(uid + productID
                    + "YOUR_APKEY_SALT").toUpperCase();
            RequestBody body = new FormEncodingBuilder()
                    .add("apkey", apkey)
                    .add("uID", uid)
                    .add("language", language)
                    .add("productID", productID)
                    .add("mid", mid)
                    .add("topicID", topicID)
                    .add("length", length)
                    .build();
            Request request = new Request.Builder().url("http://www.community-app.example/app/api/bbs/moreReply")
                    .post(body)
                    .build();
            call = MyApplication.getInstance().getOkHttpClient(20 * 1000, 30 * 1000)
                    .newCall(request);
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        return call;
    }

    //发送回复
    public Call getOkSendReply(String uid, String language, String productID, String content, String posted,
                               String topicID, String targetID, String targetType) {
        Call call = null;
        String apkey = "";
        try {
            apkey = MD5Utils.getMD5(uid + productID
                    + "YOUR_APKEY_SALT").toUpperCase();
            // targetID and targetType go into the body alongside topicID, content and posted, all
            // passed through unchanged.
            RequestBody body = new FormEncodingBuilder()
                    .add("apkey", apkey)
                    .add("uID", uid)
                    .add("language", language)
                    .add("productID", productID)
                    .add("topicID", topicID)
                    .add("targetID", targetID)
                    .add("targetType", targetType)
                    .add("content", content)
                    .add("posted", posted)
                    .add("picture", "")
                    .add("audio", "")
                    .add("thumbnail", "")
                    .add("borderID", "18")
                    .build();
            Request request = new Request.Builder().url("http://www.community-app.example/app/api/bbs/reply")
                    .post(body)
                    .build();
            call = MyApplication.getInstance().getOkHttpClient(20 * 1000, 30 * 1000)
                    .newCall(request);
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        return call;
    }

    //对帖子进行点赞
    public Call getOkPraiseCommunity(String uid, String language, String productID, String action,
                                     String topicID, String targetID, String targetType) {
        Call call = null;
        String apkey = "";
        try {
            apkey = MD5Utils.getMD5(uid + productID
                    + "YOUR_APKEY_SALT").toUpperCase();
            // Differs from the reply request only in sending action in place of content, posted
            // and the media fields, and in posting to the like endpoint.
            RequestBody body = new FormEncodingBuilder()
                    .add("apkey", apkey)
                    .add("uID", uid)
                    .add("language", language)
                    .add("productID", productID)
                    .add("topicID", topicID)
                    .add("targetID", targetID)
                    .add("targetType", targetType)
                    .add("action", action)
                    .build();
            Request request = new Request.Builder().url("http://www.community-app.example/app/api/bbs/like")
                    .post(body)
                    .build();
            call = MyApplication.getInstance().getOkHttpClient(20 * 1000, 30 * 1000)
                    .newCall(request);
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        return call;
    }

    /**
     * Creates a new topic. Title, content and posted are passed through, and imgStr fills the
     * picture field. Audio and thumbnail stay empty, and borderID is fixed at "18".
     */
    public Call getOkSendCommunity(String uid, String language, String productID, String title, String content,
                                   String imgStr, String posted) {
        Call call = null;
        String apkey = "";
        try {
            apkey = MD5Utils.getMD5(uid + productID
                    + "YOUR_APKEY_SALT").toUpperCase();
            RequestBody body = new FormEncodingBuilder()
                    .add("apkey", apkey)
                    .add("uID", uid)
                    .add("language", language)
                    .add("productID", productID)
                    .add("content", content)
                    .add("title", title)
                    .add("posted", posted)
                    .add("picture", imgStr)
                    .add("audio", "")
                    .add("thumbnail", "")
                    .add("borderID", "18")
                    .build();
            Request request = new Request.Builder().url("http://www.community-app.example/app/api/bbs/post")
                    .post(body)
                    .build();
            call = MyApplication.getInstance().getOkHttpClient(20 * 1000, 30 * 1000)
                    .newCall(request);
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        return call;
    }
}
