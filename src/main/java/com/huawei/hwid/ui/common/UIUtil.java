/*
 * Stateless helpers for the account screens: toasts, showing or masking a password field,
 * ready-made OK dialogs, and trimming a login result bundle before it reaches the requesting app.
 */
package com.huawei.hwid.ui.common;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.text.InputType;
import android.widget.EditText;
import android.widget.Toast;

import com.huawei.hwid.core.utils.BaseUtil;

/**
 * Small UI helpers shared by the account SDK's screens.
 */
public class UIUtil {
    public static void makeToast(Context context, String text, int duration) {
        Toast.makeText(context, text, duration).show();
    }

    /** Shows the password in clear text (display true) or masked; the cursor stays at the end. */
    public static void changeInputType(EditText editText, boolean display) {
        // setInputType replaces the whole type, so the text class is set again together with the
        // chosen password variation.
        editText.setInputType(InputType.TYPE_CLASS_TEXT | (display
                ? InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD : InputType.TYPE_TEXT_VARIATION_PASSWORD));
        editText.setSelection(editText.length());
    }

    /** A dialog with a message and a title (string resources) and an OK button. */
    public static AlertDialog.Builder createCommonDialog(Context context, int messageId, int titleId) {
        // A null listener on the positive button just closes the dialog when it is tapped.
        return new AlertDialog.Builder(context).setMessage(messageId).setTitle(titleId)
                .setPositiveButton(android.R.string.ok, null);
    }

    /** A dialog with a title (string resource), a message and an OK button. */
    public static AlertDialog.Builder createCommonDialog(Context context, int titleId, String message) {
        // The parameters run title first, then the message as a String, which is how Java tells
        // this overload apart from the one taking two resource ids.
        return new AlertDialog.Builder(context).setTitle(titleId).setMessage(message)
                .setPositiveButton(android.R.string.ok, null);
    }

    /**
     * The login result as the requesting app gets it from the account app: its own part of the
     * service token, without the account's cookie.
     */
    public static Bundle getLoginBundle(Bundle bundle, String tokenType) {
        // Works on a copy, so the caller's bundle keeps its cookie and tokens; a null bundle gives
        // an empty result.
        Bundle result = bundle == null ? new Bundle() : new Bundle(bundle);
        // Both spellings of the cookie key are removed.
        result.remove("cookie");
        result.remove("Cookie");
        // Each token key that is present is replaced with the value BaseUtil.getCloudServiceToken
        // derives for tokenType. Absent keys stay absent.
        for (String key : new String[] { "token", "serviceToken" }) {
            if (result.containsKey(key)) {
                result.putString(key, BaseUtil.getCloudServiceToken(result.getString(key), tokenType));
            }
        }
        return result;
    }
}
