/*
 * Stand-in for DragTopLayout (github.chenupt.dragtoplayout, the app's customised/obfuscated copy;
 * not served). Two children: a top view and a content view below it. Dragging up collapses the top
 * view (the content moves up with it); dragging down opens it again, but only while d(true) says
 * the content is scrolled to its top. On release the top snaps fully open or fully closed.
 */
package github.chenupt.dragtoplayout;

import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

public class DragTopLayout extends FrameLayout {

    /** Debug logger the app may implement (levels a..e). */
    public interface a {
        void a(String tag, String msg);

        void b(String tag, String msg);

        void c(String tag, String msg);

        void d(String tag, String msg);

        void e(String tag, String msg);
    }

    private final int touchSlop;
    /** 0 = top fully shown, -topHeight = top fully hidden. */
    private int offset;
    private boolean contentAtTop = true;
    private boolean dragging;
    private float downY;
    private float lastY;
    private ValueAnimator settle;

    public DragTopLayout(Context context) {
        this(context, null);
    }

    public DragTopLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DragTopLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    /**
     * Tells the layout whether the content is scrolled to its top (its first item fully shown).
     * Only then may a downward drag open the top view again.
     */
    public void d(boolean contentAtTop) {
        this.contentAtTop = contentAtTop;
    }

    private View top() {
        return getChildCount() > 0 ? getChildAt(0) : null;
    }

    private View content() {
        return getChildCount() > 1 ? getChildAt(1) : null;
    }

    private int topHeight() {
        View top = top();
        return top == null ? 0 : top.getMeasuredHeight();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        View content = content();
        if (content != null) {
            // The content fills the whole height, so it fills the layout when the top is hidden.
            content.measure(MeasureSpec.makeMeasureSpec(getMeasuredWidth(), MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(getMeasuredHeight(), MeasureSpec.EXACTLY));
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int t, int right, int bottom) {
        int width = right - left;
        int topHeight = topHeight();
        offset = Math.max(-topHeight, Math.min(0, offset));
        View top = top();
        if (top != null) {
            top.layout(0, offset, width, offset + topHeight);
        }
        View content = content();
        if (content != null) {
            int y = offset + topHeight;
            content.layout(0, y, width, y + content.getMeasuredHeight());
        }
    }

    private void moveTo(int newOffset) {
        int clamped = Math.max(-topHeight(), Math.min(0, newOffset));
        int dy = clamped - offset;
        if (dy == 0) {
            return;
        }
        offset = clamped;
        View top = top();
        if (top != null) {
            top.offsetTopAndBottom(dy);
        }
        View content = content();
        if (content != null) {
            content.offsetTopAndBottom(dy);
        }
        invalidate();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = ev.getY();
                lastY = downY;
                dragging = false;
                if (settle != null) {
                    settle.cancel();
                }
                break;
            case MotionEvent.ACTION_MOVE:
                float dy = ev.getY() - downY;
                if (Math.abs(dy) > touchSlop) {
                    boolean collapse = dy < 0 && offset > -topHeight();
                    boolean expand = dy > 0 && offset < 0 && contentAtTop;
                    if (collapse || expand) {
                        dragging = true;
                        lastY = ev.getY();
                    }
                }
                break;
            default:
                break;
        }
        return dragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = ev.getY();
                lastY = downY;
                return true;
            case MotionEvent.ACTION_MOVE:
                moveTo(offset + (int) (ev.getY() - lastY));
                lastY = ev.getY();
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                dragging = false;
                int height = topHeight();
                settleTo(offset < -height / 2 ? -height : 0);
                return true;
            default:
                return super.onTouchEvent(ev);
        }
    }

    private void settleTo(int target) {
        if (settle != null) {
            settle.cancel();
        }
        settle = ValueAnimator.ofInt(offset, target);
        settle.setDuration(200);
        settle.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                moveTo((Integer) animation.getAnimatedValue());
            }
        });
        settle.start();
    }
}
