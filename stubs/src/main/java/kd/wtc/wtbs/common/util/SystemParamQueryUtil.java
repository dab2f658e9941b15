// Replacement of the outside module kd.wtc.wtbs: the time and attendance cloud's public parameters (the app parameters of "wtbs").
package kd.wtc.wtbs.common.util;

import kd.bos.context.RequestContext;
import kd.bos.entity.AppMetadataCache;
import kd.bos.entity.param.AppParam;
import kd.bos.servicehelper.parameter.SystemParamServiceHelper;

public final class SystemParamQueryUtil {

    private static final String APP = "wtbs";

    private SystemParamQueryUtil() {
    }

    /** Whether business freezing is on (parameter "frozen"); null where it is not set. */
    public static Boolean isFrozenOpen() {
        Object value = parameter("frozen");
        if (value == null || value instanceof Boolean) {
            return (Boolean) value;
        }
        String text = String.valueOf(value).trim();
        return "1".equals(text) || "true".equalsIgnoreCase(text);
    }

    /** A public parameter's value; null where it is not set. */
    public static Object getPublicParameter(String key) {
        return parameter(key);
    }

    /** A public parameter for the current org, else the app's own. */
    private static Object parameter(String key) {
        AppParam appParam = new AppParam(AppMetadataCache.getAppInfo(APP).getId(), RequestContext.get().getOrgId());
        return SystemParamServiceHelper.loadAppParameterFromCache(appParam, key);
    }
}
