/*
 * Turns an email text field into a drop-down that offers the typed text joined with each suffix
 * from the CS_EmailSuffix array resource. init must run first: it loads the suffixes and attaches
 * an adapter over an empty list. Each later createCandidateEmail call refills that list and
 * attaches a fresh adapter.
 */
package com.huawei.hwid.ui.common.customctrl;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;

import com.huawei.hwid.core.utils.ResourceLoader;

import java.util.ArrayList;

public class AutoCompleteEmailEdit extends AutoCompleteTextView {
    private ArrayAdapter<String> adapter = null;
    private CharSequence[] mEmailSuffix = new CharSequence[0];
    private Context mContext = null;
    private ArrayList<String> candidateString = null;

    public AutoCompleteEmailEdit(Context context) {
        super(context);
        this.mContext = context;
    }

    public AutoCompleteEmailEdit(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.mContext = context;
    }

    public void init() {
        mEmailSuffix = getResources().getTextArray(
                ResourceLoader.loadArrayResourceId(mContext, "CS_EmailSuffix"));
        candidateString = new ArrayList<String>(mEmailSuffix.length);
        adapter = new ArrayAdapter<String>(mContext,
                android.R.layout.simple_list_item_1, candidateString);
        this.setAdapter(adapter);
        // A threshold of 1 lets the drop-down appear after one typed character.
        this.setThreshold(1);
    }

    public void createCandidateEmail(String strText) {
        // Text that already holds '@' gets no new suggestions, and a null list means init has not
        // run yet.
        if (strText == null || strText.indexOf('@') != -1 || null == candidateString) {
            return;
        }
        candidateString.clear();
        for (int i = 0; i < mEmailSuffix.length; i++) {
            // Example: text "ab" with a suffix "@s" gives the candidate "ab@s".
            candidateString.add(strText.concat(mEmailSuffix[i].toString()));
        }
        adapter = new ArrayAdapter<String>(mContext, android.R.layout.simple_list_item_1,
                candidateString);
        this.setAdapter(adapter);
    }

}
