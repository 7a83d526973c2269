/*
 * Backs a list of user rows whose content depends on fragmentType. Types 0, 1 and 2 draw
 * WhoAddItem entries from friendList, and type 3 draws RankListItem entries from
 * learnCircleFriendList. getView reuses a row or inflates one through newView, and bindView then
 * sends it to the display method for the current type. In type 0, tapping the accept button sends
 * the row's request id through a RankListAPI built on first use and records the tapped row in
 * choosePosition. When onSuccess receives a ReceiveFriendRequestModel, it reads that row's user,
 * posts an AddFriendSuccessEvent and shows a dialog.
 */
package com.norletia.picqas.adapter;

import android.content.Context;
import android.content.res.ColorStateList;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norletia.picqas.MyDynamicActivity;
import com.norletia.picqas.R;
import com.norletia.picqas.api.BaseApi;
import com.norletia.picqas.api.RankListAPI;
import com.norletia.picqas.event.AddFriendSuccessEvent;
import com.norletia.picqas.model.RankListItem;
import com.norletia.picqas.model.ReceiveFriendRequestModel;
import com.norletia.picqas.model.WhoAddItem;
import com.norletia.picqas.util.DateUtils;
import com.norletia.picqas.util.DisplayImageOptionsUtil;
import com.norletia.picqas.util.StringUtils;
import com.norletia.picqas.util.Utils;
import com.norletia.picqas.widget.PubllishDynamicDialog;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.tencent.utils.i;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Date;

public class FindFriendListAdapter extends BaseAdapter implements BaseApi.APIListener{
    private Context mContext;
    private LayoutInflater inflater = null;
    private ArrayList<WhoAddItem> friendList;
    private ArrayList<RankListItem> learnCircleFriendList;
    /**
     * Set once in the constructor; it picks both the list that getCount sizes and the display
     * method that bindView calls.
     */
    private int fragmentType;
    private RankListAPI rankListAPI;
    /**
     * Index of the row whose accept button was tapped last; onSuccess looks the user up at this
     * index in friendList.
     */
    private int choosePosition;
    /**
     * Overwritten with the user id of every row that displayFindFriendItem draws, and again in
     * onSuccess with the chosen row's id before that id goes to the dialog.
     */
    private String studentId;


    public FindFriendListAdapter(Context context, int fragmentType){
        mContext = context;
        // With a null context inflater stays null, and newView then has nothing to inflate with.
        if (context != null) {
            inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }
        this.fragmentType = fragmentType;
    }

    public void setFriendList(ArrayList<WhoAddItem> list){
        // Keeps the caller's list by reference, so later addFriendList calls append into that same
        // object.
        this.friendList = list;
    }

    /**
     * Clears every entry of friendList, not only the last one; a null or already empty list is
     * left as it is.
     */
    public void deleteLast() {
        if (friendList == null || friendList.size() == 0) {
            return;
        }
        friendList.clear();
    }
    public void setLearnCircleFriendList(ArrayList<RankListItem> list){
        this.learnCircleFriendList = list;
    }
    /**
     * Appends a page of items; when no list exists yet, the given list itself becomes the backing
     * list and later pages are added into it.
     */
    public void addLearnCircleFriendList(ArrayList<RankListItem> list){
        if (learnCircleFriendList != null) {
            learnCircleFriendList.addAll(list);
        } else {
            this.learnCircleFriendList = list;
        }
    }

    public ArrayList<RankListItem> getLearnCircleFriendList(){
        return learnCircleFriendList;
    }

    public void addFriendList(ArrayList<WhoAddItem> list){
        if(friendList != null){
            friendList.addAll(list);
        }else{
            this.friendList = list;
        }
    }
    public ArrayList<WhoAddItem> getFriendList(){
        return friendList;
    }

    @Override
    public int getCount() {
        // Types 0 to 2 count friendList and type 3 counts learnCircleFriendList; any other type,
        // or a null list, gives 0 rows.
        int count = 0;
        switch (fragmentType){
            case 0:
            case 1:
            case 2:
                count = friendList != null ? friendList.size() : 0;
                break;
            case 3:
                count = learnCircleFriendList != null ? learnCircleFriendList.size() : 0;
                break;
        }

        return count;
    }

    @Override
    public Object getItem(int position) {
        // Returns null for every position; rows read their data straight from the lists by index
        // in bindView.
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    public View newView(ViewGroup parent){
        // Inflates without attaching to parent and stores a ViewHolder as the tag, so bindView
        // reaches every child view without another lookup.
        View v = inflater.inflate(R.layout.find_friend_item, null);
        ViewHolder vh = new ViewHolder();
        v.setTag(vh);
        vh.other_layout = (RelativeLayout) v.findViewById(R.id.other_layout);
        vh.body_layout = (RelativeLayout) v.findViewById(R.id.body_layout);
        vh.photo = (ImageView)v.findViewById(R.id.photo);
        vh.name = (TextView)v.findViewById(R.id.name);
        vh.gender = (ImageView)v.findViewById(R.id.gender);
        vh.school_grade = (TextView)v.findViewById(R.id.school_grade);
        vh.support_amount = (TextView)v.findViewById(R.id.support_amount);
        vh.friend_amount = (TextView)v.findViewById(R.id.friend_amount);
        vh.support_amount = (TextView)v.findViewById(R.id.support_amount);
        vh.invide_time = (TextView)v.findViewById(R.id.invide_time);
        vh.distance = (TextView)v.findViewById(R.id.distance);
        vh.accept = (TextView)v.findViewById(R.id.accept);
        vh.is_friend = (ImageView)v.findViewById(R.id.is_friend);
        vh.vertical_line = v.findViewById(R.id.vertical_line);
        vh.friend_dynamic = (TextView)v.findViewById(R.id.friend_dynamic);
        vh.exercise_amount = (TextView)v.findViewById(R.id.exercise_amount);
        vh.follow_teacher_amount = (TextView)v.findViewById(R.id.follow_teacher_amount);
        vh.post_amount = (TextView)v.findViewById(R.id.post_amount);
        return v;
    }
    private void displayFindFriendItem(ViewHolder vh, final int position){
        if(friendList == null){
            return;
        }
        // The learn-circle binder also touches other_layout, so a recycled row has to reset it on
        // every bind.
        vh.other_layout.setVisibility(View.GONE);
        // position must lie within friendList; a null entry or a missing user_info returns early
        // and leaves the recycled row showing its earlier content.
        WhoAddItem item = friendList.get(position);
        if(item == null || item.user_info == null){
            return;
        }
        String name = item.user_info.loginname;
        String school = item.user_info.edu_school;
        String grade = item.user_info.edu_grade;
        String gender = item.user_info.gender;
        // Both counts start as "0" and are replaced only when user_count is present.
        String friend_count = "0";
        String support_count = "0";
        String profile_image_url = item.user_info.profile_image_url;
        String is_friend = item.user_info.is_friend;
        studentId = item.user_info.user_id;
        if(item.user_count != null){
            friend_count = item.user_count.friends_count;
            support_count = item.user_count.supports_count;
        }

        // The badge shows only for the exact string "true"; null, empty or any other value hides
        // it.
        if(!StringUtils.isEmpty(is_friend)){
            if("true".equals(is_friend)){
                vh.is_friend.setVisibility(View.VISIBLE);
            }else{
                vh.is_friend.setVisibility(View.GONE);
            }
        }else{
            vh.is_friend.setVisibility(View.GONE);
        }
        // Gender "1" or "2" picks the matching icon and placeholder photo; any other value hides
        // the gender icon and uses the gray placeholder.
        if("1".equals(gender)){
            vh.gender.setVisibility(View.VISIBLE);
            vh.gender.setBackgroundResource(R.drawable.boy);
            vh.photo.setBackgroundResource(R.drawable.ic_boy);
        }else if("2".equals(gender)){
            vh.gender.setVisibility(View.VISIBLE);
            vh.gender.setBackgroundResource(R.drawable.girl);
            vh.photo.setBackgroundResource(R.drawable.ic_girl);
        }else {
            vh.gender.setVisibility(View.GONE);
            vh.photo.setBackgroundResource(R.drawable.ic_gray);
        }

        vh.name.setText(getLimitedString(name));
        if(StringUtils.isEmpty(school)){
            school = "未知学校";
        }
        if(StringUtils.isEmpty(grade)){
            grade = "未知年级";
        }
        vh.school_grade.setText(school + " " + grade);
        vh.friend_amount.setText(mContext.getString(R.string.friend_amount, friend_count));
        vh.support_amount.setText(mContext.getString(R.string.support_amount,support_count));
        String request_id = "";
        String time = "";
        vh.friend_dynamic.setVisibility(View.GONE);
        // Type 0 shows the accept button and takes the request id and time from request_detail;
        // type 1 takes the time from supportTime and hides the button; type 2 hides both the
        // button and the time view.
        switch (fragmentType){
            case 0:
                if(item.request_detail != null){
                    time = item.request_detail.time;
                }
                vh.accept.setVisibility(View.VISIBLE);
                ColorStateList csl = mContext.getResources().getColorStateList(R.color.selector_yellow_default_white_pressed);
                vh.accept.setTextColor(csl);
                vh.accept.setBackgroundResource(R.drawable.selector_w1_default_yellow_pressed);
                if(item.request_detail != null){
                    request_id = item.request_detail.request_id;
                }
                break;
            case 1:
                time = item.supportTime;
                vh.accept.setVisibility(View.GONE);
                break;
            case 2:
                vh.accept.setVisibility(View.GONE);
                vh.invide_time.setVisibility(View.GONE);
                break;
        }
        // time has to be a decimal string of epoch milliseconds, because Long.parseLong throws
        // NumberFormatException on anything else; an empty value just clears the text.
        if (!StringUtils.isEmpty(time)) {
            vh.invide_time.setText(DateUtils.formatList(new Date(Long.parseLong(time))));
        } else {
            vh.invide_time.setText("");
        }
        //头像加载
        ImageLoader.getInstance().displayImage(profile_image_url,
                vh.photo, DisplayImageOptionsUtil.getFriendDisplayImageOptions(gender), null);
        // Copied into a final local so the listener built on this bind captures this row's id; it
        // replaces the listener left from the row's previous binding.
        final String finalRequest_id = request_id;
        vh.accept.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The request goes out first and position is recorded after it; onSuccess uses
                // that position to find the accepted user.
                receiveFriendRequest(finalRequest_id);
                choosePosition = position;
            }
        });
    }

    private void displayLearnCircleFriendItem(ViewHolder vh, final int position){
        // Unlike the friend binder, this one also returns early on an empty list.
        if(learnCircleFriendList == null || learnCircleFriendList.size() == 0){
            return;
        }
        final RankListItem item = learnCircleFriendList.get(position);
        vh.other_layout.setVisibility(View.VISIBLE);
        if(item == null){
            return;
        }
        final String name = item.loginname;
        String friend_count = item.friends_count;
        String support_count = item.supports_count;
        String profile_image_url = item.profile_image_url;
        String is_friend = item.is_friend;
        String gender = item.gender;
        String school = item.edu_school;
        String grade = item.edu_grade;
        String exercise_count = item.buy_exersize_count;
        String follow_count = item.follow_count;
        String post_count = item.enter_topic_count;
        final String user_id = item.user_id;
        vh.friend_dynamic.setVisibility(View.GONE);
        // The label reads 我的动态 for the logged-in user and 好友动态 otherwise; the click repeats the
        // same check and passes the item only when it opens a friend's page.
        if(Utils.isMeLogin(user_id, mContext)){
            vh.friend_dynamic.setText("我的动态");
        }else{
            vh.friend_dynamic.setText("好友动态");
        }
        vh.friend_dynamic.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(Utils.isMeLogin(user_id, mContext)){
                    MyDynamicActivity.jumpToMyDynamicActivity(mContext,true, null);
                }else{
                    MyDynamicActivity.jumpToMyDynamicActivity(mContext,false, item);
                }
            }
        });
        // Hides the views this type does not use: other_layout, the divider, the accept button,
        // distance and time.
        vh.other_layout.setVisibility(View.GONE);
        vh.vertical_line.setVisibility(View.GONE);
        vh.accept.setVisibility(View.GONE);
        vh.distance.setVisibility(View.GONE);
        vh.invide_time.setVisibility(View.GONE);
        if("1".equals(gender)){
            vh.gender.setVisibility(View.VISIBLE);
            vh.gender.setBackgroundResource(R.drawable.boy);
        }else if("2".equals(gender)){
            vh.gender.setVisibility(View.VISIBLE);
            vh.gender.setBackgroundResource(R.drawable.girl);
        }else {
            vh.gender.setVisibility(View.GONE);
        }

        vh.name.setText(getLimitedString(name));

        if(StringUtils.isEmpty(school)){
            school = "未知学校";
        }

        if(StringUtils.isEmpty(grade)){
            grade = "未知年级";
        }
        vh.school_grade.setText(school + " " + grade);
        String exerciseCount = "";
        String followCount = "";
        // Only the exact string "0" gives the fixed notice; any other value, including null or
        // empty, is formatted into the count text.
        if(!"0".equals(exercise_count)){
            exerciseCount = mContext.getString(R.string.exercise_buy_amount,exercise_count);
        }else{
            exerciseCount = "尚未购买习题集";
        }

        if(!"0".equals(follow_count)){
            followCount = mContext.getString(R.string.follow_teacher_amount,follow_count);
        }else{
            followCount = "尚未关注老师";
        }

        // The friend and support text views are reused here to show the exercise and
        // followed-teacher text.
        vh.friend_amount.setText(exerciseCount);
        vh.support_amount.setText(followCount);
        //头像加载
        ImageLoader.getInstance().displayImage(profile_image_url,
                vh.photo, DisplayImageOptionsUtil.getFriendDisplayImageOptions(gender), null);
        vh.accept.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String request_id = "";
                receiveFriendRequest(request_id);
            }
        });
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View currentView;
        // A non-null convertView was built by newView earlier, so its tag is always a ViewHolder.
        if(convertView == null){
            currentView = newView(parent);
        }else{
            currentView = convertView;
        }
        bindView(position,currentView);
        return currentView;
    }

    public void bindView(int position,View view){
        ViewHolder vh = (ViewHolder) view.getTag();
        vh.body_layout.setVisibility(View.VISIBLE);
        switch (fragmentType){
            case 0:
            case 1:
            case 2:
                displayFindFriendItem(vh,position);
                break;
            case 3:
                displayLearnCircleFriendItem(vh,position);
                break;
        }
    }

    public void receiveFriendRequest(String request_id) {
        // Built once on first use with this adapter as its listener, so every response comes back
        // to onSuccess or onFailed.
        if (rankListAPI == null) {
            rankListAPI = new RankListAPI(mContext, 0);
            rankListAPI.setAPIListener(this);
        }
        rankListAPI.receiveFriendRequest(request_id);
    }

    @Override
    public void onSuccess(Object data) {
        // Only a ReceiveFriendRequestModel response is handled; other data is ignored.
        if(data instanceof ReceiveFriendRequestModel){
            // Goes on only when friendList holds a row at choosePosition with a user_info, then
            // posts AddFriendSuccessEvent on the default EventBus before building the dialog with
            // that user's id.
            if(friendList != null && friendList.size() != 0 && friendList.get(choosePosition) != null && friendList.get(choosePosition).user_info != null){
                studentId = friendList.get(choosePosition).user_info.user_id;
                EventBus.getDefault().post(new AddFriendSuccessEvent());
                PubllishDynamicDialog dialog = new PubllishDynamicDialog(mContext, 54, studentId, "加好友成功", "保存到“学习圈-好友”", new PubllishDynamicDialog.PubllishDynamicDialogListener() {
                    @Override
                    public void confirm() {

                    }
                });
                dialog.show();
            }
        }
    }

    @Override
    public void onFailed(Object data) {

    }

    /**
     * When i.e(text) is false, names longer than 8 characters keep their first 8 plus "..." (a
     * 10-character name becomes 11 characters); otherwise an empty string is returned.
     */
    private String getLimitedString(String text){
        String nametitle = "";
        if (!i.e(text)) {
            if(text.length() > 8){
                nametitle = text.substring(0,8) + "...";
                return nametitle;
            }
            return text;
        } else {
            return nametitle;
        }
    }

    /**
     * Holds the child views of one row, looked up once in newView and attached to that row as its
     * tag.
     */
    public class ViewHolder{
        private RelativeLayout other_layout;
        private RelativeLayout body_layout;
        private ImageView photo;
        private TextView name;
        private ImageView gender;
        private TextView school_grade;
        private TextView post_amount;
        private TextView friend_amount;
        private TextView follow_teacher_amount;
        private TextView exercise_amount;
        private TextView support_amount;
        private TextView invide_time;
        private TextView distance;
        private TextView accept;
        private ImageView is_friend;
        private View vertical_line;
        private TextView friend_dynamic;
    }
}
