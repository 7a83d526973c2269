/*
 * Holds a port as an int and a host and service name as strings.
 */
package com.norletia.picqas.model;

public class PushServerResult {
  public int serverPort;
  public String serverHost;
  public String serviceName;
}
