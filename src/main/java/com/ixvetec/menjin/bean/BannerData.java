/*
 * Holds one nested ApptestBean, which carries two strings and a list of strings, through plain
 * getters and setters. Both classes are Serializable, so a whole instance can pass through Java
 * serialization.
 */
package com.ixvetec.menjin.bean;

import java.io.Serializable;
import java.util.List;

public class BannerData implements Serializable {

    private ApptestBean apptest;

    public ApptestBean getApptest() {
        return apptest;
    }

    public void setApptest(ApptestBean apptest) {
        this.apptest = apptest;
    }

    /**
     * Must stay Serializable. Default serialization of the outer class writes this field and would
     * throw NotSerializableException otherwise.
     */
    public static class ApptestBean implements Serializable{

        private String nei_img_0;
        private String resulet;
        private List<String> banner;

        public String getNei_img_0() {
            return nei_img_0;
        }

        public void setNei_img_0(String nei_img_0) {
            this.nei_img_0 = nei_img_0;
        }

        public String getResulet() {
            return resulet;
        }

        public void setResulet(String resulet) {
            this.resulet = resulet;
        }

        public List<String> getBanner() {
            return banner;
        }

        public void setBanner(List<String> banner) {
            this.banner = banner;
        }
    }
}
