/*
 * Gives payment screens a fragment base that already implements the click, API-result and
 * pay-result callbacks as empty methods, so a subclass overrides only the ones it uses. In
 * onCreate it stores the host activity, cast to BasePayActivity, for subclasses to reach through
 * _activity.
 */
package com.norletia.picqas;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.norletia.picqas.api.BaseApi;
import com.norletia.picqas.api.BasePayApi;
import com.norletia.picqas.pay.PayUtilHelper;
import com.norletia.picqas.widget.FrameFragment;

public abstract class BasePayFragment extends FrameFragment implements View.OnClickListener, 
    BaseApi.APIListener , PayUtilHelper.IPayFragment{
    	
    private View layoutView;
    protected BasePayApi mPayApi;
    protected BasePayActivity _activity = null;
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The host activity must be a BasePayActivity or this cast throws ClassCastException;
        // _activity stays null until onCreate has run.
        _activity = (BasePayActivity) getActivity();
    }

    @Override
    protected View getFragmentResource(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        return layoutView;
    }

    @Override
    protected void doAfterCreate() {

    }

    @Override
    public void onResumeView() {

    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {

    }

    @Override
    public void onSuccess(Object data) {

    }

    @Override
    public void onFailed(Object data) {

    }

	/**
	 * The four pay callbacks below come from PayUtilHelper.IPayFragment and, like onSuccess and
	 * onFailed above, do nothing until a subclass overrides them.
	 */
	@Override
	public void postAliSucc(Object data) {
		
	}

	@Override
	public void postAliFailed(Object data) {
		
	}

	@Override
	public void postWXSucc(Object data) {
		
	}

	@Override
	public void postWXFailed(Object data) {
		
	}

}
