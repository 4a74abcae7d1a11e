/*
 * Loads images into Weex image views with Glide. setImage first checks the view and url. If the
 * view has no size yet, it also registers a one-shot layout listener that retries later. It then
 * builds a Runnable, which it runs directly on the main thread or posts to the Weex UI thread.
 * Inside, a base64 data URI is decoded to bytes and any other url becomes a GlideUrl. Each path
 * picks rounded-corner options, an optional placeholder thumbnail and a decode format from
 * pickDecodeFormat, then reports the outcome to the strategy's image listener.
 */
package tech.belnevex.core.weexsupport.image;

import android.app.ActivityManager;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Looper;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Base64;
import android.view.ViewTreeObserver;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.DecodeFormat;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.load.model.GlideUrl;
import com.bumptech.glide.load.model.LazyHeaders;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;
import com.taobao.weex.WXSDKManager;
import com.taobao.weex.adapter.IWXImgLoaderAdapter;
import com.taobao.weex.common.WXImageStrategy;
import com.taobao.weex.dom.WXImageQuality;
import com.taobao.weex.ui.view.WXImageView;

import tech.belnevex.core.Engine;
import tech.belnevex.core.utils.MADPLogger;

/**
 * 自定义Image Adapter
 */
@SuppressWarnings("unused")
public class ImageHttpsAdapter implements IWXImgLoaderAdapter {

    /**
     * Log tag for the success logs. The failure logs call the single-argument logger, so there it
     * is glued onto the front of the message text instead.
     */
    private static final String TAG = "ImageHttpsAdapter";

    /**
     * Entry point called by Weex for each image. It returns nothing; the actual load happens
     * asynchronously inside Glide, and completion is signalled only through
     * strategy.getImageListener(). The quality argument is not read anywhere in this method.
     */
    @Override
    public void setImage(final String url, final ImageView view, WXImageQuality quality, final WXImageStrategy strategy) {
        MADPLogger.d(TAG, "setImage: url = [" + url +
                "], view.getHeight() = [" + view.getHeight() +
                "], view.getWidth() = [" + view.getWidth() + "]");
        // Without layout params the Runnable could not read the declared width and height, so
        // loading is abandoned silently here with no listener callback.
        if (view == null || view.getLayoutParams() == null) {
            return;
        }
        // An empty or null url also ends the call without notifying the strategy's listener, so
        // callers see no finish event for it.
        if (TextUtils.isEmpty(url)) {
            return;
        }
        // A view that has not been measured yet gets a global layout listener that calls setImage
        // again once it has a real size. Execution still falls through to build and run the
        // Runnable below for this call. That Runnable stops early only when the layout params
        // themselves are not positive.
        if (view.getHeight() == 0 || view.getWidth() == 0) {
            view.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    MADPLogger.d(TAG, "imageView.onGlobalLayout:: url = [" + url + "]");
                    MADPLogger.d(TAG, "imageView.onGlobalLayout:: image.h = [" + view.getHeight() + "] ,image.w = [" + view.getWidth() + "]");
                    // Layout callbacks can fire many times. The listener acts only once both
                    // measured sides are non-zero, and then removes itself so the retry happens
                    // exactly once. The nested setImage call sees a non-zero size and does not
                    // register another listener.
                    if (view.getHeight() != 0 && view.getWidth() != 0) {
                        setImage(url, view, quality, strategy);
                        view.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    }
                }
            });
        }
        // All Glide work is wrapped here so it can be run on the main thread, which Glide requires
        // for into(view). The dispatch to that thread happens at the end of setImage.
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                // A protocol-relative url, one starting with two slashes, gets the https: scheme
                // added so Uri.parse and GlideUrl see a complete url. Any other form is used
                // unchanged.
                String fullUrl = url;
                if (fullUrl.startsWith("//")) {
                    fullUrl = "https:" + url;
                }
                // Layout param sizes of zero or below stop the load. This covers MATCH_PARENT (-1)
                // and WRAP_CONTENT (-2) as well as zero, so only views with explicit positive
                // pixel sizes are loaded.
                if (view.getLayoutParams().width <= 0 || view.getLayoutParams().height <= 0) {
                    return;
                }
                // The request manager is bound to the view's context, so Glide ties these requests
                // to that context's lifecycle.
                RequestManager requestManager = Glide.with(view.getContext());
                // Stays null unless a positive border radius is found. Null versus non-null
                // selects between the rounded and plain request branches below.
                RequestOptions options = null;
                //圆角处理
                if (view instanceof WXImageView && ((WXImageView) view).getComponent() != null && ((WXImageView) view).getComponent().getStyles().containsKey("borderRadius")) {
                    // Reached only for a WXImageView whose component styles contain a borderRadius
                    // key.
                    final float borderRadius = ((WXImageView) view).getComponent().getStyles().getBorderRadius();
                    // A radius of zero or less leaves options null, so the image is loaded without
                    // rounding.
                    if (borderRadius > 0) {
                        // The float radius is truncated to whole pixels, for example 8.7 becomes
                        // 8. Hardware bitmaps are disallowed on these options, and the network
                        // branch reuses the same options.
                        options = RequestOptions.bitmapTransform(new RoundedCorners((int) (borderRadius))).disallowHardwareConfig();
                    }
                }

                // Only these five data URI prefixes take the in-memory bytes path. Any other value
                // goes to the network branch as a GlideUrl, including data URIs for other image
                // types.
                if (url.startsWith("data:image/png;base64,")
                        || url.startsWith("data:image/jpg;base64,")
                        || url.startsWith("data:image/jpeg;base64,")
                        || url.startsWith("data:image/gif;base64,")
                        || url.startsWith("data:image/*;base64,")) {
                    // Java's split drops trailing empty strings. So a bare prefix such as
                    // "data:image/png;base64," yields a single element and falls to the error log
                    // below instead of decoding nothing.
                    String[] base64Parts = url.split(",");
                    if (base64Parts.length > 1) {
                        // Only the text between the first and second comma is decoded. NO_WRAP is
                        // the flag for base64 that contains no line breaks.
                        byte[] imgBytes = Base64.decode(url.split(",")[1], Base64.NO_WRAP);

                        // The bytes path has four variants: rounded or plain, each with or without
                        // a placeholder. The rounded variants apply only the rounding options,
                        // without a decode format choice.
                        if (options != null) {
                            if (!TextUtils.isEmpty(strategy.placeHolder)) {
                                // The placeholder string is loaded as its own request and attached
                                // as a thumbnail, so it can show while the decoded bytes are being
                                // loaded.
                                RequestBuilder<Drawable> placeholder = requestManager
                                        .load(strategy.placeHolder);
                                requestManager
                                        .load(imgBytes)
                                        .apply(options)
                                        .listener(new RequestListener() {
                                            // The listener is a raw RequestListener, so the
                                            // resource arrives as Object. It is cast to Drawable
                                            // and handed to the typed helper below.
                                            @Override
                                            public boolean onResourceReady(Object resource, Object model, Target target, DataSource dataSource, boolean isFirstResource) {
                                                return onLoadSuccess((Drawable) resource, model, target, dataSource, isFirstResource);
                                            }

                                            @Override
                                            public boolean onLoadFailed(@Nullable GlideException e, Object model, Target target, boolean isFirstResource) {
                                                // This failure log concatenates TAG into the message
                                                // and uses the logger's single-argument form.
                                                MADPLogger.d(TAG + "glide load image failed:" + "e = [" + e + "], o = [" + model + "], target = [" + target + "], b = [" + isFirstResource + "]");
                                                // The image listener is optional on the strategy.
                                                // When present it receives the original url, not the
                                                // scheme-completed one, along with the view.
                                                if (strategy.getImageListener() != null) {
                                                    strategy.getImageListener().onImageFinish(url, view, true, null);
                                                }
                                                // Returning false means the listener has not
                                                // consumed the failure, so Glide still runs its
                                                // normal failure handling on the target.
                                                return false;
                                            }

                                            // Helper local to this anonymous listener, not an
                                            // override. It is reached only through onResourceReady
                                            // above.
                                            public boolean onLoadSuccess(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                                                MADPLogger.d(TAG, "glide load image success:" + "drawable = [" + resource + "], o = [" + model + "], target = [" + target + "], dataSource = [" + dataSource + "], b = [" + isFirstResource + "]");
                                                if (strategy.getImageListener() != null) {
                                                    strategy.getImageListener().onImageFinish(url, view, false, null);
                                                }
                                                // Returning false lets Glide go on to place the
                                                // drawable into the ImageView. Returning true would
                                                // leave the view unchanged.
                                                return false;
                                            }
                                        })
                                        .thumbnail(placeholder)
                                        .into(view);
                            } else {
                                // Same as the branch above but without a thumbnail, used when the
                                // strategy has no placeholder.
                                requestManager
                                        .load(imgBytes)
                                        .apply(options)
                                        .listener(new RequestListener() {
                                            @Override
                                            public boolean onResourceReady(Object resource, Object model, Target target, DataSource dataSource, boolean isFirstResource) {
                                                return onLoadSuccess((Drawable) resource, model, target, dataSource, isFirstResource);
                                            }

                                            @Override
                                            public boolean onLoadFailed(@Nullable GlideException e, Object model, Target target, boolean isFirstResource) {
                                                MADPLogger.d(TAG + "glide load image failed:" + "e = [" + e + "], o = [" + model + "], target = [" + target + "], b = [" + isFirstResource + "]");
                                                if (strategy.getImageListener() != null) {
                                                    strategy.getImageListener().onImageFinish(url, view, true, null);
                                                }
                                                return false;
                                            }

                                            public boolean onLoadSuccess(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                                                MADPLogger.d(TAG, "glide load image success:" + "drawable = [" + resource + "], o = [" + model + "], target = [" + target + "], dataSource = [" + dataSource + "], b = [" + isFirstResource + "]");
                                                if (strategy.getImageListener() != null) {
                                                    strategy.getImageListener().onImageFinish(url, view, false, null);
                                                }
                                                return false;
                                            }
                                        })
                                        .into(view);
                            }
                        } else {
                            // Plain byte loads, with no rounding, still receive a decode format
                            // chosen from current memory state and have hardware bitmaps disabled.
                            if (!TextUtils.isEmpty(strategy.placeHolder)) {
                                RequestBuilder<Drawable> placeholder = requestManager
                                        .load(strategy.placeHolder);
                                // formatOf builds fresh options carrying the format from
                                // pickDecodeFormat, so each call rechecks the device's low-memory
                                // flag.
                                requestManager
                                        .load(imgBytes)
                                        .apply(RequestOptions.formatOf(pickDecodeFormat(view.getContext())).disallowHardwareConfig())
                                        .listener(new RequestListener() {
                                            @Override
                                            public boolean onResourceReady(Object resource, Object model, Target target, DataSource dataSource, boolean isFirstResource) {
                                                return onLoadSuccess((Drawable) resource, model, target, dataSource, isFirstResource);
                                            }

                                            @Override
                                            public boolean onLoadFailed(@Nullable GlideException e, Object model, Target target, boolean isFirstResource) {
                                                MADPLogger.d(TAG + "glide load image failed:" + "e = [" + e + "], o = [" + model + "], target = [" + target + "], b = [" + isFirstResource + "]");
                                                if (strategy.getImageListener() != null) {
                                                    strategy.getImageListener().onImageFinish(url, view, true, null);
                                                }
                                                return false;
                                            }

                                            public boolean onLoadSuccess(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                                                MADPLogger.d(TAG, "glide load image success:" + "drawable = [" + resource + "], o = [" + model + "], target = [" + target + "], dataSource = [" + dataSource + "], b = [" + isFirstResource + "]");
                                                if (strategy.getImageListener() != null) {
                                                    strategy.getImageListener().onImageFinish(url, view, false, null);
                                                }
                                                return false;
                                            }
                                        }).thumbnail(placeholder)
                                        .into(view);
                            } else {
                                // Plain byte load without a placeholder. The callbacks behave the
                                // same as in the other three byte variants.
                                requestManager
                                        .load(imgBytes)
                                        .apply(RequestOptions.formatOf(pickDecodeFormat(view.getContext())).disallowHardwareConfig())
                                        .listener(new RequestListener() {
                                            @Override
                                            public boolean onResourceReady(Object resource, Object model, Target target, DataSource dataSource, boolean isFirstResource) {
                                                return onLoadSuccess((Drawable) resource, model, target, dataSource, isFirstResource);
                                            }

                                            @Override
                                            public boolean onLoadFailed(@Nullable GlideException e, Object model, Target target, boolean isFirstResource) {
                                                MADPLogger.d(TAG + "glide load image failed:" + "e = [" + e + "], o = [" + model + "], target = [" + target + "], b = [" + isFirstResource + "]");
                                                if (strategy.getImageListener() != null) {
                                                    strategy.getImageListener().onImageFinish(url, view, true, null);
                                                }
                                                return false;
                                            }

                                            public boolean onLoadSuccess(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                                                MADPLogger.d(TAG, "glide load image success:" + "drawable = [" + resource + "], o = [" + model + "], target = [" + target + "], dataSource = [" + dataSource + "], b = [" + isFirstResource + "]");
                                                if (strategy.getImageListener() != null) {
                                                    strategy.getImageListener().onImageFinish(url, view, false, null);
                                                }
                                                return false;
                                            }
                                        })
                                        .into(view);
                            }
                        }
                    } else {
                        // Reached when nothing follows the comma. No listener callback is made in
                        // this case, so the view keeps whatever it showed before.
                        MADPLogger.e("setImage: base64 img may be a null value");
                    }
                } else {
                    // The local auth token goes only to this device's own services, never to an
                    // outside image host.
                    LazyHeaders.Builder headers = new LazyHeaders.Builder();
                    // The host comes from the scheme-completed url, and getHost excludes any port,
                    // so a loopback host with a port still matches. The equals checks are exact,
                    // so a host that merely contains "localhost" does not get the header.
                    String host = Uri.parse(fullUrl).getHost();
                    if ("127.0.0.1".equals(host) || "localhost".equals(host)) {
                        headers.addHeader("X-AuthToken-Local", Engine.getAuthToken());
                    }
                    // GlideUrl carries the headers to the fetcher. Its cache key is the url
                    // string, so headers do not change which cache entry a url maps to.
                    GlideUrl glideUrl = new GlideUrl(fullUrl, headers.build());

                    // Network loads also have four variants: rounded or plain, each with or
                    // without a placeholder thumbnail.
                    if (options != null) {
                        if (!TextUtils.isEmpty(strategy.placeHolder)) {
                            RequestBuilder<Drawable> placeholder = requestManager
                                    .load(strategy.placeHolder);
                            // Rounded network loads extend the rounding options with memory
                            // caching kept on, DiskCacheStrategy.ALL and the decode format. ALL
                            // keeps both the fetched data and the transformed result on disk.
                            requestManager
                                    .load(glideUrl)
                                    .apply(options.skipMemoryCache(false)
                                            .diskCacheStrategy(DiskCacheStrategy.ALL)
                                            .format(pickDecodeFormat(view.getContext())))
                                    .listener(new RequestListener() {
                                        @Override
                                        public boolean onResourceReady(Object resource, Object model, Target target, DataSource dataSource, boolean isFirstResource) {
                                            return onLoadSuccess((Drawable) resource, model, target, dataSource, isFirstResource);
                                        }

                                        @Override
                                        public boolean onLoadFailed(@Nullable GlideException e, Object model, Target target, boolean isFirstResource) {
                                            MADPLogger.d(TAG + "glide load image failed:" + "e = [" + e + "], o = [" + model + "], target = [" + target + "], b = [" + isFirstResource + "]");
                                            if (strategy.getImageListener() != null) {
                                                strategy.getImageListener().onImageFinish(url, view, true, null);
                                            }
                                            // False hands the failure back to Glide's default
                                            // handling, after the strategy listener has been told.
                                            return false;
                                        }

                                        public boolean onLoadSuccess(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                                            MADPLogger.d(TAG, "glide load image success:" + "drawable = [" + resource + "], o = [" + model + "], target = [" + target + "], dataSource = [" + dataSource + "], b = [" + isFirstResource + "]");
                                            if (strategy.getImageListener() != null) {
                                                strategy.getImageListener().onImageFinish(url, view, false, null);
                                            }
                                            return false;
                                        }
                                    })
                                    .thumbnail(placeholder)
                                    .into(view);
                        } else {
                            // Rounded network load without a placeholder. The options, caching and
                            // callbacks are the same as the thumbnail variant above.
                            requestManager
                                    .load(glideUrl)
                                    .apply(options.skipMemoryCache(false)
                                            .diskCacheStrategy(DiskCacheStrategy.ALL)
                                            .format(pickDecodeFormat(view.getContext())))
                                    .listener(new RequestListener() {
                                        @Override
                                        public boolean onResourceReady(Object resource, Object model, Target target, DataSource dataSource, boolean isFirstResource) {
                                            return onLoadSuccess((Drawable) resource, model, target, dataSource, isFirstResource);
                                        }

                                        @Override
                                        public boolean onLoadFailed(@Nullable GlideException e, Object model, Target target, boolean isFirstResource) {
                                            MADPLogger.d(TAG + "glide load image failed:" + "e = [" + e + "], o = [" + model + "], target = [" + target + "], b = [" + isFirstResource + "]");
                                            if (strategy.getImageListener() != null) {
                                                strategy.getImageListener().onImageFinish(url, view, true, null);
                                            }
                                            return false;
                                        }

                                        public boolean onLoadSuccess(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                                            MADPLogger.d(TAG, "glide load image success:" + "drawable = [" + resource + "], o = [" + model + "], target = [" + target + "], dataSource = [" + dataSource + "], b = [" + isFirstResource + "]");
                                            if (strategy.getImageListener() != null) {
                                                strategy.getImageListener().onImageFinish(url, view, false, null);
                                            }
                                            return false;
                                        }
                                    })
                                    .into(view);
                        }
                    } else {
                        // Plain network load with a placeholder, which also logs the placeholder
                        // name at error level.
                        if (!TextUtils.isEmpty(strategy.placeHolder)) {
                            RequestBuilder<Drawable> placeholder = requestManager
                                    .load(strategy.placeHolder);
                            MADPLogger.e("placeholder name = " + strategy.placeHolder);

                            // The builder is created first and the options are assembled
                            // separately here. Because options is null in this branch, these are
                            // fresh options rather than the rounding ones.
                            RequestBuilder<Drawable> load = requestManager.load(glideUrl);
                            // Memory caching stays enabled and ALL disk caching stores both the
                            // source and the decoded result for later loads of the same url.
                            RequestOptions requestOptions = RequestOptions.skipMemoryCacheOf(false).diskCacheStrategy(DiskCacheStrategy.ALL);
                            // Unlike the rounded network path, disallowHardwareConfig is added
                            // explicitly here, since there are no rounding options to carry it.
                            load.apply(requestOptions.format(pickDecodeFormat(view.getContext())).disallowHardwareConfig())
                                    .listener(new RequestListener() {
                                        @Override
                                        public boolean onResourceReady(Object resource, Object model, Target target, DataSource dataSource, boolean isFirstResource) {
                                            return onLoadSuccess((Drawable) resource, model, target, dataSource, isFirstResource);
                                        }

                                        @Override
                                        public boolean onLoadFailed(@Nullable GlideException e, Object model, Target target, boolean isFirstResource) {
                                            MADPLogger.d(TAG + "glide load image failed:" + "e = [" + e + "], o = [" + model + "], target = [" + target + "], b = [" + isFirstResource + "]");
                                            if (strategy.getImageListener() != null) {
                                                strategy.getImageListener().onImageFinish(url, view, true, null);
                                            }
                                            return false;
                                        }

                                        public boolean onLoadSuccess(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                                            MADPLogger.d(TAG, "glide load image success:" + "drawable = [" + resource + "], o = [" + model + "], target = [" + target + "], dataSource = [" + dataSource + "], b = [" + isFirstResource + "]");
                                            if (strategy.getImageListener() != null) {
                                                strategy.getImageListener().onImageFinish(url, view, false, null);
                                            }
                                            return false;
                                        }
                                    }).thumbnail(placeholder)
                                    .into(view);
                        } else {
                            // The final variant: plain network load with no placeholder, using the
                            // same caching and format choices as the placeholder variant.
                            RequestBuilder<Drawable> load = requestManager.load(glideUrl);
                            RequestOptions requestOptions = RequestOptions.skipMemoryCacheOf(false).diskCacheStrategy(DiskCacheStrategy.ALL);
                            load.apply(requestOptions.format(pickDecodeFormat(view.getContext())).disallowHardwareConfig())
                                    .listener(new RequestListener() {
                                        @Override
                                        public boolean onResourceReady(Object resource, Object model, Target target, DataSource dataSource, boolean isFirstResource) {
                                            return onLoadSuccess((Drawable) resource, model, target, dataSource, isFirstResource);
                                        }

                                        @Override
                                        public boolean onLoadFailed(@Nullable GlideException e, Object model, Target target, boolean isFirstResource) {
                                            MADPLogger.d(TAG + "glide load image failed:" + "e = [" + e + "], o = [" + model + "], target = [" + target + "], b = [" + isFirstResource + "]");
                                            if (strategy.getImageListener() != null) {
                                                strategy.getImageListener().onImageFinish(url, view, true, null);
                                            }
                                            return false;
                                        }

                                        public boolean onLoadSuccess(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                                            MADPLogger.d(TAG, "glide load image success:" + "drawable = [" + resource + "], o = [" + model + "], target = [" + target + "], dataSource = [" + dataSource + "], b = [" + isFirstResource + "]");
                                            if (strategy.getImageListener() != null) {
                                                strategy.getImageListener().onImageFinish(url, view, false, null);
                                            }
                                            return false;
                                        }
                                    }).into(view);
                        }
                    }
                }
            }
        };

        // Comparing the current thread with the main looper's thread decides whether the Runnable
        // can run now.
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            // On the main thread the load starts synchronously, before setImage returns.
            runnable.run();
        } else {
            // From any other thread the Runnable is posted to the Weex UI thread with zero delay,
            // so the load starts after setImage has already returned.
            WXSDKManager.getInstance().postOnUiThread(runnable, 0);
        }
    }

    //通过内存情况得到合适的 Format : RGB_565 不支持透明度通道
    private DecodeFormat pickDecodeFormat(Context ctx) {
        // ARGB_8888 is the default. It also stays in force when the ActivityManager service is
        // unavailable.
        DecodeFormat format = DecodeFormat.PREFER_ARGB_8888;
        // The system activity service supplies the device memory snapshot used to pick the format.
        ActivityManager activityManager =
                (ActivityManager) ctx.getSystemService(Context.ACTIVITY_SERVICE);
        if (activityManager != null) {
            ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
            // getMemoryInfo fills the MemoryInfo object in place. Only its lowMemory flag is read
            // here.
            activityManager.getMemoryInfo(mi);
            // When the system reports low memory, RGB_565 halves pixel memory at the cost of
            // transparency. For example, a 1000x1000 image takes about 2 MB instead of 4 MB (2
            // versus 4 bytes per pixel).
            if (mi.lowMemory) {
                format = DecodeFormat.PREFER_RGB_565;
            } else {
                format = DecodeFormat.PREFER_ARGB_8888;
            }
        }
        // The result is a preference passed to Glide through format or formatOf. It is
        // re-evaluated on every load, so a later call can pick a different format as memory
        // conditions change.
        return format;
    }
}
