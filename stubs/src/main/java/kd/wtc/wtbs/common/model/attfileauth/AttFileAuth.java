// Replacement of the outside module kd.wtc.wtbs: an attendance file version the current user may use, with its person.
package kd.wtc.wtbs.common.model.attfileauth;

public class AttFileAuth {

    private final AttFile attFile;
    private final AttPerson attPerson;

    public AttFileAuth(AttFile attFile, AttPerson attPerson) {
        this.attFile = attFile;
        this.attPerson = attPerson;
    }

    /** The boid of the attendance file. */
    public Long getBoid() {
        return attFile.getBoid();
    }

    public AttFile getAttFile() {
        return attFile;
    }

    public AttPerson getAttPerson() {
        return attPerson;
    }
}
