/*
 * Builds a title bar from styled XML attributes. It holds a back button on the left, a menu button
 * on the right, an optional secondary menu button and divider to the left of the menu, an optional
 * DeviceTextImageButton badge, and a centered title label. The constructor copies the attributes
 * into fields and then calls initCustomTitle, which creates and lays out the children; the setters
 * and getters rely on those children existing. Each button's tag holds a method name. A click
 * calls, through invoking, the public method of that name that takes a View on the context.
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

import com.huawei.gateway.util.LogUtil;
import com.huawei.rumate.R;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/** 
 * The custom title layout class
 *
 */
public class CustomTitle extends RelativeLayout {

    private static final String TAG = "CustomTitle";

    /** The back button control id of CustomTitle */
    private static final int BACK_ID = 1;

    /** The title label control id of CustomTitle */
    private static final int TITLE_LABLE_ID = 2;

    /** The menu button control id of CustomTitle */
    private static final int MENU_ID = 3;
    
    /**
     * View ids used by the RelativeLayout rules in initCustomTitle to place children next to each
     * other, so all five ids must stay distinct.
     */
    private static final int SEC_MENU_ID = 4;
    
    private static final int SEC_MENU_DIV_ID = 5;

    private TextImageButton backBt;

    private TextImageButton menuBt;

    private TextImageButton secMenuBt;
    
    private DeviceTextImageButton device;

    /**
     * Created in initCustomTitle if still null; setTitleLabel, setTitleSize and getTitleLabel
     * dereference it.
     */
    private TextView titleLable = null;

    private boolean backVisible = true;

    private boolean menuVisible = true;

    private boolean secMenuVisible = true;

    /**
     * Method names taken from the attributes and stored as button tags; a null or empty name makes
     * that button's clicks do nothing.
     */
    private String backMethod = null;

    private String menuMethod = null;
    
    private String secMenuMethod = null;

    private String backText = null;

    private String menuText = null;
    
    private String secMenuText = null;

    /** The context of CustomTitle */
    private Context mContext;

    /** The click event listener of the title buttons */
    public OnClickListener onClickListener = new OnClickListener() {

        /**
         * The click event method of the title buttons
         * 
         * @param v The clicked button control object
         */
        @Override
        public void onClick(View v) {
            // Only String tags are dispatched, so a button whose method attribute was absent
            // ignores clicks.
            if (v != null && v.getTag() != null && v.getTag() instanceof String) {
                String method = (String) v.getTag();
                invoking(mContext, method, v);
            }
        }
    };

    private Drawable backgroud;

    private Drawable backBackground;

    private Drawable menuBackground;
    
    private Drawable secMenuBackground;

    private Drawable backIcon;

    private Drawable menuIcon;
    
    private Drawable secMenuIcon;

    private String titleText;

    private float textSize;

    private int textColor;

    private float backLeftSpace;

    /**
     * Margins in pixels from the parent's left and right edges for the back and menu buttons.
     */
    private float menuRightSpace;

    LayoutParams backBtLp;

    LayoutParams menuBtLp;
    
    LayoutParams secMenuBtLp;

    /**
     * Horizontal padding applied to both sides of every title button.
     */
    private float btntextpading;

    /**
     * Only compared with zero: any nonzero value switches the buttons to the
     * R.dimen.title_btn_height height instead of using this number.
     */
    private float btnHeight;

    /**
     * The CustomTitle construction method
     * 
     * @param context
     * @param attrs
     */
    public CustomTitle(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Without attrs (the one-argument constructor) the children are built with the
        // defaults below.
        if (context == null) {
            // A null context leaves mContext and every child view unset.
            return;
        }
        mContext = context;
        // Attributes are read by index into R.styleable.custom_title, so each number must match
        // the attribute's position in that styleable's declaration.
        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.custom_title);

        backgroud = ta.getDrawable(0);
        backBackground = ta.getDrawable(5);
        menuBackground = ta.getDrawable(8);
        secMenuBackground = ta.getDrawable(10);

        backMethod = ta.getString(11);
        menuMethod = ta.getString(12);
        secMenuMethod = ta.getString(13);

        backIcon = ta.getDrawable(4);
        menuIcon = ta.getDrawable(7);
        secMenuIcon = ta.getDrawable(9);

        backVisible = ta.getBoolean(14, true);
        menuVisible = ta.getBoolean(15, true);
        // Unlike the other two buttons, the secondary menu stays hidden unless the attribute turns
        // it on. This flag also decides whether the divider and badge are built at all.
        secMenuVisible = ta.getBoolean(16, false);

        textColor = ta.getColor(1, Color.WHITE);
        // Falls back to R.dimen.title_text_size. The result is in pixels and is later applied with
        // COMPLEX_UNIT_PX.
        textSize = ta.getDimensionPixelSize(3,
                mContext.getResources().getDimensionPixelSize(R.dimen.title_text_size));
        titleText = ta.getString(2);

        backLeftSpace = (float) ta.getDimension(19,
                mContext.getResources().getDimensionPixelOffset(R.dimen.back_btn_left_space));
        menuRightSpace = (float) ta.getDimension(20,
                mContext.getResources().getDimensionPixelOffset(R.dimen.menu_btn_right_space));

        backText = ta.getString(21);
        menuText = ta.getString(22);
        
        btntextpading = ta.getDimension(25, 0);
        btnHeight = ta.getDimension(26, 0);
        // initCustomTitle runs before recycle but reads only the copied fields, not the
        // TypedArray.
        initCustomTitle();
        ta.recycle();
    }

    /**
     * The CustomTitle construction method
     * 
     * @param context
     */
    public CustomTitle(Context context) {
        this(context, null);
    }

    /**
     * Init CustomTitle layout and associated UI and properties
     */
    public void initCustomTitle() {
        // A color of 0, fully transparent, is treated as unset and replaced by white.
        textColor = textColor == 0 ? Color.WHITE : textColor;
        if (btnHeight == 0) {
            backBtLp = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
                    LayoutParams.WRAP_CONTENT);
            menuBtLp = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
                    LayoutParams.WRAP_CONTENT);
            secMenuBtLp = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
                    LayoutParams.WRAP_CONTENT);
        } else {
            backBtLp = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
                    (int)this.getResources().getDimension(R.dimen.title_btn_height));
            menuBtLp = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
                    (int)this.getResources().getDimension(R.dimen.title_btn_height));
            secMenuBtLp = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
                    (int)this.getResources().getDimension(R.dimen.title_btn_height));
        }

        backBt = new TextImageButton(mContext);
        backBt.setId(BACK_ID);
        backBt.setTag(backMethod);
        backBt.setBackgroundDra(backBackground);
        backBt.setIcon(backIcon);
        backBt.setPadding((int) btntextpading, 0, (int) btntextpading, 0);
        // Text is shown only when a text attribute was given; otherwise the button shows just its
        // icon.
        if (backText != null) {
            backBt.setTextVisibility(TextView.VISIBLE);
            backBt.setText(backText);
            backBt.setTextColor(textColor);
        } else {
            backBt.setTextVisibility(TextView.GONE);
        }
        backBt.setOnClickListener(onClickListener);
        backBtLp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        backBtLp.addRule(RelativeLayout.CENTER_VERTICAL);
        backBtLp.leftMargin = (int) backLeftSpace;
        this.addView(backBt, backBtLp);
        // Visibility is applied after addView, so a hidden button still holds its slot in the
        // layout.
        setBackBtnVisible(backVisible);

        menuBt = new TextImageButton(mContext);
        menuBt.setId(MENU_ID);

        menuBt.setTag(menuMethod);
        menuBt.setBackgroundDra(menuBackground);
        menuBt.setIcon(menuIcon);
        menuBt.setGravity(Gravity.CENTER);
        menuBt.setPadding((int) btntextpading, 0, (int) btntextpading, 0);
        if (menuText != null) {
            menuBt.setTextVisibility(TextView.VISIBLE);
            menuBt.setText(menuText);
            menuBt.setTextColor(textColor);
        } else {
            menuBt.setTextVisibility(TextView.GONE);
        }
        menuBt.setOnClickListener(onClickListener);
        menuBtLp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        menuBtLp.addRule(RelativeLayout.CENTER_VERTICAL);
        menuBtLp.rightMargin = (int) menuRightSpace;
        this.addView(menuBt, menuBtLp);
        setMenuBtnVisible(menuVisible);
        
        secMenuBt = new TextImageButton(mContext);
        secMenuBt.setId(SEC_MENU_ID);
        secMenuBt.setTag(secMenuMethod);
        secMenuBt.setBackgroundDra(secMenuBackground);
        secMenuBt.setIcon(secMenuIcon);
        secMenuBt.setGravity(Gravity.CENTER);
        secMenuBt.setPadding((int) btntextpading, 0, (int) btntextpading, 0);
        secMenuBt.setOnClickListener(onClickListener);
        // Chained right to left: the menu button sits at the parent's right edge, the divider left
        // of it, and the secondary button left of the divider.
        secMenuBtLp.addRule(RelativeLayout.LEFT_OF, SEC_MENU_DIV_ID);
        secMenuBtLp.addRule(RelativeLayout.CENTER_VERTICAL);
        this.addView(secMenuBt, secMenuBtLp);
        setSecMenuVisible(secMenuVisible);
        
        // The divider and device badge are created only here. setDeviceVisible and updateDeviceNum
        // skip device when it was not created.
        if(secMenuVisible) {
            View secMenuDiv = new View(mContext);
            secMenuDiv.setBackgroundColor(getResources().getColor(R.color.white_30alpha));
            secMenuDiv.setId(SEC_MENU_DIV_ID);
            // The divider is 1px wide and half the title button height tall, centered vertically.
            RelativeLayout.LayoutParams lp = new LayoutParams(1, (int)(this.getResources().getDimension(R.dimen.title_btn_height) * 0.5));
            lp.addRule(RelativeLayout.CENTER_VERTICAL);
            lp.addRule(RelativeLayout.LEFT_OF, MENU_ID);
            this.addView(secMenuDiv, lp);
            
            device = new DeviceTextImageButton(mContext);
            // The badge is square, with a side of the configured radius plus 2, converted from dp
            // by DeviceTextImageButton.dip2px.
            int radius = DeviceTextImageButton.dip2px(getResources().getInteger(R.integer.device_num_radius) + 2, mContext);
            RelativeLayout.LayoutParams lp1 = new RelativeLayout.LayoutParams(radius, radius);
            lp1.addRule(RelativeLayout.RIGHT_OF, SEC_MENU_ID);
            lp1.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            lp1.bottomMargin = (int)(getResources().getDimensionPixelSize(R.dimen.title_btn_height) * 0.3);
            // The negative left margin of 60% of the button height pulls the badge back over the
            // secondary button. The bottom margin lifts it by 30% of that height.
            lp1.leftMargin = -(int)(getResources().getDimensionPixelSize(R.dimen.title_btn_height) * 0.6);
            this.addView(device, lp1);
        }
                 

        // backBtLp is reused for the label's params; the back button keeps the params object it
        // was added with.
        backBtLp = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT);
        if (titleLable == null) {
            titleLable = new TextView(mContext);
        }
        titleLable.setId(TITLE_LABLE_ID);
        titleLable.setTextColor(textColor);
        titleLable.setText(titleText);
        LogUtil.e(TAG,"textSize = " + textSize);
        titleLable.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        titleLable.setGravity(Gravity.CENTER);
        backBtLp.addRule(RelativeLayout.CENTER_HORIZONTAL);
        backBtLp.addRule(RelativeLayout.CENTER_VERTICAL);
        // Removing first lets initCustomTitle run again without passing addView a label that
        // already has a parent, which addView rejects with an IllegalStateException.
        this.removeView(titleLable);
        this.addView(titleLable, backBtLp);

        setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.ic_title));

    }
    
    /**
     * Like the button setters, hiding uses INVISIBLE and disables the badge. Without a badge,
     * which happens when the secondary menu was off at construction, this does nothing.
     */
    public void setDeviceVisible(boolean show) {
        if (device == null) {
            return;
        }
        if(show) {
            device.setVisibility(View.VISIBLE);
            device.setEnabled(true);                
        } else {
            device.setVisibility(View.INVISIBLE);
            device.setEnabled(false);
        }
    }
    
    /**
     * Passes the number to the badge; ignored when no badge was built.
     */
    public void updateDeviceNum(int devicenum) {
        if(device != null) {
            device.updateDeviceNum(devicenum);
        }
    }

    /**
     * Invoke the named action method on the context, passing the view
     * 
     * @param context The context of invoking action method
     * @param method  The method name of invoking action
     * @param v       The controller object of invoking action
     */
    public void invoking(Context context, String method, View v) {
        // Looks up a public method with this name and a single View parameter on the context's
        // class, inherited public methods included, and calls it on the context with v. For
        // example, the tag "onMenuClick" reaches a public void onMenuClick(View v) declared by the
        // activity.
        Class<?> parentCls = context.getClass();
        if (parentCls == null) {
            return;
        }
        if (method == null || "".equals(method)) {
            return;
        }

        Method cl = null;
        // A missing or non-public method makes getMethod throw; the trace is printed and the click
        // is dropped.
        try {
            Class<?>[] argTypes = new Class[1];
            argTypes[0] = View.class;
            cl = parentCls.getMethod(method, argTypes);
            if (cl == null) {
                return;
            }
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }

        // Exceptions thrown inside the called method arrive wrapped in InvocationTargetException
        // and are printed here, so they never reach the click listener's caller.
        try {
            cl.invoke(context, v);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        }

    }

    /**
     * INVISIBLE rather than GONE keeps the button's space, so the divider and secondary button
     * placed relative to it do not move. The button is also disabled.
     */
    public void setBackBtnVisible(boolean visible) {
        if (visible) {
            backBt.setVisibility(View.VISIBLE);
            backBt.setEnabled(true);
        } else {
            backBt.setVisibility(View.INVISIBLE);
            backBt.setEnabled(false);
        }
    }

    public void setMenuBtnVisible(boolean visible) {
        if (visible) {
            menuBt.setVisibility(View.VISIBLE);
            menuBt.setEnabled(true);
        } else {
            menuBt.setVisibility(View.INVISIBLE);
            menuBt.setEnabled(false);
        }
    }
    
    public void setSecMenuVisible(boolean visible) {
        if (visible) {
            secMenuBt.setVisibility(View.VISIBLE);
            secMenuBt.setEnabled(true);
        } else {
            secMenuBt.setVisibility(View.INVISIBLE);
            secMenuBt.setEnabled(false);
        }
    }

    /**
     * Changes only the enabled state; visibility stays as it is.
     */
    public void setMenuBtnEnable(boolean enable) {
        if (enable) {
            menuBt.setEnabled(true);
        } else {
            menuBt.setEnabled(false);
        }
    }

    public void setBackBtnBackground(Drawable bg) {
        backBt.setBackgroundDrawable(bg);
    }

    public void setBackBtnBackgroundResource(int resId) {
        backBt.setBackgroundResource(resId);
    }

    public void setBackBtnIcon(Drawable bg) {
        backBt.setIcon(bg);
    }

    public void setBackBtnIcon(int resId) {
        backBt.setIcon(resId);
    }

    public void setMenuBtnText(String str) {
        menuBt.setText(str);
    }

    public void setMenuBtnText(int resId) {
        menuBt.setText(resId);
    }

    public void setBackBtnText(String str) {
        backBt.setText(str);
    }

    public void setBackBtnText(int resId) {
        backBt.setText(resId);
    }

    public void setMenuBtnBackground(Drawable bg) {
        menuBt.setBackgroundDrawable(bg);
    }

    /**
     * Detaches the menu button, re-adds it with fresh params built the same way as in
     * initCustomTitle, and sets the new background. Afterwards the button is last in the child
     * order.
     */
    public void setMenuBtnBackgroundResource(int resId) {

        this.removeView(menuBt);
        if (btnHeight == 0) {
            menuBtLp = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
                    LayoutParams.WRAP_CONTENT);
        } else {
            menuBtLp = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
                    (int)this.getResources().getDimension(R.dimen.title_btn_height));
        }
        menuBt.setBackgroundResource(resId);
        menuBt.setOnClickListener(onClickListener);
        menuBt.setPadding((int) btntextpading, 0, (int) btntextpading, 0);

        menuBtLp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        menuBtLp.addRule(RelativeLayout.CENTER_VERTICAL);
        menuBtLp.rightMargin = (int) menuRightSpace;
        this.addView(menuBt, menuBtLp);
    }

    public void setMenuBtnIcon(Drawable bg) {
        menuBt.setIcon(bg);
    }

    public void setMenuBtnIcon(int resId) {
        menuBt.setIcon(resId);
    }

    public void setTitleLabel(String title) {
        titleLable.setText(title);
    }

    public void setTitleLabel(int titleId) {
        titleLable.setText(mContext.getResources().getText(titleId));
    }
    
    /**
     * set title text size.
     * @param size 
     */
    public void setTitleSize(float size) {
        // TextView.setTextSize(float) takes scaled pixels (sp), unlike the pixel size the
        // constructor applies, so the same number can render at a different size here.
        titleLable.setTextSize(size);
    }

    /**
     * Get back button
     * 
     * @return The button object of back 
     */
    public TextImageButton getBackBt() {
        return backBt;
    }

    /**
     * Set back button
     * 
     * @param backBt The button object of back 
     */
    public void setBackBt(TextImageButton backBt) {
        // Replaces only the field: the button already in the layout stays, and later back-button
        // setters act on the new object.
        this.backBt = backBt;
    }

    /**
     * Get menu button
     * 
     * @return The button object of menu
     */
    public TextImageButton getMenuBt() {
        return menuBt;
    }

    /**
     * Set menu button
     * 
     * @param menuBt The button object of menu
     */
    public void setMenuBt(TextImageButton menuBt) {
        // Replaces only the field, as setBackBt does; the menu button already added to the layout
        // is left in place.
        this.menuBt = menuBt;
    }

    /**
     * Get the text view of the menu button
     * 
     * @return The text view of menu button
     */
    public TextView getTextView() {
        // Returns the menu button's text view, not the title label.
        return menuBt.getTextView();
    }

    /**
     * Get the text string of the title label
     * 
     * @return The title label text
     */
    public String getTitleLabel() {
        return (String) titleLable.getText().toString();
    }
}
