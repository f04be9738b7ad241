/*
 * Holds the signed-in UserAccount in one lazily created shared instance. A session counts as
 * logged in only while an account with a non-empty user_id is set, and logout clears it.
 */
package com.fenrinor.youyou.manager;

import android.text.TextUtils;

import com.fenrinor.youyou.model.UserAccount;

public class LoginManager {
    public UserAccount account;
    public static LoginManager instance;

    public static LoginManager getInstance() {
        if (instance == null){
            instance = new LoginManager();
        }
        return instance;
    }

    public boolean isLogin() {
        if (account == null) {
            return false;
        }
        if (TextUtils.isEmpty(account.user_id)) {
            return false;
        }
        return true;
    }

    /**
     * Returns an empty string rather than null when no one is logged in.
     */
    public String getUserid() {
        if (isLogin()) {
            return account.user_id;
        }
        return "";
    }

    public UserAccount getAccount() {
        return account;
    }

    public void setAccount(UserAccount account) {
        this.account = account;
    }

    public void logout() {
        account=null;
    }
}
