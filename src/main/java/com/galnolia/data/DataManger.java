/*
 * Holds app-wide state as public static fields that any class reads and writes directly: the
 * logged-in doctor, friends and their groups, work groups, system, friend and group news, unread
 * counters, and cached picker data. The static block gives most lists and two placeholder objects
 * an empty value before first use. Three string arrays turn numeric codes into short display
 * labels.
 */
package com.galnolia.data;

import com.bean.AviEntity;
import com.galnolia.entity.BBSEntity;
import com.galnolia.entity.Doctor;
import com.galnolia.entity.GroupEntity;
import com.galnolia.entity.GroupMessageEntity;
import com.galnolia.entity.MyCommEntity;
import com.galnolia.entity.NewsEntity;
import com.galnolia.entity.WorkGroupsEntity;

import java.util.ArrayList;
import java.util.List;

public class DataManger {

    public static String downloadProgress;
    public static boolean isDowning;
    public static String logid;
    /**
     * 区域
     */
    public static List<Region> regions;
    /**
     * 当前User
     */
    public static Doctor doctor;
    /**
     * 当前系统高消息
     */
    public static List<NewsEntity> newsSystem;
    /**
     * 好友高消息推送数量
     */
    public static int newsnum;
    public static int palnewsnum;
    /**
     * Indexed by message type; its values line up with the ChatInfo MESSAGE_TYPE_* constants 0 to
     * 5, so a typeid of 3 (MESSAGE_TYPE_RECORD) gives "[语音]" and 0 gives an empty label.
     */
    public static String[] newstype = {"", "[图片]", "[视频]", "[语音]", "[文件]", "[动态表情]"};
    /**
     * 好友的消息
     */
    public static List<NewsEntity> newsPalList;
    public static int palmsgnum;

    public static Integer PALNUMBERS = 0;
    public static String ACTION_NAME = "发送广播";

    /**
     * 好友
     */
    public static List<Doctor> friendEntities = new ArrayList<>();
    /**
     * 科室
     */
    public static List<GroupEntity> friendgroups = new ArrayList<>();
    public static Doctor friendDoctor;
    /**
     * 工作群
     */
    public static List<WorkGroupsEntity> workGroups;//工作群
    public static List<WorkGroupsEntity> workGroupsAdmin;//群管理者工作群
    public static List<WorkGroupsEntity> workGroupsJion;//工作群
    /**
     * Four status labels picked by index; valid indexes are 0 to 3.
     */
    public static String[] state = {"同意", "已同意", "已忽略", "待审核"};
    public static WorkGroupsEntity groupentity;
    public static Doctor toDoctor;
    public static MyCommEntity hospitals;
    public static MyCommEntity depts;
    public static MyCommEntity jobs;
    public static MyCommEntity teachJobs;
    public static List<Doctor> newdoctors;
    public static List<Doctor> knowDoctor;
    /**
     * Index 0 gives an empty label, 1 gives "[申请加群审核]" and 2 gives "[邀请您加入群组]".
     */
    public static String[] action = {"", "[申请加群审核]", "[邀请您加入群组]"};
    public static List<GroupMessageEntity> groupNews;
    public static int groupMsgNum;

    public static List<WorkGroupsEntity> bbsTagstuijian;
    public static List<BBSEntity> bbsfavour;
    public static List<AviEntity> vedioList;

    public static String atWho;

    static {
        // Runs once when the class loads, so callers can iterate or add to these lists without
        // null checks. Fields not set here or at their declaration, such as friendDoctor,
        // hospitals, depts, jobs, teachJobs, atWho, logid and downloadProgress, stay null until
        // assigned.
        toDoctor = new Doctor();
        groupentity = new WorkGroupsEntity();
        newsSystem = new ArrayList<>();
        regions = new ArrayList<>();
        doctor = new Doctor();
        newsPalList = new ArrayList<>();

        newdoctors = new ArrayList<>();
        knowDoctor = new ArrayList<>();
        workGroups = new ArrayList<>();
        workGroupsAdmin = new ArrayList<>();
        workGroupsJion = new ArrayList<>();

        groupNews = new ArrayList<>();

        bbsTagstuijian = new ArrayList<>();
        bbsfavour = new ArrayList<>();

        vedioList = new ArrayList<>();
    }

    /**
     * A plain holder with four public string fields and no behaviour.
     */
    public static class Region {
        public String shortname;
        public String name;
        public String sort;
        public String proid;
    }
}
