package com.norletia.picqas;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.norletia.base.BaseFragmentActivity;
import com.norletia.net.CheckHttpUtil;
import com.norletia.picqas.adapter.ExerciseBookTeacherDetailAdapter;
import com.norletia.picqas.adapter.TeacherChoiceAdpter;
import com.norletia.picqas.api.AudioApi;
import com.norletia.picqas.api.BaseApi;
import com.norletia.picqas.api.XxbMemberApi;
import com.norletia.picqas.fragment.AnswerFragment;
import com.norletia.picqas.model.QuestionMoreMediasResult;
import com.norletia.picqas.prefs.PrefAppStore;
import com.norletia.picqas.util.Utils;
import com.norletia.util.AppUtils;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.umeng.analytics.MobclickAgent;

public class MoreMediasActivity extends BaseFragmentActivity {

	private PullToRefreshListView mListView;
	private boolean isRefreshing = false;
	private int pageNo = 1;
	private TeacherChoiceAdpter mAdapter;

	private Context ctx;
	public static final int REQ_PAY_AUDIO_LOGIN = 3;
	public static int BUY_SUC = 1001;
	private String mQuestionId;
	private String json;
	private String mImageId;
	private String buyText;
	private final String otherMedia = "其他讲解";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_more_medias);
		this.ctx = this;
		mListView = (PullToRefreshListView) findViewById(R.id.lv_teacher_choice);
		Intent intent = getIntent();
		mImageId = intent.getStringExtra("image_id");
		mQuestionId = intent.getStringExtra("question_id");
		json = intent.getStringExtra("json");
		if (!TextUtils.isEmpty(json)) {
			if (json.contains("[") && json.contains("]")) {
				json = json.replace("[", "").replace("]", "");
			}
			if (!TextUtils.isEmpty(json))
				json = json.replace("\"", "");
		}
		int mediaoCount = intent.getIntExtra("mediaoCount", 0);
		String title = otherMedia + "(" + mediaoCount + ")";
		mTitleTv.setText(title);

		mListView.setMode(PullToRefreshBase.Mode.BOTH);
		mListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
			@Override
			public void onPullDownToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				if (!CheckHttpUtil.isNetworkConnected(ctx)) {
					Toast.makeText(ctx, "没有网络了，检查一下吧！", Toast.LENGTH_SHORT)
							.show();
					mListView.postDelayed(new Runnable() {

						@Override
						public void run() {
							mListView.onRefreshComplete();
						}
					}, 100);
					return;
				}
				if (!isRefreshing) {
					isRefreshing = true;
					pageNo = 1;
					getMoreMedias(mQuestionId, json, pageNo, 20);
				}
			}

			@Override
			public void onPullUpToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				getNextPageData();
			}
		});

		mListView.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {
			@Override
			public void onLastItemVisible() {
				getNextPageData();
			}
		});

		pageNo = 1;
		isRefreshing = true;

		getMoreMedias(mQuestionId, json, pageNo, 20);
	}

	private void getNextPageData() {
		if (!CheckHttpUtil.isNetworkConnected(this)) {
			Toast.makeText(this, "没有网络了，检查一下吧！", Toast.LENGTH_SHORT).show();
			mListView.postDelayed(new Runnable() {

				@Override
				public void run() {
					mListView.onRefreshComplete();
				}
			}, 100);

			return;
		}
		if (mAdapter == null || mAdapter.getCount() == 0) {
			if (!isRefreshing) {
				isRefreshing = true;
				pageNo = 1;
				getMoreMedias(mQuestionId, json, pageNo, 20);
			}
			return;
		}
		if (!isRefreshing) {
			isRefreshing = true;
			getMoreMedias(mQuestionId, json, pageNo, 20);
		}
	}

	public String getBuyText() {
		return buyText;
	}

	private void useProduct(Context context, String mediaId,
			AnswerFragment.ICanUseProduct callback) {
		XxbMemberApi useProductApi = new XxbMemberApi(context);
		useProductApi.setAPIListener(new BaseApi.APIListener() {

			@Override
			public void onSuccess(Object data) {
				if (callback != null) {
					callback.canUseProduct();
				}
			}

			@Override
			public void onFailed(Object data) {
				if (callback != null) {
					callback.canNotUseProduct();
				}
			}
		});

		if (!Utils.isFastDoubleClick()) {
			int type = 1;
			useProductApi.useProduct(mediaId, type, true);
		}

	}

	private void getMoreMedias(String question_id, String json_ids, int offset,
			int limit) {
		AudioApi audioApi = new AudioApi(ctx);
		audioApi.setAPIListener(new BaseApi.APIListener() {

			@Override
			public void onSuccess(Object data) {
				isRefreshing = false;
				mListView.onRefreshComplete();
				if (data instanceof QuestionMoreMediasResult) {
					mListView.onRefreshComplete();
					QuestionMoreMediasResult result = (QuestionMoreMediasResult) data;

					if (result.result == null
							|| result.result.audios == null
							|| result.result.audios.size() == 0) {

						// 如果未获取到讲解或者为末页
						if (offset == 1) {
							// 如果是第一页
							if (mAdapter != null) {
								// 如果已经绑定了mAdapter了,则直接修改listdata
								// ,清空列表数据动作只在第一页触发;
								mAdapter.getMediaList().clear();
								mAdapter.notifyDataSetChanged();
							}
						}
						return;
					}

					if (result.result != null && offset == 1) {
						int count = result.result.total;
						String title = otherMedia + "(" + count + ")";
						mTitleTv.setText(title);
					}

					if (mAdapter == null) {
						mAdapter = new TeacherChoiceAdpter(ctx,
								result.result.audios);
						mListView.setAdapter(mAdapter);

						ItemClick e = new ItemClick();
						mListView.setOnItemClickListener(e);
					} else {
						if (offset == 1) {
							mAdapter.getMediaList().clear();
						}
						mAdapter.getMediaList().addAll(result.result.audios);
					}
					mAdapter.notifyDataSetChanged();
					pageNo++;
				}
			}

			@Override
			public void onFailed(Object data) {
				mListView.onRefreshComplete();
				isRefreshing = false;
			}
		});

		audioApi.getMoreMedias(question_id, json_ids, offset, limit);
	}

	public void openMyFollowedTeacher(View v) {
		Intent intent = new Intent(this, RequestTeacherActivity.class);
		intent.putExtra("image_id", mImageId);
		intent.putExtra("question_id", mQuestionId);
		startActivity(intent);
	}

	@Override
	public String title() {
		return otherMedia;
	}

	@Override
	public boolean isBackBtnShow() {
		return false;
	}

	@Override
	public void onLeftClicked() {
	}

	@Override
	public int leftBtnRes() {
		return 0;
	}

	@Override
	public int rightBtnRes() {
		return R.drawable.ic_cancel_unpressed;
	}

	@Override
	public int rightBtnClickRes() {
		return R.drawable.ic_cancel_pressed;
	}

	@Override
	public void onRightClicked() {
		finish();
		super.onRightClicked();
	}

	public class ItemClick implements AdapterView.OnItemClickListener {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			if (!PrefAppStore.getUserLogin(ctx)) {
				AppUtils.startLoginSimple(ctx, true);
				return;
			}
			Object object = mAdapter.getItem(position - 1);

			if (object instanceof QuestionMoreMediasResult.MediaModel) {
				QuestionMoreMediasResult.MediaModel media = (QuestionMoreMediasResult.MediaModel) object;

				final String mediaId = media.id;
				int price = media.gold;
				buyText = media.media_text;

				if (Utils.isXxbMember(ctx)) {
					useProduct(ctx, mediaId, new AnswerFragment.ICanUseProduct() {

						@Override
						public void canUseProduct() {
							MoreMediasActivity.this.setResult(BUY_SUC);
							AppUtils.showTextToast(ctx,
									"购买成功");
							finish();
						}

						@Override
						public void canNotUseProduct() {

						}
					});

				} else {
					price = price / 10;

					Utils.doBuy(MoreMediasActivity.this, price, 1,
							REQ_PAY_AUDIO_LOGIN, 4, new ExerciseBookTeacherDetailAdapter.BuyListener() {

								@Override
								public void onBuyOk() {
									MoreMediasActivity.this.setResult(BUY_SUC);
									AppUtils.showTextToast(
											MoreMediasActivity.this, "购买成功");
									finish();
								}
							}, mediaId);
				}
			}

		}
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case 1:
			Utils.handleChargeResult(this, 1, resultCode, data);
			break;
		default:
			break;
		}
	}

}
