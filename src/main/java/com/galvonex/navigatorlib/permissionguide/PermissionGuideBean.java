/*
 * Plain data classes that Gson fills from the permission guide JSON: a version and a list of phone
 * entries, each with a name, an OS version and a list of ROM conditions. The field names are the
 * JSON keys as written, so renaming a field changes which key is read.
 */
package com.galvonex.navigatorlib.permissionguide;

import java.util.List;

public class PermissionGuideBean {

    private int version;

    /**
     * Stays null when the JSON has no permission key; PermissionGuideRetrieval checks this before
     * iterating.
     */
    private List<PermissionBean> permission;


    public List<PermissionBean> getPermission() {
        return permission;
    }

    public int getVersion() {
        return version;
    }

    public void setPermission(List<PermissionBean> permission) {
        this.permission = permission;
    }

    public void setVersion(int version) {
        this.version = version;
    }


    public static class PermissionBean {

        private String phone_name;
        private String phone_os_version;
        /**
         * All conditions here must hold for the entry to be chosen; PermissionGuideRetrieval
         * iterates this list directly.
         */
        private List<RomConfigBean> rom_config;

        public String getPhone_name() {
            return phone_name;
        }

        public String getPhone_os_version() {
            return phone_os_version;
        }

        public List<RomConfigBean> getRom_config() {
            return rom_config;
        }

        public void setPhone_name(String phone_name) {
            this.phone_name = phone_name;
        }

        public void setPhone_os_version(String phone_os_version) {
            this.phone_os_version = phone_os_version;
        }

        public void setRom_config(List<RomConfigBean> rom_config) {
            this.rom_config = rom_config;
        }

        public static class RomConfigBean {

            private String key;
            private String value;
            /**
             * When non-empty, a substring test on the stored value replaces the exact,
             * case-insensitive match on value.
             */
            private String contain_value;

            public String getContain_value() {
                return contain_value;
            }

            public String getKey() {
                return key;
            }

            public String getValue() {
                return value;
            }


            public void setContain_value(String contain_value) {
                this.contain_value = contain_value;
            }

            public void setKey(String key) {
                this.key = key;
            }

            public void setValue(String value) {
                this.value = value;
            }

        }
    }
}
