/*
 * Shows one image that can be zoomed and panned. Three matrices divide the work: mBaseMatrix fits
 * the drawable centred in the padded area and is rebuilt, with zoom cleared, whenever the drawable
 * or size changes; mSuppMatrix collects pinch scaling and drags; applyMatrix corrects mSuppMatrix
 * so no empty edge shows, then sets base followed by supp as the image matrix. onTouchEvent feeds
 * both gesture detectors and decides whether the parent may intercept, and getDisplayRect, the
 * image's mapped bounds, drives both the edge checks and the tap coordinates.
 */
package com.elbelor.photoview;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.ViewParent;

import androidx.appcompat.widget.AppCompatImageView;

/**
 * 看大图用的ImageView：图片居中完整显示，双指缩放（1到3倍），放大后可拖动；
 * 单击落在图片上时回调OnPhotoTapListener（坐标为占图片宽高的比例），长按交给View的OnLongClickListener。
 * 放大时拦住父容器（ViewPager）的滑动，拖到图片左右边缘后再交还，以便翻页。
 */
public class PhotoView extends AppCompatImageView {

    /**
     * Upper bound on zoom relative to the fitted size; 1 is the lower bound.
     */
    private static final float MAX_SCALE = 3f;

    private final Matrix mBaseMatrix = new Matrix();
    private final Matrix mSuppMatrix = new Matrix();
    private final Matrix mDrawMatrix = new Matrix();
    /**
     * getDisplayRect reuses this object, so a rect it returns is overwritten by its next call.
     */
    private final RectF mDisplayRect = new RectF();
    private final float[] mMatrixValues = new float[9];
    private GestureDetector mGestureDetector;
    private ScaleGestureDetector mScaleDetector;
    private OnPhotoTapListener mPhotoTapListener;

    public PhotoView(Context context) {
        this(context, null);
    }

    public PhotoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // MATRIX lets the view draw with the matrix that applyMatrix sets.
        super.setScaleType(ScaleType.MATRIX);
        mGestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                // Returning true on down lets the detector go on to report taps, scrolls and long
                // presses for this gesture.
                return true;
            }

            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                // 图片位置以内边距内的区域为原点
                float touchX = e.getX() - getPaddingLeft();
                float touchY = e.getY() - getPaddingTop();
                // getDisplayRect refreshes mDisplayRect, which is then read directly. For example,
                // an image at left 0 and width 400, touched at x 100, gives x = 0.25.
                if (mPhotoTapListener != null && getDisplayRect() != null
                        && mDisplayRect.contains(touchX, touchY)) {
                    float x = (touchX - mDisplayRect.left) / mDisplayRect.width();
                    float y = (touchY - mDisplayRect.top) / mDisplayRect.height();
                    mPhotoTapListener.onPhotoTap(PhotoView.this, x, y);
                    return true;
                }
                return false;
            }

            @Override
            public void onLongPress(MotionEvent e) {
                // Passes the long press to performLongClick, so the View's OnLongClickListener
                // handles it.
                performLongClick();
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                // There is no panning at the fitted size or during a pinch; returning false leaves
                // the scroll unhandled.
                if (getScale() <= 1f || mScaleDetector.isInProgress()) {
                    return false;
                }
                // distanceX and distanceY are the previous position minus the current one, so they
                // are negated to move the image with the finger; applyMatrix then pulls it back if
                // an edge would show.
                mSuppMatrix.postTranslate(-distanceX, -distanceY);
                applyMatrix();
                // 横向已拖到边缘，再往外拖就让ViewPager翻页
                RectF rect = getDisplayRect();
                // A finger moving right with the left edge already at the view's left, or moving
                // left with the right edge at the view's right, hands interception back to the
                // parent.
                if (rect != null && Math.abs(distanceX) > Math.abs(distanceY)
                        && ((distanceX < 0 && rect.left >= 0) || (distanceX > 0 && rect.right <= getWidth() - getPaddingLeft() - getPaddingRight()))) {
                    disallowParentIntercept(false);
                }
                return true;
            }
        });
        mScaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                float scale = getScale();
                float factor = detector.getScaleFactor();
                // 限制总倍数在1到MAX_SCALE之间
                float target = Math.max(1f, Math.min(MAX_SCALE, scale * factor));
                factor = target / scale;
                // The focus is shifted into the padded frame that the image coordinates use.
                mSuppMatrix.postScale(factor, factor, detector.getFocusX() - getPaddingLeft(), detector.getFocusY() - getPaddingTop());
                applyMatrix();
                return true;
            }
        });
    }

    public void setOnPhotoTapListener(OnPhotoTapListener listener) {
        this.mPhotoTapListener = listener;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Without an image, the default View touch handling applies.
        if (getDrawable() == null) {
            return super.onTouchEvent(event);
        }
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            // A new gesture lets the parent intercept only at the fitted size, so a swipe can
            // page. A second finger always blocks interception, so a pinch is not taken for a page
            // swipe.
            disallowParentIntercept(getScale() > 1f);
        } else if (event.getActionMasked() == MotionEvent.ACTION_POINTER_DOWN) {
            disallowParentIntercept(true);
        }
        mScaleDetector.onTouchEvent(event);
        mGestureDetector.onTouchEvent(event);
        // Once an image is set, every event is consumed, so both detectors see the whole gesture.
        return true;
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        // A new drawable resets the fit and clears zoom and pan.
        updateBaseMatrix();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // The fit depends on the padded view size, so a size change rebuilds it too.
        updateBaseMatrix();
    }

    private void disallowParentIntercept(boolean disallow) {
        ViewParent parent = getParent();
        if (parent != null) {
            parent.requestDisallowInterceptTouchEvent(disallow);
        }
    }

    private float getScale() {
        mSuppMatrix.getValues(mMatrixValues);
        // Scale is read from the supp matrix only, so 1 means the fitted size; x and y scale stay
        // equal because postScale always gets one factor for both.
        return mMatrixValues[Matrix.MSCALE_X];
    }

    /**
     * 基础矩阵：图片等比缩放后居中（同FIT_CENTER），缩放和拖动清零
     */
    private void updateBaseMatrix() {
        // 父类构造时会先调用setImageDrawable，此时字段还没初始化
        if (mBaseMatrix == null) {
            return;
        }
        Drawable drawable = getDrawable();
        int viewWidth = getWidth() - getPaddingLeft() - getPaddingRight();
        int viewHeight = getHeight() - getPaddingTop() - getPaddingBottom();
        mBaseMatrix.reset();
        mSuppMatrix.reset();
        // With no drawable, no size yet, or no intrinsic size (a colour drawable reports -1), the
        // base matrix stays identity.
        if (drawable != null && viewWidth > 0 && viewHeight > 0
                && drawable.getIntrinsicWidth() > 0 && drawable.getIntrinsicHeight() > 0) {
            RectF src = new RectF(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
            RectF dst = new RectF(0, 0, viewWidth, viewHeight);
            // For example, a 2000x1000 image in a 1000x1000 area is scaled by 0.5 to 1000x500 and
            // moved down by 250.
            mBaseMatrix.setRectToRect(src, dst, Matrix.ScaleToFit.CENTER);
        }
        applyMatrix();
    }

    /**
     * 修正位置后设到ImageView：图片比控件小的方向居中，比控件大的方向不留空边
     */
    private void applyMatrix() {
        RectF rect = getDisplayRect();
        if (rect != null) {
            int viewWidth = getWidth() - getPaddingLeft() - getPaddingRight();
            int viewHeight = getHeight() - getPaddingTop() - getPaddingBottom();
            float dx = 0;
            float dy = 0;
            // On each axis, an image smaller than the area is centred; a larger one is shifted
            // back only when an edge has come inside. For example, width 1200 in 1000 with left 50
            // is moved by -50.
            if (rect.width() <= viewWidth) {
                dx = (viewWidth - rect.width()) / 2 - rect.left;
            } else if (rect.left > 0) {
                dx = -rect.left;
            } else if (rect.right < viewWidth) {
                dx = viewWidth - rect.right;
            }
            if (rect.height() <= viewHeight) {
                dy = (viewHeight - rect.height()) / 2 - rect.top;
            } else if (rect.top > 0) {
                dy = -rect.top;
            } else if (rect.bottom < viewHeight) {
                dy = viewHeight - rect.bottom;
            }
            mSuppMatrix.postTranslate(dx, dy);
        }
        // Base followed by supp is the same order getDisplayRect uses, so the rect matches what is
        // drawn.
        mDrawMatrix.set(mBaseMatrix);
        mDrawMatrix.postConcat(mSuppMatrix);
        setImageMatrix(mDrawMatrix);
    }

    /**
     * 图片当前在控件中的位置，没有图片时为null
     */
    private RectF getDisplayRect() {
        Drawable drawable = getDrawable();
        if (drawable == null) {
            return null;
        }
        // A fresh matrix keeps mBaseMatrix itself unchanged.
        Matrix matrix = new Matrix(mBaseMatrix);
        matrix.postConcat(mSuppMatrix);
        // The rect is in the padded area's coordinates, matching applyMatrix and the tap handling.
        mDisplayRect.set(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        matrix.mapRect(mDisplayRect);
        return mDisplayRect;
    }
}
