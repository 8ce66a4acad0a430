/*
 * A holder with getters only, filled by Gson. content stays raw JSON for the receiver to parse
 * according to type, and the nested Target picks an object by vault_id and pwd_id.
 */
package com.telbevo.app.android.bean;

/**
 * 一条同步记录：对 type 类的对象做 action；content 为对象的 JSON 字符串，target 指明要删除的对象
 */
public class SyncResult {
    private String action;
    private String type;
    private String content;
    private Target target;

    public String getAction() {
        return action;
    }

    public String getType() {
        return type;
    }

    public String getContent() {
        return content;
    }

    public Target getTarget() {
        return target;
    }

    /**
     * Static nested, so Gson can build it without an outer instance.
     */
    public static class Target {
        private String vault_id;
        private String pwd_id;

        public String getVault_id() {
            return vault_id;
        }

        public String getPwd_id() {
            return pwd_id;
        }
    }
}
