/*
 * Plain data holder for one record that combines company, job, timing, resume and candidate
 * details in public mutable fields.
 */
package com.brivenia.common.net.bean;

public class BeanMianshiRecord {

    public int id = 0;
    public String companyLogo = "";
    public String companyName = "";
    public String jobName = "";
    public String interviewDuration = "";
    public String interviewTime = "";
    public int resumeId = 0;
    public int resumeType = 0;
    /**
     * state, signState, stateText and type are independent fields; nothing in this class derives
     * one from another, so whoever fills the record must keep them consistent.
     */
    public int state = 0;// 0未签到   1已签到
    public int signState = 0;//0 没开始 1签到中 2 可加入 3可评价 4已评价
    public String stateText = "";// 0未签 已签  开始签到  签到中
    public String userIcon = "";
    public String name = "";
    public String sex = "";
    public String school = "";
    public String special = "";
    public String memorandum = "";
    public String resumeUrl = "";
    public int type = 0;// 0 同意二维码  1拒绝二维码

    public BeanMianshiRecord() {
    }
}
