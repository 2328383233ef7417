/*
 * Screen where the user enters a real name and ID card number and submits them for certification.
 * Views are bound in initVariable and wired in initListener. An optional LIMIT_TYPE extra records
 * which tip screen opened this one, so closing can return there; without it, closing goes to the
 * result screen. Confirm posts the data with the uid from the shared CertificationAction. On a
 * non-zero status it writes the returned status and failure count into the shared info before
 * showing the result screen.
 */
package prj.chameleon.certification;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import com.ijunhai.sdk.common.util.Log;
import com.ijunhai.sdk.common.util.SdkInfo;
import com.ijunhai.sdk.common.util.Security;
import com.ijunhai.sdk.common.util.UrlInfo;

import cz.msebera.android.httpclient.Header;

import org.json.JSONException;
import org.json.JSONObject;

import prj.chameleon.base.BaseActivity;
import prj.chameleon.base.MyTextWatcher;
import prj.chameleon.util.AsyncHttpClientInstance;
import prj.chameleon.util.MetaDataUtil;
import prj.chameleon.util.ResourceUtils;

public class CertificationActivity extends BaseActivity {
	private ImageView mClose;
	private EditText mName;
	private ImageView mNameDelete;
	private EditText mIdCardNumber;
	private ImageView mIdCardNumberDelete;
	private Button mConfirm;
	private TextView mCustomerService;

	/**
	 * -1 means no extras were passed, so close goes to the result screen.
	 */
	private int mViewType = -1;

	@Override
	public void initView() {
	}

	@Override
	public void initVariable() {
		mClose = (ImageView) findViewById(ResourceUtils.getId(this, "agent_jh_close"));
		mName = (EditText) findViewById(ResourceUtils.getId(this, "agent_jh_edit_name"));
		mNameDelete = (ImageView) findViewById(ResourceUtils.getId(this, "agent_jh_name_delete"));
		mIdCardNumber = (EditText) findViewById(ResourceUtils.getId(this, "agent_jh_edit_id_card_number"));
		mIdCardNumberDelete = (ImageView) findViewById(ResourceUtils.getId(this, "agent_jh_id_card_number_delete"));
		mConfirm = (Button) findViewById(ResourceUtils.getId(this, "agent_jh_confirm"));
		mCustomerService = (TextView) findViewById(ResourceUtils.getId(this, "agent_jh_customer_service"));

		// Bundle.getInt returns 0 when the key is absent, so extras without LIMIT_TYPE give 0, not
		// -1.
		if (getIntent().getExtras() != null) {
			mViewType = getIntent().getExtras().getInt(NoCertificationLimitTipActivity.LIMIT_TYPE);
		}
	}

	@Override
	public void initListener() {
		mClose.setOnClickListener(this);
		mNameDelete.setOnClickListener(this);
		mIdCardNumberDelete.setOnClickListener(this);
		mConfirm.setOnClickListener(this);
		mCustomerService.setOnClickListener(this);

		mName.addTextChangedListener(new MyTextWatcher() {
			@Override
			public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
				// Each clear button is visible only while its field has text.
				mNameDelete.setVisibility(mName.getText().toString().equals("") ? View.INVISIBLE : View.VISIBLE);
			}
		});

		mIdCardNumber.addTextChangedListener(new MyTextWatcher() {
			@Override
			public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
				mIdCardNumberDelete.setVisibility(mIdCardNumber.getText().toString().equals("") ? View.INVISIBLE : View.VISIBLE);
			}
		});
	}

	@Override
	public void onClick(View view) {
		int id = view.getId();
		if (id == mClose.getId()) {
			close();
		} else if (id == mNameDelete.getId()) {
			deleteName();
		} else if (id == mIdCardNumberDelete.getId()) {
			deleteIdCardNumber();
		} else if (id == mConfirm.getId()) {
			confirm();
		} else if (id == mCustomerService.getId()) {
			startActivity(new Intent(this, CustomerServiceActivity.class));
		}
	}

	private void close() {
		Intent intent = new Intent();
		// Returns to the tip screen of the same limit type it came from.
		if (mViewType != -1) {
			intent.setClass(this, NoCertificationLimitTipActivity.class);
			intent.putExtra(NoCertificationLimitTipActivity.LIMIT_TYPE, mViewType);
		} else {
			intent.setClass(this, CertificationResultActivity.class);
		}

		startActivity(intent);
		finish();
	}

	private void deleteName() {
		mName.setText("");
	}

	private void deleteIdCardNumber() {
		mIdCardNumber.setText("");
	}

	private void confirm() {
		final String name = mName.getText().toString();
		String idCardNumber = mIdCardNumber.getText().toString();
		// Only emptiness is checked here; the server judges validity.
		if(TextUtils.isEmpty(name) || TextUtils.isEmpty(idCardNumber)) {
			Toast.makeText(this, "请输入完整的认证信息", Toast.LENGTH_LONG).show();
			return;
		}

		RequestParams requestParams = new RequestParams();
		String game_id = SdkInfo.getInstance().getGameId();
		String game_channel_id = MetaDataUtil.getInstance().getGameChannelId();
		String channel_id = MetaDataUtil.getInstance().getChannelId();
		String userid = CertificationAction.getInstance().getUid();
		// The sign concatenates channel, game channel, game id, ID number, name and uid in that
		// order before hashing.
		String signTxt = channel_id + game_channel_id + game_id + idCardNumber + name + userid;
		requestParams.put("game_id", game_id);
		requestParams.put("game_channel_id", game_channel_id);
		requestParams.put("channel_id", channel_id);
		requestParams.put("user_id", userid);
		requestParams.put("real_name", name);
		requestParams.put("id_card", idCardNumber);
		requestParams.put("sign", Security.generateMD5String(signTxt));
		AsyncHttpClientInstance.post(UrlInfo.getAuthUrl(), requestParams, new JsonHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				Log.d("certification success, response is " + response);
				int ret = response.optInt("ret", 0);
				// ret 0 shows the server's msg and keeps the form open; any other ret reads
				// content, and a JSON error there is only logged.
				if(ret == 0){
					Toast.makeText(mContext, response.optString("msg"), Toast.LENGTH_LONG).show();
				}else {
					try {
						JSONObject contentJson = response.getJSONObject("content");
						int certification_status = contentJson.getInt("certification_status");
						// Status 0 closes the form; any other status goes to the result screen
						// with the failure count.
						if (certification_status == 0) {
							Toast.makeText(mContext, "实名认证成功", Toast.LENGTH_LONG).show();
							finish();
						} else {
							int certification_failure_time = contentJson.getInt("certification_failure_time");
							jumpToCertificationResultActivity(certification_status, certification_failure_time);
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
								  Throwable throwable, JSONObject errorResponse) {
				// A failure with a JSON body is shown as status 3 with zero failures.
				jumpToCertificationResultActivity(3, 0);
			}
		});
	}

	/**
	 * Updates the shared info so the result screen shows this status; this assumes
	 * CertificationAction already holds fetched info.
	 */
	private void jumpToCertificationResultActivity(int status, int failure_time) {
		Intent intent = new Intent(this, CertificationResultActivity.class);
		startActivity(intent);
		CertificationAction.getInstance().getCertificationInfo().setCertificationStatus(status);
		CertificationAction.getInstance().getCertificationInfo().setCertificationFailureTime(failure_time);
		finish();
	}

	@Override
	public int getContentView() {
		return ResourceUtils.getLayoutId(this, "agent_jh_activity_certification");
	}
}
