/*
 * Same shape as Data: one nested status string, read-only, filled reflectively by a JSON parser
 * and Serializable for Intent extras.
 */
package com.ixvetec.menjin.bean;

import java.io.Serializable;

/**
 * Answer of the visitor record (hu_fangke): hu_fangke.status.
 */
public class Result implements Serializable {

    private HuFangkeBean hu_fangke;

    public HuFangkeBean getHu_fangke() {
        return hu_fangke;
    }

    public static class HuFangkeBean implements Serializable {

        private String status;

        public String getStatus() {
            return status;
        }
    }
}
