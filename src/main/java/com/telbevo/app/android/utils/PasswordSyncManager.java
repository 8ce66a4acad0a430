/*
 * Keeps the local password, vault and user tables in step with a remote service. startSync picks a
 * path: with no stored user id it binds the username and then runs a full fetch; otherwise it runs
 * an incremental sync when any password is stored, or a full fetch when none is. Each request
 * posts form parameters and gets back a result field, which is AES-decrypted with the key passed
 * to its response callback, parsed as JSON and written through the DAOs, while a SyncListener
 * receives progress, error and finish calls. A sync answered with code 40017 resets the tables and
 * binds again, and a full fetch fans out into page requests and, when no vault is stored, a vault
 * fetch.
 */
package com.telbevo.app.android.utils;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.telbevo.app.android.base.BaseApplication;
import com.telbevo.app.android.bean.LibraryBean;
import com.telbevo.app.android.bean.LibraryBeanItem;
import com.telbevo.app.android.bean.ListPsdBean;
import com.telbevo.app.android.bean.PasswordAllData;
import com.telbevo.app.android.bean.PasswordBindBean;
import com.telbevo.app.android.bean.PasswordResultBean;
import com.telbevo.app.android.bean.SetCollectBean;
import com.telbevo.app.android.bean.SyncResult;
import com.telbevo.app.android.bean.SyncResults;
import com.telbevo.app.android.common.AppPreferences;
import com.telbevo.app.android.common.JsonParser;
import com.telbevo.app.android.database.DbHelper;
import com.telbevo.app.android.database.LibraryDao;
import com.telbevo.app.android.database.MemberDao;
import com.telbevo.app.android.database.PasswordHistoryDao;
import com.telbevo.app.android.database.PasswordUrlDao;
import com.telbevo.app.android.database.TelbevoDao;
import com.telbevo.app.android.database.TelbevoPasswordBiz;
import com.telbevo.app.android.database.TelbevoUserDao;
import com.telbevo.app.android.encrypt.AesUtils;
import com.telbevo.app.android.encrypt.CryptoUtils;
import com.telbevo.app.android.errors.ErrorToaster;
import com.telbevo.app.android.http.PasswordPostRequest;
import com.telbevo.app.android.http.RequestManager;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * Every request goes onto the shared RequestQueue, so each method returns before its result
 * arrives and the callbacks run later.
 */
public class PasswordSyncManager {

    /**
     * Callbacks for one sync run; onProgressMax sets the scale before the onProgress values, which
     * are zero-based item indexes or a fixed 99 of 100. startSync and the progress reports call
     * the listener directly, so one must be set before startSync.
     */
    public interface SyncListener{
        void onStart2();
        void onFinish();
        void onError();
        void onProgress(int value);
        void onProgressMax(int value);
    }

    /**
     * Holds the user profile rows, including the per-user last sync timestamp that syncPasswords
     * sends and then advances.
     */
    private TelbevoDao telbevoDbBiz;

    /**
     * Vault store; its hasLibraries check decides whether a full fetch also asks for vaults.
     */
    private LibraryDao libraryBiz;

    /**
     * Password store that every handler saves into; hasAnyPassword chooses between incremental and
     * full sync.
     */
    private TelbevoPasswordBiz passwordBiz;

    private SyncListener syncListener;

    /**
     * These four stay null until resetDatabases creates them, and they are used only there.
     */
    private MemberDao passwordTable;

    private TelbevoUserDao referenceTable;

    private PasswordUrlDao vaultTable;

    private PasswordHistoryDao userTable;

    /**
     * Item types and actions found in sync results; they must stay final with literal values,
     * because as constant variables they can serve as the switch case labels in applySyncResult
     * and the item handlers.
     */
    private  final String userType = "user";
    private  final String vaultType = "vault";
    private  final String passwordType = "password";
    private  final String referenceType = "reference";
    private  final String classifierType = "classifier";

    private  final String insertAction = "insert";
    private  final String flushAction = "flush";
    private  final String updateAction = "update";
    private  final String setAction = "set";
    private  final String unsetAction = "unset";

    /**
     * Stores the three injected DAOs; the listener is set separately and the four table fields
     * stay null.
     */
    public PasswordSyncManager(TelbevoDao seckendbBiz, LibraryDao libraryBiz, TelbevoPasswordBiz passwordBiz){
        this.telbevoDbBiz = seckendbBiz;
        this.libraryBiz = libraryBiz;
        this.passwordBiz = passwordBiz;
    }

    /**
     * set listener
     * @param syncListenner
     */
    public void setSyncListener(SyncListener syncListenner){
        this.syncListener = syncListenner;
    }

    /**
     * start sync function
     */
    public void startSync(){
        // getData5 supplies the username; an empty stored user id for it means the account is not
        // bound yet, and that path never calls onStart2.
        if (StringUtils.isEmpty(telbevoDbBiz.getUserId(AppPreferences.getInstance().getData5()))){
            bindUser();
        }else {
            // The user id must be set before the request methods run, since each reads it through
            // BaseApplication.getCurrentUserId for its parameters.
            BaseApplication.setUserId(telbevoDbBiz.getUserIdByUsername(AppPreferences.getInstance().getData5()));
            if (passwordBiz.hasAnyPassword()){
                syncPasswords();
            }else{
                fetchAllPasswords();
            }
            // Fires once the request is queued, before this method returns.
            syncListener.onStart2();
        }
    }
    /**
     * bind username and user_id
     */
    private void bindUser() {
        // Sends the username and, on success, stores the returned profile, sync timestamp and log
        // id, then always follows with a full fetch rather than an incremental sync.
        Map<String, String> params = new HashMap<>();
        params.put("username", AppPreferences.getInstance().getData5());
        PasswordPostRequest requestForPassword = new PasswordPostRequest("https://vault.example/mobile/v1/user/bind",
                new Response.Listener() {
                    // The callback receives the decryption key along with the response body;
                    // handleResponse does the work.
                    public void onResponse(Object result,String mydecodekey) {
                        handleResponse((JSONObject)result,mydecodekey);
                    }

                    public void handleResponse(JSONObject result,String mydecodekey) {
                        PasswordResultBean resultBean = JsonParser.fromJson(result.toString(),PasswordResultBean.class);
                        // Any code other than 200 is reported through onError on this path.
                        if (resultBean.getErr() == 200) {
                            try {
                                // The result field is Base64 text decrypted with that key; a
                                // failure here, in parsing or in storing lands in the catch and
                                // reports onError.
                                String results = AesUtils.decryptFromBase64(resultBean.getResult(),mydecodekey);
                                PasswordBindBean resultbind = JsonParser.fromJson(results,PasswordBindBean.class);
                                telbevoDbBiz.updateProfile(AppPreferences.getInstance().getData5(), resultbind.getNickname(), resultbind.getLogo_url(), resultbind.getUser_id(), resultbind.getLast_timestamp());
                                AppPreferences.getInstance().setSysId(resultbind.getSys_log_id());
                                // The new user id is set before fetchAllPasswords, which sends it
                                // as user_id.
                                BaseApplication.setUserId(resultbind.getUser_id());
                                fetchAllPasswords();
                            } catch (Exception e) {
                                if (syncListener != null)
                                    syncListener.onError();
                            }
                        } else if (syncListener != null) {
                            syncListener.onError();
                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // Transport errors show a message and report onError; no fetch follows.
                        ErrorToaster.showError(error);
                        if (syncListener != null)
                            syncListener.onError();
                    }
                }, params);
        // Queued rather than run, so bindUser returns at once and its callbacks fire later.
        RequestManager.getInstance(BaseApplication.getAppContext()).getRequestQueue().add(requestForPassword);
    }

    /**
     * sync passwords library request
     */
    private void syncPasswords() {
        // Asks for the changes since the stored timestamp and applies them in list order; the new
        // timestamp from the response is saved only after all of them succeed.
        Map<String, String> params = new HashMap<>();
        params.put("user_id", BaseApplication.getCurrentUserId());
        String last_timestamp = telbevoDbBiz.getTimestampByUserId(BaseApplication.getCurrentUserId());
        // With no timestamp stored, "0" is sent instead.
        if (StringUtils.isEmpty(last_timestamp))
            last_timestamp = "0";
        params.put("last_timestamp", last_timestamp);
        PasswordPostRequest requestForPassword = new PasswordPostRequest("https://vault.example/mobile/v1/user/sync",
                new Response.Listener() {
                    public void onResponse(Object result,String mydecodekey) {
                        handleResponse((JSONObject)result,mydecodekey);
                    }

                    public void handleResponse(JSONObject result,String mydecodekey) {
                        PasswordResultBean resultBean = JsonParser.fromJson(result.toString(),PasswordResultBean.class);
                        if (resultBean.getErr() == 200) {
                            try {
                                String results = AesUtils.decryptFromBase64(resultBean.getResult(),mydecodekey);
                                SyncResults syncResults = JsonParser.fromJson(results,SyncResults.class);
                                List<SyncResult> syncResultList = syncResults.getData();
                                int size = syncResultList.size();
                                // How progress is shown depends on the count. Above 50 changes,
                                // the max is the count and each applied index is reported, so 120
                                // changes give max 120 and progress 0 to 119. With 50 or fewer,
                                // progress jumps to 99 of 100 before anything is applied, and
                                // onFinish closes it.
                                if (size > 50) {
                                    syncListener.onProgressMax(size);
                                    for (int i = 0; i < size; i++) {
                                        SyncResult syncResult = syncResultList.get(i);
                                        // Changes are applied one at a time with no transaction,
                                        // so those written before a failure stay written.
                                        applySyncResult(syncResult);
                                        syncListener.onProgress(i);
                                    }
                                } else {
                                    syncListener.onProgressMax(100);
                                    syncListener.onProgress(99);
                                    for (SyncResult syncResult : syncResultList) {
                                       applySyncResult(syncResult);
                                    }
                                }
                                // The timestamp is advanced only after the changes are applied,
                                // so a failure partway through the loop replays the remaining
                                // changes on the next sync.
                                telbevoDbBiz.updateTimestamp(syncResults.getLast_timestamp(), BaseApplication.getCurrentUserId());
                                if (syncListener != null)
                                    syncListener.onFinish();

                            } catch (Exception e) {
                                // Any failure in this branch still reports onFinish rather than
                                // onError.
                                e.printStackTrace();
                                if (syncListener != null)
                                    syncListener.onFinish();
                            }
                        } else if (resultBean.getErr()==40017){
                            // Code 40017 resets the local tables through resetDatabases and binds
                            // again, which ends in a full fetch; no listener call is made on this
                            // path until that chain reports.
                            resetDatabases();
                            bindUser();
                            } else {
                            if (syncListener != null)
                                syncListener.onError();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Logs and reports onError, then sends onFinish as well.
                Logger.error(error.toString());
                if (syncListener != null)
                    syncListener.onError();
                syncListener.onFinish();
            }
        }, params);
        RequestManager.getInstance(BaseApplication.getAppContext()).getRequestQueue().add(requestForPassword);
    }

    /**
     * drop all password database
     */
    private void resetDatabases(){
        // Builds fresh DAO instances on every call and recreates their tables. It then replaces a
        // null telbevoDbBiz, libraryBiz or passwordBiz with a new one, recreates the vault table
        // and drops the password table.
        passwordTable = new MemberDao();
        referenceTable = new TelbevoUserDao();
        vaultTable = new PasswordUrlDao();
        userTable = new PasswordHistoryDao();
        passwordTable.recreateTable();
        referenceTable.recreateTable();
        vaultTable.recreateTable();
        userTable.recreateTable();
        if (telbevoDbBiz == null)
            telbevoDbBiz = new TelbevoDao();
        if (libraryBiz == null)
            libraryBiz = new LibraryDao();
        libraryBiz.recreateTable();
        if (passwordBiz == null)
            passwordBiz = new TelbevoPasswordBiz();
        passwordBiz.dropPasswordTable();
    }



    /**
     * get all password request
     */
    private void fetchAllPasswords() {
        // Full download: saves the first batch of passwords, requests the remaining pages, then
        // either fetches vaults or reports onFinish. Exceptions in the success branch are caught
        // with no listener call, and the vault-or-finish step runs afterwards whatever the result
        // code.
        Map<String, String> params = new HashMap<>();
        params.put("user_id", BaseApplication.getCurrentUserId());
        PasswordPostRequest requestForPassword = new PasswordPostRequest("https://vault.example/mobile/v1/passwords/get-all",
                new Response.Listener() {
                    public void onResponse(Object result,String mydecodekey) {
                        handleResponse((JSONObject)result,mydecodekey);
                    }
                    public void handleResponse(JSONObject result,String mydecodekey) {
                        Logger.error("," + "lenth=" + result + "," + result.toString());
                        PasswordResultBean resultBean = JsonParser.fromJson(result.toString(),PasswordResultBean.class);
                        if (resultBean.getErr() == 200) {
                            try {
                                String results = AesUtils.decryptFromBase64(resultBean.getResult(), mydecodekey);
                                Logger.error("获取全部密码");
                                PasswordAllData alldata = JsonParser.fromJson(results,PasswordAllData.class);
                                List<ListPsdBean> passwords = alldata.getPasswords();
                                // A missing list counts as zero, so onProgressMax(0) is still
                                // reported.
                                int size = passwords == null ? 0 : passwords.size();
                                // onProgress(i) is reported before item i is saved, so the last
                                // value sent is size - 1.
                                syncListener.onProgressMax(size);
                                if (passwords != null && size != 0) {
                                    // All saves of this batch share one database transaction. An
                                    // exception in the loop skips setTransactionSuccessful, so
                                    // endTransaction in finally rolls the whole batch back, and
                                    // the page requests below still go out.
                                    DbHelper.getInstance().getWritableDatabase().beginTransaction();
                                    try {
                                        for(int i=0;i<passwords.size();i++) {
                                            syncListener.onProgress(i);
                                            String salt = passwords.get(i).getPwd_salt();
                                            String pwd = passwords.get(i).getPwd_password();
                                            // Non-empty passwords are decrypted with their salt; a
                                            // null result is stored as an empty password, and an
                                            // empty password is saved unchanged.
                                            if(StringUtils.isNotEmpty(pwd)) {
                                                String psd = CryptoUtils.decryptWithSalt(salt, pwd);
                                                if (psd == null) {
                                                    passwords.get(i).setPwd_password("");
                                                    passwordBiz.savePassword(passwords.get(i));
                                                }else {
                                                    passwords.get(i).setPwd_password(psd);
                                                    passwordBiz.savePassword(passwords.get(i));
                                                }
                                            }else{
                                                passwordBiz.savePassword(passwords.get(i));
                                            }
                                        }
                                        DbHelper.getInstance().getWritableDatabase().setTransactionSuccessful();
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                    } finally {
                                           DbHelper.getInstance().getWritableDatabase().endTransaction();
                                    }
                                    }
                                // Pages 1 to max_page_no - 1 are requested, each as its own
                                // request, so a max of 4 gives pages 1, 2 and 3; none of them
                                // reports progress or finish, so onFinish can come before they
                                // land.
                                if (!StringUtils.isEmpty(alldata.getPage_token()) && alldata.getMax_page_no() > 0) {
                                        for(int i = 1; i < alldata.getMax_page_no(); i++)
                                          {
                                        fetchPasswordPage(alldata.getPage_token(), i);
                                            }
                                        }
                            } catch (Exception e) {
                            }
                        } else {
                            // A non-200 code reports onError, yet the vault-or-finish step below
                            // still runs, so onFinish may follow.
                            syncListener.onError();
                        }

                        // Vaults are fetched only when no library is stored yet, and onFinish then
                        // comes from fetchVaults; otherwise onFinish is sent here.
                        if (!libraryBiz.hasLibraries())
                            fetchVaults();
                        else if (syncListener != null)
                            syncListener.onFinish();
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                ErrorToaster.showError(error);
                // After a transport error the vaults are still fetched when none are stored, and
                // that fetch then reports onFinish; with vaults already stored, only onError is
                // sent.
                syncListener.onError();
                if (!libraryBiz.hasLibraries())
                    fetchVaults();
            }
        }, params);
        RequestManager.getInstance(BaseApplication.getAppContext()).getRequestQueue().add(requestForPassword);
    }
   //分页获取密码详情
    private void fetchPasswordPage(String page_token, int i) {
        // Fetches one page with the shared page token and stores its passwords one by one outside
        // any transaction; it makes no listener calls, and failures are only printed or shown.
        Map<String, String> params = new HashMap<>();
        params.put("user_id", BaseApplication.getCurrentUserId());
        params.put("username",AppPreferences.getInstance().getData5());
        params.put("page_token", page_token);
        // page_no is sent as decimal text.
        params.put("page_no",""+i);
        PasswordPostRequest requestForPassword = new PasswordPostRequest("https://vault.example/mobile/v1/passwords/get-page",
                new Response.Listener() {
                    public void onResponse(Object result,String mydecodekey) {
                        handleResponse((JSONObject)result,mydecodekey);
                    }
                    public void handleResponse(JSONObject result,String mydecodekey) {
                        PasswordResultBean resultBean = JsonParser.fromJson(result.toString(),PasswordResultBean.class);
                        if (resultBean.getErr() == 200) {
                           try {
                                String results = AesUtils.decryptFromBase64(resultBean.getResult(), mydecodekey);
                                // Here the decrypted result is a bare JSON array of passwords, not
                                // the wrapper object of the full fetch.
                                List<ListPsdBean> passwords = JsonParser.fromJsonArray(results, ListPsdBean[].class);
                                if(passwords != null&&passwords.size()!=0) {
                                        for(int k=0;k<passwords.size();k++) {
                                        String salt = passwords.get(k).getPwd_salt();
                                        String pwd = passwords.get(k).getPwd_password();
                                        if (StringUtils.isNotEmpty(pwd)) {
                                            // Same decryption rule as the full fetch: a null
                                            // result becomes an empty password.
                                            String psd =CryptoUtils.decryptWithSalt(salt, pwd);
                                            if(psd==null){
                                                passwords.get(k).setPwd_password("");
                                                passwordBiz.savePassword(passwords.get(k));
                                            }else {
                                                passwords.get(k).setPwd_password(psd);
                                                passwordBiz.savePassword(passwords.get(k));
                                            }
                                        } else {
                                            passwordBiz.savePassword(passwords.get(k));
                                        }
                                    }
                                }
                               } catch (Exception e) {
                                    e.printStackTrace();
                                }
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                ErrorToaster.showError(error);
            }
        }, params);
        RequestManager.getInstance(BaseApplication.getAppContext()).getRequestQueue().add(requestForPassword);
    }

    /**
     * get all vault request
     */
    private void fetchVaults() {
        // Stores the vaults the user created and those where the user is a member, then reports
        // onFinish.
        Map<String, String> params = new HashMap<>();
        params.put("user_id", BaseApplication.getCurrentUserId());
        PasswordPostRequest requestForPassword = new PasswordPostRequest("https://vault.example/mobile/v1/vault/get-all",
                new Response.Listener() {
                    public void onResponse(Object result,String mydecodekey) {
                        handleResponse((JSONObject)result,mydecodekey);
                    }
                    public void handleResponse(JSONObject result,String mydecodekey) {
                        PasswordResultBean resultBean = JsonParser.fromJson(result.toString(), PasswordResultBean.class);
                        if (resultBean.getErr() == 200) {
                            try {
                                String results = AesUtils.decryptFromBase64(resultBean.getResult(),mydecodekey);
                                LibraryBean libraybean = null;
                                LibraryBean parse = JsonParser.fromJson(results, LibraryBean.class);
                                // An unparsable body returns before the onFinish call below, so
                                // the listener gets no finish from this request.
                                if (parse==null)
                                    return;
                                libraybean = parse;
                                List<LibraryBeanItem> as_creator = libraybean.getAs_creator();
                                 // Created vaults are saved before member vaults.
                                 libraryBiz.saveLibraries(as_creator);
                                libraryBiz.saveLibraries(libraybean.getAs_member());
                            } catch (Exception e) {
                               }
                        }
                        // Reached for any result code and after a caught exception, so onFinish is
                        // sent even when nothing was stored.
                        if (syncListener != null)
                            syncListener.onFinish();
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                ErrorToaster.showError(error);
                if (syncListener != null)
                    syncListener.onFinish();
            }
        }, params);
        RequestManager.getInstance(BaseApplication.getAppContext()).getRequestQueue().add(requestForPassword);
    }


    /**
     * Routes a change by its action: set and unset both go to setCollectItem, which takes the flag
     * from the content, and unknown actions are ignored. A null action makes the String switch
     * throw NullPointerException, which syncPasswords catches and turns into onFinish without
     * saving the new timestamp.
     */
    private void applySyncResult(SyncResult result) {
        switch (result.getAction()) {
            case insertAction:
                insertItem(result);
                break;
            case flushAction:
                deleteItem(result);
                break;
            case updateAction:
                updateItem(result);
                break;
            case setAction:
                setCollectItem(result);
                break;
            case unsetAction:
                setCollectItem(result);
                break;
            default: break;
        }
    }

    /**
     * Loads the passwords of one vault. The result is not reported to the listener; a failed request
     * shows its error.
     */
    private void fetchVaultPasswords(String vault_id) {
        // Started by a vault insert; stores that vault's passwords with no transaction and no
        // listener call.
        Map<String, String> params = new HashMap<>();
        params.put("user_id", BaseApplication.getCurrentUserId());
        params.put("vault_id", vault_id);
        PasswordPostRequest requestForPassword = new PasswordPostRequest("https://vault.example/mobile/v1/passwords/get-vault",
                new Response.Listener() {
                    public void onResponse(Object result,String mydecodekey) {
                        handleResponse((JSONObject)result,mydecodekey);
                    }
                    public void handleResponse(JSONObject result,String mydecodekey) {
                        PasswordResultBean resultBean = JsonParser.fromJson(result.toString(),PasswordResultBean.class);
                        if (resultBean.getErr() == 200) {
                            try {
                                String results = AesUtils.decryptFromBase64(resultBean.getResult(),mydecodekey);
                                PasswordAllData alldata = JsonParser.fromJson(results,PasswordAllData.class);
                                List<ListPsdBean> passwords = alldata.getPasswords();
                                if (passwords != null && passwords.size() != 0) {
                                    for(int i=0;i<passwords.size();i++) {
                                        String salt = passwords.get(i).getPwd_salt();
                                        String pwd = passwords.get(i).getPwd_password();
                                        if(StringUtils.isNotEmpty(pwd)) {
                                            // The decrypted value is stored as returned, with no
                                            // empty-string substitution when decryption yields
                                            // null.
                                            passwords.get(i).setPwd_password(CryptoUtils.decryptWithSalt(salt, pwd));
                                        }
                                        passwordBiz.savePassword(passwords.get(i));
                                    }
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                                }
                        }

                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                ErrorToaster.showError(error);
            }
        }, params);
        RequestManager.getInstance(BaseApplication.getAppContext()).getRequestQueue().add(requestForPassword);
    }

    /**
     * Insert handling: user and classifier items are ignored, and vault content is saved. When
     * is_public is "2", the vault's passwords are fetched too. Password and reference content are
     * stored the same way.
     */
    private void insertItem(SyncResult result) {
        switch (result.getType()) {
            case userType:
                break;
            case vaultType:
                LibraryBeanItem libraryBeanItem = JsonParser.fromJson(result.getContent(),LibraryBeanItem.class);
                if (libraryBeanItem != null) {
                        libraryBiz.saveLibrary(libraryBeanItem);
                    // Calling equals on the literal keeps a null is_public from throwing.
                    if ("2".equals(libraryBeanItem.getIs_public()))
                        fetchVaultPasswords(libraryBeanItem.getVault_id());
                }
                break;
            case passwordType:
            case referenceType:
                ListPsdBean psdBean = JsonParser.fromJson(result.getContent(),ListPsdBean.class);
                if (psdBean != null) {
                    String salt = psdBean.getPwd_salt();
                    String pwd = psdBean.getPwd_password();
                    if(StringUtils.isNotEmpty(pwd)){
                        // The decrypted result is saved as returned, null included.
                        psdBean.setPwd_password(CryptoUtils.decryptWithSalt(salt,pwd));
                    }
                    passwordBiz.savePassword(psdBean);
                }
                break;
            case classifierType:
                break;
            default: break;
        }
    }

    /**
     * Flush handling reads ids from the target, not the content: a vault id deletes the vault and
     * its passwords, a password id goes to restorePassword and a reference id to moveToRecycle;
     * null ids are skipped.
     */
    private void deleteItem(SyncResult result) {
        switch (result.getType()) {
            case userType:
                break;
            case vaultType:
                // getTarget is used directly; a null target throws, and the catch in syncPasswords
                // ends the run with onFinish.
                String vaultId = result.getTarget().getVault_id();
                if (vaultId != null) {
                    libraryBiz.deleteLibrary(vaultId);
                    passwordBiz.deletePasswordsInLibrary(vaultId);
                }
                break;
            case passwordType:
                String pwdId = result.getTarget().getPwd_id();
                if (pwdId != null)
                    passwordBiz.restorePassword(pwdId);
                break;
            case referenceType:
                String referenceId = result.getTarget().getPwd_id();
                if (referenceId != null)
                    passwordBiz.moveToRecycle(referenceId);
                break;
            case classifierType:
                break;
            default: break;
        }
    }

    /**
     * Update handling: vault content goes to updateLibrary, and password or reference content is
     * saved as on insert, except that a null decryption is stored as an empty password.
     */
    private void updateItem(SyncResult result) {
        switch (result.getType()) {
            case userType:
                break;
            case vaultType:
                LibraryBeanItem libraryBeanItem = JsonParser.fromJson(result.getContent(),LibraryBeanItem.class);
                if (libraryBeanItem != null) {
                     libraryBiz.updateLibrary(libraryBeanItem);
                }
                break;
            case passwordType:
            case referenceType:
                ListPsdBean psdBean = JsonParser.fromJson(result.getContent(),ListPsdBean.class);
                if (psdBean != null) {
                    String salt = psdBean.getPwd_salt();
                    String pwd = psdBean.getPwd_password();
                    if (StringUtils.isNotEmpty(pwd)) {
                        String psd = CryptoUtils.decryptWithSalt(salt, pwd);
                        if (psd == null) {
                            psdBean.setPwd_password("");
                            passwordBiz.savePassword(psdBean);
                        } else {
                            psdBean.setPwd_password(psd);
                            passwordBiz.savePassword(psdBean);
                        }
                    }else {
                        passwordBiz.savePassword(psdBean);
                    }
                }
                break;
            case classifierType:
                break;
            default: break;
        }
    }

    /**
     * Set and unset act only on classifier items: the target's pwd_id and vault_id pick the row,
     * and is_collect from the content gives the new value; all other types are ignored.
     */
    private void setCollectItem(SyncResult result) {
        switch (result.getType()) {
            case userType:
                break;
            case vaultType:
                break;
            case passwordType:
                break;
            case referenceType:
                break;
            case classifierType:
                SyncResult.Target target = result.getTarget();
                SetCollectBean collectBean = JsonParser.fromJson(result.getContent(),SetCollectBean.class);
                if (target != null && collectBean != null) {
                    // Both set and unset reach this call, so the parsed is_collect value alone
                    // decides the new state.
                    passwordBiz.updateCollect(target.getPwd_id(), target.getVault_id(), collectBean.getIs_collect());
                }
                break;
            default: break;
        }
    }
}
