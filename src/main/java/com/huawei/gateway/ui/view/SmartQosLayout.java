/*
 * Shows a smart QoS card. The constructor inflates a fixed layout, keeps references to its label,
 * level text, level bar and icon, and adds the layout as this view's child. Callers then set the
 * mode, which picks an icon and a label, and the level, which picks a priority text and a bar
 * height. Both setters ignore values they don't recognise and leave the last shown state in place.
 */
package com.huawei.gateway.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.huawei.rumate.R;

public class SmartQosLayout extends LinearLayout {

    public SmartQosLayout(Context context) {
        this(context, null);
    }

    public SmartQosLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        // mContext must be set before setSmartQosMode runs, because that method reads resources
        // through it rather than through getResources().
        mContext = context;
        // Inflated without a parent, so the tree is attached only by the addView call in
        // initSmartQosLayout; the findViewById lookups below work on the still detached tree.
        mView = inflate(context, R.layout.smart_qos_layout, null);
        qos_mode_level_text = (TextView) mView.findViewById(R.id.qos_mode_level_text);
        qos_mode_level_line = (TextView) mView.findViewById(R.id.qos_mode_level_line);
        qos_mode_label_text = (TextView) mView.findViewById(R.id.qos_mode_label_text);
        qos_mode_img = (ImageView) mView.findViewById(R.id.qos_mode_img);
        initSmartQosLayout(context);
    }

    private void initSmartQosLayout(Context context) {
        addView(mView);
    }

    /**
     * Matching uses exact, case-sensitive equals, so a null or unknown mode such as "Game" changes
     * neither the icon nor the label.
     */
    public void setSmartQosMode(String mode) {
        if ("game".equals(mode)) {
            qos_mode_img.setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.ic_game_qos));
            qos_mode_label_text.setText(mContext.getResources().getString(R.string.qos_game_mode_label));
        }else if ("video".equals(mode)) {
            qos_mode_img.setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.ic_video_qos));
            qos_mode_label_text.setText(mContext.getResources().getString(R.string.qos_video_mode_label));
        }else if ("download".equals(mode)) {
            qos_mode_img.setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.ic_download_qos));
            qos_mode_label_text.setText(mContext.getResources().getString(R.string.qos_download_mode_label));
        }else if ("internet".equals(mode)) {
            qos_mode_img.setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.ic_internet_qos));
            qos_mode_label_text.setText(mContext.getResources().getString(R.string.qos_internet_mode_label));
        }
    }

    /**
     * Levels 1 to 3 map to low, medium and high. The bar's existing layout params are edited and
     * set back so only its height changes. Any other level, including 0, leaves the text and the
     * bar as they were.
     */
    public void setSmartQosLevel(int level) {
        ViewGroup.LayoutParams tempParams;
        tempParams = qos_mode_level_line.getLayoutParams();
        switch (level) {
        case 1:
            qos_mode_level_text.setText(getResources().getString(R.string.qos_priority_low));
            tempParams.height = getResources().getDimensionPixelSize(R.dimen.qos_priority_low_height);
            // setLayoutParams is needed after changing the height so the bar requests a new
            // layout; editing the params object alone would not re-measure it.
            qos_mode_level_line.setLayoutParams(tempParams);
            break;
        case 2:
            qos_mode_level_text.setText(getResources().getString(R.string.qos_priority_medium));
            tempParams.height = getResources().getDimensionPixelSize(R.dimen.qos_priority_medium_height);
            qos_mode_level_line.setLayoutParams(tempParams);
            break;
        case 3:
            qos_mode_level_text.setText(getResources().getString(R.string.qos_priority_high));
            tempParams.height = getResources().getDimensionPixelSize(R.dimen.qos_priority_high_height);
            qos_mode_level_line.setLayoutParams(tempParams);
            break;
        default:
            break;
        }
    }

    private View mView;
    private TextView qos_mode_level_text;
    private TextView qos_mode_level_line;
    private TextView qos_mode_label_text;
    private ImageView qos_mode_img;
    private Context mContext;
}
