/*
 * Translates system broadcasts into commands for PushService. On a connectivity change it compares
 * the active network type with the one stored in XMPPSettings, which holds the last active type or
 * an empty string while offline. It then sends whether the device is connected and whether the
 * type changed as two boolean extras. When a network is present, it first initialises the device
 * UUID and, if HomeActivity has an instance, binds the device again. Unlock, boot and
 * package-restart broadcasts each just start the service with a fixed action.
 */
package com.norletia.picqas.xmpp;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

import com.norletia.picqas.EDUApplication;
import com.norletia.picqas.HomeActivity;
import com.norletia.picqas.util.Debug;
import com.norletia.picqas.util.Utils;

public class NetworkConnectivityReceiver extends BroadcastReceiver {
    private static final String Tag = NetworkConnectivityReceiver.class.getName();

    private static final String USER_PRESENT_ACTION = "android.intent.action.USER_PRESENT";//就是解锁锁屏的广播
    private static final String BOOT_COMPLETED_ACTION = "android.intent.action.BOOT_COMPLETED";//收到后,启动PushService服务
    private static final String PACKAGE_RESTARTED = "android.intent.action.PACKAGE_RESTARTED";
    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();//得到广播的名称

        Debug.e(Tag, "onReceive; intent=" + action);
        if("android.net.conn.CONNECTIVITY_CHANGE".equals(action)) {

            XMPPSettings settings = XMPPSettings.getInstance(context);

            ConnectivityManager cm = (ConnectivityManager)context
                    .getSystemService(Context.CONNECTIVITY_SERVICE);

            NetworkInfo info = cm.getActiveNetworkInfo();

            // The defaults mean connected and unchanged, and only the no-network branch clears
            // connected.
            boolean networkTypeChanged = false;
            boolean connected = true;

            String lastActiveNetwork = settings.getLastActiveNetwork();
            if (info != null) {
                String currentNetwork = info.getTypeName();


                // For example, if the stored type is WIFI and the current one is MOBILE, this
                // counts as a change and MOBILE is stored, while the same type again leaves both
                // the flag and the settings untouched.
                if (!currentNetwork.equals(lastActiveNetwork)) {
                    Debug.d(Tag, "networkTypeChanged current=" + currentNetwork + " last=" + lastActiveNetwork);
                    networkTypeChanged = true;
                    settings.setLastActiveNetwork(currentNetwork);
                }

            } else {
                // No active network: it only counts as a change if a network was recorded before
                networkTypeChanged = true;

                // If the device was already offline (stored ""), a further disconnect broadcast is
                // not reported as a change.
                if (lastActiveNetwork.length() == 0) {
                    networkTypeChanged = false;
                }

                connected = false;
                // Storing the empty string as the offline marker makes the next connection of any
                // type differ from it and count as a change.
                settings.setLastActiveNetwork("");
            }


            Debug.d(Tag, "Sending NETWORK_STATUS_CHANGED connected=" + connected + " changed=" + networkTypeChanged);

            if (connected) {
                EDUApplication.getInstance().initDeviceUUID();
                if(HomeActivity.getInstance()!=null){
                    Log.e("切换绑定","绑定2");
                    Utils.bindDevice(context);
                }

            }


            if (context != null) {
                Intent i = new Intent(context, PushService.class);//事件处理还是交给服务去做
                i.setAction("com.liveaa.education.xmpp.NETWORK_STATUS_CHANGED");
                // Both flags go to the service, which does the actual reconnect handling.
                i.putExtra("com.liveaa.education.xmpp.EXTRANETWORK_TYPE_CHANGED", networkTypeChanged);
                i.putExtra("com.liveaa.education.xmpp.EXTRANETWORK_CONNECTED", connected);
                context.startService(i);
            }
        } else if(USER_PRESENT_ACTION.equals(action)) {
            Intent i = new Intent(context, PushService.class);
            i.setAction("com.liveaa.education.xmpp.UNLOCK_SCREEN");
            context.startService(i);
        }  else if(BOOT_COMPLETED_ACTION.equals(action)) {
            Intent i = new Intent(context, PushService.class);
            i.setAction("com.liveaa.education.xmpp.START_SERVICE");
            context.startService(i);
        } else if(PACKAGE_RESTARTED.equals(action)) {
            Intent i = new Intent(context, PushService.class);
            i.setAction("com.liveaa.education.xmpp.START_SERVICE");
            context.startService(i);
        }


    }

    /**
     * Writes the type plus the available, connected, connecting, failover and roaming flags of the
     * given network, and info must be non-null.
     */
    private void log(NetworkInfo info) {
        Debug.d(Tag, "networkName=" + info.getTypeName() + " available=" + info.isAvailable() + ", connected=" + info.isConnected() + ", connectedOrConnecting=" + info.isConnectedOrConnecting() + ", failover=" + info.isFailover() + ", roaming=" + info.isRoaming());
    }
}
