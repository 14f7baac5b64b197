/*
 * Copies a LoginBean into SpUtil keys and removes them again. Saving clears first, so a key the
 * new bean leaves unset cannot keep a previous account's value. clearLoginState also removes three
 * keys that saveLoginState never writes.
 */
package com.caldanor.nmg.util;

import android.content.Context;

import com.caldanor.core.util.SpUtil;
import com.caldanor.nmg.bean.LoginBean;

public class LoginStateUtil {

    public static void saveLoginState(LoginBean bean, Context context) {
        clearLoginState();
        SpUtil.put("isrealogin", true);
        SpUtil.put("authStatus", bean.getAuthStatus());
        // True only for the exact string "TRUE"; "true" or null give false.
        SpUtil.put("isrealauth", "TRUE".equals(bean.getAuthStatus()));
        SpUtil.put("ownuserid", bean.getId());
        SpUtil.put("useraccount", bean.getAccount());
        SpUtil.put("usernickname", bean.getNickName());
        SpUtil.put("userbirthday", bean.getBirthDay());
        SpUtil.put("useraddress", bean.getAddress());
        SpUtil.put("userheadportrait", bean.getImagePath());
        SpUtil.put("ownusername", bean.getRealName());
        SpUtil.put("ownusercardid", bean.getIdCard());
        SpUtil.put("owngender", bean.getGender());
        // Stored token; ApiServiceTest shows the value kept under this key is sent as the
        // Authorization header.
        SpUtil.put("h_token", bean.getToken());
    }

    public static void clearLoginState() {
        SpUtil.remove("isrealogin", "authStatus", "isrealauth", "ownuserid", "useraccount", "usernickname",
                "userbirthday", "useraddress", "userheadportrait", "ownusername", "ownusercardid", "owngender", "h_token",
                "isHealthPwd", "healthAuthenticationToken", "authenticationTokenValide");
    }
}
