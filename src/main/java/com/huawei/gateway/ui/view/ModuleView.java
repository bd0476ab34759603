/*
 * Builds a list cell for one module: a RelativeLayout holding a centred label with its icon drawn
 * above the text, plus a small tip pinned to the top right that is visible only while the module
 * counts as not installed. Values come either from XML attributes, read by initView in the two-
 * and three-argument constructors, or from a ModuleViewAttrs that code using the one-argument
 * constructor passes to initModuleView. Both paths end in initModuleView, which creates the two
 * child views. The later setters change those children, so initModuleView must have run first.
 */
package com.huawei.gateway.ui.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.huawei.rumate.R;

/**
 * 模块列表项
 *
 */
public class ModuleView extends RelativeLayout {
    /**
     * Ids given to the "not installed" tip and to the name label created in initModuleView.
     */
    private static final int INSTALL_TEXT_ID = 241;
    private static final int MODULE_TEXT_ID = 242;
    /**
     * Label with the module name and the icon above it; it stays null until initModuleView runs
     * with non-null attrs, so the text and icon setters need that call first.
     */
    private TextView moduleNameTxt;
    /**
     * 模块名称
     */
    private String moduleName;
    /**
     * 图标资源
     */
    private Drawable iconDrawable;
    /**
     * 背景颜色
     */
    private int bgColor;
    /**
     * Set only when an AttributeSet is given.
     */
    private Context context;
    /**
     * Starts true, so an XML layout without the installed attribute keeps the tip hidden.
     */
    private boolean installed = true;
    /**
     * 尚未安装的提示字样
     */
    private TextView notInstallTip;

    /**
     *
     * 模块列表项的属性
     *
     */
    public static class ModuleViewAttrs {
        /**
         * Package-private so initModuleView can read the fields directly; the constructor always
         * overwrites the true default of attr_installed.
         */
        int attr_bgColor;
        String attr_moduleName;
        Drawable attr_iconDrawable;
        boolean attr_installed = true;

        public ModuleViewAttrs(int bgColor, String moduleName,
                               Drawable iconDrawable, boolean installed) {
            this.attr_bgColor = bgColor;
            this.attr_iconDrawable = iconDrawable;
            this.attr_moduleName = moduleName;
            this.attr_installed = installed;
        }
    }

    /**
     * 构造函数
     * @param context
     */
    public ModuleView(Context context) {
        super(context);
        // A null AttributeSet makes initView do nothing, so a view built this way stays empty
        // until the caller runs initModuleView.
        initView(context, null);
    }

    /**
     * 构造函数
     * @param context
     * @param attrs
     */
    public ModuleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context, attrs);
    }

    /**
     * 构造函数
     * @param context
     * @param attrs
     * @param defStyle
     */
    public ModuleView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView(context, attrs);
    }

    /**
     * 初始化模块列表项的值
     * @param context
     * @param attrs
     */
    public void initModuleView(Context context, ModuleViewAttrs attrs) {
        // A null attrs creates no children, and later setters that touch moduleNameTxt or
        // notInstallTip then find null. Every non-null call adds two new children, so a second
        // call would duplicate them.
        if (attrs != null) {
            this.moduleName = attrs.attr_moduleName;
            this.iconDrawable = attrs.attr_iconDrawable;
            this.bgColor = attrs.attr_bgColor;

            /*
             * 设置标签名称
             */
            LayoutParams lp = new LayoutParams(
                    LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            moduleNameTxt = new TextView(context);
            moduleNameTxt.setId(MODULE_TEXT_ID);
            moduleNameTxt.setText(moduleName);
            // Puts the icon in the top compound slot at its intrinsic size, so it sits above the
            // text; a null icon leaves text only.
            moduleNameTxt.setCompoundDrawablesWithIntrinsicBounds(null, iconDrawable, null,
                    null);
            moduleNameTxt.setCompoundDrawablePadding(0);
            // getDimensionPixelSize already returns pixels, so the unit is COMPLEX_UNIT_PX and the
            // size is not scaled a second time.
            moduleNameTxt.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) getResources()
                    .getDimensionPixelSize(R.dimen.module_name_tx_size));
            moduleNameTxt.setTextColor(context.getResources().getColor(
                    R.color.module_text_color));
            moduleNameTxt.setGravity(Gravity.CENTER);
            lp.addRule(CENTER_HORIZONTAL);
            lp.addRule(CENTER_VERTICAL);
            addView(moduleNameTxt, lp);

            /*
             * 设置没安装的提示信息
             */
            lp = new LayoutParams(LayoutParams.WRAP_CONTENT,
                    LayoutParams.WRAP_CONTENT);
            notInstallTip = new TextView(context);
            notInstallTip.setId(INSTALL_TEXT_ID);
            notInstallTip.setGravity(Gravity.CENTER);
            notInstallTip.setText(getResources().getText(R.string.app_not_install));
            notInstallTip.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) getResources()
                    .getDimensionPixelSize(R.dimen.module_install_tx_size));
            notInstallTip.setSingleLine(true);
            notInstallTip.setTextColor(Color.BLACK);
            // The tip sits at the right edge and is pushed down by the
            // module_not_install_margin_top dimension.
            lp.addRule(ALIGN_PARENT_RIGHT);
            lp.topMargin = (int) getResources().getDimension(
                    R.dimen.module_not_install_margin_top);
            notInstallTip.setBackgroundDrawable(getResources().getDrawable(
                    R.drawable.bg_not_install));
            addView(notInstallTip, lp);
            // Runs after addView, so notInstallTip exists by now; the installed flag from attrs
            // decides whether the tip starts hidden.
            setInstalled(attrs.attr_installed);
            // 设置背景
            setBackgroundResource(R.drawable.bg_list_item);
        }
    }

    /**
     * 初始化属性
     * @param context
     * @param attrs
     */
    private void initView(Context context, AttributeSet attrs) {
        if (attrs != null) {
            this.context = context;
            final TypedArray t = context.obtainStyledAttributes(attrs, R.styleable.module_view);
            // 按module_view属性下标读取：0图标，1名称，2背景色，3是否安装
            this.moduleName = t.getString(1);
            this.iconDrawable = t.getDrawable(0);
            // A missing attribute gives 0 for the colour and true for installed; the name and the
            // icon come back null when absent.
            this.bgColor = t.getColor(2, 0);
            this.installed = t
                    .getBoolean(3, true);
            initModuleView(context, new ModuleViewAttrs(bgColor, moduleName, iconDrawable,
                    installed));
            // Recycled only after initModuleView has used every value, because a TypedArray must
            // not be read after recycle.
            t.recycle();
        }
    }

    /**
     * 显示或影藏“未安装”的提示
     * @param show
     */
    public void showNoInstallTip(boolean show) {
        if (notInstallTip != null) {
            // INVISIBLE keeps the tip's space in the layout, unlike the GONE used by setInstalled;
            // the null check makes this a no-op before initModuleView.
            notInstallTip.setVisibility(show ? View.VISIBLE : View.INVISIBLE);
        }
    }

    public void setBgColor(int bgColor) {
        // Replaces the bg_list_item background set by initModuleView with a flat colour; the
        // bgColor field is left unchanged.
        setBackgroundColor(bgColor);
    }

    public void setContentText(String text) {
        moduleNameTxt.setText(text);
    }

    public void setContentText(int text) {
        // Resolves a string resource id through Resources, which throws for an unknown id.
        moduleNameTxt.setText(getContext().getResources().getText(text));
    }

    /**
     * 设置图标
     * @param drawable
     */
    public void setModuleIcon(Drawable drawable) {
        // Sets only the top drawable and clears the left, right and bottom slots to null.
        moduleNameTxt.setCompoundDrawablesWithIntrinsicBounds(null, drawable, null,
                null);
    }

    /**
     * 设置图标
     * @param resId
     */
    public void setModuleIcon(int resId) {
        moduleNameTxt.setCompoundDrawablesWithIntrinsicBounds(null, getContext()
                .getResources().getDrawable(resId), null, null);
    }

    /*
     * setTag的类是个app的封装类 getTag()用于Click列表后得到点击ModelView所对应的app信息
     */
    public Object getAppInfo() {
        return getTag();
    }

    /**
     * 设置当前应用是否已经安装
     * @param installed
     */
    public void setInstalled(boolean installed) {
        // Needs notInstallTip from initModuleView to exist before it is called.
        this.installed = installed;
        // The tip is shown only when the module is not installed.
        notInstallTip.setVisibility(installed ? View.GONE : View.VISIBLE);
    }

}
