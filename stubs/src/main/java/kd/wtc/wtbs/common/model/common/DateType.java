// Replacement of the outside module kd.wtc.wtbs: the type of a roster day (a wtbd_datetype row): its id and name.
package kd.wtc.wtbs.common.model.common;

public class DateType {

    private final Long id;
    private final String name;

    public DateType(Long id, String name) {
        this.id = id;
        this.name = name;
    }

    public Long getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}
