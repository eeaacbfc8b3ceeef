/*
 * Plain data holder for one job's details, with an id defaulting to -1 and the wanted headcount
 * kept as an int.
 */
package com.brivenia.common.net.bean;

public class BeanJob {

    public int jobId = -1;
    public String jobName = "";
    public String jobPay = "";
    public String workPlace = "";
    public String jobTags = "";
    public int jobWantNum = 0;
    public String jobDescript = "";
    public String jobRequest = "";

    public BeanJob() {
    }
}
