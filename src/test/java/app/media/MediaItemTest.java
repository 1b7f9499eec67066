/*
 * Checks how MediaItem derives a stream type from container, path, query and scheme, which items
 * count as remote, that a parcel round trip keeps equality, hash, streams and headers, that a
 * built item keeps its own stream list, that key bytes take part in equality, and that an empty
 * URI is refused.
 */
package app.media;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.net.Uri;
import android.os.Parcel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class MediaItemTest {

    private static int type(String uri, String container) {
        MediaItem.Builder builder = new MediaItem.Builder(Uri.parse(uri));
        // A container, when set, outranks the URI: /play with container m3u8 gives 2, and http-flv
        // turns even a content URI into 10.
        builder.container = container;
        return builder.build().getStreamType();
    }

    @Test
    public void streamTypeComesFromContainerPathQueryThenScheme() {
        // The cases map .mpd to 0, .ism in the path to 1, .m3u8 in the path or the ext query to 2,
        // other http to 3, a bare path to 4, content to 5, asset to 6 and rtmp to 9.
        assertEquals(0, type("https://h/v/manifest.mpd", null));
        assertEquals(1, type("https://h/v.ism/Manifest", null));
        assertEquals(2, type("https://h/live/index.m3u8", null));
        assertEquals(2, type("https://h/play?ext=m3u8", null));
        assertEquals(2, type("https://h/play", "m3u8"));
        assertEquals(3, type("https://h/v.mp4", null));
        assertEquals(4, type("/sdcard/v.mp4", null));
        assertEquals(5, type("content://media/1", null));
        assertEquals(6, type("asset:///v.mp4", null));
        assertEquals(9, type("rtmp://h/live", null));
        assertEquals(10, type("content://media/1", "http-flv"));
    }

    @Test
    public void onlyNetworkItemsAreRemote() {
        // http(s) items are remote, including m3u8; file and asset items are not.
        assertTrue(MediaItem.fromUri(Uri.parse("https://h/v.mp4")).isRemote());
        assertTrue(MediaItem.fromUri(Uri.parse("https://h/live.m3u8")).isRemote());
        assertFalse(MediaItem.fromUri(Uri.parse("file:///sdcard/v.mp4")).isRemote());
        assertFalse(MediaItem.fromUri(Uri.parse("asset:///v.mp4")).isRemote());
    }

    @Test
    public void parcelRoundTripKeepsTheItem() {
        MediaItem.Builder builder = new MediaItem.Builder(Uri.parse("https://h/v.mp4"), Collections.singletonMap("Referer", "r"))
                .addUri(Uri.parse("https://h/audio.mp4"));
        // Every field is set so that the round trip covers each one.
        builder.startPosition = 1500;
        builder.duration = 9000;
        builder.type = 2;
        builder.cacheKey = "key";
        builder.scheme = "AES-128";
        builder.key = new byte[] {1, 2};
        builder.iv = new byte[] {3, 4};
        MediaItem item = builder.build();
        Parcel parcel = Parcel.obtain();
        item.writeToParcel(parcel, 0);
        // The read position must be rewound to 0, or createFromParcel would start at the end of
        // the written data.
        parcel.setDataPosition(0);

        MediaItem copy = MediaItem.CREATOR.createFromParcel(parcel);

        assertEquals(item, copy);
        assertEquals(item.hashCode(), copy.hashCode());
        assertEquals(item.streams, copy.streams);
        assertEquals("r", copy.getHeaders().get("Referer"));
    }

    @Test
    public void urisAddedAfterABuildLeaveTheBuiltItemAlone() {
        MediaItem.Builder builder = new MediaItem.Builder(Uri.parse("https://h/v.mp4")).addUri(Uri.parse("https://h/a.mp4"));
        MediaItem item = builder.build();
        // The built item has its own stream list, so the URI added afterwards does not reach it.
        builder.addUri(Uri.parse("https://h/b.mp4"));

        assertEquals(1, item.streams.size());
    }

    @Test
    public void itemsWithOtherKeysDiffer() {
        MediaItem.Builder builder = new MediaItem.Builder(Uri.parse("https://h/v.m3u8"));
        builder.scheme = "AES-128";
        builder.key = new byte[] {1};
        MediaItem first = builder.build();
        // Only the key changes between the two builds, and the items differ, so key bytes are
        // compared.
        builder.key = new byte[] {2};

        assertNotEquals(first, builder.build());
    }

    @Test
    public void anEmptyUriIsRefused() {
        IllegalArgumentException e = assertThrows(IllegalArgumentException.class,
                () -> new MediaItem.Builder(Uri.EMPTY).build());
        assertEquals("The uri must not be empty.", e.getMessage());
    }
}
