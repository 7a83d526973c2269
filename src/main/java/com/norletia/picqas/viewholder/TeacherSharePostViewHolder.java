/*
 * Composes a teacher post card from the shared header, a host teacher holder and a data post
 * holder. The setters store what they are given without checks, so each getter returns null until
 * its setter has run.
 */
package com.norletia.picqas.viewholder;

public class TeacherSharePostViewHolder {
    private DynamicCommonViewHolder common;

    public DynamicCommonViewHolder getDynamicCommonViewHolder() {
        return common;
    }

    public void setCommonDynamicCommonViewHolder(DynamicCommonViewHolder common) {
        this.common = common;
    }

    private DynamicTeacherViewHolder host;

    public DynamicTeacherViewHolder getDynamicTeacherViewHolder() {
        return host;
    }

    public void setHostDynamicTeacherViewHolder(DynamicTeacherViewHolder host) {
        this.host = host;
    }

    private DynamicPostViewHolder data;

    /**
     * This getter returns data, the post holder, while the teacher getter above returns host.
     */
    public DynamicPostViewHolder getDynamicPostViewHolder() {
        return data;
    }

    public void setDataDynamicPostViewHolder(DynamicPostViewHolder data) {
        this.data = data;
    }
}
