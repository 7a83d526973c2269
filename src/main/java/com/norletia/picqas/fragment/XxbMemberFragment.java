/*
 * Shows a membership screen with the current membership state, a paged purchase history list and a
 * button that starts the purchase flow. Membership state is first read from preferences, then
 * refreshed from the server and written back. History pages arrive through this fragment's own
 * onSuccess and onFailed callbacks, and pageNo and isRefreshing are shared by every loading path.
 * Purchasing runs in order: category list popup, category detail dialog, pay-option dialog, then
 * card, Alipay or WeChat payment. Payment results come back through the post*Succ and post*Failed
 * hooks or an UpdatePayRecord event, and success reloads both the history and the membership
 * state.
 */
package com.norletia.picqas.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.norletia.net.CheckHttpUtil;
import com.norletia.picqas.BasePayFragment;
import com.norletia.picqas.PayResultService;
import com.norletia.picqas.R;
import com.norletia.picqas.RechargeCardPayActivity;
import com.norletia.picqas.adapter.ChargeCateAdapter;
import com.norletia.picqas.adapter.XxbMemberHistoryAdapter;
import com.norletia.picqas.api.BaseApi;
import com.norletia.picqas.api.XxbMemberApi;
import com.norletia.picqas.event.UpdatePayRecord;
import com.norletia.picqas.model.ChargeCategoriesListModel;
import com.norletia.picqas.model.ChargeCategoryDetailResult;
import com.norletia.picqas.model.PayModel;
import com.norletia.picqas.model.XxbMemberHistoryModel;
import com.norletia.picqas.model.XxbMemberInfoResult;
import com.norletia.picqas.pay.PayUtilHelper;
import com.norletia.picqas.prefs.PrefAppStore;
import com.norletia.picqas.util.EmptyUtil;
import com.norletia.picqas.util.TimeUtils;
import com.norletia.picqas.util.Utils;
import com.norletia.picqas.widget.ChargeCatePopupWindow;
import com.norletia.picqas.widget.ChargeListviewDialog;
import com.norletia.picqas.widget.ProgressShow;
import com.norletia.util.AppUtils;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.loopj.android.http.RequestParams;

import de.greenrobot.event.EventBus;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Calendar;

/**
 * Acts as the listener for history-page requests and for mPayApi, so any success from either API
 * first calls mListView.f() in onSuccess.
 */
public class XxbMemberFragment extends BasePayFragment implements BaseApi.APIListener {

    private PullToRefreshListView mListView = null;

    private View mView;

    private TextView mMemberExpireTv;
    private TextView mChargeTv;
    private LinearLayout mMemberHistoryLayout;
    private View mBlankLine;

    /**
     * Built on first use and set back to null when dismissed, so each later tap builds a new
     * popup.
     */
    private ChargeCatePopupWindow mChargePopup = null;

    /**
     * Held as a string because it is stored in preferences as text and compared with equals in
     * updateMemberRelatedView.
     */
    private String memberType = "0"; //0:非会员；2：已会员未过期；3：已会员被终止；4：已会员已过期
    public static final int INIT_PAGE_NO = 1;
    /**
     * Next page to request: reset to INIT_PAGE_NO on refresh and raised by one only after a
     * non-empty page arrives.
     */
    private int pageNo = INIT_PAGE_NO;
    private long mExpireTime = 0;
    /**
     * Order matters: a pay-dialog choice index maps to these entries, with 0 and 1 going to
     * payByAliOrWx and 2 to the card payment.
     */
    private String[] allPayType = {"支付宝支付", "微信支付", "会员卡支付"};

    private XxbMemberHistoryAdapter mAdapter;
    private XxbMemberApi mPayApi;
    public static final int PAGE_COUNT = 20;
    /**
     * Keeps more than one history request from running at once; every trigger checks it and
     * onSuccess or onFailed clear it.
     */
    private boolean isRefreshing = false;
    private EmptyUtil<PullToRefreshListView> mEmptyUtil;
    /**
     * Created on the first payment result and reused afterwards.
     */
    private PayResultService payResultService = null;

    @Override
    protected View getFragmentResource(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.fragment_xxb_member, null);
        initView();
        return mView;
    }

    /**
     * Loads history page 1 and fresh membership data once the view exists; until the server
     * answers, the view shows the values cached in preferences.
     */
    @Override
    protected void doAfterCreate() {
        isRefreshing = true;
        pageNo = INIT_PAGE_NO;
        getXxbMemberHistoryList(false, pageNo);
        getUserVipInfo();
    }

    /**
     * Ignores rapid repeat taps, then opens the pay activity with a bundle that hides the left
     * button and sets the cancel icons for the right button.
     */
    public static void startXxbMemberActivityForResult(Activity act) {
        if (!Utils.isFastDoubleClick()) {
            Bundle bundle = new Bundle();
            bundle.putBoolean("leftBtnShow", false);
            bundle.putInt("rightBtnNormalResId", R.drawable.ic_cancel_unpressed);
            bundle.putInt("rightBtnPressedResId", R.drawable.ic_cancel_pressed);
            PayUtilHelper.startPayActivity(act, bundle, R.string.xxb_memenber, PayUtilHelper.PaySource.XXB_MEMBER);
        }
    }

    /**
     * Registers with EventBus here; onDestroy unregisters it, so the two must stay paired.
     */
    private void initView() {
        EventBus.getDefault().register(this);
        mMemberExpireTv = (TextView) mView.findViewById(R.id.tv_xxb_member_function);
        mMemberHistoryLayout = (LinearLayout) mView.findViewById(R.id.layout_member_history);
        mBlankLine = mView.findViewById(R.id.view_blank_member);
        mChargeTv = (TextView) mView.findViewById(R.id.tv_member_charge);
        mChargeTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getChargeCategories();
            }
        });

        // Cached values let the header show a state before getUserVipInfo returns.
        memberType = PrefAppStore.getXxbMemberType(getActivity());
        mExpireTime = PrefAppStore.getXxbMemberExpireTime(getActivity());
        updateMemberRelatedView();
        String firstStr = getResources().getString(R.string.become_member);
        String secondStr = getResources().getString(R.string.membership_renewal);
        String btnStr = mChargeTv.getText().toString();
        if(firstStr.equals(btnStr)){
        }else if(secondStr.equals(btnStr)){
        }

        // The list starts with the loading empty view and allows pulling from both ends: down
        // reloads page 1 and up loads the next page.
        mListView = (PullToRefreshListView) mView.findViewById(R.id.ptrlv_xxb_member_history);
        mEmptyUtil = new EmptyUtil<PullToRefreshListView>(mListView, getActivity(), EmptyUtil.SECTION_SUBJECT_BOOK);
        mEmptyUtil.setEmptyView(EmptyUtil.EMPTY_LOADING);
        setListViewListener();
        mListView.setMode(PullToRefreshBase.Mode.BOTH);
        mAdapter = new XxbMemberHistoryAdapter(getActivity());
        mListView.setAdapter(mAdapter);
        // Kept for payment requests and failure reports; history requests use a new XxbMemberApi
        // each time.
        mPayApi = new XxbMemberApi(getActivity());
        mPayApi.setAPIListener(this);
    }

    /**
     * Sets the header text, button text and history visibility from memberType; any value other
     * than 0, 2, 3 or 4 leaves the views as they were.
     */
    private void updateMemberRelatedView(){
        String expireTime = TimeUtils.getZhTimeStr(mExpireTime);
        // Non-members see the feature text and the join label, and the history layout is hidden;
        // members in the other states see the formatted expire time and the renewal label.
        if(memberType.equals("0")){
            mMemberExpireTv.setText(R.string.xxb_member_function);
            mChargeTv.setText(R.string.become_member);
            mMemberHistoryLayout.setVisibility(View.GONE);
            mBlankLine.setVisibility(View.VISIBLE);
        }else if(memberType.equals("2")){
            mMemberExpireTv.setText("会员身份 " + expireTime + "到期");
            mChargeTv.setText(R.string.membership_renewal);
            mMemberHistoryLayout.setVisibility(View.VISIBLE);
            mBlankLine.setVisibility(View.GONE);
        }else if(memberType.equals("3")){
            mMemberExpireTv.setText("会员身份 " + expireTime + "被终止");
            mChargeTv.setText(R.string.membership_renewal);
            mMemberHistoryLayout.setVisibility(View.VISIBLE);
            mBlankLine.setVisibility(View.GONE);
        }else if(memberType.equals("4")){
            mMemberExpireTv.setText("会员身份 " + expireTime + "已过期");
            mChargeTv.setText(R.string.membership_renewal);
            mMemberHistoryLayout.setVisibility(View.VISIBLE);
            mBlankLine.setVisibility(View.GONE);
        }
    }

    @Override
    public void onResumeView() {

    }

    /**
     * Each loading path checks the network first, then isRefreshing, so a gesture made while a
     * request is running is dropped.
     */
    private void setListViewListener() {
        mListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase refreshView) {
                if (!CheckHttpUtil.checkHttpState(getActivity())) {
                    Toast.makeText(getActivity(), "没有网络了，检查一下吧！", Toast.LENGTH_SHORT).show();
                    // Without a network no request is made, so mListView.f() is posted 100 ms
                    // later and the empty view switches to the no-network state.
                    mListView.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            mListView.f();
                        }
                    }, 100);
                    mEmptyUtil.setEmptyView(EmptyUtil.EMPTY_NET);
                    return;
                }
                if (!isRefreshing) {
                    isRefreshing = true;
                    pageNo = INIT_PAGE_NO;
                    getXxbMemberHistoryList(false, pageNo);
                }
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase refreshView) {
                if (!CheckHttpUtil.checkHttpState(getActivity())) {
                    Toast.makeText(getActivity(), "没有网络了，检查一下吧！", Toast.LENGTH_SHORT).show();
                    mListView.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            mListView.f();
                        }
                    }, 100);
                    mEmptyUtil.setEmptyView(EmptyUtil.EMPTY_NET);
                    return;
                }
                // With nothing loaded yet, pulling up acts like a full refresh from page 1 and
                // does not ask for a later page.
                if (null == mAdapter || 0 == mAdapter.getCount()) {
                    if (!isRefreshing) {
                        isRefreshing = true;
                        pageNo = INIT_PAGE_NO;
                        getXxbMemberHistoryList(false, pageNo);
                    }
                    return;
                }

                // Asks for pageNo unchanged, because onSuccess already advanced it past the last
                // page received.
                if (!isRefreshing) {
                    isRefreshing = true;
                    getXxbMemberHistoryList(false, pageNo);
                }
            }
        });
        // Reaching the last row loads more in the same way as a pull-up, but shows no toast when
        // offline.
        mListView.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {
            @Override
            public void onLastItemVisible() {
                if (!CheckHttpUtil.checkHttpState(getActivity())) {
                    mEmptyUtil.setEmptyView(EmptyUtil.EMPTY_NET);
                    return;
                }
                if (null == mAdapter || 0 == mAdapter.getCount()) {
                    if (!isRefreshing) {
                        isRefreshing = true;
                        pageNo = INIT_PAGE_NO;
                        getXxbMemberHistoryList(false, pageNo);
                    }
                    return;
                }
                if (!isRefreshing) {
                    isRefreshing = true;
                    getXxbMemberHistoryList(false, pageNo);
                }
            }
        });
    }

    /**
     * A progress view stays up until the category list request answers, whether it succeeds or
     * fails; a result of any other type is ignored.
     */
    private void getChargeCategories() {
        final XxbMemberApi mMemberApi = new XxbMemberApi(getActivity());
        final ProgressShow mProgressShow = new ProgressShow(getActivity());
        mProgressShow.show();
        mMemberApi.setAPIListener(new BaseApi.APIListener() {
            @Override
            public void onSuccess(Object object) {
                mProgressShow.dismiss();
                if (object instanceof ChargeCategoriesListModel) {
                    ChargeCategoriesListModel model = (ChargeCategoriesListModel) object;
                    showCategoriesPopup(model);
                }
            }

            @Override
            public void onFailed(Object object) {
                mProgressShow.dismiss();
            }
        });
        mMemberApi.getChargeCategoriesList(false);
    }

    /**
     * Fills the popup with the categories; picking one dismisses the popup, fetches that
     * category's detail by id and opens the detail dialog with the row position as the type.
     */
    private void showCategoriesPopup(final ChargeCategoriesListModel model) {
        if (null == mChargePopup) {
            View outterView = getActivity().getLayoutInflater().inflate(R.layout.listview_charge_categories, null);
            mChargePopup = new ChargeCatePopupWindow(outterView, getActivity(), WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
            mChargePopup.setFocusable(true);
            mChargePopup.setBackgroundDrawable(new BitmapDrawable());
            mChargePopup.setOutsideTouchable(true);
            mChargePopup.setAnimationStyle(R.style.PopupFromBottomAnimation);
            mChargePopup.setOnDismissListener(
                    new PopupWindow.OnDismissListener() {
                        @Override
                        public void onDismiss() {
                            mChargePopup = null;
                        }
                    });
        }
        // The popup is only filled and shown while the host activity is alive, which avoids
        // showing a window on a finishing activity.
        if (null != getActivity() && !getActivity().isFinishing()) {
            ChargeCateAdapter mAdapter = new ChargeCateAdapter(getActivity());
            mAdapter.setData(model.result);
            mChargePopup.setAdapter(mAdapter);
            mChargePopup.getListView().setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, final int i, long l) {
                    if (null != mChargePopup) {
                        mChargePopup.dismiss();
                    }
                    // The row position i is passed on as the type, so it decides which payment
                    // options the later dialog offers.
                    final ChargeCategoriesListModel.ChargeCategoryItem item = model.result.get(i);
                    XxbMemberApi mMemberApi = new XxbMemberApi(getActivity());
                    final ProgressShow mProgressShow = new ProgressShow(getActivity());
                    mProgressShow.show();
                    mMemberApi.setAPIListener(new BaseApi.APIListener() {
                        @Override
                        public void onSuccess(Object object) {
                            mProgressShow.dismiss();
                            if (object instanceof ChargeCategoryDetailResult) {
                                ChargeCategoryDetailResult resultModel = (ChargeCategoryDetailResult) object;
                                ChargeCategoryDetailResult.ChargeCategoryDetailModel detailModel = resultModel.result;
                                showChargeCategoryDetailDialog(item, detailModel, i);
                            }
                        }

                        @Override
                        public void onFailed(Object object) {
                            mProgressShow.dismiss();
                        }
                    });
                    mMemberApi.getChargeCategoryDetail(false, item.id);
                }
            });
            // Anchored at the bottom, with a y offset equal to minus the screen height from
            // AppUtils.getScreenSize.
            int mScreenHeight = AppUtils.getScreenSize(getActivity(), false);
            mChargePopup.showAtLocation(mChargeTv, Gravity.BOTTOM, 0, -mScreenHeight);
        }
    }

    /**
     * Builds an HTML-style message, with lines separated by <br>, holding the start and end dates,
     * plus the price when type is 2.
     */
    private void showChargeCategoryDetailDialog(final ChargeCategoriesListModel.ChargeCategoryItem item, ChargeCategoryDetailResult.ChargeCategoryDetailModel model, final int type) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(model.startTime);
        String startTimeStr = Utils.getZhTimeStr(calendar);
        calendar.setTimeInMillis(model.endTime);
        String endTimeStr = Utils.getZhTimeStr(calendar);
        String timeStr = "起始日期：" + startTimeStr;
        StringBuilder sb = new StringBuilder().append(timeStr);
        sb.append("<br>").append("结束日期：" + endTimeStr);
        if (2 == type) {
            sb.append("<br>");
            // Price arrives in hundredths; for example 1990 becomes 19.9, which is rounded half-up
            // to two places and shown as 19.9.
            float money = (float) model.price / 100;
            sb.append("支付费用：" + new BigDecimal(money).setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue() + "元");
        }

        String titleStr = "";
        if (!TextUtils.isEmpty(item.name)) {
            // Cuts the name at the full-width opening bracket, so "A（B）" becomes the title "A"; if
            // the bracket is missing or comes first, the whole name is used.
            int mExtraIndex = item.name.indexOf('（');
            if (mExtraIndex > 0) {
                titleStr = item.name.substring(0, mExtraIndex);
            }
        }
        showPayOptionDialog(item, TextUtils.isEmpty(titleStr) ? item.name : titleStr, sb.toString(), type);
    }

    /**
     * Types 0 and 1 get only the third payment label and type 2 gets all three in order; any other
     * type leaves the list empty.
     */
    private void arrayToList(String[] array, ArrayList<String> list, int type) {
        switch (type) {
            case 0:
            case 1:
                list.add(array[2]);
                break;
            case 2:
                for (int i = 0; i < array.length; i++) {
                    list.add(i, array[i]);
                }
                break;
            default:
                break;
        }
    }

    private void payByVipCard(ChargeCategoriesListModel.ChargeCategoryItem item) {
        Intent intent = new Intent();
        intent.setClass(getActivity(), RechargeCardPayActivity.class);
        intent.putExtra("chargeCateId", item.id);
        startActivity(intent);
    }

    /**
     * Choice 0 maps to platform 1 and choice 1 to platform 3, and the request is always sent with
     * vipType 2; the result is handed to the host activity's handler.
     */
    private void payByAliOrWx(int type, ChargeCategoriesListModel.ChargeCategoryItem item) {
        final RequestParams mParams = new RequestParams();
        mParams.put("chargeCateId", item.id);
        int mTypeId = type == 0 ? 1 : 3;
        mParams.put("platform", mTypeId);
        mParams.put("vipType", 2);
        mPayApi.getPayRequestInfo(mParams, mTypeId, _activity.mHandler);
    }

    /**
     * Choice indexes mean different things per type: for types 0 and 1, index 0 is the card
     * payment, because that is the only entry the list holds.
     */
    private void showPayOptionDialog(final ChargeCategoriesListModel.ChargeCategoryItem item, String topText, String msgText, final int timeType) {
        ArrayList<String> mList = new ArrayList<String>();
        arrayToList(allPayType, mList, timeType);
        ChargeListviewDialog payDialog = new ChargeListviewDialog(getActivity(), topText, msgText, mList, new ChargeListviewDialog.DialogListener() {
            @Override
            public void onConfirm(int choice) {
                switch (timeType) {
                    case 0:
                    case 1:
                        if (choice == 0) {
                            payByVipCard(item);
                        }
                        break;
                    case 2:
                        switch (choice) {
                            case 0:
                            case 1:
                                payByAliOrWx(choice, item);
                                break;
                            case 2:
                                payByVipCard(item);
                                break;
                            default:
                                break;
                        }
                        break;
                    default:
                        break;
                }
            }
            @Override
            public void onCancel(int choice) {
            }
        });
        // The dialog is built regardless but shown only while the activity is alive.
        if (null != getActivity() && !getActivity().isFinishing()) {
            payDialog.show();
        }
    }

    /**
     * Does nothing while a load is running, so a reload asked for during a request is dropped, not
     * queued.
     */
    public void reloadMemberHistory() {
        if (!isRefreshing) {
            isRefreshing = true;
            pageNo = INIT_PAGE_NO;
            getXxbMemberHistoryList(false, pageNo);
        }
    }

    /**
     * Each call uses a new API object with this fragment as listener and asks for PAGE_COUNT, 20,
     * rows of the given page.
     */
    private void getXxbMemberHistoryList(boolean animation, int pageNo) {
        XxbMemberApi mMemberApi = new XxbMemberApi(getActivity());
        mMemberApi.setAPIListener(this);
        mMemberApi.getXxbMemberHistoryList(animation, PAGE_COUNT, pageNo);
    }

    /**
     * Only a history model clears isRefreshing; other result types pass through after the f() call
     * with no state change.
     */
    @Override
    public void onSuccess(Object object) {
        mListView.f();
        if (object instanceof XxbMemberHistoryModel) {
            isRefreshing = false;
            XxbMemberHistoryModel mModel = (XxbMemberHistoryModel) object;
            // A null result or empty data shows the no-record view and leaves pageNo unchanged, so
            // the next pull asks for the same page again.
            if (mModel == null || mModel.result == null) {
                mEmptyUtil.setEmptyView(EmptyUtil.EMPTY_NORECORD);
                return;
            }
            if (mModel.result.data == null || mModel.result.data.size() == 0) {
                mEmptyUtil.setEmptyView(EmptyUtil.EMPTY_NORECORD);
                return;
            }
            // Uses the page number echoed by the server to choose between replacing the rows (page
            // 1) and appending them.
            if (INIT_PAGE_NO == mModel.result.pageno) {
                if (mAdapter.getData() != null) {
                    mAdapter.getData().clear();
                }
                mAdapter.setData(mModel.result.data);
            } else {
                if (mAdapter.getData() != null) {
                    mAdapter.getData().addAll(mModel.result.data);
                } else {
                    mAdapter.setData(mModel.result.data);
                }
            }
            mAdapter.notifyDataSetChanged();
            // After pages 1 and 2 have loaded, pageNo is 3, which is the page the next pull-up
            // asks for.
            pageNo += 1;
        }
    }

    /**
     * Any failure, from a history request or from mPayApi, resets isRefreshing and shows the
     * no-network empty view.
     */
    @Override
    public void onFailed(Object object) {
        isRefreshing = false;
        mListView.f();
        mEmptyUtil.setEmptyView(EmptyUtil.EMPTY_NET);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Named as EventBus expects, so this method runs on the main thread whenever an
     * UpdatePayRecord is posted.
     */
    public void onEventMainThread(UpdatePayRecord updatePayRecord) {
        updatePaySuccessView();
    }

    /**
     * Reloads history from page 1 and the membership state, and makes the list visible.
     */
    private void updatePaySuccessView() {
        reloadMemberHistory();
        getUserVipInfo();
        mListView.setVisibility(View.VISIBLE);
    }

    /**
     * On success the result is saved to preferences, so the next initView shows it, and the header
     * is redrawn; on failure the cached values stay.
     */
    private void getUserVipInfo(){
        XxbMemberApi mApi = new XxbMemberApi(getActivity());
        mApi.setAPIListener(new BaseApi.APIListener() {
            @Override
            public void onSuccess(Object object) {
                if (object instanceof XxbMemberInfoResult) {
                    XxbMemberInfoResult resultModel = (XxbMemberInfoResult) object;
                    XxbMemberInfoResult.XxbMemberInfoModel model = resultModel.result;
                    PrefAppStore.setXxbMemberExpireTime(getActivity(), model.vip_expire_time);
                    PrefAppStore.setXxbMemberType(getActivity(), model.vip_type+"");
                    memberType = model.vip_type+"";
                    mExpireTime = model.vip_expire_time;
                    updateMemberRelatedView();
                }
            }

            @Override
            public void onFailed(Object object) {

            }
        });
        mApi.getUserVipInfo();
    }

    /**
     * Wraps the order number in an Intent and feeds it into the shared result path with result
     * code 20000.
     */
    @Override
    public void postAliSucc(Object object) {
        if (object instanceof PayModel) {
            PayModel model = (PayModel) object;
            Intent intent = new Intent();
            intent.putExtra("order", model.result.orderNo);
            postPaySucc(20000, intent);
        }
    }

    /**
     * Passes the given code to onActivityResult as the result code, with request code 0.
     */
    private void postPaySucc(int request, Intent result) {
        onActivityResult(0, request, result);
    }

    /**
     * Sends the order number and the failure details to the server with platform 1, the same value
     * payByAliOrWx uses for choice 0.
     */
    @Override
    public void postAliFailed(Object object) {
        if (object instanceof Object[]) {
            Object[] resultArray = (Object[]) object;
            if (null == resultArray) {
                return;
            }
            PayModel payModel = (PayModel) resultArray[0];
            com.alipay.android.app.msp.c mResult = (com.alipay.android.app.msp.c) resultArray[1];
            if (null != mResult) {
                mPayApi.sendFailedPayInfo(payModel.result.orderNo, mResult.a, mResult.c, 1);
            } else {
                // When no result object came back, a fixed code "-2" and a fixed message are sent
                // instead.
                mPayApi.sendFailedPayInfo(payModel.result.orderNo, "-2", "未知异常", 1);
            }
        }
    }

    /**
     * Forwards the WeChat result Intent with result code 20001.
     */
    @Override
    public void postWXSucc(Object object) {
        if (object instanceof Intent) {
            Intent intent = (Intent) object;
            postPaySucc(20001, intent);
        }
    }

    /**
     * Reports the failure with platform 3 and sends the "err" extra as both code and message;
     * nothing is sent when the order extra is empty.
     */
    @Override
    public void postWXFailed(Object object) {
        if (object instanceof Intent) {
            Intent intent = (Intent) object;
            if (null == intent) {
                return;
            }
            String wxOrderNum = intent.getStringExtra("order");
            String wxErrMsg = intent.getStringExtra("err");
            if (!TextUtils.isEmpty(wxOrderNum)) {
                mPayApi.sendFailedPayInfo(wxOrderNum, wxErrMsg, wxErrMsg, 3);
            }
        }
    }

    /**
     * Only result codes 20000 and 20001 are handled here; anything else goes only to the
     * superclass.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if ((resultCode == 20000 || resultCode == 20001)) {
            if (payResultService == null) {
                payResultService = new PayResultService(getActivity(), PayUtilHelper.PaySource.XXB_MEMBER);
            }
            // The listener is set again on every result; success shows a toast and reloads history
            // and membership state, while a not-yet-confirmed result is passed back to the
            // service.
            payResultService.setListener(new PayResultService.PayResultListener() {
                @Override
                public void RechargeSucc(Context context) {
                    AppUtils.showTextToast(context, "支付成功");
                    updatePaySuccessView();
                }

                @Override
                public void RechargeNotYetSucc(Context context, String message, int time) {
                    payResultService.RechargeNotYetSucc(context, message, time);
                }
            });
            payResultService.onActivityResult(getActivity(), requestCode, resultCode, data);
        }
    }
}
