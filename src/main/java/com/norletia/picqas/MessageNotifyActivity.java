package com.norletia.picqas;

import android.os.Bundle;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.norletia.base.BaseFragmentActivity;
import com.norletia.picqas.api.AuthAPI;
import com.norletia.picqas.api.BaseApi;
import com.norletia.picqas.model.UserInfo;
import com.norletia.picqas.prefs.PrefAppStore;
import com.umeng.analytics.MobclickAgent;

import org.jivesoftware.smack.util.StringUtils;

public class MessageNotifyActivity extends BaseFragmentActivity implements
		CompoundButton.OnCheckedChangeListener, BaseApi.APIListener {

	private UserInfo userInfo;
	private AuthAPI authApi;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.message_v20);

		userInfo = PrefAppStore.getCurrentUserInfo(this);

		authApi = new AuthAPI(this);
		authApi.setAPIListener(this);

		InitSettingsItem(R.id.item1_sound_tip);
		InitSettingsItem(R.id.item2_hot_activity);
		InitSettingsItem(R.id.item3_hot_post);
		InitSettingsItem(R.id.item3_5_hot_special);
		InitSettingsItem(R.id.item4_my_message);
		InitSettingsItem(R.id.item5_my_answer);
		InitSettingsItem(R.id.item6_my_ask);
		InitSettingsItem(R.id.item7_interactive_learning);

	}

	private void InitSettingsItem(int id) {
		RelativeLayout settingItem = (RelativeLayout) findViewById(id);
		ToggleButton toogle = (ToggleButton) settingItem
				.findViewById(R.id.toggle_button);
		TextView text_message = (TextView) settingItem
				.findViewById(R.id.text_tv);
		TextView text_desc = (TextView) settingItem
				.findViewById(R.id.text_desc);

		boolean checked = false;
		switch (id) {
		case R.id.item1_sound_tip:
			text_message.setText(R.string.message_setting_sound_tip);
			text_desc.setText(R.string.message_setting_sound_tip_desc);
			if (userInfo != null) {
				checked = userInfo.isQuestion_answer_voice_config();
			}
			break;

		case R.id.item2_hot_activity:
			text_message.setText(R.string.message_setting_hot_activity);
			text_desc.setText(R.string.message_setting_hot_activity_desc);
			if (userInfo != null) {
				checked = userInfo.isOperation_push_config();
			}
			break;

		case R.id.item3_hot_post:
			text_message.setText(R.string.message_setting_hot_post);
			text_desc.setText(R.string.message_setting_hot_post_desc);
			if (userInfo != null) {
				checked = userInfo.isHottopic_push_config();
			}
			break;

		case R.id.item3_5_hot_special:
			text_message.setText(R.string.message_setting_hot_special);
			text_desc.setText(R.string.message_setting_hot_special_desc);
			if (userInfo != null) {
				checked = userInfo.isHotspecial_push_config();
			}
			break;

		case R.id.item4_my_message:
			text_message.setText(R.string.message_setting_my_message);
			text_desc.setText(R.string.message_setting_my_message_desc);
			if (userInfo != null) {
				checked = userInfo.isMy_entertopic_msg_config();
			}
			break;

		case R.id.item5_my_answer:
			text_message.setText(R.string.message_setting_my_answer);
			text_desc.setText(R.string.message_setting_my_answer_desc);
			if (userInfo != null) {
				checked = userInfo.isMy_answer_msg_config();
			}
			break;

		case R.id.item6_my_ask:
			text_message.setText(R.string.message_setting_my_ask);
			text_desc.setText(R.string.message_setting_my_ask_desc);
			if (userInfo != null) {
				checked = userInfo.isMy_ask_msg_config();
			}
			break;

		case R.id.item7_interactive_learning:
			text_message.setText(R.string.message_setting_interactive_learning);
			text_desc.setText(R.string.message_setting_interactive_learning_desc);
			if (userInfo != null) {
				checked = userInfo.isCommunication_msg_config();
			}
			break;
		}

		// 设置默认值
		setToggleButton(toogle, checked);
		toogle.setOnCheckedChangeListener(this);
	}

	private void setToggleButton(ToggleButton toogle, boolean checked) {
		if (!PrefAppStore.getUserLogin(getApplicationContext())) {
			// 如果用户未登录,则设置灰色状态
			toogle.setButtonDrawable(R.drawable.switch_unclick);
			toogle.setClickable(false);
		} else {
			toogle.setChecked(checked);
		}
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		String type = "";
		RelativeLayout parent = (RelativeLayout) buttonView.getParent();
		switch (parent.getId()) {
		case R.id.item1_sound_tip:
			type = "2";
			break;

		case R.id.item2_hot_activity:
			type = "3";
			break;

		case R.id.item3_hot_post:
			type = "4";
			break;

		case R.id.item3_5_hot_special:
			type = "9";
			break;

		case R.id.item4_my_message:
			type = "5";
			break;

		case R.id.item5_my_answer:
			type = "6";
			break;

		case R.id.item6_my_ask:
			type = "7";
			break;
			
		case R.id.item7_interactive_learning:
			type = "8";
			break;
		}
		
		if (StringUtils.isNotEmpty(type)) {
			authApi.getPullAnsterNotification(type, isChecked ? "1" : "0");
		}
	}

	@Override
	public int titleRes() {
		return R.string.message_setting;
	}

	@Override
	public void onSuccess(Object data) {
		//设置完毕后重新获取用户数据
		AuthAPI tempApi = new AuthAPI(this);
		tempApi.setAPIListener(new BaseApi.APIListener() {

			@Override
			public void onSuccess(Object data) {

			}

			@Override
			public void onFailed(Object data) {

			}
		});
		tempApi.getUserInfoApi(true);
	}

	@Override
	public void onFailed(Object data) {

	}

	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

}
