package media.datasource;

import transfer.TransferListener;

/**
 * A transfer listener that OkHttpDataSource also tells of each request it sends, each redirect it
 * follows, the body bytes it discards on close and the start (false) and end (true) of a transfer.
 */
public interface OkHttpDataSourceListener extends TransferListener {

    void onRequestSent(OkHttpDataSource source, int requestCount, String requestUrl);

    void onRedirected(OkHttpDataSource source, int redirectCount, String... redirectedUrl);

    void onBytesDiscarded(OkHttpDataSource source, long bytesDiscarded, boolean isDiscarded);

    void onTransferEnd(OkHttpDataSource source, boolean isTransferEnd);
}
