/*
 * A fragment that plugs into MyBaseFragment and the API listener with stub members: setRes returns
 * 0, hasTopBar returns false, and every callback and hook body is empty.
 */
package com.norletia.picqas;

import android.view.View;

import com.norletia.base.MyBaseFragment;
import com.norletia.picqas.api.BaseApi;

public class ProfileFragment extends MyBaseFragment implements View.OnClickListener, BaseApi.APIListener {

    @Override
    public void onSuccess(Object result) {
        

    }

    @Override
    public void onFailed(Object result) {
        

    }

    @Override
    protected int setRes() {
        return 0;
    }

    @Override
    protected boolean hasTopBar() {
        return false;
    }

    @Override
    protected void setTopBar() {

    }

    @Override
    protected void initView(View mMainContent) {

    }

    @Override
    public void onClick(View v) {

    }
}
