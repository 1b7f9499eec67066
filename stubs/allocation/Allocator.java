/* Stand-in for the player engine fork (not rebuilt): plain, called members only. */
package allocation;

public interface Allocator {
    int getTotalBytesAllocated();
}
