/*
 * The outer class holds nothing itself. Its nested ItemBean carries four strings, each read
 * through a getter, with no way to set them.
 */
package com.caldanor.nmg.bean;

public class HealthyInfoListBean {

    public static class ItemBean {
        private String id;
        private String sou;
        private String upt;
        private String cou;

        public String getId() {
            return id;
        }

        public String getSou() {
            return sou;
        }

        public String getUpt() {
            return upt;
        }

        public String getCou() {
            return cou;
        }
    }
}
