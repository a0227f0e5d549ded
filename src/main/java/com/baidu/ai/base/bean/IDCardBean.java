/*
 * Carries the fields read from an ID card as plain strings, each stored as given without parsing
 * or checking. Every field has a getter and a setter of the same name that returns this bean, so a
 * whole card can be filled in one chained expression. The fields are also public, so code can read
 * or write them directly and skip the methods.
 */
package com.baidu.ai.base.bean;

import java.io.Serializable;

/**
 * ID card data bean
 */
public class IDCardBean implements Serializable {

    /*
     * 姓名
     */
    public String name;
    /*
     * 地址
     */
    public String address;
    /*
     * 出生日期
     */
    public String birthday;
    /*
     * 身份证有效期
     */
    public String expire_date;
    /*
     * 身份证签发日期
     */
    public String issue_date;
    /*
     * 发证机关
     */
    public String issue_office;
    /*
     * 民族
     */
    public String nation;
    /*
     * 性别
     */
    public String sex;
    /*
     * 身份证号
     */
    public String number;

    public String getName() {
        return name;
    }

    /**
     * Like every setter here, this replaces the field, even with null, and returns this same
     * instance rather than a copy, so a chain such as name(a).number(b) fills one bean.
     */
    public IDCardBean name(String name) {
        this.name = name;
        return this;
    }

    public String getNumber() {
        return number;
    }

    public IDCardBean number(String number) {
        this.number = number;
        return this;
    }

    public String getAddress() {
        return address;
    }

    public IDCardBean address(String address) {
        this.address = address;
        return this;
    }

    public String getBirthday() {
        return birthday;
    }

    public IDCardBean birthday(String birthday) {
        this.birthday = birthday;
        return this;
    }

    public String getSex() {
        return sex;
    }

    public IDCardBean sex(String sex) {
        this.sex = sex;
        return this;
    }

    public String getNation() {
        return nation;
    }

    public IDCardBean nation(String nation) {
        this.nation = nation;
        return this;
    }

    public String getIssue_office() {
        return issue_office;
    }

    public IDCardBean issue_office(String issue_office) {
        this.issue_office = issue_office;
        return this;
    }

    public String getIssue_date() {
        return issue_date;
    }

    public IDCardBean issue_date(String issue_date) {
        this.issue_date = issue_date;
        return this;
    }

    public String getExpire_date() {
        return expire_date;
    }

    /**
     * Stores the text as given; nothing here checks that it follows issue_date or matches any date
     * format.
     */
    public IDCardBean expire_date(String expire_date) {
        this.expire_date = expire_date;
        return this;
    }
}
