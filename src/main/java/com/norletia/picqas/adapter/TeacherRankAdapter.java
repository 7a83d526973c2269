/*
 * Shows a ranked list of teachers held in the result list of a RecommendTeachers model, which
 * backs the count, item and row lookups. getView reuses rows through a ViewHolder tag, colors and
 * medals the first three positions, and fills in avatar, name, subjects, grades and follower
 * count. The follow button first checks the network and then the login. It then marks the item as
 * followed, redraws the list, shows a dialog and sends updateTeacherFollow, undoing the mark if
 * the request fails. Tapping a row opens the teacher detail screen for a result.
 */
package com.norletia.picqas.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.norletia.picqas.EDUApplication;
import com.norletia.picqas.R;
import com.norletia.picqas.activity.TeacherDetailNewActivity;
import com.norletia.picqas.api.BaseApi;
import com.norletia.picqas.api.TeacherApi;
import com.norletia.picqas.model.RecommendTeacherItem;
import com.norletia.picqas.model.RecommendTeachers;
import com.norletia.picqas.prefs.PrefAppStore;
import com.norletia.picqas.widget.PubllishDynamicDialog;
import com.norletia.util.AppUtils;
import com.evmera.net.NetworkUtil;
import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * Also implements BaseApi.APIListener, and the follow request's listener forwards both success and
 * failure to this adapter's own onSuccess and onFailed.
 */
public class TeacherRankAdapter extends BaseAdapter
		implements AdapterView.OnItemClickListener, BaseApi.APIListener {

	private Context mContext = null;
	private LayoutInflater inflater = null;
	/**
	 * Shared with the caller, because getTeacherListModel and clearData act on this same object.
	 * It and its result list must be non-null, since getCount, getItem and getView read them
	 * without checks.
	 */
	private RecommendTeachers models;
	/**
	 * The first, second and third constants are zero-based list positions, and only these three
	 * positions get a medal.
	 */
	private final int first = 0;
	private final int second = 1;
	private final int third = 2;

	@SuppressWarnings("deprecation")
	public View getView(final int position, View convertView, ViewGroup parent) {
		final ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			// Runs only when there is no row to recycle. Inflating with a null parent lets the
			// list attach the view itself.
			convertView = inflater.inflate(R.layout.teacher_rank_item, null);
			holder.number = (TextView) convertView.findViewById(R.id.number);
			holder.nameTv = (TextView) convertView.findViewById(R.id.teacher_name);
			holder.subjectTv = (TextView) convertView.findViewById(R.id.tv_sicence);
			holder.gradeTv = (TextView) convertView.findViewById(R.id.tv_grade);
			holder.totalFollowedTv = (TextView) convertView.findViewById(R.id.tv_attention_count);
			holder.goldIv = (ImageView) convertView.findViewById(R.id.ic_gold_lable);
			holder.photoIv = (ImageView) convertView.findViewById(R.id.user_image);
			holder.orgnizationIv = (ImageView) convertView.findViewById(R.id.organization_lable);
			holder.followBtn = (Button) convertView.findViewById(R.id.btn_attention);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// position indexes the result list directly, so the list must not shrink between getCount
		// and this call.
		final RecommendTeacherItem item = models.result.get(position);
		//设置下标
		holder.number.setText(item.id + "");
		// Position 0 gets gold, 1 silver and 2 bronze, all with color Y3. Position 3 and later get
		// G3 and a hidden medal. The else branch must hide the medal because a recycled top-three
		// row would otherwise keep it.
		if (position == first) {
			holder.number.setTextColor(mContext.getResources().getColor(R.color.Y3));
			holder.goldIv.setBackgroundResource(R.drawable.ic_gold_meda);
			holder.goldIv.setVisibility(View.VISIBLE);
		} else if (position == second) {
			holder.number.setTextColor(mContext.getResources().getColor(R.color.Y3));
			holder.goldIv.setBackgroundResource(R.drawable.ic_silver_medal);
			holder.goldIv.setVisibility(View.VISIBLE);
		} else if (position == third) {
			holder.number.setTextColor(mContext.getResources().getColor(R.color.Y3));
			holder.goldIv.setBackgroundResource(R.drawable.ic_bronze_medal);
			holder.goldIv.setVisibility(View.VISIBLE);

		} else {
			holder.number.setTextColor(mContext.getResources().getColor(R.color.G3));
			holder.goldIv.setVisibility(View.GONE);
		}
		ImageLoader.getInstance().displayImage(item.avatarUrl,
				holder.photoIv, EDUApplication.options_Teacher, null);
		// An empty or null nick writes an empty string, so a recycled row does not keep the
		// previous teacher's name.
		if (!TextUtils.isEmpty(item.nick)) {
			holder.nameTv.setText(item.nick);
		} else {
			holder.nameTv.setText("");
		}
		holder.gradeTv.setText(item.grades);
		holder.subjectTv.setText(item.subjects);
		holder.totalFollowedTv.setText(item.followedNum + "");
		holder.followBtn.setVisibility(View.VISIBLE);
		// The label, text color and border are chosen again from isFollowed on each bind. Recycled
		// buttons therefore always match the current item.
		if (item.isFollowed) {
			holder.followBtn.setText("已关注");
			holder.followBtn.setTextColor(mContext.getResources().getColor(R.color.bg_color));
			holder.followBtn.setBackgroundResource(R.drawable.radius_grays_border);
		} else {
			holder.followBtn.setText("+关注");
			holder.followBtn.setTextColor(mContext.getResources().getColor(R.color.b1));
			holder.followBtn.setBackgroundResource(R.drawable.radius_blues_border);
		}
		// A new listener is attached on each bind and captures this row's position and item.
		// Tapping an already-followed teacher does nothing.
		holder.followBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!NetworkUtil.isNetworkAvailable(mContext)) {
					AppUtils.showTextToast(mContext, "没有网络了，检查一下吧！");
					return;
				}
				if (PrefAppStore.getUserLogin(mContext)) {
					if (!item.isFollowed) {
						// The flag is set and the list redrawn before the request is sent. It is
						// cleared again if the request fails.
						models.result.get(position).isFollowed = true;
						TeacherRankAdapter.this.notifyDataSetChanged();
						String contents = "保存到“学习圈-我的老师”";
						// The dialog receives 52 and the teacher id, and its confirm callback does
						// nothing. It is shown before the request is sent.
						PubllishDynamicDialog dialog = new PubllishDynamicDialog(
								mContext, 52,
								item.teacherId, "关注成功", contents,
								new PubllishDynamicDialog.PubllishDynamicDialogListener() {
									
									@Override
									public void confirm() {
										
									}
								});
						dialog.show();
						TeacherApi api = new TeacherApi(mContext);
						api.setAPIListener(new BaseApi.APIListener() {
							@Override
							public void onSuccess(Object data) {
								TeacherRankAdapter.this.onSuccess(data);
							}

							@Override
							public void onFailed(Object data) {
								// Clears the flag on the item object read at bind time, then
								// redraws so the button returns to its unfollowed style before the
								// failure is forwarded.
								item.isFollowed = false;
								TeacherRankAdapter.this.notifyDataSetChanged();
								TeacherRankAdapter.this.onFailed(data);
							}
						});
						api.updateTeacherFollow(item.teacherId, 1);
					}
				} else {
					AppUtils.startLoginActivity(mContext);
					return;
				}
			}
		});
		// The organization label is shown or hidden on each bind for the same recycling reason as
		// the medal.
		if (item.isOrg) {
			holder.orgnizationIv.setVisibility(View.VISIBLE);
		} else {
			holder.orgnizationIv.setVisibility(View.GONE);
		}
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				doReadTeacherDetail(item.teacherId);
			}
		});
		return convertView;
	}

	/**
	 * Empties the shared result list but does not call notifyDataSetChanged, so the caller must do
	 * that before the list redraws.
	 */
	public void clearData() {
		models.result.clear();
	}

	class ViewHolder {
		public TextView number;
		public TextView nameTv;
		public TextView subjectTv;
		public TextView gradeTv;
		public TextView totalFollowedTv;
		public ImageView goldIv;
		public ImageView photoIv;
		public ImageView orgnizationIv;
		public Button followBtn;
	}

	public TeacherRankAdapter(Context context, RecommendTeachers model) {
		this.mContext = context;
		inflater = LayoutInflater.from(context);
		models = model;
	}

	public int getCount() {
		return models.result.size();
	}

	public Object getItem(int position) {
		return models.result.get(position);
	}

	/**
	 * The item id is just the row position, so it changes whenever items shift.
	 */
	public long getItemId(int position) {
		return position;
	}

	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {

	}

	public RecommendTeachers getTeacherListModel() {
		return models;
	}

	/**
	 * Casts the context to Activity, so the adapter must be built with an Activity for row taps to
	 * work. Request code 103 reaches that Activity's onActivityResult.
	 */
	private void doReadTeacherDetail(String teacherId) {
		Intent intent = new Intent(mContext, TeacherDetailNewActivity.class);
		intent.putExtra("teacher_id", teacherId);
		((Activity) mContext).startActivityForResult(intent, 103);
	}

	@Override
	public void onSuccess(Object data) {

	}

	@Override
	public void onFailed(Object data) {
		
	}

}
