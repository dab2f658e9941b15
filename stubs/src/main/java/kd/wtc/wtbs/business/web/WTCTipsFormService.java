// Replacement of the outside module kd.wtc.wtbs: controls of the tip forms.
package kd.wtc.wtbs.business.web;

import kd.bos.dataentity.entity.LocaleString;
import kd.bos.metadata.form.control.LabelAp;

public final class WTCTipsFormService {

    private WTCTipsFormService() {
    }

    /** A label of that key showing the text. */
    public static LabelAp createLabel(String key, String text) {
        LabelAp label = new LabelAp();
        label.setKey(key);
        label.setName(new LocaleString(text));
        return label;
    }
}
