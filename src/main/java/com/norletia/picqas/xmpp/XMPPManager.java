package com.norletia.picqas.xmpp;

import android.content.Intent;
import android.text.TextUtils;

import com.norletia.net.CheckHttpUtil;

import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.PacketListener;
import org.jivesoftware.smack.SmackException;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smack.filter.PacketTypeFilter;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.Packet;
import org.jivesoftware.smack.packet.Presence;
import org.jivesoftware.smack.sasl.SASLErrorException;
import org.jivesoftware.smack.sasl.SASLMechanism;
import org.jivesoftware.smack.util.PacketParserUtils;
import org.jivesoftware.smack.util.StringUtils;
import org.jivesoftware.smack.util.dns.HostAddress;
import org.json.JSONException;
import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParser;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.Socket;
import java.util.Collection;
import java.util.Collections;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLException;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;

/**
 * The push connection of PushService: an XMPP client session with the push server that
 * XMPPSettings describes (host, port and service from /api/push/server, the device's JID and
 * password). Every push message becomes a NOTIFICATION_COMMAND intent for PushService, with the
 * message type in "type" and the message body in "body".
 *
 * A push message's body is a JSON object; its "type" field is the push type (XMPPSettings.MESSAGE_*)
 * and the other fields are what PushService reads for that type.
 *
 * All calls come from PushService's worker thread and may block there while connecting.
 */
public class XMPPManager {

	private static final String ACTION_NOTIFICATION_COMMAND = "com.liveaa.education.xmpp.NOTIFICATION_COMMAND";

	/** Broadcast (to this app only) that answers REQUEST_TRANSPORT_STATUS. */
	public static final String ACTION_TRANSPORT_STATUS = "com.liveaa.education.xmpp.TRANSPORT_STATUS";
	/** Boolean extra of ACTION_TRANSPORT_STATUS: whether the push connection is up. */
	public static final String EXTRA_CONNECTED = "com.liveaa.education.xmpp.EXTRA_CONNECTED";

	/** XMPP resource of the push session. */
	private static final String RESOURCE = "Android";

	private static XMPPManager sInstance;

	private final PushService mService;
	private final TransportStatus mTransportStatus = new TransportStatus();
	private PushConnection mConnection;

	private final PacketListener mPushListener = new PacketListener() {
		@Override
		public void processPacket(Packet packet) {
			handlePush((Message) packet);
		}
	};

	private XMPPManager(PushService service) {
		mService = service;
	}

	/**
	 * One manager per service instance: a new PushService instance gets a new manager, and the
	 * previous manager's connection is closed.
	 */
	public static synchronized XMPPManager getInstance(PushService service) {
		if (sInstance == null || sInstance.mService != service) {
			if (sInstance != null) {
				sInstance.disconnect();
			}
			sInstance = new XMPPManager(service);
		}
		return sInstance;
	}

	/**
	 * Opens and signs in the push session unless it is up already. Nothing happens while the JID,
	 * password or host is missing or there is no network; a failed attempt leaves the manager
	 * disconnected, and the next service intent tries again.
	 */
	public synchronized void connect() {
		if (isConnected()) {
			return;
		}
		disconnect();
		XMPPSettings settings = XMPPSettings.getInstance(mService);
		if (settings.checkIfReadyToConnect() != null || !CheckHttpUtil.isNetworkConnected(mService)) {
			return;
		}
		PushConnection connection = new PushConnection(settings.getConnectionConfiguration(mService));
		connection.addPacketListener(mPushListener, new PacketTypeFilter(Message.class));
		try {
			connection.connect();
			connection.login(StringUtils.parseName(settings.getJid()), settings.getPassword(), RESOURCE);
			// The configuration leaves the initial presence to this manager, which sends it with the
			// stored status text.
			Presence presence = new Presence(Presence.Type.available);
			if (!TextUtils.isEmpty(settings.getStatus())) {
				presence.setStatus(settings.getStatus());
			}
			connection.sendPacket(presence);
			mConnection = connection;
		} catch (Exception e) {
			connection.shutdown();
		}
	}

	/** Closes the push session, if there is one. */
	public synchronized void disconnect() {
		if (mConnection != null) {
			try {
				mConnection.disconnect();
			} catch (SmackException.NotConnectedException e) {
				// already closed
			}
			mConnection.shutdown();
			mConnection = null;
		}
	}

	/** True while the push session is connected and signed in. */
	public synchronized boolean isConnected() {
		return mConnection != null && mConnection.isConnected() && mConnection.isAuthenticated();
	}

	/**
	 * A change of the network: without a network the session is closed; on a new network (or
	 * while not connected) it is opened again, since a socket of the old network is useless.
	 */
	public synchronized void newConnecitivytInformation(boolean networkConnected, boolean networkTypeChanged) {
		if (!networkConnected) {
			disconnect();
		} else if (networkTypeChanged || !isConnected()) {
			disconnect();
			connect();
		}
	}

	public TransportStatus getHandleTransportStatus() {
		return mTransportStatus;
	}

	/** Answers a request for the state of the push connection. */
	public class TransportStatus {
		/** Broadcasts ACTION_TRANSPORT_STATUS to this app with EXTRA_CONNECTED. */
		public void sendStatus() {
			Intent intent = new Intent(ACTION_TRANSPORT_STATUS);
			intent.setPackage(mService.getPackageName());
			intent.putExtra(EXTRA_CONNECTED, isConnected());
			mService.sendBroadcast(intent);
		}
	}

	/** Hands a push message to PushService; messages without a JSON body and type are dropped. */
	private void handlePush(Message message) {
		String body = message.getBody();
		if (TextUtils.isEmpty(body)) {
			return;
		}
		int type;
		try {
			type = new JSONObject(body).getInt("type");
		} catch (JSONException e) {
			return;
		}
		Intent intent = new Intent(mService, PushService.class);
		intent.setAction(ACTION_NOTIFICATION_COMMAND);
		intent.putExtra("type", type);
		intent.putExtra("body", body);
		mService.startService(intent);
	}

	/**
	 * An XMPP session over a TCP socket from the configuration's socket factory: STARTTLS when the
	 * server offers it (unless the configuration disables security), SASL PLAIN sign-in, then
	 * resource binding and session through XMPPConnection. Stream compression is not negotiated.
	 * A reader thread parses the server's stream and passes stanzas to processPacket.
	 */
	private static class PushConnection extends XMPPConnection {

		private static final String NS_STREAMS = "http://etherx.jabber.org/streams";
		private static final String NS_TLS = "urn:ietf:params:xml:ns:xmpp-tls";
		private static final String NS_SASL = "urn:ietf:params:xml:ns:xmpp-sasl";

		private final Object mLock = new Object();
		private final Object mWriteLock = new Object();

		private volatile Socket mSocket;
		private volatile boolean mConnected = false;
		private volatile boolean mClosing = false;
		private volatile boolean mSecure = false;
		private volatile String mConnectionId;
		private volatile String mUser;

		/** Guarded by mLock: what the reader thread learned for the waiting caller. */
		private Collection<String> mMechanisms;
		private Boolean mSaslSucceeded;
		private SASLMechanism.SASLFailure mSaslFailure;
		private Exception mReaderError;

		PushConnection(ConnectionConfiguration config) {
			super(config);
		}

		@Override
		protected void connectInternal() throws SmackException, IOException, XMPPException {
			HostAddress address = getConfiguration().getHostAddresses().get(0);
			try {
				mSocket = getConfiguration().getSocketFactory().createSocket(address.getFQDN(), address.getPort());
			} catch (IOException e) {
				throw new SmackException.ConnectionException(e);
			}
			initStreams();
			mConnected = true;
			Thread readerThread = new Thread(new Runnable() {
				@Override
				public void run() {
					readStream();
				}
			}, "XMPP push reader");
			readerThread.setDaemon(true);
			readerThread.start();
			openStream();

			// Ready to sign in once the (possibly encrypted) stream offers its mechanisms.
			synchronized (mLock) {
				waitLocked(new Condition() {
					@Override
					public boolean met() {
						return mMechanisms != null || mReaderError != null;
					}
				});
				if (mMechanisms == null) {
					throwReaderError();
				}
			}
			callConnectionConnectedListener();
		}

		@Override
		public void login(String username, String password, String resource)
				throws XMPPException, SmackException, IOException {
			synchronized (mLock) {
				if (mMechanisms == null || !mMechanisms.contains("PLAIN")) {
					throw new SmackException("The push server offers no PLAIN sign-in");
				}
				mSaslSucceeded = null;
				mSaslFailure = null;
			}
			String credentials = StringUtils.encodeBase64(("\0" + username + "\0" + password).getBytes("UTF-8"), false);
			sendRaw("<auth xmlns='" + NS_SASL + "' mechanism='PLAIN'>" + credentials + "</auth>");
			synchronized (mLock) {
				waitLocked(new Condition() {
					@Override
					public boolean met() {
						return mSaslSucceeded != null || mReaderError != null;
					}
				});
				if (mSaslSucceeded == null) {
					throwReaderError();
				}
				if (!mSaslSucceeded) {
					throw new SASLErrorException("PLAIN", mSaslFailure);
				}
			}
			mUser = bindResourceAndEstablishSession(resource);
			authenticated = true;
			callConnectionAuthenticatedListener();
		}

		@Override
		public void loginAnonymously() throws XMPPException, SmackException, IOException {
			throw new SmackException("The push session always signs in with the device account");
		}

		@Override
		public String getUser() {
			return mUser;
		}

		@Override
		public String getConnectionID() {
			return mConnectionId;
		}

		@Override
		public boolean isConnected() {
			return mConnected;
		}

		@Override
		public boolean isAuthenticated() {
			return authenticated;
		}

		@Override
		public boolean isAnonymous() {
			return false;
		}

		@Override
		public boolean isSecureConnection() {
			return mSecure;
		}

		@Override
		public boolean isUsingCompression() {
			return false;
		}

		@Override
		protected void sendPacketInternal(Packet packet) throws SmackException.NotConnectedException {
			if (!mConnected) {
				throw new SmackException.NotConnectedException();
			}
			try {
				sendRaw(packet.toXML().toString());
			} catch (IOException e) {
				fail(e);
				throw new SmackException.NotConnectedException();
			}
		}

		/** Ends the stream and closes the socket; the reader thread then stops quietly. */
		@Override
		protected void shutdown() {
			if (mClosing) {
				return;
			}
			mClosing = true;
			boolean wasConnected = mConnected;
			mConnected = false;
			authenticated = false;
			if (wasConnected) {
				try {
					sendRaw("</stream:stream>");
				} catch (IOException e) {
					// the socket is closed below anyway
				}
			}
			closeSocket();
		}

		private void initStreams() throws IOException {
			reader = new BufferedReader(new InputStreamReader(mSocket.getInputStream(), "UTF-8"));
			writer = new BufferedWriter(new OutputStreamWriter(mSocket.getOutputStream(), "UTF-8"));
		}

		private void openStream() throws IOException {
			sendRaw("<stream:stream to='" + getServiceName() + "' xmlns='jabber:client' xmlns:stream='"
					+ NS_STREAMS + "' version='1.0'>");
		}

		private void sendRaw(String xml) throws IOException {
			synchronized (mWriteLock) {
				if (writer == null) {
					throw new IOException("Not connected");
				}
				writer.write(xml);
				writer.flush();
			}
		}

		private XmlPullParser newParser() throws Exception {
			XmlPullParser parser = PacketParserUtils.newXmppParser();
			parser.setInput(reader);
			return parser;
		}

		/** The reader thread: runs until the stream ends, the socket fails or shutdown. */
		private void readStream() {
			try {
				XmlPullParser parser = newParser();
				while (!mClosing) {
					int event = parser.next();
					if (event == XmlPullParser.START_TAG) {
						String name = parser.getName();
						String namespace = parser.getNamespace();
						if ("message".equals(name)) {
							processPacket(PacketParserUtils.parseMessage(parser));
						} else if ("iq".equals(name)) {
							processPacket(PacketParserUtils.parseIQ(parser, this));
						} else if ("presence".equals(name)) {
							processPacket(PacketParserUtils.parsePresence(parser));
						} else if ("stream".equals(name) && NS_STREAMS.equals(namespace)) {
							mConnectionId = parser.getAttributeValue("", "id");
						} else if ("features".equals(name) && NS_STREAMS.equals(namespace)) {
							parseFeatures(parser);
						} else if ("error".equals(name) && NS_STREAMS.equals(namespace)) {
							throw new XMPPException.StreamErrorException(PacketParserUtils.parseStreamError(parser));
						} else if ("proceed".equals(name) && NS_TLS.equals(namespace)) {
							startTls();
							parser = newParser();
						} else if ("failure".equals(name) && NS_TLS.equals(namespace)) {
							throw new SSLException("The push server refused STARTTLS");
						} else if ("success".equals(name) && NS_SASL.equals(namespace)) {
							// Signed in: a new stream starts on the same socket.
							openStream();
							parser = newParser();
							synchronized (mLock) {
								mSaslSucceeded = Boolean.TRUE;
								mLock.notifyAll();
							}
						} else if ("failure".equals(name) && NS_SASL.equals(namespace)) {
							SASLMechanism.SASLFailure failure = PacketParserUtils.parseSASLFailure(parser);
							synchronized (mLock) {
								mSaslFailure = failure;
								mSaslSucceeded = Boolean.FALSE;
								mLock.notifyAll();
							}
						}
					} else if (event == XmlPullParser.END_TAG && "stream".equals(parser.getName())) {
						throw new IOException("The push server closed the stream");
					} else if (event == XmlPullParser.END_DOCUMENT) {
						throw new IOException("The push server closed the connection");
					}
				}
			} catch (Exception e) {
				if (!mClosing) {
					fail(e);
				}
			}
		}

		private void parseFeatures(XmlPullParser parser) throws Exception {
			boolean startTls = false;
			Collection<String> mechanisms = null;
			int depth = parser.getDepth();
			while (true) {
				int event = parser.next();
				if (event == XmlPullParser.START_TAG) {
					String name = parser.getName();
					if ("starttls".equals(name)) {
						startTls = true;
					} else if ("mechanisms".equals(name)) {
						mechanisms = PacketParserUtils.parseMechanisms(parser);
					} else if ("bind".equals(name)) {
						serverRequiresBinding();
					} else if ("session".equals(name)) {
						serverSupportsSession();
					}
				} else if (event == XmlPullParser.END_TAG && parser.getDepth() == depth) {
					break;
				} else if (event == XmlPullParser.END_DOCUMENT) {
					throw new IOException("The push server closed the connection");
				}
			}
			ConnectionConfiguration.SecurityMode mode = getConfiguration().getSecurityMode();
			if (startTls && !mSecure && mode != ConnectionConfiguration.SecurityMode.disabled) {
				sendRaw("<starttls xmlns='" + NS_TLS + "'/>");
				return;
			}
			if (!mSecure && mode == ConnectionConfiguration.SecurityMode.required) {
				throw new SSLException("The push server offers no TLS, which the configuration requires");
			}
			if (mechanisms != null) {
				synchronized (mLock) {
					mMechanisms = Collections.unmodifiableCollection(mechanisms);
					mLock.notifyAll();
				}
			}
		}

		/** Turns the socket into a TLS socket, checks the server's name, and restarts the stream. */
		private void startTls() throws Exception {
			SSLContext context = getConfiguration().getCustomSSLContext();
			SSLSocketFactory factory = context != null ? context.getSocketFactory()
					: (SSLSocketFactory) SSLSocketFactory.getDefault();
			HostAddress address = getConfiguration().getHostAddresses().get(0);
			SSLSocket sslSocket = (SSLSocket) factory.createSocket(mSocket, address.getFQDN(), address.getPort(), true);
			sslSocket.startHandshake();
			HostnameVerifier verifier = getConfiguration().getHostnameVerifier();
			if (verifier == null) {
				verifier = HttpsURLConnection.getDefaultHostnameVerifier();
			}
			if (!verifier.verify(getServiceName(), sslSocket.getSession())) {
				sslSocket.close();
				throw new SSLException("The push server's certificate is not for " + getServiceName());
			}
			synchronized (mWriteLock) {
				mSocket = sslSocket;
				mSecure = true;
				initStreams();
			}
			openStream();
		}

		/** A broken connection: wakes a waiting caller and tells the connection listeners. */
		private void fail(Exception e) {
			synchronized (mLock) {
				mReaderError = e;
				mLock.notifyAll();
			}
			if (e instanceof IOException) {
				setConnectionException((IOException) e);
			}
			boolean wasConnected = mConnected;
			mClosing = true;
			mConnected = false;
			authenticated = false;
			closeSocket();
			if (wasConnected) {
				callConnectionClosedOnErrorListener(e);
			}
		}

		private void closeSocket() {
			Socket socket = mSocket;
			if (socket != null) {
				try {
					socket.close();
				} catch (IOException e) {
					// nothing more to close
				}
			}
		}

		private interface Condition {
			boolean met();
		}

		/** Waits on mLock (held by the caller) until the condition holds or the reply timeout passes. */
		private void waitLocked(Condition condition) throws SmackException {
			long end = System.currentTimeMillis() + getPacketReplyTimeout();
			try {
				while (!condition.met()) {
					long left = end - System.currentTimeMillis();
					if (left <= 0) {
						break;
					}
					mLock.wait(left);
				}
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
				throw new SmackException(e);
			}
		}

		/** Called with mLock held when the awaited answer did not come. */
		private void throwReaderError() throws SmackException, IOException, XMPPException {
			Exception error = mReaderError;
			if (error == null) {
				throw new SmackException.NoResponseException();
			} else if (error instanceof IOException) {
				throw (IOException) error;
			} else if (error instanceof XMPPException) {
				throw (XMPPException) error;
			} else if (error instanceof SmackException) {
				throw (SmackException) error;
			}
			throw new SmackException(error);
		}
	}
}
