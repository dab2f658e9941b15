// Host platform stand-in: an app's description; the stand-in knows an app by its number, which is also its id.
package kd.bos.entity;

public class AppInfo {

    private final String number;

    public AppInfo(String number) {
        this.number = number;
    }

    public String getId() {
        return number;
    }

    public String getNumber() {
        return number;
    }
}
