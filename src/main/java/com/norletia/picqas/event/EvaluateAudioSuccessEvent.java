package com.norletia.picqas.event;

/**
 * 评测成功事件
 */

public class EvaluateAudioSuccessEvent {

    /**
     * Unset fields read false, null and 0, and 0 means sentence.
     */
    public boolean isSuccess;
    public String audioId;
    public int evaluateType;//0,1,2  sentence paragraph chinese

}
