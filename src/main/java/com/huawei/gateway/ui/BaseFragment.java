/*
 * Base for fragments that provides the same slide-in navigation helpers as the activities, all run
 * through the host activity. Each helper does nothing when the fragment has no host activity.
 * handlerMessage is an empty hook that subclasses can override.
 */
package com.huawei.gateway.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Message;
import android.support.v4.app.Fragment;

import com.huawei.rumate.R;

public abstract class BaseFragment extends Fragment
{
    /**
     * The host is checked first, because finishing it and setting its transition both need the
     * host activity. When the fragment is detached, the call does nothing.
     */
    protected void goToActivity( Class activityClazz, boolean needToFinish )
    {
        Activity host = getActivity();
        if ( host != null )
        {
            startActivity( new Intent( getActivity(), activityClazz ) );
            if ( needToFinish )
            {
                host.finish();
            }
            host.overridePendingTransition( R.anim.in_from_right, R.anim.out_to_left );
        }
    }
    
    protected void goToActivity( Intent intent, boolean needToFinish )
    {
        Activity host = getActivity();
        if ( host != null )
        {
            startActivity( intent );
            if ( needToFinish )
            {
                host.finish();
            }
            host.overridePendingTransition( R.anim.in_from_right, R.anim.out_to_left );
        }
    }
    
    /**
     * Does nothing by default. Subclasses override it to react to messages.
     */
    public void handlerMessage( Message msg )
    {
        
    }
}
