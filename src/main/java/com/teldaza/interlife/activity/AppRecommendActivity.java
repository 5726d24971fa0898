/*
 * Lists recommended apps fetched from the server, and opens the tapped app's URL through a view
 * intent. onCreate binds the apps list to the adapter, shows a progress dialog and starts
 * GetAppCommendTask. Cancelling the dialog or destroying the activity cancels that task. The task
 * fetches in the background, then on the UI thread it either replaces the list contents and
 * refreshes the adapter or shows the server message or a network-error toast.
 */
package com.teldaza.interlife.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.teldaza.interlife.R;
import com.teldaza.interlife.adapter.AppRecommendAdapter;
import com.teldaza.interlife.bean.AppCommend;
import com.teldaza.interlife.bean.AppCommendBean;
import com.teldaza.interlife.service.NetWorkService;
import com.teldaza.interlife.utils.HttpUtils;
import com.teldaza.interlife.utils.UIUtils;
import com.teldaza.interlife.widget.HsDialog;
import com.squareup.okhttp.Call;

import java.util.ArrayList;
import java.util.List;

/**
 * 应用推荐：列表来自服务器，点击一行打开该应用的链接
 */
public class AppRecommendActivity extends BaseActivity {

	/**
	 * The task refills this list in place, and click positions index into it.
	 */
	private List<AppCommend> apps;
	private AppRecommendAdapter mAdapter;
	private HsDialog mDialog;
	private GetAppCommendTask getAppCommendTask;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_app_recommend);
		ListView mListView = (ListView) findViewById(R.id.app_recommend_lv);
		apps = new ArrayList<AppCommend>();
		mAdapter = new AppRecommendAdapter(this);
		mAdapter.setList(apps);
		mListView.setAdapter(mAdapter);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				AppCommend app = apps.get(position);
				startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(app.getAppURL())));
			}
		});
		mDialog = new HsDialog(this, R.style.pop_dialog, "", true, false);
		mDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				// Marks the task cancelled, so its isCancelled checks return false and its
				// onCancelled cancels the HTTP call.
				getAppCommendTask.cancel(true);
			}
		});
		mDialog.show();
		getAppCommendTask = new GetAppCommendTask();
		getAppCommendTask.execute();
	}

	@Override
	protected void onDestroy() {
		if (getAppCommendTask != null) {
			getAppCommendTask.cancel(true);
		}
		if (mDialog != null) {
			mDialog.dismiss();
		}
		super.onDestroy();
	}

	private class GetAppCommendTask extends AsyncTask<Void, Void, Boolean> {
		private Call call;
		private AppCommendBean appCommendBean;

		@Override
		protected Boolean doInBackground(Void... params) {
			// isCancelled is checked before the call is built, before it is executed and after it,
			// so a cancel at any of these points yields false.
			if (isCancelled()) {
				return false;
			}
			NetWorkService mService = new NetWorkService();
			call = mService.getAppCommend(MyApplication.getInstance().getLanguage(), MyApplication.getInstance().getProductId());
			if (isCancelled()) {
				return false;
			}
			// HttpUtils.getResult runs the call and parses the reply into an AppCommendBean. A
			// null bean ends up as the network-unavailable toast.
			appCommendBean = HttpUtils.getResult(AppCommendBean.class, call);
			return !isCancelled();
		}

		@Override
		protected void onCancelled() {
			super.onCancelled();
			// call is still null if the task was cancelled before the request was built.
			if (call != null) {
				call.cancel();
			}
		}

		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			// The dialog is dismissed before the early return, so it closes on every completed
			// run.
			mDialog.dismiss();
			if (!result || isCancelled()) {
				return;
			}
			// A successful bean with null results leaves the current list unchanged and shows no
			// message.
			if (appCommendBean != null && appCommendBean.isSuccess()) {
				if (appCommendBean.getResults() != null) {
					apps.clear();
					apps.addAll(appCommendBean.getResults());
					mAdapter.notifyDataSetChanged();
				}
			} else {
				UIUtils.showToast(getBaseContext(), appCommendBean != null ? appCommendBean.getMessage()
						: getString(R.string.error_network_unavailable), Toast.LENGTH_SHORT);
			}
		}
	}
}
