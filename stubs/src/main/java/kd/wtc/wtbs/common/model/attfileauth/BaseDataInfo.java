// Replacement of the outside module kd.wtc.wtbs: a basedata that an attendance file version refers to, by name.
package kd.wtc.wtbs.common.model.attfileauth;

public class BaseDataInfo {

    private final String name;

    public BaseDataInfo(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
