/*
 * Streams one HTTP response at a time through ExoPlayer's DataSource contract. open builds a
 * request, runs it synchronously, checks the status and content type, and works out how many bytes
 * to skip and to read. read then hands out body bytes until that count is used up, and close
 * releases the body. The counters bytesToSkip, bytesSkipped, bytesToRead and bytesRead are shared
 * by open and read and reset by each open, so calls must go open, read as often as needed, then
 * close.
 */
package media.datasource;

import android.net.Uri;

import androidx.annotation.Nullable;

import com.google.common.base.Predicate;
import com.oplus.tbl.exoplayer2.upstream.BaseDataSource;
import com.oplus.tbl.exoplayer2.upstream.DataSpec;
import com.oplus.tbl.exoplayer2.upstream.HttpDataSource;

import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InterruptedIOException;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import transfer.TransferListener;

import okhttp3.CacheControl;
import okhttp3.Call;
import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * Reads the range of a DataSpec over HTTP with OkHttp. The range goes out as a Range header; a 200
 * answer to a request from a non-zero position is skipped up to it. The response of the open
 * request is kept in currentResponse until close. OkHttpDataSource builds on this class.
 */
public class BaseOkHttpDataSource extends BaseDataSource implements HttpDataSource {

    /**
     * Every request is created through newCall, which is public and not final, so a subclass can
     * change how calls are made.
     */
    public final Call.Factory callFactory;
    @Nullable
    public final String userAgent;
    @Nullable
    public final CacheControl cacheControl;
    @Nullable
    public final HttpDataSource.OooOO0_2 defaultRequestProperties;
    @Nullable
    public final Predicate<String> contentTypePredicate;

    @Nullable
    protected Response currentResponse;
    /** Whether close drains what is left of the response body (see OkHttpDataSource). */
    protected boolean drainOnClose = true;

    @Nullable
    private DataSpec dataSpec;
    @Nullable
    private InputStream responseByteStream;
    private boolean opened;
    /**
     * Bytes of a 200 body to throw away before read hands out its first byte; bytesSkipped counts
     * how many are already gone.
     */
    private long bytesToSkip;
    private long bytesSkipped;
    /**
     * The total that read may return across calls, or -1 when neither the DataSpec nor the
     * response gives a length.
     */
    private long bytesToRead;
    private long bytesRead;

    public BaseOkHttpDataSource(Call.Factory callFactory, @Nullable String userAgent,
                                @Nullable CacheControl cacheControl,
                                @Nullable HttpDataSource.OooOO0_2 defaultRequestProperties,
                                @Nullable Predicate<String> contentTypePredicate) {
        // true marks this as a network source for the transfer listeners that BaseDataSource
        // notifies.
        super(true);
        this.callFactory = callFactory;
        this.userAgent = userAgent;
        this.cacheControl = cacheControl;
        this.defaultRequestProperties = defaultRequestProperties;
        this.contentTypePredicate = contentTypePredicate;
    }

    public Call newCall(Request request) {
        return callFactory.newCall(request);
    }

    @Nullable
    @Override
    public Uri getUri() {
        // This is the URL of the request that produced the response, so after OkHttp follows
        // redirects it is the final URL rather than the DataSpec's.
        return currentResponse == null ? null : Uri.parse(currentResponse.request().url().toString());
    }

    @Override
    public Map<String, List<String>> getResponseHeaders() {
        return currentResponse == null ? Collections.emptyMap() : currentResponse.headers().toMultimap();
    }

    @Override
    public long open(DataSpec dataSpec) throws HttpDataSourceException {
        // The counters are reset before connecting so that a reused instance starts from zero;
        // transferInitializing comes before the request, and transferStarted comes only after
        // every check passes.
        this.dataSpec = dataSpec;
        bytesRead = 0;
        bytesSkipped = 0;
        transferInitializing(dataSpec);
        Response response;
        try {
            // execute blocks the calling thread until the headers arrive; any IOException, a
            // timeout included, becomes an HttpDataSourceException that names the URI.
            response = newCall(makeRequest(dataSpec)).execute();
        } catch (IOException e) {
            throw new HttpDataSourceException("Unable to connect to " + dataSpec.OooO00o, e, dataSpec);
        }
        // The response is stored before the status check so that closeConnectionQuietly can close
        // the body on both failure paths below.
        currentResponse = response;
        ResponseBody body = response.body();
        responseByteStream = body.byteStream();
        // For any code outside 200–299 the headers are copied before the body is closed, because
        // the thrown exception carries them.
        if (!response.isSuccessful()) {
            Map<String, List<String>> headers = response.headers().toMultimap();
            closeConnectionQuietly();
            throw new InvalidResponseCodeException(response.code(), headers, dataSpec);
        }
        MediaType mediaType = body.contentType();
        // A response with no Content-Type is tested as the empty string, so a predicate that
        // rejects empty strings also rejects such responses.
        String contentType = mediaType == null ? "" : mediaType.toString();
        if (contentTypePredicate != null && !contentTypePredicate.apply(contentType)) {
            closeConnectionQuietly();
            throw new HttpDataSourceException("Invalid content type: " + contentType, dataSpec);
        }
        // A server that ignores the Range header answers 200 with the whole body.
        bytesToSkip = response.code() == 200 && dataSpec.OooO0oO != 0 ? dataSpec.OooO0oO : 0;
        // A requested length wins over Content-Length. Example: with OooO0oO at 1000, no length,
        // and a server that ignores Range and answers 200 with Content-Length 5000, 1000 bytes are
        // skipped and 4000 are read. A 206 answer already starts at the position, so nothing is
        // skipped and its full length is read.
        if (dataSpec.OooO0oo != -1) {
            bytesToRead = dataSpec.OooO0oo;
        } else {
            long contentLength = body.contentLength();
            bytesToRead = contentLength != -1 ? contentLength - bytesToSkip : -1;
        }
        // opened becomes true only on success, so a close after a failed open neither ends a
        // transfer nor touches the listeners.
        opened = true;
        transferStarted(dataSpec);
        // The return is -1 when the length cannot be known.
        return bytesToRead;
    }

    private Request makeRequest(DataSpec dataSpec) throws HttpDataSourceException {
        // HttpUrl.parse returns null for anything that is not a parsable http or https URL.
        HttpUrl url = HttpUrl.parse(dataSpec.OooO00o.toString());
        if (url == null) {
            throw new HttpDataSourceException("Malformed URL", dataSpec);
        }
        Request.Builder builder = new Request.Builder().url(url);
        if (cacheControl != null) {
            builder.cacheControl(cacheControl);
        }
        if (defaultRequestProperties != null) {
            for (Map.Entry<String, String> header : defaultRequestProperties.getSnapshot().entrySet()) {
                // header replaces any earlier value with the same name, unlike addHeader below,
                // which appends.
                builder.header(header.getKey(), header.getValue());
            }
        }
        long position = dataSpec.OooO0oO;
        long length = dataSpec.OooO0oo;
        // Example: start 100 with length 50 gives bytes=100-149; start 100 with length -1 gives
        // the open-ended bytes=100-; start 0 with length -1 sends no Range header at all.
        if (position != 0 || length != -1) {
            builder.addHeader("Range", "bytes=" + position + "-" + (length == -1 ? "" : position + length - 1));
        }
        if (userAgent != null) {
            builder.addHeader("User-Agent", userAgent);
        }
        // Without it OkHttp asks for gzip, which hides the length and breaks ranges.
        builder.addHeader("Accept-Encoding", "identity");
        return builder.build();
    }

    @Override
    public int read(byte[] buffer, int offset, int readLength) throws HttpDataSourceException {
        try {
            // Skipping happens on the first read rather than in open, so open returns without
            // reading the discarded prefix.
            skipToPosition();
            // A zero-length request returns 0 without touching the stream, but only after any
            // pending skip has run.
            if (readLength == 0) {
                return 0;
            }
            // The read is capped so that no more than bytesToRead bytes are handed out; once
            // nothing remains, -1 signals the end.
            if (bytesToRead != -1) {
                long remaining = bytesToRead - bytesRead;
                if (remaining == 0) {
                    return -1;
                }
                readLength = (int) Math.min(readLength, remaining);
            }
            int read = responseByteStream.read(buffer, offset, readLength);
            // With a known length, running out of stream early is an EOFException; with an unknown
            // length it is the normal end.
            if (read == -1) {
                if (bytesToRead != -1) {
                    throw new EOFException();
                }
                return -1;
            }
            bytesRead += read;
            return read;
        } catch (IOException e) {
            throw new HttpDataSourceException(e, dataSpec);
        }
    }

    /**
     * Reads into a 4096-byte scratch buffer and discards it until bytesSkipped reaches
     * bytesToSkip, checking for a thread interrupt after each read so a long skip can be
     * cancelled. An early end of stream means the body was shorter than the skip. Example:
     * skipping 10000 bytes with full reads takes 4096, 4096, then 1808.
     */
    private void skipToPosition() throws IOException {
        byte[] skipBuffer = new byte[4096];
        while (bytesSkipped != bytesToSkip) {
            int read = responseByteStream.read(skipBuffer, 0, (int) Math.min(bytesToSkip - bytesSkipped, skipBuffer.length));
            if (Thread.currentThread().isInterrupted()) {
                throw new InterruptedIOException();
            }
            if (read == -1) {
                throw new EOFException();
            }
            bytesSkipped += read;
        }
    }

    @Override
    public void close() throws HttpDataSourceException {
        // Only an opened source reports transferEnded, which keeps it paired with transferStarted;
        // a second close, or one after a failed open, does nothing.
        if (opened) {
            opened = false;
            transferEnded();
            closeConnectionQuietly();
        }
    }

    /**
     * Closing the body frees the connection. Both fields are cleared so that getUri returns null
     * and getResponseHeaders returns an empty map afterwards.
     */
    private void closeConnectionQuietly() {
        if (currentResponse != null) {
            currentResponse.body().close();
            currentResponse = null;
        }
        responseByteStream = null;
    }

    /** Makes BaseOkHttpDataSources that share a call factory, user agent, listener and cache control. */
    public static class Factory extends HttpDataSource.OooO00o_2 {
        private final Call.Factory callFactory;
        @Nullable
        private String userAgent;
        @Nullable
        private TransferListener transferListener;
        @Nullable
        private CacheControl cacheControl;

        public Factory(Call.Factory callFactory) {
            this.callFactory = callFactory;
        }

        public Factory setUserAgent(@Nullable String userAgent) {
            this.userAgent = userAgent;
            return this;
        }

        public Factory setTransferListener(@Nullable TransferListener transferListener) {
            this.transferListener = transferListener;
            return this;
        }

        public Factory setCacheControl(@Nullable CacheControl cacheControl) {
            this.cacheControl = cacheControl;
            return this;
        }

        @Override
        protected HttpDataSource OooO0O0(HttpDataSource.OooOO0_2 defaultRequestProperties) {
            BaseOkHttpDataSource dataSource = new BaseOkHttpDataSource(callFactory, userAgent, cacheControl,
                    defaultRequestProperties, null);
            if (transferListener != null) {
                dataSource.addTransferListener(transferListener);
            }
            return dataSource;
        }
    }
}
