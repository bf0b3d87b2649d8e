/*
 * Native ad card for the com.facebook.ads SDK. It swaps the base cover ImageView for a MediaView,
 * runs an optional shimmer sweep across the card, and decides in bindAd which views respond to
 * clicks for a NativeAd.
 */
package com.elrerel.clean.ui.view.ad.holder;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;

import com.facebook.ads.AdChoicesView;
import com.facebook.ads.MediaView;
import com.facebook.ads.NativeAd;
import com.elrerel.cleaner.booster.security.memory.free.R;

import java.util.ArrayList;
import java.util.List;

public class FacebookAdCardHolder extends AdCardHolder {
    public MediaView mediaCover;
    private ImageView shimmer;

    public FacebookAdCardHolder(View view) {
        super(view);
        mediaCover = (MediaView) view.findViewById(R.id.media_cover);
        // Ads on this card render into the MediaView, so the MediaView is shown and the plain
        // cover image from AdCardHolder is hidden.
        mediaCover.setVisibility(View.VISIBLE);
        coverImage.setVisibility(View.GONE);

        shimmer = (ImageView) view.findViewById(R.id.shimmer);

        // The shimmer view is optional, and a layout without it gets no animation.
        if (shimmer != null) {
            // This 500 ms animator serves only as a delay, since its values are never read. The
            // looping sweep is built in onAnimationEnd, when the shimmer and the button normally
            // have their laid-out widths.
            ValueAnimator animator = ValueAnimator.ofInt(0, view.getWidth());
            animator.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {

                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    try {
                        // The start x puts the shimmer fully to the left: half its width plus its
                        // width times |cos(rotation)|. The end x is the action button's width.
                        // Example: a width of 40 px at a rotation of 60° gives -(20 + 40 × 0.5) =
                        // -40. The width / 2 step is integer division.
                        final ObjectAnimator animator =
                                ObjectAnimator.ofFloat(shimmer, View.TRANSLATION_X, (float) -(shimmer.getWidth() / 2 + shimmer.getWidth() * Math.abs(Math.cos(Math.toRadians(shimmer.getRotation())))), actionButton.getWidth());
                        animator.setDuration(1600);
                        animator.setInterpolator(new LinearInterpolator());
                        animator.setRepeatCount(ValueAnimator.INFINITE);
                        animator.setRepeatMode(ValueAnimator.RESTART);
                        // Restarts the sweep each time the shimmer is attached and cancels it on
                        // detach, so a recycled card that is off screen stops animating.
                        shimmer.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
                            @Override
                            public void onViewAttachedToWindow(View v) {
                                animator.start();
                            }

                            @Override
                            public void onViewDetachedFromWindow(View v) {
                                animator.cancel();
                            }
                        });
                        // A non-null window token means the view is already attached, so the
                        // attach callback will not fire for it and the sweep has to start here.
                        if (shimmer.getWindowToken() != null) {
                            animator.start();
                        }

                    } catch (Exception ignore) {

                    }
                }

                @Override
                public void onAnimationCancel(Animator animation) {

                }

                @Override
                public void onAnimationRepeat(Animator animation) {

                }
            });
            animator.setInterpolator(new AccelerateDecelerateInterpolator());
            animator.setDuration(500);
            animator.start();
        }
    }

    /**
     * With clickable set, the whole card is the registered ad view, with the icon and the action
     * button as click targets. Otherwise only the action button is registered.
     */
    public void bindAd(NativeAd nativeAd, boolean clickable) {
        if (clickable && itemView != null) {
            List<View> invokeViews = new ArrayList<View>();
            invokeViews.add(icon);
            invokeViews.add(actionButton);

            nativeAd.registerViewForInteraction(itemView, invokeViews);
        } else {
            nativeAd.registerViewForInteraction(actionButton);
        }

    }

    /** Takes out the AdChoices icon of an earlier bind, so a rebound card shows only its new one. */
    public void removeAdChoices() {
        // Walks backwards so that removing a child does not shift the indexes still to be visited.
        for (int i = adChoicesContainer.getChildCount() - 1; i >= 0; i--) {
            if (adChoicesContainer.getChildAt(i) instanceof AdChoicesView) {
                adChoicesContainer.removeViewAt(i);
            }
        }
    }
}
