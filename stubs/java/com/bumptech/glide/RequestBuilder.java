// Replaces Glide's RequestBuilder (com.bumptech.glide, from Google's Maven here unreachable): loads a resource id, a file path or an http(s) URL off the main thread, decodes it (centre-cropped to the view's size if asked), and hands it to its target on the main thread; a failure shows the error drawable
package com.bumptech.glide;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.target.ImageViewTarget;
import com.bumptech.glide.request.target.Target;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class RequestBuilder<TranscodeType> {
    private static final Handler MAIN = new Handler(Looper.getMainLooper());
    private static final ExecutorService SOURCE = Executors.newFixedThreadPool(4);
    // The latest request of each view (or other target): an earlier one that finishes later is dropped
    private static final Map<Object, Object> LATEST = new WeakHashMap<>();

    private final RequestManager requestManager;
    private final Class<TranscodeType> transcodeClass;
    private final Context context;
    private Object model;
    private boolean centerCrop;
    private int placeholderId, errorId;

    protected RequestBuilder(RequestManager requestManager, Class<TranscodeType> transcodeClass, Context context) {
        this.requestManager = requestManager;
        this.transcodeClass = transcodeClass;
        this.context = context;
    }

    public RequestBuilder<TranscodeType> load(String string) {
        model = string;
        return this;
    }

    public RequestBuilder<TranscodeType> load(Integer resourceId) {
        model = resourceId;
        return this;
    }

    public RequestBuilder<TranscodeType> centerCrop() {
        centerCrop = true;
        return this;
    }

    /**
     * The strategy is ignored: unlike Glide, this stub keeps neither a disk nor a memory cache, so
     * every request reads and decodes its source again.
     */
    public RequestBuilder<TranscodeType> diskCacheStrategy(DiskCacheStrategy strategy) {
        return this;
    }

    public RequestBuilder<TranscodeType> placeholder(int resourceId) {
        placeholderId = resourceId;
        return this;
    }

    public RequestBuilder<TranscodeType> error(int resourceId) {
        errorId = resourceId;
        return this;
    }

    /**
     * Unlike Glide, the ImageView's scale type adds no transformation here; only an explicit
     * centerCrop() crops the image.
     */
    public Target<TranscodeType> into(ImageView view) {
        return into(new ImageViewTarget<TranscodeType>(view) {
            @Override
            protected void setResource(TranscodeType resource) {
                if (resource instanceof Bitmap) view.setImageBitmap((Bitmap) resource);
                else view.setImageDrawable((Drawable) resource);
            }
        });
    }

    public <Y extends Target<TranscodeType>> Y into(final Y target) {
        final Object key = target instanceof ImageViewTarget ? ((ImageViewTarget<?>) target).getView() : target;
        final Object request = new Object();
        final Object model = this.model;
        final boolean centerCrop = this.centerCrop;
        final int errorId = this.errorId;
        final ImageView view = key instanceof ImageView ? (ImageView) key : null;
        // The size is read at the moment of the call, not awaited as Glide does, so before layout
        // it is 0 and the image is neither reduced nor cropped.
        final int width = view != null ? view.getWidth() : 0, height = view != null ? view.getHeight() : 0;
        LATEST.put(key, request);
        target.onLoadStarted(drawable(placeholderId));
        if (model == null) {
            LATEST.remove(key);
            target.onLoadFailed(drawable(errorId));
            return target;
        }
        SOURCE.execute(new Runnable() {
            @Override
            public void run() {
                Object decoded;
                try {
                    decoded = decode(model, centerCrop, width, height);
                } catch (Exception | OutOfMemoryError e) {
                    decoded = null;
                }
                final Object result = decoded;
                MAIN.post(new Runnable() {
                    @SuppressWarnings("unchecked")
                    @Override
                    public void run() {
                        if (LATEST.get(key) != request || !requestManager.isActive()) return;
                        LATEST.remove(key);
                        if (result == null) target.onLoadFailed(drawable(errorId));
                        else target.onResourceReady((TranscodeType) result);
                    }
                });
            }
        });
        return target;
    }

    private Drawable drawable(int resourceId) {
        return resourceId == 0 ? null : context.getDrawable(resourceId);
    }

    private Object decode(Object model, boolean centerCrop, int width, int height) throws IOException {
        Bitmap bitmap;
        if (model instanceof Integer) {
            Drawable d = context.getDrawable((Integer) model);
            if (transcodeClass == Drawable.class && !centerCrop) return d;
            if (d instanceof BitmapDrawable) {
                bitmap = ((BitmapDrawable) d).getBitmap();
            } else {
                bitmap = Bitmap.createBitmap(Math.max(1, d.getIntrinsicWidth()), Math.max(1, d.getIntrinsicHeight()), Bitmap.Config.ARGB_8888);
                d.setBounds(0, 0, bitmap.getWidth(), bitmap.getHeight());
                d.draw(new Canvas(bitmap));
            }
        } else {
            String s = (String) model;
            InputStream in = s.startsWith("http://") || s.startsWith("https://") ? open(s)
                    : new FileInputStream(s.startsWith("file://") ? s.substring(7) : s);
            byte[] data;
            try {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte[] buffer = new byte[16384];
                for (int n; (n = in.read(buffer)) > 0; ) out.write(buffer, 0, n);
                data = out.toByteArray();
            } finally {
                in.close();
            }
            // Decoded at the smallest power-of-two reduction that still covers the view
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeByteArray(data, 0, data.length, options);
            options.inJustDecodeBounds = false;
            options.inSampleSize = 1;
            // Only power-of-two reductions are made: a 4000x3000 image for a 500x500 view stops at
            // 4 and decodes at 1000x750, where Glide would scale it further down toward the view's
            // size.
            while (width > 0 && height > 0 && options.outWidth / (options.inSampleSize * 2) >= width
                    && options.outHeight / (options.inSampleSize * 2) >= height) {
                options.inSampleSize *= 2;
            }
            bitmap = BitmapFactory.decodeByteArray(data, 0, data.length, options);
            if (bitmap == null) throw new IOException("cannot decode " + s);
        }
        if (centerCrop && width > 0 && height > 0) bitmap = centerCrop(bitmap, width, height);
        return transcodeClass == Bitmap.class ? bitmap : new BitmapDrawable(context.getResources(), bitmap);
    }

    private static InputStream open(String url) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setConnectTimeout(2500);
        connection.setReadTimeout(2500);
        int code = connection.getResponseCode();
        if (code / 100 != 2) {
            connection.disconnect();
            throw new IOException("HTTP " + code + " for " + url);
        }
        return connection.getInputStream();
    }

    // Scales the bitmap to cover width x height and cuts off what lies outside, keeping the centre
    private static Bitmap centerCrop(Bitmap in, int width, int height) {
        if (in.getWidth() == width && in.getHeight() == height) return in;
        float scale = Math.max((float) width / in.getWidth(), (float) height / in.getHeight());
        Matrix m = new Matrix();
        m.setScale(scale, scale);
        m.postTranslate((width - in.getWidth() * scale) / 2 + 0.5f, (height - in.getHeight() * scale) / 2 + 0.5f);
        Bitmap out = Bitmap.createBitmap(width, height, in.getConfig() != null ? in.getConfig() : Bitmap.Config.ARGB_8888);
        new Canvas(out).drawBitmap(in, m, new Paint(Paint.FILTER_BITMAP_FLAG | Paint.DITHER_FLAG));
        return out;
    }
}
