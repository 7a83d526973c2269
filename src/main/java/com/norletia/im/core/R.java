package com.norletia.im.core;

/**
 * SDK 资源管理文件
 */
public final class R {
  public final static class style {
    /**
     * 全透隐藏
     */
    public static final int ActivityTranslucent = 2131492904;
  }
}
