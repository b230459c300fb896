/*
 * Wraps a single ApptestBean that carries a banner list of strings plus seven string fields. They
 * are exposed only through getters and setters, with no validation or defaults. Both classes
 * implement Serializable, so an instance can cross Java serialization as a whole.
 */
package com.ixvetec.menjin.bean;

import java.io.Serializable;
import java.util.List;

public class NewLoginData implements Serializable {

    private ApptestBean apptest;

    public ApptestBean getApptest() {
        return apptest;
    }

    public void setApptest(ApptestBean apptest) {
        this.apptest = apptest;
    }

    public static class ApptestBean implements Serializable{

        /**
         * The list is stored by reference: setBanner keeps the caller's list and getBanner hands
         * back that same list. Changes through either side show in both, and the field stays null
         * until set.
         */
        private List<String> banner;
        private String resulet;
        private String wuyebh;
        private String wuyedoor;
        /**
         * The three img_pic fields are independent strings, and nothing ties them to the banner
         * list.
         */
        private String img_pic_1;
        private String img_pic_2;
        private String img_pic_3;
        private String u_key;

        public String getResulet() {
            return resulet;
        }

        public void setResulet(String resulet) {
            this.resulet = resulet;
        }

        public String getWuyebh() {
            return wuyebh;
        }

        public void setWuyebh(String wuyebh) {
            this.wuyebh = wuyebh;
        }

        public String getWuyedoor() {
            return wuyedoor;
        }

        public void setWuyedoor(String wuyedoor) {
            this.wuyedoor = wuyedoor;
        }

        public String getImg_pic_1() {
            return img_pic_1;
        }

        public void setImg_pic_1(String img_pic_1) {
            this.img_pic_1 = img_pic_1;
        }

        public String getImg_pic_2() {
            return img_pic_2;
        }

        public void setImg_pic_2(String img_pic_2) {
            this.img_pic_2 = img_pic_2;
        }

        public String getImg_pic_3() {
            return img_pic_3;
        }

        public void setImg_pic_3(String img_pic_3) {
            this.img_pic_3 = img_pic_3;
        }

        public String getU_key() {
            return u_key;
        }

        public void setU_key(String u_key) {
            this.u_key = u_key;
        }

        public List<String> getBanner() {
            return banner;
        }

        public void setBanner(List<String> banner) {
            this.banner = banner;
        }

    }
}
