package com.norletia.picqas;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norletia.base.BaseFragmentActivity;
import com.norletia.picqas.activity.AnswerEarnScoresActivity;
import com.norletia.picqas.api.BaseApi;
import com.norletia.picqas.api.MessageListApi;
import com.norletia.picqas.fragment.AnswerEarnScoreFragment;
import com.norletia.picqas.prefs.PrefAppStore;
import com.umeng.analytics.MobclickAgent;

import org.json.JSONException;
import org.json.JSONObject;

public class MyAnswerListActivity extends BaseFragmentActivity {

	private TextView mRightViewTail;
	private AnswerEarnScoreFragment answerEarnScoreFragment;

	private static MyAnswerListActivity _instance;
	public RelativeLayout my_answer_empty;
	public RelativeLayout my_answer_list;
	public Button answerNow;
	private boolean isVisible = false;
	public boolean whetherFromNoAnswerList = false;

	public static MyAnswerListActivity getInstance() {
		return _instance;
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
		isVisible = true;

	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onStop() {
		super.onStop();
		isVisible = false;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		_instance = null;
	}

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		_instance = this;
		initFragments();
		initView();
		initParams();
	}

	private void updateView() {
		int count = PrefAppStore.getAnswerMsgCount(this);
		if (count == 0) {
			mRightViewTail.setVisibility(View.GONE);
		} else {
			mRightViewTail.setVisibility(View.VISIBLE);
			String text = count > 99 ? "99" : "" + count;
			mRightViewTail.setText(text);
		}
	}

	/**
	 * 获取并刷新消息列表中的消息数量
	 */
	public void updateUnreadMessageCount() {
		if (!isVisible)
			return;
		MessageListApi api = new MessageListApi(this);
		api.setAPIListener(new BaseApi.APIListener() {

			@Override
			public void onSuccess(Object data) {
				JSONObject json = (JSONObject) data;
				try {
					final int unreadMsgCount = json.getJSONObject("result")
							.getInt("count");
					MyAnswerListActivity.this.runOnUiThread(new Runnable() {

						@Override
						public void run() {
							if (unreadMsgCount == 0) {
								mRightViewTail.setVisibility(View.GONE);
							} else {
								mRightViewTail.setVisibility(View.VISIBLE);
								mRightViewTail.setText(unreadMsgCount + "");
							}
						}
					});
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailed(Object data) {

			}

		});

		api.getUnreadMsgCount(2);

	}

	@Override
	public int titleRes() {
		return R.string.my_answer_list;
	}

	@Override
	public int rightBtnRes() {
		return 0;
	}

	@Override
	public int rightBtnClickRes() {
		return 0;
	}

	@Override
	public void onRightClicked() {
		MessageListActivity.isFromEnterCircle = false;
		Intent intent = new Intent(MyAnswerListActivity.this,
				MessageListActivity.class);
		intent.putExtra("section", 2);
		MyAnswerListActivity.this.startActivity(intent);
	}


	public void initCustom(View custom) {
		if (custom != null) {
			mRightViewTail = (TextView) custom
					.findViewById(R.id.right_btn_number_tip);
		}
	}

	@Override
	public void onLeftClicked() {
		onReturnBack();
	}

	@Override
	public void onBackPressed() {
		onReturnBack();
	}

	private void onReturnBack() {
		setResult(104);
		finish();

	}

	private void initFragments() {
		setContentView(R.layout.myanswer);
		my_answer_empty = (RelativeLayout) findViewById(R.id.my_answer_empty_new);
		my_answer_list = (RelativeLayout) findViewById(R.id.my_answer_list);
		answerNow = (Button) findViewById(R.id.answer_now);
		answerNow.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(MyAnswerListActivity.this,
						AnswerEarnScoresActivity.class);
				startActivity(intent);
				finish();
			}
		});
		answerEarnScoreFragment = new AnswerEarnScoreFragment();
		answerEarnScoreFragment.setType(2);
		getSupportFragmentManager().beginTransaction()
				.replace(R.id.my_answer_list, answerEarnScoreFragment)
				.commitAllowingStateLoss();

	}

	private void initView() {
	}
	
	private void initParams() {
	}

}
