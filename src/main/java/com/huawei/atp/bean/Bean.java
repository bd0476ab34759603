/*
 * Abstract, serializable base for every bean in this package, so instances can be passed where
 * Serializable is needed.
 */
package com.huawei.atp.bean;

import java.io.Serializable;

public abstract class Bean implements Serializable
{
    private static final long serialVersionUID = 6900868161470879522L;

    /**
     * Returns toString(), which is Object's default unless a subclass overrides it.
     */
    public String dump()
    {
        return toString();
    }
}
