/* Stand-in for the player engine fork (not rebuilt): plain, called members only. */
package com.oplus.tbl.exoplayer2.upstream;

import androidx.annotation.Nullable;

import java.io.IOException;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public interface HttpDataSource extends DataSource {

    interface Factory extends DataSource.Factory {
        Factory setDefaultRequestProperties(Map<String, String> defaultRequestProperties);
    }

    /** Base factory: every source gets the factory's default request properties. */
    abstract class OooO00o_2 implements Factory {
        private final OooOO0_2 defaultRequestProperties = new OooOO0_2();

        @Override
        public final HttpDataSource OooO00o() {
            return OooO0O0(defaultRequestProperties);
        }

        @Override
        public final Factory setDefaultRequestProperties(Map<String, String> properties) {
            defaultRequestProperties.clearAndSet(properties);
            return this;
        }

        protected abstract HttpDataSource OooO0O0(OooOO0_2 defaultRequestProperties);
    }

    /** Request properties (header name to value). */
    final class OooOO0_2 {
        private final Map<String, String> properties = new HashMap<>();

        public synchronized void clearAndSet(Map<String, String> newProperties) {
            properties.clear();
            properties.putAll(newProperties);
        }

        public synchronized Map<String, String> getSnapshot() {
            return Collections.unmodifiableMap(new HashMap<>(properties));
        }
    }

    /**
     * ExoPlayer's HttpDataSourceException also carries a type that says whether open, read or
     * close failed; this stub keeps only the message, the cause and the DataSpec.
     */
    class HttpDataSourceException extends IOException {
        public final DataSpec dataSpec;

        public HttpDataSourceException(String message, DataSpec dataSpec) {
            super(message);
            this.dataSpec = dataSpec;
        }

        public HttpDataSourceException(IOException cause, DataSpec dataSpec) {
            super(cause);
            this.dataSpec = dataSpec;
        }

        public HttpDataSourceException(String message, @Nullable IOException cause, DataSpec dataSpec) {
            super(message, cause);
            this.dataSpec = dataSpec;
        }
    }

    final class InvalidResponseCodeException extends HttpDataSourceException {
        public final int responseCode;
        public final Map<String, List<String>> headerFields;

        public InvalidResponseCodeException(int responseCode, Map<String, List<String>> headerFields, DataSpec dataSpec) {
            super("Response code: " + responseCode, dataSpec);
            this.responseCode = responseCode;
            this.headerFields = headerFields;
        }
    }
}
