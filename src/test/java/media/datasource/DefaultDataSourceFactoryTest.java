/*
 * Checks that sources made by one DefaultDataSourceFactory read a local file, an app asset and an
 * HTTP URL byte for byte. It also checks that a transfer listener sees the factory's own string in
 * the DataSpec at every transfer start. The file and the LocalHttpServer body use the bytes()
 * pattern at different lengths, and the asset is read directly for its expected bytes. Each URI
 * goes through read(), which takes a fresh source from the factory.
 */
package media.datasource;

import static media.datasource.LocalHttpServer.bytes;
import static media.datasource.LocalHttpServer.readToEnd;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.net.Uri;

import com.oplus.tbl.exoplayer2.upstream.DataSource;
import com.oplus.tbl.exoplayer2.upstream.DataSpec;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import okhttp3.OkHttpClient;
import transfer.TransferListener;

@RunWith(RobolectricTestRunner.class)
public class DefaultDataSourceFactoryTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void opensFileAssetAndHttpUrisWithTheCacheKey() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        File file = tmp.newFile("clip.bin");
        Files.write(file.toPath(), bytes(3000));
        byte[] asset;
        try (InputStream in = context.getAssets().open("shaders/fragment_shader_alpha_scale_es2.glsl")) {
            asset = in.readAllBytes();
        }
        List<String> keys = new ArrayList<>();
        // Only onTransferStart acts: it appends the OooO field of each started DataSpec to keys,
        // in start order.
        TransferListener listener = new TransferListener() {
            @Override
            public void onTransferInitializing(DataSource source, DataSpec dataSpec, boolean isNetwork, int type) {
            }

            @Override
            public void onTransferStart(DataSource source, DataSpec dataSpec, boolean isNetwork) {
                keys.add(dataSpec.OooO);
            }

            @Override
            public void onTransferEnd(DataSource source, DataSpec dataSpec, boolean isNetwork) {
            }

            @Override
            public void onTransferFinalized(DataSource source, DataSpec dataSpec, boolean isNetwork) {
            }
        };
        try (LocalHttpServer server = new LocalHttpServer()) {
            server.files.put("/clip.bin", bytes(2000));
            // The first argument is the string the keys assertion expects; the wrapped OkHttp
            // factory gets a null listener and a null cache, the same argument positions the
            // OkHttp tests fill.
            DefaultDataSourceFactory factory = new DefaultDataSourceFactory("clip-key", context, listener,
                    new OkHttpDataSourceFactory(new OkHttpClient(), "test", null, null, false, false, null));

            assertArrayEquals(bytes(3000), read(factory, Uri.fromFile(file)));
            assertArrayEquals(asset, read(factory, Uri.parse("asset:///shaders/fragment_shader_alpha_scale_es2.glsl")));
            assertArrayEquals(bytes(2000), read(factory, Uri.parse(server.url("/clip.bin"))));
            // Three "clip-key" entries, although read() builds every spec with "item-key", so the
            // spec each source reports carries the factory's string, not the caller's.
            assertEquals(Arrays.asList("clip-key", "clip-key", "clip-key"), keys);
        }
    }

    private static byte[] read(DefaultDataSourceFactory factory, Uri uri) throws Exception {
        DataSource source = factory.OooO00o();
        source.open(new DataSpec.Builder().OooO0OO(uri).OooOO0("item-key").OooO0oO());
        try {
            return readToEnd(source);
        } finally {
            // Closing in finally releases the source even when readToEnd throws.
            source.close();
        }
    }
}
