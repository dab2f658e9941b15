/*
 * Collects a batch revision check's outcome in two lists that callers append to.
 */
package kd.wtc.wtte.common.model;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import kd.wtc.wtte.common.model.attcard.RevisionGen;

/**
 * 批量修订校验结果：通过的行与每个未通过档案的提示（键 message）
 */
public class RevisionGenResult {

    /**
     * Both lists are final and returned directly, so callers add to them rather than replacing
     * them.
     */
    private final List<RevisionGen> okList = new ArrayList<>(16);

    private final List<Map<String, String>> errMsgList = new ArrayList<>(16);

    public List<RevisionGen> getOkList() {
        return okList;
    }

    public List<Map<String, String>> getErrMsgList() {
        return errMsgList;
    }
}
