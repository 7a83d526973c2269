package com.norletia.picqas.xmpp;

import java.io.IOException;
import java.net.InetAddress;
import java.net.Socket;
import java.net.UnknownHostException;

import javax.net.SocketFactory;

/**
 * Delegates to the platform default factory and applies the same socket options to every socket it
 * creates.
 */
public class XMPPSocketFactory extends SocketFactory {

  private static SocketFactory sDefaultFactory = getDefault();

  private static XMPPSocketFactory sInstance;

  /**
   * Holds only the most recent socket; each createSocket call overwrites it.
   */
  private Socket socket;

  public static XMPPSocketFactory getInstance() {
    if (sInstance == null) {
      sInstance = new XMPPSocketFactory();
    }
    return sInstance;
  }

  @Override
  public Socket createSocket(String host, int port) throws IOException, UnknownHostException {

    Socket created = sDefaultFactory.createSocket(host, port);
    setSockOpt(created);
    socket = created;
    return created;
  }

  @Override
  public Socket createSocket(InetAddress host, int port) throws IOException {

    Socket created = sDefaultFactory.createSocket(host, port);
    setSockOpt(created);
    socket = created;
    return created;
  }

  @Override
  public Socket createSocket(String host, int port, InetAddress localHost, int localPort)
          throws IOException, UnknownHostException {

    Socket created = sDefaultFactory.createSocket(host, port, localHost, localPort);
    setSockOpt(created);
    socket = created;
    return created;
  }

  @Override
  public Socket createSocket(InetAddress host, int port, InetAddress localHost, int localPort)
          throws IOException {

    Socket created = sDefaultFactory.createSocket(host, port, localHost, localPort);
    setSockOpt(created);
    socket = created;
    return created;
  }

  private static void setSockOpt(Socket socket) throws IOException {

    socket.setKeepAlive(false);
    // Read timeout of 21 * 30 * 1000 = 630000 ms (10.5 minutes). A read blocked longer than that
    // throws SocketTimeoutException.
    socket.setSoTimeout(21 * 30 * 1000);
    socket.setTcpNoDelay(false);
  }
}
