// Replaces Luban (top.zibin.luban, not on Maven Central): compresses image files off the main thread (halved until the long side is at most 1600 pixels, turned upright, re-encoded as JPEG of quality 80 in the context's cache), leaving files of at most ignoreBy KB as they are
package top.zibin.luban;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public class Luban {
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    public static Builder with(Context context) {
        return new Builder(context);
    }

    public static class Builder {
        private final Context mContext;
        private final List<File> mFiles = new ArrayList<>();
        private int mLeastCompressSize = 100;
        private OnCompressListener mListener;

        Builder(Context context) {
            mContext = context;
        }

        public Builder load(File file) {
            mFiles.add(file);
            return this;
        }

        public Builder ignoreBy(int size) {
            mLeastCompressSize = size;
            return this;
        }

        public Builder setCompressListener(OnCompressListener listener) {
            mListener = listener;
            return this;
        }

        public void launch() {
            for (final File file : mFiles) {
                if (file == null) {
                    deliver(null, new NullPointerException("image file cannot be null"));
                    continue;
                }
                MAIN.post(new Runnable() {
                    @Override
                    public void run() {
                        if (mListener != null) mListener.onStart();
                    }
                });
                AsyncTask.SERIAL_EXECUTOR.execute(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            deliver(needCompress(file) ? compress(file) : file, null);
                        } catch (Throwable e) {
                            deliver(null, e);
                        }
                    }
                });
            }
        }

        private void deliver(final File result, final Throwable error) {
            MAIN.post(new Runnable() {
                @Override
                public void run() {
                    if (mListener == null) return;
                    if (error != null) mListener.onError(error);
                    else mListener.onSuccess(result);
                }
            });
        }

        private boolean needCompress(File file) {
            return mLeastCompressSize <= 0 || file.length() > ((long) mLeastCompressSize << 10);
        }

        private File compress(File source) throws IOException {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            decode(source, options);
            options.inSampleSize = 1;
            while (Math.max(options.outWidth, options.outHeight) / options.inSampleSize > 1600) options.inSampleSize *= 2;
            options.inJustDecodeBounds = false;
            Bitmap bitmap = decode(source, options);
            if (bitmap == null) throw new IOException("cannot decode " + source);
            int orientation = "image/jpeg".equals(options.outMimeType) ? new ExifInterface(source.getPath())
                    .getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL) : 0;
            int degrees = orientation == ExifInterface.ORIENTATION_ROTATE_90 ? 90
                    : orientation == ExifInterface.ORIENTATION_ROTATE_180 ? 180 : orientation == ExifInterface.ORIENTATION_ROTATE_270 ? 270 : 0;
            if (degrees != 0) {
                Matrix matrix = new Matrix();
                matrix.postRotate(degrees);
                bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
            }
            File cache = mContext.getExternalCacheDir() != null ? mContext.getExternalCacheDir() : mContext.getCacheDir();
            // The library writes to a luban_disk_cache folder, or to a target directory set on its
            // builder, not to compressed.
            File dir = new File(cache, "compressed");
            if (!dir.isDirectory() && !dir.mkdirs()) throw new IOException("cannot create " + dir);
            File out = new File(dir, System.currentTimeMillis() + (int) (Math.random() * 1000) + ".jpg");
            FileOutputStream stream = new FileOutputStream(out);
            try {
                // Quality 80 here; the library writes quality 60, and PNG when focusAlpha is set,
                // which this builder lacks.
                bitmap.compress(Bitmap.CompressFormat.JPEG, 80, stream);
            } finally {
                stream.close();
                bitmap.recycle();
            }
            return out;
        }

        private static Bitmap decode(File file, BitmapFactory.Options options) throws IOException {
            InputStream in = new FileInputStream(file);
            try {
                return BitmapFactory.decodeStream(in, null, options);
            } finally {
                in.close();
            }
        }
    }
}
