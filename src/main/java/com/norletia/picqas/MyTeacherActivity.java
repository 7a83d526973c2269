package com.norletia.picqas;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.norletia.base.BaseFragmentActivity;
import com.norletia.net.CheckHttpUtil;
import com.norletia.picqas.fragment.MyTeacherFragment;
import com.norletia.picqas.prefs.PrefAppStore;
import com.norletia.picqas.util.Utils;
import com.norletia.util.AppUtils;
import com.umeng.analytics.MobclickAgent;

public class MyTeacherActivity extends BaseFragmentActivity {

	private MyTeacherFragment tFragment;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_teacher);
		tFragment = new MyTeacherFragment();
		getSupportFragmentManager().beginTransaction()
				.replace(R.id.rl_my_teacher, tFragment)
				.commitAllowingStateLoss();
	}
	public static void jumpToMyTeacherActivity(Context context) {
		if (PrefAppStore.getUserLogin(context)) {
			Intent intent = new Intent(context, MyTeacherActivity.class);
			Activity a = (Activity) context;
			a.startActivity(intent);
		} else {
			if (!CheckHttpUtil.checkHttpState(context)) {
				AppUtils.showTextToast(context, "没有网络了，检查一下吧！");
				return;
			}
			AppUtils.startLoginActivity(context);
		}
	}

	@Override
	public String title() {
		return "我的老师";
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		if (102 == requestCode) {
			if (tFragment!=null && tFragment.needReload()) {
				tFragment.reloadData();
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public int rightBtnRes() {
		return R.drawable.search_click;
	}

	@Override
	public int rightInnerBtnRes() {
		return R.drawable.selector_qr_btn;
	}

	@Override
	public void onRightClicked() {
		if (!Utils.isFastDoubleClick()) {
			Intent intent = new Intent(MyTeacherActivity.this, SearchTeacherActivity.class);
			startActivity(intent);
		}
	}

	@Override
	public void onRightInnerClicked() {
		if (!Utils.isFastDoubleClick()) {
			Intent intent = new Intent(MyTeacherActivity.this, QRCodeActivity.class);
			startActivity(intent);
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

}
