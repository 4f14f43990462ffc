/*
 * Defines the int result codes shared by the download steps and the listeners, grouped into ranges
 * by phase, and turns a code into a readable name for logging. Success is 1, cancel is 2 and
 * mid-way progress is 100. Preparation failures sit at 11–13, download failures at 31–41 and file
 * failures at 81–85, while 201–203 mark the prepare, download and file phases. The dispatcher
 * compares only against RESULT_SUCCESS, so every other code reaches an onError method.
 */
package com.a.a.a.download.callback;

// 结果的说明类
public class ResultNames {

    // 结果定义
    public static final int RESULT_SUCCESS = 1;
    /**
     * A result delivery treats this code like any non-success code and sends it to onError.
     */
    public static final int RESULT_PROGRESS = 100;  // 中途更新的动作
    /**
     * FilePreparer.prepare sets this whenever it finds the task canceled between steps.
     */
    public static final int RESULT_CANCELED = 2; // 取消的动作

    // 准备类错误 11～ 20
    public static final int RESULT_FAILED_PREPARE_GETSIZE = 11; // 获取不到大小
    /**
     * Set when an existing .tmp file for the task cannot be deleted before it is recreated.
     */
    public static final int RESULT_FAILED_PREPARE_EXISTFILE_CANT_DEL = 12; // 删除已存在的同名文件失败
    /**
     * Set when prepareTarget fails either to set up the directory or to open the temp file.
     */
    public static final int RESULT_FAILED_PREPARE_CANOT_CREATE_FILE = 13; // 无法创建文件

    // 下载类型错误
    public static final int RESULT_FAILED_DOWNLOAD_CONNWRONG = 31;  // 连接错误
    public static final int RESULT_FAILED_DOWNLOAD_TIMEOUT = 32;    // 超时
    public static final int RESULT_FAILED_DOWNLOAD_CANOT_CREATE_URL = 33; // 无法生成 有效的url
    public static final int RESULT_FAILED_DOWNLOAD_CANOT_GET_STREAM = 34; // 获取不到有效流
    public static final int RESULT_FAILED_DOWNLOAD_AND_HAVE_NOT_REDIRECT_URL = 40; // 连接失败且没有重定向的链接
    public static final int RESULT_FAILED_DOWNLOAD_RANGE_START_CROSS_ENDPOS = 41; // StartPos不可以 超过ENDPOS

    // 文件操作错误 81～89
    public static final int RESULT_FAILED_FILE_SRCFILE_NOT_EXIST = 81; // 源文件不存在
    public static final int RESULT_FAILED_FILE_ORGFILE_NOT_EXIST = 82; // 目标文件不存在
    public static final int RESULT_FAILED_FILE_CANOT_RENAME = 83; // 无法重命名
    public static final int RESULT_FAILED_FILE_CHECK_SIZE_ERROR = 84; // 完成下载后 校验文件大小
    public static final int RESULT_FAILED_FILE_CHECK_MD5_ERROR = 85; // 完成下载后 校验MD5

    // 面向用户的 异常状态 - 200 起始
    public static final int RESULT_PERPATE_START = 201;
    public static final int RESULT_DOWNLOAD_START = 202;
    public static final int RESULT_FILE_START = 203;


    /**
     * Returns the constant's name for each code that has a case. Any other value falls to the
     * default branch and comes back as its decimal text. For example, 2 (RESULT_CANCELED, which
     * has no case) gives "2" and -5 gives "-5". Every path assigns a String, so the result is
     * never null. DownloadTask.setState uses it to log each state change.
     */
    public static String describeResult(int result) {

        String strRet = "";

        switch (result) {
            case RESULT_SUCCESS:
                strRet = "RESULT_SUCCESS";
                break;
            case RESULT_PROGRESS:
                strRet = "RESULT_PROGRESS";
                break;
            case RESULT_FAILED_PREPARE_GETSIZE:
                strRet = "RESULT_FAILED_PREPARE_GETSIZE";
                break;
            case RESULT_FAILED_PREPARE_EXISTFILE_CANT_DEL:
                strRet = "RESULT_FAILED_PREPARE_EXISTFILE_CANT_DEL";
                break;
            case RESULT_FAILED_PREPARE_CANOT_CREATE_FILE:
                strRet = "RESULT_FAILED_PREPARE_CANOT_CREATE_FILE";
                break;
            case RESULT_FAILED_DOWNLOAD_CONNWRONG:
                strRet = "RESULT_FAILED_DOWNLOAD_CONNWRONG";
                break;
            case RESULT_FAILED_DOWNLOAD_TIMEOUT:
                strRet = "RESULT_FAILED_DOWNLOAD_TIMEOUT";
                break;
            case RESULT_FAILED_DOWNLOAD_CANOT_CREATE_URL:
                strRet = "RESULT_FAILED_DOWNLOAD_CANOT_CREATE_URL";
                break;
            case RESULT_FAILED_DOWNLOAD_CANOT_GET_STREAM:
                strRet = "RESULT_FAILED_DOWNLOAD_CANOT_GET_STREAM";
                break;
            case RESULT_FAILED_DOWNLOAD_AND_HAVE_NOT_REDIRECT_URL:
                strRet = "RESULT_FAILED_DOWNLOAD_AND_HAVE_NOT_REDIRECT_URL";
                break;
            case RESULT_FAILED_DOWNLOAD_RANGE_START_CROSS_ENDPOS:
                strRet = "RESULT_FAILED_DOWNLOAD_RANGE_START_CROSS_ENDPOS";
                break;
            case RESULT_FAILED_FILE_SRCFILE_NOT_EXIST:
                strRet = "RESULT_FAILED_FILE_SRCFILE_NOT_EXIST";
                break;
            case RESULT_FAILED_FILE_ORGFILE_NOT_EXIST:
                strRet = "RESULT_FAILED_FILE_ORGFILE_NOT_EXIST";
                break;
            case RESULT_FAILED_FILE_CANOT_RENAME:
                strRet = "RESULT_FAILED_FILE_CANOT_RENAME";
                break;
            case RESULT_FAILED_FILE_CHECK_SIZE_ERROR:
                strRet = "RESULT_FAILED_FILE_CHECK_SIZE_ERROR";
                break;
            case RESULT_FAILED_FILE_CHECK_MD5_ERROR:
                strRet = "RESULT_FAILED_FILE_CHECK_MD5_ERROR";
                break;
            case RESULT_PERPATE_START: // 准备期间 异常标记位
                strRet = "RESULT_PERPATE_START";
                break;
            case RESULT_DOWNLOAD_START: // 下载期间 异常标记位
                strRet = "RESULT_DOWNLOAD_START";
                break;
            case RESULT_FILE_START: // 文件IO期间 异常标记位
                strRet = "RESULT_FILE_START";
                break;
            default:
                // Concatenating with an empty string yields the plain decimal form of the code.
                strRet = result + "";
                break;
        }

        return strRet;
    }


}
