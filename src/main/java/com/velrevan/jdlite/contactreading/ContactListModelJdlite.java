package com.velrevan.jdlite.contactreading;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

/**
 * Stored by ORMLite in table contactlistjdlite; fields marked index get a database index.
 */
@DatabaseTable(tableName = "contactlistjdlite")
public class ContactListModelJdlite implements Serializable {

    /**
     * Transient keeps the generated id out of Java serialization while ORMLite still persists it.
     */
    @DatabaseField(generatedId = true, index = true)
    public transient int id;
    @DatabaseField(index = true)
    public Integer currentcountryrating;
    @DatabaseField(index = true)
    public Integer usrating;
    @DatabaseField(index = true)
    public String phonename;
    @DatabaseField(index = true)
    public Integer carating;
    @DatabaseField(index = true)
    public Integer ukrating;
    /**
     * contractId, name and the other unindexed columns are stored but not indexed, so filtering on
     * them scans the table.
     */
    @DatabaseField
    public String contractId;
    @DatabaseField
    public String name;
    @DatabaseField
    public Integer isJdUser;
    @DatabaseField
    public String follow;
    @DatabaseField
    public String profilepic;
    @DatabaseField(index = true)
    public String allCountryRating;
    @DatabaseField(index = true)
    public Integer rating;
    @DatabaseField(index = true)
    public Integer uaerating;
    /**
     * Like id, rawId is saved in the database but dropped when the object is serialized, so it
     * reads as 0 after deserialization.
     */
    @DatabaseField
    public transient int rawId;
    @DatabaseField
    public String email;
    @DatabaseField
    public String number;
    @DatabaseField
    public String phoneList;

    /**
     * allCountryRating is a String while the per-country ratings are Integers, so it cannot be
     * compared numerically without parsing.
     */
    public String getAllCountryRating() {
        return allCountryRating;
    }

    public void setAllCountryRating(String allCountryRating) {
        this.allCountryRating = allCountryRating;
    }

    public Integer getCarating() {
        return carating;
    }

    public void setCarating(Integer carating) {
        this.carating = carating;
    }

    public Integer getUkrating() {
        return ukrating;
    }

    public void setUkrating(Integer ukrating) {
        this.ukrating = ukrating;
    }

    public Integer getUsrating() {
        return usrating;
    }

    public void setUsrating(Integer usrating) {
        this.usrating = usrating;
    }

    public Integer getUaerating() {
        return uaerating;
    }

    public void setUaerating(Integer uaerating) {
        this.uaerating = uaerating;
    }

    public Integer getCurrentcountryrating() {
        return currentcountryrating;
    }


    public void setCurrentcountryrating(Integer currentcountryrating) {
        this.currentcountryrating = currentcountryrating;
    }

    public String getPhoneList() {
        return phoneList;
    }

    public void setPhoneList(String phoneList) {
        this.phoneList = phoneList;
    }

    public String getNumber() {
        return number;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getContractId() {
        return contractId;
    }

    public void setContractId(String contractId) {
        this.contractId = contractId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getProfilepic() {
        return profilepic;
    }

    public void setProfilepic(String profilepic) {
        this.profilepic = profilepic;
    }

    public Integer getRating() {
        return rating;
    }

    public void setRating(Integer rating) {
        this.rating = rating;
    }

    public int getRawId() {
        return rawId;
    }

    public void setRawId(int rawId) {
        this.rawId = rawId;
    }

    /**
     * getPhoneName and getPhonename read the same field; either pair of accessors may be used.
     */
    public String getPhoneName() {
        return phonename;
    }

    public void setPhoneName(String phonename) {
        this.phonename = phonename;
    }

    public Integer getIsJdUser() {
        return isJdUser;
    }

    public void setIsJdUser(Integer isJdUser) {
        this.isJdUser = isJdUser;
    }

    public String getFollow() {
        return follow;
    }

    public void setFollow(String follow) {
        this.follow = follow;
    }


    public String getPhonename() {
        return phonename;
    }

    public void setPhonename(String phonename) {
        this.phonename = phonename;
    }

}
