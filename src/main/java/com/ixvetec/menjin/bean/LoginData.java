/*
 * Groups two nested holders: a LoginKaydooBean of eight string fields and an IndexPutinetBean with
 * a single status string. Each is reached from the outer object by getter and setter. No field is
 * checked or defaulted, so any getter returns null until its setter runs. All three classes are
 * Serializable, which lets the full object graph pass through Java serialization.
 */
package com.ixvetec.menjin.bean;

import java.io.Serializable;

public class LoginData implements Serializable {

    /**
     * Either nested field may be null, so callers reading login_kaydoo or index_putinet need to
     * check before dereferencing.
     */
    private LoginKaydooBean login_kaydoo;
    private IndexPutinetBean index_putinet;

    public  LoginKaydooBean getLogin_kaydoo() {
        return login_kaydoo;
    }

    public void setLogin_kaydoo(LoginKaydooBean login_kaydoo) {
        this.login_kaydoo = login_kaydoo;
    }

    public IndexPutinetBean getIndex_putinet() {
        return index_putinet;
    }

    public void setIndex_putinet(IndexPutinetBean index_putinet) {
        this.index_putinet = index_putinet;
    }

    /**
     * Every field is a String, including u_id and updatetime. No parsing or range check happens
     * here, and values are stored exactly as set.
     */
    public static class LoginKaydooBean implements Serializable{
        private String lingsheng;
        private String doorbianhao;
        private String dltoke;
        private String sbbianhao;
        private String wuyeid;
        private String wuyename;
        private String u_id;
        private String updatetime;

        public String getLingsheng() {
            return lingsheng;
        }

        public void setLingsheng(String lingsheng) {
            this.lingsheng = lingsheng;
        }

        public String getDoorbianhao() {
            return doorbianhao;
        }

        public void setDoorbianhao(String doorbianhao) {
            this.doorbianhao = doorbianhao;
        }

        public String getDltoke() {
            return dltoke;
        }

        public void setDltoke(String dltoke) {
            this.dltoke = dltoke;
        }

        public String getSbbianhao() {
            return sbbianhao;
        }

        public void setSbbianhao(String sbbianhao) {
            this.sbbianhao = sbbianhao;
        }

        public String getWuyeid() {
            return wuyeid;
        }

        public void setWuyeid(String wuyeid) {
            this.wuyeid = wuyeid;
        }

        public String getWuyename() {
            return wuyename;
        }

        public void setWuyename(String wuyename) {
            this.wuyename = wuyename;
        }

        public String getU_id() {
            return u_id;
        }

        public void setU_id(String u_id) {
            this.u_id = u_id;
        }

        public String getUpdatetime() {
            return updatetime;
        }

        public void setUpdatetime(String updatetime) {
            this.updatetime = updatetime;
        }
    }

    /**
     * Nested types stay Serializable because default serialization of LoginData writes them and
     * would throw NotSerializableException otherwise.
     */
    public static class IndexPutinetBean implements Serializable{

        private String status;

        public String getStatus() {
            return status;
        }

        public void setStatus(String status) {
            this.status = status;
        }
    }
}
