// Replacement of the outside module kd.wtc.wtbs: the licence check; no licence can be had here, so it always refuses.
package kd.wtc.wtbs.business.license;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;

public final class WTCCertCommonHelper {

    private static final Log LOG = LogFactory.getLog(WTCCertCommonHelper.class);

    private WTCCertCommonHelper() {
    }

    /** The check of persons that take no licence (stopped ones); refused, which is only logged. */
    public static void certFakeCheckByAttPerson(String appId, String formId, List<Long> attPersonIds) {
        LOG.info("licence check refused for {} {}: {}", appId, formId, attPersonIds);
    }

    /**
     * The check of persons that take a licence, refused: "isforbidden" true, "datas" the persons
     * refused (all), "msg" the message ("message": a text for one person, name then number) and
     * whether to show it ("showMessage").
     */
    public static Map<String, Object> certCheckNoAddByAttPerson(String licence, String formId, List<Long> attPersonIds) {
        Map<String, String> msg = new HashMap<>(2);
        msg.put("message", ResManager.loadKDString("%s（%s）：没有可用的许可，不能执行。", "WTCCertCommonHelper_0", "wtc-wtbs-business"));
        msg.put("showMessage", "true");
        Map<String, Object> result = new HashMap<>(4);
        result.put("isforbidden", Boolean.TRUE);
        result.put("datas", new ArrayList<>(attPersonIds));
        result.put("msg", msg);
        return result;
    }
}
