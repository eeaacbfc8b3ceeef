/*
 * Plain data holder for a user profile covering personal, school and company fields, all as
 * Strings that default to empty.
 */
package com.brivenia.common.net.bean;

public class BeanUser {

    public String name = "";
    public String userIcon = "";
    public String sex = "";
    public String school = "";
    public String special = "";
    public String xueli = "";
    public String phone = "";
    public String email = "";
    public String companyName = "";
    public String department = "";
    public String position = "";

    public BeanUser() {
    }
}
