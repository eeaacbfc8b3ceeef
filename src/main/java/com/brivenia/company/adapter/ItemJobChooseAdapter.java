/*
 * Choice list of jobs; each row shows the job's name.
 */
package com.brivenia.company.adapter;

import info.sep.modules.app.normalcy.rpc.CloudNormalcyApp;

import java.util.List;

/**
 * 选择职位列表
 */
public class ItemJobChooseAdapter extends ItemChooseAdapter<CloudNormalcyApp.NormalcyJobInfo> {

    public ItemJobChooseAdapter(List<CloudNormalcyApp.NormalcyJobInfo> data) {
        super(data);
    }

    @Override
    protected String getName(CloudNormalcyApp.NormalcyJobInfo item) {
        // Row text is the job name from the server record.
        return item.getJobName();
    }
}
