// Replacement of the outside module kd.wtc.wtbs: a text of the app in several languages, loaded (ResManager) when it is read.
package kd.wtc.wtbs.common;

import kd.bos.dataentity.resource.ResManager;

public class MultiLangEnumBridge {

    private final String description;
    private final String resourceId;
    private final String systemType;

    /** The text, its resource key and the project of its resources. */
    public MultiLangEnumBridge(String description, String resourceId, String systemType) {
        this.description = description;
        this.resourceId = resourceId;
        this.systemType = systemType;
    }

    /** The text in the current language. */
    public String loadKDString() {
        return ResManager.loadKDString(description, resourceId, systemType);
    }

    /** The text in the current language, so that it reads as a text where it is put into one. */
    @Override
    public String toString() {
        return loadKDString();
    }
}
