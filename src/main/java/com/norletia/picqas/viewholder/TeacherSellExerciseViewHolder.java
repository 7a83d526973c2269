/*
 * Composes a card from the shared header, a host teacher holder and a data audio-set holder. The
 * setters store what they are given without checks, so each getter returns null until its setter
 * has run.
 */
package com.norletia.picqas.viewholder;

/**
 * 老师卖教辅
 *
 */
public class TeacherSellExerciseViewHolder {
    private DynamicCommonViewHolder common;

    public DynamicCommonViewHolder getDynamicCommonViewHolder() {
        return common;
    }

    public void setCommonDynamicCommonViewHolder(DynamicCommonViewHolder common) {
        this.common = common;
    }

    private DynamicTeacherViewHolder host;

    /**
     * This getter returns host, and its setter is setHostDynamicTeacherViewHolder; the audio-set
     * getter below returns data.
     */
    public DynamicTeacherViewHolder getDynamicTeacherViewHolder() {
        return host;
    }

    public void setHostDynamicTeacherViewHolder(DynamicTeacherViewHolder host) {
        this.host = host;
    }

    private DynamicAudioSetViewHolder data;

    public DynamicAudioSetViewHolder getDynamicAudioSetViewHolder() {
        return data;
    }

    public void setDataDynamicAudioSetViewHolder(DynamicAudioSetViewHolder data) {
        this.data = data;
    }
}
