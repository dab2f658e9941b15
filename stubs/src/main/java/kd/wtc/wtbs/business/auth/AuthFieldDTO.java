// Replacement of the outside module kd.wtc.wtbs: the dimensions of an attendance file that data rules look at.
package kd.wtc.wtbs.business.auth;

import kd.bos.dataentity.entity.DynamicObject;

/** Ids, read off a version of the file: id is the file's boid. */
public class AuthFieldDTO {

    private final DynamicObject file;

    AuthFieldDTO(DynamicObject file) {
        this.file = file;
    }

    private Long id(String field) {
        return file.getLong(field);
    }

    public Long getId() {
        return id("boid");
    }

    public Long getOrg() {
        return id("org");
    }

    public Long getCompany() {
        return id("company");
    }

    public Long getManagingscope() {
        return id("managingscope");
    }

    public Long getPosition() {
        return id("position");
    }

    public Long getJob() {
        return id("job");
    }

    public Long getAdminorg() {
        return id("adminorg");
    }

    public Long getAgreedlocation() {
        return id("agreedlocation");
    }

    public Long getAffiliateadminorg() {
        return id("affiliateadminorg");
    }

    public Long getDependency() {
        return id("dependency");
    }

    public Long getWorkplace() {
        return id("workplace");
    }

    public Long getEmpgroup() {
        return id("empgroup");
    }

    public Long getDependencytype() {
        return id("dependencytype");
    }
}
