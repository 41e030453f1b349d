/*
 * Unchecked exception built only from a message and an underlying cause.
 */
package kd.bos.xcache.leveldb;

public class TableFileTooBusyException extends RuntimeException{
    private static final long serialVersionUID = 1L;

    public TableFileTooBusyException(String msg, Throwable throwable) {
        super(msg, throwable);
    }

}
