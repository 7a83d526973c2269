/*
 * Keeps the XMPP login and server settings in the app's default SharedPreferences and turns them
 * into a Smack ConnectionConfiguration. getInstance creates one instance, and its constructor sets
 * the static preferences handle that every getter and setter uses. The constructor also clears
 * dnsjava's verbose options. Setters write with commit(), so the value is saved before they
 * return. checkIfReadyToConnect reports the first missing value, and getConnectionConfiguration
 * builds a configuration once from the stored host, port and service, then keeps returning that
 * same object.
 */
package com.norletia.picqas.xmpp;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import org.jivesoftware.smack.ConnectionConfiguration;
import org.xbill.DNS.Options;

public class XMPPSettings {

  public static final int MESSAGE_TYPE_PUSH = 10;
  public static final int MESSAGE_TYPE_AUDIO_PUSH = 30;
  public static final int MESSAGE_TYPE_CIRCLE = 100;
  public static final int MESSAGE_TYPE_MSG_CENTER = 200;
  public static final int MESSAGE_TYPE_MSG_COMPETE = 300;

  public static final int MESSAGE_REPLY = 1010;
  public static final int MESSAGE_SUPPORT = 1020;
  public static final int MESSAGE_DELETE_TOPIC = 1030;
  public static final int MESSAGE_OPS = 1040;
  public static final int MESSAGE_HOTTOPIC = 1050;
  public static final int MESSAGE_UPDATE = 1060;
  public static final int MESSAGE_ZHUANTI = 1070;
  public static final int MESSAGE_EXCHANGE = 2010;
  public static final int MESSAGE_FROZEN = 2020;
  public static final int MESSAGE_INVITE = 2030;
  public static final int MESSAGE_INVITED = 2040;
  public static final int MESSAGE_HELPME_ANSWER = 3010;
  public static final int MESSAGE_DELETEASK = 3020;
  public static final int MESSAGE_ACCEPT = 3030;
  public static final int MESSAGE_MY_ANSWER = 3040;

  public static final int MESSAGE_CHAT = 4020;

  /**
   * Short, unprefixed keys hold the account values, while the server keys below use fully
   * qualified strings.
   */
  private static final String JID = "JID";

  private static final String PASSWORD = "PASSWORD";

  private static final String STATUS = "STATUS";

  private static final String LAST_ACTIVE_NETWORK =
          "com.liveaa.education.xmpp.LAST_ACTIVE_NETWORK";

  private static final String MANUAL_SERVICE_SETTINGS_HOST =
          "com.liveaa.education.xmpp.PUSH_SERVER_HOST";

  private static final String MANUAL_SERVICE_SETTINGS_PORT =
          "com.liveaa.education.xmpp.PUSH_SERVER_PORT";

  private static final String MANUAL_SERVICE_SETTINGS_SERVICE =
          "com.liveaa.education.xmpp.PUSH_SERVER_SERVICE";

  /**
   * This field is static, so the constructor sets it for the one shared instance, and every read
   * and write in the class goes through it.
   */
  private static SharedPreferences mSharedPreferences;

  private static XMPPSettings sSettings;

  private ConnectionConfiguration mConnectionConfiguration;

  private XMPPSettings(Context context) {

    mSharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
    setDnsDebug(false);
  }

  /**
   * Synchronized so that two first callers cannot build two instances. Only the Context from the
   * first call is used, and later ones are ignored.
   */
  public static synchronized XMPPSettings getInstance(Context context) {

    if (sSettings == null) {

      sSettings = new XMPPSettings(context);
    }

    return sSettings;
  }

  public String getJid() {

    return mSharedPreferences.getString(JID, "");

  }

  public void setJid(String jid) {

    mSharedPreferences.edit().putString(JID, jid).commit();
  }

  public String getPassword() {

    return mSharedPreferences.getString(PASSWORD, "");
  }

  public void setPassword(String password) {

    mSharedPreferences.edit().putString(PASSWORD, password).commit();
  }

  public void setLastActiveNetwork(String name) {

    mSharedPreferences.edit().putString(LAST_ACTIVE_NETWORK, name).commit();
  }

  public String getLastActiveNetwork() {

    return mSharedPreferences.getString(LAST_ACTIVE_NETWORK, "");
  }

  public void setStatus(String status) {

    mSharedPreferences.edit().putString(STATUS, status).commit();
  }

  public String getStatus() {

    return mSharedPreferences.getString(STATUS, "");
  }

  /**
   * Returns a message naming the first missing value, checked in the order password, JID, host, or
   * null when all three are present. The host getter falls back to a non-empty default, so the
   * host check fires only after an empty string was stored. For example, a stored password and JID
   * plus setXMPPHost("") gives the host message.
   */
  public String checkIfReadyToConnect() {

    if (getPassword().isEmpty())
      return "Password not set or empty";

    else if (getJid().isEmpty())
      return "JID not set or empty";

    else if (getXMPPHost().isEmpty())
      return "XMPP Server Host not specified";

    else
      return null;
  }

  /**
   * The configuration is built on the first call only, so later calls to setXMPPHost, setXMPPPort
   * or setXMPPService do not reach the cached object. Sockets come from the shared
   * XMPPSocketFactory, the security mode is enabled, and automatic reconnection and initial
   * presence are switched off.
   */
  public ConnectionConfiguration getConnectionConfiguration(Context context) {

    if (mConnectionConfiguration == null) {

      String serviceName = getXMPPHost();
      int port = getXMPPPort();
      String service = getXMPPService();

      mConnectionConfiguration = new ConnectionConfiguration(serviceName, port, service);

      mConnectionConfiguration.setSocketFactory(XMPPSocketFactory.getInstance());
      mConnectionConfiguration.setCompressionEnabled(true);
      mConnectionConfiguration.setSecurityMode(ConnectionConfiguration.SecurityMode.enabled);
      mConnectionConfiguration.setReconnectionAllowed(false);
      mConnectionConfiguration.setSendPresence(false);
      mConnectionConfiguration.setDebuggerEnabled(false);
      mConnectionConfiguration.setLegacySessionDisabled(false);
    }

    return mConnectionConfiguration;
  }

  public SharedPreferences getSharedPreferences() {
    return mSharedPreferences;
  }

  public String getXMPPHost() {

    return mSharedPreferences.getString(MANUAL_SERVICE_SETTINGS_HOST, "push.example");
  }

  public void setXMPPHost(String host) {
    mSharedPreferences.edit().putString(MANUAL_SERVICE_SETTINGS_HOST, host).commit();
  }

  public int getXMPPPort() {

    // 5222, the standard XMPP client port, is returned until a port is saved with setXMPPPort.
    return mSharedPreferences.getInt(MANUAL_SERVICE_SETTINGS_PORT, 5222);
  }

  public void setXMPPPort(int port) {

    mSharedPreferences.edit().putInt(MANUAL_SERVICE_SETTINGS_PORT, port).commit();
  }

  public String getXMPPService() {

    return mSharedPreferences.getString(MANUAL_SERVICE_SETTINGS_SERVICE, "push.example");
  }

  public void setXMPPService(String service) {

    mSharedPreferences.edit().putString(MANUAL_SERVICE_SETTINGS_SERVICE, service).commit();
  }

  /**
   * Sets or unsets all three dnsjava verbose options together. The constructor passes false, so
   * they are cleared when the instance is created.
   */
  private void setDnsDebug(boolean debug) {

    String[] debugSettings = {"verbose", "verbosemsg", "verbosecache"};

    if (debug) {

      for (String setting : debugSettings) {

        Options.set(setting);
      }
    } else {

      for (String setting : debugSettings) {

        Options.unset(setting);
      }
    }
  }
}
