/*
 * Response whose item holds an auth code and its expiry time, both kept as plain strings.
 */
package com.caldanor.nmg.bean;

public class AuthenticationBean extends BaseResult<AuthenticationBean.Item> {

    public static class Item {
        private String authCode;
        private String validTime;

        public String getAuthCode() {
            return authCode;
        }

        /**
         * "yyyy-MM-dd HH:mm"
         */
        public String getValidTime() {
            return validTime;
        }
    }
}
