/*
 * Wallet reply: a balance plus one page of entries, where each entry has its own detail rows. Both
 * entry types build display strings with InitViewData, which must run after the fields are filled;
 * until then the text_ fields stay empty. Each description is split around its amount so the
 * amount can be shown apart from the text before and after it.
 */
package com.norletia.picqas.model;

import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Locale;

public class AudioWalletModel {
    public String msg ;
    public int status;
    public AudioWalletResult result;
    public  class AudioWalletResult{
        public int count;//钱包余额
        public AudioWalletList list ;//钱包的具体明细
    }
    public class AudioWalletList {
        public int pageno ;        // 当前页
        public int totalcount ;    //总页数
        public ArrayList<AudioWalletItem> data;
    }

    public class AudioWalletItem {
        public int payType ;        //支付方式(参考值:0微信支付,1支付宝,2U付,3苹果内购,4余额支付)
        public String description;        // 例 购买语音本"成长街任约"2元
        public int count;            //金额
        public Long date;            // 时间
        public ArrayList<AudioWalletDetailItem> detail;

        public String text_group1 = "";
        public String text_group2_count = "";
        public String text_group3 = "";
        public String text_group4_expand_tip = "" ;
        public int imgv_arrow = 0;

        /**
         * Splits description at the first match of count followed by 元. Example: count 2 and
         * description 购买语音本"成长街任约"2元 give text_group1 购买语音本"成长街任约", text_group2_count 2 and
         * text_group3 元. A null description leaves every text field empty.
         */
        public void InitViewData()
        {
            if( null != this.description )
            {
                String stringcount = "" + count + "元";
                int countpos = description.indexOf(stringcount);
                if( -1 != countpos )
                {
                    // Searching from countpos always finds a position, because the matched amount
                    // text ends with 元.
                    int pos1 = description.indexOf("元", countpos);

                    text_group1 = description.substring(0,countpos);

                    text_group2_count = "" + count ;

                    // Starts at the "元" that follows the amount.
                    text_group3 = description.substring(pos1);
                }
                else {
                    // With no amount text, the whole description is the lead text and the other
                    // fields stay empty.
                    text_group1 = description ;
                }
            }
        }
    }
    public class AudioWalletDetailItem{
        public int paytype ;        //支付方式(参考值:0微信支付,1支付宝,2U付,3苹果内购)
        public String description;        // 例 购买语音本"成长街任约"2元
        public int count;            //金额
        public Long date;            // 时间
        public int contenttype;      // 增加的item内容类型（0-普通的回复语音,1-再次答疑的语音，2-语音内购）

        public String text_child1_time = "";
        public String text_child2_buy = "";
        public String text_child3_count = "";
        public String text_child4 = "";
        public String imgv_redpack = "";
        /**
         * Same split as AudioWalletItem.InitViewData, plus a time label.
         */
        public void InitViewData()
        {
            SimpleDateFormat sdf = new SimpleDateFormat("M月d日 HH:mm", Locale.CHINA);
            // date is unboxed here, so it must be set before this call. The label shows month and
            // day, then a 24-hour time.
            text_child1_time = sdf.format(new Timestamp(date));

            if( null != this.description )
            {
                String stringcount = "" + count + "元";
                int countpos = description.indexOf(stringcount);
                if( -1 != countpos )
                {
                    // Cannot be -1, because stringcount ends with 元.
                    int pos1 = description.indexOf("元", countpos);
                    text_child2_buy = description.substring(0,countpos);

                    text_child3_count = "" + count ;

                    text_child4 = description.substring(pos1);
                }
                else {
                    text_child2_buy = description ;
                }
            }
        }
    }
}
