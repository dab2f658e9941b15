// Host platform stand-in: which basedata rows an org may use.
package kd.bos.servicehelper.basedata;

import kd.bos.orm.query.QFilter;

public class BaseDataServiceHelper {

    /** The rows that the org created, and the rows that no org owns (shared with every org). */
    public static QFilter getBaseDataFilter(String entityId, Long orgId) {
        return new QFilter("createorg", "=", orgId).or(new QFilter("createorg", "is null", null));
    }
}
