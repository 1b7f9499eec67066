/* Stand-in for the vendor player SDK (not rebuilt): plain, called members only. */
package com.oplus.tblplayer.misc;

/** Named format values: a float, an int and a string setter. */
public interface IMediaFormat {
    void OooO00o(String name, float value);

    void a(String name, int value);

    void a(String name, String value);
}
