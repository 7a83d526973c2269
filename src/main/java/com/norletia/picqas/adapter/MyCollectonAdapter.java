/*
 * Shows the user's collected specials: each row loads an image through ImageLoader, shows the
 * offline_img badge for status 0 or 1, and can show an update time. Tapping a row's image sends a
 * logged-out user to login. For other statuses it opens JsBridgeActivity with the item's details.
 * For status 0 or 1 it shows a dialog whose onConfirm sends an uncollect request through
 * SpecialApi. The tapped index is kept in tmpPos, collectSpecial reads it to capture the item, and
 * a BaseModel reply removes that item from the list and refreshes. The list is the same object the
 * caller passed in, so removals show in the caller's list too.
 */
package com.norletia.picqas.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.norletia.picqas.EDUApplication;
import com.norletia.picqas.JsBridgeActivity;
import com.norletia.picqas.R;
import com.norletia.picqas.api.BaseApi;
import com.norletia.picqas.api.SpecialApi;
import com.norletia.picqas.model.BaseModel;
import com.norletia.picqas.model.MyCollectionModel;
import com.norletia.picqas.prefs.PrefAppStore;
import com.norletia.picqas.util.DateFormat;
import com.norletia.picqas.util.Utils;
import com.norletia.picqas.widget.YesNoDialog;
import com.norletia.util.AppUtils;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

public class MyCollectonAdapter extends BaseAdapter implements BaseApi.APIListener {
  private ArrayList<MyCollectionModel.MyCollectionModelItem> collections;
  private LayoutInflater inflater = null;
  private Context mContext;
  private boolean mIsXxbMember = false;
  private boolean mShowTime = true;
  /**
   * Index of the offline row tapped last. collectSpecial reads it when the uncollect is confirmed.
   */
  private int tmpPos;
  public MyCollectonAdapter(Context context, ArrayList<MyCollectionModel.MyCollectionModelItem> collections, boolean shouldShowTime) {
    inflater = LayoutInflater.from(context);
    mContext = context;
    mIsXxbMember = Utils.isXxbMember(mContext);
    this.collections = collections;
    mShowTime = shouldShowTime;
  }

  public ArrayList<MyCollectionModel.MyCollectionModelItem> getCollections() {
    // The membership flag is read again on each call here, as well as once in the constructor.
    mIsXxbMember = Utils.isXxbMember(mContext);
    return collections;
  }
  public void setExercises(ArrayList<MyCollectionModel.MyCollectionModelItem> collections) {
    this.collections = collections;
  }

  @Override
  public int getCount() {
    return collections.size();
  }

  @Override
  public Object getItem(int position) {
    // Returns the boxed position, not the model, so callers that need the item use
    // getCollections().
    return position;
  }

  @Override
  public long getItemId(int i) {
    return i;
  }

  @Override
  public View getView(final int position, View convertView, ViewGroup viewGroup) {
    ViewHolder vh = null;
    if (convertView == null) {
      convertView = inflater.inflate(R.layout.collections_item, null);
      vh = new ViewHolder();
      vh.iv_collection = (ImageView) convertView.findViewById(R.id.collection_img);
      vh.tv_time = (TextView) convertView.findViewById(R.id.add_time);
      vh.offline_img = (ImageView)convertView.findViewById(R.id.offline_img);
      convertView.setTag(vh);
    } else {
      vh = (ViewHolder) convertView.getTag();
    }
    // The item is captured as final so the click listener set on each bind acts on the item this
    // view is bound to now, not the one it showed before it was recycled.
    final MyCollectionModel.MyCollectionModelItem item = collections.get(position);
    ImageLoader.getInstance().displayImage(item.title_url, vh.iv_collection,
        EDUApplication.options2, null);

    // Both branches are needed because a recycled row may still show the badge from an earlier
    // item.
    if (item.status == 0 || item.status== 1) { //已下线
      vh.offline_img.setVisibility(View.VISIBLE);
    } else {
      vh.offline_img.setVisibility(View.GONE);
    }
    vh.iv_collection.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        if (!PrefAppStore.getUserLogin(mContext)) {
          AppUtils.startLoginActivity(mContext);
          return;
        }
        if (item.status == 0 || item.status== 1) { //已下线
          canleCollectDialog(item.special_id);
          tmpPos = position;
        } else {
          Intent intent = new Intent(mContext, JsBridgeActivity.class);
          // The id is sent as a String, and otherId is always empty here.
          intent.putExtra("specialId", String.valueOf(item.special_id));
          intent.putExtra("otherId", "");
          intent.putExtra("specialListPos", position);
          intent.putExtra("description", item.content);
          intent.putExtra("title", item.title);
          intent.putExtra("banner", item.title_url);
          mContext.startActivity(intent);
        }
      }
    });

    // mShowTime is set only in the constructor, so the time view never needs to be made visible
    // again after it is hidden.
    if(mShowTime) {
      vh.tv_time.setText(DateFormat.formatTimeStringForDetail(mContext, item.update_time, 1));
    } else {
      vh.tv_time.setVisibility(View.GONE);
    }
    return convertView;
  }

  private void canleCollectDialog(final int special_id){
    YesNoDialog yesDialog = new YesNoDialog(mContext, YesNoDialog.TYPE_YES_NO, "很遗憾，该专题已经下线", "我知道了", "取消收藏", new YesNoDialog.DialogListener() {
      @Override
      public void onConfirm() {
        // collectSpecial takes the item at tmpPos now, and removes that item when the reply
        // succeeds.
        collectSpecial(special_id, 2);
        // The event is logged once the request is sent, before its reply arrives.
        MobclickAgent.onEvent(mContext, "The_Uncollect");

      }

      @Override
      public void onCancel() {
      }
    });
    yesDialog.show();
  }

  private void collectSpecial(int specialId, int collectType) {
    SpecialApi api = new SpecialApi(mContext);
    // The item is captured when the request is made, so a tap on another offline row that changes
    // tmpPos before the reply does not change which item is removed.
    final MyCollectionModel.MyCollectionModelItem target = collections.get(tmpPos);
    api.setAPIListener(new BaseApi.APIListener() {
      @Override
      public void onSuccess(Object apiResult) {
        // Removes the item confirmed for this request, wherever it sits now, and leaves tmpPos
        // to the row tapped last.
        if (apiResult instanceof BaseModel && collections.remove(target)) {
          notifyDataSetChanged();
        }
      }

      @Override
      public void onFailed(Object errorMsg) {
        // Failures go to the adapter's onFailed, which does nothing.
        MyCollectonAdapter.this.onFailed(errorMsg);
      }
    });
    api.specialCollect(false, specialId, collectType);
  }


  /**
   * Unlike the listener in collectSpecial, this removes by index, so it removes whatever row
   * tmpPos points at when the reply arrives.
   */
  @Override
  public void onSuccess(Object apiResult) {
    if (apiResult instanceof BaseModel) {
      collections.remove(tmpPos);
      notifyDataSetChanged();
    }

  }

  @Override public void onFailed(Object errorMsg) {

  }

  class ViewHolder {
    ImageView iv_collection;
    TextView tv_time;
    ImageView offline_img;
  }
}
