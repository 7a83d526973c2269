/*
 * Holds two static code-to-name tables and one byte helper. Both tables are filled once, when the
 * class initializes. The list keeps code/name pairs in ascending code order. The map gives direct
 * lookup by code. The two hold the same pairs, except that the map also has code 0. Both skip
 * codes 8 and 11. Any entry added to or removed from one table must be mirrored in the other, or
 * they drift apart.
 */
package com.norletia.picqas.util;

import android.util.Pair;

import com.norletia.picqas.constants.DataConstants;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Needs no instance: all state is set up by the two static blocks below, which run in source order
 * the first time the class is initialized.
 */
public class DataUtils implements DataConstants {


    /**
     * Holds 61 pairs: codes 1 to 7, 9, 10 and 12 to 63. An ArrayList keeps insertion order, so
     * iteration yields code 1 first and code 63 last. The final modifier fixes only the reference,
     * and callers can still modify the list's contents.
     */
    public static final ArrayList<Pair<Integer, String>> INSURANCE_COMPANY_LIST = new ArrayList<Pair<Integer, String>>();

    /**
     * Holds 62 keys: the list's codes plus 0. get returns null for any code not put here, such as
     * 8, 11 or 64. HashMap iteration is not ordered by code, so use the list when order matters.
     */
    public static final HashMap<Integer, String> INSURANCE_COMPANY = new HashMap<Integer, String>();

    /**
     * Reads a Java byte as an unsigned value in the range 0 to 255.
     */
    public static int unsignedByteToInt(byte b) {
        // The cast sign-extends negative bytes, and the mask keeps only the low eight bits. For
        // example, byte -1 becomes int 0xFFFFFFFF, then 0xFF, which is 255; byte 127 stays 127.
        return (int) b & 0xFF;
    }

    static {
        // Append entries in ascending code order, because list position follows insertion order,
        // not the code value.
        INSURANCE_COMPANY_LIST.add(new Pair<Integer, String>(1, "中国人保"));
        INSURANCE_COMPANY_LIST.add(new Pair<Integer, String>(2, "中国人寿"));
        INSURANCE_COMPANY_LIST.add(new Pair<Integer, String>(3, "平安人寿"));
        INSURANCE_COMPANY_LIST.add(new Pair<Integer, String>(4, "太平洋人寿"));
        INSURANCE_COMPANY_LIST.add(new Pair<Integer, String>(5, "新华人寿"));
        INSURANCE_COMPANY_LIST.add(new Pair<Integer, String>(6, "泰康人寿"));
        INSURANCE_COMPANY_LIST.add(new Pair<Integer, String>(7, "太平人寿"));
        // Code 8 is skipped, so index and code diverge from here: index 7 holds code 9.
        INSURANCE_COMPANY_LIST.add(new Pair<Integer, String>(9, "民生人寿"));
        INSURANCE_COMPANY_LIST.add(new Pair<Integer, String>(10, "生命人寿"));
        // Code 11 is skipped too, so from here index equals code minus 3. Code 12 sits at index 9,
        // and code 63 at index 60.
        INSURANCE_COMPANY_LIST.add(new Pair<Integer, String>(12, "平安养老"));
        INSURANCE_COMPANY_LIST.add(new Pair<Integer, String>(13, "中融人寿"));
        INSURANCE_COMPANY_LIST.add(new Pair<Integer, String>(14, "合众人寿"));
        INSURANCE_COMPANY_LIST.add(new Pair<Integer, String>(15, "太平养老"));
        INSURANCE_COMPANY_LIST.add(new Pair<Integer, String>(16, "平安健康"));
        INSURANCE_COMPANY_LIST.add(new Pair<Integer, String>(17, "人保健康"));
        INSURANCE_COMPANY_LIST.add(new Pair<Integer, String>(18, "华夏人寿"));
        INSURANCE_COMPANY_LIST.add(new Pair<Integer, String>(19, "正德人寿"));
        INSURANCE_COMPANY_LIST.add(new Pair<Integer, String>(20, "信泰人寿"));
        INSURANCE_COMPANY_LIST.add(new Pair<Integer, String>(21, "嘉禾人寿"));
        INSURANCE_COMPANY_LIST.add(new Pair<Integer, String>(22, "长城人寿"));
        INSURANCE_COMPANY_LIST.add(new Pair<Integer, String>(23, "昆仑健康"));
        INSURANCE_COMPANY_LIST.add(new Pair<Integer, String>(24, "和谐健康"));
        INSURANCE_COMPANY_LIST.add(new Pair<Integer, String>(25, "人保寿险"));
        INSURANCE_COMPANY_LIST.add(new Pair<Integer, String>(26, "国华人寿"));
        INSURANCE_COMPANY_LIST.add(new Pair<Integer, String>(27, "国寿养老"));
        INSURANCE_COMPANY_LIST.add(new Pair<Integer, String>(28, "长江养老"));
        INSURANCE_COMPANY_LIST.add(new Pair<Integer, String>(29, "英大人寿"));
        INSURANCE_COMPANY_LIST.add(new Pair<Integer, String>(30, "泰康养老"));
        INSURANCE_COMPANY_LIST.add(new Pair<Integer, String>(31, "幸福人寿"));
        INSURANCE_COMPANY_LIST.add(new Pair<Integer, String>(32, "阳光人寿"));
        INSURANCE_COMPANY_LIST.add(new Pair<Integer, String>(33, "百年人寿"));
        INSURANCE_COMPANY_LIST.add(new Pair<Integer, String>(34, "中邮人寿"));
        INSURANCE_COMPANY_LIST.add(new Pair<Integer, String>(35, "安邦人寿"));
        INSURANCE_COMPANY_LIST.add(new Pair<Integer, String>(36, "中宏人寿"));
        INSURANCE_COMPANY_LIST.add(new Pair<Integer, String>(37, "建信人寿"));
        INSURANCE_COMPANY_LIST.add(new Pair<Integer, String>(38, "中德安联"));
        INSURANCE_COMPANY_LIST.add(new Pair<Integer, String>(39, "金盛人寿"));
        INSURANCE_COMPANY_LIST.add(new Pair<Integer, String>(40, "信诚人寿"));
        INSURANCE_COMPANY_LIST.add(new Pair<Integer, String>(41, "交银康联"));
        INSURANCE_COMPANY_LIST.add(new Pair<Integer, String>(42, "中意人寿"));
        INSURANCE_COMPANY_LIST.add(new Pair<Integer, String>(43, "光大永明"));
        INSURANCE_COMPANY_LIST.add(new Pair<Integer, String>(44, "友邦保险"));
        INSURANCE_COMPANY_LIST.add(new Pair<Integer, String>(45, "海尔人寿"));
        INSURANCE_COMPANY_LIST.add(new Pair<Integer, String>(46, "中荷人寿"));
        INSURANCE_COMPANY_LIST.add(new Pair<Integer, String>(47, "中英人寿"));
        INSURANCE_COMPANY_LIST.add(new Pair<Integer, String>(48, "海康人寿"));
        INSURANCE_COMPANY_LIST.add(new Pair<Integer, String>(49, "招商信诺"));
        INSURANCE_COMPANY_LIST.add(new Pair<Integer, String>(50, "长生人寿"));
        INSURANCE_COMPANY_LIST.add(new Pair<Integer, String>(51, "恒安标准"));
        INSURANCE_COMPANY_LIST.add(new Pair<Integer, String>(52, "瑞泰人寿"));
        INSURANCE_COMPANY_LIST.add(new Pair<Integer, String>(53, "中法人寿"));
        INSURANCE_COMPANY_LIST.add(new Pair<Integer, String>(54, "华泰人寿"));
        INSURANCE_COMPANY_LIST.add(new Pair<Integer, String>(55, "国泰人寿"));
        INSURANCE_COMPANY_LIST.add(new Pair<Integer, String>(56, "中美联泰"));
        INSURANCE_COMPANY_LIST.add(new Pair<Integer, String>(57, "中航三星"));
        INSURANCE_COMPANY_LIST.add(new Pair<Integer, String>(58, "中新大东方"));
        INSURANCE_COMPANY_LIST.add(new Pair<Integer, String>(59, "新光海航"));
        INSURANCE_COMPANY_LIST.add(new Pair<Integer, String>(60, "汇丰人寿"));
        INSURANCE_COMPANY_LIST.add(new Pair<Integer, String>(61, "君龙人寿"));
        INSURANCE_COMPANY_LIST.add(new Pair<Integer, String>(62, "天安人寿"));
        INSURANCE_COMPANY_LIST.add(new Pair<Integer, String>(63, "利安人寿"));
    }

    static {
        // Code 0 maps to an empty string instead of being absent, so get(0) is non-null while
        // unlisted codes give null. The list has no entry for code 0.
        INSURANCE_COMPANY.put(0, "");
        INSURANCE_COMPANY.put(1, "中国人保");
        INSURANCE_COMPANY.put(2, "中国人寿");
        INSURANCE_COMPANY.put(3, "平安人寿");
        INSURANCE_COMPANY.put(4, "太平洋人寿");
        INSURANCE_COMPANY.put(5, "新华人寿");
        INSURANCE_COMPANY.put(6, "泰康人寿");
        INSURANCE_COMPANY.put(7, "太平人寿");
        // As in the list, codes 8 and 11 get no key here.
        INSURANCE_COMPANY.put(9, "民生人寿");
        INSURANCE_COMPANY.put(10, "生命人寿");
        INSURANCE_COMPANY.put(12, "平安养老");
        INSURANCE_COMPANY.put(13, "中融人寿");
        INSURANCE_COMPANY.put(14, "合众人寿");
        INSURANCE_COMPANY.put(15, "太平养老");
        INSURANCE_COMPANY.put(16, "平安健康");
        INSURANCE_COMPANY.put(17, "人保健康");
        INSURANCE_COMPANY.put(18, "华夏人寿");
        INSURANCE_COMPANY.put(19, "正德人寿");
        INSURANCE_COMPANY.put(20, "信泰人寿");
        INSURANCE_COMPANY.put(21, "嘉禾人寿");
        INSURANCE_COMPANY.put(22, "长城人寿");
        INSURANCE_COMPANY.put(23, "昆仑健康");
        INSURANCE_COMPANY.put(24, "和谐健康");
        INSURANCE_COMPANY.put(25, "人保寿险");
        INSURANCE_COMPANY.put(26, "国华人寿");
        INSURANCE_COMPANY.put(27, "国寿养老");
        INSURANCE_COMPANY.put(28, "长江养老");
        INSURANCE_COMPANY.put(29, "英大人寿");
        INSURANCE_COMPANY.put(30, "泰康养老");
        INSURANCE_COMPANY.put(31, "幸福人寿");
        INSURANCE_COMPANY.put(32, "阳光人寿");
        INSURANCE_COMPANY.put(33, "百年人寿");
        INSURANCE_COMPANY.put(34, "中邮人寿");
        INSURANCE_COMPANY.put(35, "安邦人寿");
        INSURANCE_COMPANY.put(36, "中宏人寿");
        INSURANCE_COMPANY.put(37, "建信人寿");
        INSURANCE_COMPANY.put(38, "中德安联");
        INSURANCE_COMPANY.put(39, "金盛人寿");
        INSURANCE_COMPANY.put(40, "信诚人寿");
        INSURANCE_COMPANY.put(41, "交银康联");
        INSURANCE_COMPANY.put(42, "中意人寿");
        INSURANCE_COMPANY.put(43, "光大永明");
        INSURANCE_COMPANY.put(44, "友邦保险");
        INSURANCE_COMPANY.put(45, "海尔人寿");
        INSURANCE_COMPANY.put(46, "中荷人寿");
        INSURANCE_COMPANY.put(47, "中英人寿");
        INSURANCE_COMPANY.put(48, "海康人寿");
        INSURANCE_COMPANY.put(49, "招商信诺");
        INSURANCE_COMPANY.put(50, "长生人寿");
        INSURANCE_COMPANY.put(51, "恒安标准");
        INSURANCE_COMPANY.put(52, "瑞泰人寿");
        INSURANCE_COMPANY.put(53, "中法人寿");
        INSURANCE_COMPANY.put(54, "华泰人寿");
        INSURANCE_COMPANY.put(55, "国泰人寿");
        INSURANCE_COMPANY.put(56, "中美联泰");
        INSURANCE_COMPANY.put(57, "中航三星");
        INSURANCE_COMPANY.put(58, "中新大东方");
        INSURANCE_COMPANY.put(59, "新光海航");
        INSURANCE_COMPANY.put(60, "汇丰人寿");
        INSURANCE_COMPANY.put(61, "君龙人寿");
        INSURANCE_COMPANY.put(62, "天安人寿");
        // This block must end with the same last pair as the list's block, and nothing checks that
        // the two tables agree.
        INSURANCE_COMPANY.put(63, "利安人寿");
    }
}
