package com.norletia.picqas.event;

/**
 * 置顶第一个
 */

public class GotoTopItem {
}
