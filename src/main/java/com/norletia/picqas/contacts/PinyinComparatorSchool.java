package com.norletia.picqas.contacts;

import com.norletia.picqas.model.AreaMode;

import java.util.Comparator;

/**
 * Orders schools by their sortLetters ("A".."Z"), with "#" (names not starting with a letter)
 * last. Schools with the same letter keep their order, since Collections.sort is stable.
 */
public class PinyinComparatorSchool implements Comparator<AreaMode.AreaItem> {

    @Override
    public int compare(AreaMode.AreaItem o1, AreaMode.AreaItem o2) {
        boolean o1Other = "#".equals(o1.sortLetters);
        boolean o2Other = "#".equals(o2.sortLetters);
        if (o1Other && o2Other) {
            return 0;
        } else if (o1Other) {
            return 1;
        } else if (o2Other) {
            return -1;
        }
        return o1.sortLetters.compareTo(o2.sortLetters);
    }
}
