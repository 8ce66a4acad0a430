/*
 * Vault record with id, name, uuid and memberList, where the member list is carried as a single
 * String rather than a collection.
 */
package com.telbevo.app.android.bean;

/**
 * 保险库 Bean
 */

public class ShareLibrary extends BaseBean {

    public String id;
    public String name;
    public String memberList;
    public String uuid;

    @Override
    public String toString() {
        // Each value is quoted, so an unset field prints as name='null'.
        return "ShareLibrary{" +
                "id='" + id + '\'' +
                ", name='" + name + '\'' +
                ", memberList='" + memberList + '\'' +
                ", uuid='" + uuid + '\'' +
                '}';
    }
}
