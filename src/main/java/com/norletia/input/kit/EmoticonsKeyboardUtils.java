package com.norletia.input.kit;

import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.norletia.input.kit.filter.EmojiInputFilter;
import com.sj.emoji.c;

import java.util.ArrayList;
import java.util.List;

import sj.keyboard.interfaces.EmoticonClickListener;
import sj.keyboard.widget.EmoticonsEditText;

/**
 * The emoji panel of the chat input bar: its adapter, the emoji display on the text field and the
 * delete key.
 */
public class EmoticonsKeyboardUtils {

    /**
     * Action type of a click on an emoji (its text is inserted).
     */
    public static final int EMOTICON_CLICK_TEXT = 1;
    /**
     * Action type of a click on a big image emoticon (nothing is inserted).
     */
    public static final int EMOTICON_CLICK_BIGIMAGE = 2;

    /**
     * Code point ranges of the emoji the panel offers: faces, hand gestures, then a few symbols.
     */
    private static final int[][] EMOJI_RANGES = {
            {0x1F600, 0x1F64F},
            {0x1F44A, 0x1F450},
            {0x1F493, 0x1F49F},
            {0x1F31E, 0x1F31F},
            {0x1F389, 0x1F38A},
            {0x1F339, 0x1F33A},
    };

    private EmoticonsKeyboardUtils() {
    }

    /**
     * Lets the field show emoji: every text change puts emoji spans on the new text.
     */
    public static void initEmoticonsEditText(EmoticonsEditText editText) {
        editText.addEmoticonFilter(new EmojiInputFilter());
    }

    /**
     * Deletes what is before the cursor (or the selection) as the keyboard's delete key does,
     * a whole emoji at a time.
     */
    public static void delClick(EmoticonsEditText editText) {
        editText.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL));
        editText.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DEL));
    }

    /**
     * Adapter of the emoji panel: the emoji, each an item com.sj.emoji.c, then the delete key.
     * A click on an emoji calls the listener with the item and EMOTICON_CLICK_TEXT; a click on
     * the delete key calls it with null and isDelBtn true.
     */
    public static ListAdapter getCommonAdapter(Context context, EmoticonClickListener listener) {
        List<c> emoji = new ArrayList<c>();
        for (int[] range : EMOJI_RANGES) {
            for (int codePoint = range[0]; codePoint <= range[1]; codePoint++) {
                emoji.add(new c(new String(Character.toChars(codePoint))));
            }
        }
        return new EmojiAdapter(context, emoji, listener);
    }

    private static class EmojiAdapter extends BaseAdapter {
        private static final String DELETE_KEY = "\u232B";

        private final Context context;
        private final List<c> emoji;
        private final EmoticonClickListener listener;

        EmojiAdapter(Context context, List<c> emoji, EmoticonClickListener listener) {
            this.context = context;
            this.emoji = emoji;
            this.listener = listener;
        }

        @Override
        public int getCount() {
            return emoji.size() + 1;
        }

        /**
         * The emoji item, or null for the delete key (the last position).
         */
        @Override
        public Object getItem(int position) {
            return position < emoji.size() ? emoji.get(position) : null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            TextView view = (TextView) convertView;
            if (view == null) {
                view = new TextView(context);
                view.setGravity(Gravity.CENTER);
                view.setTextSize(TypedValue.COMPLEX_UNIT_SP, 24);
                int size = (int) (44 * context.getResources().getDisplayMetrics().density);
                view.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, size));
            }
            final Object item = getItem(position);
            view.setText(item != null ? ((c) item).b : DELETE_KEY);
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onEmoticonClick(item, EMOTICON_CLICK_TEXT, item == null);
                    }
                }
            });
            return view;
        }
    }
}
