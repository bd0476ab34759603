package com.huawei.appsupport.download;

import android.content.Intent;
import android.os.Bundle;

import com.huawei.appsupport.download.provider.ProviderInterface;

import java.io.File;

/**
 * Callback hooks the download service calls around each stage of a task's life.
 */
public interface IDownloadEventListener {

    /**
     * 下载前的初始化工作
     * 如果需要初始化，则返回true,否则返回false;
     * 
     * @param task
     */
    public boolean doInit(DownloadTask task);

    /**
     * 无网络等待处理，返回值表明是否还需等待
     * 
     * @return
     */
    public boolean beforeWait(DownloadTask task, Bundle param);
    
    
    /**
     * 判断该资源是否已下载
     * 
     * @param task
     * @return
     */
    public boolean alreadyDownloaded(DownloadTask task);
    
    /**
     * 下载完成时处理
     * 
     * @param task
     */
    public void onFinish(DownloadTask task);
    
    /**
     * 处理下载完成的临时文件
     * @param file
     * @param task
     * @param sp
     * @return
     */
    public File processDownloadedTempFile(File file,DownloadTask task, ProviderInterface sp);
    
    /**
     * 下载任务容器加载完成后
     */
    public void doAfterDownloadTaskContainerLoaded();
    
    /**
     * 下载异常时处理
     * 
     * @param task
     * @param errmsg
     */
    public void onError(DownloadTask task, String errmsg);

    /**
     * 下载失败时处理
     * 
     * @param task
     * @param errmsg
     */
    public void onFailure(DownloadTask task, String errmsg);

    /**
     * 上报错误码
     * 
     * @param errorCode
     */
    public void onReportErrorCode(int errorCode);

    /**
     * 上报
     *
     * @param task
     * @param codeFlag
     * @param errorCode
     */
    public void onReportErrorCode(DownloadTask task, String codeFlag, String errorCode);

    /**
     * 任务进入等待状态时
     */
    public void onWait(DownloadTask task);


    /**
     * 下载服务启动时
     * onStartCommand
     *
     * @param intent
     */
    public void onDownloadServiceStart(Intent intent);

    /**
     * 下载服务创建时
     * onCreate
     */
    public void onDownloadServiceCreated();
    
    /**
     * 下载服务销毁时
     */
    public void onDownloadServiceDestroy();
    
    /**
     * 取消下载时
     * 
     * @param task
     */
    public void onCancle(DownloadTask task);

    /**
     * 下载路径创建之后
     * @param task
     */
    public void afterPathCreated(DownloadTask task);
    
    /**
     * 显示错误提示
     * @param task
     */
    public void showError(DownloadTask task);
    
    /**
     * 获取下载目标
     * @param task
     */
    public Object getDownloadTarget(DownloadTask task);
    
    /**
     * 下载正在运行时
     * @param task
     */
    public void onRunning(DownloadTask task);
    
    /**
     * 下载暂停时
     * @param task
     */
    public void onPause(DownloadTask task);
    
    /**
     * 上报标识
     */
    public static final String DOWNLOAD_REPORT_KEY = "990001";
    
    public void sendingProgressWhileRunning(DownloadTask task);
    
    /**
     * Failure kinds a merge step can report.
     */
    public static final int MERGE_FAILURE_FAIL = 0x0001;
    
    public static final int MERGE_FAILURE_EXCEPTION = 0x0002;
    
    public static final int MERGER_FAILURE_UNSATISFY = 0x0003;
    
    public static final int MERGER_FAIL_OOM = 0x0004;

    /**
     * Key and values used to pass a download error state.
     */
    final class DownloadError {
        public static final String ERROR_CODE_KEY = "DOWNLOAD_ERROR_STATE";

        public static final int DOWN_START_ERROR = 3;
        public static final int NET_ERROR = 2;
    }
}
