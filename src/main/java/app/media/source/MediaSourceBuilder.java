/*
 * Builds player media sources and the data-source factories that supply their bytes, and keeps no
 * state because every method is static. buildMediaSource reads the item's stream type and wraps
 * its URI and key id in a player MediaItem. It sends types 2, 1 and 0 to HLS, SmoothStreaming and
 * DASH factories loaded by reflection, sends types 3 to 10 to the progressive path, and throws for
 * any other value. The progressive path configures an extractors factory, then clips the source
 * and finally loops it according to the item's settings. The other methods build HTTP, OkHttp and
 * cache-backed DataSource.Factory objects that can be passed in as the factory argument.
 */
package app.media.source;

import androidx.annotation.NonNull;

import com.oplus.tbl.exoplayer2.C;
import com.oplus.tbl.exoplayer2.source.ClippingMediaSource;
import com.oplus.tbl.exoplayer2.source.LoopingMediaSource;
import com.oplus.tbl.exoplayer2.source.MediaSource;
import com.oplus.tbl.exoplayer2.source.ProgressiveMediaSource;
import com.oplus.tbl.exoplayer2.upstream.DataSource;
import com.oplus.tbl.exoplayer2.upstream.DefaultHttpDataSource;
import com.oplus.tbl.exoplayer2.upstream.FileDataSource;
import com.oplus.tbl.exoplayer2.upstream.HttpDataSource;
import com.oplus.tbl.exoplayer2.upstream.cache.Cache;
import com.oplus.tbl.exoplayer2.upstream.cache.CacheDataSink;
import com.oplus.tbl.exoplayer2.upstream.cache.CacheDataSource;

import java.lang.reflect.Constructor;

import app.media.MediaItem;

import app.config.Globals;

import app.extractor.DefaultExtractorsFactory;

import app.util2.FormatUtil;
import app.log.Logger;

import com.oplus.tbl.exoplayer2.source.MediaSourceFactory;

import transfer.TransferListener;

import util.MediaSourceUtil;

import media.datasource.OkHttpDataSourceFactory;

import media.datasource.OkHttpDataSource;

import okhttp3.CacheControl;
import okhttp3.Call;

public class MediaSourceBuilder {

    /**
     * Chains setters on an OkHttpDataSource.Factory built around the given client; the
     * three-argument overload further down calls this with a null listener.
     */
    public static HttpDataSource.Factory createOkHttpDataSourceFactory(String userAgent, Call.Factory okHttpClient, CacheControl cacheControl, TransferListener listener) {
        return new OkHttpDataSource.Factory(okHttpClient)
                .setUserAgent(userAgent)
                .setTransferListener(listener)
                .setCacheControl(cacheControl);
    }

    public static MediaSource createHlsMediaSource(@NonNull DataSource.Factory factory, @NonNull com.oplus.tbl.exoplayer2.MediaItem mediaItem) {
        try {
            // The HLS factory is looked up by name, so there is no compile-time reference to that
            // module; the class must be a MediaSourceFactory with a constructor taking a
            // DataSource.Factory.
            Constructor<? extends MediaSourceFactory> constructor = Class.forName("com.oplus.tbl.exoplayer2.source.hls.HlsMediaSource$Factory")
                    .asSubclass(MediaSourceFactory.class)
                    .getConstructor(DataSource.Factory.class);
            // Any failure in the lookup, the construction or createMediaSource lands in the catch
            // and yields null, which buildMediaSource then checks along with its HLS error
            // message.
            return constructor.newInstance(factory).createMediaSource(mediaItem);
        } catch (Exception e) {
            // Expected if the app was built without the hls module.
            return null;
        }
    }

    public static MediaSource createProgressiveMediaSource(@NonNull DataSource.Factory factory, @NonNull com.oplus.tbl.exoplayer2.MediaItem mediaItem, @NonNull MediaItem media, int extractorMode, int timestampSearchBytes) {
        // createExtractorsFactory may swap the mode to 3 before the TS and FLV options below are
        // applied to the factory.
        DefaultExtractorsFactory defaultExtractorsFactory = createExtractorsFactory(media, extractorMode);
        defaultExtractorsFactory.setTsFlags(8);
        // timestampSearchBytes comes straight from the caller of buildMediaSource, unchanged.
        defaultExtractorsFactory.setTsTimestampSearchBytes(timestampSearchBytes);
        // The default is 1024 * 1024 = 1,048,576 bytes; FLV lowers it to 100 * 1024 = 102,400
        // bytes.
        int continueLoadingCheckIntervalBytes = 1024 * 1024;
        // Only FLV items get the extra extractor flag and the smaller interval, which is 1,048,576
        // / 102,400, about ten times more frequent loading checks.
        if (media.isFlv()) {
            defaultExtractorsFactory.setFlvFlags(1);
            // FLV 使用更小的加载检查间隔
            continueLoadingCheckIntervalBytes = 100 * 1024;
        }
        MediaSource mediaSource = new ProgressiveMediaSource.Factory(factory, defaultExtractorsFactory)
                .setContinueLoadingCheckIntervalBytes(continueLoadingCheckIntervalBytes)
                .createMediaSource(mediaItem);
        // Clipping happens before looping, so each repetition plays only the clipped range; with
        // no clip and a type of 0 or less, the progressive source is returned as built.
        return wrapWithRepeat(media, clipMediaSource(media, mediaSource));
    }

    /**
     * 构建相应类型的媒体源
     */
    public static MediaSource buildMediaSource(@NonNull DataSource.Factory factory, @NonNull MediaItem media, int extractorMode, int timestampSearchBytes) {
        // The stream type alone picks the branch below; the item's URI or extension is not
        // consulted here.
        final int contentType = media.getStreamType();
        Logger.info("TBLSourceManager", "buildMediaSource: Url infer content type is " + contentType);

        // One fresh player MediaItem carrying the item's URI and key id is built here and shared
        // by every branch.
        com.oplus.tbl.exoplayer2.MediaItem mediaItem = new com.oplus.tbl.exoplayer2.MediaItem.Builder()
                .setUri(media.getUri())
                .setMediaId(media.getKeyId()) // keyId 作为媒体的唯一标识
                .build();
        MediaSource mediaSource;
        String errorTips;
        // The streaming branches return null when their module class cannot be loaded, while
        // unknown types throw here before ever reaching the null check.
        switch (contentType) {
            case 2:
                mediaSource = createHlsMediaSource(factory, mediaItem);
                errorTips = "No suitable media source found for hls content type.";
                break;
            case 1:
                mediaSource = createSmoothStreamingMediaSource(factory, mediaItem);
                errorTips = "No suitable media source found for smoothstreaming content type.";
                break;
            case 0:
                mediaSource = createDashMediaSource(factory, mediaItem);
                errorTips = "No suitable media source found for dash content type.";
                break;
            case 3:
            case 4:
            case 5:
            case 6:
            case 7:
            case 8:
            case 9:
            case 10:
                mediaSource = createProgressiveMediaSource(factory, mediaItem, media, extractorMode, timestampSearchBytes);
                errorTips = "No suitable media source found for progressive content type.";
                break;
            default:
                throw new UnsupportedOperationException("Unsupported type: " + contentType);
        }
        // A null source from any branch reaches this check together with that branch's message.
        return MediaSourceUtil.checkNotNull(mediaSource, errorTips);
    }

    /**
     * The item's type is used as the loop count, so a value of 3 wraps the source in a
     * LoopingMediaSource of three plays; 0 or a negative value returns it unwrapped.
     */
    public static MediaSource wrapWithRepeat(@NonNull MediaItem media, MediaSource mediaSource) {
        // 检查配置的重复播放次数, 大于0才处理
        return media.getType() > 0 ? new LoopingMediaSource(mediaSource, media.getType()) : mediaSource;
    }

    /**
     * 设置视音频播放区间(通过裁剪实现)
     */
    public static MediaSource clipMediaSource(@NonNull MediaItem media, MediaSource mediaSource) {
        // The source stays unclipped only when start is 0 and duration is Long.MIN_VALUE; start
        // 5000 with duration Long.MIN_VALUE is still clipped. Both values pass through C.OooO0Oo
        // before reaching ClippingMediaSource.
        return (0 == media.getStartPosition() && media.getDuration() == Long.MIN_VALUE)
                ? mediaSource
                : new ClippingMediaSource(mediaSource, C.OooO0Oo(media.getStartPosition()), C.OooO0Oo(media.getDuration()));
    }

    /**
     * 创建默认的 HTTP 数据源工厂(使用 DefaultHttpDataSource)
     *
     * @param userAgent User-Agent
     */
    public static HttpDataSource.Factory createHttpDataSourceFactory(String userAgent) {
        // Delegates with a null transfer listener.
        return createHttpDataSourceFactoryWithListener(userAgent, null);
    }

    /**
     * 创建支持缓存的数据源工厂
     */
    public static DataSource.Factory createCacheDataSourceFactory(DataSource.Factory httpFactory, Cache cache, CacheDataSource.EventListener eventListener) {
        // One cache instance backs both reads and writes; on a miss, data comes from httpFactory
        // and is written through the sink in fragments sized by Globals.getMaxCacheFileSize().
        return new CacheDataSource.Factory()
                .setCache(cache) // 设置缓存实例
                // 设置上游数据源工厂, 当缓存和本地磁盘中没找到文件时，将通过此数据源请求远程资源，它可以设置为 OkHttpDataSource, DefaultHttpDataSource, FtpDataSource 等
                // 这里接收外部传入的工厂
                .setUpstreamDataSourceFactory(httpFactory)
                // 设置缓存读取工厂，当本地缓存中可以读取到此源数据时，从缓存中读取这个数据源的数据, FileDataSource 表示磁盘缓存。
                .setCacheReadDataSourceFactory(new FileDataSource.Factory())
                .setCacheWriteDataSinkFactory(new CacheDataSink.Factory() // 设置缓存写入工厂，当从上游源中读取到数据时将数据写入缓存，CacheDataSink 表示磁盘缓存
                        .setCache(cache) // 设置缓存实例
                        .setFragmentSize(Globals.getMaxCacheFileSize())) // 设置缓存分片大小, 对于较大的文件，有必要在写入数据时将其分开。 截断可确保一个文件不占缓存的大部分
                .setFlags(CacheDataSource.FLAG_IGNORE_CACHE_ON_ERROR) // 设置标志位，此处设为读取缓存出现异常时忽略缓存并直接从上游源读取
                .setEventListener(eventListener);
    }

    /**
     * 创建一个带传输监听器的 DefaultHttpDataSource.Factory 数据源工厂
     */
    public static HttpDataSource.Factory createHttpDataSourceFactoryWithListener(String userAgent, TransferListener listener) {
        // createHttpDataSourceFactory reaches this with a null listener; unlike the OkHttp
        // variants, no cache control is set here.
        return new DefaultHttpDataSource.Factory()
                .setUserAgent(userAgent) // 设置 User-Agent，有些服务器需要通过它进行一些行为的调整
                .setTransferListener(listener); // 设置数据传输事件监听器
    }

    /**
     * 重载，不使用监听器的情况
     */
    public static HttpDataSource.Factory createOkHttpDataSourceFactory(String userAgent, Call.Factory okHttpClient, CacheControl cacheControl) {
        return createOkHttpDataSourceFactory(userAgent, okHttpClient, cacheControl, null);
    }

    /**
     * 创建自定义的 HTTP 数据源工厂
     */
    public static HttpDataSource.Factory createCustomHttpDataSourceFactory(
            String userAgent,
            Call.Factory callFactory,
            CacheControl cacheControl,
            TransferListener listener, // 传输过程的事件监听器
            boolean keepPostFor302Redirects, // 302 请求是否需要保持 POST 方法
            boolean crossProtocolRedirectEnabled, // 是否支持跨协议重定向(例如从 HTTP 到 HTTPS 之间的重定向)
            Cache cache) {
        // OkHttpDataSourceFactory takes the call factory first and the user agent second, unlike
        // this method's own parameter order, so both lists must stay matched when either changes.
        // Unlike createOkHttpDataSourceFactory, it also forwards both redirect options and a
        // cache.
        return new OkHttpDataSourceFactory(callFactory, userAgent, listener, cacheControl, keepPostFor302Redirects, crossProtocolRedirectEnabled, cache);
    }

    /**
     * Both branches pass Globals.isConstantBitrateSeeking(), so only the mode can differ; a local
     * item with mode 0 keeps mode 0.
     */
    public static DefaultExtractorsFactory createExtractorsFactory(@NonNull MediaItem media, int extractorMode) {
        // 远程媒体, extractorMode 为 0, 同时 ffmpeg 模块可用, 则改用模式 3
        return media.isRemote() && extractorMode == 0 && FormatUtil.isFfmpegAvailable()
                ? new DefaultExtractorsFactory(3, Globals.isConstantBitrateSeeking())
                // 其他情况, 则使用外部的配置进行创建
                : new DefaultExtractorsFactory(extractorMode, Globals.isConstantBitrateSeeking());
    }

    /**
     * 流类型为 3 或未识别的类型时返回 true, 其余已知类型返回 false
     */
    public static boolean isProgressiveContent(MediaItem media) {
        // A negative type or any value above 10 falls to the default and returns true, the same as
        // 3.
        final int contentType = media.getStreamType();
        switch (contentType) {
            case 0:
            case 1:
            case 2:
            case 4:
            case 5:
            case 6:
            case 7:
            case 8:
            case 9:
            case 10:
                return false;
            default:
                return true;
        }
    }

    public static MediaSource createDashMediaSource(@NonNull DataSource.Factory factory, @NonNull com.oplus.tbl.exoplayer2.MediaItem mediaItem) {
        try {
            // Same reflective lookup as the HLS path, for the DASH factory class; any exception
            // yields null, and buildMediaSource reports the dash message.
            Constructor<? extends MediaSourceFactory> constructor = Class.forName("com.oplus.tbl.exoplayer2.source.dash.DashMediaSource$Factory")
                    .asSubclass(MediaSourceFactory.class)
                    .getConstructor(DataSource.Factory.class);
            return constructor.newInstance(factory).createMediaSource(mediaItem);
        } catch (Exception e) {
            // Expected if the app was built without the dash module.
            return null;
        }
    }

    public static MediaSource createSmoothStreamingMediaSource(@NonNull DataSource.Factory factory, @NonNull com.oplus.tbl.exoplayer2.MediaItem mediaItem) {
        try {
            // Same pattern for SmoothStreaming; a null here reaches buildMediaSource's check under
            // the smoothstreaming message.
            Constructor<? extends MediaSourceFactory> constructor = Class.forName("com.oplus.tbl.exoplayer2.source.smoothstreaming.SsMediaSource$Factory")
                    .asSubclass(MediaSourceFactory.class)
                    .getConstructor(DataSource.Factory.class);
            return constructor.newInstance(factory).createMediaSource(mediaItem);
        } catch (Exception e) {
            // Expected if the app was built without the smoothstreaming module.
            return null;
        }
    }
}
