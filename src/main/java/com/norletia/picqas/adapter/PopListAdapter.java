/*
 * Backs a popup list built from parallel lists: each universal_popup row shows textList's string
 * at its index and, when mesageList's count at that index is not zero, that count as a badge. The
 * image view is always hidden. Row count comes from textList alone, so mesageList must have at
 * least as many entries. The context must be an Activity because the inflater is taken from it.
 */
package com.norletia.picqas.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.norletia.picqas.R;

import java.util.ArrayList;

public class PopListAdapter extends BaseAdapter implements AdapterView.OnItemClickListener {

  private ArrayList<String> textList;
  private ArrayList<Integer> imageList;
  private ArrayList<Integer> mesageList;
  private Context mContext;

  public PopListAdapter(Context context, ArrayList<String> textList,
                        ArrayList<Integer> imageList, ArrayList<Integer> mesageList) {
    this.mContext = context;
    this.textList = textList;
    this.imageList = imageList;
    this.mesageList = mesageList;
  }

  @Override
  public int getCount() {
    return textList.size();
  }

  @Override
  public Object getItem(int position) {
    // Returns the row's text, not a model object.
    return textList.get(position);
  }

  @Override
  public long getItemId(int position) {
    return position;
  }

  @Override
  public View getView(int position, View convertView, ViewGroup viewGroup) {
    ViewHolder viewHolder;
    if (convertView == null) {
      viewHolder = new ViewHolder();
      convertView = ((Activity) mContext).getLayoutInflater().inflate(R.layout.universal_popup, null);
      viewHolder.text = (TextView) convertView.findViewById(R.id.text);
      viewHolder.image = (ImageView) convertView.findViewById(R.id.image);
      viewHolder.message = (TextView) convertView.findViewById(R.id.message);
      convertView.setTag(viewHolder);
    } else {
      viewHolder = (ViewHolder) convertView.getTag();
    }
    viewHolder.text.setText(textList.get(position));
    // Hidden on every bind, so no row ever shows an image.
    viewHolder.image.setVisibility(View.GONE);
    // The Integer is unboxed here, so a null entry throws.
    int message_count = mesageList.get(position);
    // For example, a count of 0 hides the badge and a count of 3 shows "3". Setting visibility in
    // both branches resets recycled rows.
    if (message_count == 0)
      viewHolder.message.setVisibility(View.GONE);
    else {
      viewHolder.message.setVisibility(View.VISIBLE);
      // Concatenating with "" passes a String, since setText with an int would be read as a
      // resource id.
      viewHolder.message.setText("" + message_count);
    }
    return convertView;
  }

  @Override
  public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {

  }


  class ViewHolder {
    public TextView text;
    public TextView message;
    public ImageView image;
  }

}
