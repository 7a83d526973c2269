/*
 * Lets the user pick a province and then a city from two side-by-side lists, and returns the
 * choice to the hosting activity. Setup first takes the preselected ids from the launching intent
 * and then from the stored user. It then loads the province list with code "0", and each province
 * response chains a city request for the preselected or first province. Both adapters write into
 * the shared selection fields (mProvinceId, mCityId, mProvinceJson, mCityJson) as they load, so
 * the lists and the final result read the same state. Tapping a new city ends the activity with
 * result code 100 and puts the names and ids in the extras.
 */
package com.norletia.picqas.fragment;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norletia.picqas.EDUApplication;
import com.norletia.picqas.R;
import com.norletia.picqas.api.BaseApi;
import com.norletia.picqas.api.ProfileAPI;
import com.norletia.picqas.model.AreaMode;
import com.norletia.picqas.model.UserInfo;
import com.norletia.picqas.prefs.PrefAppStore;
import com.norletia.picqas.util.Debug;
import com.norletia.picqas.widget.FrameFragment;
import com.umeng.analytics.MobclickAgent;
import com.google.gson.Gson;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AreasFragment extends FrameFragment {

    public static final String TAG = "AreasFragment";
    private ListView mProvincesLv;
    private ListView mCitiesLv;

    private View mView;
    private ProvincesAdapter mProvincesAdapter;
    private CitiesAdapter mCitiesAdapter;

    /**
     * Preselected ids, where -1 means none. The adapters compare each row's _id against these to
     * restore the highlight after loading.
     */
    private int mProvinceId = -1;
    private int mCityId = -1;

    /**
     * The rows currently chosen. The city click handler reads name and _id from both, so a
     * province row must be set before a city tap can build the result.
     */
    private JSONObject mProvinceJson;
    private JSONObject mCityJson;

    private JSONObject mAccountObj;

    // Code of the most recent city request; only its response may fill the city list.
    private String mCityCode;

    @Override
    protected View getFragmentResource(LayoutInflater inflater,
                                       ViewGroup container, Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.areas, null);
        return mView;
    }

    @Override
    protected void doAfterCreate() {
        // The account JSON from the launching intent seeds the ids first. A missing key or bad
        // JSON leaves them at -1; if city_id fails after province_id was read, the province id is
        // kept.
        Intent data = getActivity().getIntent();
        String accountStr = null;
        if (data != null && data.hasExtra("account_json")) {
            accountStr = data.getStringExtra("account_json");
            if(!TextUtils.isEmpty(accountStr)){
                try {
                    mAccountObj = new JSONObject(accountStr);
                    mProvinceId = mAccountObj.getInt("province_id");
                    mCityId = mAccountObj.getInt("city_id");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }else{
                MobclickAgent.reportError(EDUApplication.getInstance(), "AreasFragment doAfterCreate account_json null");
            }
        }

        // When a stored user exists it overrides whatever the intent supplied, so the order of
        // these two blocks decides which source wins.
        UserInfo userInfo = PrefAppStore.getCurrentUserInfo(getActivity());
        if(userInfo != null){
            mProvinceId = userInfo.getProvince_id();
            mCityId = userInfo.getCity_id();
        }else{
            MobclickAgent.reportError(EDUApplication.getInstance(), "AreasFragment doAfterCreate userInfo null because come from Register activity PersonSetMsgActivity");
        }

        mProvincesLv = (ListView) mView.findViewById(R.id.provinces_lv);
        mProvincesAdapter = new ProvincesAdapter();
        mProvincesLv.setAdapter(mProvincesAdapter);
        mProvincesLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int index, long l) {
                // Picking a province records it and clears any city choice before requesting that
                // province's cities, so the old city cannot be returned with the new province.
                JSONObject selProv = mProvincesAdapter.getItem(index);
                mProvinceJson = selProv;
                mProvincesAdapter.setSelectedIndex(index);
                if (mCitiesAdapter != null){
                    mCityId = -1; //切换省份的时候，需要重新选择市
                    mCityJson = null;
                    mCitiesAdapter.setSelectedIndex(-1);
                }
                try {
                    // getString also gives the text form of a numeric _id, and getAreas uses that
                    // text as the city request code.
                    String provCode = selProv.getString("_id");
                    getAreas(provCode);
                } catch (JSONException e) {
                    Debug.d(TAG, "" + e);
                }
            }
        });
        mCitiesLv = (ListView) mView.findViewById(R.id.cities_lv);
        mCitiesAdapter = new CitiesAdapter();
        mCitiesLv.setAdapter(mCitiesAdapter);
        mCitiesLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int index, long l) {
                // Tapping the city that is already highlighted does nothing. Tapping a different
                // city finishes the activity at once.
                if(mCitiesAdapter.getSelectedIndex() != index){
                    view.setSelected(true);
                    mCityJson =  mCitiesAdapter.getItem(index);
                    mCitiesAdapter.setSelectedIndex(index);
                    Bundle bundle = new Bundle();
                    try {
                        // Ids are sent as strings. If a row lacks name or _id, the JSONException
                        // is logged and the activity stays open with no result set.
                        bundle.putString("edu_province", mProvinceJson.getString("name"));
                        bundle.putString("province_id", mProvinceJson.getString("_id"));
                        bundle.putString("edu_city", mCityJson.getString("name"));
                        bundle.putString("city_id", mCityJson.getString("_id"));
                        Intent in = new Intent();
                        in.putExtras(bundle);
                        getActivity().setResult(100,in);
                        getActivity().finish();
                    } catch (JSONException e) {
                        Debug.d(TAG, ""+e);
                    }
                }
            }
        });
        // "0" requests the top-level province list. Its success handler then starts the first city
        // request.
        getAreas("0");
    }

    /**
     * Fetches the children of an area code: "0" gives provinces and any other code gives that
     * province's cities. A non-zero code is stored in mCityCode before the request goes out, so
     * later responses can be matched against the latest request.
     */
    private void getAreas(final String code){
        if(!"0".equals(code)){
            mCityCode = code;
        }
        ProfileAPI profileAPI = new ProfileAPI(getActivity());
        profileAPI.setAPIListener(new BaseApi.APIListener() {
            @Override
            public void onSuccess(Object obj) {
                JSONArray jsonArray;
                try {
                    // The typed result is round-tripped through Gson into a JSONArray so both
                    // adapters can work on plain JSON rows. A conversion error or an empty array
                    // returns early and leaves both lists unchanged.
                    jsonArray = new JSONArray(new Gson().toJson(((AreaMode) obj).result));
                } catch (JSONException e) {
                    return;
                }

                if(jsonArray.length()==0){
                    return;
                }

                // For a province response, setData restores the preselected row. Cities are then
                // requested for mProvinceId if it is known; otherwise the first province is
                // highlighted and its cities are loaded.
                if("0".equals(code)){
                    mProvincesAdapter.setData(jsonArray);
                    try {
                        JSONObject province;
                        if(mProvinceId != -1){
                            getAreas(""+mProvinceId);
                            Debug.e("jsonArray", "3 :"+jsonArray.toString());
                        }else{
                            Debug.e("jsonArray", "2 :"+jsonArray.toString());
                            mProvinceJson =  province=mProvincesAdapter.getItem(0);
                            if(mProvinceId == -1){
                                mProvincesAdapter.setSelectedIndex(0);
                            }
                            // The cast requires _id to be parsed as an integer. For example, a
                            // first row with _id 11 leads to getAreas("11").
                            int id = (Integer)mProvinceJson.get("_id");
                            getAreas(""+id);
                        }
                    } catch (JSONException e) {
                        Debug.d(TAG, ""+e);
                    }

                }else {
                    // Drops stale city responses. If provinces 5 and then 7 are tapped quickly,
                    // mCityCode is "7", so a late reply for "5" is ignored and cannot overwrite
                    // the city list.
                    if(!code.equals(mCityCode)){
                        return;
                    }
                    Debug.e("jsonArray", "1 :"+jsonArray.toString());
                    mCitiesAdapter.setData(jsonArray);
                }
            }

            @Override
            public void onFailed(Object obj) {

            }
        });
        profileAPI.getProvinces(code);
    }




    @Override
    public void onResumeView() {

    }
    /**
     * Backs the province list. selectedIndex is the highlighted row, or -1 for none.
     */
    public class ProvincesAdapter extends BaseAdapter{

        private int selectedIndex = -1;
        private ArrayList<JSONObject> mProvinces;

        ProvincesAdapter(){
            mProvinces = new ArrayList<JSONObject>();
        }

        public void setSelectedIndex(int pos){
            selectedIndex = pos;
            notifyDataSetChanged();
        }

        public int getSelectedIndex() {
            return selectedIndex;
        }

        /**
         * Replaces all rows and highlights the row whose _id equals mProvinceId, also pointing
         * mProvinceJson at that row. If no row matches, selectedIndex keeps its previous value.
         */
        public void setData(JSONArray jsonArray){
            mProvinces.clear();
            for(int i = 0; i<jsonArray.length();i++){
                JSONObject json;
                try {
                    json = jsonArray.getJSONObject(i);
                    if(json.getInt("_id") == mProvinceId){
                        selectedIndex = i;
                        mProvinceJson = json;
                    }
                    mProvinces.add(json);
                } catch (JSONException e) {
                    Debug.d(TAG, ""+e);
                }
            }
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return mProvinces.size();
        }

        @Override
        public JSONObject getItem(int i) {
            return mProvinces.get(i);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            ViewHolder holder;
            if (view == null) {
                holder = new ViewHolder();
                view = getActivity().getLayoutInflater().inflate(R.layout.province_list_item, null);
                holder.tv_bd = (TextView)view.findViewById(R.id.left_bd);
                holder.textView = (TextView) view.findViewById(R.id.province_tv);
                holder.province_bg = (RelativeLayout) view.findViewById(R.id.province_bg);
                view.setTag(holder);
            } else {
                holder = (ViewHolder) view.getTag();
            }
            if (selectedIndex == i) {
                holder.province_bg.setBackgroundColor(Color.WHITE);
                holder.textView.setTextColor(Color.rgb(245,216,83));
                holder.tv_bd.setBackgroundColor(Color.rgb(245,216,83));
            } else {
                holder.province_bg.setBackgroundColor(Color.rgb(224,224,224));
                holder.textView.setTextColor(Color.rgb(51,51,51));
                holder.tv_bd.setBackgroundColor(Color.rgb(224,224,224));
            }
            JSONObject person = getItem(i);
            try {
                holder.textView.setText(person.getString("name"));
            } catch (JSONException e) {
                Debug.d(TAG, ""+e);
            }
            return view;
        }
    }

    /**
     * Backs the city list in the same way as the province list, but matches rows against mCityId
     * and marks the chosen row with a check icon instead of a side bar.
     */
    public class CitiesAdapter extends BaseAdapter{

        private int selectedIndex = -1;
        private ArrayList<JSONObject> mCities;

        CitiesAdapter(){
            mCities = new ArrayList<JSONObject>();
        }

        public void setSelectedIndex(int pos){
            selectedIndex = pos;
            notifyDataSetChanged();
        }

        public int getSelectedIndex() {
            return selectedIndex;
        }

        /**
         * selectedIndex is not reset here when no row matches. A province tap sets it to -1 and
         * sets mCityId to -1 beforehand, so no city is restored after a province switch.
         */
        public void setData(JSONArray jsonArray){
            mCities.clear();
            for(int i = 0; i<jsonArray.length();i++){
                JSONObject json;
                try {
                    json = jsonArray.getJSONObject(i);
                    if(json.getInt("_id") == mCityId){
                        selectedIndex = i;
                        mCityJson = json;
                    }
                    mCities.add(json);
                } catch (JSONException e) {
                    Debug.d(TAG, ""+e);
                }
            }
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return mCities.size();
        }

        @Override
        public JSONObject getItem(int i) {
            return mCities.get(i);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            ViewHolder holder;
            if (view == null) {
                holder = new ViewHolder();
                view = getActivity().getLayoutInflater().inflate(R.layout.city_list_item, null);

                holder.province_bg = (RelativeLayout) view.findViewById(R.id.province_bg);
                holder.textView = (TextView) view.findViewById(R.id.city_tv);
                holder.checkView = (ImageView) view.findViewById(R.id.checkView);
                view.setTag(holder);
            } else {
                holder = (ViewHolder) view.getTag();
            }
            if (selectedIndex == i) {
                holder.province_bg.setBackgroundColor(Color.WHITE);
                holder.textView.setTextColor(Color.rgb(245,216,83));
                holder.checkView.setVisibility(View.VISIBLE);
            } else {
                holder.province_bg.setBackgroundColor(Color.rgb(247, 247, 247));
                holder.textView.setTextColor(Color.rgb(51,51,51));
                holder.checkView.setVisibility(View.INVISIBLE);
            }
            JSONObject person = getItem(i);
            try {
                holder.textView.setText(person.getString("name"));
            } catch (JSONException e) {
                Debug.d(TAG, ""+e);
            }
            return view;
        }
    }

    /**
     * Shared by both adapters. Province rows fill tv_bd and city rows fill checkView; in each case
     * the other field stays null.
     */
    class ViewHolder {
        public TextView textView;
        public ImageView checkView;
        public RelativeLayout province_bg;//背景图
        public TextView tv_bd;//背景图
    }

    @Override
    public void onResume() {
        super.onResume();
        // Page start and end are paired with resume and pause, so the analytics page time covers
        // only the period the fragment is visible.
        MobclickAgent.onPageStart(AreasFragment.class.getName());
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(AreasFragment.class.getName());
    }
}
