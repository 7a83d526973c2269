/*
 * Message board for one teacher, or the replies under one message. The static starters put the
 * teacher id, parent message id and floor into the intent and start this activity for result with
 * code 105, so replies open nested copies of it. While registered, a MessageAddRemoveEvent sets
 * needRefresh. When a child started with 105 returns, the fragment reloads once.
 */
package com.norletia.picqas;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.norletia.base.BaseFragmentActivity;
import com.norletia.picqas.fragment.TeacherMessageFragment;
import com.norletia.picqas.model.MessageAddRemoveEvent;
import com.norletia.util.AppUtils;
import com.umeng.analytics.MobclickAgent;

import de.greenrobot.event.EventBus;

public class TeacherMessageActivity extends BaseFragmentActivity implements View.OnClickListener {
	private TeacherMessageFragment mTeacherMessageFragment;
	private String teacherId = "";
	private String parentMessageId = "";
	private int floor = 1;

	private Context mContext;
	private boolean needRefresh = false;

	public static void startTeacherMessageActivity(Activity activity, String teacherId) {
		// A top-level board has no parent id and uses floor 1.
		startTeacherMessageReplyActivity(activity, teacherId, null, 1);
	}

	public static void startTeacherMessageReplyActivity(Activity activity, String teacherId, String parentMessageId, int floor) {
		Intent intent = new Intent(activity, TeacherMessageActivity.class);
		intent.putExtra("teacher_id", teacherId);
		intent.putExtra("teacher_message_parent_id", parentMessageId);
		intent.putExtra("teacher_message_parent_floor", floor);
		// Code 105 is the one onActivityResult checks before reloading.
		activity.startActivityForResult(intent, 105);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		EventBus.getDefault().register(this);
		mContext = this;
		setContentView(R.layout.activity_teacher_message);
		teacherId = getIntent().getStringExtra("teacher_id");
		parentMessageId = getIntent().getStringExtra("teacher_message_parent_id");
		// When the floor extra is missing, it defaults to 1.
		floor = getIntent().getIntExtra("teacher_message_parent_floor", 1);
		// An empty teacherId shows a toast and leaves the screen without a fragment.
		if (TextUtils.isEmpty(teacherId)) {
			AppUtils.showTextToast(TeacherMessageActivity.this, "未能获取老师信息");
		} else {
			// A reply board shows the formatted floor title (for example, floor 3 fills the
			// resource with 3). A top-level board shows the fixed title.
			if (!TextUtils.isEmpty(parentMessageId)) {
				mTitleTv.setText(getResources().getString(R.string.message_reply_floor, floor));
			} else {
				mTitleTv.setText("留言");
			}
			mTeacherMessageFragment = TeacherMessageFragment.newInstance(teacherId, parentMessageId, floor);
			getSupportFragmentManager().beginTransaction().replace(R.id.fragment_teacher_message, mTeacherMessageFragment).commitAllowingStateLoss();
			rightTv.setVisibility(View.GONE);
		}

	}

	/**
	 * EventBus delivers every posted event type here on the main thread, but only
	 * MessageAddRemoveEvent sets the flag.
	 */
	public void onEventMainThread(Object event) {
		if (event instanceof MessageAddRemoveEvent) {
			needRefresh = true;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (105 == requestCode) {
			if (needRefresh) {
				mTeacherMessageFragment.reloadData(false);
				// The flag is reset after reloading, so the next return reloads only if a new
				// event arrived.
				needRefresh = false;
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public String title() {
		return "留言";
	}

	@Override
	public void onClick(View view) {
	}

	@Override
	public void onDestroy() {
		// Unregisters before super.onDestroy, so events stop reaching the finished screen.
		EventBus.getDefault().unregister(this);
		super.onDestroy();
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
