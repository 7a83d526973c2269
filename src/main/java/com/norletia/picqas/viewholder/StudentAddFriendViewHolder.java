/*
 * Composes a feed card from the shared header and two student holders: host for the acting student
 * and data for the student being added. The setters store what they are given without checks, and
 * each getter returns null until its setter has run.
 */
package com.norletia.picqas.viewholder;

public class StudentAddFriendViewHolder {
    private DynamicCommonViewHolder common;

    public DynamicCommonViewHolder getDynamicCommonViewHolder() {
        return common;
    }

    public void setCommonDynamicCommonViewHolder(DynamicCommonViewHolder common) {
        this.common = common;
    }

    private DynamicStudentViewHolder host;

    public DynamicStudentViewHolder getHostDynamicStudentViewHolder() {
        return host;
    }

    public void setHostDynamicStudentViewHolder(DynamicStudentViewHolder host) {
        this.host = host;
    }

    /**
     * Host and data share the type DynamicStudentViewHolder, so only the Host or Data prefix in
     * the accessor names tells them apart; swapping them would show each student in the other's
     * layout.
     */
    private DynamicStudentViewHolder data;

    public DynamicStudentViewHolder getDataDynamicStudentViewHolder() {
        return data;
    }

    public void setDataDynamicStudentViewHolder(DynamicStudentViewHolder data) {
        this.data = data;
    }
}
