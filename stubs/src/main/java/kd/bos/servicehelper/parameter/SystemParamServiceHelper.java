// Host platform stand-in: an app's parameters, rows of the store's "appparam" (appid, org, one field per parameter).
package kd.bos.servicehelper.parameter;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.param.AppParam;
import kd.bos.host.Store;
import kd.bos.orm.query.QFilter;

public class SystemParamServiceHelper {

    public static final String ENTITY = "appparam";

    /** A parameter's value for the app and org: the org's own row first, else the app's row without an org; null where neither sets it. */
    public static Object loadAppParameterFromCache(AppParam appParam, String key) {
        QFilter app = new QFilter("appid", "=", appParam.getAppId());
        for (QFilter org : new QFilter[]{new QFilter("org", "=", appParam.getOrgId()), new QFilter("org", "is null", null)}) {
            for (DynamicObject row : Store.load(ENTITY, app, org)) {
                if (row.getValues().containsKey(key)) {
                    return row.get(key);
                }
            }
        }
        return null;
    }
}
