// Replacement of the outside module kd.wtc.wtbs: the account plan used when none is chosen.
package kd.wtc.wtbs.business.util.accountplan;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.host.Store;
import kd.bos.orm.query.QFilter;

/** Account plans are wtp_accountplan rows; the default one is marked "isdefault". */
public final class AccountPlanUtil {

    private AccountPlanUtil() {
    }

    /** The id of the default plan (the first, by id); null when no plan is the default. */
    public static Long queryDefaultPlanId() {
        List<DynamicObject> plans = Store.select("wtp_accountplan", "id", new QFilter[]{new QFilter("isdefault", "=", Boolean.TRUE)}, "id", 1);
        return plans.isEmpty() ? null : plans.get(0).getLong("id");
    }
}
