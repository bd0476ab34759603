/*
 * Screen where the user types feedback text and an optional contact, attaches up to four gallery
 * images, and submits them. The content box is capped by a weighted length in which ASCII counts
 * half, and the contact box removes freshly typed CJK ideographs. Picked image Uris live in
 * imageList, whose size decides which thumbnail slots show. Tapping a filled slot opens a large
 * preview tracked by currentImgIndex, and tapping the add slot opens a picker with the slot index
 * as the request code. Posting locks the form, shows a progress dialog, turns the Uris into file
 * paths and hands everything to FeedbackManager, whose callback unlocks the form and clears it on
 * success.
 */
package com.huawei.gateway.feedback;

import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.huawei.atp.common.ToastUtil;
import com.huawei.gateway.ui.BaseActivity;
import com.huawei.gateway.ui.view.CustomProgressDialog;
import com.huawei.gateway.util.LogUtil;
import com.huawei.rumate.R;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class FeedbackActivity extends BaseActivity implements View.OnClickListener {
    private static final String TAG = "FeedbackActivity";

    /**
     * Created anew on each submit by submitting() and dismissed by submitFinish(). It stays null
     * until the first submit.
     */
    private CustomProgressDialog mWaitingDialog = null;

    private static final int MAX_COUNT = 200; // While calculate text length, each Chinese char count 1 and each ASCII char count 0.5

    private static final int WAITING_DIALOG = 15;

    EditText mFeedbackContent;
    TextView mInputNum;
    TextView mPostBtn;
    EditText mFeedbackContactPhone;

    private ImageView mAddImg1;

    private ImageView mAddImg2;

    private ImageView mAddImg3;

    private ImageView mAddImg4;

    private View mImgSpace1;

    private View mImgSpace2;

    private View mImgSpace3;

    private View mImgSpace4;

    private TextView mAddImgTV;

    private View mImgLargeLayout;

    private ImageView mImgLargeIV;

    private TextView mImgDelete;

    /**
     * Picked image Uris in slot order: entry i is shown in the i-th thumbnail. The size (0 to 4)
     * drives refreshImageViews and decides whether a slot tap previews an image or opens the
     * picker.
     */
    private List<Uri> imageList = new ArrayList<>(4);

    /**
     * Index of the image shown in the large preview, or -1 while the preview is closed.
     * onBackPressed and deleteChooseImage both rely on the -1 sentinel.
     */
    private int currentImgIndex = -1;

    @Override
    protected void initData() {

    }

    @Override
    protected void initView() {
        setContentView(R.layout.feedback_activity);
        mFeedbackContent = findViewById(R.id.feedback_content);
        // Puts the cursor after any text already in the box.
        mFeedbackContent.setSelection(mFeedbackContent.length());
        mFeedbackContent.addTextChangedListener(mFeedbackWatcher);
        mInputNum = findViewById(R.id.tx_num);
        // Shows the remaining weighted budget, for example 200 while the box is empty.
        mInputNum.setText(getString(R.string.chars, (MAX_COUNT - getInputCount())));
        mFeedbackContactPhone = findViewById(R.id.feedback_contact_phone);
        mFeedbackContactPhone.addTextChangedListener(mContactWatcher);
        mPostBtn = findViewById(R.id.post_btn);
        mPostBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onPostClick();
            }
        });

        mAddImg1 = findViewById(R.id.feedback_img1);
        mAddImg2 = findViewById(R.id.feedback_img2);
        mAddImg3 = findViewById(R.id.feedback_img3);
        mAddImg4 = findViewById(R.id.feedback_img4);
        mImgSpace1 = findViewById(R.id.feedback_img_space1);
        mImgSpace2 = findViewById(R.id.feedback_img_space2);
        mImgSpace3 = findViewById(R.id.feedback_img_space3);
        mImgSpace4 = findViewById(R.id.feedback_img_space4);
        mAddImgTV = findViewById(R.id.feedback_add_img_tx);

        mImgLargeLayout = findViewById(R.id.feedback_large_image_layout);
        mImgLargeIV = findViewById(R.id.feedback_img_large);
        mImgDelete = findViewById(R.id.feedback_img_delete);
        // One listener (this) serves the four thumbnails, the preview image and the delete button;
        // onClick routes by view id.
        bindOnClickListener(this, mAddImg1, mAddImg2, mAddImg3, mAddImg4, mImgLargeIV, mImgDelete);
    }

    @Override
    protected void initComplete() {
        // Runs after initView, so the thumbnail views exist when the empty-list layout is applied,
        // with the first slot as the add button.
        refreshImageViews();
    }

    /**
     * Chars 1 to 126 add 0.5 and every other char adds 1, then the sum is rounded half up.
     * Example: "abc" gives 1.5 and rounds to 2, while "ab" plus one CJK char gives exactly 2.
     */
    private long calculateLength(CharSequence c) {
        double len = 0.0;
        for (int i = 0; i < c.length(); i++) {
            int tmp = (int) c.charAt(i);
            if (tmp > 0 && tmp < 127) {
                len += 0.5;
            } else {
                len++;
            }
        }
        return Math.round(len);
    }

    /**
     * Keeps the content's weighted length within MAX_COUNT by deleting one char at a time just
     * before the cursor. This removes the end of what was typed or pasted.
     */
    private TextWatcher mFeedbackWatcher = new TextWatcher() {
        private int editStart;
        private int editEnd;

        public void afterTextChanged(Editable s) {
            editStart = mFeedbackContent.getSelectionStart();
            editEnd = mFeedbackContent.getSelectionEnd();
            // Detaching the listener stops the deletions below from re-entering afterTextChanged;
            // it is attached again after the loop.
            mFeedbackContent.removeTextChangedListener(mFeedbackWatcher);
            // Example: 400 ASCII chars weigh 200 and pass. A 401st makes 200.5, which rounds to
            // 201, so that char is deleted.
            while (calculateLength(s.toString()) > MAX_COUNT) {
                s.delete(editStart - 1, editEnd);
                editStart--;
                editEnd--;
            }
            mFeedbackContent.addTextChangedListener(mFeedbackWatcher);
            // Refreshes the counter after every edit, including edits that were trimmed.
            setLeftCount();
        }

        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }
    };

    private TextWatcher mContactWatcher = new TextWatcher() {
        String delta = null;
        Pattern pattern = Pattern.compile("[\u4e00-\u9fa5]");

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Records the text from the edit point to the end of the box. afterTextChanged deletes
            // that many chars from the end, so if any of it matches, everything from the edit
            // point onward is dropped.
            delta = s.toString().substring(start);
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void afterTextChanged(Editable edt) {
            if (hasChinese(pattern, delta)) {
                LogUtil.d(TAG, "<<===afterTextChanged===>> hasChinese -> start = " + (edt.length() - delta.length())
                    + ", end = " + edt.length());
                // The deletion re-enters the watcher with an empty delta. An empty delta has no
                // match, so the recursion stops after one round.
                edt.delete(edt.length() - delta.length(), edt.length());
            }
        }
    };

    private void setLeftCount() {
        mInputNum.setText(getString(R.string.chars, (MAX_COUNT - getInputCount())));
    }

    /**
     * Same weighted measure that the trimming watcher enforces.
     */
    private long getInputCount() {
        return calculateLength(mFeedbackContent.getText().toString());
    }

    /**
     * find() succeeds on any matching part; the whole string does not have to match.
     */
    private boolean hasChinese(Pattern pattern, String content) {
        Matcher matcher = pattern.matcher(content);
        return matcher.find();
    }

    /**
     * Content must be non-empty; a blank box only shows a toast and nothing is sent. The contact
     * is optional and becomes an empty string when absent.
     */
    public void onPostClick() {
        if (mFeedbackContent != null) {
            String content = mFeedbackContent.getText().toString();
            LogUtil.d(TAG, "<<===onPostClick===>> content = " + content);
            if (!TextUtils.isEmpty(content)) {
                StringBuilder contact = new StringBuilder();
                if (mFeedbackContactPhone != null) {
                    String phone = mFeedbackContactPhone.getText().toString();
                    if (!TextUtils.isEmpty(phone)) {
                        contact.append(phone);
                    }
                }
                submitFeedback(content, contact.toString());
            } else {
                ToastUtil.showShortToast(getApplicationContext(), R.string.feedback_input_null);
            }
        }
    }

    /**
     * Locks both text boxes and shows a progress dialog that an outside touch cannot dismiss;
     * submitFinish undoes both.
     */
    private void submitting() {
        if (mFeedbackContent != null) {
            mFeedbackContent.setEnabled(false);
        }
        if (mFeedbackContactPhone != null) {
            mFeedbackContactPhone.setEnabled(false);
        }
        mWaitingDialog = new CustomProgressDialog(this);
        mWaitingDialog.setMessage(getResources().getString(R.string.feedback_submit_onprogress));
        mWaitingDialog.setCanceledOnTouchOutside(false);
        mWaitingDialog.show();
    }

    /**
     * Callback target for FeedbackManager. For SUBMIT_STATE_SUCCESS or SUBMIT_STATE_FAILED it also
     * shows a toast; any other status only unlocks the form.
     */
    private void submitFinish(final int status) {
        LogUtil.d(TAG, "<<===submitFinish===>>");
        // The listener is handed to a task that runs on a pool thread, so it may be called off the
        // main thread. Posting here keeps all view changes on the UI thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (mWaitingDialog != null) {
                    mWaitingDialog.dismiss();
                }
                if (mFeedbackContent != null) {
                    mFeedbackContent.setEnabled(true);
                }
                if (mFeedbackContactPhone != null) {
                    mFeedbackContactPhone.setEnabled(true);
                }
                switch (status) {
                    // Only success clears the images, both boxes and the thumbnails. On failure
                    // the input stays, so the user can post again.
                    case FeedbackManager.SUBMIT_STATE_SUCCESS:
                        if (imageList != null) {
                            imageList.clear();
                        }
                        refreshImageViews();
                        if (mFeedbackContent != null) {
                            mFeedbackContent.setText("");
                        }
                        if (mFeedbackContactPhone != null) {
                            mFeedbackContactPhone.setText("");
                        }
                        ToastUtil.showShortToast(getApplicationContext(),
                            getResources().getString(R.string.feedback_submit_success));
                        break;
                    case FeedbackManager.SUBMIT_STATE_FAILED:
                        ToastUtil.showShortToast(getApplicationContext(),
                            getResources().getString(R.string.feedback_submit_failed));
                        break;
                    default:
                        break;
                }
            }
        });
    }

    /**
     * The form is locked and the dialog created before the background task starts, so its callback
     * always finds them in place.
     */
    private void submitFeedback(String content, String contact) {
        LogUtil.d(TAG, "<<===submitFeedback===>> content = " + content + ", contact = " + contact);
        submitting();
        // Uris are resolved to paths here on the calling thread. Images whose path cannot be found
        // are left out of the submission.
        FeedbackManager.getInstance().submitFeedback(content, contact, getImagesPath(imageList),
            new FeedbackManager.OnSubmitStateListener() {
                @Override
                public void onSubmitFinish(int status) {
                    submitFinish(status);
                }
            });
    }

    @Override
    public void onClick(android.view.View v) {
        switch (v.getId()) {
            case R.id.feedback_img1:
                clickIV(0);
                break;
            case R.id.feedback_img2:
                clickIV(1);
                break;
            case R.id.feedback_img3:
                clickIV(2);
                break;
            case R.id.feedback_img4:
                clickIV(3);
                break;
            case R.id.feedback_img_large:
                hideLargeImage();
                break;
            case R.id.feedback_img_delete:
                deleteChooseImage();
                break;
            default:
                break;
        }
    }

    /**
     * Slots with an index below the list size open the preview. The add slot's index equals the
     * size, so tapping it opens the picker.
     */
    private void clickIV(int index) {
        if (index < imageList.size()) {
            showLargeImage(index);
        } else {
            GoToGallery(index);
        }
    }

    private void GoToGallery(int index) {
        Intent intent = new Intent();
        intent.setType("image/*");
        intent.setAction(Intent.ACTION_GET_CONTENT);
        // The slot index doubles as the request code, which tells onActivityResult where the
        // picked image goes.
        startActivityForResult(intent, index);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == RESULT_OK) {
            Uri uri = data.getData();
            LogUtil.d(TAG, "requestCode = " + requestCode + ",uri = " + uri.toString());
            // A code below the size replaces that image; otherwise the Uri is appended. Appending
            // lands at the tapped add slot because that slot's index equals the size. Example:
            // with two images the add slot is index 2, and the new Uri becomes entry 2.
            if (requestCode < imageList.size()) {
                imageList.set(requestCode, uri);
            } else {
                imageList.add(uri);
            }
            refreshImageViews();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    private void initImageView(ImageView v, ImageView.ScaleType type, Uri uri) {
        v.setScaleType(type);
        v.setImageURI(uri);
    }

    private void initImageView(ImageView v, ImageView.ScaleType type, int rid) {
        v.setScaleType(type);
        v.setImageResource(rid);
    }

    /**
     * Lays out the slots from the list size n. Each picked image is shown cropped, and slot n+1
     * shows the centered add icon, so with size 3 or 4 all four slots are visible. The hint text
     * shows only when the list is empty. Sizes above 4 match no branch and leave the views
     * unchanged.
     */
    private void refreshImageViews() {
        if (imageList != null) {
            int size = imageList.size();
            if (size == 0) {
                initImageViewVisibility(View.VISIBLE, View.GONE, View.GONE, View.GONE, View.VISIBLE, View.GONE,
                    View.GONE, View.GONE, View.VISIBLE);
                initImageView(mAddImg1, ImageView.ScaleType.CENTER, R.drawable.feedback_img_add);
            } else if (size == 1) {
                initImageViewVisibility(View.VISIBLE, View.VISIBLE, View.GONE, View.GONE, View.VISIBLE, View.VISIBLE,
                    View.GONE, View.GONE, View.GONE);
                initImageView(mAddImg1, ImageView.ScaleType.CENTER_CROP, imageList.get(0));
                initImageView(mAddImg2, ImageView.ScaleType.CENTER, R.drawable.feedback_img_add);
            } else if (size == 2) {
                initImageViewVisibility(View.VISIBLE, View.VISIBLE, View.VISIBLE, View.GONE, View.VISIBLE, View.VISIBLE,
                    View.VISIBLE, View.GONE, View.GONE);
                initImageView(mAddImg1, ImageView.ScaleType.CENTER_CROP, imageList.get(0));
                initImageView(mAddImg2, ImageView.ScaleType.CENTER_CROP, imageList.get(1));
                initImageView(mAddImg3, ImageView.ScaleType.CENTER, R.drawable.feedback_img_add);
            } else if (size == 3) {
                initImageViewVisibility(View.VISIBLE, View.VISIBLE, View.VISIBLE, View.VISIBLE, View.VISIBLE,
                    View.VISIBLE, View.VISIBLE, View.GONE, View.GONE);
                initImageView(mAddImg1, ImageView.ScaleType.CENTER_CROP, imageList.get(0));
                initImageView(mAddImg2, ImageView.ScaleType.CENTER_CROP, imageList.get(1));
                initImageView(mAddImg3, ImageView.ScaleType.CENTER_CROP, imageList.get(2));
                initImageView(mAddImg4, ImageView.ScaleType.CENTER, R.drawable.feedback_img_add);
            } else if (size == 4) {
                initImageViewVisibility(View.VISIBLE, View.VISIBLE, View.VISIBLE, View.VISIBLE, View.VISIBLE,
                    View.VISIBLE, View.VISIBLE, View.GONE, View.GONE);
                initImageView(mAddImg1, ImageView.ScaleType.CENTER_CROP, imageList.get(0));
                initImageView(mAddImg2, ImageView.ScaleType.CENTER_CROP, imageList.get(1));
                initImageView(mAddImg3, ImageView.ScaleType.CENTER_CROP, imageList.get(2));
                initImageView(mAddImg4, ImageView.ScaleType.CENTER_CROP, imageList.get(3));
            }
        }
    }

    /**
     * Arguments set, in order, the visibility of the four thumbnails, their four spacer views and
     * the hint text.
     */
    private void initImageViewVisibility(int img1Visibility, int img2Visibility, int img3Visibility,
        int img4Visibility, int space1Visibility, int space2Visibility, int space3Visibility,
        int space4Visibility, int hintVisibility) {
        mAddImg1.setVisibility(img1Visibility);
        mAddImg2.setVisibility(img2Visibility);
        mAddImg3.setVisibility(img3Visibility);
        mAddImg4.setVisibility(img4Visibility);
        mImgSpace1.setVisibility(space1Visibility);
        mImgSpace2.setVisibility(space2Visibility);
        mImgSpace3.setVisibility(space3Visibility);
        mImgSpace4.setVisibility(space4Visibility);
        mAddImgTV.setVisibility(hintVisibility);
    }

    /**
     * Opens the preview overlay and records which slot it shows, so delete and back act on that
     * slot.
     */
    private void showLargeImage(int index) {
        currentImgIndex = index;
        mImgLargeLayout.setVisibility(View.VISIBLE);
        if (index < imageList.size()) {
            mImgLargeIV.setImageURI(imageList.get(index));
        } else {
            mImgLargeIV.setImageResource(R.drawable.feedback_img_add);
        }
    }

    private void hideLargeImage() {
        currentImgIndex = -1;
        mImgLargeLayout.setVisibility(View.GONE);
    }

    /**
     * Removes the previewed image, which shifts later images down one slot, then lays out the
     * thumbnails again and closes the preview. Without a valid index only the refresh and the
     * close happen.
     */
    private void deleteChooseImage() {
        if (imageList != null && currentImgIndex != -1 && currentImgIndex < imageList.size()) {
            imageList.remove(currentImgIndex);
        }
        refreshImageViews();
        hideLargeImage();
    }

    /**
     * Returns a new list, which is empty for a null or empty input. Entries whose lookup gives
     * null or empty are skipped, so the result can be shorter than images.
     */
    private List<String> getImagesPath(List<Uri> images) {
        List<String> paths = new ArrayList<>();
        if (images != null && !images.isEmpty()) {
            for (Uri uri : images) {
                String path = getFilePathFromContentUri(uri, getContentResolver());
                if (!TextUtils.isEmpty(path)) {
                    paths.add(path);
                }
            }
        }
        return paths;
    }

    /**
     * Reads the MediaStore DATA column for the Uri. Returns null when the query gives no cursor,
     * the result has no rows, or the column is absent; any cursor obtained is closed before
     * returning.
     */
    private String getFilePathFromContentUri(Uri uri, ContentResolver contentResolver) {
        String[] filePathColumn = {MediaStore.MediaColumns.DATA};
        Cursor cursor = contentResolver.query(uri, filePathColumn, null, null, null);
        if (cursor == null) {
            return null;
        }
        int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
        String filePath = null;
        if (cursor.moveToFirst() && columnIndex != -1) {
            filePath = cursor.getString(columnIndex);
        }
        cursor.close();
        return filePath;
    }

    @Override
    public void onBackPressed() {
        // Back first closes an open preview and leaves the screen only when no preview is shown.
        if (currentImgIndex != -1) {
            hideLargeImage();
        } else {
            super.onBackPressed();
        }
    }
}
