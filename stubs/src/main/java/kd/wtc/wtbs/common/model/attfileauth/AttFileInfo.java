// Replacement of the outside module kd.wtc.wtbs: what a file version says of itself: the file, its person, the employment and position, whether it takes part in calculation.
package kd.wtc.wtbs.common.model.attfileauth;

public class AttFileInfo {

    private AttFile attFile;
    private AttPerson attPerson;
    private BaseDataInfo cmpEmp;
    private BaseDataInfo assign;
    private Boolean computeCheck;

    public AttFile getAttFile() {
        return attFile;
    }

    public void setAttFile(AttFile attFile) {
        this.attFile = attFile;
    }

    public AttPerson getAttPerson() {
        return attPerson;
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
}
