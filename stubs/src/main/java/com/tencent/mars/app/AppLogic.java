package com.tencent.mars.app;

/**
 * Stand-in for Tencent Mars' app module: the account and device records and the callbacks Mars
 * would ask them through. Without Mars (see {@link com.tencent.mars.Mars}) nothing calls them.
 */
public class AppLogic {
    public static class AccountInfo {
        public long uin;
        public String userName;

        public AccountInfo() {
        }

        public AccountInfo(long uin, String userName) {
            this.uin = uin;
            this.userName = userName;
        }
    }

    public static class DeviceInfo {
        public String devicename;
        public String devicetype;

        public DeviceInfo(String devicename, String devicetype) {
            this.devicename = devicename;
            this.devicetype = devicetype;
        }
    }

    public interface ICallBack {
        String getAppFilePath();

        AccountInfo getAccountInfo();

        int getClientVersion();

        DeviceInfo getDeviceType();
    }
}
