/*
 * Builds OkHttp calls for course data without sending them. They cover course, lesson and
 * checkpoint lists, per-checkpoint words, sentences, text, knowledge points and exercises,
 * download addresses, version checks, VIP listing and purchase, and progress upload. Each method
 * computes apkey as the uppercased MD5 string of uid + productID + a fixed salt, form-encodes it
 * with the request fields and wraps a POST in a call from the application's client factory. Most
 * calls pass 20*1000 and 30*1000 to that factory; the version and progress calls pass smaller
 * values, and the two VIP calls go to the community host. A null return means MD5Utils threw
 * NoSuchAlgorithmException.
 */
package com.teldaza.life.service;

import com.teldaza.life.activity.MyApplication;
import com.teldaza.life.utils.MD5Utils;
import com.squareup.okhttp.Call;
import com.squareup.okhttp.FormEncodingBuilder;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;

import java.security.NoSuchAlgorithmException;

public class CourseService {

    // 加载大节课列表
    public Call getOkCourseList(String uid, String language, String productID) {
        // Lists courses for the user and product. This is the smallest request here, sending only
        // the key, uID, language and productID.
        Call call = null;
        String apkey = "";
        try {
            // Example: uid "42" with productID "7" hashes "427" followed by the salt. Language,
            // courseID and every other field stay out of the key, so changing them leaves apkey
            // unchanged.
            apkey = MD5Utils.getMD5(uid + productID
                    + "YOUR_APKEY_SALT").toUpperCase();
            RequestBody body = new FormEncodingBuilder()
                    .add("apkey", apkey)
                    .add("uID", uid)
                    .add("language", language)
                    .add("productID", productID)
                    .build();
            Request request = new Request.Builder().url("http://api.course-app.example/life/course/list")
                    .post(body)
                    .build();
            // A new Call is built on each invocation, and an OkHttp Call runs only once, so
            // retrying means calling this method again.
            call = MyApplication.getInstance().getOkHttpClient(20 * 1000, 30 * 1000)
                    .newCall(request);
        } catch (NoSuchAlgorithmException e) {
            // Printing the stack trace is the only handling here; call stays null and is returned
            // that way, so callers must null-check.
            e.printStackTrace();
        }
        return call;
    }

    // 根据cid加载课程列表
    public Call getOkLessonListByCid(String uid, String language,
                                     String productID, String courseID) {
        // Same fields as the course list plus courseID, which selects the course sent to
        // lesson/list.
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
                    .add("courseID", courseID)
                    .build();
            Request request = new Request.Builder().url("http://api.course-app.example/life/lesson/list")
                    .post(body)
                    .build();
            call = MyApplication.getInstance()
                    .getOkHttpClient(20 * 1000, 30 * 1000).newCall(request);
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        return call;
    }

    // 根据cid加载课程的版本号
    public Call getOkLessonVersionByCid(String uid, String productID,
                                        String courseID, String version) {
        // Sends courseID under the name "key" and the version argument under the name "type", and
        // omits language. Renaming either side must keep this mapping.
        Call call = null;
        String apkey = "";
        try {
            apkey = MD5Utils.getMD5(uid + productID
                    + "YOUR_APKEY_SALT").toUpperCase();
            RequestBody body = new FormEncodingBuilder()
                    .add("apkey", apkey)
                    .add("uID", uid)
                    .add("productID", productID)
                    .add("key", courseID)
                    .add("type", version)
                    .build();
            Request request = new Request.Builder().url("http://api.course-app.example/life/course/version")
                    .post(body)
                    .build();
            // Passes 5*1000 for both client arguments, a quarter and a sixth of the 20*1000 and
            // 30*1000 used by the content requests.
            call = MyApplication.getInstance().getOkHttpClient(5 * 1000, 5 * 1000)
                    .newCall(request);
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        return call;
    }

    // 根据lid加载小节课列表
    public Call getOkLessonCpListByLid(String uid, String language,
                                       String productID, String lid) {
        // The lid parameter is sent under the name "lessonID" to checkpoint/list, with the usual
        // key, uID, language and productID.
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
                    .add("lessonID", lid)
                    .build();
            Request request = new Request.Builder().url("http://api.course-app.example/life/checkpoint/list")
                    .post(body)
                    .build();
            call = MyApplication.getInstance().getOkHttpClient(20 * 1000, 30 * 1000)
                    .newCall(request);
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        return call;
    }

    // 小节课学习，根据小节课id加载生词列表
    public Call getOkLessonCpWordListByCpid(String uid, String language,
                                            String productID, String cpid) {
        // The word, sentence, text, knowledge and exercise requests share one body shape (apkey,
        // uID, language, productID, cpID) and differ only in endpoint. The cpid argument is sent
        // as "cpID" unchanged.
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
                    .add("cpID", cpid)
                    .build();
            Request request = new Request.Builder().url("http://api.course-app.example/life/checkpoint/word")
                    .post(body)
                    .build();
            call = MyApplication.getInstance().getOkHttpClient(20 * 1000, 30 * 1000)
                    .newCall(request);
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        return call;
    }

    // 小节课学习，根据小节课id加载句子列表
    public Call getOkLessonCpSentenceListByCpid(String uid, String language,
                                                String productID, String cpid) {
        // Same five-field body as the word request; only the endpoint differs, here
        // checkpoint/sentences.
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
                    .add("cpID", cpid)
                    .build();
            Request request = new Request.Builder().url("http://api.course-app.example/life/checkpoint/sentences")
                    .post(body)
                    .build();
            call = MyApplication.getInstance().getOkHttpClient(20 * 1000, 30 * 1000)
                    .newCall(request);
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        return call;
    }

    // 小节课学习，根据小节课id加载课文
    public Call getOkLessonCpTextByCpid(String uid, String language,
                                        String productID, String cpid) {
        // Same five-field body as the word request, posted to checkpoint/lesson.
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
                    .add("cpID", cpid)
                    .build();
            Request request = new Request.Builder().url("http://api.course-app.example/life/checkpoint/lesson")
                    .post(body)
                    .build();
            call = MyApplication.getInstance().getOkHttpClient(20 * 1000, 30 * 1000)
                    .newCall(request);
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        return call;
    }

    // 小节课学习，获取下载链接
    public Call getOkDownLoadUrlByCpid(String uid, String productID, String url) {
        // Omits language. The url argument is forwarded as "url", and version is always sent as an
        // empty string.
        Call call = null;
        String apkey = "";
        try {
            apkey = MD5Utils.getMD5(uid + productID
                    + "YOUR_APKEY_SALT").toUpperCase();
            RequestBody body = new FormEncodingBuilder()
                    .add("apkey", apkey)
                    .add("uID", uid)
                    .add("productID", productID)
                    .add("url", url)
                    .add("version", "")
                    .build();
            Request request = new Request.Builder().url("http://api.course-app.example/life/file/checkpoint/address")
                    .post(body)
                    .build();
            call = MyApplication.getInstance().getOkHttpClient(20 * 1000, 30 * 1000)
                    .newCall(request);
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        return call;
    }

    // 根据cpid加载小节课的版本号
    public Call getOkLessonCheckPointVersionByCid(String uid,
                                                  String productID, String cpid) {
        // Checkpoint version lookup: omits language, and cpid is sent as "cpID".
        Call call = null;
        String apkey = "";
        try {
            apkey = MD5Utils.getMD5(uid + productID
                    + "YOUR_APKEY_SALT").toUpperCase();
            RequestBody body = new FormEncodingBuilder()
                    .add("apkey", apkey)
                    .add("uID", uid)
                    .add("productID", productID)
                    .add("cpID", cpid)
                    .build();
            Request request = new Request.Builder().url("http://api.course-app.example/life/checkpoint/version")
                    .post(body)
                    .build();
            // Passes 2*1000 for both client arguments. These are the smallest values in this
            // class, against 5*1000 for the course version check and progress, and 20*1000/30*1000
            // for content.
            call = MyApplication.getInstance().getOkHttpClient(2 * 1000, 2 * 1000)
                    .newCall(request);
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        return call;
    }

    // 课程学习，根据小节课id加载知识点
    public Call getOkLessonCpKnowledgeListByCpid(String uid, String language,
                                                 String productID, String cpid) {
        // Same five-field body as the word request, posted to checkpoint/knowledge.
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
                    .add("cpID", cpid)
                    .build();
            Request request = new Request.Builder().url("http://api.course-app.example/life/checkpoint/knowledge")
                    .post(body)
                    .build();
            call = MyApplication.getInstance().getOkHttpClient(20 * 1000, 30 * 1000)
                    .newCall(request);
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        return call;
    }

    // 课程学习，根据小节课id加载练习题目
    public Call getOkLessonCpTestByCpid(String uid, String language,
                                        String productID, String cpid) {
        // Same five-field body as the word request, posted to checkpoint/exercise.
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
                    .add("cpID", cpid)
                    .build();
            Request request = new Request.Builder().url("http://api.course-app.example/life/checkpoint/exercise")
                    .post(body)
                    .build();
            call = MyApplication.getInstance().getOkHttpClient(20 * 1000, 30 * 1000)
                    .newCall(request);
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        return call;
    }

    // VIP列表接口
    public Call getOkVipList(String uid, String language, String productID) {
        // Although it sits in this class, the VIP list goes to the community host rather than the
        // course host, using the same key recipe and 20*1000/30*1000.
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
                    .build();
            Request request = new Request.Builder().url("http://www.community-app.example/app/api/vip/list")
                    .post(body)
                    .build();
            call = MyApplication.getInstance().getOkHttpClient(20 * 1000, 30 * 1000)
                    .newCall(request);
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        return call;
    }

    // 购买课程接口
    public Call getOkVipBuy(String uid, String language, String productID,
                            String vid) {
        // Purchase request: vid is sent as "itemID" to vip/buy on the community host. Only
        // executing the returned Call sends it.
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
                    .add("itemID", vid)
                    .build();
            Request request = new Request.Builder().url("http://www.community-app.example/app/api/vip/buy")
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
     * 大节课进度
     */
    public Call getOkSysLessonPro(String uid, String language, String productID,
                                  String cid, String lid, String records) {
        // Uploads progress at lesson level. The cid argument goes as "courseID" and lid as
        // "lessonID". The records string is sent verbatim, so any encoding of it is the caller's
        // job.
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
                    .add("courseID", cid)
                    .add("lessonID", lid)
                    .add("records", records)
                    .build();
            Request request = new Request.Builder().url("http://api.course-app.example/life/lesson/progress")
                    .post(body)
                    .build();
            // Uses 5*1000 for both client arguments, matching the course version check.
            call = MyApplication.getInstance().getOkHttpClient(5 * 1000, 5 * 1000)
                    .newCall(request);
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        return call;
    }

    /**
     * 小节课进度
     */
    public Call getOkSysLessonCpPro(String uid, String language,
                                    String productID, String lid, String records) {
        // Checkpoint-level counterpart of the lesson progress upload. It sends lessonID and
        // records but no courseID, posts to checkpoint/progress, and also passes 5*1000 for both
        // client arguments.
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
                    .add("lessonID", lid)
                    .add("records", records)
                    .build();
            Request request = new Request.Builder().url("http://api.course-app.example/life/checkpoint/progress")
                    .post(body)
                    .build();
            call = MyApplication.getInstance().getOkHttpClient(5 * 1000, 5 * 1000)
                    .newCall(request);
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        return call;
    }

}
