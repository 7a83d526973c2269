package com.norletia.picqas.event;

/**
 *  preload area success
 *
 */
public class PreloadDistrictEvent {
    //提示UserCenterFragment可以加载UserDistrictFragment來展示区域
}
