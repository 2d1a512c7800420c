// Stands in for the QMUI library's class QMUIViewHelper (a small working replacement).
package com.qmuiteam.qmui.util;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.TranslateAnimation;

/**
 * Show/hide animations for views. The "in" animations make the view VISIBLE first; the "out"
 * ones make it GONE when they end (or at once when no animation is wanted).
 */
public class QMUIViewHelper {

    public static AlphaAnimation fadeIn(View view, int duration, Animation.AnimationListener listener, boolean isNeedAnimation) {
        if (view == null) {
            return null;
        }
        if (isNeedAnimation) {
            view.setVisibility(View.VISIBLE);
            AlphaAnimation alpha = new AlphaAnimation(0, 1);
            alpha.setInterpolator(new DecelerateInterpolator());
            alpha.setDuration(duration);
            alpha.setFillAfter(true);
            if (listener != null) {
                alpha.setAnimationListener(listener);
            }
            view.startAnimation(alpha);
            return alpha;
        }
        view.setAlpha(1);
        view.setVisibility(View.VISIBLE);
        return null;
    }

    public static AlphaAnimation fadeOut(final View view, int duration, final Animation.AnimationListener listener, boolean isNeedAnimation) {
        if (view == null) {
            return null;
        }
        if (isNeedAnimation) {
            AlphaAnimation alpha = new AlphaAnimation(1, 0);
            alpha.setInterpolator(new DecelerateInterpolator());
            alpha.setDuration(duration);
            alpha.setFillAfter(true);
            alpha.setAnimationListener(goneWhenEnded(view, listener));
            view.startAnimation(alpha);
            return alpha;
        }
        view.setVisibility(View.GONE);
        return null;
    }

    public static TranslateAnimation slideIn(View view, int duration, Animation.AnimationListener listener, boolean isNeedAnimation, QMUIDirection direction) {
        if (view == null) {
            return null;
        }
        if (isNeedAnimation) {
            float fromY = direction == QMUIDirection.TOP_TO_BOTTOM ? -1f : 1f;
            TranslateAnimation translate = new TranslateAnimation(
                    Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f,
                    Animation.RELATIVE_TO_SELF, fromY, Animation.RELATIVE_TO_SELF, 0f);
            translate.setInterpolator(new DecelerateInterpolator());
            translate.setDuration(duration);
            translate.setFillAfter(true);
            if (listener != null) {
                translate.setAnimationListener(listener);
            }
            view.setVisibility(View.VISIBLE);
            view.startAnimation(translate);
            return translate;
        }
        view.clearAnimation();
        view.setVisibility(View.VISIBLE);
        return null;
    }

    public static TranslateAnimation slideOut(final View view, int duration, final Animation.AnimationListener listener, boolean isNeedAnimation, QMUIDirection direction) {
        if (view == null) {
            return null;
        }
        if (isNeedAnimation) {
            float toY = direction == QMUIDirection.TOP_TO_BOTTOM ? 1f : -1f;
            TranslateAnimation translate = new TranslateAnimation(
                    Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f,
                    Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, toY);
            translate.setInterpolator(new DecelerateInterpolator());
            translate.setDuration(duration);
            translate.setFillAfter(true);
            translate.setAnimationListener(goneWhenEnded(view, listener));
            view.startAnimation(translate);
            return translate;
        }
        view.clearAnimation();
        view.setVisibility(View.GONE);
        return null;
    }

    /**
     * Flashes the background in the given colour (transparent, full, transparent over 300 ms),
     * then puts the view's own background back.
     */
    public static void playBackgroundBlinkAnimation(final View v, int bgColor) {
        if (v == null) {
            return;
        }
        final Drawable bgOrigin = v.getBackground();
        final ColorDrawable blink = new ColorDrawable(bgColor);
        blink.setAlpha(0);
        v.setBackground(blink);
        ValueAnimator animator = ValueAnimator.ofInt(0, 255, 0);
        animator.setDuration(300);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                blink.setAlpha((Integer) animation.getAnimatedValue());
            }
        });
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                v.setBackground(bgOrigin);
            }
        });
        animator.start();
    }

    private static Animation.AnimationListener goneWhenEnded(final View view, final Animation.AnimationListener listener) {
        return new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                if (listener != null) {
                    listener.onAnimationStart(animation);
                }
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                view.setVisibility(View.GONE);
                if (listener != null) {
                    listener.onAnimationEnd(animation);
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
                if (listener != null) {
                    listener.onAnimationRepeat(animation);
                }
            }
        };
    }
}
