/*
 * Composes a follow card from the shared header, a host student holder and a data teacher holder.
 * The setters store what they are given without checks, so each getter returns null until its
 * setter has run.
 */
package com.norletia.picqas.viewholder;

public class StudentFollowTeacherViewHolder {
    private DynamicCommonViewHolder common;

    public DynamicCommonViewHolder getDynamicCommonViewHolder() {
        return common;
    }

    public void setCommonDynamicCommonViewHolder(DynamicCommonViewHolder common) {
        this.common = common;
    }

    private DynamicStudentViewHolder host;

    /**
     * This getter returns host even though its name has no Host prefix; the teacher getter below
     * returns data.
     */
    public DynamicStudentViewHolder getDynamicStudentViewHolder() {
        return host;
    }

    public void setHostDynamicStudentViewHolder(DynamicStudentViewHolder host) {
        this.host = host;
    }

    private DynamicTeacherViewHolder data;

    public DynamicTeacherViewHolder getDynamicTeacherViewHolder() {
        return data;
    }

    public void setDataDynamicTeacherViewHolder(DynamicTeacherViewHolder data) {
        this.data = data;
    }
}
