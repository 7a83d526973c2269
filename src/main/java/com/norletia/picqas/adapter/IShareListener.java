/*
 * Callback for a share request, carrying an id, the URL to share, a union id and a title.
 */
package com.norletia.picqas.adapter;

public interface IShareListener {
    void doShare(String id, String shareUrl, String shareUnionId, String shareTitle);
}
