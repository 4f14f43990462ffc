/*
 * Sets up Glide's memory and disk caches and gives static helpers to clear them from any thread.
 * applyOptions installs a capped LRU memory cache and a disk cache factory that defers to
 * getDiskCache. getDiskCache lazily builds one shared DiskCache, preferring a 500 MB cache at an
 * external path and falling back to a 200 MB internal one. Disk clearing is moved off the main
 * thread onto one lazily started HandlerThread, while memory clearing is moved onto the main
 * thread.
 */
package ru.truba.touchgallery.integration;

import android.content.Context;
import android.os.Environment;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;

import com.bumptech.glide.Glide;
import com.bumptech.glide.GlideBuilder;
import com.bumptech.glide.load.engine.cache.DiskCache;
import com.bumptech.glide.load.engine.cache.DiskLruCacheFactory;
import com.bumptech.glide.load.engine.cache.InternalCacheDiskCacheFactory;
import com.bumptech.glide.load.engine.cache.LruResourceCache;
import com.bumptech.glide.load.engine.cache.MemorySizeCalculator;
import com.bumptech.glide.module.GlideModule;
import com.bumptech.glide.request.target.ViewTarget;
import com.galvonex.ui.common.R;
import com.galvonex.utils.PathUtils;

import ru.truba.touchgallery.loader.ImageLoader;

public class GlideConfiguration implements GlideModule {

    /**
     * Started at most once, by the first disk clear called on the main thread, which is also when
     * handler is assigned.
     */
    private static HandlerThread clearCacheThread = new HandlerThread("ClearGlideCacheThread");
    private static Handler handler = null;
    private static volatile DiskCache diskCache;

    public static void setCacheRoot(String cacheRootDir) {
        GalleryLoaderConfig.setCacheRoot(cacheRootDir);
    }

    public static void bindLoader(String urlPrefix, ImageLoader loader){
        GalleryLoaderConfig.bindLoader(urlPrefix, loader);
    }

    private static boolean isExternalStorageMounted() {
        return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
    }

    /**
     * Synchronized with a volatile field so that Glide and callers racing here still share one
     * instance.
     */
    public synchronized static DiskCache getDiskCache(Context context) {
        if (diskCache == null) {
            diskCache = createDiskCache(context);
        }
        return diskCache;
    }

    /**
     * An unmounted external store, or a null build from the external factory, both lead to the
     * internal app cache capped at 200 MB.
     */
    private static final synchronized DiskCache createDiskCache(Context context) {
        if (isExternalStorageMounted()) {

            String path = PathUtils.getGlideCacheDir();

            DiskCache factory = new DiskLruCacheFactory(path, 500 * 1024 * 1024).build();
            if (factory != null)
                return factory;
            else
                return new InternalCacheDiskCacheFactory(context, 200 * 1024 * 1024).build();
        } else {
            return new InternalCacheDiskCacheFactory(context, 200 * 1024 * 1024).build();
        }
    }

    public static boolean clearDiskCache(final Context context) {
        try {

            // Glide rejects disk clearing on the main thread, so it is posted; true then means
            // only that the work was queued.
            if (Looper.myLooper() == Looper.getMainLooper()) {
                // getLooper blocks until the new thread's looper exists, so the handler is ready
                // before posting.
                if (!clearCacheThread.isAlive()) {
                    clearCacheThread.start();
                    handler = new Handler(clearCacheThread.getLooper());
                }
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        Glide.get(context).clearDiskCache();
                    }
                });
                return true;
            } else {
                Glide.get(context).clearDiskCache();
                return true;
            }

        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    public static boolean clearMemoryCache(final Context context) {

        try {
            // Glide requires memory clearing on the main thread; true is returned only when it
            // runs here directly, while the posted path and exceptions both return false.
            if (Looper.myLooper() == Looper.getMainLooper()) {
                Glide.get(context).clearMemory();
                return true;
            } else {
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        Glide.get(context).clearMemory();
                    }
                });
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    @Override
    public void applyOptions(final Context context, GlideBuilder builder) {

        // One eighth of the heap, capped at 25 MB: a 128 MB heap gives 16 MB, a 512 MB heap gives
        // 64 MB, which is cut to 25 MB; a cast that wraps negative is also reset to 25 MB.
        int diskCacheSize = (int) (Runtime.getRuntime().maxMemory() / 8);

        if (diskCacheSize <= 0 || diskCacheSize >= 25 * 1024 * 1024) {
            diskCacheSize = 25 * 1024 * 1024;
        }

        //memory cache
        MemorySizeCalculator calculator = new MemorySizeCalculator(context);
        calculator.getMemoryCacheSize();
        calculator.getBitmapPoolSize();

        // 内存缓存大小最大设定为 25M
        builder.setMemoryCache(new LruResourceCache(diskCacheSize)); //设置内存缓存大小最大值


        // Each build returns the same shared instance, so the size used is the one chosen in
        // createDiskCache.
        builder.setDiskCache(new DiskCache.Factory() { //设置硬盘缓存大小最大值 500M。
            @Override
            public DiskCache build() {
                return getDiskCache(context);
            }
        });

        // Glide stores its view tags under a dedicated resource id
        ViewTarget.setTagId(R.id.glide_tag_id);
    }

    /**
     * Nothing is registered, so Glide keeps its default components.
     */
    @Override
    public void registerComponents(Context context, Glide glide) {
    }
}
