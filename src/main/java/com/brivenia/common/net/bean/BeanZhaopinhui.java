/*
 * Serializable data holder for one zhaopinhui entry with its id, labels, state and counts; the id
 * defaults to -1.
 */
package com.brivenia.common.net.bean;

import java.io.Serializable;

public class BeanZhaopinhui implements Serializable{

    public int zhaopinhuiId = -1;
    public String logopath = "";
    public String name = "";
    public String detail = "";
    public String time = "";
    /**
     * state and baomingState each have a separate text field (statetext, baomingStateText) that is
     * set independently; nothing here derives the text from the number.
     */
    public int state = 0;//0 未开始   1报名开始   2报名结束
    public String statetext = "";
    public int companyCount = 0;
    public int jobCount = 0;
    public int baomingState = 0;
    public String baomingStateText = "";

    public BeanZhaopinhui() {
    }
}
