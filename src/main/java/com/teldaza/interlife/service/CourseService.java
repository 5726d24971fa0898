/*
 * Builds signed form-POST requests for a learning service's course, lesson, checkpoint, VIP and
 * progress endpoints, and returns each one as an OkHttp Call that has not been executed. Nearly
 * every method follows the same path. It hashes the user id, the product id and a fixed suffix
 * into an upper-cased apkey, then puts that key with the caller's fields into a url-encoded body.
 * It attaches the body to a POST request and gets the Call from the client that MyApplication's
 * singleton supplies for a given pair of numbers. No state is kept between calls, and the caller
 * decides when to execute or enqueue each Call.
 */
package com.teldaza.interlife.service;

import com.teldaza.interlife.activity.MyApplication;
import com.teldaza.interlife.utils.MD5Utils;
import com.squareup.okhttp.Call;
import com.squareup.okhttp.FormEncodingBuilder;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;

import java.security.NoSuchAlgorithmException;

/**
 * Holds no fields; each method depends only on its arguments, MyApplication.getInstance() and
 * MD5Utils, so any instance behaves like any other.
 */
public class CourseService {

	/**
	 * OK课程列表接口
	 */
	public Call getOkCourseList(String uid,String language,String productID){
		try {
			// The hashed input is only uid followed by productID and the fixed suffix; language
			// and the other fields are sent but not hashed. For uid "12" and productID "3" the
			// input starts with "123", and the digest is upper-cased before it is sent as apkey.
			String apkey = MD5Utils.getMD5(uid+productID+"API_SALT_PLACEHOLDER").toUpperCase();
			// FormEncodingBuilder writes the pairs into the body in the order the add calls
			// appear, one name=value pair per call.
			RequestBody body = new FormEncodingBuilder()
					.add("apkey", apkey)
					.add("uID", uid)
					.add("language",language)
					.add("productID",productID)
					.build();
			// This only builds the request; nothing goes over the network until the returned Call
			// is executed or enqueued.
			Request request = new Request.Builder().url("http://api.learning-app.example/life/course/list").post(body).build();
			// newCall binds the request to the client returned for the pair 20000, 30000, which
			// the list and content endpoints use; the version and progress calls below pass
			// smaller values. An OkHttp Call can run only once, so a retry needs a fresh Call from
			// this method.
			Call call = MyApplication.getInstance().getOkHttpClient(20000, 30000).newCall(request);
			return call;
		} catch (NoSuchAlgorithmException e) {
			// getMD5 declares NoSuchAlgorithmException; this method prints the exception and
			// returns null, so callers must check the result before calling execute or enqueue.
			e.printStackTrace();
			return null;
		}
	}
	
	/**
	 * OK课程课节列表接口
	 */
	public Call getOkLessonListByCid(String uid,String language,String productID,String courseID){
		try {
			// courseID is not part of the hashed input, so the apkey is the same for every course
			// requested by a given user and product.
			String apkey = MD5Utils.getMD5(uid+productID+"API_SALT_PLACEHOLDER").toUpperCase();
			RequestBody body = new FormEncodingBuilder()
			.add("apkey", apkey)
			.add("uID", uid)
			.add("language",language)
			.add("productID",productID)
			.add("courseID", courseID)
			.build();
			Request request = new Request.Builder().url("http://api.learning-app.example/life/lesson/list").post(body).build();
			Call call = MyApplication.getInstance().getOkHttpClient(20000, 30000).newCall(request);
			return call;
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
			return null;
		}
	}
	
	/**
	 * 课节版本接口
	 */
	public Call getOkLessonVersionByCid(String uid,String productID,String key,String type){
		try {
			// Unlike the list calls, this body has no language field; key and type are passed
			// through unchanged.
			String apkey = MD5Utils.getMD5(uid+productID+"API_SALT_PLACEHOLDER").toUpperCase();
			RequestBody body = new FormEncodingBuilder()
			.add("apkey", apkey)
			.add("uID", uid)
			.add("productID",productID)
			.add("key", key)
			.add("type", type)
			.build();
			Request request = new Request.Builder().url("http://api.learning-app.example/life/course/version").post(body).build();
			// Uses the pair 5000, 6000, smaller than the 20000, 30000 used by the content lists.
			Call call = MyApplication.getInstance().getOkHttpClient(5000, 6000).newCall(request);
			return call;
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
			return null;
		}
	}
	
	/**
	 * OK课节检查点列表接口
	 */
	public Call getOkLessonCpListByLid(String uid,String language,String productID,String lid){
		try {
			String apkey = MD5Utils.getMD5(uid+productID+"API_SALT_PLACEHOLDER").toUpperCase();
			// The lid argument is sent under the form field lessonID.
			RequestBody body = new FormEncodingBuilder()
			.add("apkey", apkey)
			.add("uID", uid)
			.add("language",language)
			.add("productID",productID)
			.add("lessonID", lid)
			.build();
			Request request = new Request.Builder().url("http://api.learning-app.example/life/checkpoint/list").post(body).build();
			Call call = MyApplication.getInstance().getOkHttpClient(20000, 30000).newCall(request);
			return call;
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
			return null;
		}
	}
	
	/**
	 * OK课节的生词列表根据检查点id
	 */
	public Call getOkLessonCpWordListByCpid(String uid,String language,String productID,String cpid){
		try {
			// The word, sentences, lesson, knowledge and exercise methods build the same body,
			// with cpid under cpID, and differ only in the path they post to.
			String apkey = MD5Utils.getMD5(uid+productID+"API_SALT_PLACEHOLDER").toUpperCase();
			RequestBody body = new FormEncodingBuilder()
			.add("apkey", apkey)
			.add("uID", uid)
			.add("language",language)
			.add("productID",productID)
			.add("cpID", cpid)
			.build();
			Request request = new Request.Builder().url("http://api.learning-app.example/life/checkpoint/word").post(body).build();
			Call call = MyApplication.getInstance().getOkHttpClient(20000, 30000).newCall(request);
			return call;
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
			return null;
		}
	}
	
	/**
	 * OK课节的句子列表根据检查点id
	 */
	public Call getOkLessonCpSentenceListByCpid(String uid,String language,String productID,String cpid){
		try {
			String apkey = MD5Utils.getMD5(uid+productID+"API_SALT_PLACEHOLDER").toUpperCase();
			RequestBody body = new FormEncodingBuilder()
			.add("apkey", apkey)
			.add("uID", uid)
			.add("language",language)
			.add("productID",productID)
			.add("cpID", cpid)
			.build();
			Request request = new Request.Builder().url("http://api.learning-app.example/life/checkpoint/sentences").post(body).build();
			Call call = MyApplication.getInstance().getOkHttpClient(20000, 30000).newCall(request);
			return call;
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
			return null;
		}
	}
	
	/**
	 * OK课节的课文根据检查点id
	 */
	public Call getOkLessonCpTextByCpid(String uid,String language,String productID,String cpid){
		try {
			String apkey = MD5Utils.getMD5(uid+productID+"API_SALT_PLACEHOLDER").toUpperCase();
			RequestBody body = new FormEncodingBuilder()
			.add("apkey", apkey)
			.add("uID", uid)
			.add("language",language)
			.add("productID",productID)
			.add("cpID", cpid)
			.build();
			Request request = new Request.Builder().url("http://api.learning-app.example/life/checkpoint/lesson").post(body).build();
			Call call = MyApplication.getInstance().getOkHttpClient(20000, 30000).newCall(request);
			return call;
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
			return null;
		}
	}
	
	/**
	 * 获取检查点文件的下载地址
	 */
	public Call getOkDownLoadUrlByCpid(String uid,String productID,String key){
		try {
			// The key argument is sent under the form field url, and the version field is added
			// with a fixed value rather than one taken from an argument.
			String apkey = MD5Utils.getMD5(uid+productID+"API_SALT_PLACEHOLDER").toUpperCase();
			RequestBody body = new FormEncodingBuilder()
			.add("apkey", apkey)
			.add("uID", uid)
			.add("productID",productID)
			.add("url", key)
			.add("version", "")
			.build();
			Request request = new Request.Builder().url("http://api.learning-app.example/life/file/checkpoint/address").post(body).build();
			Call call = MyApplication.getInstance().getOkHttpClient(20000, 30000).newCall(request);
			return call;
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
			return null;
		}
	}
	
	/**
	 * 课节检查点版本接口
	 */
	public Call getOkLessonCheckPointVersionByCid(String uid,String productID,String cpid){
		try {
			String apkey = MD5Utils.getMD5(uid+productID+"API_SALT_PLACEHOLDER").toUpperCase();
			RequestBody body = new FormEncodingBuilder()
			.add("apkey", apkey)
			.add("uID", uid)
			.add("productID",productID)
			.add("cpID", cpid)
			.build();
			Request request = new Request.Builder().url("http://api.learning-app.example/life/checkpoint/version").post(body).build();
			// Of all the methods here, this checkpoint-version call passes the smallest pair, 2000
			// and 2000.
			Call call = MyApplication.getInstance().getOkHttpClient(2000, 2000).newCall(request);
			return call;
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
			return null;
		}
	}
	
	/**
	 * OK课节的知识链接列表根据检查点id
	 */
	public Call getOkLessonCpKnowledgeListByCpid(String uid,String language,String productID,String cpid){
		try {
			String apkey = MD5Utils.getMD5(uid+productID+"API_SALT_PLACEHOLDER").toUpperCase();
			RequestBody body = new FormEncodingBuilder()
			.add("apkey", apkey)
			.add("uID", uid)
			.add("language",language)
			.add("productID",productID)
			.add("cpID", cpid)
			.build();
			Request request = new Request.Builder().url("http://api.learning-app.example/life/checkpoint/knowledge").post(body).build();
			Call call = MyApplication.getInstance().getOkHttpClient(20000, 30000).newCall(request);
			return call;
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
			return null;
		}
	}
	
	/**
	 * OK课节的测试根据检查点id
	 */
	public Call getOkLessonCpTestByCpid(String uid,String language,String productID,String cpid){
		try {
			String apkey = MD5Utils.getMD5(uid+productID+"API_SALT_PLACEHOLDER").toUpperCase();
			RequestBody body = new FormEncodingBuilder()
			.add("apkey", apkey)
			.add("uID", uid)
			.add("language",language)
			.add("productID",productID)
			.add("cpID", cpid)
			.build();
			Request request = new Request.Builder().url("http://api.learning-app.example/life/checkpoint/exercise").post(body).build();
			Call call = MyApplication.getInstance().getOkHttpClient(20000, 30000).newCall(request);
			return call;
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
			return null;
		}
	}

    /**
     * Vip项目列表
     */
    public Call getOkVipList(String uid, String language, String productID) {
        // Declared outside the try so that both branches assign it and one return serves success
        // and failure; the result matches the other methods, including null when hashing throws.
        Call call;
        try {
            String apkey = MD5Utils.getMD5(uid + productID + "API_SALT_PLACEHOLDER").toUpperCase();
            RequestBody body = new FormEncodingBuilder()
                    .add("apkey", apkey)
                    .add("uID", uid)
                    .add("language", language)
                    .add("productID", productID)
                    .build();
            // The Vip endpoints post to the www host under app/api, not to the api host's life
            // paths used by the course methods.
            Request request = new Request.Builder()
                    .url("http://www.learning-app.example/app/api/vip/list")
                    .post(body)
                    .build();
            call = MyApplication.getInstance().getOkHttpClient(20000, 30000).newCall(request);

        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
            call = null;
        }
        return call;

    }

    /**
     * 购买项目
     */
    public Call getCallToBuyVip(String language, String productID, String uID, String version, String type) {
        // No digest is computed here, so there is no checked exception to catch and this method
        // never returns null; version and type are passed through exactly as the caller gives
        // them.
        RequestBody body = new FormEncodingBuilder()
                .add("apkey", "")
                .add("language", language)
                .add("productID", productID)
                .add("uID", uID)
                .add("version", version)
                .add("type", type)
                .build();
        Request request = new Request.Builder()
                .url("http://www.learning-app.example/app/api/vip/list")
                .post(body)
                .build();
        // Uses the same 20000, 30000 client pair as getOkVipList.
        Call call = MyApplication.getInstance().getOkHttpClient(20000, 30000).newCall(request);

        return call;


    }


    /**
	 * 购买Vip接口
	 */
	public Call getOkVipBuy(String uid,String language,String productID,String vid){
		try {
			String apkey = MD5Utils.getMD5(uid+productID+"API_SALT_PLACEHOLDER").toUpperCase();
			RequestBody body = new FormEncodingBuilder()
			.add("apkey", apkey)
			.add("uID", uid)
			.add("language",language)
			.add("productID",productID)
			.add("itemID", vid)
			.build();
			// The vid argument is sent under the form field itemID.
			Request request = new Request.Builder().url("http://www.learning-app.example/app/api/vip/buy").post(body).build();
			Call call = MyApplication.getInstance().getOkHttpClient(20000, 30000).newCall(request);
			return call;
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
			return null;
		}
	}
	
	/**
	 * 提交课节的进度记录接口
	 */
	public Call getOkSysLessonPro(String uid,String language,String productID,String cid,String lid,String records){
		try {
			String apkey = MD5Utils.getMD5(uid+productID+"API_SALT_PLACEHOLDER").toUpperCase();
			// records is forwarded as one opaque string whose format the caller decides; cid and
			// lid are sent as courseID and lessonID.
			RequestBody body = new FormEncodingBuilder()
			.add("apkey", apkey)
			.add("uID", uid)
			.add("language",language)
			.add("productID",productID)
			.add("courseID", cid)
			.add("lessonID", lid)
			.add("records", records)
			.build();
			Request request = new Request.Builder().url("http://api.learning-app.example/life/lesson/progress").post(body).build();
			// Progress submissions use the pair 5000, 6000, like the lesson version call.
			Call call = MyApplication.getInstance().getOkHttpClient(5000, 6000).newCall(request);
			return call;
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
			return null;
		}
	}
	
	/**
	 * 提交课节检查点的进度记录接口
	 */
	public Call getOkSysLessonCpPro(String uid,String language,String productID,String lid,String records){
		try {
			String apkey = MD5Utils.getMD5(uid+productID+"API_SALT_PLACEHOLDER").toUpperCase();
			// Checkpoint progress carries lessonID but no courseID, unlike the lesson progress
			// body above.
			RequestBody body = new FormEncodingBuilder()
			.add("apkey", apkey)
			.add("uID", uid)
			.add("language",language)
			.add("productID",productID)
			.add("lessonID", lid)
			.add("records", records)
			.build();
			Request request = new Request.Builder().url("http://api.learning-app.example/life/checkpoint/progress").post(body).build();
			Call call = MyApplication.getInstance().getOkHttpClient(5000, 6000).newCall(request);
			return call;
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
			return null;
		}
	}
	
	/**
	 * 提交专题练习的进度记录接口
	 */
	public Call getOkSysTopicPro(String uid,String productID,String records){
		try {
			String apkey = MD5Utils.getMD5(uid+productID+"API_SALT_PLACEHOLDER").toUpperCase();
			// Topic practice records have no language field, so the body holds only apkey, uID,
			// productID and records.
			RequestBody body = new FormEncodingBuilder()
			.add("apkey", apkey)
			.add("uID", uid)
			.add("productID",productID)
			.add("records", records)
			.build();
			Request request = new Request.Builder().url("http://api.learning-app.example/life/practice/record").post(body).build();
			// Uses the same 5000, 6000 pair as the other two progress calls, so all three record
			// submissions share one client setting.
			Call call = MyApplication.getInstance().getOkHttpClient(5000, 6000).newCall(request);
			return call;
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
			return null;
		}
	}
}
