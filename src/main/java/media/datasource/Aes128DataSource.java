/*
 * Decrypts an AES-128 CBC stream read from a wrapped upstream DataSource and hands out the
 * plaintext through the DataSource interface. open builds a Cipher from the stored key and IV,
 * wraps upstream in a LengthProbeSource that feeds a CipherInputStream, and records any requested
 * start offset and length. read first discards the deferred skip through skipBytes, then caps each
 * read by bytesRemaining. close resets the skip and closes upstream once a cipher stream exists.
 * Factory pairs one upstream factory with one key and IV for every source it builds.
 */
package media.datasource;

import android.net.Uri;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.oplus.tbl.exoplayer2.upstream.DataSource;
import com.oplus.tbl.exoplayer2.upstream.DataSpec;

import java.io.IOException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.Key;
import java.security.NoSuchAlgorithmException;
import java.security.spec.AlgorithmParameterSpec;
import java.util.List;
import java.util.Map;

import javax.crypto.Cipher;
import javax.crypto.CipherInputStream;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import transfer.TransferListener;

import util.MediaSourceUtil;

import app.log.Logger;

public class Aes128DataSource implements DataSource {
    private static final String TAG = "TBLAes128DataSource";

    public final DataSource upstream;
    public final byte[] key;
    public final byte[] iv;
    /**
     * Reused sink for skipped plaintext, so skipBytes reads at most 4096 bytes per pass; a skip of
     * 10000 takes reads of 4096, 4096 and 1808 when each one fills.
     */
    public final byte[] scratchBuffer;
    /**
     * Set by open and cleared by close; readFromCipher depends on it being set.
     */
    @Nullable
    public CipherInputStream cipherStream;
    /**
     * Plaintext bytes still to drop before data is handed out; set by open, then cleared after the
     * skip succeeds or by close.
     */
    public long bytesToSkip;
    /**
     * Plaintext bytes left to return, or -1 when unbounded; read lowers it by each positive count.
     */
    public long bytesRemaining;


    public Aes128DataSource(DataSource upstream, byte[] key, byte[] iv) {
        this.upstream = upstream;
        this.key = key;
        this.iv = iv;
        this.scratchBuffer = new byte[4096];
        this.bytesToSkip = 0;
    }

    /**
     * Any negative result from the cipher stream is normalised to -1 as the end-of-input signal;
     * non-negative counts pass through unchanged.
     */
    public final int readFromCipher(@NonNull byte[] buffer, int offset, int length) throws IOException {
        MediaSourceUtil.checkNotNull(cipherStream);
        int read = cipherStream.read(buffer, offset, length);
        return read < 0 ? -1 : read;
    }

    /**
     * Drops n plaintext bytes by reading them into scratchBuffer. Returns n on success and 0 when
     * n is zero or less. Returns -1 if the stream ends first, and does not report the bytes
     * consumed before that end.
     */
    public final long skipBytes(long n) throws IOException {
        long bytesRead = 0;
        while (bytesRead < n) {
            int readLength = (int) Math.min(n - bytesRead, scratchBuffer.length);
            int read = readFromCipher(scratchBuffer, 0, readLength);
            if (read == -1) {
                return -1L;
            }
            bytesRead += read;
        }
        return bytesRead;
    }

    /**
     * Overridable hook; open turns a missing algorithm or padding into a RuntimeException.
     */
    public Cipher createCipher() throws NoSuchPaddingException, NoSuchAlgorithmException {
        return Cipher.getInstance("AES/CBC/PKCS7Padding");
    }

    @Override
    public final void addTransferListener(@NonNull TransferListener transferListener) {
        MediaSourceUtil.checkNotNull(transferListener);
        upstream.addTransferListener(transferListener);
    }

    @Override
    public void close() throws IOException {
        // The skip is reset even when nothing is open, so a later open starts only from its own
        // spec.
        this.bytesToSkip = 0;
        // Upstream is closed only if open got far enough to create the cipher stream.
        if (cipherStream != null) {
            cipherStream = null;
            upstream.close();
        }
    }

    @Override
    public final Map<String, List<String>> getResponseHeaders() {
        return upstream.getResponseHeaders();
    }

    @Nullable
    @Override
    public final Uri getUri() {
        return upstream.getUri();
    }

    @Override
    public final long open(@NonNull DataSpec dataSpec) throws IOException {
        // The nonzero OooO0oO is kept as a deferred skip, and the spec is rebuilt through OooO(0).
        // A set length counts plain bytes: upstream is opened to its end, as padding is only valid
        // there, and read stops after that many bytes.
        this.bytesRemaining = dataSpec.OooO0oo;
        if (dataSpec.OooO0oO != 0) {
            Logger.w(TAG, "The starting location is specified when opening the file.");
            this.bytesToSkip = dataSpec.OooO0oO;
            dataSpec = dataSpec.OooO0o0().OooO(0).OooO0oO();
        }
        if (bytesRemaining != -1) {
            dataSpec = dataSpec.OooO0o0().OooOO0O(-1).OooO0oO();
        }
        Cipher cipher;
        try {
            cipher = createCipher();
        } catch (NoSuchAlgorithmException | NoSuchPaddingException e) {
            // A platform without AES/CBC/PKCS7Padding fails here with an unchecked exception, not
            // an IOException.
            throw new RuntimeException(e);
        }
        Key cipherKey = new SecretKeySpec(key, "AES");
        AlgorithmParameterSpec cipherParam = new IvParameterSpec(iv);
        try {
            // A key or IV that AES rejects, such as an IV that is not 16 bytes, fails here as a
            // RuntimeException.
            cipher.init(Cipher.DECRYPT_MODE, cipherKey, cipherParam);
        } catch (InvalidKeyException | InvalidAlgorithmParameterException e) {
            throw new RuntimeException(e);
        }

        // The cipher stream pulls its ciphertext through this adapter, so decryption happens only
        // as read asks for bytes.
        LengthProbeSource lengthProbeSource = new LengthProbeSource(upstream, dataSpec);
        cipherStream = new CipherInputStream(lengthProbeSource, cipher);
        // Opens upstream. Without a set length -1 is reported, as the padding is known only at the end.
        lengthProbeSource.getLength();
        // Returns the requested plaintext length, or -1 when none was set. For example, a spec
        // with length 1000 returns 1000 even though upstream is opened unbounded.
        return bytesRemaining;
    }

    @Override
    public final int read(@NonNull byte[] buffer, int offset, int readLength) throws IOException {
        // The deferred skip runs on the first read after open. If the plaintext ends before the
        // skip finishes, -1 is returned and bytesToSkip stays set.
        if (bytesToSkip > 0) {
            Logger.w(TAG, "Skip to the specified position before reading the data.");
            long skipped = skipBytes(bytesToSkip);
            if (skipped < 0) {
                return (int) skipped;
            }
            bytesToSkip = 0;
        }
        // A bounded read that has already delivered its full length reports end of input without
        // touching the cipher.
        if (bytesRemaining == 0) {
            return -1;
        }
        // The request is capped at bytesRemaining. For example, readLength 4096 with 1000 left
        // reads at most 1000, and the next call then hits the zero check.
        int read = readFromCipher(buffer, offset,
                bytesRemaining == -1 ? readLength : (int) Math.min(readLength, bytesRemaining));
        // Results of -1 and 0 leave the counter unchanged.
        if (read > 0 && bytesRemaining != -1) {
            bytesRemaining -= read;
        }
        return read;
    }

    /**
     * Factory for {@link Aes128DataSource}.
     */
    public static final class Factory implements DataSource.Factory {

        public final DataSource.Factory upstreamFactory;
        public final byte[] encryptionKey;
        public final byte[] encryptionIv;

        /**
         * @param upstreamFactory A factory for creating the wrapped upstream {@link DataSource}.
         * @param encryptionKey   The encryption key.
         * @param encryptionIv    The encryption initialization vector.
         */
        public Factory(
                DataSource.Factory upstreamFactory,
                byte[] encryptionKey,
                byte[] encryptionIv) {
            this.upstreamFactory = upstreamFactory;
            this.encryptionKey = encryptionKey;
            this.encryptionIv = encryptionIv;
        }

        /**
         * Each call builds a new source over a fresh upstream from upstreamFactory; all of these
         * sources share the same key and IV arrays.
         */
        @Override
        public DataSource OooO00o() {
            return createAes128DataSource();
        }

        public Aes128DataSource createAes128DataSource() {
            return new Aes128DataSource(
                    upstreamFactory.OooO00o(),
                    encryptionKey,
                    encryptionIv);
        }

    }
}
