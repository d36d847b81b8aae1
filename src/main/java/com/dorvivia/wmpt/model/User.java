/*
 * Holds the logged-in user's account fields, the password included, as plain values with no logic.
 */
package com.dorvivia.wmpt.model;

/**
 * The logged-in user; sex 0 unset, 1 male, 2 female.
 */
public class User {
    private Long id;
    private String phone;
    private String password;
    private String imgUrl;
    /**
     * Boxed, so it can be null as well as 0, 1 or 2.
     */
    private Integer sex;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getImgUrl() {
        return imgUrl;
    }

    public void setImgUrl(String imgUrl) {
        this.imgUrl = imgUrl;
    }

    public Integer getSex() {
        return sex;
    }

    public void setSex(Integer sex) {
        this.sex = sex;
    }
}
