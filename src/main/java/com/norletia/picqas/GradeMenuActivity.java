/*
 * Offers eight grade buttons; tapping one sends that button's label as edu_grade to the
 * account-update call. When the reply has status 0 it toasts success and finishes with RESULT_OK,
 * putting the label in the "grade" extra. Any other status, or a failed request, shows a failure
 * toast and keeps the menu open.
 */
package com.norletia.picqas;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.norletia.picqas.api.AuthAPI;
import com.norletia.picqas.api.BaseApi;
import com.norletia.util.AppUtils;
import com.loopj.android.http.RequestParams;
import com.umeng.analytics.MobclickAgent;

import org.json.JSONException;
import org.json.JSONObject;

public class GradeMenuActivity extends Activity implements View.OnClickListener{
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.grade_menu);
		findViewById(R.id.grade_btn21).setOnClickListener(this);
		findViewById(R.id.grade_btn22).setOnClickListener(this);
		findViewById(R.id.grade_btn23).setOnClickListener(this);
		findViewById(R.id.grade_btn31).setOnClickListener(this);
		findViewById(R.id.grade_btn321).setOnClickListener(this);
		findViewById(R.id.grade_btn322).setOnClickListener(this);
		findViewById(R.id.grade_btn331).setOnClickListener(this);
		findViewById(R.id.grade_btn332).setOnClickListener(this);
		super.onCreate(savedInstanceState);
		
	}

	@Override
	public void onClick(View v) {		

		// All eight ids share one branch, so the grade sent is exactly the text shown on the
		// tapped Button; clicks from other views do nothing.
		switch (v.getId()) {
		case R.id.grade_btn21:
		case R.id.grade_btn22:
		case R.id.grade_btn23:
		case R.id.grade_btn31:
		case R.id.grade_btn321:
		case R.id.grade_btn322:
		case R.id.grade_btn331:
		case R.id.grade_btn332:
			CharSequence grade = ((Button) v).getText();
			updateGrade(grade);
			break;
		}
		
	}
	
	public void updateGrade(CharSequence grade){
		AuthAPI auth = new AuthAPI(this);		
	    // Kept as a final local so the callback can put it in the result intent.
	    final String edugrade = (String) grade;
		auth.setAPIListener(new BaseApi.APIListener(){

			@Override
			public void onSuccess(Object result) {
					JSONObject response = (JSONObject)result;
					
					try {
						int code = response.getInt("status");
						if(code==0){
							AppUtils.showTextToast(GradeMenuActivity.this, "学级设置成功");							
							Intent intent =new Intent();
							Bundle  typebundle=new Bundle();
							typebundle.putString("grade",edugrade);
							intent.putExtras(typebundle);
						    // The caller reads the chosen grade from the "grade" extra of this
						    // RESULT_OK intent.
						    setResult(RESULT_OK,intent);
						    finish();
						}else {
							AppUtils.showTextToast(GradeMenuActivity.this, "学级设置失败");
						}
					} catch (JSONException e) {
						// A reply without an integer status is only printed: no toast appears and
						// the menu stays open.
						e.printStackTrace();
					}	
				
			}

			@Override
			public void onFailed(Object result) {
				AppUtils.showTextToast(GradeMenuActivity.this, "学级设置失败");			
			}	
			
		});
		RequestParams params = new RequestParams();
		params.put("edu_grade", grade.toString());
	
		auth.updateAccount(params);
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
