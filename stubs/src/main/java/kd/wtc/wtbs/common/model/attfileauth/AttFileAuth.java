// Replacement of the outside module kd.wtc.wtbs: an attendance file version the current user may use, with its person.
package kd.wtc.wtbs.common.model.attfileauth;

public class AttFileAuth {

    private AttFile attFile;
    private AttPerson attPerson;
    private Long boid;
    private BaseDataInfo cmpEmp;
    private BaseDataInfo assign;
    private Boolean computeCheck;

    /** One whose parts are set after (setAttFile, ...). */
    public AttFileAuth() {
    }

    public AttFileAuth(AttFile attFile, AttPerson attPerson) {
        this.attFile = attFile;
        this.attPerson = attPerson;
    }

    /** The boid of the attendance file. */
    public Long getBoid() {
        return boid != null || attFile == null ? boid : attFile.getBoid();
    }

    public void setBoid(Long boid) {
        this.boid = boid;
    }

    public void setAttFile(AttFile attFile) {
        this.attFile = attFile;
    }

    public void setAttPerson(AttPerson attPerson) {
        this.attPerson = attPerson;
    }

    /** The person's employment in the company (cmpemp). */
    public BaseDataInfo getCmpEmp() {
        return cmpEmp;
    }

    public void setCmpEmp(BaseDataInfo cmpEmp) {
        this.cmpEmp = cmpEmp;
    }

    /** The position the file is assigned to (empposorgrel). */
    public BaseDataInfo getAssign() {
        return assign;
    }

    public void setAssign(BaseDataInfo assign) {
        this.assign = assign;
    }

    /** Whether the file takes part in calculation. */
    public Boolean getComputeCheck() {
        return computeCheck;
    }

    public void setComputeCheck(Boolean computeCheck) {
        this.computeCheck = computeCheck;
    }

    public AttFile getAttFile() {
        return attFile;
    }

    public AttPerson getAttPerson() {
        return attPerson;
    }
}
