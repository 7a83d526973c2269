/*
 * Plays an explosion of a badge bitmap as a particle animation. The constructor samples a 15 × 15
 * grid of pixel colours from the bitmap and turns each one into a Particle with a random size, arc
 * and timing. The ValueAnimator runs a progress value from 0 to 1.4 over 300 ms. The owning view
 * calls draw on each frame, which moves every particle to the current progress, paints it and
 * posts another invalidate over an enlarged area around the badge, so repaints continue while the
 * animation is started.
 */
package cn.bingoogolapple.badgeview;

import android.animation.ValueAnimator;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Interpolator;

import java.util.Random;

/**
 * 描述:气泡爆炸动画
 */
public class BGAExplosionAnimator extends ValueAnimator {
    public static final int DURATION = 300;
    private static final float MAX_PROGRESS = 1.4f;
    private static final int EXPAND_FACTOR = 3;
    /**
     * These radii are static but are set from the view's density in every constructor call, so the
     * latest animator's values are shared by all instances.
     */
    private static float MAX_RADIUS; // 粒子最大半径
    private static float SPREAD; // 每个粒子分布范围
    private static float MIN_RADIUS; // 粒子初始半径
    private static float TINY_RADIUS; // 粒子最小半径
    private static final Interpolator INTERPOLATOR = new AccelerateInterpolator(0.6f); // 动画插值器

    private BGADragBadgeView badgeView; // 徽章视图
    private Rect bounds; // 徽章所在的矩形区域

    private Rect invalidateRect; // 控制重绘范围
    private Particle[] particles;
    private Paint paint;

    public BGAExplosionAnimator(BGADragBadgeView badgeView, Rect bounds, Bitmap bitmap) {
        setFloatValues(0, MAX_PROGRESS); // 设置该属性动画的值的范围
        setDuration(DURATION); // 设置爆炸动画时长
        setInterpolator(INTERPOLATOR); // 设置插值器

        MAX_RADIUS = BGABadgeViewUtil.dp2px(badgeView.getContext(), 5);
        SPREAD = BGABadgeViewUtil.dp2px(badgeView.getContext(), 20);
        MIN_RADIUS = BGABadgeViewUtil.dp2px(badgeView.getContext(), 2);
        TINY_RADIUS = BGABadgeViewUtil.dp2px(badgeView.getContext(), 1);

        paint = new Paint();
        this.badgeView = badgeView;
        this.bounds = bounds;
        // Grows bounds by three times its width and height on each side, so a 20 × 10 badge gets a
        // 140 × 70 repaint area and particles that fly off the badge are still redrawn.
        invalidateRect = new Rect(this.bounds.left - EXPAND_FACTOR * this.bounds.width(), this.bounds.top - +EXPAND_FACTOR * this.bounds.height(), this.bounds.right + EXPAND_FACTOR * this.bounds.width(), this.bounds.bottom + EXPAND_FACTOR * this.bounds.height());
        particles = new Particle[15 * 15];
        Random rand = new Random(System.currentTimeMillis());// 随机数
        int bitmapIgnorePaddingSize = 17;
        // With 17 divisions and samples taken at divisions 1 to 15, one division is skipped at
        // each edge; a width of 34 gives step 2 and x = 2, 4, …, 30, while a bitmap narrower than
        // 17 pixels gives step 0, so every sample reads column 0.
        int bitmapSplitWidth = bitmap.getWidth() / bitmapIgnorePaddingSize;
        int bitmapSplitHeight = bitmap.getHeight() / bitmapIgnorePaddingSize;
        // We ignore the outermost pixels since they tend to be anti-aliased and transparent.
        for (int i = 0; i < 15; i++) {
            for (int j = 0; j < 15; j++) {
                // 从源Bitmap中取15 * 15个粒子，每个粒子的颜色都是Bitmap中该位置的颜色
                particles[i * 15 + j] = createParticle(bitmap.getPixel(bitmapSplitWidth + j * bitmapSplitWidth, bitmapSplitHeight + i * bitmapSplitHeight), rand);
            }
        }
    }

    /**
     * 创建粒子对象，该对象的属性是随机的
     */
    private Particle createParticle(int color, Random rand) {
        Particle particle = new Particle();
        particle.color = color;
        particle.radius = MIN_RADIUS;

        if (rand.nextFloat() < 0.2f) {
            particle.targetRadius = MIN_RADIUS + (MAX_RADIUS - MIN_RADIUS) * rand.nextFloat();// 粒子最大半径只有百分之20的概率随机分布
        } else {
            particle.targetRadius = TINY_RADIUS + (MIN_RADIUS - TINY_RADIUS) * rand.nextFloat(); // 其余百分之80的粒子目标半径较小
        }

        float shouldBucket = rand.nextFloat(); // 随机分布值，该值决定了该粒子针对下面随机属性的分布范围
        particle.peakHeight = bounds.height() * (0.2f + (0.18f) * rand.nextFloat()); // 抛物线峰值高度
        // Only particles in the lowest 20% bucket keep the base peak; the rest get up to 20% more
        // height.
        particle.peakHeight = (shouldBucket < 0.2f) ? (particle.peakHeight) : (particle.peakHeight + particle.peakHeight * 0.2f * rand.nextFloat());
        particle.horizontalSpeed = bounds.height() * (rand.nextFloat() - 0.5f) * 1.8f;
        // The same bucket scales speed: below 0.2 keeps full speed, 0.2 to 0.8 gets 60% and the
        // rest 30%; a negative speed sends the particle left.
        particle.horizontalSpeed = (shouldBucket < 0.2f) ? (particle.horizontalSpeed) : ((shouldBucket < 0.8f) ? (particle.horizontalSpeed * 0.6f) : (particle.horizontalSpeed * 0.3f));
        // These two values make update trace y = originY - 4·peakHeight·t·(1 - t), where t is the
        // scaled progress, so the particle rises peakHeight above its origin at t = 0.5 and is
        // back at origin height at t = 1.
        particle.arcHeightScale = (4 * particle.peakHeight / particle.horizontalSpeed);
        particle.arcCurvature = (-particle.arcHeightScale / particle.horizontalSpeed);
        // The added half width moves the spawn centre to the badge's right edge, with SPREAD
        // jitter in both x and y.
        particle.originX = bounds.centerX() + SPREAD * (rand.nextFloat() - 0.5f) + bounds.width() / 2;
        particle.x = particle.originX;

        particle.originY = bounds.centerY() + SPREAD * (rand.nextFloat() - 0.5f);
        particle.y = particle.originY;
        particle.startDelay = 0.14f * rand.nextFloat();// 动画最大刷新时长的百分比
        particle.tailLength = 0.4f * rand.nextFloat();// 动画最大刷新时长的百分比

        particle.alpha = 1;
        return particle;
    }

    public void draw(Canvas canvas) {
        // Before start there is no progress value, so nothing is painted and no repaint is
        // requested.
        if (!isStarted()) {
            return;
        }
        for (Particle particle : particles) {
            particle.update((float) getAnimatedValue());
            if (particle.alpha > 0) {
                paint.setColor(particle.color);
                // setColor also sets alpha, so the fade is applied afterwards, scaled so the
                // pixel's own transparency is kept.
                paint.setAlpha((int) (Color.alpha(particle.color) * particle.alpha));
                canvas.drawCircle(particle.x, particle.y, particle.radius, paint);
            }
        }
        // Requesting the next repaint from inside draw keeps frames coming while the animator
        // runs.
        invalidateBadge();
    }

    @Override
    public void start() {
        super.start();
        invalidateBadge();
    }

    private void invalidateBadge() {
        // 刷新原始Badge外扩一些距离的区域
        badgeView.postInvalidate(invalidateRect.left, invalidateRect.top, invalidateRect.right, invalidateRect.bottom);
    }

    /**
     * 刷新时，每个粒子的相关属性值均是从这里面取出来并使用的
     */
    private class Particle {
        int color; // 粒子颜色
        float alpha; // 粒子透明度
        float radius; // 粒子半径
        float targetRadius; // 粒子目标半径
        float x;
        float y;
        float originX;
        float originY;
        float peakHeight;
        float horizontalSpeed; // 水平方向速率
        float arcHeightScale; // 圆弧垂直方向放大倍数
        float arcCurvature; // 曲率
        float startDelay; // 粒子开始显示前的进度比例
        float tailLength; // 粒子提前消失的进度比例

        /**
         * 抛物线轨迹
         * 水平方向匀速移动，垂直方向沿抛物线移动
         * 半径在指定时长内变化
         * 透明度在指定时长内变小
         */
        public void update(float progress) {
            float animProgress = progress / MAX_PROGRESS; // 动画刷新的百分比
            // Progress is first brought to 0..1, and the particle is hidden outside its own
            // window; with startDelay 0.1 and tailLength 0.2 it is visible only for 0.1 ≤ p ≤ 0.8,
            // and p = 0.45 rescales to (0.45 - 0.1) / 0.7 = 0.5.
            if (animProgress < startDelay || animProgress > 1 - tailLength) {
                alpha = 0;
                return;
            }
            animProgress = (animProgress - startDelay) / (1 - startDelay - tailLength); // 动画

            float updateProgress = animProgress * MAX_PROGRESS; // 刷新的具体值
            float interpolator = 0; // 透明度渐变到0的阀值
            // The particle stays opaque for the first 70% of its window and then fades linearly:
            // 0.85 gives alpha 0.5 and 1 gives 0.
            if (animProgress >= 0.7f) {
                interpolator = (animProgress - 0.7f) / 0.3f;
            }
            alpha = 1 - interpolator;// 透明度渐变
            float xOffset = horizontalSpeed * updateProgress; // 粒子的X坐标
            x = originX + xOffset;
            // Because xOffset = horizontalSpeed·t, this works out to originY - 4·peakHeight·t·(1 -
            // t); at t = 1.4 it gives originY + 2.24·peakHeight, so particles end up below where
            // they started.
            y = (float) (originY - arcCurvature * Math.pow(xOffset, 2)) - arcHeightScale * xOffset;// 粒子的Y坐标
            // Radius changes linearly from MIN_RADIUS, reaches targetRadius at t = 1 and keeps
            // going past it; a target below MIN_RADIUS makes the particle shrink.
            radius = MIN_RADIUS + (targetRadius - MIN_RADIUS) * updateProgress; // 粒子半径
        }
    }
}
