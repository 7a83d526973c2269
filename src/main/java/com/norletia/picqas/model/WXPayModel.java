package com.norletia.picqas.model;

/**
 * Order answer for a WeChat payment. It has the shape of PayModel (status, msg, result.orderNo,
 * result.arg) and is handled the same way, so it is one.
 */
public class WXPayModel extends PayModel {
}
