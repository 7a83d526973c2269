/*
 * Shows the signed-in user's details by reading the current UserInfo from PrefAppStore and passing
 * it under the key userInfo to a PersonalDetailFragment placed in content_frame. When no user info
 * is stored, no fragment is added and the frame stays empty.
 */
package com.norletia.picqas;

import android.os.Bundle;

import com.norletia.base.BaseFragmentActivity;
import com.norletia.picqas.R;
import com.norletia.picqas.fragment.PersonalDetailFragment;
import com.norletia.picqas.model.UserInfo;
import com.norletia.picqas.prefs.PrefAppStore;
import com.norletia.picqas.widget.FrameFragment;
import com.umeng.analytics.MobclickAgent;

public class PersonalDetailActivity extends BaseFragmentActivity {
    private UserInfo info = null;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.content_frame);

        info =PrefAppStore.getCurrentUserInfo(PersonalDetailActivity.this);

        if (info!=null){
            FrameFragment frament = new PersonalDetailFragment();
            Bundle b = new Bundle();
            b.putSerializable("userInfo", info);
            frament.setArguments(b);
            // commitAllowingStateLoss lets the replace run even after state has been saved, but
            // this transaction can then be lost on restore.
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.content_frame, frament).commitAllowingStateLoss();
        }
    }

    @Override
    public int titleRes() {
        return R.string.personal_detail;
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }
}
