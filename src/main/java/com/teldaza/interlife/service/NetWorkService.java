/*
 * Builds OkHttp calls for the app's backend: login, guest login and registration, password
 * recovery, update checks, user info, points-shop goods, payment orders, messages, localized
 * screen text and push-device registration. Each public method fills a form-encoded POST body,
 * wraps it in a Request for a fixed URL and asks the MyApplication singleton for a client
 * configured with two numeric arguments. It returns the resulting Call without running it, so the
 * caller must execute or enqueue it. Signed methods put an MD5 digest of chosen fields plus a
 * constant suffix, upper-cased, in "apkey", and return null if MD5 is unavailable. The class holds
 * no fields, and only updateMsg uses the private list serializer.
 */
package com.teldaza.interlife.service;

import android.annotation.SuppressLint;

import com.teldaza.interlife.activity.MyApplication;
import com.teldaza.interlife.bean.MessageList;
import com.teldaza.interlife.bean.PayMent;
import com.teldaza.interlife.utils.MD5Utils;
import com.squareup.okhttp.Call;
import com.squareup.okhttp.FormEncodingBuilder;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;

import java.security.NoSuchAlgorithmException;
import java.util.List;

/**
 * Suppresses Android lint's DefaultLocale check, which the toUpperCase() calls on apkey digests
 * would trigger because they pass no Locale.
 */
@SuppressLint("DefaultLocale")
public class NetWorkService {
    
    /**
     * 更新消息时组建msgLists 
     * @param msgLists
     */
    private String assemblyUpdateMessage(List<MessageList> msgLists){
        // A null or empty list yields this empty string, so updateMsg still sends a "messages"
        // field rather than skipping it.
        String result ="";
        if(msgLists!=null && msgLists.size()>0){
            StringBuffer strBuffer = new StringBuffer();
            // Each message becomes three pipe-separated parts followed by a comma; the list order
            // is kept as given.
            for (MessageList messageList : msgLists) {
                strBuffer.append(messageList.getMessageID()).append("|");
                // Viewed value 2 maps to the "-1|1" pair and every other value maps to "0|-1". For
                // ids 5 (viewed 2) and 7 (viewed 0) the result is "5|-1|1,7|0|-1".
                if(messageList.getViewed()==2){
                    strBuffer.append("-1").append("|").append("1");
                }else{
                    strBuffer.append("0").append("|").append("-1");
                }
                strBuffer.append(",");
            }
            // Drops the trailing comma after the last entry; the non-empty check above guarantees
            // at least one comma exists here.
            strBuffer.deleteCharAt(strBuffer.length()-1);
            result = strBuffer.toString();
        }
        return result;
    }
    
    /**
     * 获取APP推荐信息列表
     * @return
     */
    public Call getAppCommend(String language,String productID) {
        // This endpoint gets an empty apkey, so no digest is computed and no checked exception can
        // occur.
        RequestBody requestBody = new FormEncodingBuilder().add("apkey", "").add("language", language).add("productID",productID).build();
        Request request = new Request.Builder().url("http://api.lifeapp.example/life/product/list").post(requestBody).build();
        // newCall only creates the Call; no network traffic happens until the caller executes or
        // enqueues it.
        Call call = MyApplication.getInstance().getOkHttpClient(20000,30000).newCall(request);
        return call;
    }
    
    /**
     * 获取积分商城商品信息
     * @return
     */
    public Call getGoods(String language,String productID,String uid) {
        // Same unsigned form as getAppCommend plus the user id under "uID", sent to the www host
        // instead of the api host.
        RequestBody requestBody = new FormEncodingBuilder().add("apkey", "").add("language", language).add("productID",productID).add("uID",uid).build();
        Request request = new Request.Builder().url("http://www.lifeapp.example/app/api/pay/product").post(requestBody).build();
        Call call = MyApplication.getInstance().getOkHttpClient(20000,30000).newCall(request);
        return call;
    }
    
    
    /**
     * 网络请求用户登录
     * @param pwd 密码
     * @param email 邮箱
     * @param productId
     * @param language
     * @param mckey 用户唯一序列
     */
    public Call userLogin(String pwd, String email,String productId,String language,String mckey) {
        // Stays null if the digest step throws, so callers must check the returned Call for null
        // before using it.
        Call call = null;
        try {
            // The digest input is productId, mckey, email and pwd joined with no separators, then
            // the suffix. Reordering or adding a field changes the apkey. mckey is part of the
            // digest but is not itself sent in the form.
            String apKey = MD5Utils.getMD5(productId+mckey+email+pwd+"SALT_PLACEHOLDER");
            // The digest is upper-cased before sending and the raw password travels as its own
            // field next to it.
            RequestBody requestBody = new FormEncodingBuilder().add("apkey", apKey.toUpperCase()).add("language", language).add("productID", productId).add("email", email).add("password",pwd).build();
            Request request = new Request.Builder().url("https://api.lifeapp.example/life/user/login").post(requestBody).build();
            call = MyApplication.getInstance().getOkHttpClient(20000,30000).newCall(request);
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        return call;
    }
    
    
    /**
     * 网络请求游客登陆
     * @param productId
     * @param language
     * @param mckey
     * @return
     */
    public Call touristLogin(String productId,String language,String mckey) {
        Call call = null;
        try {
            // Guest digest covers only productId and mckey plus the suffix; mckey is also sent in
            // the body.
            String apKey = MD5Utils.getMD5(productId+mckey+"SALT_PLACEHOLDER");
            RequestBody requestBody = new FormEncodingBuilder().add("apkey", apKey.toUpperCase()).add("language", language).add("productID", productId).add("mckey", mckey).build();
            Request request = new Request.Builder().url("http://api.lifeapp.example/life/user/anonymity/create").post(requestBody).build();
            call = MyApplication.getInstance().getOkHttpClient(20000,30000).newCall(request);
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        return call;
    }
    
    /**
     * 网络请求忘记密码
     * @param email 邮箱
     * @param language
     * @param productID
     */
    public Call forgetPwd(String email,String language,String productID) {
        Call call =null;
        try {
            StringBuffer buffer = new StringBuffer();
            // Unlike login, email comes before productID in the digest input.
            buffer.append(email).append(productID).append("SALT_PLACEHOLDER");
            String apkey = MD5Utils.getMD5(buffer.toString());
            RequestBody requestBody = new FormEncodingBuilder().add("apkey", apkey.toUpperCase()).add("language", language).add("email", email).add("productID",productID).build();
            Request request = new Request.Builder().url("http://api.lifeapp.example/life/user/passwordBack").post(requestBody).build();
            // Uses the smaller 3000/3000 client settings instead of the 20000/30000 used by most
            // calls.
            call = MyApplication.getInstance().getOkHttpClient(3000,3000).newCall(request);
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        return call;
    }
    
    /**
     * 网络请求检查更新
     * @param language
     * @param version app版本
     * @param productId app名称
     */
    public Call autoCheckUpdate(String language,String version,String productId) {
        // No apkey is sent at all, and productId goes out under the field name "name".
        RequestBody requestBody = new FormEncodingBuilder().add("version", version).add("language", language).add("name", productId).build();
        Request request = new Request.Builder().url("http://api.lifeapp.example/life/version/check").post(requestBody).build();
        // Uses the smallest client settings in this class, 2000/2000, as getRegisterTextContent
        // does.
        Call call = MyApplication.getInstance().getOkHttpClient(2000,2000).newCall(request);
        return call;
    }
    
    /**
     * 用户注册
     * @param pwd 密码
     * @param email 邮箱
     * @param mckey 用户唯一序列码
     * @param productId app名称
     * @param language
     * @return
     */

    public Call userReg(String pwd, String email,String mckey,String productId,String language) {
        // Registration is unsigned; productId is sent as "comefrom" rather than "productID".
        RequestBody requestBody = new FormEncodingBuilder().add("apkey", "").add("language", language).add("email", email).add("password", pwd).add("comefrom",productId).add("mckey", mckey).build();
        Request request = new Request.Builder().url("https://api.lifeapp.example/life/user/register").post(requestBody).build();
        Call call = MyApplication.getInstance().getOkHttpClient(20000,30000).newCall(request);
        return call;
    }
    
    /**
     * 游客网络注册
     * @param pwd
     * @param email
     * @param nemail
     * @param mckey
     * @param productId
     * @param language
     * @return
     */
    public Call userGuestReg(String pwd, String email,String nemail,String mckey,String productId,String language) {
        Call call = null;
        try {
            StringBuffer buffer = new StringBuffer();
            // Digest order is productId, mckey, nemail, email, pwd, then the suffix; every one of
            // these is also sent in the body.
            buffer.append(productId).append(mckey).append(nemail).append(email).append(pwd).append("SALT_PLACEHOLDER");
            String apkey = MD5Utils.getMD5(buffer.toString());
            RequestBody requestBody = new FormEncodingBuilder().add("apkey", apkey.toUpperCase()).add("language", language).add("email", email).add("password", pwd).add("productID",productId).add("mckey", mckey).add("nemail", nemail).build();
            Request request = new Request.Builder().url("https://api.lifeapp.example/life/user/anonymity/register").post(requestBody).build();
            call = MyApplication.getInstance().getOkHttpClient(20000,30000).newCall(request);
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        return call;
    }
    
    /**
     * 获取个人信息
     * @param uid
     * @return
     */
    public Call getPersonMsg(String uid,String productId,String language){
        // Unsigned request for the user's profile, keyed by "uID" and "productID".
        RequestBody requestBody = new FormEncodingBuilder().add("apkey", "").add("language", language).add("uID",uid).add("productID",productId).build();
        Request request = new Request.Builder().url("http://api.lifeapp.example/life/user/info").post(requestBody).build();
        Call call = MyApplication.getInstance().getOkHttpClient(20000,30000).newCall(request);
        return call;
    }
    
    /**
     * 购买服务
     * @param uid
     * @param productId
     * @param language
     * @param cardId
     * @return
     */
    public Call getPaymentMsg(String uid,String productId,String language,String cardId){
        Call call =null;
        try {
            StringBuffer buffer = new StringBuffer();
            // Order-creation digest covers uid, productId and cardId only; language is sent but
            // not signed.
            buffer.append(uid).append(productId).append(cardId).append("SALT_PLACEHOLDER");
            // Here the upper-casing happens right away, so apkey is already in its final form when
            // the body is built.
            String apkey = MD5Utils.getMD5(buffer.toString()).toUpperCase();
            RequestBody requestBody = new FormEncodingBuilder().add("apkey", apkey).add("language", language).add("uID",uid).add("productID",productId).add("cardID",cardId).build();
            Request request = new Request.Builder().url("https://www.lifeapp.example/app/api/pay/order/create").post(requestBody).build();
            call = MyApplication.getInstance().getOkHttpClient(20000,30000).newCall(request);
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        return call;
    }
    
    /**
     * 购买结果
     * @param payment
     * @param uid
     * @param productId
     * @param language
     * @return
     */
    public Call paymentResult(PayMent payment,String uid,String productId,String language){
        Call call = null;
        try {
            StringBuffer buffer = new StringBuffer();
            // StringBuffer.append renders the price with the same text as String.valueOf, so the
            // signed price matches the "price" field; a price of 9.9 appears as "9.9" in both.
            buffer.append(uid).append(productId).append(payment.getOrderID()).append(payment.getCurrency()).append(payment.getPrice()).append("SALT_PLACEHOLDER");
            String apkey = MD5Utils.getMD5(buffer.toString()).toUpperCase();
            // Besides the signed fields, the body carries the payment's type order id as
            // "payOrder" and its order type as "type"; those two are not in the digest.
            RequestBody bodyUpdate = new FormEncodingBuilder().add("apkey", apkey).add("language", language).add("uID",uid).add("productID",productId).add("orderID",payment.getOrderID()).add("payOrder",payment.getTypeOrderID()).add("type",payment.getOrderType()).add("currency",payment.getCurrency()).add("price",String.valueOf(payment.getPrice())).build();
            Request requestUpdate = new Request.Builder().url("https://www.lifeapp.example/app/api/pay/order/update").post(bodyUpdate).build();
            call = MyApplication.getInstance().getOkHttpClient(20000,30000).newCall(requestUpdate);
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        return call;
    }
    
    /**
     * 获取callTo获取支付信息
     * @param uid
     * @param productId
     * @param language
     * @param cardId
     * @return
     */
    public Call getCallToPaymentMsg(String uid,String productId,String language,String cardId,String hsc){
        Call call =null;
        try {
            StringBuffer buffer = new StringBuffer();
            // Same digest and same order/create URL as getPaymentMsg; the only difference is the
            // extra "hsc" field, which is not signed.
            buffer.append(uid).append(productId).append(cardId).append("SALT_PLACEHOLDER");
            String apkey = MD5Utils.getMD5(buffer.toString()).toUpperCase();
            RequestBody requestBody = new FormEncodingBuilder().add("apkey", apkey).add("language", language).add("uID",uid).add("productID",productId).add("cardID",cardId).add("hsc",hsc).build();
            Request request = new Request.Builder().url("https://www.lifeapp.example/app/api/pay/order/create").post(requestBody).build();
            call = MyApplication.getInstance().getOkHttpClient(20000,30000).newCall(request);
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        return call;
    }
    
    /**
     * 获取我的历史订单
     * @param uid
     * @param language
     * @param productID
     * @return
     */
    public Call getCallToMyOrder(String uid,String language,String productID){
        // Unsigned order-history request sent over plain http to the www host.
        RequestBody requestBody = new FormEncodingBuilder().add("apkey", "").add("uID", uid).add("language", language).add("productID", productID).build();
        Request request = new Request.Builder().url("http://www.lifeapp.example/app/api/pay/order/list").post(requestBody).build();
        Call call = MyApplication.getInstance().getOkHttpClient(20000,30000).newCall(request);
        return call;
    }
    
    /**
     * 获取callto支付信息
     * @param payment
     * @param uid
     * @param productId
     * @param language
     * @return
     */
    public Call getCallTopaymentResult(PayMent payment,String uid,String productId,String language){
        Call call =null;
        try {
            StringBuffer buffer = new StringBuffer();
            // Same digest inputs as paymentResult, so "product" and "hsc" added below are sent
            // without being covered by the apkey.
            buffer.append(uid).append(productId).append(payment.getOrderID()).append(payment.getCurrency()).append(payment.getPrice()).append("SALT_PLACEHOLDER");
            String apkey = MD5Utils.getMD5(buffer.toString()).toUpperCase();
            // hsc is turned into text with String.valueOf before being added, as price is.
            RequestBody requestBody = new FormEncodingBuilder().add("apkey", apkey).add("language", language).add("uID",uid).add("productID",productId).add("orderID",payment.getOrderID()).add("payOrder",payment.getTypeOrderID()).add("type",payment.getOrderType()).add("currency",payment.getCurrency()).add("price",String.valueOf(payment.getPrice())).add("product",payment.getProduct()).add("hsc",String.valueOf(payment.getHsc())).build();
            Request request = new Request.Builder().url("https://www.lifeapp.example/app/api/pay/order/update").post(requestBody).build();
            call = MyApplication.getInstance().getOkHttpClient(20000,30000).newCall(request);
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        return call;
    }

    /**
     * 提交更新消息状态
     * @param msgLists
     * @return
     */
    public Call updateMsg(List<MessageList> msgLists,String productId,String uid,String language,String version) {
        // Sends the whole batch in one "messages" field built by assemblyUpdateMessage, with
        // "version" fixed to "2".
        RequestBody requestBody = new FormEncodingBuilder()
        .add("apkey", "")
        .add("uID", uid)
        .add("language", language)
        .add("productID", productId)
        .add("version", "2")
        .add("messages", assemblyUpdateMessage(msgLists)).build();
        Request request = new Request.Builder().url("http://www.lifeapp.example/app/api/message/count").post(requestBody).build();
        // Batch update uses 5000/5000 client settings, between the short and long values used
        // elsewhere.
        Call call = MyApplication.getInstance().getOkHttpClient(5000,5000).newCall(request);
        return call;
    }

    /**
     * 获取消息列表
     * @param mid
     * @param pageCount 每页多少条
     * @param uid 注册成功后的用户id
     * @param language
     * @param productId
     * @param messagetype 消息类型
     * @param version
     */
    public Call getMessage(String mid, String pageCount,String uid,String language,String productId,String messagetype,String version){
        // mid and pageCount go out as "mID" and "length", and "version" is fixed to "2"; the
        // server pages the list from these.
        RequestBody requestBody = new FormEncodingBuilder()
        .add("apkey", "")
        .add("uID", uid)
        .add("language", language)
        .add("productID", productId)
        .add("mID", mid)
        .add("version","2")
        .add("length", pageCount)
        .add("type", messagetype).build();
        Request request = new Request.Builder().url("http://www.lifeapp.example/app/api/message/list").post(requestBody).build();
        Call call = MyApplication.getInstance().getOkHttpClient(20000,30000).newCall(request);
        return call;
    }
    
    
    /**
     * 发送有关无条件消息状态更新请求
     * @param msgList 当前消息
     * @param viewed 当前消息的状态 
     * @param version 当前请求数据为何种版本
     * @param language
     * @param productId
     * @param uid 当前用户ID
     * @return
     */
    public Call getOkUpdateMessageStatus(MessageList msgList,String productId,String uid,String language,int viewed,String version) {
        // Builds one entry with the same encoding as assemblyUpdateMessage but from the viewed
        // argument rather than the message's own field; msgList must be non-null. For id 12 and
        // viewed 2 the field is "12|-1|1", otherwise "12|0|-1".
        RequestBody requestBody = new FormEncodingBuilder()
        .add("apkey", "")
        .add("uID", uid)
        .add("language", language)
        .add("productID", productId)
        .add("version",version)
        .add("messages", (viewed==2?(msgList.getMessageID()+"|-1|1"):(msgList.getMessageID()+"|0|-1"))).build();
        // Posts to message/update, not message/count used by the batch updateMsg, and sends the
        // caller's version instead of a fixed "2".
        Request request = new Request.Builder().url("http://www.lifeapp.example/app/api/message/update").post(requestBody).build();
        Call call = MyApplication.getInstance().getOkHttpClient(3000,3000).newCall(request);
        return call;
    }
    
    
    
    // ********************注册或登陆记载多语言内容****************************
    /**
     * 获取注册界面的内容
     * @param type
     * @param productId
     * @param language
     * @return
     */
    public Call getRegisterTextContent(String type,String productId,String language){
        // type chooses which localized text block the server returns for the register or login
        // screen; the call uses the short 2000/2000 client settings.
        RequestBody requestBody = new FormEncodingBuilder().add("apkey", "").add("language", language).add("productID", productId).add("type", type).build();
        Request request = new Request.Builder().url("http://api.lifeapp.example/life/text/content").post(requestBody).build();
        Call call = MyApplication.getInstance().getOkHttpClient(2000,2000).newCall(request);
        return call;
    }

    //推送标签
    public Call getSetLabelCall(String language,String device_uuid,String device_name,String device_token,String mail,String uid
            ,String code,String accessId) {
        // Goes to the separate push-service host; uid and mail use lower-case keys here, and
        // accessId is sent as "app_id".
        RequestBody requestBody = new FormEncodingBuilder().add("apkey", "").add("language", language).add("code",code).add("device_uuid",device_uuid).add("device_name",device_name).add("device_token",device_token).add("uid",uid).add("mail",mail).add("version","2").add("app_id",accessId).build();
        Request request = new Request.Builder().url("http://api.pushservice.example/hpns/device/register").post(requestBody).build();
        // Uses the same 20000/30000 client settings as the other long-running calls.
        Call call = MyApplication.getInstance().getOkHttpClient(20000,30000).newCall(request);
        return call;
    }

}
