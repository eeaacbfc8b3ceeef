/*
 * Plain data holder for one company's queue count and state, defaulting to id -1 and count 0.
 */
package com.brivenia.common.net.bean;

public class BeanCompanyQueue {

    public int companyId = -1;
    public int queueCount = 0;
    public int  companyState = -1;// 0未开始  1已经开始  2主体已经结束
    public String companyStateText = "已经结束";

    public BeanCompanyQueue() {
    }
}
