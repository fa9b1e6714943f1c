/*
 * Shows the cached promo ad in a dialog. A video ad plays in an embedded YouTube player. Any other
 * ad shows its image at the ad's width-to-height ratio, with a localized title and description
 * under it. create asks PromoAdManager for the cached ad and builds the dialog. The constructor
 * registers the dialog on the owner's lifecycle and inflates the views at once, but show is what
 * attaches them. The yes button opens the click URL and marks the ad dismissed so it is not
 * offered again. Both buttons close the dialog, which stops observing, releases the player and
 * calls the DismissListener.
 */
package com.galvolix.appspromoad;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatDialog;
import androidx.lifecycle.DefaultLifecycleObserver;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;

import com.bumptech.glide.Glide;

import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.YouTubePlayer;
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.listeners.AbstractYouTubePlayerListener;
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.utils.YouTubePlayerUtils;
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.views.YouTubePlayerView;

import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import logging.Logger;

public class AppPromoAdDialog extends AppCompatDialog implements DefaultLifecycleObserver {
    private final PromoAd promoAd;
    private final DismissListener dismissListener;
    private final LifecycleOwner lifecycleOwner;
    /**
     * Set only once the player reports ready; show uses it to start a video that was cued while
     * the dialog was hidden.
     */
    private YouTubePlayer youTubePlayer;

    /**
     * Inflated in initViews during construction, but set as the dialog's content only in show.
     */
    private View rootView;
    private YouTubePlayerView playerView;
    private AspectRatioImageView imageView;
    private TextView titleView;
    private TextView descriptionView;

    /**
     * Returns quietly for a null context or URL. When no app can handle the URL, only the stack
     * trace is printed, so a click does not crash the dialog.
     */
    private static void openUrl(Context context, String url) {
        if (context == null || url == null) {
            return;
        }

        Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        // From Lollipop on, the page opens as its own document; older versions get a new task
        // instead.
        i.addFlags(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP ? Intent.FLAG_ACTIVITY_NEW_DOCUMENT : Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(i);
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * Picks one media view by ad type and hides the other with GONE, so it takes no space.
     */
    private void updateViews() {
        if (promoAd.getAdType() == PromoAd.AD_TYPE_VIDEO) {
            imageView.setVisibility(View.GONE);
            playerView.setVisibility(View.VISIBLE);

            // The video is chosen only when the player reports ready, and the listener keeps that
            // player for show.
            playerView.addYouTubePlayerListener(new AbstractYouTubePlayerListener() {
                @Override
                public void onReady(final YouTubePlayer player) {
                    Logger.log("AppPromoAdDialog", "onReady youTubePlayer");
                    youTubePlayer = player;
                    final String videoId = extractVideoId(promoAd.getVideoUrl());
                    if (videoId != null) {
                        // If the dialog is showing, the utility loads the video when the lifecycle
                        // is resumed and otherwise only cues it. A hidden dialog only cues it, so
                        // nothing plays before show.
                        if (isShowing()) {
                            YouTubePlayerUtils.loadOrCueVideo(player, lifecycleOwner.getLifecycle(), videoId, 0f);
                        } else {
                            player.cueVideo(videoId, 0.0f);
                        }
                    } else {
                        // A URL without a recognizable 11-character id leaves the player
                        // invisible, though it still takes its space.
                        playerView.setVisibility(View.INVISIBLE);
                    }
                }
            });
        } else {
            // PromoAdJson reads every ad as PromoAdWithSize, so a non-video ad carries its size.
            final PromoAdWithSize promoAdWithSize = (PromoAdWithSize) promoAd;
            playerView.setVisibility(View.GONE);
            imageView.setVisibility(View.VISIBLE);

            // A ratio is set only when both sizes are positive; a video-less ad saved without
            // sizes has 0 here and keeps the ratio off.
            if (promoAdWithSize.getWidth() > 0 && promoAdWithSize.getHeight() > 0) {
                imageView.setAspectRatioEnabled(true);
                // The float casts avoid integer division. For example, 1000 by 600 gives 1.667
                // rather than 1.
                imageView.setAspectRatio((float) promoAdWithSize.getWidth() / (float) promoAdWithSize.getHeight());
            } else {
                imageView.setAspectRatioEnabled(false);
            }

            // The image address comes from the same field as a video's URL; Glide loads it
            // asynchronously into the view.
            Glide
                    .with(getContext())
                    .load(promoAd.getVideoUrl())
                    .into(imageView);

        }

        // Setting title and description
        final String lang = Locale.getDefault().getLanguage();
        titleView.setText(promoAd.getLocalizedTitle(lang));
        descriptionView.setText(promoAd.getLocalizedDescription(lang));
    }

    /**
     * Throws for a null context, and lifecycleOwner must be non-null because the constructor
     * registers on it. When no ad is saved or the ad was already dismissed, a given listener is
     * called at once and null is returned, so callers must check the result before show.
     */
    public static AppPromoAdDialog create(final Context context, LifecycleOwner lifecycleOwner, DismissListener dismissListener) {
        if (context == null) {
            throw new IllegalArgumentException("context should not be null");
        }

        // Checks cached ad
        final PromoAd cachedAd = PromoAdManager.getInstance(context).getCachedAd();
        if (cachedAd == null && dismissListener != null) {
            dismissListener.onDismiss();

            return null;
        }

        return new AppPromoAdDialog(context, cachedAd, lifecycleOwner, dismissListener, false);
    }

    /**
     * Finds the first 11 letters, digits, underscores or hyphens that follow v=, v/, vi=, vi/ or
     * youtu.be/. For example, watch?v=abcdefghijk&t=5 gives abcdefghijk. Returns null when nothing
     * matches.
     */
    private static String extractVideoId(String url) {
        Pattern regex = Pattern.compile("(?<=v=|v\\/|vi=|vi\\/|youtu.be\\/)[a-zA-Z0-9_-]{11}");
        Matcher matcher = regex.matcher(url);
        if (matcher.find())
            return matcher.group(0);
        return null;
    }

    @Override
    public void onCreate(LifecycleOwner owner) {
        DefaultLifecycleObserver.super.onCreate(owner);

    }

    /**
     * Forwards the owner's stop to the player only while the dialog is showing, so a closed or
     * never-shown dialog's player gets no stop event.
     */
    @Override
    public void onStop(LifecycleOwner owner) {
        DefaultLifecycleObserver.super.onStop(owner);
        if (isShowing()) {
            playerView.onStateChanged(owner, Lifecycle.Event.ON_STOP);
        }
    }

    /**
     * Runs from the constructor, so promoAd and dismissListener are already set, but the dialog
     * has no content yet.
     */
    public void initViews() {
        rootView = LayoutInflater.from(getContext()).inflate(R.layout.dialog_app_promo_new, null, false);

        playerView = rootView.findViewById(R.id.player_view);
        imageView = rootView.findViewById(R.id.cover_image);
        titleView = rootView.findViewById(R.id.title);
        descriptionView = rootView.findViewById(R.id.description);

        // Setting click listener
        rootView.findViewById(R.id.button_yes).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opening URL
                openUrl(v.getContext(), promoAd.getClickUrl());

                // Marking the ad as dismissed
                final PromoAdManager promoAdManager = PromoAdManager.getInstance(getContext());
                // Saves the ad as dismissed, so getCachedAd no longer returns it.
                promoAdManager.dismissAd();

                // Dismissing dialog
                dismiss();
            }
        });
        rootView.findViewById(R.id.button_no).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        // With no ad there is nothing to fill, so the dialog closes at once and the
        // DismissListener is called.
        if (promoAd == null) {
            dismiss();
        } else {
            updateViews();
        }
    }

    @Override
    public void onStart(LifecycleOwner owner) {
        DefaultLifecycleObserver.super.onStart(owner);
    }

    /**
     * Like onStop, the resume reaches the player only while the dialog is showing.
     */
    @Override
    public void onResume(LifecycleOwner owner) {
        DefaultLifecycleObserver.super.onResume(owner);
        if (isShowing()) {
            playerView.onStateChanged(owner, Lifecycle.Event.ON_RESUME);
        }
    }

    @Override
    public void onPause(LifecycleOwner owner) {
        DefaultLifecycleObserver.super.onPause(owner);
    }

    /**
     * Releases the player if the owner is destroyed while the dialog is still observing it.
     */
    @Override
    public void onDestroy(LifecycleOwner owner) {
        DefaultLifecycleObserver.super.onDestroy(owner);

        if (playerView != null) {
            playerView.release();
        }
    }

    /**
     * Fields must be assigned before initViews, which reads promoAd and may call dismiss, and so
     * uses dismissListener and lifecycleOwner.
     */
    protected AppPromoAdDialog(Context context, PromoAd promoAd, LifecycleOwner lifecycleOwner, DismissListener dismissListener, boolean cancelable) {
        super(context, R.style.LoadingDialogTheme);

        this.promoAd = promoAd;
        this.dismissListener = dismissListener;
        this.lifecycleOwner = lifecycleOwner;

        // Adding lifecycle observer
        lifecycleOwner.getLifecycle().addObserver(this);

        // Setting cancelable
        setCancelable(cancelable);

        // Initializing views
        initViews();
    }

    /**
     * The listener is called on every dismiss, on the yes path after the ad has been marked
     * dismissed.
     */
    @Override
    public void dismiss() {
        super.dismiss();
        // A closed dialog no longer follows the owner, and its player is released now rather than
        // when the owner is destroyed.
        lifecycleOwner.getLifecycle().removeObserver(this);
        if (playerView != null) {
            playerView.release();
        }

        if (dismissListener != null) {
            dismissListener.onDismiss();
        }
    }

    /**
     * If the player became ready while the dialog was hidden, its cued video starts playing here.
     */
    @Override
    public void show() {
        setContentView(rootView);
        super.show();

        if (youTubePlayer != null) {
            youTubePlayer.play();
        }
    }

    /**
     * Called when the dialog closes, or by create instead of returning a dialog when there is no
     * ad.
     */
    public interface DismissListener {
        void onDismiss();
    }
}
