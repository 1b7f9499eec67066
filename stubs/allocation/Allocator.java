/* Stand-in for the forked player engine (com.oplus.tbl.exoplayer2 and its moved pieces), which is not rebuilt: plain, with the members its callers use. */
package allocation;

public interface Allocator {
    int getTotalBytesAllocated();
}
