/*
 * The memory limiter raises this error when an allocation would exceed its limit; being an
 * OutOfMemoryError, it is caught by the proxy's retry path.
 */
package kd.bos.xcache.server.mem;

class AllocatorOutOfMemoryError extends OutOfMemoryError {
    public AllocatorOutOfMemoryError(String s) {
        super(s);
    }
}
