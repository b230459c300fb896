/*
 * Holds one status string one level down; its private fields have no setters, so they are filled
 * only reflectively by a JSON parser, and Serializable lets instances travel in Intent extras.
 */
package com.ixvetec.menjin.bean;

import java.io.Serializable;

/**
 * Answer of the resident lookup (hu_hujiao): hu_putinet.status.
 */
public class Data implements Serializable {

    private HuPutinetBean hu_putinet;

    public HuPutinetBean getHu_putinet() {
        return hu_putinet;
    }

    public static class HuPutinetBean implements Serializable {

        private String status;

        public String getStatus() {
            return status;
        }
    }
}
