/*
 * Shows one level of a province, city and district picker as a list with a checkmark on the chosen
 * row. Each instance serves one level, set through setFragmentType before its view is built. Each
 * level loads its rows through ProfileAPI.getProvinces, using the parent id of the level above,
 * and writes the current pick into fields of the hosting SelectAreaActivity, which all levels
 * share. The levels chain over EventBus: the first province load posts LoadCityEvent, the first
 * city load posts LoadDistrictEvent, and tapping a city posts PreloadDistrictEvent. Reload flags
 * on the activity decide whether a tab fetches again when it becomes visible. Picking a district,
 * or a city with no districts, posts a DistrictIdPost and finishes the activity.
 */
package com.norletia.picqas.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.norletia.picqas.R;
import com.norletia.picqas.SelectAreaActivity;
import com.norletia.picqas.api.BaseApi;
import com.norletia.picqas.api.ProfileAPI;
import com.norletia.picqas.event.DistrictIdPost;
import com.norletia.picqas.event.LoadCityEvent;
import com.norletia.picqas.event.LoadDistrictEvent;
import com.norletia.picqas.event.NoDistrictEvent;
import com.norletia.picqas.event.PreloadDistrictEvent;
import com.norletia.picqas.model.AreaMode;
import com.norletia.picqas.model.AreaMode.AreaItem;
import com.norletia.picqas.util.Debug;
import com.norletia.picqas.widget.FrameFragment;
import com.tencent.utils.i;
import com.umeng.analytics.MobclickAgent;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;

/**
 * 地区选择Fragment
 * 
 */
public class NewAreasFragment extends FrameFragment implements OnItemClickListener {
	private static String TAG = NewAreasFragment.class.getName();
	private View mView;
	private Context context;
	private ListView area_list;
	private MyAdapter adapter;
	private ArrayList<AreaItem> provinceData;
	private ArrayList<AreaItem> cityData;
	private ArrayList<AreaItem> districtData;
	
	/**
	 * Level codes compared against both fragmentType and the adapter's fragType: 0 for provinces,
	 * 1 for cities and 2 for districts.
	 */
	private final int PROVINCELIST = 0;
	private final int CITYLIST = 1;
	private final int DISTRICTLIST = 2;
	// 列表的类型
	private int fragmentType;
	private SelectAreaActivity parentActivity;
	/**
	 * Kept up to date by setUserVisibleHint, so doAfterCreate only fetches for a tab that is
	 * already on screen.
	 */
	private boolean isVisible;
	/**
	 * Index of the checked row in this level, also used as the index into the loaded list when the
	 * pick is copied to the activity.
	 */
	private int selectPos = 0;
	/**
	 * One-shot flags: the first province load triggers the city load, the first city load restores
	 * the saved city and triggers the district load, and the first district load restores the
	 * saved district; later loads fall back to row 0.
	 */
	private boolean isFirstLoadCity = true;
	private boolean isFirstLoadDistrict = true;
	private boolean isFirstDistrictShow = true;

	private class ViewHolder {
		TextView name;
		ImageView is_check;
	}

	@Override
	protected View getFragmentResource(LayoutInflater inflater,
			ViewGroup container, Bundle savedInstanceState) {
		mView = inflater.inflate(R.layout.area_selection, null);
		context = getActivity();
		parentActivity = (SelectAreaActivity) getActivity();
		area_list = (ListView) mView.findViewById(R.id.area_list);
		// The adapter copies fragmentType here, so setFragmentType must run before the view is
		// created; a later change never reaches getCount or getView.
		adapter = new MyAdapter(context, fragmentType);
		area_list.setAdapter(adapter);
		area_list.setOnItemClickListener(this);

		provinceData = new ArrayList<AreaItem>();
		cityData = new ArrayList<AreaItem>();
		districtData = new ArrayList<AreaItem>();
		// Registration lets onEventMainThread receive the chaining events, and it is undone in
		// onDestroy.
		EventBus.getDefault().register(this);
		return mView;
	}

	@Override
	protected void doAfterCreate() {
		// A hidden tab skips this load and is filled later by setUserVisibleHint or by one of the
		// EventBus events.
		if (isVisible) {
			getData();
		}
	}

	private void getData() {
		// Chooses the parent id for the request: the province level asks with "0", and the lower
		// levels use the id picked one level up. For example, if provinceId is 11, the city
		// instance calls getProvince("11").
		switch (fragmentType) {
		case PROVINCELIST:
			getProvince("0");
			break;
		case CITYLIST:
			getProvince(parentActivity.provinceId + "");
			break;
		case DISTRICTLIST:
			getProvince(parentActivity.cityId + "");
			break;
		default:
			break;
		}
	}

	@Override
	public void onResumeView() {
	}

	public void setFragmentType(int fragmentType) {
		this.fragmentType = fragmentType;
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart(NewAreasFragment.class.getName());
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(NewAreasFragment.class.getName());
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		EventBus.getDefault().unregister(this);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		selectPos = position;
		adapter.setSelectedPos(selectPos);
		if (fragmentType == PROVINCELIST) {
			// 选择了省份之后
			parentActivity.provinceName = provinceData.get(selectPos).name;
			parentActivity.provinceId = provinceData.get(selectPos)._id;

			// A new province makes both lower levels stale, so the city and district tabs refetch
			// when shown; choosePage(1) then moves to the city tab.
			parentActivity.isCityReload = true;
			parentActivity.isDistrictReload = true;
			parentActivity.isLoadCity = true;
			parentActivity.isLoadDistrict = true;
			parentActivity.tab.choosePage(1);
		} else if (fragmentType == CITYLIST) {
			// 选择了城市之后
			parentActivity.isClickCity = true;
			parentActivity.cityName = cityData.get(selectPos).name;
			parentActivity.cityId = cityData.get(selectPos)._id;
			// Districts are fetched right away through PreloadDistrictEvent, so no reload is
			// needed when the tab appears. isClickCity tells that response to open the district
			// tab or close the picker.
			parentActivity.isDistrictReload = false;
			parentActivity.isLoadDistrict = true;
			EventBus.getDefault().post(new PreloadDistrictEvent());
		} else if (fragmentType == DISTRICTLIST) {
			parentActivity.districtName = districtData.get(selectPos).name;
			parentActivity.districtId = districtData.get(selectPos)._id;
			// A district pick completes the selection: all three levels are sent to any
			// subscriber, then the picker closes.
			DistrictIdPost post = new DistrictIdPost();
			post.districtId = parentActivity.districtId;
			post.districtName = parentActivity.districtName;
			post.cityId = parentActivity.cityId;
			post.cityName = parentActivity.cityName;
			post.provinceId = parentActivity.provinceId;
			post.provinceName = parentActivity.provinceName;
			EventBus.getDefault().post(post);
			parentActivity.finish();
		}
	}

	private void getProvince(String pid) {
		// A new API object is made per request. Only AreaMode responses are handled, and onFailed
		// does nothing, so a failed request leaves the list as it was.
		ProfileAPI mApi = new ProfileAPI(getActivity());
		mApi.setAPIListener(new BaseApi.APIListener() {
			@Override
			public void onSuccess(Object response) {
				if (response instanceof AreaMode) {
					final AreaMode areaMode = (AreaMode) response;
					if (fragmentType == PROVINCELIST) {

						provinceData.clear();
						provinceData = areaMode.result;
						// Restores an earlier choice by name when i.e returns false for it.
						// getProvincePos falls back to 0, so a saved name missing from the
						// response checks the first row.
						if(!i.e(parentActivity.provinceName)){
							selectPos = getProvincePos(parentActivity.provinceName);
						}else{
							selectPos = 0;
						}
						// The activity's province is always rewritten from the loaded list, so it
						// matches the checked row even when the fallback to 0 was taken.
						parentActivity.provinceName = provinceData
								.get(selectPos).name;
						parentActivity.provinceId = provinceData.get(selectPos)._id;
						adapter.setProvinceListData(provinceData,selectPos);
						// Only the first province load starts the city load; later city loads come
						// from tab visibility and the reload flags.
						if (isFirstLoadCity) {
							isFirstLoadCity = false;
							EventBus.getDefault().post(new LoadCityEvent());
						}
					} else if (fragmentType == CITYLIST) {
						cityData.clear();
						cityData = areaMode.result;
						// On the first city load the saved city name is restored and districts are
						// requested once. After a new province is picked, the list resets to row 0
						// without requesting districts.
						if (isFirstLoadDistrict) {

							if(!i.e(parentActivity.cityName)){
								Debug.i("zt", "parentActivity.cityName:" + parentActivity.cityName);
								selectPos = getCityPos(parentActivity.cityName);
							}else{
								Debug.i("zt", "parentActivity.cityName为空");
								selectPos = 0;
							}
							parentActivity.cityName = cityData.get(selectPos).name;
							parentActivity.cityId = cityData.get(selectPos)._id;
							adapter.setCityListData(cityData,selectPos);

							isFirstLoadDistrict = false;
							EventBus.getDefault().post(new LoadDistrictEvent());
						} else {
							selectPos = 0;
							parentActivity.cityName = cityData.get(selectPos).name;
							parentActivity.cityId = cityData.get(selectPos)._id;
							adapter.setCityListData(cityData,selectPos);
						}
					} else if (fragmentType == DISTRICTLIST) {
						districtData.clear();
						districtData = areaMode.result;
						// An empty district list just redraws the adapter; the activity's district
						// fields keep their previous values.
						if(districtData.size() > 0){
							if (isFirstDistrictShow) {
								if(!i.e(parentActivity.districtName)){
									selectPos = getDistrictPos(parentActivity.districtName);
								}else{
									selectPos = 0;
								}
								parentActivity.districtName = districtData.get(selectPos).name;
								parentActivity.districtId = districtData.get(selectPos)._id;
								adapter.setDistrictListData(districtData,selectPos);
							} else {
								selectPos = 0;
								parentActivity.districtName = districtData.get(selectPos).name;
								parentActivity.districtId = districtData.get(selectPos)._id;
								adapter.setDistrictListData(districtData,selectPos);
							}
						}else{
							adapter.notifyDataSetChanged();
						}
						// Acts only on responses that follow a city tap, not on the first showing.
						// With rows, the picker moves to the district tab; with none,
						// NoDistrictEvent lets the city instance finish the picker.
						if(!isFirstDistrictShow && parentActivity.isClickCity){
							if(districtData.size() > 0){
								parentActivity.tab.choosePage(2);
							}else{
								EventBus.getDefault().post(new NoDistrictEvent());
							}
						}
						// Both flags are cleared on every district response, so later taps go
						// through the non-first branch.
						isFirstDistrictShow = false;
						parentActivity.isClickCity = false;
					}
				}

			}

			@Override
			public void onFailed(Object error) {

			}
		});
		mApi.getProvinces(pid);
	}

	/**
	 * Runs when the pager shows or hides a tab and reads parentActivity, which is set in
	 * getFragmentResource. When isLoadCity or isLoadDistrict is false, the first showing only sets
	 * it to true without fetching; after that, a fetch happens once each time the matching reload
	 * flag is true, and the flag is cleared.
	 */
	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		if (getUserVisibleHint()) {
			isVisible = true;
			if (fragmentType == CITYLIST) {

				if (parentActivity.isLoadCity) {
					if (parentActivity.isCityReload) {
						parentActivity.isCityReload = false;
						getData();
					}
				} else {
					parentActivity.isLoadCity = true;
				}
			} else if (fragmentType == DISTRICTLIST) {
				if (parentActivity.isLoadDistrict) {
					if (parentActivity.isDistrictReload) {
						parentActivity.isDistrictReload = false;
						getData();
					}
				} else {
					parentActivity.isLoadDistrict = true;
				}
			}
		} else {
			isVisible = false;
		}
	}

	/**
	 * The onEventMainThread name makes greenrobot EventBus deliver on the main thread. Every
	 * instance receives every event, and only the instance whose level matches acts on it.
	 */
	public void onEventMainThread(Object event) {
		if (event instanceof LoadCityEvent) {
			if (fragmentType == CITYLIST) {
				getData();
			}
		} else if (event instanceof LoadDistrictEvent) {
			if (fragmentType == DISTRICTLIST) {
				getData();
			}
		} else if (event instanceof PreloadDistrictEvent) {
			if (fragmentType == DISTRICTLIST) {
				getData();
			}
		} else if (event instanceof NoDistrictEvent) {
			// The city stands in for the missing district. The post carries the city as the
			// district and the province in both the city and province fields, and then the picker
			// closes.
			if (fragmentType == CITYLIST) {
				parentActivity.districtName = parentActivity.cityName;
				parentActivity.districtId = parentActivity.cityId;
				DistrictIdPost post = new DistrictIdPost();
				post.districtId = parentActivity.districtId;
				post.districtName = parentActivity.districtName;
				post.cityName = parentActivity.provinceName;
				post.cityId = parentActivity.provinceId;
				post.provinceId = parentActivity.provinceId;
				post.provinceName = parentActivity.provinceName;
				EventBus.getDefault().post(post);
				parentActivity.finish();
			}
		}
	}

	/**
	 * Holds one list per level but shows only the one chosen by fragType, with a checkmark on the
	 * row at selectedPos.
	 */
	private class MyAdapter extends BaseAdapter {
		private Context ctx;
		private ArrayList<AreaItem> provinceList;
		private ArrayList<AreaItem> cityList;
		private ArrayList<AreaItem> districtList;
		private LayoutInflater inflater = null;
		/**
		 * -1 leaves every row unchecked until a selection is set.
		 */
		private int selectedPos = -1;
		private int fragType;

		public MyAdapter(Context context, int fragType) {
			this.ctx = context;
			this.fragType = fragType;
			provinceList = new ArrayList<AreaItem>();
			cityList = new ArrayList<AreaItem>();
			districtList = new ArrayList<AreaItem>();
			inflater = LayoutInflater.from(ctx);
		}

		/**
		 * Replaces the list and sets the checked row; setSelectedPos issues the redraw.
		 */
		public void setProvinceListData(ArrayList<AreaItem> provinceList,
				int selected) {
			this.provinceList.clear();
			this.provinceList = provinceList;
			setSelectedPos(selected);
		}

		public void setCityListData(ArrayList<AreaItem> cityList, int selected) {
			this.cityList.clear();
			this.cityList = cityList;
			setSelectedPos(selected);
		}

		public void setDistrictListData(ArrayList<AreaItem> districtList,
				int selected) {
			this.districtList.clear();
			this.districtList = districtList;
			setSelectedPos(selected);
		}

		/**
		 * Each selection change redraws the list, so the checkmark moves at once on a tap.
		 */
		public void setSelectedPos(int selectedPos) {
			this.selectedPos = selectedPos;
			notifyDataSetChanged();
		}

		/**
		 * An unknown fragType gives zero rows.
		 */
		@Override
		public int getCount() {
			int count = 0;
			switch (fragType) {
			case PROVINCELIST:
				count = provinceList.size();
				break;
			case CITYLIST:
				count = cityList.size();
				break;
			case DISTRICTLIST:
				count = districtList.size();
				break;
			default:
				break;
			}
			return count;
		}

		@Override
		public Object getItem(int position) {
			Object object = null;
			if (fragmentType == PROVINCELIST) {
				object = provinceList.get(position);
			} else if (fragmentType == CITYLIST) {
				object = cityList.get(position);
			} else if (fragmentType == DISTRICTLIST) {
				object = districtList.get(position);
			}
			return object;
		}

		/**
		 * Ids are unused, since onItemClick works by position.
		 */
		@Override
		public long getItemId(int position) {
			return 0;
		}

		/**
		 * Rows are reused through a ViewHolder kept in the view tag. The checkmark visibility is
		 * set on every bind so a recycled row does not keep the mark of its previous position.
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.select_area_item, null);
				holder = new ViewHolder();
				holder.name = (TextView) convertView
						.findViewById(R.id.name);
				holder.is_check = (ImageView) convertView
						.findViewById(R.id.is_check);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			if (fragType == PROVINCELIST) {
				// 省份的
				holder.name.setText(provinceList.get(position).name);
				if (position == selectedPos) {
					holder.is_check.setVisibility(View.VISIBLE);
				} else {
					holder.is_check.setVisibility(View.GONE);
				}
			} else if (fragType == CITYLIST) {
				holder.name.setText(cityList.get(position).name);
				if (position == selectedPos) {
					holder.is_check.setVisibility(View.VISIBLE);
				} else {
					holder.is_check.setVisibility(View.GONE);
				}
			} else if (fragType == DISTRICTLIST) {
				holder.name.setText(districtList.get(position).name);
				if (position == selectedPos) {
					holder.is_check.setVisibility(View.VISIBLE);
				} else {
					holder.is_check.setVisibility(View.GONE);
				}
			}
			return convertView;
		}
	}

	/**
	 * Returns the first row whose name equals the given one, or 0 when nothing matches or the list
	 * is empty. For example, with rows A, B, C, "B" gives 1 and "D" gives 0.
	 */
	private int getProvincePos(String name) {
		if (provinceData.size() > 0) {
			for (int i = 0; i < provinceData.size(); i++) {
				if (name.equals(provinceData.get(i).name)) {
					return i;
				}
			}
			return 0;
		}
		return 0;
	}

	private int getCityPos(String name) {
		if (cityData.size() > 0) {
			for (int i = 0; i < cityData.size(); i++) {
				if (name.equals(cityData.get(i).name)) {
					return i;
				}
			}
			return 0;
		}
		return 0;
	}

	private int getDistrictPos(String name) {
		if (districtData.size() > 0) {
			for (int i = 0; i < districtData.size(); i++) {
				if (name.equals(districtData.get(i).name)) {
					return i;
				}
			}
			return 0;
		}
		return 0;
	}

	/**
	 * Returns true only for a name equal to 台湾, 香港 or 澳门; any other name, or one for which i.e
	 * returns true, gives false.
	 */
	private boolean isLevel(String name) {
		if (!i.e(name)) {
			if (name.equals("台湾") || name.equals("香港") || name.equals("澳门")) {
				return true;
			} else {
				return false;
			}
		}
		return false;
	}

}
