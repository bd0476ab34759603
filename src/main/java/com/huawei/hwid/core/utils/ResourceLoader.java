package com.huawei.hwid.core.utils;

import android.content.Context;
import android.content.res.Resources;

import com.huawei.hwid.core.utils.log.LogX;

import java.lang.reflect.Field;

/**
 * 通过反射 加载资源
 */
public class ResourceLoader {
    private static final String TAG = "ResourceLoader";

    /**
     * 通过反射加载资源
     *
     * @param mContext     上下文
     * @param resourceType String:资源类型
     * @param resourceName String:资源名
     * @return int:资源ID
     */
    public static int loadResourceId(
            Context mContext, String resourceType, String resourceName) {
        // The result is 0 on every failure path; a real resource ID is never 0.
        int resourceId = 0;
        try {
            Resources resources = mContext.getResources();
            resourceId =
                    resources.getIdentifier(resourceName, resourceType, mContext.getPackageName());
            // getIdentifier returns 0 when no resource matches, so 0 is the signal to fall back to
            // reading the generated R class.
            if (resourceId == 0) {
                // getIdentifier()找不到时，通过反射R类查找
                Class<?> clz =
                        Class.forName(mContext.getPackageName() + ".R$" + resourceType);
                Field field = clz.getField(resourceName);
                // The static field value is read and parsed back to int; a missing class or field
                // throws and ends up in the catch below.
                resourceId = Integer.parseInt(field.get(field.getName()).toString());
                if (resourceId == 0) {
                    LogX.i(TAG, "Error-resourceType=" + resourceType
                            + "--resourceName=" + resourceName + "--resourceId ="
                            + resourceId);
                }
            }
        } catch (Exception e) {
            // Any lookup failure is swallowed here, so callers always get an int and must treat 0
            // as "not found".
            LogX.e(TAG, "!!!! ResourceLoader: reflect resource error"
                    + "-resourceType=" + resourceType
                    + "--resourceName=" + resourceName, e);
            resourceId = 0;
        }
        return resourceId;
    }

    /**
     * 获取res/values/strings.xml文件中资源ID
     *
     * @param mContext        上下文
     * @param resourcesString String:资源名
     * @return int:资源ID
     */
    public static int loadStringResourceId(Context mContext, String resourcesString) {
        // All typed helpers below only fix the resource type string passed to loadResourceId and
        // share its 0-on-failure rule.
        return loadResourceId(mContext, "string", resourcesString);
    }

    /**
     * 获取res/xml文件中资源ID
     *
     * @param mContext        上下文
     * @param resourcesString String:资源名
     * @return int:资源ID
     */
    public static int loadXmlResourceId(Context mContext, String resourcesString) {
        return loadResourceId(mContext, "xml", resourcesString);
    }

    /**
     * 获取res/values/arrays.xml文件中资源ID
     *
     * @param mContext        上下文
     * @param resourcesString String:资源名
     * @return int:资源ID
     */
    public static int loadArrayResourceId(Context mContext, String resourcesString) {
        return loadResourceId(mContext, "array", resourcesString);
    }

    /**
     * 获取res/layout文件中资源ID
     *
     * @param mContext        上下文
     * @param resourcesString String:资源名
     * @return int:资源ID
     */
    public static int loadLayoutResourceId(Context mContext, String resourcesString) {
        return loadResourceId(mContext, "layout", resourcesString);
    }

    /**
     * 获取res/values/id.xml文件中资源ID
     *
     * @param mContext        上下文
     * @param resourcesString String:资源名
     * @return int:资源ID
     */
    public static int loadIdResourceId(Context mContext, String resourcesString) {
        return loadResourceId(mContext, "id", resourcesString);
    }

    /**
     * 获取res/values/colors.xml文件中资源ID
     *
     * @param mContext        上下文
     * @param resourcesString String:资源名
     * @return int:资源ID
     */
    public static int loadColorResourceId(Context mContext, String resourcesString) {
        return loadResourceId(mContext, "color", resourcesString);
    }

    /**
     * 获取res/values/styles.xml文件中资源ID
     *
     * @param mContext        上下文
     * @param resourcesString String:资源名
     * @return int:资源ID
     */
    public static int loadStyleResourceId(Context mContext, String resourcesString) {
        return loadResourceId(mContext, "style", resourcesString);
    }

    /**
     * 获取res/drawable文件中资源ID
     *
     * @param mContext        上下文
     * @param resourcesString String:资源名
     * @return int:资源ID
     */
    public static int loadDrawableResourceId(Context mContext, String resourcesString) {
        return loadResourceId(mContext, "drawable", resourcesString);
    }

    /**
     * 获取res/values/dimens.xml文件中资源ID
     *
     * @param mContext        上下文
     * @param resourcesString String:资源名
     * @return int:资源ID
     */
    public static int loadDimenResourceId(Context mContext, String resourcesString) {
        return loadResourceId(mContext, "dimen", resourcesString);
    }

}
