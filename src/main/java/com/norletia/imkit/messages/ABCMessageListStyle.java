/*
 * Collects the look of the chat list rows in one object built by parse. parse starts from the
 * defaults set in the field initialisers and the constructor. For each setting it looks up an app
 * attribute of that name and, when one exists, reads the layout's value, falling back to the
 * default. Drawables are kept as resource ids, and the getters build them only when asked; a
 * missing id yields null or, for bubbles, a rounded shape.
 */
package com.norletia.imkit.messages;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.util.DisplayMetrics;

import com.norletia.imkit.R;

/**
 * Look of the chat list rows, read by the message providers in applyStyle. Each value is read
 * from the ABCMessageListView's layout attribute of the same name as its getter without "get"
 * (e.g. sendBubbleTextColor), when the app declares that attribute, and otherwise takes the
 * default given below. Sizes are pixels except the text sizes, which are sp (TextView.setTextSize).
 * The drawable getters return a new drawable on each call, since one drawable must not be the
 * background of several views.
 */
public class ABCMessageListStyle {

    private final Context context;
    /**
     * Screen density from the constructor, used by dp() and for the bubble corner radius.
     */
    private final float density;

    /**
     * Screen width in pixels. With bubbleMaxWidth it bounds the bubble: 1080 * 0.6 = 648 px.
     */
    private int windowWidth;
    private float bubbleMaxWidth = 0.6f;
    private float lineSpacingExtra = 0f;
    private float lineSpacingMultiplier = 1.0f;

    private int sendBubbleDrawable;      // resource; 0 = rounded rectangle of sendBubbleColor
    private int receiveBubbleDrawable;   // resource; 0 = rounded rectangle of receiveBubbleColor
    /**
     * parse reads no attribute for the two fill colours, so these defaults are always used when no
     * bubble resource is set.
     */
    private int sendBubbleColor = 0xFFFFB300;
    private int receiveBubbleColor = 0xFFFFFFFF;
    private int sendBubbleTextColor = 0xFF333333;
    private int receiveBubbleTextColor = 0xFF333333;
    private float sendBubbleTextSize = 16;
    private float receiveBubbleTextSize = 16;
    private int sendBubblePaddingLeft;
    private int sendBubblePaddingTop;
    private int sendBubblePaddingRight;
    private int sendBubblePaddingBottom;
    private int receiveBubblePaddingLeft;
    private int receiveBubblePaddingTop;
    private int receiveBubblePaddingRight;
    private int receiveBubblePaddingBottom;

    private int sendingProgressDrawable;       // resource; 0 = the layout's own
    private int sendingIndeterminateDrawable;  // resource; 0 = the layout's own

    private int showSenderDisplayName = 0;     // 1 shows the name
    private int showReceiverDisplayName = 0;   // 1 shows the name
    private int avatarWidth;
    private int avatarHeight;

    private int eventTextColor = 0xFF999999;
    private float eventTextSize = 12;
    private int eventPadding;

    private int sendPhotoMsgBg;      // resource; 0 = no background
    private int receivePhotoMsgBg;   // resource; 0 = no background

    /**
     * The voice icons default to kit resources rather than 0, so parse falls back to them when the
     * layout gives none.
     */
    private int sendVoiceDrawable = R.drawable.input_mic_voice;
    private int receiveVoiceDrawable = R.drawable.input_mic_voice;
    private int playSendVoiceAnim = R.drawable.loading_orange_anim;       // must be an animation-list
    private int playReceiveVoiceAnim = R.drawable.loading_yellow_anim;    // must be an animation-list

    /**
     * Defaults that depend on the screen are set here: at density 2.0, dp(12) gives 24 px padding
     * and dp(40) an 80 px avatar.
     */
    private ABCMessageListStyle(Context context) {
        this.context = context;
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        density = metrics.density;
        windowWidth = metrics.widthPixels;
        // Chained assignment gives both sides the same default padding.
        sendBubblePaddingLeft = receiveBubblePaddingLeft = dp(12);
        sendBubblePaddingRight = receiveBubblePaddingRight = dp(12);
        sendBubblePaddingTop = receiveBubblePaddingTop = dp(8);
        sendBubblePaddingBottom = receiveBubblePaddingBottom = dp(8);
        avatarWidth = avatarHeight = dp(40);
        eventPadding = dp(4);
    }

    /**
     * The style of a list view: its layout attributes where given, defaults for the rest.
     */
    public static ABCMessageListStyle parse(Context context, AttributeSet attrs) {
        ABCMessageListStyle style = new ABCMessageListStyle(context);
        // With no attributes, for example a view created in code, every default stays.
        if (attrs == null) {
            return style;
        }
        // Dimension reads return pixels. The sp default is multiplied by scaledDensity for the
        // fallback and the result is divided back, so sizes stay in sp. At scaledDensity 3 a
        // missing attribute gives 48 px and then 16, and a layout value of 14sp gives 42 px and
        // then 14.
        float scaledDensity = context.getResources().getDisplayMetrics().scaledDensity;
        // Read as a plain float fraction, not a dimension.
        style.bubbleMaxWidth = style.readFloat(attrs, "bubbleMaxWidth", style.bubbleMaxWidth);
        style.lineSpacingExtra = style.readDimension(attrs, "lineSpacingExtra", style.lineSpacingExtra);
        style.lineSpacingMultiplier = style.readFloat(attrs, "lineSpacingMultiplier", style.lineSpacingMultiplier);
        // Drawable attributes default to 0, meaning no resource. The getters then return null or,
        // for bubbles, a shape in the bubble colour.
        style.sendBubbleDrawable = style.readResource(attrs, "sendBubbleDrawable", 0);
        style.receiveBubbleDrawable = style.readResource(attrs, "receiveBubbleDrawable", 0);
        style.sendBubbleTextColor = style.readColor(attrs, "sendBubbleTextColor", style.sendBubbleTextColor);
        style.receiveBubbleTextColor = style.readColor(attrs, "receiveBubbleTextColor", style.receiveBubbleTextColor);
        style.sendBubbleTextSize = style.readDimension(attrs, "sendBubbleTextSize", style.sendBubbleTextSize * scaledDensity) / scaledDensity;
        style.receiveBubbleTextSize = style.readDimension(attrs, "receiveBubbleTextSize", style.receiveBubbleTextSize * scaledDensity) / scaledDensity;
        // Paddings and avatar sizes are truncated to whole pixels, so 24.75 px becomes 24.
        style.sendBubblePaddingLeft = (int) style.readDimension(attrs, "sendBubblePaddingLeft", style.sendBubblePaddingLeft);
        style.sendBubblePaddingTop = (int) style.readDimension(attrs, "sendBubblePaddingTop", style.sendBubblePaddingTop);
        style.sendBubblePaddingRight = (int) style.readDimension(attrs, "sendBubblePaddingRight", style.sendBubblePaddingRight);
        style.sendBubblePaddingBottom = (int) style.readDimension(attrs, "sendBubblePaddingBottom", style.sendBubblePaddingBottom);
        style.receiveBubblePaddingLeft = (int) style.readDimension(attrs, "receiveBubblePaddingLeft", style.receiveBubblePaddingLeft);
        style.receiveBubblePaddingTop = (int) style.readDimension(attrs, "receiveBubblePaddingTop", style.receiveBubblePaddingTop);
        style.receiveBubblePaddingRight = (int) style.readDimension(attrs, "receiveBubblePaddingRight", style.receiveBubblePaddingRight);
        style.receiveBubblePaddingBottom = (int) style.readDimension(attrs, "receiveBubblePaddingBottom", style.receiveBubblePaddingBottom);
        style.sendingProgressDrawable = style.readResource(attrs, "sendingProgressDrawable", 0);
        style.sendingIndeterminateDrawable = style.readResource(attrs, "sendingIndeterminateDrawable", 0);
        style.showSenderDisplayName = style.readInt(attrs, "showSenderDisplayName", style.showSenderDisplayName);
        style.showReceiverDisplayName = style.readInt(attrs, "showReceiverDisplayName", style.showReceiverDisplayName);
        style.avatarWidth = (int) style.readDimension(attrs, "avatarWidth", style.avatarWidth);
        style.avatarHeight = (int) style.readDimension(attrs, "avatarHeight", style.avatarHeight);
        style.eventTextColor = style.readColor(attrs, "eventTextColor", style.eventTextColor);
        style.eventTextSize = style.readDimension(attrs, "eventTextSize", style.eventTextSize * scaledDensity) / scaledDensity;
        style.eventPadding = (int) style.readDimension(attrs, "eventPadding", style.eventPadding);
        style.sendPhotoMsgBg = style.readResource(attrs, "sendPhotoMsgBg", 0);
        style.receivePhotoMsgBg = style.readResource(attrs, "receivePhotoMsgBg", 0);
        // The voice resources fall back to the kit's own drawables, not to 0.
        style.sendVoiceDrawable = style.readResource(attrs, "sendVoiceDrawable", style.sendVoiceDrawable);
        style.receiveVoiceDrawable = style.readResource(attrs, "receiveVoiceDrawable", style.receiveVoiceDrawable);
        style.playSendVoiceAnim = style.readResource(attrs, "playSendVoiceAnim", style.playSendVoiceAnim);
        style.playReceiveVoiceAnim = style.readResource(attrs, "playReceiveVoiceAnim", style.playReceiveVoiceAnim);
        return style;
    }

    /**
     * Rounds to the nearest pixel: 12 at density 1.5 is 18, and 40 at density 1.33 is 53.2, which
     * becomes 53.
     */
    private int dp(int value) {
        return Math.round(value * density);
    }

    /**
     * The attributes of the layout for the app attribute {@code name}, or null when the app does
     * not declare it.
     */
    private TypedArray obtain(AttributeSet attrs, String name) {
        // The attribute is looked up by name in the app's package at run time. getIdentifier gives
        // 0 when no attribute of that name exists.
        int attrId = context.getResources().getIdentifier(name, "attr", context.getPackageName());
        if (attrId == 0) {
            return null;
        }
        // A one-element array, so the value sits at index 0 of the result. Values come from the
        // layout attributes or the context's theme.
        return context.obtainStyledAttributes(attrs, new int[]{attrId});
    }

    private float readFloat(AttributeSet attrs, String name, float def) {
        TypedArray a = obtain(attrs, name);
        if (a == null) {
            return def;
        }
        // When the layout leaves the attribute unset, getFloat returns def, so the default
        // survives.
        float value = a.getFloat(0, def);
        // The array is recycled right after the single read and must not be used afterwards.
        a.recycle();
        return value;
    }

    private float readDimension(AttributeSet attrs, String name, float def) {
        TypedArray a = obtain(attrs, name);
        if (a == null) {
            return def;
        }
        // getDimension converts dp, sp and other units to pixels.
        float value = a.getDimension(0, def);
        a.recycle();
        return value;
    }

    private int readColor(AttributeSet attrs, String name, int def) {
        TypedArray a = obtain(attrs, name);
        if (a == null) {
            return def;
        }
        // Accepts a literal colour or a colour resource reference.
        int value = a.getColor(0, def);
        a.recycle();
        return value;
    }

    private int readInt(AttributeSet attrs, String name, int def) {
        TypedArray a = obtain(attrs, name);
        if (a == null) {
            return def;
        }
        // An unset attribute returns def, so showSenderDisplayName and showReceiverDisplayName
        // keep 0 unless the layout sets them.
        int value = a.getInt(0, def);
        a.recycle();
        return value;
    }

    private int readResource(AttributeSet attrs, String name, int def) {
        TypedArray a = obtain(attrs, name);
        if (a == null) {
            return def;
        }
        // Returns def when the attribute holds no resource reference.
        int value = a.getResourceId(0, def);
        a.recycle();
        return value;
    }

    private Drawable drawable(int resId) {
        // 0 stands for no drawable and yields null; any other id is loaded as a drawable on each
        // call.
        return resId == 0 ? null : context.getResources().getDrawable(resId);
    }

    /**
     * A bubble resource takes precedence over the fill colour.
     */
    private Drawable bubble(int resId, int color) {
        if (resId != 0) {
            return drawable(resId);
        }
        // A fresh shape on each call with an 8 dp corner radius, which is 16 px at density 2.
        GradientDrawable shape = new GradientDrawable();
        shape.setColor(color);
        shape.setCornerRadius(8 * density);
        return shape;
    }

    /**
     * Screen width when the style was built; nothing in this class updates it later.
     */
    public int getWindowWidth() {
        return windowWidth;
    }

    /**
     * Widest bubble as a fraction of the window width.
     */
    public float getBubbleMaxWidth() {
        return bubbleMaxWidth;
    }

    public float getLineSpacingExtra() {
        return lineSpacingExtra;
    }

    public float getLineSpacingMultiplier() {
        return lineSpacingMultiplier;
    }

    public Drawable getSendBubbleDrawable() {
        // A resource when sendBubbleDrawable is set, otherwise a rounded rectangle of
        // sendBubbleColor.
        return bubble(sendBubbleDrawable, sendBubbleColor);
    }

    public Drawable getReceiveBubbleDrawable() {
        // A resource when receiveBubbleDrawable is set, otherwise a rounded rectangle of
        // receiveBubbleColor.
        return bubble(receiveBubbleDrawable, receiveBubbleColor);
    }

    public int getSendBubbleTextColor() {
        return sendBubbleTextColor;
    }

    /**
     * In sp, ready for TextView.setTextSize without conversion.
     */
    public float getSendBubbleTextSize() {
        return sendBubbleTextSize;
    }

    public int getSendBubblePaddingLeft() {
        return sendBubblePaddingLeft;
    }

    public int getSendBubblePaddingTop() {
        return sendBubblePaddingTop;
    }

    public int getSendBubblePaddingRight() {
        return sendBubblePaddingRight;
    }

    public int getSendBubblePaddingBottom() {
        return sendBubblePaddingBottom;
    }

    public int getReceiveBubbleTextColor() {
        return receiveBubbleTextColor;
    }

    /**
     * In sp, converted back from the pixels parse read.
     */
    public float getReceiveBubbleTextSize() {
        return receiveBubbleTextSize;
    }

    public int getReceiveBubblePaddingLeft() {
        return receiveBubblePaddingLeft;
    }

    public int getReceiveBubblePaddingTop() {
        return receiveBubblePaddingTop;
    }

    public int getReceiveBubblePaddingRight() {
        return receiveBubblePaddingRight;
    }

    public int getReceiveBubblePaddingBottom() {
        return receiveBubblePaddingBottom;
    }

    /**
     * null keeps the progress bar's own drawable.
     */
    public Drawable getSendingProgressDrawable() {
        return drawable(sendingProgressDrawable);
    }

    /**
     * null keeps the progress bar's own drawable.
     */
    public Drawable getSendingIndeterminateDrawable() {
        return drawable(sendingIndeterminateDrawable);
    }

    /**
     * 1 shows the sender's name above sent messages.
     */
    public int getShowSenderDisplayName() {
        return showSenderDisplayName;
    }

    /**
     * 1 shows the sender's name above received messages.
     */
    public int getShowReceiverDisplayName() {
        // Stays 0 unless the layout sets the attribute.
        return showReceiverDisplayName;
    }

    /**
     * Pixels; defaults to 40 dp, rounded to whole pixels by dp().
     */
    public int getAvatarWidth() {
        return avatarWidth;
    }

    public int getAvatarHeight() {
        return avatarHeight;
    }

    public int getEventTextColor() {
        return eventTextColor;
    }

    /**
     * In sp; defaults to 12 when the layout gives none.
     */
    public float getEventTextSize() {
        return eventTextSize;
    }

    /**
     * Pixels; defaults to 4 dp.
     */
    public int getEventPadding() {
        return eventPadding;
    }

    public Drawable getSendPhotoMsgBg() {
        // null when no sendPhotoMsgBg resource was given.
        return drawable(sendPhotoMsgBg);
    }

    public Drawable getReceivePhotoMsgBg() {
        // null when no receivePhotoMsgBg resource was given.
        return drawable(receivePhotoMsgBg);
    }

    /**
     * Drawable resource of the idle voice icon of sent messages.
     */
    public int getSendVoiceDrawable() {
        return sendVoiceDrawable;
    }

    /**
     * Drawable resource of the idle voice icon of received messages, by default the same kit icon
     * as sent ones.
     */
    public int getReceiveVoiceDrawable() {
        return receiveVoiceDrawable;
    }

    /**
     * Animation-list resource shown while a sent voice message plays.
     */
    public int getPlaySendVoiceAnim() {
        return playSendVoiceAnim;
    }

    public int getPlayReceiveVoiceAnim() {
        // Animation-list resource shown while a received voice message plays.
        return playReceiveVoiceAnim;
    }
}
