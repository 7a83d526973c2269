/*
 * Issues profile and area lookups to the web API and hands parsed replies to the inherited
 * apiListener. getProfile fetches the account's result array, getProvinces fetches the areas under
 * a code, and getSchool posts adcode and area_id for a school list. Each checks connectivity with
 * CheckHttpUtil first and shows the network_error toast instead of sending when the check fails.
 * Only getSchool shows a progress dialog, and it also adds the stored cookie as a header before
 * posting. The nested Profile class is a Gson target whose fields carry @SerializedName keys.
 */
package com.norletia.picqas.api;

import android.app.AlertDialog;
import android.content.Context;
import android.text.TextUtils;

import com.norletia.net.CheckHttpUtil;
import com.norletia.net.HttpHelper;
import com.norletia.picqas.R;
import com.norletia.picqas.model.AreaMode;
import com.norletia.picqas.prefs.PrefAppStore;
import com.norletia.picqas.util.Debug;
import com.norletia.picqas.widget.LightProgressDialog;
import com.norletia.util.AppUtils;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.annotations.SerializedName;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.XXBHttpResponseHandler;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ProfileAPI extends BaseApi {
	public static final String TAG = "ProfileApi";


	public ProfileAPI(Context context) {
		super(context);
	}

	public void getProfile() {
		RequestParams params = new RequestParams();
		AsyncHttpResponseHandler httpHandler = new AsyncHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				String content = "";
				if (responseBody != null) {
					content = new String(responseBody);
				}
				try {
					JSONObject contentObj = new JSONObject(content);
					// getJSONArray throws when result is missing or is not an array, so such a
					// reply, or a non-JSON body, reaches onFailed with the exception text.
					JSONArray result = contentObj.getJSONArray("result");

					if (result != null) {
						apiListener.onSuccess(result);
					}
				} catch (JSONException e) {
					e.printStackTrace();
					apiListener.onFailed(e.toString());
				}

			}

			// A transport failure only shows a toast here; apiListener is not called, so a caller
			// waiting on the listener gets no callback.
			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
				AppUtils.showTextToast(getContext(),
						"网络出现错误");
			}

		};
		XXBHttpResponseHandler xxbHandler = new XXBHttpResponseHandler(
				mContext, httpHandler);
		if (CheckHttpUtil.checkHttpState(mContext)) {
			HttpHelper.get(false, "https://webapi.service.example/account/get", params, xxbHandler);
		} else {

			makeToast(R.string.network_error);
		}
	}


    public void getProvinces(String areaCode) {
        String url =null;
        // An empty or null areaCode returns before any request or toast; otherwise the code is
        // placed as the final path segment of the area URL.
        if(!TextUtils.isEmpty(areaCode)){
           url = String.format("https://webapi.service.example/api/area/%s",areaCode);
        }else{
            return;
        }
		RequestParams params = new RequestParams();
		AsyncHttpResponseHandler httpHandler = new AsyncHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				String content = "";
				if (responseBody != null) {
					content = new String(responseBody);
				}
                // Replies are parsed only when a listener is set. Status 0 goes to onSuccess with
                // the AreaMode, another status goes to onFailed with the model, and a null model
                // from an empty body calls neither.
                if(apiListener != null){
                    Gson gson = new Gson();
                    try{
                        final AreaMode pModel = gson.fromJson(content, AreaMode.class);
                        if (pModel != null && pModel.status == 0) {
                            apiListener.onSuccess(pModel);
                        } else if (pModel != null) {
                            apiListener.onFailed(pModel);
                        }
                    }catch (JsonSyntaxException e) {
                        apiListener.onFailed(e.toString());
                    }
                }
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
				AppUtils.showTextToast(getContext(),
						"没有网络了，检查一下吧！");
			}

		};
		XXBHttpResponseHandler xxbHandler = new XXBHttpResponseHandler(
				mContext, httpHandler);
		if (CheckHttpUtil.checkHttpState(mContext)) {
            HttpHelper.get(false, url, params, xxbHandler);
        } else {
            makeToast(R.string.network_error);
        }
	}
    public void getSchool(final String adcode, String areaId) {
		// Shown before the request starts, so each of the three outcomes below must dismiss it.
		final AlertDialog progress = LightProgressDialog.create(mContext,"加载中...");
		if(progress!=null){
		progress.show();}

        RequestParams params = new RequestParams();
		params.put("adcode",adcode);
		params.put("area_id",areaId);
        AsyncHttpResponseHandler httpHandler = new AsyncHttpResponseHandler() {

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                String content = "";
                 if (responseBody != null) {
                    content = new String(responseBody);
                }
				Debug.i("zt","学校："+content);
                if(apiListener != null) {
                    Gson gson = new Gson();
                    try {
                        final AreaMode pModel = gson.fromJson(content, AreaMode.class);
                        if (pModel != null && pModel.status == 0) {
                            apiListener.onSuccess(pModel);
                        } else if (pModel != null) {
                            apiListener.onFailed(pModel);
                        }
                    } catch (JsonSyntaxException e) {
                        apiListener.onFailed(e.toString());
                    }
                }
				// Dismissal runs after the listener call, so the dialog is still showing while the
				// listener handles the result.
				dismissProgress(progress);
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
				AppUtils.showTextToast(getContext(),
						"没有网络了，检查一下吧！");
				dismissProgress(progress);
			}

		};
		XXBHttpResponseHandler xxbHandler = new XXBHttpResponseHandler(
				mContext, httpHandler);

		// Order matters here: the cookie header has to be in place before HttpHelper.post sends
		// the request.
		HttpHelper.addHeader(false, PrefAppStore.getCookie(mContext));
		if (CheckHttpUtil.checkHttpState(mContext)) {
           HttpHelper.post(null,false,"https://webapi.service.example/api/area/school/list",params,xxbHandler,true);
        } else {
            makeToast(R.string.network_error);
			// Without this call the dialog shown at the start would stay open, since neither
			// callback runs when nothing is sent.
			dismissProgress(progress);
        }
    }

	public class Profile {
		@SerializedName("email")
		public  String email;
		@SerializedName("edu_class")
		public String edu_class;
		@SerializedName("name")
		public  String name;
		@SerializedName("signature")
		public String signature;
		@SerializedName("edu_province")
		public String edu_province;
		@SerializedName("edu_city")
		public String edu_city;
		@SerializedName("edu_school")
		public String  edu_school;
		@SerializedName("edu_grade")
		public  String edu_grade;
		@SerializedName("profile_image_url")
		public  String profile_image_url;
		@SerializedName("profile")
		public String profile;
		@SerializedName("edu_area")
		public String  edu_area;

	}



}
