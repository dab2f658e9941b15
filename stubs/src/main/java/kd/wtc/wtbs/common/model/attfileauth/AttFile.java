// Replacement of the outside module kd.wtc.wtbs: one version of an attendance file (wtp_attfilebase row).
package kd.wtc.wtbs.common.model.attfileauth;

import java.util.Date;

public class AttFile {

    private final Long vid;
    private final Long boid;
    private final Date bsed;
    private final Date bsled;
    private final BaseDataInfo org;
    private final BaseDataInfo affiliateAdminOrg;
    private final BaseDataInfo company;

    /** vid: the version's id; boid: the file's; bsed..bsled: the days the version is in effect; its organisation, affiliated admin organisation and company. */
    public AttFile(Long vid, Long boid, Date bsed, Date bsled, BaseDataInfo org, BaseDataInfo affiliateAdminOrg, BaseDataInfo company) {
        this.vid = vid;
        this.boid = boid;
        this.bsed = bsed;
        this.bsled = bsled;
        this.org = org;
        this.affiliateAdminOrg = affiliateAdminOrg;
        this.company = company;
    }

    public Long getVid() {
        return vid;
    }

    public Long getBoid() {
        return boid;
    }

    public Date getBsed() {
        return bsed;
    }

    public Date getBsled() {
        return bsled;
    }

    public BaseDataInfo getOrg() {
        return org;
    }

    public BaseDataInfo getAffiliateAdminOrg() {
        return affiliateAdminOrg;
    }

    public BaseDataInfo getCompany() {
        return company;
    }
}
