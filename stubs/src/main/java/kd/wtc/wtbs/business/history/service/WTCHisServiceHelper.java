// Replacement of the outside module kd.wtc.wtbs: the conditions that pick valid rows of versioned (history) basedata.
package kd.wtc.wtbs.business.history.service;

import kd.bos.orm.query.QFilter;

public final class WTCHisServiceHelper {

    private WTCHisServiceHelper() {
    }

    /** Audited rows (status "C"). */
    public static QFilter statusValidQFilter() {
        return new QFilter("status", "=", "C");
    }

    /** Rows whose version is in effect (datastatus "1"). */
    public static QFilter dataStatusValidQFilter() {
        return new QFilter("datastatus", "=", "1");
    }

    /** The current versions, or the others. */
    public static QFilter isCurrentVersion(boolean current) {
        return new QFilter("iscurrentversion", "=", current);
    }
}
