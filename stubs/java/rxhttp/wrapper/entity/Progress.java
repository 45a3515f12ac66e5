/* Stand-in for RxHttp's Progress (RxHttp is not served here): a download's progress in percent and bytes. */
package rxhttp.wrapper.entity;

public class Progress {
    private final long currentSize;
    private final long totalSize;

    public Progress(long currentSize, long totalSize) {
        this.currentSize = currentSize;
        this.totalSize = totalSize;
    }

    public int getProgress() {
        return totalSize > 0 ? (int) (currentSize * 100 / totalSize) : 0;
    }

    public long getCurrentSize() {
        return currentSize;
    }

    public long getTotalSize() {
        return totalSize;
    }
}
