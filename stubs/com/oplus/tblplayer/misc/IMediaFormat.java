/* Stand-in for the vendor player SDK (com.oplus.tblplayer), which is not rebuilt: plain, with the members its callers use. */
package com.oplus.tblplayer.misc;

/** Named format values: a float, an int and a string setter. */
public interface IMediaFormat {
    void OooO00o(String name, float value);

    void a(String name, int value);

    void a(String name, String value);
}
