package com.norletia.picqas;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.norletia.base.BaseFragmentActivity;
import com.norletia.picqas.fragment.MyCollectionFragment;

public class MyCollectionActivity extends BaseFragmentActivity{

    MyCollectionFragment mCollectionFragment;
    public static void openMyCollectionActivity(Activity activity){
        Intent intent = new Intent(activity, MyCollectionActivity.class);
        activity.startActivity(intent);
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.content_frame_loading);


        Runnable r = new Runnable() {
            @Override
            public void run() {
                if(mCollectionFragment==null){
                    mHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            findViewById(R.id.tv_content_loading)
                                    .setVisibility(View.GONE);

                            if(mCollectionFragment==null){
                                mCollectionFragment = new MyCollectionFragment();
                                getSupportFragmentManager().beginTransaction()
                                        .add(R.id.content_frame, mCollectionFragment)
                                        .commitAllowingStateLoss();
                            }

                        }
                    }, 0);
                }

            }
        };

        getWindow().getDecorView().post(r);
    }

    @Override
    public int titleRes() {
        return R.string.title_special_collect_tip;
    }

}
