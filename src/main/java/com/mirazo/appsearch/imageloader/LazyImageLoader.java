/*
 * Loads images for URLs off the UI thread and keeps them in a size-bounded bitmap cache plus a
 * short-lived error cache. loadBitmap answers from memory at once and otherwise puts an
 * ImageRequest at the front of a queue. flushRequests starts ImageTask instances up to the task
 * limit. Each task runs its request in the background, trying memory, then the AppsearchCache
 * file, then the network, and hands it back to the UI thread. There publishResult fills the caches
 * and calls the callback. When a task ends, the active count drops and the queue is flushed again.
 */
package com.mirazo.appsearch.imageloader;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ThumbnailUtils;
import android.os.AsyncTask;
import android.os.Build;
import android.os.SystemClock;
import android.util.Log;

import com.mirazo.appsearch.constant.Const;
import com.mirazo.appsearch.util.LoggerUtil;
import com.mirazo.appsearch.util.closure.Processor;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.URL;
import java.util.Collections;
import java.util.LinkedList;
import java.util.Map;
import java.util.concurrent.Executor;

/* Loads images asynchronously and keeps them in a memory cache. */
public class LazyImageLoader {

    private final static String TAG = "LazyImageLoader";

    private static LazyImageLoader lazyImageLoader = null;
    /* One quarter of the available memory in the VM or sixteen MiB, whichever is less. */
    public static final long DEFAULT_CACHE_SIZE = Math.min(Runtime.getRuntime().maxMemory() / 4, 16 * 1024 * 1024);
    private final int mMaxTaskCount = Const.IMAGE_TASK_LIMIT;
    /**
     * Rises in onPreExecute and falls in onPostExecute; flushRequests starts no task once it
     * reaches mMaxTaskCount.
     */
    private int mActiveTaskCount;
    /**
     * Requests are added at index 0 and poll takes from the front, so the most recent request is
     * served first.
     */
    private final LinkedList<ImageRequest> mRequests = new LinkedList<ImageRequest>();
    private final Map<String /* URL */, Bitmap /* image */> mBitmaps;
    private final Map<String /* URL */, ImageError /* error */> mErrors;
    
    public static LazyImageLoader getInstance() {
        if ( lazyImageLoader == null ) {
            lazyImageLoader = new LazyImageLoader();
        }
        return lazyImageLoader;
    }

    /**
     * The next getInstance builds a loader with empty caches and queue; tasks already running keep
     * updating the old instance.
     */
    public void realeaseObject() {
        lazyImageLoader = null;
    }

    private LazyImageLoader() {
        // Both maps are synchronized because execute reads them and getError may remove entries on
        // a background thread, while publishResult writes them on the UI thread.
        mBitmaps = Collections.synchronizedMap(new BitmapCache<String, Bitmap>(
                DEFAULT_CACHE_SIZE));
        mErrors = Collections.synchronizedMap(new LruCache<String, ImageError>());
    }

    /**
     * The bitmap will be passed to the callback on the UI thread, or null in case of error.
     * 
     * @param url
     * @param callback
     * @return the cached bitmap, or null if not found in the cache
     */
    public Bitmap loadBitmap(String url, Processor<Bitmap, Void> callback) {
        if (url == null)
            throw new NullPointerException("URL is null");

        Bitmap cached = getBitmap(url);
        // A current error suppresses the request, so for that URL the method returns null and the
        // callback is never called.
        boolean hasError = getError(url) != null;

        // Nothing checks for a request already queued for the same URL, so two calls queue two
        // loads; the later one finds the bitmap in memory in execute if the earlier one has
        // already published.
        if (cached == null && !hasError) {
            insertRequestAtFrontOfQueue(new ImageRequest(url, callback));
        }

        return cached;
    }

    private Bitmap getBitmap(String url) {
        return mBitmaps.get(url);
    }

    public Bitmap loadBitmap(String url) {
        return getBitmap(url);
    }

    /**
     * Returns null on any failure. A file is reused only when it exists and is under seven days
     * old; otherwise the image is downloaded, shrunk and written back to that file.
     */
    protected Bitmap loadImageFromUrl(String url) {

        try {
            Bitmap bm = null;

            File file = AppsearchCache.getInstance().getFile(url);
            if (file != null && file.exists()
                    && !AppsearchCache.getInstance().isStale(file)) {
                LoggerUtil.i(TAG, "有缓存文件");
                FileInputStream fileInputStream = new FileInputStream(file);
                // Files were shrunk before they were written, so a decoded file is not scaled
                // again; a file that fails to decode gives null.
                bm = BitmapFactory.decodeStream(fileInputStream);
                fileInputStream.close();
            } else {
                LoggerUtil.i(TAG, "没有缓存文件");
                URL aURL = new URL(url);
                InputStream inputStream = aURL.openStream();

                bm = BitmapFactory.decodeStream(inputStream);
                inputStream.close();

                // 如果不为空，则进行cache缓存
                if (bm != null) {
                    // extractThumbnail scales and centre-crops to exactly BITMAP_WIDTH by
                    // BITMAP_HEIGHT, so an image too large in only one dimension also ends at that
                    // size. OPTIONS_RECYCLE_INPUT recycles the downloaded bitmap, which is why bm
                    // is reassigned.
                    if (bm.getWidth() > Const.BITMAP_WIDTH || bm.getHeight() > Const.BITMAP_HEIGHT) {
                        bm = ThumbnailUtils.extractThumbnail(bm, Const.BITMAP_WIDTH, Const.BITMAP_HEIGHT, ThumbnailUtils.OPTIONS_RECYCLE_INPUT);
                    }

                    if (bm == null) {
                        throw new RuntimeException();
                    }
                    // file is null when external storage is unavailable, and the bitmap is then
                    // only kept in memory.
                    if (file != null) {
                        // The write runs on its own thread, so the bitmap is returned before the
                        // file is complete.
                        cacheFile(file, bm);
                    }
                } else {
                    throw new RuntimeException();
                }
            }

            return bm;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Starts one thread per write. PNG is lossless, so the quality argument has no effect. On
     * failure the partial file is deleted, so a later load sees no file and downloads again.
     */
    private void cacheFile(final File file, final Bitmap bitmap) {
        try {
            new Thread() {
                FileOutputStream fileOutput = null;

                @Override
                public void run() {
                    try {
                        fileOutput = new FileOutputStream(file);
                        bitmap.compress(Bitmap.CompressFormat.PNG, 100, fileOutput);
                        fileOutput.flush();
                        fileOutput.close();
                    } catch (Exception e) {
                        LoggerUtil.e(TAG, "bitmap文件写入出错");
                        if (file != null)
                            file.delete();
                        LoggerUtil.e(TAG, "删除缓存文件");
                    } finally {
                        try {
                            if (fileOutput != null) {
                                fileOutput.close();
                            }
                        } catch (IOException e) {
                            LoggerUtil.e(TAG, e.getMessage());
                        }
                    }
                }
            }.start();
        } catch (Exception e) {
            LoggerUtil.e(TAG, e.getMessage());
        }
    }

    /**
     * Start queued requests while fewer than the maximum number of tasks are active.
     */
    void flushRequests() {
        // At most mMaxTaskCount requests run at once; the loop stops when that limit is reached or
        // the queue is empty.
        while (mActiveTaskCount < mMaxTaskCount && !mRequests.isEmpty()) {
            new ImageTask().executeOnThreadPool(mRequests.poll());
        }
    }

    private void insertRequestAtFrontOfQueue(ImageRequest request) {
        mRequests.add(0, request);
        flushRequests();
    }

    /**
     * Remove all errors from the cache. The next image request for every previously encountered
     * error will retry.
     */
    public void clearErrors() {
        mErrors.clear();
    }

    /**
     * Lookup removes expired entries, so a URL becomes loadable again once its error is older than
     * two minutes.
     */
    private ImageError getError(String url) {
        ImageError e = mErrors.get(url);

        if (e != null) {
            if (e.isExpired()) {
                mErrors.remove(url);
            } else {
                return e;
            }
        }

        return null;
    }

    private boolean hasError(String url) {
        return getError(url) != null;
    }

    /**
     * Records a failure with the time it happened, measured by elapsedRealtime, which keeps
     * counting in deep sleep and ignores wall-clock changes.
     */
    private static class ImageError {

        /* The number of milliseconds after which an error no longer regarded as current. */
        private static final int TIMEOUT = 2 * 60 * 1000;
        private final Throwable mCause;
        private final long mTimestamp;

        public ImageError(Throwable cause) {
            if (cause == null) {
                throw new NullPointerException();
            }
            mCause = cause;
            mTimestamp = now();
        }

        public boolean isExpired() {
            return (now() - mTimestamp) > TIMEOUT;
        }

        public Throwable getCause() {
            return mCause;
        }

        private static long now() {
            return SystemClock.elapsedRealtime();
        }
    }

    private void putBitmap(String url, Bitmap bitmap) {
        mBitmaps.put(url, bitmap);
    }

    private void putError(String url, ImageError error) {
        mErrors.put(url, error);
    }

    /**
     * Carries one URL and callback into a task and the result back out: execute fills mBitmap or
     * mError on the background thread, and publishResult uses them on the UI thread.
     */
    private class ImageRequest {

        private final String mUrl;
        private final Processor<Bitmap, Void> mCallback;

        // Outputs
        private Bitmap mBitmap;
        private ImageError mError;

        private ImageRequest(String url, Processor<Bitmap, Void> callback) {
            mUrl = url;
            mCallback = callback;
        }

        public boolean execute() {
            try {
                mError = getError(mUrl);
                if (mError == null) {
                    mBitmap = getBitmap(mUrl);

                    if (mBitmap == null) {
                        mBitmap = loadImageFromUrl(mUrl);
                        if (mBitmap == null) {
                            // A null load becomes an exception so that the catch records it as an
                            // ImageError.
                            throw new RuntimeException();
                        } 
                    }
                }
            } catch (Exception e) {
                mError = new ImageError(e);
            }
            // Always true, so every request is published.
            return true;
        }

        public void publishResult() {
            if (mBitmap != null) {
                putBitmap(mUrl, mBitmap);
            }
            else if (mError != null && !hasError(mUrl)) {
                Log.e(TAG, "Failed to load " + mUrl, mError.getCause());
                putError(mUrl, mError);
            }
            if (mCallback != null)
                mCallback.execute(mBitmap);
        }
    }

    private class ImageTask extends AsyncTask<ImageRequest, ImageRequest, Void> {

        @SuppressWarnings({
                "unchecked" /* varargs */, "deprecation"
        })
        public final AsyncTask<ImageRequest, ImageRequest, Void> executeOnThreadPool(
                ImageRequest... params) {
            // Below Honeycomb both branches use plain execute. From Honeycomb on,
            // executeOnExecutor with THREAD_POOL_EXECUTOR is looked up and called by reflection,
            // so requests run side by side rather than one after another.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.DONUT) {
                return execute(params);
            } else if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
                return execute(params);
            } else {
                /*
                 * ICS makes single thread the default. To work around that, we need this ugly
                 * reflection hack.
                 */
                try {
                    Method m = AsyncTask.class.getMethod("executeOnExecutor", Executor.class,
                            Object[].class);
                    Object threadPoolExecutor = AsyncTask.class.getField("THREAD_POOL_EXECUTOR")
                            .get(null);
                    m.invoke(this, threadPoolExecutor, params);
                    return this;
                } catch (NoSuchMethodException e) {
                    throw new RuntimeException("Unexpected NoSuchMethodException", e);
                } catch (NoSuchFieldException e) {
                    throw new RuntimeException("Unexpected NoSuchFieldException", e);
                } catch (IllegalAccessException e) {
                    throw new RuntimeException("Unexpected IllegalAccessException", e);
                } catch (InvocationTargetException e) {
                    throw new RuntimeException("Unexpected InvocationTargetException", e);
                }
            }
        }

        @Override
        protected void onPreExecute() {
            // Runs inside execute on the calling thread, before the background work, so the loop
            // in flushRequests sees the new count on its next test.
            mActiveTaskCount++;
        }

        @Override
        protected Void doInBackground(ImageRequest... requests) {
            for (ImageRequest r : requests) {
                if (r.execute())
                    publishProgress(r);
            }
            return null;
        }

        @Override
        protected void onProgressUpdate(ImageRequest... requests) {
            for (ImageRequest request : requests) {
                request.publishResult();
            }
        }

        @Override
        protected void onPostExecute(Void nothing) {
            // Nothing else restarts pending requests, so freeing the slot here is what drains the
            // queue.
            mActiveTaskCount--;
            flushRequests();
        }
    }
}
