/*
 * One entry of a LibraryBean list, read with Gson. objectFromData or a parent LibraryBean fills
 * each private field from the JSON key of the same name, whatever order the fields and accessors
 * are declared in. Flags such as is_public, is_default and is_delete stay strings, so callers
 * compare text. members nests a list of LibraryShareMembers parsed the same way.
 */
package com.telbevo.app.android.bean;

import com.google.gson.Gson;

import java.util.List;

/**
 * 帐号库BEAN
 */
public class LibraryBeanItem extends BaseBean {

    /**
     * update_time and create_time are kept exactly as the JSON text gives them; nothing here
     * parses them as times.
     */
    private String update_time;

    public String getUpdate_time() {
        return update_time;
    }

    public void setUpdate_time(String update_time) {
        this.update_time = update_time;
    }

    public String getIs_public() {
        return is_public;
    }

    public void setIs_public(String is_public) {
        this.is_public = is_public;
    }

    public String getVault_id() {
        return vault_id;
    }

    public void setVault_id(String vault_id) {
        this.vault_id = vault_id;
    }

    public String getCreate_time() {
        return create_time;
    }

    public void setCreate_time(String create_time) {
        this.create_time = create_time;
    }

    public String getIs_default() {
        return is_default;
    }

    public void setIs_default(String is_default) {
        this.is_default = is_default;
    }

    public String getIs_delete() {
        return is_delete;
    }

    public void setIs_delete(String is_delete) {
        this.is_delete = is_delete;
    }

    private String is_public;

    private String vault_id;

    private String vault_name;

    private String create_time;

    private String is_default;

    private String is_delete;

    private String creator_id;

    private String logo_id;

    private String logo_url;


    /**
     * iconccPosition, noneImg and libcompare are ints mapped by name like the other fields. When
     * the JSON lacks them they stay 0, and their setters let callers assign them afterwards.
     */
    private int iconccPosition;

    /**
     * Null, not empty, when the JSON has no members key.
     */
    private List<LibraryShareMembers> members;

    private int noneImg;

    private int libcompare;

    /**
     * Uses a fresh Gson on every call; unknown keys are skipped and malformed JSON throws
     * JsonSyntaxException.
     */
    public static LibraryBeanItem objectFromData(String str) {

        return new Gson().fromJson(str, LibraryBeanItem.class);
    }

    public String getVault_name() {
        return vault_name;
    }

    public void setVault_name(String vault_name) {
        this.vault_name = vault_name;
    }

    public String getCreator_id() {
        return creator_id;
    }

    public void setCreator_id(String creator_id) {
        this.creator_id = creator_id;
    }

    public String getLogo_id() {
        return logo_id;
    }

    public void setLogo_id(String logo_id) {
        this.logo_id = logo_id;
    }

    public String getLogo_url() {
        return logo_url;
    }

    public void setLogo_url(String logo_url) {
        this.logo_url = logo_url;
    }

    public List<LibraryShareMembers> getMembers() {
        return members;
    }

    public void setMembers(List<LibraryShareMembers> members) {
        this.members = members;
    }

    public int getIconccPosition() {
        return iconccPosition;
    }

    public void setIconccPosition(int iconccPosition) {
        this.iconccPosition = iconccPosition;
    }

    public int getNoneImg() {
        return noneImg;
    }

    public void setNoneImg(int noneImg) {
        this.noneImg = noneImg;
    }

    public int getLibcompare() {
        return libcompare;
    }

    public void setLibcompare(int libcompare) {
        this.libcompare = libcompare;
    }

}
