/*
 * Hooks itself onto an EditText as both text watcher and focus listener, counting text changes. On
 * losing focus it sets getEmptyInputErr as the error if the field was changed at least once and is
 * now empty; every other focus change goes to onFocusChangeCheck. Subclasses add behaviour by
 * overriding getEmptyInputErr, onFocusChangeCheck and afterTextChanged.
 */
package com.huawei.hwid.ui.common.style;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;

/**
 * Adapter for an EditText that listens to its text changes and focus changes,
 * and shows an error when a changed field is left empty.
 */
public class TextEditStyleAdapter implements View.OnFocusChangeListener, TextWatcher 
{

    protected EditText textView = null;
    
    /**
     * Counts every onTextChanged call, programmatic setText included; while zero, leaving an empty
     * field shows no error.
     */
    int textChangeTimes = 0;
    
    public TextEditStyleAdapter(EditText textEdit)
    {
        textView = textEdit;
        if (textView != null)
        {
            textView.addTextChangedListener(this);
            textView.setOnFocusChangeListener(this);
        }

    }

    public String getEmptyInputErr()
    {
        // The base value is null, so setError clears any error unless a subclass returns a
        // message.
        return null;
    }

    public void onFocusChangeCheck(View v, boolean hasFocus)
    {

    }

    @Override
    public void onFocusChange(View v, boolean hasFocus)
    {
        if (!hasFocus && textChangeTimes > 0 && textView != null
                && textView.length() == 0)
        {
            textView.setError(getEmptyInputErr());
        }
        else
        {
            onFocusChangeCheck(v, hasFocus);
        }
    }
    
    @Override
    public void afterTextChanged(Editable s)
    {
       
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after)
    {
        
        
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count)
    {
        ++textChangeTimes;
    }

}
