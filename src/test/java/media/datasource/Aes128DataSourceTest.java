/*
 * Serves an AES-128-CBC encrypted copy of generated data from a local HTTP server and reads it
 * back through Aes128DataSource stacked on an OkHttp source. The factory holds the key and iv, and
 * each read opens a new source at some position, with or without a length. Decrypted bytes must
 * equal the matching slice of the plain data.
 */
package media.datasource;

import static media.datasource.LocalHttpServer.bytes;
import static media.datasource.LocalHttpServer.readToEnd;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.net.Uri;

import com.oplus.tbl.exoplayer2.upstream.DataSource;
import com.oplus.tbl.exoplayer2.upstream.DataSpec;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import okhttp3.OkHttpClient;

@RunWith(RobolectricTestRunner.class)
public class Aes128DataSourceTest {

    @Test
    public void encryptedCopyServedLocallyReadsBackAsPlainBytesFromAnyPosition() throws Exception {
        byte[] plain = bytes(10_000);
        byte[] key = Arrays.copyOf(bytes(16), 16);
        // Bytes 16 to 31 of the generated run, so the iv differs from the key.
        byte[] iv = Arrays.copyOfRange(bytes(32), 16, 32);
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "AES"), new IvParameterSpec(iv));
        // 10000 is a multiple of 16, so PKCS5 adds a full block: 10016 encrypted bytes.
        byte[] encrypted = cipher.doFinal(plain);
        try (LocalHttpServer server = new LocalHttpServer()) {
            server.files.put("/media.enc", encrypted);
            Aes128DataSource.Factory factory = new Aes128DataSource.Factory(
                    new OkHttpDataSourceFactory(new OkHttpClient(), "test", null, null, false, false, null), key, iv);
            Uri uri = Uri.parse(server.url("/media.enc"));

            // Without a set length the plain length is unknown until the padding is read.
            for (int position : new int[] {0, 4321}) {
                DataSource source = factory.OooO00o();
                // -1 means length unknown: the decrypted size shows only once the final padded
                // block is read.
                assertEquals(-1, source.open(new DataSpec.Builder().OooO0OO(uri).OooO(position).OooO0oO()));
                // Opening at 4321 must still give the plain bytes from exactly that offset to the
                // end.
                assertArrayEquals(Arrays.copyOfRange(plain, position, plain.length), readToEnd(source));
                source.close();
            }

            // A set length gives that many plain bytes from the position, then the end.
            DataSource source = factory.OooO00o();
            assertEquals(1600, source.open(new DataSpec.Builder().OooO0OO(uri).OooO(1000).OooOO0O(1600).OooO0oO()));
            // 1000 plus 1600 gives the slice up to offset 2600; the read ends there though more
            // data follows.
            assertArrayEquals(Arrays.copyOfRange(plain, 1000, 2600), readToEnd(source));
            source.close();
        }
    }
}
