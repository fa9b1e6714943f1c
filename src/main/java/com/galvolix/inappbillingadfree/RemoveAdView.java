/*
 * A horizontal banner that inflates its content layout, plays a looping GIF read from the app's
 * assets, and shows or hides itself with optional animations. The constructor reads the in and out
 * animation resources from XML attributes, hides the view without animation, then builds the
 * content. The GIF plays only while the view is attached and only if the asset loaded; gifLoaded
 * carries that result from loadGif to the attach and detach callbacks.
 */
package com.galvolix.inappbillingadfree;

import android.content.Context;
import android.content.res.AssetManager;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;

import com.felipecsl.gifimageview.library.GifImageView;

import java.io.IOException;

import app.util.IoUtils;

import purchase.RemoveAdBackground;
import purchase.StyleableAttrs;
import purchase.RemoveAdLayout;
import purchase.RemoveAdGifId;

public class RemoveAdView extends LinearLayout {


    private Animation inAnimation, outAnimation;
    private GifImageView gifImageView;
    private boolean gifLoaded = false;

    public RemoveAdView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RemoveAdView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        //init attributes
        TypedArray typedArray = context.obtainStyledAttributes(attrs, StyleableAttrs.attrsRemoveAdView);
        int inAnimationId = typedArray.getResourceId(StyleableAttrs.removeAdInAnimationIndex, 0);
        // getResourceId returns the default 0 when the attribute is missing, so no animation is
        // loaded in that case.
        if (inAnimationId > 0) {
            loadInAnimation(context, inAnimationId);
        }
        int outAnimationId = typedArray.getResourceId(StyleableAttrs.removeAdOutAnimationIndex, 0);
        if (outAnimationId > 0) {
            loadOutAnimation(context, outAnimationId);
        }
        typedArray.recycle();
        // The view starts out GONE. Passing false skips the out animation, which may already be
        // loaded at this point.
        hideWithAnimation(false);
        //init view
        initView(context);
    }

    private void initView(Context context) {

        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        // Forcing left-to-right keeps the children in the same order in right-to-left locales.
        setLayoutDirection(LAYOUT_DIRECTION_LTR);
        setBackgroundResource(RemoveAdBackground.resourceId);
        // Inflating with this as the root adds the layout's children directly into this banner.
        LayoutInflater.from(context).inflate(RemoveAdLayout.resourceId, this);
        gifImageView = findViewById(RemoveAdGifId.resourceId);
        loadGif(context);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();

        // Restarts the GIF on reattach, but only if the asset was read successfully.
        if (gifLoaded) {
            if (gifImageView != null && !gifImageView.isAnimating()) {
                gifImageView.startAnimation();
            }
        }

    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (gifLoaded) {
            if (gifImageView != null && gifImageView.isAnimating()) {
                gifImageView.stopAnimation();
            }
        }
    }

    private void loadInAnimation(Context context, int id) {
        setInAnimation(AnimationUtils.loadAnimation(context, id));
    }

    private void loadOutAnimation(Context context, int id) {
        setOutAnimation(AnimationUtils.loadAnimation(context, id));
    }

    private void loadGif(Context context) {

        // Reset first so that a failed read leaves the flag false.
        gifLoaded = false;
        AssetManager assetManager = context.getAssets();

        try {
            byte[] gifData = IoUtils.readAllBytes(assetManager.open("remove_ad.gif"), true);
            gifImageView.setVisibility(View.VISIBLE);
            gifImageView.setBytes(gifData);
            gifImageView.startAnimation();
            gifLoaded = true;
        } catch (IOException e) {
            // If the asset is missing or unreadable, the GIF view is removed from the layout and
            // the rest of the banner still shows.
            gifImageView.setVisibility(View.GONE);
            gifLoaded = false;
        }


    }


    public void show() {
        showWithAnimation(true);
    }

    public void hide() {
        hideWithAnimation(true);
    }


    public void showWithAnimation(boolean animate) {
        // An already visible banner is left alone, so repeated calls do not replay the in
        // animation.
        if (getVisibility() != VISIBLE) {
            if (animate && inAnimation != null) {
                startAnimation(inAnimation);
            }
            setVisibility(VISIBLE);
        }
    }


    public void hideWithAnimation(boolean animate) {
        // The out animation plays only when the view is visible. Otherwise, a leftover in
        // animation is cleared so it stops running on a hidden view.
        if (animate && outAnimation != null && getVisibility() == VISIBLE) {
            startAnimation(outAnimation);
        } else if (getAnimation() == inAnimation) {
            clearAnimation();
        }
        setVisibility(GONE);
    }

    public void setInAnimation(Animation animation) {
        inAnimation = animation;
    }

    public void setOutAnimation(Animation animation) {
        outAnimation = animation;
    }


}
