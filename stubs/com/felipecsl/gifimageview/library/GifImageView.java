/*
 * Stand-in for com.felipecsl.gifimageview.library.GifImageView (not on Maven Central): an
 * ImageView that decodes the GIF bytes it is given with Glide's GIF decoder and shows the frames
 * one after another, each for its own delay.
 */
package com.felipecsl.gifimageview.library;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.bumptech.glide.gifdecoder.GifDecoder;
import com.bumptech.glide.gifdecoder.StandardGifDecoder;

public class GifImageView extends ImageView {
    private StandardGifDecoder decoder;
    private boolean animating;

    private final Runnable nextFrame = new Runnable() {
        @Override
        public void run() {
            if (animating && decoder != null) {
                showNextFrame();
                postDelayed(this, decoder.getNextDelay());
            }
        }
    };

    public GifImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Decodes the GIF and shows its first frame; bytes that are no GIF leave the view empty. */
    public void setBytes(byte[] bytes) {
        stopAnimation();
        decoder = new StandardGifDecoder(new FreshBitmaps());
        if (decoder.read(bytes) != GifDecoder.STATUS_OK || decoder.getFrameCount() == 0) {
            decoder = null;
            setImageDrawable(null);
            return;
        }
        showNextFrame();
    }

    public void startAnimation() {
        if (decoder != null && !animating) {
            animating = true;
            postDelayed(nextFrame, decoder.getNextDelay());
        }
    }

    public void stopAnimation() {
        animating = false;
        removeCallbacks(nextFrame);
    }

    public boolean isAnimating() {
        return animating;
    }

    private void showNextFrame() {
        decoder.advance();
        setImageBitmap(decoder.getNextFrame());
    }

    /** Gives the decoder new buffers each time and lets the garbage collector take old ones. */
    private static class FreshBitmaps implements GifDecoder.BitmapProvider {
        @Override
        public Bitmap obtain(int width, int height, Bitmap.Config config) {
            return Bitmap.createBitmap(width, height, config);
        }

        @Override
        public void release(Bitmap bitmap) {
        }

        @Override
        public byte[] obtainByteArray(int size) {
            return new byte[size];
        }

        @Override
        public void release(byte[] bytes) {
        }

        @Override
        public int[] obtainIntArray(int size) {
            return new int[size];
        }

        @Override
        public void release(int[] array) {
        }
    }
}
