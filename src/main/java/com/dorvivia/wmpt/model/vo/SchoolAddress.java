/*
 * One school, with its province, city and district names, keyed by addressLevelId. The fields
 * match the t_school columns one to one.
 */
package com.dorvivia.wmpt.model.vo;

/**
 * A school; checked 1 marks the selected one.
 */
public class SchoolAddress {
    /**
     * Primary key of t_school, so two stored schools cannot share it.
     */
    private Long addressLevelId;
    private String province;
    private String city;
    private String district;
    private String school;
    /**
     * Boxed, so it can be null as well as the value stored in the INTEGER checked column.
     */
    private Integer checked;

    public Long getAddressLevelId() {
        return addressLevelId;
    }

    public void setAddressLevelId(Long addressLevelId) {
        this.addressLevelId = addressLevelId;
    }

    public String getProvince() {
        return province;
    }

    public void setProvince(String province) {
        this.province = province;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getDistrict() {
        return district;
    }

    public void setDistrict(String district) {
        this.district = district;
    }

    public String getSchool() {
        return school;
    }

    public void setSchool(String school) {
        this.school = school;
    }

    public Integer getChecked() {
        return checked;
    }

    public void setChecked(Integer checked) {
        this.checked = checked;
    }
}
