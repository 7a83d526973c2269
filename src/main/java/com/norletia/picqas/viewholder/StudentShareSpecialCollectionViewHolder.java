/*
 * Composes a special-collection share card from the shared header, a host student holder and a
 * poster ImageView. The poster is held directly as an ImageView rather than in a nested holder.
 */
package com.norletia.picqas.viewholder;

import android.widget.ImageView;

public class StudentShareSpecialCollectionViewHolder {
    private DynamicCommonViewHolder common;
    private DynamicStudentViewHolder host;
    /**
     * Stays null until setSpecialPoster is called; unlike the other slots, it is a single view
     * rather than a holder.
     */
    private ImageView specialPoster;

    public DynamicCommonViewHolder getDynamicCommonViewHolder() {
        return common;
    }

    public void setCommonDynamicCommonViewHolder(DynamicCommonViewHolder common) {
        this.common = common;
    }

    public DynamicStudentViewHolder getDynamicStudentViewHolder() {
        return host;
    }

    public void setHostDynamicStudentViewHolder(DynamicStudentViewHolder host) {
        this.host = host;
    }

    public ImageView getSpecialPoster() {
        return specialPoster;
    }

    public void setSpecialPoster(ImageView specialPoster) {
        this.specialPoster = specialPoster;
    }
}
