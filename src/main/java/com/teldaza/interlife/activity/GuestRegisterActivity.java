package com.teldaza.interlife.activity;

import android.os.Bundle;
import android.widget.TextView;

import com.teldaza.interlife.R;
import com.teldaza.interlife.service.NetWorkService;
import com.teldaza.interlife.utils.HttpUtils;
import com.teldaza.interlife.utils.UserInfoUtil;
import com.squareup.okhttp.Call;

/**
 * A guest creates an account with email and password; on success the user is stored as not a guest
 * and the screen returns RESULT_OK, so the More tab shows the account.
 */
public class GuestRegisterActivity extends RegisterActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		((TextView) findViewById(R.id.reg_title)).setText(R.string.create_profile_str);
		((TextView) findViewById(R.id.reg_btn)).setText(R.string.create_profile_str);
	}

	@Override
	protected Call registerCall(NetWorkService service, String mckey) {
		// email is the guest's own (may be empty), nemail the new one
		String guestEmail = UserInfoUtil.getInstance(getBaseContext()).getEmail();
		return service.userGuestReg(mPassword, guestEmail == null ? "" : guestEmail, mEmail, mckey,
				MyApplication.getInstance().getProductId(), MyApplication.getInstance().getLanguage());
	}

	@Override
	protected void registered(String uid, String email) {
		HttpUtils.registerPush(email);
		setResult(RESULT_OK);
		finish();
	}
}
