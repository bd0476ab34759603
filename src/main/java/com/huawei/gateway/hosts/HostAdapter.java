/*
 * Supplies list rows for a list of HostInfoBean hosts. When either the online or the offline count
 * is zero, every position is bound as a host row. Otherwise the position equal to onLineSize shows
 * a footer with the offline count, and every other position is bound as a host row. Host rows keep
 * a Viewholder as the view's tag, filled by initHolder or inline, so a recycled row skips the view
 * lookups. The online and offline counts are fixed when the adapter is built.
 */
package com.huawei.gateway.hosts;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.text.SpannableString;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.huawei.atp.bean.HostInfoBean;
import com.huawei.gateway.util.LogUtil;
import com.huawei.rumate.R;

import java.util.List;

public class HostAdapter extends BaseAdapter {

    /**
     * ViewHolder
     */
    static class Viewholder {
        /**
         * 设备图标
         */
        ImageView drawableView;

        /**
         * 设备名称
         */
        TextView nameView;

        TextView rateView;

        LinearLayout offlineLayout;

        LinearLayout onlineLayout;

        ImageView blackDeviceImage;

        TextView upText;

        TextView downText;
    }

    private List<HostInfoBean> allHost;

    private Context context;

    /**
     * Position of the footer row when both counts are non-zero; offLineSize is the number printed
     * in that footer.
     */
    private int onLineSize;

    private int offLineSize;

    /**
     * Constructor
     * 
     * @param allHost
     *            所有设备
     * @param context
     *            上下文
     * @param onLineSize
     *            在线设备个数
     * @param offLineSize
     *            离线设备个数
     */
    public HostAdapter(List<HostInfoBean> allHost, Context context,
            int onLineSize, int offLineSize) {
        super();
        this.allHost = allHost;
        this.context = context;
        this.onLineSize = onLineSize;
        this.offLineSize = offLineSize;
    }

    @Override
    public int getCount() {
        // The footer takes one of these positions, so in mixed mode the host at index onLineSize
        // is never shown.
        return allHost.size();
    }

    @Override
    public Object getItem(int position) {
        return allHost.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup viewgroup) {

        LogUtil.d("hostadpter", String.valueOf(position) + "    onLineSize = "
                + String.valueOf(onLineSize));

        // With only online or only offline hosts there is no footer, so every position is a host
        // row.
        if (onLineSize == 0 || offLineSize == 0) {
            Viewholder holder = null;
            if (convertView == null) {
                holder = new Viewholder();
                convertView = LayoutInflater.from(context).inflate(
                        R.layout.hostinfo, null);
                holder.drawableView = (ImageView) convertView
                        .findViewById(R.id.icon);
                holder.nameView = (TextView) convertView
                        .findViewById(R.id.host_info_device_name);
                holder.rateView = (TextView) convertView
                        .findViewById(R.id.host_info_device_rate);
                holder.offlineLayout = (LinearLayout) convertView
                        .findViewById(R.id.host_offline);

                holder.onlineLayout = (LinearLayout) convertView
                        .findViewById(R.id.host_online);
                holder.blackDeviceImage = (ImageView) convertView
                        .findViewById(R.id.blackdeviceicon);
            } else {
                holder = (Viewholder) convertView.getTag();
            }
            // A recycled view without a Viewholder tag, such as a footer view, yields null here
            // and is replaced by a freshly inflated hostinfo row.
            if (holder == null) {
                LogUtil.d("hostadpter", "holder ==null");
                holder = new Viewholder();
                convertView = LayoutInflater.from(context).inflate(
                        R.layout.hostinfo, null);
                initHolder(holder, convertView);
            }

            if (null != allHost.get(position).getName()) {
                // For the local device the localized myself string is put in front of the host
                // name.
                if (allHost.get(position).isSelf()) {
                    String name = context.getResources().getString(
                            R.string.myself);

                    SpannableString s = new SpannableString(name
                            + allHost.get(position).getName());

                    holder.nameView.setText(s);
                } else {

                    holder.nameView.setText(allHost.get(position).getName());
                }
            }
            if (null != allHost.get(position).getInfo()) {
                holder.rateView.setText(allHost.get(position).getInfo());
            }
            // An icon id of 0 means no icon, and the row keeps whatever drawable it already had.
            if (allHost.get(position).getSmallICON() != 0) {
                holder.drawableView.setImageDrawable(context.getResources()
                        .getDrawable(allHost.get(position).getSmallICON()));
            }
            // Exactly one of the online and offline layouts is visible, chosen by the host's
            // active flag.
            if (allHost.get(position).getActive()) {
                holder.offlineLayout.setVisibility(View.GONE);
                holder.onlineLayout.setVisibility(View.VISIBLE);
            } else {
                holder.offlineLayout.setVisibility(View.VISIBLE);
                holder.onlineLayout.setVisibility(View.GONE);
            }

            if (allHost.get(position).isBlack()) {
                holder.blackDeviceImage.setVisibility(View.VISIBLE);
            } else {
                holder.blackDeviceImage.setVisibility(View.GONE);
            }

            // Setting the tag after binding makes this row reusable as a host row on the next
            // getView.
            convertView.setTag(holder);

        } else {
            // For example, with onLineSize 3 and offLineSize 2, positions 0 to 2 are host rows,
            // position 3 is the footer showing 2, and later positions are host rows again.
            if (position == onLineSize) {
                // The footer is inflated fresh on every call and never tagged, so it is not reused
                // as a footer and is replaced when recycled into a host position.
                convertView = LayoutInflater.from(context).inflate(
                        R.layout.footer, null);
                TextView num = (TextView) convertView
                        .findViewById(R.id.offlinedeviceNumber);
                num.setText(context.getString(R.string.host_offline_device_num,
                        offLineSize));

            } else {
                Viewholder holder = null;
                if (convertView == null) {
                    holder = new Viewholder();
                    convertView = LayoutInflater.from(context).inflate(
                            R.layout.hostinfo, null);
                    initHolder(holder, convertView);
                } else {

                    holder = (Viewholder) convertView.getTag();

                }
                // Catches a recycled footer, whose getTag returns null, and swaps in a new host
                // row.
                if (holder == null) {
                    LogUtil.d("hostadpter", "holder ==null");
                    holder = new Viewholder();
                    convertView = LayoutInflater.from(context).inflate(
                            R.layout.hostinfo, null);
                    initHolder(holder, convertView);
                }
                LogUtil.d("hostadpter", holder.toString());
                if (null != allHost.get(position).getName()) {
                    if (allHost.get(position).isSelf()) {
                        String name = context.getResources().getString(
                                R.string.myself);
                        SpannableString s = new SpannableString(name
                                + allHost.get(position).getName());
                        holder.nameView.setText(s);
                    } else {
                        holder.nameView.setText(allHost.get(position).getName());
                    }
                }
                if (null != allHost.get(position).getInfo()) {
                    holder.rateView.setText(allHost.get(position).getInfo());
                }
                if (allHost.get(position).getSmallICON() != 0) {
                    holder.drawableView
                            .setImageDrawable(context.getResources()
                                    .getDrawable(
                                            allHost.get(position).getSmallICON()));
                }
                if (allHost.get(position).getActive()) {

                    holder.offlineLayout.setVisibility(View.GONE);
                    holder.onlineLayout.setVisibility(View.VISIBLE);
                } else {

                    holder.offlineLayout.setVisibility(View.VISIBLE);
                    holder.onlineLayout.setVisibility(View.GONE);
                }

                // The blacklist icon is updated on every bind so a recycled row never keeps its
                // last visibility.
                if (allHost.get(position).isBlack()) {

                    holder.blackDeviceImage.setVisibility(View.VISIBLE);
                } else {

                    holder.blackDeviceImage.setVisibility(View.GONE);
                }

                convertView.setTag(holder);

            }
        }
        return convertView;
    }

    /**
     * Looks up every Viewholder field from a hostinfo row; the view must be inflated from that
     * layout or the fields get no views.
     */
    private void initHolder(Viewholder holder, View convertView) {
        holder.drawableView = (ImageView) convertView.findViewById(R.id.icon);
        holder.nameView = (TextView) convertView
                .findViewById(R.id.host_info_device_name);
        holder.rateView = (TextView) convertView
                .findViewById(R.id.host_info_device_rate);
        holder.offlineLayout = (LinearLayout) convertView
                .findViewById(R.id.host_offline);

        holder.onlineLayout = (LinearLayout) convertView
                .findViewById(R.id.host_online);

        holder.blackDeviceImage = (ImageView) convertView
                .findViewById(R.id.blackdeviceicon);
    }

    /**
     * Reads the MAC address from the current Wi-Fi connection information.
     */
    private String getLocalMac() {
        WifiManager wifi = (WifiManager) context
                .getSystemService(Context.WIFI_SERVICE);

        WifiInfo info = wifi.getConnectionInfo();
        return info.getMacAddress();
    }

}
