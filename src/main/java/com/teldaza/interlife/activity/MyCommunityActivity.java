/*
 * Shows the signed-in user's community posts in a paged pull-to-refresh list, with two list types
 * chosen by a pair of radio buttons. Refresh, load-more and a tab switch each cancel any running
 * GetMyCoummunityListTask before starting another, so only the newest task's result reaches the
 * list. The task fetches one page of PER_PAGE_NUM items on a worker thread. For load-more it uses
 * the last loaded item's TopicID as the cursor. It then replaces or extends communitys and tells
 * the list whether more pages remain. Tapping an item opens CommunityDetailActivity, and its
 * result updates that item's like and reply counts.
 */
package com.teldaza.interlife.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.RadioButton;
import android.widget.Toast;

import com.teldaza.interlife.R;
import com.teldaza.interlife.adapter.CommunityAdapter;
import com.teldaza.interlife.bean.Community;
import com.teldaza.interlife.bean.CommunityBean;
import com.teldaza.interlife.service.CommunityService;
import com.teldaza.interlife.utils.GsonUtils;
import com.teldaza.interlife.utils.UIUtils;
import com.teldaza.interlife.widget.StringUtil;
import com.teldaza.interlife.widget.xlistview.IXListViewLoadMore;
import com.teldaza.interlife.widget.xlistview.IXListViewRefreshListener;
import com.teldaza.interlife.widget.xlistview.XListView;
import com.squareup.okhttp.Call;
import com.squareup.okhttp.Response;

import java.io.IOException;
import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

@SuppressLint({"SimpleDateFormat","NewApi"})
public class MyCommunityActivity extends BaseActivity {

    // Page size, sent as the request count and compared against returned sizes to decide whether
    // the load-more footer stays.
    private static final int PER_PAGE_NUM = 5;

    private RadioButton mLeftBtn;
    private RadioButton mRightBtn;
    private XListView mListView;
    private CommunityAdapter mAdapter;
    private GetMyCoummunityListTask getCommunityListTask;

    // Set to 0 for a refresh and 1 for a load-more; it decides whether doInBackground sends a
    // cursor and which indicator clearListView stops.
    private int currentFlag = 0;
    // List type sent with each request; the left button sets "1" and the right button sets "2".
    private String TYPE = "1";
    private List<Community> communitys;
    // Index into communitys of the item last opened, so onActivityResult knows which entry to
    // update.
    private int clickIndex = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_community);
        initView();
        initListener();
        loadFirstCommunity();
    }

    private void initView() {
        mListView = (XListView) findViewById(R.id.community_lv);
        mLeftBtn = (RadioButton) findViewById(R.id.load_mycommunity);
        mRightBtn = (RadioButton) findViewById(R.id.load_myreply);
        communitys = new ArrayList<Community>();
        mAdapter = new CommunityAdapter(this, communitys,mListView);
        mListView.setAdapter(mAdapter);
    }

    private void initListener() {
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Position 0 has no entry in communitys; row n maps to index n - 1.
                if (position != 0) {
                    clickIndex = position - 1;
                    startActivityForResult(new Intent(getBaseContext(), CommunityDetailActivity.class)
                            .putExtra("community", (Serializable) communitys.get(position - 1)), 0);
                }
            }
        });
        mListView.setPullRefreshEnable(new IXListViewRefreshListener() {
            @Override
            public void onRefresh() {
                // Pull-to-refresh restarts from the first page; currentFlag is set before the task
                // is built because doInBackground reads it.
                if (getCommunityListTask != null && getCommunityListTask.getStatus() == AsyncTask.Status.RUNNING) {
                    getCommunityListTask.cancel(true);
                }
                mListView.startPullLoad();
                currentFlag = 0;
                getCommunityListTask = new GetMyCoummunityListTask(0);
                getCommunityListTask.execute();
            }
        });
        mListView.setPullLoadEnable(new IXListViewLoadMore() {
            @Override
            public void onLoadMore() {
                if (getCommunityListTask != null && getCommunityListTask.getStatus() == AsyncTask.Status.RUNNING) {
                    getCommunityListTask.cancel(true);
                }
                // Load-more appends the next page; doInBackground takes the cursor from the last
                // item currently in communitys.
                currentFlag = 1;
                getCommunityListTask = new GetMyCoummunityListTask(1);
                getCommunityListTask.execute();
            }
        });
        mLeftBtn.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Only the newly checked button acts: it unchecks its partner and reloads with its
                // type, and the unchecking event that follows is ignored.
                if(isChecked){
                    mRightBtn.setChecked(false);
                    changeRadioBtn("1");
                }
            }
        });
        mRightBtn.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if(isChecked){
                    mLeftBtn.setChecked(false);
                    changeRadioBtn("2");
                }
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Writes the counts the detail screen returned, as strings, onto the item at clickIndex,
        // then redraws the list.
        if(resultCode==RESULT_OK){
            String likeCount=data.getStringExtra("likeCount");
            String replyCount=data.getStringExtra("replyCount");
            Community community=communitys.get(clickIndex);
            community.setLiked(likeCount);
            community.setReplied(replyCount);
            mAdapter.notifyDataSetChanged();
        }
    }

    // Cancels any fetch, stops whichever indicator is active, empties the list and, 400 ms later,
    // starts a refresh for the new type.
    private void changeRadioBtn(String type){
        if (getCommunityListTask != null && getCommunityListTask.getStatus() == AsyncTask.Status.RUNNING) {
            getCommunityListTask.cancel(true);
        }
        clearListView();
        mListView.hidePullLoad();
        TYPE = type;
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // Type values are single characters here, so this skips the pending refresh if the
                // other tab was picked during the delay.
                if (TYPE.endsWith(type)) {
                    mListView.update(0);
                }
            }
        }, 400);
        communitys.clear();
        mAdapter.notifyDataSetChanged();
    }

    /**
     * use xListView refresh data
     */
    private void loadFirstCommunity() {
        mListView.update(0);
    }

    private void clearListView() {
        // currentFlag records which kind of load started last, so the matching indicator is
        // stopped; a refresh is stamped with the current time as MM-dd HH:mm:ss.
        if (currentFlag == 0) {
            SimpleDateFormat dateFormat = new SimpleDateFormat("MM-dd HH:mm:ss");
            mListView.stopRefresh(dateFormat.format(new Date()));
        } else {
            mListView.stopLoadMore();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // cancel(true) also interrupts the worker, and onCancelled then cancels its HTTP call.
        if(getCommunityListTask!=null){
            getCommunityListTask.cancel(true);
        }
    }

    /**
     * get community from server asyncTask
     */
    private class GetMyCoummunityListTask extends AsyncTask<Void, Void, Boolean> {

        /**
         * Set to 0 for a refresh and 1 for a load-more; it picks the branch in onPostExecute.
         */
        private int flag = 0;

        /**
         * Kept so that onCancelled can cancel the HTTP request.
         */
        private Call call;
        /**
         * Parsed reply. It stays null on an HTTP error, an empty body or an IOException, and
         * onPostExecute reports that as a network error.
         */
        private CommunityBean communityBean;
        private List<Community> tempCommunitys;

        public GetMyCoummunityListTask(int flag) {
            this.flag = flag;
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            if (isCancelled()) {
                return false;
            }
            CommunityService mService = new CommunityService();
            String productId = "LiveCourse_Android";
            String uid = MyApplication.getInstance().getUid();
            String mid;
            // Reads the activity's currentFlag, not this task's flag; the listeners set both
            // together. Example: with 10 items loaded, load-more sends the tenth item's TopicID as
            // mid.
            if(currentFlag == 0){
                mid = "";
            }else{
                if(communitys != null && communitys.size()>0){
                    mid = communitys.get(communitys.size()-1).getTopicID();
                }else{
                    mid = "";
                }
            }
            if(isCancelled()){
                return false;
            }
            call = mService.getCommunityLi(uid, MyApplication.getInstance().getLanguage(), productId, mid, String.valueOf(PER_PAGE_NUM), TYPE, null, null);
            try {
                Response response=call.execute();
                // A cancelled task closes the body unread and returns false, so onPostExecute does
                // nothing.
                if(isCancelled()){
                    response.body().close();
                    return false;
                }
                if(response.isSuccessful()) {
                    String result = response.body().string();
                    if (StringUtil.isNotEmpty(result)) {
                        communityBean = GsonUtils.getInstance().fromJson(result, CommunityBean.class);
                    }
                } else {
                    response.body().close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
            // Returns true even after a failed request; only cancellation yields false.
            return isCancelled() ? false : true;
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
            if(call!=null){
                call.cancel();
            }
        }

        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            if (!result || isCancelled()) {
                return;
            }
            if (communityBean != null) {
                switch (flag) {
                    // On refresh the list is replaced only when the page has records; an empty
                    // page leaves the current items shown.
                    case 0:
                        clearListView();
                        if(communityBean.isSuccess()){
                            tempCommunitys=communityBean.getRecords();
                            if (tempCommunitys != null &&tempCommunitys.size() > 0) {
                                if(isCancelled()){
                                    return;
                                }
                                communitys.clear();
                                communitys.addAll(tempCommunitys);
                                mAdapter.notifyDataSetChanged();
                                mListView.showPullLoad();
                                // After a refresh the list equals this page, so fewer than 5
                                // records hides load-more and 5 or more keeps it.
                                if (communitys.size() < PER_PAGE_NUM) {
                                    mListView.hidePullLoad();
                                } else if (tempCommunitys.size() < PER_PAGE_NUM) {
                                    mListView.noMoreForShow();
                                }
                            }
                            tempCommunitys=null;
                        }else{
                            UIUtils.showToast(MyCommunityActivity.this, communityBean.getMessage(), Toast.LENGTH_SHORT);
                        }
                        break;
                    // On load-more this page is appended after the existing items.
                    case 1:
                        clearListView();
                        if(communityBean.isSuccess()){
                            tempCommunitys=communityBean.getRecords();
                            if (tempCommunitys != null && tempCommunitys.size() > 0) {
                                communitys.addAll(tempCommunitys);
                                mAdapter.notifyDataSetChanged();
                                mListView.showPullLoad();
                                // Example with PER_PAGE_NUM 5: 10 items loaded plus a page of 2
                                // gives 12 in all, and 2 < 5, so the no-more state is shown; a
                                // full page of 5 keeps load-more active.
                                if (communitys.size() < PER_PAGE_NUM) {
                                    mListView.hidePullLoad();
                                } else if (tempCommunitys.size() < PER_PAGE_NUM) {
                                    mListView.noMoreForShow();
                                }
                            }
                            tempCommunitys=null;
                        }else{
                            UIUtils.showToast(MyCommunityActivity.this,communityBean.getMessage(),Toast.LENGTH_SHORT);
                        }
                        break;
                    default:
                        break;
                }
            } else {
                // With no parsed reply, the indicator is still stopped before the network error
                // toast.
                clearListView();
                UIUtils.showToast(MyCommunityActivity.this, getString(R.string.error_network_unavailable),Toast.LENGTH_SHORT);
            }
        }

    }
}
