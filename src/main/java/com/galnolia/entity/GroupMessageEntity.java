/*
 * Plain data holder for one group notice, such as a join request or an invitation; DataManger
 * keeps a list of these in groupNews. It is not a Model and has no table mapping. It carries three
 * sets of people data: the applicant (userid, realname, headurl, dept, hospital, job), the group
 * (teamid, team, teamhead, member, topic, teamowner, ownerjob) and the receiver (the rec* fields).
 * status and action are numeric codes. Every accessor simply stores or returns its field with no
 * checks.
 */
package com.galnolia.entity;

public class GroupMessageEntity {
    /**
     * @申请人id
     **/
    private String userid;
    /**
     * @申请人名字
     **/
    private String realname;
    /**
     * //0等待 1同意 2已忽略 *
     **/
    private Integer status;
    /**
     * @申请时间
     **/
    private String addtime;
    /**
     * @群名字
     **/
    private String team;
    /**
     * @动作
     **/
    private Integer action;
    /**
     * @群头像
     **/
    private String teamhead;
    /**
     * @群id
     **/
    private String teamid;
    /**
     * @appid 发起者的id
     **/
    private String appid;
    /**
     * @app头像
     **/
    private String headurl;
    /**
     * @群人数
     **/
    private Integer member;
    /**
     * @语题数
     **/
    private Integer topic;
    /**
     * Has no comment, unlike its neighbours; nothing in this class ties it to userid or appid.
     */
    private String fromuser;
    /**
     * @科室
     **/
    private String dept;
    /**
     * @医院
     **/
    private String hospital;
    /**
     * @职称
     **/
    private String job;
    /**
     * @群拥有者的
     **/
    private String teamowner;
    /**
     * @群拥有者的职称
     **/
    private String ownerjob;

    /**
     * @接收者真实姓名
     **/
    private String recname;
    /**
     * @接收者头像
     **/
    private String rechead;
    /**
     * @接收者科室
     **/
    private String recdept;
    /**
     * @接收者职称
     **/
    private String recjob;
    /**
     * @接收者医院
     **/
    private String rechospital;
    /**
     * @接收者id
     **/
    private String recuserid;

    /**
     * The rec* accessors describe the receiving user and are independent of the applicant fields,
     * so one notice can name both people.
     */
    public String getRecuserid() {
        return recuserid;
    }

    public void setRecuserid(String recuserid) {
        this.recuserid = recuserid;
    }

    public String getRechead() {
        return rechead;
    }

    public void setRechead(String rechead) {
        this.rechead = rechead;
    }

    public String getRecname() {
        return recname;
    }

    public void setRecname(String recname) {
        this.recname = recname;
    }

    public String getRecjob() {
        return recjob;
    }

    public void setRecjob(String recjob) {
        this.recjob = recjob;
    }

    public String getRechospital() {
        return rechospital;
    }

    public void setRechospital(String rechospital) {
        this.rechospital = rechospital;
    }

    public String getRecdept() {
        return recdept;
    }

    public void setRecdept(String recdept) {
        this.recdept = recdept;
    }

    public String getTeamowner() {
        return teamowner;
    }

    public void setTeamowner(String teamowner) {
        this.teamowner = teamowner;
    }

    public String getOwnerjob() {
        return ownerjob;
    }

    public void setOwnerjob(String ownerjob) {
        this.ownerjob = ownerjob;
    }

    /**
     * member and topic are boxed counts and return null when never set.
     */
    public Integer getMember() {
        return member;
    }

    public void setMember(Integer member) {
        this.member = member;
    }

    public Integer getTopic() {
        return topic;
    }

    public void setTopic(Integer topic) {
        this.topic = topic;
    }

    public String getTeamhead() {
        return teamhead;
    }

    public void setTeamhead(String teamhead) {
        this.teamhead = teamhead;
    }

    public String getJob() {
        return job;
    }

    public void setJob(String job) {
        this.job = job;
    }

    public String getDept() {
        return dept;
    }

    public void setDept(String dept) {
        this.dept = dept;
    }

    public String getUserid() {
        return userid;
    }

    public void setUserid(String userid) {
        this.userid = userid;
    }

    public String getHospital() {
        return hospital;
    }

    public void setHospital(String hospital) {
        this.hospital = hospital;
    }

    public String getAddtime() {
        return addtime;
    }

    public void setAddtime(String addtime) {
        this.addtime = addtime;
    }

    public String getTeamid() {
        return teamid;
    }

    public void setTeamid(String teamid) {
        this.teamid = teamid;
    }

    public String getAppid() {
        return appid;
    }

    public void setAppid(String appid) {
        this.appid = appid;
    }

    /**
     * Boxed, so a notice without a status returns null, and unboxing it into an int comparison
     * throws NullPointerException.
     */
    public Integer getStatus() {
        return status;
    }

    public void setStatus(Integer status) {
        this.status = status;
    }

    /**
     * When used as an index into DataManger.action, 1 gives "[申请加群审核]", 2 gives "[邀请您加入群组]" and 0
     * gives an empty label.
     */
    public Integer getAction() {
        return action;
    }

    public void setAction(Integer action) {
        this.action = action;
    }

    public String getTeam() {
        return team;
    }

    public void setTeam(String team) {
        this.team = team;
    }

    public String getHeadurl() {
        return headurl;
    }

    public void setHeadurl(String headurl) {
        this.headurl = headurl;
    }

    public String getRealname() {
        return realname;
    }

    public void setRealname(String realname) {
        this.realname = realname;
    }

    public String getFromuser() {
        return fromuser;
    }

    public void setFromuser(String fromuser) {
        this.fromuser = fromuser;
    }
}
