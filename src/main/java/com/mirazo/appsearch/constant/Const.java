/*
 * Holds app-wide constants: server endpoints built by appending servlet names to one base URL,
 * request parameter keys, app list types, storage paths, thread pool and queue sizes, dialog ids
 * and UI image limits. DownloadController reads several of them, such as the download pool size
 * and the minimum accepted content length.
 */
package com.mirazo.appsearch.constant;

import android.content.Intent;

import java.io.File;

/**
 * 常量类
 *
 */
public final class Const {

    /**
     * 7 * 24 * 60 * 60 * 1000 = 604,800,000 ms; the product is computed in int arithmetic and fits
     * below Integer.MAX_VALUE before it is widened to long.
     */
    public static final long MAX_AGE_COOKIE = 7 * 24 * 60 * 60 * 1000; // cookie最大过期实际，一周

    public final static String CHARACTER_ENCODE = "UTF-8";// UTF-8字符编码类型
    public final static String DES_KEY = "DES_KEY_PLACEHOLDER";
    public final static String DES_Algorithm = "DES";// DES加密算法

    /**
     * The base URL can be overridden with the system property appsearch.server; every endpoint
     * below is made by plain concatenation, so an override must end with a slash.
     */
    public final static String serverUrl = System.getProperty("appsearch.server", "http://www.appserver.example:8090/appsearch-1.0.0-SNAPSHOT/");
    public final static String serviceUserServletUrl = serverUrl + "serviceUserServlet";
    public final static String serviceCategoryServletUrl = serverUrl + "serviceCategoryServlet";
    public final static String serviceAppMergeServletUrl = serverUrl + "serviceAppMergeServlet";
    public final static String serviceBrowseServletUrl = serverUrl + "serviceBrowseServlet";
    public final static String servicePrickRecordServletUrl = serverUrl + "servicePrickRecordServlet";
    public final static String serviceDownloadServletUrl = serverUrl + "serviceDownloadServlet";
    public final static String serviceInstallRecordServletUrl = serverUrl + "serviceInstallRecordServlet";
    public final static String serviceSearchServletUrl = serverUrl + "serviceSearchServlet";
    public final static String serviceShareServletUrl = serverUrl + "serviceShareServlet";
    public final static String serviceUserMarkServletUrl = serverUrl + "serviceUserMarkServlet";

    public final static String shareurl = "http://t.cn/SiE9j7";// 分享链接地址

    public static final String searchType = "searchType";
    public static final String KEYWORD = "keyword";
    public static final String USERID = "userid";

    public static final String hotapp = "hotapp";
    public static final String upapp = "upapp";
    public static final String guessapp = "guessapp";
    public static final String topicapp = "topicapp";

    /**
     * Row counts for the Android and web clients are kept separate even though both are currently
     * 8.
     */
    public final static int ROW_NUM_FOR_ANDROID = 8;
    public final static int ROW_NUM_FOR_WEB = 8;

    public final static int POOL_SIZE = 150;

    public final static String APPSEARCH_PACKAGE_NAME = "com.mirazo.appsearch";

    public final static String CONFIG_FILE_NAME = "appsearch_config";// 配置文件名

    public final static String APPSEARCH_SDCARD_Path = "Appsearch";// sdcard路径

    /**
     * Relative to the SD card root, for example Appsearch/download where the file separator is a
     * slash.
     */
    public final static String DOWNLOAD_FilePath = APPSEARCH_SDCARD_Path + File.separator + "download";// 下载写文件地址

    public final static String softType = ".apk";// 软件格式

    public final static boolean InSdcard = true;

    /**
     * Also used by DownloadController as a minimum size: a response of 2048 bytes or less is
     * treated as an invalid download URL.
     */
    public final static int COMPRESS_BUFFER = 2048;// 读写文件缓存

    public final static int RETRY_COUNT = 3;// try count

    public final static String CURRENT_TIME = "CURRENT_TIME";

    public final static int ID_DIALOG_UPDATE = 100;// 下载开关dialog
    public final static int ID_DIALOG_NO_UPDATE = 101;// 下载开关dialog

    public final static String AppMergeSerializable = "AppMergeSerializable";

    public final static boolean isNormalShowNetState = false;// 4G等网络是否正常显示

    public final static int BITMAP_WIDTH = 36;// 界面显示图片大小

    public final static int BITMAP_HEIGHT = 36;// 界面显示图片大小

    public final static int IMAGE_TASK_LIMIT = 3;// 图片加载队列数量

    public final static String MAPPER_METHOD = "0";

    /**
     * Size of DownloadController's fixed thread pool, so at most two downloads run at once and
     * later ones wait in its queue.
     */
    public final static int DOWNLOAD_POOL_SIZE = 2;// 下载队列数量

    /**
     * Bitwise OR of two Intent flags, so one int carries both launch options.
     */
    public final static int LUNCHER_FLAG = Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED;// 启动标志

    public final static int TIME_GAP = 3;// 下载中,失败,安装按钮更新频率

}
