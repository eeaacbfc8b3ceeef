package com.brivenia.common.net.bean;

/**
 * 日常邀请
 * */
public class BeanNormalcyInvitation {

    public int invitationId = 0;//ID
    public String student = "";//学生名称
    public String sex = "";
    public String headImage = "";//学生头像
    public String special = "";//专业
    public String school = "";//学校
    public String jobName = "";//邀请职位
    public int resumeType = 0;//简历类型
    public String resumeUrl = "";
    public String time = "";//邀请时间
    /**
     * The default state is 0.
     */
    public int state = 0;//状态

    public BeanNormalcyInvitation() {
    }
}
