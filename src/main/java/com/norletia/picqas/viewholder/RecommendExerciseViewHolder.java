/*
 * Pairs the shared header holder with an audio-set holder for an exercise card. The setters store
 * what they are given without checks, so each getter returns null until its setter has run.
 */
package com.norletia.picqas.viewholder;

public class RecommendExerciseViewHolder {
    private DynamicCommonViewHolder common;

    public DynamicCommonViewHolder getDynamicCommonViewHolder() {
        return common;
    }

    public void setCommonDynamicCommonViewHolder(DynamicCommonViewHolder common) {
        this.common = common;
    }

    private DynamicAudioSetViewHolder data;

    public DynamicAudioSetViewHolder getDynamicAudioSetViewHolder() {
        return data;
    }

    public void setDataDynamicAudioSetViewHolder(DynamicAudioSetViewHolder data) {
        this.data = data;
    }
}
