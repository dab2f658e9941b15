// Replacement of the outside module kd.wtc.wtbs: the attendance accounting app's (wtte) parameters: which bill types its records count.
package kd.wtc.wtbs.common.util;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import kd.bos.context.RequestContext;
import kd.bos.entity.AppMetadataCache;
import kd.bos.entity.param.AppParam;
import kd.bos.servicehelper.parameter.SystemParamServiceHelper;

public final class WTTESystemParamQueryUtil {

    private static final String APP = "wtte";

    private WTTESystemParamQueryUtil() {
    }

    /** The key of a bill type (wtbd_billtype id) in the parameter: a field name of the parameter form and a key of its data. */
    public static String getBillTypeKey(long billTypeId) {
        return "billtype_" + billTypeId;
    }

    /** The bill types chosen ({key: true/false}, the parameter "actualdata" for the current org, else the app's); null where it is not set. */
    public static JSONObject getBillTypeData() {
        AppParam appParam = new AppParam(AppMetadataCache.getAppInfo(APP).getId(), RequestContext.get().getOrgId());
        Object data = SystemParamServiceHelper.loadAppParameterFromCache(appParam, "actualdata");
        if (data == null || data instanceof JSONObject) {
            return (JSONObject) data;
        }
        return JSON.parseObject(String.valueOf(data));
    }
}
