/*
 * Shows three collapsible tips about taking photos of questions, each a two-size caption with an
 * image underneath. onCreate binds the three captions and images and fills each caption through
 * getSpan, and onClick then opens or closes the image under whichever caption was tapped. Each
 * caption keeps its own open or closed state as a Boolean in its view tag, and a missing tag
 * counts as closed, so the first tap on a caption always opens it.
 */
package com.norletia.picqas.activity;

import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.norletia.base.BaseFragmentActivity;
import com.norletia.picqas.R;

public class CameraSkillsActivity extends BaseFragmentActivity implements View.OnClickListener {
    private ImageView ivSkill;
    private ImageView ivRight;
    private ImageView ivWrong;
    private TextView tvSkill;
    private TextView tvRight;
    private TextView tvWrong;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ac_camera_skills);
        tvSkill =  (TextView) findViewById(R.id.tv_skill);
        tvRight =  (TextView) findViewById(R.id.tv_right);
        tvWrong =  (TextView) findViewById(R.id.tv_wrong);

        tvSkill.setOnClickListener(this);
        tvRight.setOnClickListener(this);
        tvWrong.setOnClickListener(this);
        ivSkill=  (ImageView) findViewById(R.id.iv_skill);
        ivRight=  (ImageView) findViewById(R.id.iv_right);
        ivWrong =  (ImageView) findViewById(R.id.iv_wrong);

        tvSkill.setText(getSpan("拍照技巧\n","一横、二平、三框选"));
        tvRight.setText(getSpan("正确的拍题方式\n","拍成这样 更快更准确获得答案"));
        tvWrong.setText(getSpan("错误的拍题方式\n","很可能会找不到想要的题哦"));
    }
    /**
     * Joins str1 and str2 into one string, sizing the str1 part at 16dp and the rest at 11dp; the
     * true flag makes both sizes density-independent. For example, str1 "ab\n" (length 3) and str2
     * "cd" give 16dp over indices 0 to 3 and 11dp over 3 to 5. Each caption's str1 ends in a
     * newline, so the smaller text sits on its own line.
     */
    public SpannableString getSpan(String str1,String str2){

        SpannableString spannableString=new SpannableString(str1+str2);
        spannableString.setSpan(new AbsoluteSizeSpan(16,true), 0, str1.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableString.setSpan(new AbsoluteSizeSpan(11,true), str1.length(), spannableString.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return spannableString;
    }

    @Override
    public void onClick(View view) {
        // No tag means the caption has never been tapped, which is treated as closed.
        boolean isOpen;
        if(view.getTag()!=null){
            isOpen= (boolean) view.getTag();
        }else{
            isOpen=false;
        }

        // An open caption hides its image and shows the solid_into end drawable; a closed one
        // shows its image and the solid_close drawable, and the caption's start drawable stays the
        // same in both cases.
        switch (view.getId()){
            case R.id.tv_skill  :
                if(isOpen){
                    ivSkill.setVisibility(View.GONE);
                    tvSkill.setCompoundDrawablesWithIntrinsicBounds(R.drawable.skill, 0, R.drawable.solid_into, 0);
                }else{
                    ivSkill.setVisibility(View.VISIBLE);
                    tvSkill.setCompoundDrawablesWithIntrinsicBounds(R.drawable.skill, 0, R.drawable.solid_close, 0);
                }
                break;
            case R.id.tv_right  :
                if(isOpen){
                    ivRight.setVisibility(View.GONE);
                    tvRight.setCompoundDrawablesWithIntrinsicBounds(R.drawable.right, 0, R.drawable.solid_into, 0);
                }else{
                    ivRight.setVisibility(View.VISIBLE);
                    tvRight.setCompoundDrawablesWithIntrinsicBounds(R.drawable.right, 0, R.drawable.solid_close, 0);
                }
                break;
            case R.id.tv_wrong  :
                if(isOpen){
                    ivWrong.setVisibility(View.GONE);
                    tvWrong.setCompoundDrawablesWithIntrinsicBounds(R.drawable.wrong, 0, R.drawable.solid_into, 0);
                }else{
                    ivWrong.setVisibility(View.VISIBLE);
                    tvWrong.setCompoundDrawablesWithIntrinsicBounds(R.drawable.wrong, 0, R.drawable.solid_close, 0);
                }
                break;
        }
        // Writing the flipped value back into the tag is what sends the next tap on the same
        // caption down the other branch.
        boolean newOpen=!isOpen;
        view.setTag(newOpen);
    }
}
