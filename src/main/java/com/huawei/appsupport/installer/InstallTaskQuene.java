/*
 * Keeps one process-wide list of InstallTask entries keyed by package name. insertTask adds an
 * entry only when none exists for that name, and lookups and removals act on the first match.
 * Other classes read and change installState on the entries they find here.
 */
package com.huawei.appsupport.installer;

import com.huawei.appsupport.utils.LangUtil;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * 安装任务队列
 *
 */
public class InstallTaskQuene extends ArrayList<InstallTask> {

    /**
     * serialVersionUID
     */
    private static final long serialVersionUID = -8923072307217830103L;

    /**
     * installQuene
     */
    private static InstallTaskQuene installQuene;

    /**
     * Private, so getInstance is the way to obtain the list.
     */
    private InstallTaskQuene(){

    }

    /**
     * 
     * 单例模式
     * 
     * @return installQuene installQuene
     */
    public static InstallTaskQuene getInstance() {
        // Created on the first call and reused after that.
        if (installQuene == null) {
            installQuene = new InstallTaskQuene();
        }
        return installQuene;
    }

    /**
     * 
     * 根据包名查询任务队列
     * 
     * @param packageName
     *            packageName
     * @return installTask installTask
     */
    public InstallTask queryTaskByPackageName(String packageName) {
        InstallTask installTask = null;
        // A name that LangUtil.isNull rejects returns null without scanning.
        if (!LangUtil.isNull(packageName)) {
            Iterator<InstallTask> it = installQuene.iterator();
            while (it.hasNext()) {
                installTask = it.next();
                if (installTask != null && packageName.equals(installTask.packageName)) {
                    return installTask;
                }
            }
        }
        return null;
    }

    /**
     * 
     * 根据包名删除任务队列
     * 
     * @param packageName packageName
     */
    public void removeTaskByPackageName(String packageName) {
        Iterator<InstallTask> it = installQuene.iterator();
        while (it.hasNext()) {
            InstallTask installTask = it.next();
            if (installTask != null) {
                // Expects every stored task to have a non-null packageName. The loop stops right
                // after the removal, so the iterator is not advanced past a structural change, and
                // only the first match is removed.
                if (installTask.packageName.equals(packageName)) {
                    installQuene.remove(installTask);
                    break;
                }
            }
        }
    }

    /**
     * 
     * 插入指定任务队列
     * 
     * @param packageName packageName
     * @param installPath installPath
     * @param appName appName
     * @param notifyFlag notifyFlag
     */
    public static void insertTask(String packageName, String installPath, String appName, int notifyFlag) {
        // Example: inserting a package with notifyFlag 1 and later with 0 keeps the first entry,
        // with notifyFlag 1 and its first installPath.
        InstallTaskQuene installTaskQuene = getInstance();
        InstallTask installTask = installTaskQuene.queryTaskByPackageName(packageName);
        // 假如指定包名在任务队列中不存在
        if (installTask == null) {
            InstallTask newTask = new InstallTask(packageName, installPath, appName, notifyFlag);
            installTaskQuene.add(newTask);
        }

    }

}
