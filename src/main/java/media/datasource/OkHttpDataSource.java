/*
 * Extends BaseOkHttpDataSource with cached redirects, a retry on the original URL, chunked range
 * loading and listener callbacks around OkHttp calls. open records the request, may swap its URI
 * for a redirect held in redirectCache, opens it through openWithRedirectRetry and stores any new
 * redirect. When isSubrange is set, it then opens the range in chunks of at most 1 MiB, and read
 * opens the next chunk whenever the current one ends. close may drain the unread body before
 * closing and then reports the end of the transfer. Listeners of type OkHttpDataSourceListener are
 * found by reading this object's listener fields by reflection.
 */
package media.datasource;

import android.net.Uri;
import android.os.SystemClock;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.common.base.Predicate;
import com.oplus.tbl.exoplayer2.upstream.DataSpec;
import com.oplus.tbl.exoplayer2.upstream.HttpDataSource;
import com.oplus.tbl.exoplayer2.upstream.HttpDataSource.HttpDataSourceException;

import java.io.IOException;
import java.io.InterruptedIOException;
import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

import transfer.TransferListener;

import metadata.ContentMetadataMutations;

import util.MediaSourceUtil;

import app.log.Logger;
import app.util2.ReflectUtil;

import okhttp3.CacheControl;
import okhttp3.Call;
import okhttp3.EventListener;
import okhttp3.Protocol;
import okhttp3.Request;
import okhttp3.Response;

import okio.Buffer;
import okio.ForwardingSource;
import okio.Source;
import okio.Timeout;

public class OkHttpDataSource extends BaseOkHttpDataSource {

    private static final String TAG = "TBLOkHttpDataSource";

    /**
     * Elapsed-realtime stamp taken at each open; closeInternal logs the time since it.
     */
    public long openStartTimeMs = 0;

    public long closeTimeMs = 0;

    /**
     * Set false after the first read logs its time; neither open nor close resets it, so only the
     * first read in the object's life is logged.
     */
    public boolean firstRead = true;

    public long firstReadTimeMs = 0;

    /**
     * Sum of the positive read counts across all opens; nothing in this class resets it.
     */
    public long bytesReadTotal = 0;

    /**
     * Bytes read from the current chunk; closeInternal logs it and sets it back to zero.
     */
    public long bytesReadInSubrange = 0;

    public boolean followCachedRedirects;

    public boolean isSubrange;

    /**
     * Holds redirect targets as exo_redir metadata keyed by a spec's OooO value; when it is null,
     * redirects are neither looked up nor stored.
     */
    public com.oplus.tbl.exoplayer2.upstream.cache.OooO00o_2 redirectCache;
    /**
     * Redirect target that applyCachedRedirect keeps reusing until open sees a different URI or a
     * retry falls back to the original.
     */
    public String redirectedUrl = null;

    /**
     * OooO0oO of the spec given to open plus the length it returned; openSubrange measures the
     * remaining span against this value.
     */
    public long subrangeEndPosition = -1L;

    // 原始请求的DataSpec，重定向后的请求失败时回退到它的地址
    public DataSpec dataSpec = null;

    /**
     * Spec of the chunk now open; null outside subrange mode and after closeInternal.
     */
    public DataSpec subrangeDataSpec = null;

    /**
     * 相同url的重复打开次数
     */
    public int sameUrlOpenCount;
    /**
     * 跳转次数(有跳转时才会有)
     */
    public int redirectCount;


    /**
     * The most recent Call made through newCall.
     */
    public Call call;

    public OkHttpDataSource(Call.Factory callFactory,
                            @Nullable String userAgent,
                            @Nullable Predicate<String> contentTypePredicate,
                            @Nullable CacheControl cacheControl,
                            @Nullable HttpDataSource.OooOO0_2 defaultRequestProperties,
                            boolean followCachedRedirects,
                            boolean isSubrange,
                            com.oplus.tbl.exoplayer2.upstream.cache.OooO00o_2 redirectCache) {
        super(callFactory, userAgent, cacheControl, defaultRequestProperties, contentTypePredicate);
        this.followCachedRedirects = followCachedRedirects;
        this.isSubrange = isSubrange;
        this.redirectCache = redirectCache;
    }

    /**
     * Returns null when the cache is null, uri is empty or no exo_redir value is stored; otherwise
     * returns the stored string parsed as a Uri.
     */
    public static Uri getCachedRedirectUri(com.oplus.tbl.exoplayer2.upstream.cache.OooO00o_2 redirectCache,
                                           String uri) {
        Uri cachedRedirectUri = null;
        if (redirectCache != null && !TextUtils.isEmpty(uri)) {
            String redirectedUrl = redirectCache.a(uri).a("exo_redir",
                    null);
            if (redirectedUrl != null) {
                cachedRedirectUri = Uri.parse(redirectedUrl);
            }
        }
        return cachedRedirectUri;
    }

    private int readInternal(byte[] buffer, int offset, int readLength)
            throws HttpDataSourceException {
        return super.read(buffer, offset, readLength);
    }

    /**
     * Reads and throws away the body until it ends or the time limit passes, and returns the bytes
     * discarded. The limit is the smaller of the source's existing deadline and timeout; a
     * deadline 300 ms away with timeout 100 ms gives 100 ms. The finally block restores the
     * original absolute deadline, or clears it if there was none.
     */
    public static long discardSource(Source httpResponseBody,
                                     int timeout,
                                     TimeUnit timeUnit) throws IOException {
        long bytesDiscarded = 0;
        long now = System.nanoTime();
        long originalTimeout =
                httpResponseBody.timeout().hasDeadline()
                        ? httpResponseBody.timeout().deadlineNanoTime() - now : Long.MAX_VALUE;
        httpResponseBody.timeout().deadlineNanoTime(now + Math.min(originalTimeout,
                timeUnit.toNanos(timeout)));
        try {
            Buffer buffer = new Buffer();
            // Each pass moves up to 8 KiB into the buffer, counts it, then clears it, so memory
            // use stays bounded.
            while (httpResponseBody.read(buffer, 8 * 1024) != -1) {
                bytesDiscarded += buffer.size();
                buffer.clear();
            }
        } catch (InterruptedIOException ignored) {
            // 因为没有读完整的body进行一个丢弃读取,所有就会抛异常
            Logger.w(TAG, "Out of time before exhausting the source with " + ignored.getMessage());
        } finally {
            if (originalTimeout == Long.MAX_VALUE) {
                httpResponseBody.timeout().clearDeadline();
            } else {
                httpResponseBody.timeout().deadlineNanoTime(now + originalTimeout);
            }
        }
        return bytesDiscarded;
    }

    /**
     * Stores redirectedUri under exo_redir, or removes that key when redirectedUri is null. An
     * IOException from the cache is logged, not thrown.
     */
    public static void setCachedRedirectUri(com.oplus.tbl.exoplayer2.upstream.cache.OooO00o_2 redirectCache,
                                            String uri,
                                            Uri redirectedUri) {
        try {
            if (redirectCache != null && !TextUtils.isEmpty(uri)) {
                ContentMetadataMutations editor = new ContentMetadataMutations();
                if (redirectedUri != null) {
                    editor.OooO0o0("exo_redir", redirectedUri.toString());
                } else {
                    editor.OooO0O0("exo_redir");
                }
                redirectCache.OooO00o(uri, editor);
            }
        } catch (IOException e) {
            Logger.e(TAG, "Set redirected uri failed. " + e.getMessage());
        }
    }

    /**
     * Every call made here is stored in call before the reflective swap below.
     */
    @Override
    public Call newCall(Request request) {
        Call realCall = super.newCall(MediaSourceUtil.checkNotNull(request));
        call = realCall;
        // 只有这里才能获取到 okhttp.RealCall 然后进行eventListener字段的替换。
        if (ReflectUtil.isTypeOf("okhttp3.RealCall", realCall)) {
            ReflectUtil.setFieldValue(realCall, EventListener.class, "eventListener",
                    new NoOpEventListener());
        }
        return realCall;
    }

    /**
     * Measures the span left from OooO0oO plus bytesSkipped up to subrangeEndPosition, capped at
     * 1048576 bytes. For example, end 3000000, OooO0oO 0 and bytesSkipped 1048576 give
     * min(1951424, 1048576) = 1048576. If the span is positive, the current response is closed
     * without draining and the spec from OooO00o(bytesSkipped, requestRange) is opened and kept in
     * subrangeDataSpec. Otherwise it returns -1 and leaves the current response open.
     */
    public final long openSubrange(@NonNull DataSpec dataSpec,
                                   long bytesSkipped) throws HttpDataSourceException {
        long requestRange =
                Math.min(
                        subrangeEndPosition - (dataSpec.OooO0oO + bytesSkipped),
                        1048576L);
        if (requestRange > 0) {
            closeInternal(false);
            return openWithRedirectRetry(subrangeDataSpec = dataSpec
                    .OooO00o(bytesSkipped, requestRange));
        }
        return -1L;
    }

    /**
     * Returns the bytes left in the current body, or 0 without a response or body, and tells
     * listeners when that count is positive. For HTTP/2 it only reads the size of the delegate's
     * readBuffer. For an HTTP/1.1 fixed-length body with bytes remaining and encourageFinish set,
     * it reads out the rest for up to 100 ms. In either HTTP/1.1 case, any source found is then
     * handed to skipRemainingSource.
     */
    public long drainResponseBody(boolean encourageFinish) {
        long bytesDiscarded = 0;
        if (currentResponse == null || currentResponse.body() == null) {
            return bytesDiscarded;
        }
        // Reaches the raw source inside the body's buffered source through its field named source.
        Source source = ReflectUtil.getFieldValue(currentResponse.body().source(),
                Source.class, "source");
        /*
         * 根据协议不同处理方式不同：okhttp[HTTP/1.1]、okhttp[HTTP/2]；
         */
        if (this.currentResponse.protocol() == Protocol.HTTP_2) {
            if (source instanceof ForwardingSource) {
                Source continuationSource = ((ForwardingSource) source)
                        .delegate();
                if (continuationSource != null) {
                    synchronized (continuationSource) {
                        Buffer socketBuffer = ReflectUtil.getFieldValue(continuationSource, Buffer.class, "readBuffer");
                        if(socketBuffer != null) {
                            bytesDiscarded = socketBuffer.size();
                            Logger.i(TAG, "OKHttp[HTTP/2] bytesDiscarded = " + bytesDiscarded);
                        }
                    }
                }
            }
        } else {
            // http[HTTP/1.1]
            try {
                if (source != null && ReflectUtil.isTypeOf("okhttp3.internal.http1" +
                        ".Http1Codec$FixedLengthSource", source)) {
                    Long bytesRemaining = ReflectUtil.getFieldValue(source, Long.class, "bytesRemaining");
                    if (encourageFinish && bytesRemaining != null && bytesRemaining.longValue() != 0) {
                        // 最大阻塞100毫秒；只有存在bytesRemaining剩余并且encourageFinish为true时才进行
                        bytesDiscarded = discardSource(this.currentResponse.body().source(),
                                100, TimeUnit.MILLISECONDS);
                        Logger.i(TAG, "OKHttp[HTTP/1.1] bytesDiscarded = " + bytesDiscarded);
                    }
                }
            } catch (Exception e) {
                Logger.w(TAG, "Skip source failed when close. " + e.getMessage());
            } finally {
                if (source != null) {
                    skipRemainingSource(source);
                }
            }
        }
        if (bytesDiscarded > 0) {
            notifyBytesDiscarded(bytesDiscarded, true);
        }
        return bytesDiscarded;
    }

    /**
     * Reads listenerCount and listeners from this object by reflection and calls onRequestSent on
     * each OkHttpDataSourceListener among the first listenerCount entries; returns without calling
     * anything if either value is null.
     */
    public final void notifyRequestSent(int requestCount, String requestUrl) {
        Integer listenerCount = ReflectUtil.getFieldValue(this, Integer.class, "listenerCount");
        ArrayList<TransferListener> listeners = ReflectUtil.getFieldValue(this, ArrayList.class, "listeners");
        if(listenerCount == null || listeners == null) {
            return;
        }
        for (int i = 0; i < listenerCount; i++) {
            TransferListener listener = listeners.get(i);
            if(listener instanceof OkHttpDataSourceListener) {
                ((OkHttpDataSourceListener) listener).onRequestSent(this, requestCount, requestUrl);
            }
        }
    }

    /**
     * Same reflective walk, calling onRedirected with the original and the new URL.
     */
    public final void notifyRedirected(int redirectCount, String... redirectedUrl) {
        Integer listenerCount = ReflectUtil.getFieldValue(this, Integer.class, "listenerCount");
        ArrayList<TransferListener> listeners = ReflectUtil.getFieldValue(this, ArrayList.class, "listeners");
        if(listenerCount == null || listeners == null) {
            return;
        }
        for (int i = 0; i < listenerCount; i++) {
            TransferListener listener = listeners.get(i);
            if(listener instanceof OkHttpDataSourceListener) {
                ((OkHttpDataSourceListener) listener).onRedirected(this, redirectCount,
                        redirectedUrl);
            }
        }
    }

    /**
     * Same reflective walk, calling onBytesDiscarded.
     */
    public final void notifyBytesDiscarded(long bytesDiscarded, boolean isDiscarded) {
        Integer listenerCount = ReflectUtil.getFieldValue(this, Integer.class, "listenerCount");
        ArrayList<TransferListener> listeners = ReflectUtil.getFieldValue(this, ArrayList.class, "listeners");
        if(listenerCount == null || listeners == null) {
            return;
        }
        for (int i = 0; i < listenerCount; i++) {
            TransferListener listener = listeners.get(i);
            if(listener instanceof OkHttpDataSourceListener) {
                ((OkHttpDataSourceListener) listener).onBytesDiscarded(this, bytesDiscarded, isDiscarded);
            }
        }
    }

    /**
     * Compares the URL of the request behind currentResponse with requestSpec's OooO00o, both raw
     * and URL-decoded. On a mismatch it keeps the response URL in redirectedUrl and stores it in
     * redirectCache under this.dataSpec's OooO. It does nothing when there is no response, the URL
     * is empty or OooO00o is null.
     */
    public final synchronized void cacheRedirectIfNeeded(DataSpec requestSpec) {
        if(currentResponse != null) {
            String responseUrl = currentResponse.request().url().toString();
            if (!TextUtils.isEmpty(responseUrl)
                    && requestSpec.OooO00o != null) {
                if (!responseUrl.equals(requestSpec.OooO00o.toString())
                        && !Uri.decode(responseUrl).equals(requestSpec.OooO00o.toString())) {
                    redirectedUrl = responseUrl;
                    Logger.i(TAG, "Maybe cache redirect address.");
                    setCachedRedirectUri(redirectCache, dataSpec.OooO, Uri.parse(responseUrl));
                }
            }
        }
    }

    /**
     * Acts only on an HTTP/1.1 fixed-length source with more than 2048 bytes left, or whose count
     * cannot be read. It sets bytesRemaining to 0 and calls endOfInput(false, null) on the source
     * by reflection. Any exception is swallowed.
     */
    public final void skipRemainingSource(Source incompleteSource) {
        try {
            if (!ReflectUtil.isTypeOf("okhttp3.internal.http1.Http1Codec$FixedLengthSource",
                    incompleteSource)) {
                return;
            }
            Long bytesRemaining = ReflectUtil.getFieldValue(incompleteSource, Long.class,
                    "bytesRemaining");
            if(bytesRemaining != null && bytesRemaining <= 2 * 1024) {
                return;
            }

            ReflectUtil.setFieldValue(incompleteSource, Long.class,
                    "bytesRemaining", 0);
            ReflectUtil.invokeMethodByClassName("okhttp3.internal.http1.Http1Codec$AbstractSource", incompleteSource,
                    "endOfInput", new Class<?>[]{boolean.class, IOException.class}, false, null);
        } catch (Exception e) {
        }
    }

    /**
     * Decides whether a failed open may fall back to the original URL. The result is true for a
     * SocketTimeoutException, a null cause or any cause that is not an InterruptedIOException, and
     * false for any other interruption.
     */
    public final boolean shouldIgnoreException(Throwable translateError) {
        Logger.e(TAG, "shouldIgnoreException: ", translateError);
        // This check comes first because SocketTimeoutException is itself an
        // InterruptedIOException and would otherwise be rejected below.
        if (translateError instanceof SocketTimeoutException) {
            return true;
        }

        return !(translateError instanceof InterruptedIOException);
    }

    /**
     * open calls this with false and close calls it with true.
     */
    public final void notifyTransferEnd(boolean isTransferEnd) {
        Integer listenerCount = ReflectUtil.getFieldValue(this, Integer.class, "listenerCount");
        ArrayList<TransferListener> listeners = ReflectUtil.getFieldValue(this, ArrayList.class, "listeners");
        if(listenerCount == null || listeners == null) {
            return;
        }
        for (int i = 0; i < listenerCount; i++) {
            TransferListener listener = listeners.get(i);
            if(listener instanceof OkHttpDataSourceListener) {
                ((OkHttpDataSourceListener) listener).onTransferEnd( this, isTransferEnd);
            }
        }
    }

    /**
     * this.dataSpec must already be set, as open does before calling this. When
     * followCachedRedirects is set, the spec's OooO00o is replaced by redirectedUrl through
     * OooO0O0. If no redirectedUrl is held, one is first loaded from redirectCache, skipping a
     * cached target that equals the original request's URI. Otherwise the spec is returned
     * unchanged.
     */
    public final DataSpec applyCachedRedirect(@NonNull DataSpec dataSpec) {
        // 从缓存拿重定向之后的url
        if (followCachedRedirects) {
            if (redirectedUrl == null) {
                Uri cachedRedirectUri = getCachedRedirectUri(redirectCache, dataSpec.OooO);
                if (cachedRedirectUri != null && cachedRedirectUri.compareTo(this.dataSpec.OooO00o) != 0) {
                    redirectedUrl = cachedRedirectUri.toString();
                }
            }
            if (redirectedUrl != null && dataSpec.OooO00o.compareTo(Uri
                    .parse(redirectedUrl)) != 0) {
                // 如果有缓存的重定向的url,那么直接替换即可
                dataSpec = dataSpec.OooO0O0(Uri.parse(redirectedUrl));
                Logger.i(TAG, "Open media source will use redirected address.");
            }
        }
        return dataSpec;
    }

    /**
     * With followCachedRedirects set, a URI that differs from the original request's counts as a
     * redirect and an equal one as a repeat request, and listeners are told of each. Example:
     * after two plain opens sameUrlOpenCount is 2; the next redirected open raises redirectCount
     * from 0 to 1 and then reports 2.
     */
    public final long openUpstream(@NonNull DataSpec dataSpec) throws HttpDataSourceException {
        if (followCachedRedirects) {
            if (this.dataSpec.OooO00o.compareTo(dataSpec.OooO00o) != 0) {
                // 因为OkHttp 存在url需要重定向因此要进行这个判断
                if (sameUrlOpenCount != 0 && redirectCount == 0) {
                    // 区分是每次数据的请求,还是由于重定向而带来的请求
                    redirectCount++;
                }
                notifyRedirected(++redirectCount, this.dataSpec.OooO00o.toString(), dataSpec.OooO00o.toString());
            } else {
                notifyRequestSent(++sameUrlOpenCount, this.dataSpec.OooO00o.toString());
            }
        }
        return super.open(dataSpec) ;
    }

    /**
     * If the open fails, the spec's URI differs from the original request's, and
     * shouldIgnoreException accepts the cause, then the cached redirect and redirectedUrl are
     * cleared and the original URI is opened once more. A second failure propagates.
     */
    public final long openWithRedirectRetry(@NonNull DataSpec dataSpec) throws HttpDataSourceException {
        long length;
        try {
            length = openUpstream(dataSpec);
        } catch (IOException exception) {
            if (!shouldIgnoreException(exception.getCause()) || this.dataSpec.OooO00o.compareTo(dataSpec.OooO00o) == 0) {
                throw exception;
            }
            // 清除缓存的重定向地址，回退到原始的url再发请求
            setCachedRedirectUri(redirectCache, this.dataSpec.OooO, null);
            redirectedUrl = null;
            DataSpec originalDataSpec = dataSpec.OooO0O0(this.dataSpec.OooO00o);
            length = openUpstream(originalDataSpec);
        }
        return length;
    }

    /**
     * Closes the current response through the base class, first draining it when drainOnClose is
     * set. drainResponse decides whether an HTTP/1.1 body may be read out for up to 100 ms.
     * openSubrange passes false between chunks, and close passes true.
     */
    public final void closeInternal(boolean drainResponse) throws HttpDataSourceException {
        if (isSubrange && subrangeDataSpec != null) {
            Logger.i(TAG, "closeInternal: last subrange has read bytes: " + bytesReadInSubrange);
            bytesReadInSubrange = 0;
            subrangeDataSpec = null;
        }
        this.closeTimeMs = SystemClock.elapsedRealtime();
        if (this.drainOnClose) {
            drainResponseBody(drainResponse);
        }
        // Captured before super.close so the log below can still show the protocol.
        Response closedResponse = currentResponse;
        super.close();
        Logger.i(TAG, "OKHttp has closed, http protocol: "
                + (closedResponse == null ? "?" : closedResponse.protocol())
                + ", cost time: "
                + (SystemClock.elapsedRealtime() - this.closeTimeMs)
                + ", exist time: "
                + (SystemClock.elapsedRealtime() - this.openStartTimeMs));
    }

    @Override
    public void close() throws HttpDataSourceException {
        closeInternal(true);
        notifyTransferEnd(true);
    }

    /**
     * Records the request in dataSpec, clearing redirectedUrl when the URI differs from the
     * previous open. Outside subrange mode, or when the length is -1, the whole request is opened
     * and its content length returned. In subrange mode with a known length, that length is used
     * and no whole request is made. Example: OooO0oO 0 with length 3000000 sets
     * subrangeEndPosition to 3000000 and opens a first chunk of 1048576 bytes.
     */
    @Override
    public long open(@NonNull DataSpec requestSpec) throws HttpDataSourceException {
        openStartTimeMs = SystemClock.elapsedRealtime();

        // 为了 重定向缓存的处理
        if (dataSpec != null && dataSpec.OooO00o.compareTo(requestSpec.OooO00o) != 0) {
            redirectedUrl = null;
        }
        dataSpec = MediaSourceUtil.checkNotNull(requestSpec);

        notifyTransferEnd(false);

        long contentLength;

        long requestLength = requestSpec.OooO0oo;
        // 区分outside subRange loader
        if (!isSubrange || requestLength == -1L) {
            requestSpec = applyCachedRedirect(requestSpec);
            
            // 由于重定向url 有可能带来的不同的响应contentLength
            contentLength = openWithRedirectRetry(requestSpec);
            cacheRedirectIfNeeded(requestSpec);
        } else {
            contentLength = requestLength;
        }
        // 区分inside subRange loader
        if (isSubrange) {
            subrangeEndPosition = requestSpec.OooO0oO + contentLength;

            requestSpec = applyCachedRedirect(requestSpec);

            openSubrange(requestSpec, 0);
        }

        Logger.i(TAG, "OkHttp data source open cost time is "
                + (SystemClock.elapsedRealtime() - openStartTimeMs)
                + " ms");

        return contentLength;
    }

    /**
     * In subrange mode, a -1 from the current chunk opens the next one after it, passing
     * subrangeDataSpec's OooO0oo as bytesSkipped, and reads again. Only results other than -1 are
     * added to the counters.
     */
    @Override
    public int read(byte[] buffer, int offset, int readLength) throws HttpDataSourceException {
        if (firstRead) {
            firstReadTimeMs = SystemClock.elapsedRealtime();
            firstRead = false;
            Logger.i(TAG, "first read at " + Logger.formatTime(firstReadTimeMs));
        }
        try {
            int bytesRead = readInternal(buffer, offset, readLength);
            // 当前子区间读完后打开下一个子区间继续读取
            if (isSubrange && bytesRead == -1) {
                if (subrangeDataSpec != null) {
                    long bytesSkipped = subrangeDataSpec.OooO0oo;
                    openSubrange(applyCachedRedirect(subrangeDataSpec), bytesSkipped);
                    bytesRead = readInternal(buffer, offset, readLength);
                }
            }
            if (bytesRead != -1) {
                bytesReadTotal += bytesRead;
                if (isSubrange) {
                    bytesReadInSubrange += bytesRead;
                }
            }
            return bytesRead;
        } catch (Throwable loadError) {
            if (!(loadError.getCause() instanceof InterruptedIOException)) {
                Logger.e(TAG, "read: ", loadError);
            }
            throw loadError;
        }
    }

    /**
     * Inherits every EventListener callback unchanged, so the swapped-in listener's callbacks do
     * nothing.
     */
    public class NoOpEventListener extends EventListener {
    }
}
