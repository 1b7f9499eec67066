/* Stand-in for the player engine fork (not rebuilt): plain, called members only. */
package allocation;

/** Counts the bytes of the buffers handed out (the engine's loaders take them); the target size is not kept. */
public final class DefaultAllocator implements Allocator {
    private final int individualAllocationSize;
    private int allocatedCount;

    public DefaultAllocator(boolean trimOnReset, int individualAllocationSize) {
        this.individualAllocationSize = individualAllocationSize;
    }

    public synchronized byte[] allocate() {
        allocatedCount++;
        return new byte[individualAllocationSize];
    }

    public void setTargetBufferSize(int targetBufferSize) {
    }

    @Override
    public synchronized int getTotalBytesAllocated() {
        return allocatedCount * individualAllocationSize;
    }

    public void reset() {
    }
}
