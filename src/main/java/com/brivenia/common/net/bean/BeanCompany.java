/*
 * Plain data holder for one company's profile, with public mutable fields that default to empty
 * strings, an id of -1 and an empty photo list.
 */
package com.brivenia.common.net.bean;

import java.util.ArrayList;
import java.util.List;

public class BeanCompany {

    public int id = -1;
    public String companyName = "";
    public String companyLogo = "";
    public String industry = "";
    public String peoples = "";
    public String companyType = "";
    public String site = "";
    public String phone = "";
    public String companyTag = "";
    public String companyDescript = "";
    /**
     * Starts as an empty ArrayList, so a default instance can be iterated or appended to without a
     * null check.
     */
    public List<String> photoList = new ArrayList<>();

    public BeanCompany() {
    }
}
