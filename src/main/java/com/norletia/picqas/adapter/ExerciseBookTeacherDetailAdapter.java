/*
 * Lists a teacher's exercise books and spot question sets in one of three modes set at
 * construction, with rows that show ratings, buy buttons and evaluation text. A member in
 * TYPE_EXERCISE_IN_XXB_MEMBER mode gets a compact row from my_subject_book_item; every other case
 * uses subject_book_item with a buy button. Both layouts share one ViewHolder class, and a null
 * field in a recycled holder tells getView the row was built by the other layout. A purchase runs
 * through Utils.doBuy and a BuyListener that follows the teacher, marks the item bought and
 * redraws. updateHasEvaluateData records a new evaluation on the matching item.
 */
package com.norletia.picqas.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.res.ColorStateList;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norletia.picqas.ExerciseBookDetailActivity;
import com.norletia.picqas.R;
import com.norletia.picqas.SpotQuestionDetailActivity;
import com.norletia.picqas.api.BaseApi;
import com.norletia.picqas.api.TeacherApi;
import com.norletia.picqas.event.UpdateFocusEvent;
import com.norletia.picqas.model.BdExerciseBookItem;
import com.norletia.picqas.util.Utils;
import com.norletia.picqas.widget.PubllishDynamicDialog;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;

/**
 * 教师详情习题册适配器
 * 
 */
public class ExerciseBookTeacherDetailAdapter extends BaseAdapter {

	private LayoutInflater inflater = null;

	Context mContext;

	/**
	 * Member flag read in the constructor and again in getData. getView and the buy click both
	 * read it.
	 */
	private boolean mIsXxbMember = false;

	private ArrayList<BdExerciseBookItem> exercises;

    /**
     * Display modes passed to the constructor. They decide the layout, the divider lines, the
     * price text, which bought field is read, and the flag passed to the detail screens.
     */
    public static final int TYPE_EXERCISE_OF_TEACHER = 0;
	public static final int TYPE_EXERCISE_IN_TEACHER_DETAIL = 1;
    public static final int TYPE_EXERCISE_IN_XXB_MEMBER = 2;

	private int mType = TYPE_EXERCISE_OF_TEACHER;

	public ExerciseBookTeacherDetailAdapter(Context context, int type) {
		inflater = LayoutInflater.from(context);
		this
		.mContext = context;

		mIsXxbMember = Utils.isXxbMember(this.mContext);
		this.mType = type;
	}

	/**
	 * Replaces the list without notifying, so call notifyDataSetChanged afterwards.
	 */
	public void setData(ArrayList<BdExerciseBookItem> list) {
		this.exercises = list;
	}
	
	/**
	 * Appends into the current list object, which is the one handed to setData or to the first
	 * addDataList, so the caller's list changes too. With no list yet, the given one is used as
	 * is.
	 */
	public void addDataList(ArrayList<BdExerciseBookItem> list) {
		if(exercises!=null) {
			exercises.addAll(list);
		}else {
			exercises = list;
		}
	}

	public ArrayList<BdExerciseBookItem> getData() {
		mIsXxbMember = Utils.isXxbMember(mContext);
		return exercises;
	}

	@Override
	public int getCount() {
		// A null list counts as empty. getItem and getView have no such check and are only reached
		// for positions below this count.
		return null != exercises ? exercises.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return exercises.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		// The compact row is used only when the mode is the member mode and the user is also a
		// member. A non-member in member mode falls through to the buy row.
		if (mType == TYPE_EXERCISE_IN_XXB_MEMBER && mIsXxbMember) {
		    ViewHolder viewHolder;
            // Both layouts share ViewHolder. A recycled holder whose tv_title is null was built by
            // the other branch, so the layout is inflated again rather than reused.
            if (convertView == null || ((ViewHolder) convertView.getTag()).tv_title == null) {
                convertView = inflater.inflate(R.layout.my_subject_book_item, null);
                viewHolder = new ViewHolder();
                viewHolder.tv_title = (TextView) convertView.findViewById(R.id.tv_lable);
                viewHolder.labelIv = (ImageView) convertView.findViewById(R.id.iv_icon);
                viewHolder.tv_count = (TextView) convertView.findViewById(R.id.tv_count);
                viewHolder.tv_evaluate = (TextView) convertView.findViewById(R.id.tv_evaluate);
                viewHolder.rl_item_content = (RelativeLayout) convertView.findViewById(R.id.rl_item_content);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }

            final BdExerciseBookItem item = exercises.get(position);

            // item type 2 opens the spot question detail, other types the exercise book detail
            if (item.type == 2) {
                viewHolder.labelIv.setBackgroundResource(R.drawable.icon_smallya);
            } else if (item.type == 1) {
                viewHolder.labelIv.setBackgroundResource(R.drawable.ic_subject_label);
            } else if (item.type == 0) {
                viewHolder.labelIv.setBackgroundResource(R.drawable.ic_subject_label);
            }
            viewHolder.tv_title.setText(item.name);
            viewHolder.tv_count.setText(item.countAudio+"道题");
            String evaluateText = "";
            viewHolder.tv_evaluate.setText("");
            if(item.studentComment != null) {
                String content = item.studentComment.comment;
                // Comment type 0 shows the not-evaluated text. Types 1, 2 and 3 build the good,
                // middle or bad label through Utils.getEvaluateString with the comment content.
                // Any other type leaves the text empty.
                switch (item.studentComment.type) {
                    case 0:
                        evaluateText = "未评价";
                        break;
                    case 1:
                        evaluateText = Utils.getEvaluateString(content, "已好评");
                        break;
                    case 2:
                        evaluateText = Utils.getEvaluateString(content, "已中评");
                        break;
                    case 3:
                        evaluateText = Utils.getEvaluateString(content, "已差评");
                        break;

                    default:
                        break;
                }
            } else {
                // An item with no studentComment shows the not-evaluated text.
                evaluateText = "未评价";
            }
            viewHolder.tv_evaluate.setText(evaluateText);
            // In this compact row the detail screens are opened with false as the last argument.
            viewHolder.rl_item_content.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    if(item.type == 2) {
                        SpotQuestionDetailActivity.openSpotQuestionDetailActivity((Activity)mContext, item.id, false);
                    } else {
                        ExerciseBookDetailActivity.openExerciseBookDetailActivity((Activity)mContext, item.id, false);
                    }
                }
            });
        } else {
            ViewHolder viewHolder;
            // Same layout check as above, using titleTv, which only the subject_book_item branch
            // fills.
            if (convertView == null || ((ViewHolder) convertView.getTag()).titleTv == null) {
                convertView = inflater.inflate(R.layout.subject_book_item, null);
                viewHolder = new ViewHolder();
                viewHolder.evaluateTv = (TextView) convertView.findViewById(R.id.tv_evaluate);
                viewHolder.titleTv = (TextView) convertView.findViewById(R.id.tv_title);
                viewHolder.buyTv = (TextView) convertView.findViewById(R.id.btn_buy);
                viewHolder.labelIv = (ImageView) convertView.findViewById(R.id.ic_label);
                viewHolder.rl_item_content = (RelativeLayout) convertView.findViewById(R.id.rl_item_content);
                viewHolder.tv_price = (TextView) convertView.findViewById(R.id.tv_price);
                viewHolder.tv_bad_judge = (TextView)convertView.findViewById(R.id.tv_bad_judge);
                viewHolder.tv_soso_judge = (TextView)convertView.findViewById(R.id.tv_soso_judge);
                viewHolder.tv_good_judge = (TextView)convertView.findViewById(R.id.tv_good_judge);
                viewHolder.goodLayout = (LinearLayout)convertView.findViewById(R.id.layout_good_judge);
                viewHolder.sosoLayout = (LinearLayout)convertView.findViewById(R.id.layout_soso_judge);
                viewHolder.badLayout = (LinearLayout)convertView.findViewById(R.id.layout_bad_judge);
                viewHolder.evaluate_mydivider = convertView.findViewById(R.id.evaluate_mydivider);
                viewHolder.bottom_line = convertView.findViewById(R.id.bottom_line);
                viewHolder.bottom_line_short = convertView.findViewById(R.id.bottom_line_short);
                viewHolder.commentTv = (TextView)convertView.findViewById(R.id.tv_no_comment);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }

            final BdExerciseBookItem item = exercises.get(position);

            viewHolder.titleTv.setText(item.name);

            // In teacher detail mode the last row drops both lines and the others show only the
            // short line; other modes show the full line. Both views are set each time so recycled
            // rows stay correct. For example, with 5 items, position 4 shows no line.
            if (mType == TYPE_EXERCISE_IN_TEACHER_DETAIL) {
                if (position == getCount() - 1) {
                    viewHolder.bottom_line_short.setVisibility(View.GONE);
                    viewHolder.bottom_line.setVisibility(View.GONE);
                } else {
                    viewHolder.bottom_line_short.setVisibility(View.VISIBLE);
                    viewHolder.bottom_line.setVisibility(View.GONE);
                }

                if (item.type == 2) {
                    viewHolder.labelIv.setBackgroundResource(R.drawable.icon_smallya);
                } else if (item.type == 1) {
                    viewHolder.labelIv.setBackgroundResource(R.drawable.ic_subject_label);
                } else if (item.type == 0) {
                    viewHolder.labelIv.setBackgroundResource(R.drawable.ic_subject_label);
                }
            } else {
                viewHolder.bottom_line_short.setVisibility(View.GONE);
                viewHolder.bottom_line.setVisibility(View.VISIBLE);
            }
            // This branch is in member mode only for non-members, and it shows the price divided
            // by 100, so 2500 becomes 25. Other modes show the question count.
            if (mType == TYPE_EXERCISE_IN_XXB_MEMBER) {
                viewHolder.tv_price.setText("¥ " + item.price / 100);
            } else {
                viewHolder.tv_price.setText(item.countAudio + "道题");
            }

            // With no ratings the placeholder is shown; otherwise the three counts are filled in.
            if(item.goodCounts + item.badCounts + item.midCounts == 0) {
                viewHolder.goodLayout.setVisibility(View.GONE);
                viewHolder.sosoLayout.setVisibility(View.GONE);
                viewHolder.badLayout.setVisibility(View.GONE);
                viewHolder.commentTv.setVisibility(View.VISIBLE);
                viewHolder.commentTv.setText(R.string.exercise_no_comment_for_now);
            }else {
                viewHolder.commentTv.setVisibility(View.GONE);
                viewHolder.goodLayout.setVisibility(View.VISIBLE);
                viewHolder.tv_good_judge.setText(""+item.goodCounts);

                viewHolder.sosoLayout.setVisibility(View.VISIBLE);
                viewHolder.tv_soso_judge.setText(""+item.midCounts);

                viewHolder.badLayout.setVisibility(View.VISIBLE);
                viewHolder.tv_bad_judge.setText(""+item.badCounts);
            }
            // After the branch, the middle and bad layouts are hidden in every case, leaving the
            // good count and the divider.
            viewHolder.sosoLayout.setVisibility(View.GONE);
            viewHolder.badLayout.setVisibility(View.GONE);
            viewHolder.evaluate_mydivider.setVisibility(View.VISIBLE);
			boolean buyStatus = false;

			// Teacher modes keep the bought state in buyStatus and member mode keeps it in isBuy.
			// onBuyOk writes the same field, so the row and this check agree.
			if(mType == TYPE_EXERCISE_IN_TEACHER_DETAIL || mType == TYPE_EXERCISE_OF_TEACHER) {
				buyStatus = item.buyStatus;
			}else {
				buyStatus = item.isBuy;
			}
			final ViewHolder vh = viewHolder;
			// A bought item gets the unpressed style and is made not clickable, so taps do not
			// reach a listener left from an earlier bind of this recycled view.
			if (buyStatus) {
				ColorStateList csl = mContext.getResources()
						.getColorStateList(R.color.text_color_unpress);
				viewHolder.buyTv.setBackgroundResource(R.drawable.textview_unpress);
				viewHolder.buyTv.setTextColor(csl);
				viewHolder.buyTv.setText("已购买");
				viewHolder.buyTv.setClickable(false);
				
			} else {
				//buy
				ColorStateList csl = mContext.getResources()
						.getColorStateList(R.color.text_color_press);
				viewHolder.buyTv.setBackgroundResource(R.drawable.textview_style);
				viewHolder.buyTv.setTextColor(csl);
				// Clickable is set back to true for rows recycled from a bought item.
				viewHolder.buyTv.setClickable(true);
				// The label order is member first, then free (isFree 1), then the price divided by
				// 100 with a buy suffix.
				if(mIsXxbMember) {
					viewHolder.buyTv.setText("会员免费");
				
				}else {
					if (item.isFree == 1) {
						viewHolder.buyTv
								.setText(R.string.exercise_book_limited_free);
		
					} else {
						viewHolder.buyTv.setText("¥"+item.price/100+ " 购买");
					}
				}
				viewHolder.buyTv.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {

						// Members skip payment and open the detail screen directly, choosing the
						// screen by item type.
						if (mIsXxbMember) {
							//open to see
							if(item.type == 2) {
								SpotQuestionDetailActivity.openSpotQuestionDetailActivity((Activity)mContext, item.id, false);
							}else {
								ExerciseBookDetailActivity.openExerciseBookDetailActivity((Activity)mContext, item.id, false);
							}
						}else {
							// Free items are paid at 0; otherwise price is divided by 100, so 2500
							// gives 25.
							int payPrice = item.isFree == 1 ? 0 : item.price / 100;
							BuyListener listener = new BuyListener() {

								@Override
								public void onBuyOk() {

									// On success the teacher is followed, the bought field for
									// this mode is set and the list is redrawn. A dialog is then
									// shown whose confirm does nothing.
									focusTeacher(item.teacherId);
									if(mType == TYPE_EXERCISE_IN_TEACHER_DETAIL || mType == TYPE_EXERCISE_OF_TEACHER) {
										item.buyStatus = true;
									}else {
										item.isBuy = true;
									}
									vh.buyTv.setClickable(false);
									notifyDataSetChanged();
									new PubllishDynamicDialog(mContext, 53, item.id, "购买成功", "保存到“讲解宝典”", new PubllishDynamicDialog.PubllishDynamicDialogListener() {
										
										@Override
										public void confirm() {
										}
									}).show();

								}
								
								
							};
							// Utils.doBuy receives the activity, the amount, three fixed numbers,
							// the listener and the item id. mContext must be an Activity for this
							// cast to succeed.
							Utils.doBuy((Activity) mContext, payPrice, 1, 3, 3, listener, item.id);
						}
						
					}
				});
			}
			viewHolder.rl_item_content.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Member mode opens the detail screens with false as the last argument and
					// other modes with true; type 2 picks the spot question screen.
					if(mType == TYPE_EXERCISE_IN_XXB_MEMBER) {
						if(item.type == 2) {
							SpotQuestionDetailActivity.openSpotQuestionDetailActivity((Activity)mContext, item.id, false);
						}else {
							ExerciseBookDetailActivity.openExerciseBookDetailActivity((Activity)mContext, item.id, false);
						}
					}else {
						if(item.type == 2) {
							SpotQuestionDetailActivity.openSpotQuestionDetailActivity((Activity)mContext, item.id, true);
						}else {
							ExerciseBookDetailActivity.openExerciseBookDetailActivity((Activity)mContext, item.id, true);
						}
					}
				}
			});
        }

		return convertView;
	}

	/**
	 * Sets the comment and type on each item whose id matches, creating the StudentComment if it
	 * is missing, and adds one to a count: type 1 to good, 2 to middle, any other value to bad.
	 * For example, type 3 on an item with 4 bad ratings leaves 5. The list is redrawn after each
	 * match, and a null exerciseSetId throws.
	 */
	public void updateHasEvaluateData(String exerciseSetId , int evaluateType, String content) {
		for(int i=0;i<exercises.size();i++) {
			BdExerciseBookItem item = exercises.get(i);
			if(exerciseSetId.equals(item.id)) {
                if(item.studentComment == null) {
                    item.studentComment = item.new StudentComment();
                }
                item.studentComment.comment = content;
                item.studentComment.type = evaluateType;
                if(evaluateType==1) {
                    item.goodCounts += 1;
                }else if(evaluateType == 2) {
                    item.midCounts += 1;
                }else
                    item.badCounts += 1;
				notifyDataSetChanged();
			}
		}
	}
	
	/**
	 * Fields for both layouts. Each getView branch fills only its own set and leaves the others
	 * null, and the recycling check relies on that.
	 */
	class ViewHolder {
	    TextView tv_title;
	    ImageView labelIv;
	    TextView tv_count;
	    TextView tv_evaluate;
        RelativeLayout rl_item_content;
	    
		TextView titleTv;
		TextView evaluateTv;
		TextView buyTv;
		TextView exerciseNumTv;
		TextView tv_price;
		TextView tv_good_judge;
		TextView tv_bad_judge;
		TextView tv_soso_judge;
		LinearLayout goodLayout;
		LinearLayout sosoLayout;
		LinearLayout badLayout;
		TextView commentTv;
		View bottom_line;
		View bottom_line_short;
        View evaluate_mydivider;
	}

	/**
	 * Callback that Utils.doBuy runs after a purchase succeeds.
	 */
	public interface BuyListener {
		public void onBuyOk();
	}
	
	/**
	 * Sends a follow request with 1 for the teacher. Success posts UpdateFocusEvent on the default
	 * EventBus for its subscribers, and failure is ignored.
	 */
	private void focusTeacher(String teacherId) {
		TeacherApi api = new TeacherApi(mContext);
		api.setAPIListener(new BaseApi.APIListener() {
			
			@Override
			public void onSuccess(Object obj) {
				EventBus.getDefault().post(new UpdateFocusEvent());
			}

			@Override
			public void onFailed(Object obj) {
				
			}
		});
		api.updateTeacherFollow(teacherId, 1);
	}
	
}
