// Host platform stand-in: an open transaction; the stand-in's store writes at once and keeps no undo log.
package kd.bos.db.tx;

public class TXHandle implements AutoCloseable {

    TXHandle() {
    }

    /** The stand-in cannot undo: the writes made in the block stay. */
    public void markRollback() {
    }

    @Override
    public void close() {
    }
}
