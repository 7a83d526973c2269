/*
 * Shows a titled dialog with a cancel and an OK button whose labels come from the constructor.
 * onCreate inflates the layout named by getLayout, fills in the texts and routes both button
 * clicks to onClick. onClick dismisses the dialog and then reports 0 for cancel or 1 for OK to the
 * listener.
 */
package com.norletia.picqas.widget;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.norletia.picqas.R;

public class BaseAlertDialog extends Dialog implements  View.OnClickListener {

    private Context mContext;

    private OnClickListener mOnClickListener;

    private String mTitle;
    private String mCancelTitle;
    private String mOKTitle;

    private TextView mTitleTv;

    private Button mOKBtn;

    private Button mCancelBtn;

    /**
     * Labels and listener are only stored here and are applied to the views in onCreate; a null
     * listener means clicks just dismiss.
     */
    public BaseAlertDialog(Context context,String title,String cancell,String ok, OnClickListener listener) {
        super(context,R.style.class_dialog);
        mContext=context;

        mTitle=title;
        mCancelTitle=cancell;
        mOKTitle=ok;

        mOnClickListener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(getLayout());

        mCancelBtn= (Button) findViewById(R.id.cancel_btn);
        mOKBtn= (Button) findViewById(R.id.ok_btn);


        mCancelBtn.setText(mCancelTitle);
        mOKBtn.setText(mOKTitle);
        mCancelBtn.setOnClickListener(this);
        mOKBtn.setOnClickListener(this);
        mTitleTv= (TextView) findViewById(R.id.title_tv);
        mTitleTv.setText(mTitle);

        super.onCreate(savedInstanceState);
    }

    /**
     * Subclasses can override this to supply another layout, which must still contain views with
     * ids cancel_btn, ok_btn and title_tv, because onCreate casts and uses each one.
     */
    public int getLayout() {
        return R.layout.alert_dialog_h;
    }

    @Override
    public void onClick(View view) {
      // dismiss runs before the callback, so the listener receives an already dismissed dialog; a
      // view with id root_rl closes the dialog without calling the listener.
      if(view.getId()==R.id.cancel_btn){
          dismiss();
          if (null != mOnClickListener) {
              mOnClickListener.onClick(this, 0);
          }
      }else  if(view.getId()==R.id.ok_btn){
          dismiss();
          if (null != mOnClickListener) {
              mOnClickListener.onClick(this, 1);
          }
      }else  if(view.getId()==R.id.root_rl){
        dismiss();
      }
    }


    public static interface OnClickListener {
        public void onClick(BaseAlertDialog dialog, int which);
    }
}
