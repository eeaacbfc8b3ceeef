/*
 * Plain data holder for one school; unlike the other beans, its field names use underscores.
 */
package com.brivenia.common.net.bean;

public class BeanSchool {

    public int id = 0;
    public String name = "";
    public String domain_name = "";
    public String logo_path = "";

    public BeanSchool() {
    }
}
