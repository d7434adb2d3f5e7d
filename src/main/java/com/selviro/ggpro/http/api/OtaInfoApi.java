/*
 * Firmware update details: a version, release notes and a file link, all set once in the
 * constructor and only read after that.
 */
package com.selviro.ggpro.http.api;

import java.io.Serializable;

/**
 * Firmware update info: version, release notes and download link.
 */
public final class OtaInfoApi {

    /**
     * Serializable, so a bean can travel as an intent extra, which AppActivity.getSerializable
     * reads back.
     */
    public static final class Bean implements Serializable {

        private final String ota_version;
        private final String ota_content;
        private final String ota_file_link;

        public Bean(String ota_version, String ota_content, String ota_file_link) {
            this.ota_version = ota_version;
            this.ota_content = ota_content;
            this.ota_file_link = ota_file_link;
        }

        public String getOta_version() {
            return ota_version;
        }

        public String getOta_content() {
            return ota_content;
        }

        public String getOta_file_link() {
            return ota_file_link;
        }
    }
}
