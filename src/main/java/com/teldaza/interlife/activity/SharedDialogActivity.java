/*
 * Shares to Weibo as soon as the screen opens, using the extras "flag", "title" and "link" read in
 * onCreate. After registering with the Weibo share API, WeiBoShared sends a request only when the
 * environment check passes. A flag of 0 sends a fixed text plus a bundled image. Any other flag
 * sends the title and link as text. The Weibo client's answer arrives through handleWeiboResponse,
 * called from onCreate on recreation or from onNewIntent, and onResponse turns codes 0, 1 and 2
 * into a toast and closes the screen.
 */
package com.teldaza.interlife.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.widget.Toast;

import com.teldaza.interlife.R;
import com.teldaza.interlife.utils.UIUtils;
import com.sina.weibo.sdk.api.ImageObject;
import com.sina.weibo.sdk.api.TextObject;
import com.sina.weibo.sdk.api.WeiboMessage;
import com.sina.weibo.sdk.api.WeiboMultiMessage;
import com.sina.weibo.sdk.api.share.BaseResponse;
import com.sina.weibo.sdk.api.share.IWeiboHandler;
import com.sina.weibo.sdk.api.share.IWeiboShareAPI;
import com.sina.weibo.sdk.api.share.SendMessageToWeiboRequest;
import com.sina.weibo.sdk.api.share.SendMultiMessageToWeiboRequest;
import com.sina.weibo.sdk.api.share.WeiboShareSDK;
import com.sina.weibo.sdk.exception.WeiboShareException;

public class SharedDialogActivity extends Activity implements IWeiboHandler.Response {
    /**
     * Created in onCreate and used by every later call, so it must exist before WeiBoShared or
     * onNewIntent runs.
     */
    private IWeiboShareAPI mWeiboShareAPI = null;
    /**
     * Copied from the "flag" extra: 0 selects the image-plus-text share, and any other value
     * selects text only.
     */
    private int type = 0;
    private String title;
    private String link;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_share);
        Intent mIntent = getIntent();
        // A missing "flag" extra yields the default 0, so it produces the image-plus-text share.
        type = mIntent.getIntExtra("flag", 0);
        title = mIntent.getStringExtra("title");
        link = mIntent.getStringExtra("link");
        // The app is registered with the share API before any request is sent.
        mWeiboShareAPI = WeiboShareSDK.createWeiboAPI(this, getString(R.string.sina_key));
        mWeiboShareAPI.registerApp();
        // A non-null saved state means the screen is being recreated, so the launching intent may
        // already carry Weibo's reply and is handed to onResponse through the SDK.
        if (savedInstanceState != null) {
            mWeiboShareAPI.handleWeiboResponse(getIntent(), this);
        }
        WeiBoShared();
    }

    /**
     * An errCode other than 0, 1 or 2 matches no case, so no toast is shown and the screen stays
     * open.
     */
    @Override
    public void onResponse(BaseResponse baseResp) {
        // 0 成功, 1 取消, 2 失败
        switch (baseResp.errCode) {
        case 0:
            UIUtils.showToast(getBaseContext(), getString(R.string.share_success), Toast.LENGTH_SHORT);
            finish();
            break;
        case 1:
            UIUtils.showToast(getBaseContext(), getString(R.string.share_cacel), Toast.LENGTH_SHORT);
            finish();
            break;
        case 2:
            UIUtils.showToast(getBaseContext(), getString(R.string.share_failed), Toast.LENGTH_SHORT);
            finish();
            break;
        }
    }

    /**
     * When checkEnvironment returns false or throws, no request is sent, the exception is only
     * printed, and the screen stays open.
     */
    public void WeiBoShared() {
        try {
            if (mWeiboShareAPI.checkEnvironment(true)) {
                sendWeiboSingleMessage();
            }
        } catch (WeiboShareException e) {
            e.printStackTrace();
        }

    }

    /**
     * @see {@link Activity#onNewIntent}
     */
    @Override
    protected void onNewIntent(Intent intent) {
        // The Weibo client returns here with its result, and handleWeiboResponse passes it to
        // onResponse.
        super.onNewIntent(intent);
        // 来自微博客户端的请求
        mWeiboShareAPI.handleWeiboResponse(intent, this);
    }

    /**
     * type 为 0 时使用(图片+文字) 形式分享，否则只分享文字
     */
    private void sendWeiboSingleMessage() {
        if (type == 0) {
            WeiboMultiMessage weiboMessage = new WeiboMultiMessage();
            weiboMessage.textObject = getWeiboWebTextObj();
            weiboMessage.imageObject = getWeiboWebImgObj();

            SendMultiMessageToWeiboRequest request = new SendMultiMessageToWeiboRequest();
            // The current time in milliseconds, as a string, is the request's transaction id.
            request.transaction = String.valueOf(System.currentTimeMillis());
            request.multiMessage = weiboMessage;
            mWeiboShareAPI.sendRequest(request);
        }else{
            // The text-only branch uses the single-message request, whose one media object is the
            // title-and-link text.
            WeiboMessage weiboMessage = new WeiboMessage();
            weiboMessage.mediaObject = getMsgWeiboWebTextObj();
            SendMessageToWeiboRequest request = new SendMessageToWeiboRequest();
            request.transaction = String.valueOf(System.currentTimeMillis());
            request.message = weiboMessage;
            mWeiboShareAPI.sendRequest(request);
        }
    }

    // 分享图片
    private ImageObject getWeiboWebImgObj() {
        // The cast holds only while this drawable resource is a BitmapDrawable; any other drawable
        // type throws ClassCastException.
        Bitmap bitmap = ((BitmapDrawable) getResources().getDrawable(R.drawable.startpage_img))
                .getBitmap();
        ImageObject imageObject = new ImageObject();
        imageObject.setImageObject(bitmap);
        return imageObject;
    }

    /**
     * 创建文本消息对象。
     * 
     * @return 文本消息对象。
     */
    private TextObject getMsgWeiboWebTextObj() {
        // Joined with one space, so title "A" and link "B" give "A B"; by string concatenation, a
        // missing extra shows up as the word "null".
        String text = title + " " + link;
        TextObject textObject = new TextObject();
        textObject.text = text;
        return textObject;
    }

    /**
     * 创建文本消息对象。
     * 
     * @return 文本消息对象。
     */
    private TextObject getWeiboWebTextObj() {
        // A fixed string resource followed by a fixed site address; the title and link extras play
        // no part in this path.
        String text = getString(R.string.share_content) + " http://www.share-site.example/";

        TextObject textObject = new TextObject();
        textObject.text = text;
        return textObject;
    }
}
