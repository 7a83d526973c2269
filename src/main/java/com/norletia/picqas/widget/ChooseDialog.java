/*
 * Shows a title and three tappable choices from the logo_update layout, where each int argument is
 * a string resource id that replaces the layout's default text. The first choice reports 0 and the
 * second reports 1 to the listener's onConfirm before closing; the third only closes the dialog.
 */
package com.norletia.picqas.widget;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.norletia.picqas.R;

public class ChooseDialog extends Dialog implements android.view.View.OnClickListener{
    private DialogListner mListner;
    private Context ctx;
    /**
     * String resource ids; 0 means not supplied, and the layout's own text stays.
     */
    private int title;
    private int choice1;
    private int choice2;
    private int choice3;



    /**
     * Leaves every id at 0, so all four views keep the texts defined in the layout.
     */
    public ChooseDialog(Context context, DialogListner listner) {
        super(context, R.style.class_dialog);
        mListner = listner;
        ctx = context;

    }

    public ChooseDialog(Context context, DialogListner listner,int title,int choice1,int choice2,int choice3) {
        super(context, R.style.class_dialog);
        mListner = listner;
        ctx = context;
        this.title = title;
        this.choice1 = choice1;
        this.choice2 = choice2;
        this.choice3 = choice3;
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView (R.layout.logo_update);

        TextView tv_title = (TextView) findViewById(R.id.title);
        TextView tv_choice1 = (TextView) findViewById(R.id.choice1);
        TextView tv_choice2 = (TextView) findViewById(R.id.choice2);
        TextView tv_choice3 = (TextView) findViewById(R.id.choice3);

        // Each non-zero value goes to setText(int), which resolves it as a string resource id.
        if (title != 0) tv_title.setText(title);
        if (choice1 != 0) tv_choice1.setText(choice1);
        if (choice2 != 0) tv_choice2.setText(choice2);
        if (choice3 != 0) tv_choice3.setText(choice3);

        // The title gets no listener, so only the three choices react to taps.
        tv_choice1.setOnClickListener(this);
        tv_choice2.setOnClickListener(this);
        tv_choice3.setOnClickListener(this);

    }

    public interface DialogListner {
        public void onConfirm(int sex);
        public void onCancel();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.choice1:
                // The listener is called before dismiss, so it sees the choice while the dialog is
                // still showing.
                mListner.onConfirm(0);
                dismiss();
                break;
            case R.id.choice2:
                mListner.onConfirm(1);
                dismiss();
                break;
            // The third choice closes the dialog without calling the listener.
            case R.id.choice3:
                dismiss();
                break;
        }

    }
}
