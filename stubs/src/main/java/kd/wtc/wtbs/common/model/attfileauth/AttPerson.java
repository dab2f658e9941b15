// Replacement of the outside module kd.wtc.wtbs: the attendance person of a file.
package kd.wtc.wtbs.common.model.attfileauth;

public class AttPerson {

    private final Long boid;
    private final String number;
    private final String name;

    public AttPerson(Long boid, String number, String name) {
        this.boid = boid;
        this.number = number;
        this.name = name;
    }

    public Long getBoid() {
        return boid;
    }

    public String getNumber() {
        return number;
    }

    public String getName() {
        return name;
    }
}
