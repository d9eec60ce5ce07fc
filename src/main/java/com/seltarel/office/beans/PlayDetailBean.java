/*
 * A broadcast's materials, read by Gson from "materials". Each material's name and url come from
 * the JSON. checkPlay is local state: it is false after parsing unless the JSON sets it, and
 * callers change it through setCheckPlay.
 */
package com.seltarel.office.beans;

import java.util.List;

/** One broadcast with its course materials. */
public class PlayDetailBean {

    private List<MaterialsBean> materials;

    public List<MaterialsBean> getMaterials() {
        return materials;
    }

    public static class MaterialsBean {
        private String name;
        private String url;
        /** Set on the one row that is playing. */
        private boolean checkPlay;

        public String getName() {
            return name;
        }

        public String getUrl() {
            return url;
        }

        /**
         * The Java getter named getCheckPlay makes Kotlin see the field as the property checkPlay.
         */
        public boolean getCheckPlay() {
            return checkPlay;
        }

        public void setCheckPlay(boolean checkPlay) {
            this.checkPlay = checkPlay;
        }
    }
}
