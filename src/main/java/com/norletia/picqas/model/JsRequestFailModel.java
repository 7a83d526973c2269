package com.norletia.picqas.model;

/**
 * Holds two int status codes and a message describing a failed request.
 */
public class JsRequestFailModel {
    public int xhrStatus;
    public int dataStatus;
    public String dataMsg;
}
