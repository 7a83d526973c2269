/*
 * Supplies the sockets for the XMPP connection. Each createSocket overload lets the platform
 * default SocketFactory open the socket, then passes it through track. track applies fixed options
 * and keeps the latest socket in the socket field. getInstance hands out one shared instance.
 */
package com.norletia.picqas.xmpp;

import java.io.IOException;
import java.net.InetAddress;
import java.net.Socket;
import java.net.UnknownHostException;

import javax.net.SocketFactory;

public class XMPPSocketFactory extends SocketFactory {

  private static SocketFactory sDefaultFactory = getDefault();

  private static XMPPSocketFactory sInstance;

  private Socket socket;

  public static XMPPSocketFactory getInstance() {
    if (sInstance == null) {
      sInstance = new XMPPSocketFactory();
    }
    return sInstance;
  }

  @Override
  public Socket createSocket(String host, int port) throws IOException, UnknownHostException {

    return track(sDefaultFactory.createSocket(host, port));
  }

  @Override
  public Socket createSocket(InetAddress host, int port) throws IOException {

    return track(sDefaultFactory.createSocket(host, port));
  }

  @Override
  public Socket createSocket(String host, int port, InetAddress localHost, int localPort)
          throws IOException, UnknownHostException {

    return track(sDefaultFactory.createSocket(host, port, localHost, localPort));
  }

  @Override
  public Socket createSocket(InetAddress host, int port, InetAddress localHost, int localPort)
          throws IOException {

    return track(sDefaultFactory.createSocket(host, port, localHost, localPort));
  }

  /**
   * Sets the options on a new socket and remembers it. The caller gets its own socket back, even
   * when another thread's createSocket has overwritten the field meanwhile.
   */
  private Socket track(Socket created) throws IOException {
    setSockOpt(created);
    socket = created;
    return created;
  }

  /**
   * Turns keep-alive off, leaves Nagle's algorithm on, and sets a read timeout of 21 * 30 * 1000 =
   * 630000 ms. A blocking read that gets no data for 10.5 minutes therefore throws
   * SocketTimeoutException.
   */
  private static void setSockOpt(Socket socket) throws IOException {

    socket.setKeepAlive(false);
    socket.setSoTimeout(21 * 30 * 1000);
    socket.setTcpNoDelay(false);
  }
}
