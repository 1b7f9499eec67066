/* Stand-in for the player engine fork (not rebuilt): plain, called members only. */
package allocation;

import java.util.ArrayDeque;

/** Hands out buffers of individualAllocationSize bytes and counts the bytes handed out. */
public final class DefaultAllocator implements Allocator {
    private final boolean trimOnReset;
    private final int individualAllocationSize;
    private final ArrayDeque<byte[]> available = new ArrayDeque<>();
    private int allocatedCount;
    private int targetBufferSize;

    public DefaultAllocator(boolean trimOnReset, int individualAllocationSize) {
        this.trimOnReset = trimOnReset;
        this.individualAllocationSize = individualAllocationSize;
    }

    public synchronized byte[] allocate() {
        allocatedCount++;
        return available.isEmpty() ? new byte[individualAllocationSize] : available.pop();
    }

    public synchronized void release(byte[] allocation) {
        available.push(allocation);
        allocatedCount--;
    }

    public synchronized void setTargetBufferSize(int targetBufferSize) {
        this.targetBufferSize = targetBufferSize;
    }

    public synchronized int getTargetBufferSize() {
        return targetBufferSize;
    }

    @Override
    public synchronized int getTotalBytesAllocated() {
        return allocatedCount * individualAllocationSize;
    }

    public synchronized void reset() {
        if (trimOnReset) {
            available.clear();
            targetBufferSize = 0;
        }
    }
}
