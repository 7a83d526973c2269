/*
 * Binds cursor rows that describe posts into post_item views for a list shown by
 * MyAnswerListActivity. getView checks that the cursor is valid, moves it to the requested
 * position, inflates a row through newView only when no recycled view is given, and then calls
 * bindView. bindView reads the top_type column: 0 shows the common block with author, time, grade
 * and subject, text, score, picture and answer count, while 1, 2 and 3 show a labelled banner that
 * opens a web page. Both click handlers cast the adapter's context to MyAnswerListActivity, so the
 * adapter has to be built with that activity as its context.
 */
package com.norletia.picqas.adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.support.v4.widget.SimpleCursorAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.norletia.picqas.EDUApplication;
import com.norletia.picqas.MyAnswerListActivity;
import com.norletia.picqas.R;
import com.norletia.picqas.ShowImageActivity;
import com.norletia.picqas.activity.AnswerEarnScoreWebViewActivity;
import com.norletia.picqas.activity.AnswerEarnScoresActivity;
import com.norletia.picqas.util.DateFormat;
import com.norletia.picqas.util.Debug;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class MyAnswerPostListAdapter extends SimpleCursorAdapter {

    /**
     * Tag used for the debug logs written by the save handler in liayoutView.
     */
    private String TAG = MyAnswerPostListAdapter.class.getName();

    private LayoutInflater mInflater;

    private LayoutInflater mInflater2;

    private Context mContext;

    private AnswerEarnScoresActivity answerEarnScoresActivity;

    /**
     * Child views are looked up once in newView and kept as the row's tag, so bindView can reach
     * them without searching the view tree on every bind. set_top, special_post_notify and
     * special_post make up the banner; the rest belong to the common block.
     */
    private class ViewHolder {
        private RelativeLayout special_post;
        private TextView set_top;
        private TextView special_post_notify;
        private Button special_post_press;
        private RelativeLayout common_post;
        private ImageView author_poster;
        private TextView author_name;
        private TextView post_time;
        private TextView grade_subject;
        private TextView post_description;
        private TextView post_score;
        private ImageView post_content_picture;
        private TextView answer_count;
    }

    /**
     * These are filled by liayoutView for the picture dialog. Because they are shared fields, each
     * call replaces the views from the previous call.
     */
    private ImageView dialogImageView, dialogImageRoteN, dialogImageRoteS, dialogImageDownload;
    View dialogView;
    AlertDialog.Builder builder;

    /**
     * The flags are passed to the superclass, where they control how the cursor is observed; the
     * inflater comes from the same context.
     */
    public MyAnswerPostListAdapter(Context context, int layout, Cursor c,
                                   String[] from, int[] to, int flags) {
        super(context, layout, c, from, to, flags);
		/* 加载布局管理器 */
        mInflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mContext = context;
    }

    /**
     * The autoRequery argument is not forwarded; this constructor uses the superclass constructor
     * that takes no flags.
     */
    public MyAnswerPostListAdapter(Context context, int layout, Cursor c,
                                   String[] from, int[] to, boolean autoRequery) {
        super(context, layout, c, from, to);
        /* 加载布局管理器 */
        mInflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mContext = context;
    }


    @Override
    public int getCount() {
        return super.getCount();
    }

    @Override
    public Cursor getCursor() {
        // Returns the cursor field kept by the superclass, the same cursor that getView positions
        // before each bind.
        return mCursor;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // mDataValid is false when there is no usable cursor, so the code stops here before
        // reading columns from it.
        if (!mDataValid) {
            throw new IllegalStateException("this should only be called when the cursor is valid");
        }
        // Moving the shared cursor to this position first is what makes the getString calls in
        // bindView read this row's columns.
        if (!mCursor.moveToPosition(position)) {
            throw new IllegalStateException("couldn't move cursor to position " + position);
        }

        if (convertView == null) {
            convertView = newView(mContext, mCursor, parent);
        }

        bindView(convertView, mContext, mCursor);
        return convertView;
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        final ViewHolder holder = (ViewHolder) view.getTag();
        String top_type = "";
        // Both containers start hidden, so an empty or unknown top_type shows an empty row
        // rather than what a recycled row's previous position showed.
        holder.special_post.setVisibility(View.GONE);
        holder.common_post.setVisibility(View.GONE);
        // top_type is read twice from the same column. An empty string skips the switch and leaves
        // both blocks hidden. A non-numeric value makes Integer.parseInt throw
        // NumberFormatException. Any number outside 0 to 3 falls to default, which also leaves
        // both blocks hidden.
        if (!cursor.getString(cursor.getColumnIndex("top_type")).isEmpty()){
            top_type = cursor.getString(cursor.getColumnIndex("top_type"));
            int top = Integer.parseInt(top_type);
            switch (top){
                case 0:
                    //正常显示
                    holder.special_post.setVisibility(View.GONE);
                    holder.common_post.setVisibility(View.VISIBLE);

                    String author_profile_image_url = cursor.getString(cursor.getColumnIndex("author_profile_image_url"));
                    String author_login_name = cursor.getString(cursor.getColumnIndex("author_login_name"));
                    String createtime = cursor.getString(cursor.getColumnIndex("createtime"));
                    String mGradeKey = cursor.getString(cursor.getColumnIndex("grade"));
                    String mSubjectKey = cursor.getString(cursor.getColumnIndex("subject"));
                    String content = cursor.getString(cursor.getColumnIndex("content"));
                    String score = cursor.getString(cursor.getColumnIndex("score"));
                    final String post_content_picture = cursor.getString(cursor.getColumnIndex("image_url"));
                    String reply_user_count = cursor.getString(cursor.getColumnIndex("reply_user_count"));
                    String id = cursor.getString(cursor.getColumnIndex("_id"));
                    String author_gender = cursor.getString(cursor.getColumnIndex("author_gender"));

                    //作者头像
                    ImageLoader.getInstance().displayImage(author_profile_image_url, holder.author_poster, EDUApplication.options_GGHead, null);

                    //作者名字
                    holder.author_name.setText(author_login_name);
                    //时间转换过来
                    if (!createtime.isEmpty()) {
                        // The time text is parsed as a long and formatted by
                        // DateFormat.formatDateString with the context; a non-numeric value throws
                        // NumberFormatException here.
                        long time = Long.parseLong(createtime);
                        holder.post_time.setText(DateFormat.formatDateString(time, mContext));
                    } else {
                        holder.post_time.setText(createtime);
                    }
                    // Grade and subject keys are translated through the application's maps. When a
                    // map is null its part stays empty; for example, with no grade map and subject
                    // text "X", the label reads " X" with a leading space.
                    String mGrade = "";
                    if (EDUApplication.getInstance().gradeMap != null) {
                        mGrade = EDUApplication.getInstance().gradeMap.get(mGradeKey);
                    }
                    String mSubject = "";
                    if (EDUApplication.getInstance().subjectMap != null) {
                        mSubject = EDUApplication.getInstance().subjectMap.get(mSubjectKey);
                    }
                    holder.grade_subject.setText(mGrade + " " + mSubject);

                    //问题内容
                    holder.post_description.setText(content);

                    //红包值
                    holder.post_score.setText(mContext.getString(R.string.score, score));

                    // The listener is replaced on every bind so that a recycled row opens this
                    // row's picture. The URL is final so the listener can capture it, and it is
                    // sent as bitmap_url with zhaopian set to "0".
                    holder.post_content_picture.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Debug.e("", post_content_picture);
                            MyAnswerListActivity activity = (MyAnswerListActivity) mContext;
                            Intent intent = new Intent(activity, ShowImageActivity.class);
                            intent.putExtra("bitmap_url", post_content_picture);
                            intent.putExtra("zhaopian", "0");
                            activity.startActivity(intent);
                        }
                    });

                    // The raw image_url is loaded with the optionsnew display options; all four
                    // listener callbacks are empty, so load results change nothing here.
                    ImageLoader.getInstance().displayImage(post_content_picture, holder.post_content_picture, EDUApplication.optionsnew, new ImageLoadingListener() {
                        @Override
                        public void onLoadingStarted(String imageUri, View view) {

                        }

                        @Override
                        public void onLoadingFailed(String imageUri, View view, FailReason failReason) {

                        }

                        @Override
                        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {

                        }

                        @Override
                        public void onLoadingCancelled(String imageUri, View view) {

                        }
                    });

                    //回答人数处理,自带人数或者帅选后人数
                    String answerText = mContext.getString(R.string.answer_count, reply_user_count);
                    // The count comes from the reply_user_count column, formatted through the
                    // answer_count string resource.
                    holder.answer_count.setText(answerText);
                    break;
                case 1:
                case 2:
                case 3:
                    //特殊处理
                    switch (top){
                        case 1:
                            holder.set_top.setText("置顶");
                            break;
                        case 2:
                            holder.set_top.setText("精华");
                            break;
                        case 3:
                            holder.set_top.setText("活动");
                            break;
                    }
                    holder.special_post.setVisibility(View.VISIBLE);
                    holder.common_post.setVisibility(View.GONE);
                    // The banner reuses the content column for its text and reads the page address
                    // from the url column.
                    String special_post_content = cursor.getString(cursor.getColumnIndex("content"));
                    final String special_post_url = cursor.getString(cursor.getColumnIndex("url"));
                    holder.special_post_notify.setText(special_post_content);
                    // The click target is the whole banner container, and the captured url is
                    // passed to the web view activity under the key "url".
                    holder.special_post.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            MyAnswerListActivity activity = (MyAnswerListActivity) mContext;
                            Intent intent = new Intent(activity, AnswerEarnScoreWebViewActivity.class);
                            intent.putExtra("url", special_post_url);
                            intent.putExtra("zhaopian", "0");
                            Debug.e("", special_post_url);
                            activity.startActivity(intent);
                        }
                    });
                    break;
                default:
                    break;
            }

        }

    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        // Inflates with a null parent, and the holder is attached as the tag so getView's recycled
        // rows keep it.
        View view = mInflater.inflate(R.layout.post_item, null);
        ViewHolder holder = new ViewHolder();
        view.setTag(holder);

        holder.special_post = (RelativeLayout) view.findViewById(R.id.special_post);
        holder.set_top = (TextView) view.findViewById(R.id.set_top);
        holder.special_post_notify = (TextView) view.findViewById(R.id.special_post_notify);
        holder.common_post = (RelativeLayout) view.findViewById(R.id.common_post);
        holder.author_poster = (ImageView) view.findViewById(R.id.author_poster);
        holder.author_name = (TextView) view.findViewById(R.id.author_name);
        holder.post_time = (TextView) view.findViewById(R.id.post_time);
        holder.grade_subject = (TextView) view.findViewById(R.id.grade_subject);
        holder.post_description = (TextView) view.findViewById(R.id.post_description);
        holder.post_score = (TextView) view.findViewById(R.id.post_score);
        holder.post_content_picture = (ImageView) view.findViewById(R.id.post_content_picture);
        holder.answer_count = (TextView) view.findViewById(R.id.answer_count);


        return view;
    }


    /**
     * Puts the given bitmap into a dialog layout and wires two rotate buttons and a save button to
     * it, storing the views in the shared dialog fields.
     */
    private void liayoutView(final Bitmap bitmapOrg) {
        dialogView = mInflater.inflate(R.layout.picture_check, null);
        dialogImageRoteN = (ImageView) dialogView.findViewById(R.id.spin_90_);
        dialogImageRoteS = (ImageView) dialogView.findViewById(R.id.spin_90_n);
        dialogImageDownload = (ImageView) dialogView.findViewById(R.id.spin_90_s);
        dialogImageView = (ImageView) dialogView.findViewById(R.id.dialogImageview);
        builder = new AlertDialog.Builder(dialogView.getContext());
        dialogImageView.setImageBitmap(bitmapOrg);
		/*获得bitmap的宽和高度*/
        final int width = bitmapOrg.getWidth();
        final int height = bitmapOrg.getHeight();
		/*设置缩放比例*/
        final Matrix matrix = new Matrix();
        // Both factors are a size divided by itself, so for any nonzero bitmap they equal 1.0 and
        // the starting matrix does not change the size.
        float scaleWidth = ((float) width / width);
        float scaleHeight = ((float) height / height);
        matrix.postScale(scaleWidth, scaleHeight);
        dialogImageRoteN.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The matrix is shared by both rotate listeners and never reset, so rotations add
                // up: two -90 clicks and then one +90 leave a net -90. Each click draws from the
                // original bitmap, not the last rotated one.
                matrix.postRotate(-90);
                Bitmap newMap = Bitmap.createBitmap(bitmapOrg, 0, 0, width, height, matrix, true);
                BitmapDrawable bd = new BitmapDrawable(newMap);
                dialogImageView.setImageDrawable(bd);
            }
        });
        dialogImageRoteS.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                matrix.postRotate(90);
                Bitmap newMap = Bitmap.createBitmap(bitmapOrg, 0, 0, width, height, matrix, true);
                BitmapDrawable bd = new BitmapDrawable(newMap);
                dialogImageView.setImageDrawable(bd);
            }
        });
        dialogImageDownload.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The file name joins the external storage root, a fixed prefix, a yyyyMMddHHmmss
                // timestamp and ".jpg". Two saves within the same second get the same name, and an
                // existing file with that name is deleted first.
                Date now = new Date();
                SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMddHHmmss");
                Debug.d(TAG, dateFormat.format(now).toString());
                File Picture = new File(Environment.getExternalStorageDirectory() + File.separator + "xuexibao" + dateFormat.format(now).toString() + ".jpg");
                if (Picture.exists()) {
                    Picture.delete();
                }
                try {
                    FileOutputStream fos = new FileOutputStream(Picture);
                    // The original, unrotated bitmap is written as JPEG at quality 90, whatever
                    // rotation the dialog currently shows.
                    bitmapOrg.compress(Bitmap.CompressFormat.JPEG, 90, fos);
                    fos.flush();
                    fos.close();
                    Debug.d(TAG, Picture.toString());
                    Toast.makeText(dialogView.getContext(), "postlist保存成功" + Picture.toString(), Toast.LENGTH_LONG).show();
                } catch (FileNotFoundException e) {
                    Toast.makeText(dialogView.getContext(), "postlist保存失败", Toast.LENGTH_LONG).show();
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        });
    }
}
