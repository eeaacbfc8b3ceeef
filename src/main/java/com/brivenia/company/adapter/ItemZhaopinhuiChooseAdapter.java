/*
 * Choice list of job fairs; each row shows the fair's name.
 */
package com.brivenia.company.adapter;

import info.sep.modules.app.user.rpc.CloudUserApp;

import java.util.List;

/**
 * 选择招聘会列表
 */
public class ItemZhaopinhuiChooseAdapter extends ItemChooseAdapter<CloudUserApp.ZphTextRes> {

    public ItemZhaopinhuiChooseAdapter(List<CloudUserApp.ZphTextRes> data) {
        super(data);
    }

    @Override
    protected String getName(CloudUserApp.ZphTextRes item) {
        // Row text is the job fair name from the server record.
        return item.getZhaopinghuiName();
    }
}
