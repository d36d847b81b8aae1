/*
 * Holds one delivery address for the user as a Serializable bean, so it can travel in an Intent or
 * Bundle extra. The school and the building (dong) each come both as a display name and as an id.
 * The room stays a free string, and fullAddress is a separate string.
 */
package com.dorvivia.wmpt.model;

import java.io.Serializable;

/**
 * A delivery address; isDefault 1 marks the default one.
 */
public class Address implements Serializable {
    private Long id;
    private String name;
    private String phone;
    private String school;
    /**
     * Id of the school whose name is in school; setting one of the two does not change the other.
     */
    private Long schoolId;
    private String dong;
    /**
     * Id paired with dong in the same way as schoolId with school.
     */
    private Long dongId;
    private String room;
    /**
     * Starts at 0, so a new address is not the default until it is set to 1. The boxed type still
     * lets a setter or a parser store null.
     */
    private Integer isDefault = 0;
    /**
     * Not built from school, dong and room here; it returns whatever was last set.
     */
    private String fullAddress;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getSchool() {
        return school;
    }

    public void setSchool(String school) {
        this.school = school;
    }

    public Long getSchoolId() {
        return schoolId;
    }

    public void setSchoolId(Long schoolId) {
        this.schoolId = schoolId;
    }

    public String getDong() {
        return dong;
    }

    public void setDong(String dong) {
        this.dong = dong;
    }

    public Long getDongId() {
        return dongId;
    }

    public void setDongId(Long dongId) {
        this.dongId = dongId;
    }

    public String getRoom() {
        return room;
    }

    public void setRoom(String room) {
        this.room = room;
    }

    public Integer getIsDefault() {
        return isDefault;
    }

    public void setIsDefault(Integer isDefault) {
        this.isDefault = isDefault;
    }

    public String getFullAddress() {
        return fullAddress;
    }

    public void setFullAddress(String fullAddress) {
        this.fullAddress = fullAddress;
    }
}
