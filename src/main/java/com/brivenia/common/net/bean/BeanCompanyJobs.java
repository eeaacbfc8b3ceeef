/*
 * Plain data holder pairing one company's identity and state with its list of BeanJob entries, a
 * queue count and a display flag.
 */
package com.brivenia.common.net.bean;

import java.util.ArrayList;
import java.util.List;

public class BeanCompanyJobs {

    public int companyId = -1;
    public String companyLogoPath = "";
    public String companyName = "";
    public int companyState = -1;//0未开始    1已经开始   2主体已经结束
    /**
     * This default text is set independently of companyState, and nothing in this class keeps the
     * two in step.
     */
    public String companyStateText = "已结束";
    public List<BeanJob> jobList = new ArrayList<>();
    public int queueCount = 0;
    public boolean isShowMore = false;

    public BeanCompanyJobs() {
    }
}
