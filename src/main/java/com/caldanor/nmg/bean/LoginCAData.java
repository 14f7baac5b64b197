/*
 * A BaseResult whose item is the nested Item, which holds two read-only strings.
 */
package com.caldanor.nmg.bean;

public class LoginCAData extends BaseResult<LoginCAData.Item> {

    public static class Item {
        private String st;
        private String cat;

        public String getSt() {
            return st;
        }

        public String getCat() {
            return cat;
        }
    }
}
