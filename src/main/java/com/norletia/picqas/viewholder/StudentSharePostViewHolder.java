/*
 * Composes a card from the shared header, a host student holder and a data post holder. The
 * setters store what they are given without checks, so each getter returns null until its setter
 * has run.
 */
package com.norletia.picqas.viewholder;

/**
 * 晒答案
 *
 */
public class StudentSharePostViewHolder {
    private DynamicCommonViewHolder common;

    public DynamicCommonViewHolder getDynamicCommonViewHolder() {
        return common;
    }

    public void setCommonDynamicCommonViewHolder(DynamicCommonViewHolder common) {
        this.common = common;
    }

    private DynamicStudentViewHolder host;

    public DynamicStudentViewHolder getDynamicStudentViewHolder() {
        return host;
    }

    public void setHostDynamicStudentViewHolder(DynamicStudentViewHolder host) {
        this.host = host;
    }

    private DynamicPostViewHolder data;

    /**
     * This getter returns data, the post holder, while the student getter above returns host.
     */
    public DynamicPostViewHolder getDynamicPostViewHolder() {
        return data;
    }

    public void setDataDynamicPostViewHolder(DynamicPostViewHolder data) {
        this.data = data;
    }
}
