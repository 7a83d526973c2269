/*
 * Shared Observable that broadcasts a message object to every registered Observer, in practice the
 * activities added through ActivityStackManager. The message's tag is stored before notification
 * so observers can read it through getTag while handling the call.
 */
package com.norletia.base;

import java.util.ArrayList;
import java.util.Observable;

/***
 * 
 * notifyObservers(Object)来通知调用addObserver（Observer）的地方
 * 
 */
public class MessageObservable extends Observable {

    private static MessageObservable instance;
    private String tag;

    public static MessageObservable getInstance() {
        if (instance == null) {
            instance = new MessageObservable();
        }
        return instance;
    }

    /**
     * 通知
     *
     * @param tag:区分不同的消息类型
     * @param param:消息信息
     */
    public void notifyChange(String tag, Object param) {
        // Set before publish, because observers are called synchronously inside publish and read
        // the tag then.
        this.tag = tag;
        publish(param);
    }

    public void notifyChangeWithList(String tag, Object param, ArrayList<String> tagsList) {
        this.tag = tag;
        publish(param);
    }

    /**
     * 获取通知的消息类型
     *
     * @return tag
     */
    public String getTag() {
        return tag;
    }



    /**
     * 使用这个函数来通知由addObserver（Observer）注册的地方
     *
     * @param o 要传递的消息
     */
    private void publish(Object o) {
        // Observable.notifyObservers does nothing unless the changed flag is set, and it clears
        // the flag afterwards, so each publish sets it again.
        setChanged();
        notifyObservers(o);
    }
}
