/*
 * Settings screen: doAfterCreate binds one shared onClick handler to every settings row and the
 * logout button, then marks the update row when an update is flagged. That click handler either
 * opens a detail activity or runs a network flow. Checking for updates registers a listener that
 * offers install of an already downloaded APK or falls back to a silent update. Logout asks for
 * confirmation, then userLogout calls the auth API and, on a status 0 reply, clears the stored
 * session, local data and database rows, opens the login screen and finishes the host activity.
 * Page start and end are reported to analytics in onResume and onPause.
 */
package com.norletia.picqas.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.norletia.databases.dao.MessageDao;
import com.norletia.databases.dao.UserInfoDao;
import com.norletia.net.CheckHttpUtil;
import com.norletia.picqas.ClearCaseActivity;
import com.norletia.picqas.CopyrightActivity;
import com.norletia.picqas.FeaturesActivity;
import com.norletia.picqas.FeedbackActivity;
import com.norletia.picqas.LoginActivity;
import com.norletia.picqas.MessageNotifyActivity;
import com.norletia.picqas.R;
import com.norletia.picqas.api.AuthAPI;
import com.norletia.picqas.api.BaseApi;
import com.norletia.picqas.data.ProblemData;
import com.norletia.picqas.event.ActivityExitEvent;
import com.norletia.picqas.event.LoginOutSuccessEvent;
import com.norletia.picqas.model.LoginModel;
import com.norletia.picqas.prefs.PrefAppStore;
import com.norletia.picqas.util.Constants;
import com.norletia.picqas.util.Debug;
import com.norletia.picqas.util.QQLogin;
import com.norletia.picqas.widget.BaseAlertDialog;
import com.norletia.picqas.widget.FrameFragment;
import com.norletia.picqas.widget.UpdateDialog;
import com.norletia.picqas.widget.YesNoDialog;
import com.norletia.util.AppUtils;
import com.google.gson.Gson;
import com.umeng.analytics.MobclickAgent;
import com.umeng.update.UmengUpdateAgent;
import com.umeng.update.UmengUpdateListener;
import com.umeng.update.UpdateResponse;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.net.HttpURLConnection;

import org.json.JSONException;
import org.json.JSONObject;

public class SettingFragment extends FrameFragment implements View.OnClickListener{
	private static String TAG = SettingFragment.class.getName();
	private View mView;
	/**
	 * Host activity captured at inflate time; the logout callback uses it for the QQ logout, the
	 * login jump and finish, while other steps re-query getActivity().
	 */
	private Activity activity;

	
	@Override
	protected View getFragmentResource(LayoutInflater inflater,
			ViewGroup container, Bundle savedInstanceState) {
		// The layout is inflated with no parent, so the returned view gets no layout parameters
		// from the container.
		mView = inflater.inflate(R.layout.setting, null);	
		// Set here so the field is filled before doAfterCreate wires any click that reaches
		// userLogout.
		activity = getActivity();
		
		return mView;
	}

	
	@Override
	protected void doAfterCreate() {		
		// 法律声明和隐私权政策
		mView.findViewById(R.id.cell_copyright_rl).setOnClickListener(this);
		// 检查更新
		mView.findViewById(R.id.cell_update_rl).setOnClickListener(this);
		// 消息提醒设置
		mView.findViewById(R.id.message_rl).setOnClickListener(this);
		// 功能介绍
		mView.findViewById(R.id.introduction).setOnClickListener(this);
		// 清除缓存
		mView.findViewById(R.id.cache_rl).setOnClickListener(this);
		// 提建议
		mView.findViewById(R.id.ider_rl).setOnClickListener(this);
		// 退出登录
		mView.findViewById(R.id.exit_btn).setOnClickListener(this);
		
		try {
            getActivity()
                    .getPackageManager()
                    .getPackageInfo(
                            getActivity().getPackageName(),
                            0);
        } catch (Exception e) {
            
            Debug.d(TAG, "empty packetInfo");
        }
		
		// Runs last, after the update row has its listener, because it may call onClick on that
		// row directly.
		appUpdate();
	}
	
	/**
	 * Only acts when Constants.UPDATE_IS_NEEDED is true; otherwise the badge and arrow keep their
	 * layout defaults.
	 */
	private void appUpdate(){
	       // 显示更新
        if(Constants.UPDATE_IS_NEEDED){
            // Styles the badge in code as a 120 by 70 white NEW label on a red rounded background.
            TextView tv = (TextView)mView.findViewById(R.id.is_new_version);
            tv.setGravity(Gravity.CENTER);  
            tv.setHeight(70);
            tv.setText("NEW");
            tv.setTextSize(12);
            tv.setWidth(120);
            tv.setTextColor(0xFFFFFFFF);
            tv.setBackgroundResource(R.drawable.red_radius);  
            ImageView iv = (ImageView) mView.findViewById(R.id.update_cell_arrow);
            iv.setVisibility(View.VISIBLE);
            
            // If the host was started with the extra show_dlg set to 1, the update check runs at
            // once as if the row were tapped; a missing extra reads as 0 and does nothing.
            Intent intent = getActivity().getIntent();
            if(intent.getIntExtra("show_dlg", 0) == 1){
                onClick(mView.findViewById(R.id.cell_update_rl));
            }
        }
	}
	
	@Override
	public void onResumeView() {
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.introduction:
			startActivity(new Intent(getActivity(), FeaturesActivity.class));
			break;
		case R.id.cell_update_rl: {
			// Without a connection a toast is shown and no listener is registered and no update
			// request is sent.
			if (!CheckHttpUtil.checkHttpState(getActivity())) {
				AppUtils.showTextToast((Context) getActivity(), "没有网络了，检查一下吧！");
			    return;
			}
			
			UmengUpdateAgent.setDefault();
			// The listener is registered before update() is called, so the reply to that request
			// reaches this callback.
			UmengUpdateAgent.setUpdateListener(new  UmengUpdateListener() {

				@Override
				public void onUpdateReturned(int updateStatus,
						final UpdateResponse updateInfo) {
					switch (updateStatus) {
					// Any status other than 0 falls through the switch and nothing is shown.
					case 0: {
							// an update is available
							final File apkFile = UmengUpdateAgent.downloadedFile(getActivity(), updateInfo);
							// A non-null file means the APK is already on disk, so install can be
							// offered without downloading again.
							if (apkFile != null) {
								UpdateDialog dialog = new UpdateDialog(getActivity(), updateInfo, new BaseAlertDialog.OnClickListener(){

									@Override
									public void onClick(BaseAlertDialog dialog,
											int witch) {
										// Install starts only for button value 1; any other button
										// just closes the dialog.
										if(witch == 1) {
											UmengUpdateAgent.startInstall(getActivity(), apkFile);
										}
									}
								});
								// Not cancelable, so the dialog can be closed only through one of
								// its buttons.
								dialog.setCancelable(false);
								dialog.show();
							} else {
								// Removes this listener and switches to auto popup before handing
								// off to silentUpdate.
								UmengUpdateAgent.setUpdateAutoPopup(true);
								UmengUpdateAgent.setUpdateListener(null);
								UmengUpdateAgent.silentUpdate(getActivity());
							}

						}
					}
				}				
					
			});
			UmengUpdateAgent.update(this.getActivity().getApplicationContext());
			break;
		}
		case R.id.ider_rl: {
			startActivity(new Intent(getActivity(), FeedbackActivity.class));
			break;
		}
		case R.id.cell_copyright_rl: {
			gotoCopyright();
			break;
		}
	
		case R.id.message_rl: {
			Intent intent = new Intent(getActivity(),MessageNotifyActivity.class);
			startActivity(intent);
			break;
		}
		case R.id.cache_rl: {
			Intent intent = new Intent(getActivity(),ClearCaseActivity.class);
			startActivity(intent);
			break;
		}	
		case R.id.exit_btn: {
			// Uses isNetworkConnected, a different check from the checkHttpState call in the
			// update branch.
			if (!CheckHttpUtil.isNetworkConnected(getActivity())) {
				AppUtils.showTextToast((Context) getActivity(), "没有网络了，检查下吧！");
			    return;
			}
		
			YesNoDialog dialog = new YesNoDialog(getActivity(), YesNoDialog.TYPE_YES_NO, 
					"确定要退出当前账号？", "取消", "退出", new YesNoDialog.DialogListener() {
					
				@Override
				public void onConfirm() {
					// The token is read when the user confirms, not when the dialog is built.
					String token = PrefAppStore.getToken(getActivity());
		    		userLogout(token);										
				}
				
				@Override
				public void onCancel() {
				}
			});	
			dialog.show();	
			break;
		}
			
		default:
			break;
		}

	}	

	private void gotoCopyright(){
		Intent intent =  new Intent(getActivity(),CopyrightActivity.class);
		startActivity(intent);
	}


	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data){
		super.onActivityResult(requestCode, resultCode, data);
	}
	

	@Override
	public void onResume() {		
		super.onResume();
		
		MobclickAgent.onPageStart(SettingFragment.class.getName());    //统计页面
	}

	
	@Override
	public void onPause() {
		super.onPause();

		MobclickAgent.onPageEnd(SettingFragment.class.getName()); 
	}
	
	private void userLogout(String token){
		// Returns without a request if the fragment is already detached.
		if (getActivity() == null) {
			return;
		}
		AuthAPI api = new AuthAPI(getActivity());
		api.setAPIListener(new BaseApi.APIListener(){					
			@Override
			public void onSuccess(Object result) {				
				// Assumes the API hands a JSONObject to onSuccess; a reply without status throws
				// JSONException and is only logged below.
				JSONObject obj = (JSONObject) result;
				JSONObject rightJson;
				int status;
				try {
					status = obj.getInt("status");
				
					// getActivity() is checked again because the reply can arrive after the
					// fragment has left its activity.
					if (status == 0 && getActivity() != null) {
						rightJson = obj;
						String msg = rightJson.toString();
						// The whole reply is parsed as a LoginModel, and a token in its result
						// replaces the stored one.
						LoginModel loginModel = new Gson().fromJson(msg, LoginModel.class);
						if (loginModel != null && loginModel.result != null) {
							PrefAppStore.setToken(getActivity(), loginModel.result.token);					
						}
						// Creates a QQLogin instance when mTencent is null before a is called on
						// it.
						if (QQLogin.mTencent == null) {
							new QQLogin(activity);
						}						
						QQLogin.mTencent.a((Context) activity);
						// Steps run in order: logout event, login flag and user preferences
						// cleared, problems deleted, login screen opened, messages deleted, then
						// result code, knowledge selection and user rows cleared before finishing.
						EventBus.getDefault().post(new LoginOutSuccessEvent());
						PrefAppStore.setUserLogin(getActivity(), false);
						PrefAppStore.clearUserSharedPreferences(getActivity());	
						ProblemData.deleteAll(getActivity());
						LoginActivity.jumpToLoginActivity(activity);
						MessageDao.deleteAllMessages(getActivity());
						
						AppUtils.showTextToast((Context) getActivity(), "退出登录成功");					
						getActivity().setResult(102);	
						
						PrefAppStore.clearKnowledgeSelection(getActivity());
						UserInfoDao.deleteAllUserInfo(activity);
						activity.finish();					
						// Posted after finish() so that subscribers get the exit event last.
						EventBus.getDefault().post(new ActivityExitEvent());

					}
					else {
						AppUtils.showTextToast((Context) getActivity(), "退出登录失败");
					}			

				}catch (JSONException e) {
					Debug.d(TAG, "" + e);
				}
			}

			@Override
			public void onFailed(Object errObj) {		
				// Every failure shows the same toast, whatever errObj holds.
				AppUtils.showTextToast((Context) getActivity(), "退出登录失败");
				if(errObj instanceof Integer && ((Integer)errObj).intValue() == HttpURLConnection.HTTP_UNAUTHORIZED ){
					//并不做处理
				}
			}				
		});
	
		api.userLogOutApi(token);
	}
}
