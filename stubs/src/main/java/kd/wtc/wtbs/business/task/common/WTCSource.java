// Replacement of the outside module kd.wtc.wtbs: where a task was started from.
package kd.wtc.wtbs.business.task.common;

public enum WTCSource {

    MANUAL("1"),
    SCHEDULE("2");

    private final String code;

    WTCSource(String code) {
        this.code = code;
    }

    public String getCode() {
        return code;
    }

    static WTCSource of(String code) {
        for (WTCSource source : values()) {
            if (source.code.equals(code)) {
                return source;
            }
        }
        throw new IllegalArgumentException("no task source " + code);
    }
}
