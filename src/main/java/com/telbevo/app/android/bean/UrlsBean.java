/*
 * Holds one endpoint string per server operation in 51 private fields, each with a plain getter.
 * The only setter is for Addition, so the other fields can be filled only by reflection, as a
 * name-matching JSON parser does. Nothing here renames fields or supplies defaults. Every value is
 * therefore null unless input with exactly the matching key was parsed into the object.
 */
package com.telbevo.app.android.bean;

/**
 * urls 集合
 *
 */

public class UrlsBean {

    /**
     * Field names keep mixed case (Logs_Url, Status_URL, GET_APPLOGO), and a name-matching parser
     * needs the JSON key in exactly that case, so a key Status_Url would leave Status_URL null.
     */
    private String Logs_Url;
    private String Push_Url;
    private String Authcode;
    private String Offline_data;
    private String Apply_Url;
    private String Status_URL;
    private String Getinvalid_Log;
    private String IsGet_SMS;
    private String Quit_Logout;
    private String Get_Biology;
    private String Confirmqr;
    private String Logo_URL;
    private String Pushs;
    private String Login_First;
    private String GetUser_Verify;
    private String Get_tags_Url;
    private String Up_Gesture;
    private String GET_APPLOGO;
    private String Commit_tel;
    private String Devices;
    /**
     * The spelling Updata is shared by the field and its getter, and renaming the field alone
     * changes the key a name-matching parser looks for.
     */
    private String Updata_Version;
    private String Set_PushID;
    private String Find_Gesturetel;
    private String GET_APPLICATION_LIST;
    private String Get_App;
    /**
     * Addition is the only field that has a setter as well as a getter.
     */
    private String Addition; //主动认证
    private String Updata_Mobile;
    private String Authonekey;
    private String Delete_Wifi;
    private String AGREE_AUTH;
    private String SYNC_AUTH;
    private String COMPARE_PERSON;
    private String Voice_Update;
    private String Voice_Delete;
    private String Voice_Verify;
    private String Voice_Regist;
    private String Voice_Num;
    private String UPLOAD_IMAGE;
    private String Find_Verify;
    private String FACE_DELETE;
    private String Refuse;
    private String Update_Key;
    private String Delete_Key;
    private String Syncpart_Key;
    private String Getpubkey;
    private String Commit_Scan;
    private String UPDATE_SWITCH;
    private String UPDATE_WIFI;
    private String Login_Mobile;
    private String Commitadvices;
    private String User_Time;

    /**
     * Getters are not in field order; each returns the stored string unchanged, or null when it
     * was never filled.
     */
    public String getGetinvalid_Log() {
        return Getinvalid_Log;
    }

    public String getPushs() {
        return Pushs;
    }

    public String getGetUser_Verify() {
        return GetUser_Verify;
    }

    public String getGet_Biology() {
        return Get_Biology;
    }

    public String getDevices() {
        return Devices;
    }

    public String getDelete_Wifi() {
        return Delete_Wifi;
    }

    public String getIsGet_SMS() {
        return IsGet_SMS;
    }

    public String getLogin_Mobile() {
        return Login_Mobile;
    }

    public String getUpdata_Mobile() {
        return Updata_Mobile;
    }

    public String getLogin_First() {
        return Login_First;
    }

    public String getSet_PushID() {
        return Set_PushID;
    }

    public String getUp_Gesture() {
        return Up_Gesture;
    }

    public String getUser_Time() {
        return User_Time;
    }

    public String getStatus_URL() {
        return Status_URL;
    }

    public String getGet_App() {
        return Get_App;
    }

    public String getCommit_Scan() {
        return Commit_Scan;
    }


    public String getDelete_Key() {
        return Delete_Key;
    }

    public String getSyncpart_Key() {
        return Syncpart_Key;
    }

    public String getUpdate_Key() {
        return Update_Key;
    }

    public String getAuthcode() {
        return Authcode;
    }

    public String getAuthonekey() {
        return Authonekey;
    }

    public String getRefuse() {
        return Refuse;
    }

    public String getConfirmqr() {
        return Confirmqr;
    }

    public String getLogo_URL() {
        return Logo_URL;
    }

    public String getGetpubkey() {
        return Getpubkey;
    }

    public String getCommitadvices() {
        return Commitadvices;
    }

    public String getCommit_tel() {
        return Commit_tel;
    }

    public String getQuit_Logout() {
        return Quit_Logout;
    }

    public String getUpdata_Version() {
        return Updata_Version;
    }

    public String getPush_Url() {
        return Push_Url;
    }

    public String getOffline_data() {
        return Offline_data;
    }

    public String getApply_Url() {
        return Apply_Url;
    }

    public String getLogs_Url() {
        return Logs_Url;
    }

    public String getGet_tags_Url() {
        return Get_tags_Url;
    }

    /**
     * Each accessor name is get followed by the field name, so all-capital fields give names such
     * as getGET_APPLICATION_LIST, and changing a field's case means renaming every caller.
     */
    public String getGET_APPLICATION_LIST() {
        return GET_APPLICATION_LIST;
    }

    public String getFind_Gesturetel() {
        return Find_Gesturetel;
    }

    public String getFind_Verify() {
        return Find_Verify;
    }

    public String getGET_APPLOGO() {
        return GET_APPLOGO;
    }

    public String getAGREE_AUTH() {
        return AGREE_AUTH;
    }

    public String getUPDATE_SWITCH() {
        return UPDATE_SWITCH;
    }

    public String getUPDATE_WIFI() {
        return UPDATE_WIFI;
    }

    public String getSYNC_AUTH() {
        return SYNC_AUTH;
    }

    public String getCOMPARE_PERSON() {
        return COMPARE_PERSON;
    }

    public String getUPLOAD_IMAGE() {
        return UPLOAD_IMAGE;
    }

    public String getFACE_DELETE() {
        return FACE_DELETE;
    }

    public String getVoice_Num() {
        return Voice_Num;
    }

    public String getVoice_Regist() {
        return Voice_Regist;
    }

    public String getVoice_Verify() {
        return Voice_Verify;
    }

    public String getVoice_Delete() {
        return Voice_Delete;
    }

    public String getVoice_Update() {
        return Voice_Update;
    }

    /**
     * The only value that can be replaced after parsing, through setAddition.
     */
    public String getAddition() {
        return Addition;
    }

    /**
     * Assigns without this because the parameter addition differs in case from the field Addition,
     * so the two names do not clash.
     */
    public void setAddition(String addition) {
        Addition = addition;
    }
}
