/*
 * Sorts a department's or group's doctors into four role lists: owner, admin, member and other.
 * Each list stays null until its setter runs. Getters and setters pass the list reference through
 * without copying it.
 */
package com.galnolia.entity;

import java.util.List;

public class DeptMemberEntity {
    private List<Doctor> owner;
    private List<Doctor> admin;
    private List<Doctor> member;
    private List<Doctor> other;

    public List<Doctor> getAdmin() {
        return admin;
    }

    public void setAdmin(List<Doctor> admin) {
        this.admin = admin;
    }

    public List<Doctor> getMember() {
        return member;
    }

    public void setMember(List<Doctor> member) {
        this.member = member;
    }

    public List<Doctor> getOther() {
        return other;
    }

    public void setOther(List<Doctor> other) {
        this.other = other;
    }

    public List<Doctor> getOwner() {
        return owner;
    }

    public void setOwner(List<Doctor> owner) {
        this.owner = owner;
    }
}
