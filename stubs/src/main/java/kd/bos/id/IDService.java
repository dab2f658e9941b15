// Host platform stand-in: the id service, over the store's one id counter.
package kd.bos.id;

import kd.bos.host.Store;

public class IDService {

    private static final IDService INSTANCE = new IDService();

    public static IDService get() {
        return INSTANCE;
    }

    public long genLongId() {
        return Store.nextId();
    }
}
