// Host platform stand-in: transactions; the block runs as it is, directly on the store.
package kd.bos.db.tx;

public class TX {

    private TX() {
    }

    public static TXHandle required() {
        return new TXHandle();
    }
}
