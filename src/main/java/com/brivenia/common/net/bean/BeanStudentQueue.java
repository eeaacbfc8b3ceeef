/*
 * Plain data holder for a student's queue entry: company and job labels, queue state and position,
 * and a refusal flag with its reason text.
 */
package com.brivenia.common.net.bean;

public class BeanStudentQueue {

    public String companyLogo = "";
    public String companyName = "";
    public String jobName = "";
    public int queueState = 0;
    public String companyStateText = "";
    public int myQueueCount = 0;
    public boolean isQueue = false;
    public boolean refuse = false;
    public String reason = "";

    public BeanStudentQueue() {
    }

}
