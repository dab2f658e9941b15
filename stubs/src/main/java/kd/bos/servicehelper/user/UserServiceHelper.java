// Host platform stand-in: the current user (set in RequestContext), a row of the store's "bos_user".
package kd.bos.servicehelper.user;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.host.Store;
import kd.bos.orm.query.QFilter;

public class UserServiceHelper {

    static final String ENTITY = "bos_user";

    public static long getCurrentUserId() {
        return RequestContext.get().getCurrUserId();
    }

    /** The selected fields ("name", "number, name") of the current user's row, or null where the store has no such user. */
    public static DynamicObject getCurrentUser(String selectProperties) {
        DynamicObjectCollection rows = Store.select(ENTITY, "id, " + selectProperties,
                new QFilter[]{new QFilter("id", "=", getCurrentUserId())}, null, 1);
        return rows.isEmpty() ? null : rows.get(0);
    }
}
