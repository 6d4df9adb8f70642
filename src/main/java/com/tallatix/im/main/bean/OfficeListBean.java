/*
 * Holds one user or office record as mutable fields, each read and written through a matching
 * getter and setter that apply no checks. Most fields are strings, but isTag, loginFlag and
 * isNewRecord are ints, so an unset record reads null for text and 0 for those three. The
 * accessors appear in a different order from the fields, which has no effect on behaviour.
 */
package com.tallatix.im.main.bean;

public class OfficeListBean {
    private String individualitySignature;
    private String tlusertitle;
    private String roleNames;
    /**
     * This is a primitive int, unlike the strings around it: it can never be null, and a missing
     * value cannot be told apart from an explicit 0.
     */
    private int isTag;
    private String remarks;
    private String tag;
    private String tlusername;
    private String tluserstatus;
    private String tltelephone;
    private String tlphones;
    /**
     * Upper-case field names such as STATE and ROLE_ID give accessors named getSTATE and
     * getROLE_ID rather than camel-case getState, so code that looks them up by name must use
     * these exact spellings.
     */
    private String STATE;
    /**
     * This is also an int and stays 0 until setLoginFlag is called.
     */
    private int loginFlag;
    private String tllevelid;
    private String tlmarkid;
    private String tlattendancestatus;
    private String ROLE_ID;
    private String id;
    private String tl;
    private String tlorganization;
    private String tlorganizationid;
    private String tlstationname;
    private String pt_organaction;
    private String tlrmail;
    private String photo;
    /**
     * This is the third int field; like isTag and loginFlag it starts at 0, so a never-set record
     * looks the same as one explicitly set to 0.
     */
    private int isNewRecord;
    /**
     * The token is stored and returned as given, with no copy or masking, so anything that holds
     * this object also holds the token string.
     */
    private String token;
    private String officename;
    private String tlbirth;
    private String officeid;
    private String tlsex;

    public String getIndividualitySignature() {
        return individualitySignature;
    }

    public void setIndividualitySignature(String individualitySignature) {
        // The field and the parameter share a name here, so this. is what selects the field;
        // without it the parameter would be assigned to itself and the field would stay unchanged.
        this.individualitySignature = individualitySignature;
    }

    public String getTlusertitle() {
        return tlusertitle;
    }

    public void setTlusertitle(String tlusertitle) {
        this.tlusertitle = tlusertitle;
    }

    public int getIsTag() {
        return isTag;
    }

    public void setIsTag(int isTag) {
        this.isTag = isTag;
    }

    public String getRemarks() {
        return remarks;
    }

    public void setRemarks(String remarks) {
        this.remarks = remarks;
    }

    public String getTag() {
        return tag;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public String getTlusername() {
        return tlusername;
    }

    public void setTlusername(String tlusername) {
        this.tlusername = tlusername;
    }

    public String getTluserstatus() {
        return tluserstatus;
    }

    public void setTluserstatus(String tluserstatus) {
        this.tluserstatus = tluserstatus;
    }

    public String getTltelephone() {
        return tltelephone;
    }

    public void setTltelephone(String tltelephone) {
        this.tltelephone = tltelephone;
    }

    public String getTlphones() {
        return tlphones;
    }

    public void setTlphones(String tlphones) {
        this.tlphones = tlphones;
    }

    public String getSTATE() {
        return STATE;
    }

    public void setSTATE(String STATE) {
        this.STATE = STATE;
    }

    public int getLoginFlag() {
        return loginFlag;
    }

    public void setLoginFlag(int loginFlag) {
        this.loginFlag = loginFlag;
    }

    public String getTllevelid() {
        return tllevelid;
    }

    public void setTllevelid(String tllevelid) {
        this.tllevelid = tllevelid;
    }

    public String getTlmarkid() {
        return tlmarkid;
    }

    public void setTlmarkid(String tlmarkid) {
        this.tlmarkid = tlmarkid;
    }

    public String getTlattendancestatus() {
        return tlattendancestatus;
    }

    public void setTlattendancestatus(String tlattendancestatus) {
        this.tlattendancestatus = tlattendancestatus;
    }

    public String getROLE_ID() {
        return ROLE_ID;
    }

    public void setROLE_ID(String ROLE_ID) {
        this.ROLE_ID = ROLE_ID;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getTlorganization() {
        return tlorganization;
    }

    public void setTlorganization(String tlorganization) {
        this.tlorganization = tlorganization;
    }

    public String getTlorganizationid() {
        return tlorganizationid;
    }

    public void setTlorganizationid(String tlorganizationid) {
        this.tlorganizationid = tlorganizationid;
    }

    public String getTlstationname() {
        return tlstationname;
    }

    public void setTlstationname(String tlstationname) {
        this.tlstationname = tlstationname;
    }

    public String getPt_organaction() {
        return pt_organaction;
    }

    public void setPt_organaction(String pt_organaction) {
        this.pt_organaction = pt_organaction;
    }

    public String getTlrmail() {
        return tlrmail;
    }

    public void setTlrmail(String tlrmail) {
        this.tlrmail = tlrmail;
    }

    public String getPhoto() {
        return photo;
    }

    public void setPhoto(String photo) {
        this.photo = photo;
    }

    public int getIsNewRecord() {
        return isNewRecord;
    }

    public void setIsNewRecord(int isNewRecord) {
        this.isNewRecord = isNewRecord;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getOfficename() {
        return officename;
    }

    public void setOfficename(String officename) {
        this.officename = officename;
    }

    public String getTlbirth() {
        return tlbirth;
    }

    public void setTlbirth(String tlbirth) {
        this.tlbirth = tlbirth;
    }

    public String getOfficeid() {
        return officeid;
    }

    public void setOfficeid(String officeid) {
        this.officeid = officeid;
    }

    /**
     * getTl and setTl come after officeid, although tl is declared between id and tlorganization;
     * accessor placement is free in Java, so find these by name rather than by position.
     */
    public String getTl() {
        return tl;
    }

    public void setTl(String tl) {
        this.tl = tl;
    }

    public String getTlsex() {
        return tlsex;
    }

    public void setTlsex(String tlsex) {
        this.tlsex = tlsex;
    }

    /**
     * roleNames is declared third but its accessors come last; it is a single string, so any
     * multiple role names would share one value in whatever format the source used.
     */
    public String getRoleNames() {
        return roleNames;
    }

    public void setRoleNames(String roleNames) {
        this.roleNames = roleNames;
    }
}
