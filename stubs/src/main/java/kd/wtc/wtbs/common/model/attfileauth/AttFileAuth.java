// Replacement of the outside module kd.wtc.wtbs: an attendance file version the current user may use, with its person.
package kd.wtc.wtbs.common.model.attfileauth;

public class AttFileAuth extends AttFileInfo {

    private Long boid;

    /** One whose parts are set after (setAttFile, ...). */
    public AttFileAuth() {
    }

    public AttFileAuth(AttFile attFile, AttPerson attPerson) {
        setAttFile(attFile);
        setAttPerson(attPerson);
    }

    /** The boid of the attendance file. */
    public Long getBoid() {
        return boid != null || getAttFile() == null ? boid : getAttFile().getBoid();
    }

    public void setBoid(Long boid) {
        this.boid = boid;
    }
}
