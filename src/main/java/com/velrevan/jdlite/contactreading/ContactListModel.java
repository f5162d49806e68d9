/*
 * Maps each row of the ORMLite table contactlist to a Serializable bean, with plain getters and
 * setters as its only behavior. The number column is the id, so each number identifies at most one
 * row. The Integer rating columns, allCountryRating and phonename are indexed for lookups, while
 * the remaining profile columns are stored without an index.
 */
package com.velrevan.jdlite.contactreading;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

/**
 * ORMLite builds rows through a no-argument constructor, which the implicit default constructor
 * supplies, so adding another constructor must keep one.
 */
@DatabaseTable(tableName="contactlist")
public class ContactListModel implements Serializable {

    /**
     * As the id column, this number is the key ORMLite id lookups, updates and deletes use.
     */
    @DatabaseField(id=true)
    private String  number;

    /**
     * Columns are named after the fields, so this column is phonename even though the accessors
     * say PhoneName.
     */
    @DatabaseField(index = true)
    private String phonename;

    @DatabaseField
    private String contractId;

    /**
     * The ratings are Integer, so an empty column reads back as null rather than 0, and unboxing
     * it into an int throws.
     */
    @DatabaseField(index = true)
    private Integer rating;

    @DatabaseField(index = true)
    private Integer usrating;

    @DatabaseField(index = true)
    private Integer uaerating;

    @DatabaseField(index = true)
    private Integer ukrating;

    @DatabaseField(index = true)
    private Integer carating;

    @DatabaseField(index = true)
    private Integer currentcountryrating;

    /**
     * Unlike the other ratings, this one is stored as text.
     */
    @DatabaseField(index = true)
    private String allCountryRating;

    @DatabaseField
    private String name;

    @DatabaseField
    private String profilepic;

    @DatabaseField
    private String email;

    /**
     * Held as Integer rather than boolean, so it can also be null when unset.
     */
    @DatabaseField
    private Integer isJdUser;



    public String getAllCountryRating() {
        return allCountryRating;
    }

    public Integer getCarating() {
        return carating;
    }

    public String getContractId() {
        return contractId;
    }

    public Integer getCurrentcountryrating() {
        return currentcountryrating;
    }

    public String getEmail() {
        return email;
    }

    public Integer getIsJdUser() {
        return isJdUser;
    }

    public String getName() {
        return name;
    }

    public String getNumber() {
        return number;
    }

    public String getPhoneName() {
        return phonename;
    }

    public String getProfilepic() {
        return profilepic;
    }

    public Integer getRating() {
        return rating;
    }

    public Integer getUaerating() {
        return uaerating;
    }

    public Integer getUkrating() {
        return ukrating;
    }

    public Integer getUsrating() {
        return usrating;
    }

    public void setAllCountryRating(String allcountryrating) {
        this.allCountryRating = allcountryrating;
    }

    public void setCarating(Integer carating) {
        this.carating = carating;
    }

    public void setContractId(String contractId) {
        this.contractId = contractId;
    }

    public void setCurrentcountryrating(Integer currentcountryrating) {
        this.currentcountryrating = currentcountryrating;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setIsJdUser(Integer isJdUser) {
        this.isJdUser = isJdUser;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    public void setPhoneName(String phonename) {
        this.phonename = phonename;
    }

    public void setProfilepic(String profilepic) {
        this.profilepic = profilepic;
    }

    public void setRating(Integer rating) {
        this.rating = rating;
    }

    public void setUaerating(Integer uaerating) {
        this.uaerating = uaerating;
    }

    public void setUkrating(Integer ukrating) {
        this.ukrating = ukrating;
    }

    public void setUsrating(Integer usrating) {
        this.usrating = usrating;
    }


}
