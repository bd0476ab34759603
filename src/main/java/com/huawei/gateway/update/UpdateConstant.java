/*
 * Collects shared constant values for the update code: a preferences store name, the check-service
 * addresses, the download buffer size, the request content type, an external download folder, file
 * names, and string keys such as those for download length and state.
 */
package com.huawei.gateway.update;

public class UpdateConstant {
    public static final String UPDATE_SHARED_PERFERENCE = "updateInfo";
    public static final String UNIFORM_UPDATE_URL = "http://query.hicloud.com/RuMate/v2/check.action?latest=true";
    public static final String UNIFORM_UPDATE_URL_TEST = "http://staging.example:8180/Rumate/v2/check.action";
    /**
     * 32 * 1024 = 32768 bytes per read buffer.
     */
    public static final int DOWNLOAD_BUFFER = 32*1024;

    public static final String CONTENT_TYPE_VALUE = "text/json;charset=utf-8";

    //Download folder on external storage
    public static final String EXTERNAL_DOWNLOAD_DIR = "/Rumate/downloadApk/";

    //information about downloading
    public static final String DOWNLOAD_FILE_LENGTH = "downloadFileLength";

    public static final String IS_DOWNLOAD_SUCCESS = "isDownloadSuccess";

    public static final String FILE = "file";
    public static final String FILELIST = "filelist.xml";
    public static final String CHANGE_LOG = "changelog.xml";
    public static final String FILE_COUNT = "fileCount";
    /**
     * Ends in a slash, so a file name can be appended directly.
     */
    public static final String FILE_PATH = "full/";

    public static final String DOWNLOAD_LENGTH_SD = "downloadLengthSD";
    public static final String DOWNLOAD_LENGTH_MEM = "downloadLengthMem";
    public static final String DOWNLOAD_URL_PATRIAL = "downloadUrlPartial";

    public static final String VERSION_INFO = "versionInfo";
    public static final String DOWNLOAD_CANCLE_REASON = "downloadCancleReason";

}
