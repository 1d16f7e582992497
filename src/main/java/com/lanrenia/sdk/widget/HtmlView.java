/*
 * Text view that renders an HTML fragment with clickable images that load later. While setHtml
 * parses the HTML, each img tag gets a placeholder from loadImage, which starts a Picasso load. A
 * ClickableSpan over each image reports all image sources and the tapped index. When a bitmap
 * arrives, the placeholder switches to it at no more than the content width, and the text is set
 * again. imageTargets holds pending loads until they end and is cleared on each setHtml.
 */
package com.lanrenia.sdk.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LevelListDrawable;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ImageSpan;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import java.util.ArrayList;
import java.util.List;

/**
 * Text view showing an HTML fragment. Images are loaded from their src and scaled down to the view
 * width; a tap on an image reports every image src of the fragment and the tapped one's index.
 */
public class HtmlView extends TextView {

    public interface OnImageClickListener {
        void onImageClick(List<String> urls, int position);
    }

    /**
     * Read at tap time, so a listener set after setHtml still gets the taps.
     */
    private OnImageClickListener onImageClickListener;
    /**
     * Picasso holds its targets weakly, so the images still loading are kept here.
     */
    private final List<Target> imageTargets = new ArrayList<>();

    public HtmlView(Context context) {
        super(context);
    }

    public HtmlView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public HtmlView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setOnImageClickListener(OnImageClickListener listener) {
        this.onImageClickListener = listener;
    }

    public void setHtml(String html) {
        imageTargets.clear();
        // A null html is shown as empty text; loadImage runs during this call, once per img tag.
        Spanned spanned = Html.fromHtml(html == null ? "" : html, new Html.ImageGetter() {
            @Override
            public Drawable getDrawable(String source) {
                return loadImage(source);
            }
        }, null);
        // Copied because the Spanned type has no setSpan.
        SpannableStringBuilder text = new SpannableStringBuilder(spanned);
        ImageSpan[] images = text.getSpans(0, text.length(), ImageSpan.class);
        final List<String> urls = new ArrayList<>();
        for (ImageSpan image : images) {
            // Indexes in urls follow the images array, so position i below names the source of
            // images[i]; an img with an empty src is still listed.
            urls.add(image.getSource());
        }
        for (int i = 0; i < images.length; i++) {
            final int position = i;
            // Covers exactly the image's range; the LinkMovementMethod set below is what delivers
            // taps to it.
            text.setSpan(new ClickableSpan() {
                @Override
                public void onClick(View widget) {
                    if (onImageClickListener != null) {
                        onImageClickListener.onImageClick(urls, position);
                    }
                }
            }, text.getSpanStart(images[i]), text.getSpanEnd(images[i]), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        setText(text);
        setMovementMethod(LinkMovementMethod.getInstance());
    }

    /**
     * An empty drawable that takes the image once it has loaded.
     */
    private Drawable loadImage(String source) {
        // Level 0 is a transparent 1x1 placeholder, so the text lays out before the image exists;
        // level 1 is added with the bitmap.
        final LevelListDrawable drawable = new LevelListDrawable();
        drawable.addLevel(0, 0, new ColorDrawable(Color.TRANSPARENT));
        drawable.setBounds(0, 0, 1, 1);
        // An empty src gets only the placeholder and starts no load.
        if (TextUtils.isEmpty(source)) {
            return drawable;
        }
        Target target = new Target() {
            @Override
            public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
                int width = bitmap.getWidth();
                int height = bitmap.getHeight();
                // Content width; it is 0 or less before layout, and then the image keeps its own
                // size.
                int maxWidth = getWidth() - getPaddingLeft() - getPaddingRight();
                if (maxWidth > 0 && width > maxWidth) {
                    // Only scales down, keeping the aspect ratio: 1200x800 into a width of 600
                    // gives 600x400; an image narrower than the view keeps its size.
                    height = height * maxWidth / width;
                    width = maxWidth;
                }
                drawable.addLevel(1, 1, new BitmapDrawable(getResources(), bitmap));
                drawable.setBounds(0, 0, width, height);
                drawable.setLevel(1);
                imageTargets.remove(this);
                // Lays the text out again around the new image size.
                setText(getText());
            }

            @Override
            public void onBitmapFailed(Drawable errorDrawable) {
                // On failure the placeholder stays at 1x1.
                imageTargets.remove(this);
            }

            @Override
            public void onPrepareLoad(Drawable placeHolderDrawable) {
            }
        };
        // Added before the load starts, since Picasso can deliver a cached bitmap within the into
        // call.
        imageTargets.add(target);
        Picasso.with(getContext()).load(source).into(target);
        return drawable;
    }
}
