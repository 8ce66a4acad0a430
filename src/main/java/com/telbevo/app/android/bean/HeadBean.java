/*
 * Gson model for a reply with errmsg, err and result. Each @SerializedName repeats its field's own
 * name, so it fixes the JSON key even if the field is renamed.
 */
package com.telbevo.app.android.bean;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class HeadBean implements Serializable {
    @SerializedName("errmsg")
    public String errmsg;
    @SerializedName("err")
    public int err;
    /**
     * result stays a raw string. No field of HeadBean has the HeadResult type, so reading the logo
     * details means parsing result separately.
     */
    @SerializedName("result")
    public String result;

    /**
     * Non-static inner class, so creating one in code needs an enclosing HeadBean instance. Its
     * annotations map snake_case keys such as logo_id onto camelCase fields.
     */
    public class HeadResult implements Serializable {

        @SerializedName("logo_id")
        public String logoId;

        @SerializedName("is_default")
        public String isDefault;

        @SerializedName("logo_url")
        public String logoUrl;

        @SerializedName("logo_type")
        public String logoType;

        public String getLogoId() {
            return logoId;
        }

        public void setLogoId(String logoId) {
            this.logoId = logoId;
        }

        public String getIsDefault() {
            return isDefault;
        }

        public void setIsDefault(String isDefault) {
            this.isDefault = isDefault;
        }

        public String getLogoUrl() {
            return logoUrl;
        }

        public void setLogoUrl(String logoUrl) {
            this.logoUrl = logoUrl;
        }

        public String getLogoType() {
            return logoType;
        }

        public void setLogoType(String logoType) {
            this.logoType = logoType;
        }
    }

    public String getErrmsg() {
        return errmsg;
    }

    public void setErrmsg(String errmsg) {
        this.errmsg = errmsg;
    }

    public int getErr() {
        return err;
    }

    public void setErr(int err) {
        this.err = err;
    }

    public String getResult() {
        return result;
    }

    public void setResult(String result) {
        this.result = result;
    }
}
