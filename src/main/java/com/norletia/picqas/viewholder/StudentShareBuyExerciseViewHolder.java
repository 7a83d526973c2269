/*
 * Composes a purchase-share card from the shared header, a host student holder and a data
 * audio-set holder. The setters store what they are given without checks, so each getter returns
 * null until its setter has run.
 */
package com.norletia.picqas.viewholder;

public class StudentShareBuyExerciseViewHolder {
    private DynamicCommonViewHolder common;

    public DynamicCommonViewHolder getDynamicCommonViewHolder() {
        return common;
    }

    public void setCommonDynamicCommonViewHolder(DynamicCommonViewHolder common) {
        this.common = common;
    }

    private DynamicStudentViewHolder host;

    /**
     * This getter returns host, while the setter names it setHostDynamicStudentViewHolder; the
     * audio-set slot below is data.
     */
    public DynamicStudentViewHolder getDynamicStudentViewHolder() {
        return host;
    }

    public void setHostDynamicStudentViewHolder(DynamicStudentViewHolder host) {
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
