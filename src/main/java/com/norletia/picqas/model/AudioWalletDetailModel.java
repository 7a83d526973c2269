/*
 * Wallet detail reply: detail rows for one group plus groupPosition, the group they belong to.
 */
package com.norletia.picqas.model;

import java.util.ArrayList;

public class AudioWalletDetailModel {
    public String msg;
    public int status;
    public ArrayList<AudioWalletModel.AudioWalletDetailItem> result;
    public int groupPosition;
}
