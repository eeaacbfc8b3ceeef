/*
 * Plain data holder for a login result; unlike BeanAgora, uid here is a String, and the token is
 * kept alongside the profile fields.
 */
package com.brivenia.common.net.bean;

public class BeanLogin {

    public String name = "";
    public String userIcon = "";
    public String companyName = "";
    public String department = "";
    public String position = "";
    public String uid = "";
    public String token = "";

    public BeanLogin() {
    }
}
