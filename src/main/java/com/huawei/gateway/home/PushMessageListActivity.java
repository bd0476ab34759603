/*
 * Loads every message from PushMessageDB into mMessages, which the adapter reads on each redraw.
 * The unread ones are marked read in the table, while their in-memory copies keep the unread look.
 * Choose mode is a flag plus the mChosen list, and setChoosing resets both and redraws. Deleting
 * every row clears the table directly, while a partial choice goes to deleteMul and comes back
 * through mDeleteHandler, which reloads. Every reload ends choose mode.
 */
package com.huawei.gateway.home;

import android.os.Handler;
import android.os.Message;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.huawei.atp.common.ToastUtil;
import com.huawei.gateway.db.PushMessage;
import com.huawei.gateway.db.PushMessageDB;
import com.huawei.gateway.push.PushNotifyManager;
import com.huawei.gateway.push.bean.NotifyBaseBean;
import com.huawei.gateway.push.bean.PushCmdBean;
import com.huawei.gateway.ui.BaseActivity;
import com.huawei.gateway.util.LogUtil;
import com.huawei.rumate.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The stored push messages on a time line, newest first. Unread ones are marked and become read
 * once shown; the bottom bar switches to a choose mode that selects and deletes messages.
 */
public class PushMessageListActivity extends BaseActivity implements View.OnClickListener {
    private static final String TAG = "PushMessageListActivity";

    private PushMessageDB mMessageDB;

    private List<PushMessage> mMessages = new ArrayList<PushMessage>();

    /** Chosen rows, by identity: PushMessage has no equals of its own. */
    private List<PushMessage> mChosen = new ArrayList<PushMessage>();

    private boolean isChoosing = false;

    private MessageAdapter mAdapter;

    private View mListLayout;

    private View mEmptyView;

    private View mDeleteBar;

    private View mDeleteBtn;

    private View mChooseLayout;

    private TextView mAllSelect;

    /** deleteMul answers from its worker thread: 1 when the rows are gone, 0 for a null list. */
    private Handler mDeleteHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // msg.what is not read: either answer closes the dialog and reloads, which also leaves
            // choose mode.
            closeProgressDialog();
            loadMessages();
        }
    };

    @Override
    protected void initData() {
        mMessageDB = PushMessageDB.getInstance(this);
        // Opening the list answers the push notification, so it is taken off the status bar.
        new PushNotifyManager(this).canclePushNotify();
    }

    @Override
    protected void initView() {
        setContentView(R.layout.push_message_list);
        mListLayout = findViewById(R.id.message_list_layout);
        mEmptyView = findViewById(R.id.message_empty);
        mDeleteBar = findViewById(R.id.message_delete_bar);
        mDeleteBtn = findViewById(R.id.pushmessage_delete);
        mChooseLayout = findViewById(R.id.pushmessage_delete_choose);
        mAllSelect = (TextView) findViewById(R.id.pushmessage_all_select);
        bindOnClickListener(this, mDeleteBtn, mAllSelect, findViewById(R.id.pushmessage_delete_cancel),
                findViewById(R.id.pushmessage_delete_ok));

        ListView list = (ListView) findViewById(R.id.message_list);
        mAdapter = new MessageAdapter();
        list.setAdapter(mAdapter);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Outside choose mode a tap does nothing.
                if (isChoosing) {
                    PushMessage msg = mMessages.get(position);
                    // Toggle: remove returns false when the row was not chosen, so it is added
                    // instead, and a second tap on the same row removes it again.
                    if (!mChosen.remove(msg)) {
                        mChosen.add(msg);
                    }
                    refreshChoose();
                }
            }
        });
    }

    @Override
    protected void initComplete() {
        loadMessages();
    }

    /**
     * Reads every stored message; the unread ones keep their mark on screen this time and are
     * stored as read, since they are now shown.
     */
    private void loadMessages() {
        // A new list replaces the old one; mChosen still holds the old objects until setChoosing
        // below clears it.
        mMessages = mMessageDB.getAllMsg();
        for (PushMessage msg : mMessages) {
            if (msg.getRead() == PushMessage.UNREAD) {
                // Only the table changes: the objects just read keep UNREAD, so this pass still
                // draws them as unread and the next load shows them as read.
                mMessageDB.setMessageRead(msg.getId());
            }
        }
        boolean empty = mMessages.isEmpty();
        mListLayout.setVisibility(empty ? View.GONE : View.VISIBLE);
        mEmptyView.setVisibility(empty ? View.VISIBLE : View.GONE);
        mDeleteBar.setVisibility(empty ? View.GONE : View.VISIBLE);
        // This is also the step that redraws the list, through refreshChoose.
        setChoosing(false);
    }

    private void setChoosing(boolean choosing) {
        isChoosing = choosing;
        // Any change of mode drops earlier picks, so none survive into the next choose session or
        // a reload.
        mChosen.clear();
        mDeleteBtn.setVisibility(choosing ? View.GONE : View.VISIBLE);
        mChooseLayout.setVisibility(choosing ? View.VISIBLE : View.GONE);
        refreshChoose();
    }

    private void refreshChoose() {
        // The empty check keeps an empty list from offering "select none"; for example, 4 messages
        // with 4 chosen shows it, and with 3 chosen shows "select all".
        boolean all = !mMessages.isEmpty() && mChosen.size() == mMessages.size();
        mAllSelect.setText(all ? R.string.pushmessage_select_none : R.string.pushmessage_select_all);
        mAdapter.notifyDataSetChanged();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.pushmessage_delete:
                setChoosing(true);
                break;
            case R.id.pushmessage_delete_cancel:
                setChoosing(false);
                break;
            case R.id.pushmessage_all_select:
                // Example: with 5 messages and 2 chosen, all is false, so the list is cleared and
                // all 5 are added; pressed again, all is true and the list is only cleared.
                boolean all = mChosen.size() == mMessages.size();
                mChosen.clear();
                if (!all) {
                    mChosen.addAll(mMessages);
                }
                refreshChoose();
                break;
            case R.id.pushmessage_delete_ok:
                deleteChosen();
                break;
            default:
                break;
        }
    }

    /**
     * All rows chosen empties the table at once; a part of them goes row by row on deleteMul's
     * worker thread.
     */
    private void deleteChosen() {
        if (mChosen.isEmpty()) {
            ToastUtil.showShortToast(this, R.string.pushmessage_choose_tip);
        } else if (mChosen.size() == mMessages.size()) {
            mMessageDB.deleteAllMessage();
            // Runs on this thread, so the list reloads at once with no progress dialog.
            loadMessages();
        } else {
            showProgDialog(null, getString(R.string.pushmessage_deleting));
            // A copy is passed so that clearing mChosen, as back or cancel do, cannot change the
            // list the worker is reading.
            mMessageDB.deleteMul(new ArrayList<PushMessage>(mChosen), mDeleteHandler);
        }
    }

    @Override
    public void onBackPressed() {
        // Back first leaves choose mode; only a second press closes the screen.
        if (isChoosing) {
            setChoosing(false);
        } else {
            super.onBackPressed();
        }
    }

    /**
     * The text a push shows: its notify bean's message, or the stored text when it does not parse.
     */
    private String getNotifyText(PushMessage msg) {
        try {
            // Gson returns null for a null message, so the chained call then throws, and the catch
            // falls back to the stored text like any other parse failure.
            NotifyBaseBean bean = new Gson().fromJson(msg.getMessage(), PushCmdBean.class).getNotifyBean();
            if (bean != null && bean.getNotifyMsg() != null) {
                return bean.getNotifyMsg();
            }
        } catch (Exception e) {
            LogUtil.e(TAG, "unreadable push message " + msg.getId());
        }
        return msg.getMessage();
    }

    private class MessageAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return mMessages.size();
        }

        @Override
        public Object getItem(int position) {
            return mMessages.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Positions serve as ids here; they are not row ids from the table.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Rows are recycled, so every field below is set on each call, including the checkbox
            // and its visibility; otherwise a reused row would show an old row's state.
            if (convertView == null) {
                convertView = LayoutInflater.from(PushMessageListActivity.this).inflate(
                        R.layout.push_message_item, parent, false);
            }
            PushMessage msg = mMessages.get(position);
            TextView time = (TextView) convertView.findViewById(R.id.item_time);
            TextView text = (TextView) convertView.findViewById(R.id.item_tx);
            CheckBox delete = (CheckBox) convertView.findViewById(R.id.item_delete);
            time.setText(DateUtils.formatDateTime(PushMessageListActivity.this, msg.getTimestmp(),
                    DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_ABBREV_ALL));
            text.setText(getNotifyText(msg));
            text.setTextColor(getResources().getColor(msg.getRead() == PushMessage.UNREAD
                    ? R.color.push_message_unread_txt_color : R.color.push_message_read_txt_color));
            // Selected exactly for unread rows, matching the text colour above.
            convertView.findViewById(R.id.time_circle).setSelected(msg.getRead() == PushMessage.UNREAD);
            delete.setVisibility(isChoosing ? View.VISIBLE : View.GONE);
            // Matches by identity, so after a reload only objects from the new list can show as
            // checked.
            delete.setChecked(mChosen.contains(msg));
            return convertView;
        }
    }
}
