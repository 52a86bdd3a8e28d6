package com.dralevan.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.Html;

import java.io.InputStream;
import java.net.URL;

public class URLImageParser implements Html.ImageGetter {
    Context context;

    /**
     * Construct the URLImageParser with the context used for resources
     * @param c
     */
    public URLImageParser(Context c) {
        this.context = c;
    }

    @Override
    public Drawable getDrawable(String source) {
        Drawable drawable = null;
        // Download image file; the stream is closed however the decode ends.
        try (InputStream is = (InputStream) new URL(source).getContent()) {
            Bitmap bmp = BitmapFactory.decodeStream(is);
            drawable = new BitmapDrawable(context.getResources(), bmp);
            // Without bounds the drawable would draw at zero size.
            drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        } catch(Exception e) {
            return null;
        }
        return drawable;
    }
}
