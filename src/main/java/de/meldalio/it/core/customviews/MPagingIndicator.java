/*
 * Draws one circular bullet per ViewPager page and animates the active bullet as the pager
 * scrolls. It listens to the attached pager's scroll callbacks, stores the current, previous and
 * next page with the scroll offset, and redraws. onDraw then shrinks and fades the bullet being
 * left while it grows and colors the bullet being entered. Nothing is drawn until attachViewPager
 * is called, and the adapter's page count also sets the measured width.
 */
package de.meldalio.it.core.customviews;

import android.animation.ArgbEvaluator;
import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.annotation.Nullable;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

import de.meldalio.it.core.R;

/**
 * Paging indicator.
 */
public class MPagingIndicator extends View implements ViewPager.OnPageChangeListener {
    /**
     * Diameter of a fully active bullet in pixels; inactive bullets are drawn with a radius of one
     * third of it.
     */
    private float bulletDiameter;
    private int baseIndicatorColor;
    private int currentIndicatorColor;
    private Paint fillPaint;
    private ViewPager viewPager;
    private int currentPage;
    /**
     * Updated only while the pager rests, to the page after the resting one.
     */
    private int nextPage;
    /**
     * Updated only while the pager rests, to the page before the resting one; it equals
     * currentPage during a backward swipe and right after attaching.
     */
    private int previousPage;
    /**
     * Fraction from 0 to 1 that the pager has scrolled past currentPage toward the following page.
     */
    private float positionOffset;
    private ArgbEvaluator argbEvaluator;


    public MPagingIndicator(Context context) {
        super(context);
        init(context, null);
    }

    public MPagingIndicator(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public MPagingIndicator(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.MPagingIndicator, 0, 0);

        // The attribute is read in pixels already; the default 8 dp is multiplied by screen
        // density, for example 8 at density 2.0 gives 16 px.
        bulletDiameter = a.getDimension(R.styleable.MPagingIndicator_mpiBulletDiameter, dpToPx(8));

        fillPaint = new Paint();
        fillPaint.setStyle(Paint.Style.FILL);
        baseIndicatorColor = context.getColor(R.color.core_baseIndicatorFillColor);
        currentIndicatorColor = context.getColor(R.color.core_colorPrimary);
        argbEvaluator = new ArgbEvaluator();

        a.recycle();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (viewPager == null) return;

        int pagesCount = viewPager.getAdapter().getCount();
        if (pagesCount == 0) return;

        // If the adapter shrank below the stored page, the pager moves to the last page and this
        // frame draws nothing; setCurrentItem invalidates, so the next frame draws.
        if (currentPage >= pagesCount) {
            setCurrentItem(pagesCount - 1);
            return;
        }

        int paddingLeft = getPaddingStart();
        int paddingTop = getPaddingTop();
        // Bullet centers are 1.5 diameters apart, which leaves half a diameter of gap; with a 16
        // px diameter and no padding, three bullets sit at x = 8, 32 and 56.
        float spaceBetweenBullets = bulletDiameter / 2 * 3;
        float radius;
        float yPos = paddingTop + bulletDiameter / 2;
        float xStart = paddingLeft + bulletDiameter / 2;

        for (int i = 0; i < pagesCount; i++) {
            float xPos = xStart + spaceBetweenBullets * i;

            if (i == currentPage) {
                // Backward swipe: position is the page being entered, so as the offset falls from
                // near 1 to 0 the radius grows from a third toward half the diameter and the color
                // moves to the active color.
                if (currentPage == previousPage) {
                    radius = bulletDiameter / (2 + positionOffset);
                    fillPaint.setColor(calculateColorTransition(currentIndicatorColor, baseIndicatorColor, positionOffset));
                } else {
                    // Forward swipe from the resting page: as the offset rises toward 1 the radius
                    // shrinks from half toward a third of the diameter and the color fades to the
                    // base color; at offset 0 the bullet is fully active.
                    if (positionOffset != 0f) {
                        radius = bulletDiameter / (2 + positionOffset);
                        fillPaint.setColor(calculateColorTransition(currentIndicatorColor, baseIndicatorColor, positionOffset));
                    } else {
                        radius = bulletDiameter / 2;
                        fillPaint.setColor(currentIndicatorColor);
                    }
                }

            } else if (i == nextPage && (currentPage + 1) == nextPage) {
                radius = bulletDiameter / (3 - positionOffset);
                fillPaint.setColor(calculateColorTransition(baseIndicatorColor, currentIndicatorColor, positionOffset));
            } else if (i == currentPage + 1 && currentPage == previousPage) {
                radius = bulletDiameter / (3 - positionOffset);
                fillPaint.setColor(calculateColorTransition(baseIndicatorColor, currentIndicatorColor, positionOffset));
            } else {
                radius = bulletDiameter / 3;
                fillPaint.setColor(baseIndicatorColor);
            }

            canvas.drawCircle(xPos, yPos, radius, fillPaint);
        }
    }

    private int calculateColorTransition(int startColor, int endColor, float positionOffset) {
        // ArgbEvaluator blends each ARGB channel linearly, so fraction 0 gives startColor and 1
        // gives endColor.
        return (int) argbEvaluator.evaluate(positionOffset, startColor, endColor);
    }

    public void attachViewPager(ViewPager pager) {
        // Attaching the same pager again does nothing; a different pager replaces the old one,
        // whose listener is removed so it no longer drives this view.
        if (viewPager == pager) return;

        if (viewPager != null) {
            viewPager.removeOnPageChangeListener(this);
        }

        if (pager.getAdapter() == null) throw new IllegalStateException("ViewPager has no adapter!");

        viewPager = pager;
        viewPager.addOnPageChangeListener(this);
        currentPage = pager.getCurrentItem();
        previousPage = currentPage;
        invalidate();
    }

    public void setCurrentItem(int item) {
        if (viewPager == null) {
            throw new IllegalStateException("Indicator is not attached to a ViewPager.");
        }

        // Scrolls with animation, and the page callbacks that follow update the bullets as well.
        viewPager.setCurrentItem(item, true);
        invalidate();
    }

    private float dpToPx(float dp) {
        // Uses the system display metrics, not the resources of this view's context.
        Resources r = Resources.getSystem();
        return dp * r.getDisplayMetrics().density;
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        // Offset 0 means the pager rests on position, so the neighbours are fixed here and kept
        // for the whole following swipe; during a swipe only currentPage and the offset change.
        if (positionOffset == 0) {
            previousPage = position - 1;
            nextPage = position + 1;
        }
        currentPage = position;
        this.positionOffset = positionOffset;
        invalidate();
    }

    @Override
    public void onPageSelected(int position) {
        currentPage = position;
        invalidate();
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = measureWidth(widthMeasureSpec);
        int height = measureHeight(heightMeasureSpec);
        setMeasuredDimension(width, height);
    }

    private int measureHeight(int heightMeasureSpec) {
        int result;
        int mode = MeasureSpec.getMode(heightMeasureSpec);
        int size = MeasureSpec.getSize(heightMeasureSpec);
        if (mode == MeasureSpec.EXACTLY) {
            result = size;
        } else {
            // Without an exact size, the height is the diameter plus vertical padding, capped by
            // the parent's limit under AT_MOST.
            result = (int) (getPaddingTop() + getPaddingBottom() + bulletDiameter);
            if (mode == MeasureSpec.AT_MOST) {
                result = Math.min(result, size);
            }
        }
        return result;
    }

    private int measureWidth(int widthMeasureSpec) {
        int result;
        int mode = MeasureSpec.getMode(widthMeasureSpec);
        int size = MeasureSpec.getSize(widthMeasureSpec);
        if (mode == MeasureSpec.EXACTLY) {
            result = size;
        } else {
            // With no pager attached there is no page count, so the parent's size is taken as it
            // is.
            if (viewPager == null) {
                result = size;
            } else {
                int count = viewPager.getAdapter().getCount();
                // Matches the drawn layout: count diameters plus half a diameter between
                // neighbours; three bullets of 16 px need 48 + 16 = 64 px plus padding.
                result = (int) (getPaddingStart() + getPaddingEnd() + (count * bulletDiameter) + (count - 1) * (bulletDiameter / 2));
                if (mode == MeasureSpec.AT_MOST) {
                    result = Math.min(result, size);
                }
            }
        }
        return result;
    }
}
