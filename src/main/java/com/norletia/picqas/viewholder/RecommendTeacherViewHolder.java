/*
 * Pairs the shared header holder with a teacher holder for a teacher card. The setters store what
 * they are given without checks, so each getter returns null until its setter has run.
 */
package com.norletia.picqas.viewholder;

public class RecommendTeacherViewHolder {
    private DynamicCommonViewHolder common;

    public DynamicCommonViewHolder getDynamicCommonViewHolder() {
        return common;
    }

    public void setCommonDynamicCommonViewHolder(DynamicCommonViewHolder common) {
        this.common = common;
    }

    private DynamicTeacherViewHolder data;

    public DynamicTeacherViewHolder getDynamicTeacherViewHolder() {
        return data;
    }

    public void setDataDynamicTeacherViewHolder(DynamicTeacherViewHolder data) {
        this.data = data;
    }
}
