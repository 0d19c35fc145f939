/*
 * Name and number pair built by ContactUtils. Only the selected flag changes after construction,
 * and it starts false. phone is null for a contact without a number.
 */
package com.dorsalix.yishi.model;

/**
 * 手机通讯录里的一个联系人（姓名、号码），selected 为列表里的勾选状态。
 */
public class MyContacts {

    private final String name;
    private final String phone;
    private boolean selected;

    public MyContacts(String name, String phone) {
        this.name = name;
        this.phone = phone;
    }

    public String getName() {
        return name;
    }

    public String getPhone() {
        return phone;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
