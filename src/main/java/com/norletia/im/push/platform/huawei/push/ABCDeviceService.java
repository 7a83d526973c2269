/*
 * Background Android service that registers or removes this device's push token with the IM server
 * through the IM client's HttpClient. Callers start it with an action string via
 * startDeviceService, and onStartCommand dispatches on that action. A login action turns on the
 * service's login flag and binds at once; later bind and unbind actions run only after that. Bind
 * builds a Huawei or Xiaomi payload from stored tokens, the ABCPushClient flags and the ROM that
 * getSystem detects from build.prop, while unbind sends both stored tokens.
 */
package com.norletia.im.push.platform.huawei.push;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.os.IBinder;
import android.text.TextUtils;

import com.norletia.im.control.HttpClient;
import com.norletia.im.core.im.ABCIMClient;
import com.norletia.im.mo.ABCPostDeviceToken;
import com.norletia.im.push.ABCPushClient;
import com.norletia.im.util.ABCPreferencesUtil;
import com.norletia.im.util.ABCTextUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.Properties;

public class ABCDeviceService extends Service {

    /**
     * Set only by LOGIN_ACTION and never cleared here; until then BIND_ACTION and UN_BIND_ACTION
     * intents are ignored, and a recreated service instance starts false again.
     */
    private boolean isLogin = false;
    private HttpClient apiControl;

    @Override
    public void onCreate() {
        super.onCreate();
        // Fetched once per service creation; if it is null, onStartCommand skips every action.
        apiControl = ABCIMClient.getInstance().getHttpClient();
    }

    /**
     * Each call delivers the action to onStartCommand, creating the service first if it is not
     * running.
     */
    public static void startDeviceService(Context context, String action) {
        Intent intent = new Intent(context, ABCDeviceService.class);
        intent.setAction(action);
        context.startService(intent);
    }

    /**
     * Used only as a holder for constants: the action strings, build.prop keys and the system
     * labels that getSystem returns.
     */
    public @interface DeviceAction {
        String LOGIN_ACTION = "ABC_LOGIN_ACTION";
        String BIND_ACTION = "ABC_BIND_DEVICE_TOKEN";
        String UN_BIND_ACTION = "ABC_UN_BIND_ACTION";
        String PUSH_ACTION = "PUSH_ACTION";
        String PUSH_DATA = "PUSH_DATA";
        String UN_BIND_NOTIFY = "UN_BIND_NOTIFY";
        //获取huawei系统版本号
        String KEY_EMUI_CONFIG_HW_SYS_VERSION = "ro.confg.hw_systemversion";
        String KEY_EMUI_VERSION = "ro.build.version.emui";
        String KEY_EMUI_API_LEVEL = "ro.build.hw_emui_api_level";

        //xiaomi
        String KEY_MIUI_VERSION_CODE = "ro.miui.ui.version.code";
        String KEY_MIUI_VERSION_NAME = "ro.miui.ui.version.name";
        String KEY_MIUI_INTERNAL_STORAGE = "ro.miui.internal.storage";

        String SYS_EMUI = "sys_emui";
        String SYS_MIUI = "sys_miui";
        String SYS_FLYME = "sys_flyme";
    }


    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (apiControl == null) {
            return super.onStartCommand(intent, flags, startId);
        }
        if (intent != null && !TextUtils.isEmpty(intent.getAction())) {
            if (intent.getAction().equals(DeviceAction.LOGIN_ACTION)) {
                isLogin = true;
                ABCPostDeviceToken deviceToken = getBindDeviceToken();
                if (deviceToken != null) apiControl.bindDeviceToken(deviceToken);
            } else if (isLogin) {
                if (intent.getAction().equals(DeviceAction.BIND_ACTION)) {
                    ABCPostDeviceToken deviceToken = getBindDeviceToken();
                    if (deviceToken != null) apiControl.bindDeviceToken(deviceToken);
                } else if (intent.getAction().equals(DeviceAction.UN_BIND_ACTION)) {
                    ABCPostDeviceToken deviceToken = getUnBindDeviceToken();
                    if (deviceToken != null) apiControl.unbindDeviceToken(deviceToken);
                }
            }
        }

        // Every path, including a null intent or an ignored action, returns the base class's start
        // mode.
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    //解绑deviceToken
    public ABCPostDeviceToken getUnBindDeviceToken() {
        //小米的Token
        String xmToken = ABCPreferencesUtil.getInstance().getXiaomiToken();
        //华为的Token
        String hwToken = ABCPreferencesUtil.getInstance().getHuweiToken();
        // Never returns null, so an unbind request is always sent once logged in, carrying both
        // tokens as stored (possibly empty) and no key or secret.
        ABCPostDeviceToken deviceToken = new ABCPostDeviceToken();
        deviceToken.xmDeviceToken = xmToken;
        deviceToken.hwDeviceToken = hwToken;
        return deviceToken;
    }

    //绑定deviceToken
    public ABCPostDeviceToken getBindDeviceToken() {
        //小米的Token
        String xmToken = ABCPreferencesUtil.getInstance().getXiaomiToken();
        //华为的Token
        String hwToken = ABCPreferencesUtil.getInstance().getHuweiToken();

        // Reads build.prop on every bind.
        String system = getSystem();
        // Branches are tried in order: EMUI with Huawei enabled and a Huawei token, then MIUI with
        // Xiaomi enabled, then any system with Xiaomi enabled and a Xiaomi token, else null so
        // nothing is sent; e.g. a MIUI device with no Xiaomi token returns null even if a Huawei
        // token is stored.
        ABCPostDeviceToken deviceToken = new ABCPostDeviceToken();
        //EMUI 设备使用华为推送
        if (ABCPushClient.hasHuawei && !TextUtils.isEmpty(hwToken)
                && DeviceAction.SYS_EMUI.equals(system)) {
            if (!TextUtils.isEmpty(hwToken)) {
                // Key and secret are copied only when exactly two values are stored; otherwise the
                // token goes without them.
                String[] values = ABCPreferencesUtil.getInstance().getHWPush();
                if (values != null && values.length == 2) {
                    deviceToken.pushKey = values[0];
                    deviceToken.pushSecret = values[1];
                }
                deviceToken.hwDeviceToken = hwToken;
            } else {
                deviceToken = null;
            }
        } else if (ABCPushClient.hasXiaoMi && !TextUtils.isEmpty(system)
                && system.equals(DeviceAction.SYS_MIUI)) {
            //MIUI 设备使用小米推送
            if (!ABCTextUtils.ckIsEmpty(xmToken)) {
                // Same two-value rule as the Huawei branch, using the Xiaomi key pair.
                String[] values = ABCPreferencesUtil.getInstance().getMiPush();
                if (values != null && values.length == 2) {
                    deviceToken.pushKey = values[0];
                    deviceToken.pushSecret = values[1];
                }
                deviceToken.xmDeviceToken = xmToken;
            } else {
                deviceToken = null;
            }
        } else if (ABCPushClient.hasXiaoMi && !TextUtils.isEmpty(xmToken)) {
            // Reached by unknown systems, by EMUI devices lacking Huawei support or a Huawei
            // token, and when getSystem returns null.
            String[] values = ABCPreferencesUtil.getInstance().getMiPush();
            if (values != null && values.length == 2) {
                deviceToken.pushKey = values[0];
                deviceToken.pushSecret = values[1];
            }
            deviceToken.xmDeviceToken = xmToken;
        } else {
            deviceToken = null;
        }
        return deviceToken;
    }

    //获取手机系统
    public static String getSystem() {
        // Stays null when the file loads but has none of the MIUI or EMUI keys.
        String sys = null;
        FileInputStream is = null;
        try {
            Properties prop = new Properties();
            // Environment.getRootDirectory() is the system partition, so this reads the ROM's
            // build.prop.
            File file = new File(Environment.getRootDirectory(), "build.prop");
            is = new FileInputStream(file);
            prop.load(is);
            // MIUI keys are checked first, so a file holding both MIUI and EMUI keys counts as
            // MIUI.
            if (prop.getProperty(DeviceAction.KEY_MIUI_VERSION_CODE, null) != null
                    || prop.getProperty(DeviceAction.KEY_MIUI_VERSION_NAME, null) != null
                    || prop.getProperty(DeviceAction.KEY_MIUI_INTERNAL_STORAGE, null) != null) {
                sys = DeviceAction.SYS_MIUI;//小米
            } else if (prop.getProperty(DeviceAction.KEY_EMUI_API_LEVEL, null) != null
                    || prop.getProperty(DeviceAction.KEY_EMUI_VERSION, null) != null
                    || prop.getProperty(DeviceAction.KEY_EMUI_CONFIG_HW_SYS_VERSION, null) != null) {
                sys = DeviceAction.SYS_EMUI;//华为
            }
        } catch (IOException e) {
            // A failed read is treated as EMUI, so bind then prefers Huawei push when it is
            // enabled and a Huawei token exists.
            sys = DeviceAction.SYS_EMUI;
            e.printStackTrace();
        } finally {
            if (is != null) {
                try {
                    // A close failure is swallowed; the result is already decided.
                    is.close();
                } catch (IOException e) {
                }
            }
        }
        return sys;
    }


}
