/*
 * Contact record read from JSON with Gson. objectFromData maps each JSON key onto the private
 * field of the same name, with no annotations, so renaming a field changes which key it reads. The
 * getters and setters only pass values through, and toString prints every field.
 */
package com.telbevo.app.android.bean;

import com.google.gson.Gson;

public class ContactsBean extends BaseBean {

    private String logo_url;

    private String logo_id;

    private String nickname;

    private String user_id;

    private String username;

    private String contacts_name;

    /**
     * is_search_contacts and add_code are kept as the strings the JSON gives, not parsed into
     * flags or numbers.
     */
    private String is_search_contacts;

    private String add_code;

    /**
     * Left at 0 when the JSON has no type key.
     */
    private int type;

    /**
     * Builds a new Gson on every call. Keys with no matching field are ignored, and malformed JSON
     * makes Gson throw JsonSyntaxException.
     */
    public static ContactsBean objectFromData(String str) {

        return new Gson().fromJson(str, ContactsBean.class);
    }

    public String getContacts_name() {
        return contacts_name;
    }

    public void setContacts_name(String contacts_name) {
        this.contacts_name = contacts_name;
    }

    public String getLogo_url() {
        return logo_url;
    }

    public void setLogo_url(String logo_url) {
        this.logo_url = logo_url;
    }

    public String getLogo_id() {
        return logo_id;
    }

    public void setLogo_id(String logo_id) {
        this.logo_id = logo_id;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getUser_id() {
        return user_id;
    }

    public void setUser_id(String user_id) {
        this.user_id = user_id;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getIs_search_contacts() {
        return is_search_contacts;
    }

    public void setIs_search_contacts(String is_search_contacts) {
        this.is_search_contacts = is_search_contacts;
    }

    public String getAdd_code() {
        return add_code;
    }

    public void setAdd_code(String add_code) {
        this.add_code = add_code;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    @Override
    public String toString() {
        return "ContactsBean{" +
                "logo_url='" + logo_url + '\'' +
                ", logo_id='" + logo_id + '\'' +
                ", nickname='" + nickname + '\'' +
                ", user_id='" + user_id + '\'' +
                ", username='" + username + '\'' +
                ", contacts_name='" + contacts_name + '\'' +
                ", is_search_contacts='" + is_search_contacts + '\'' +
                ", add_code='" + add_code + '\'' +
                ", type=" + type +
                '}';
    }
}
