/*
 * Abstract base for the app's screens. Each instance registers its main-thread Handler with the
 * application object, binds to the gateway service, and sends application-wide messages (Wi-Fi
 * changes, return-to-home requests, auth errors) through one switch to hooks that subclasses can
 * override. Subclasses supply initData and initView, which run in onCreate, and initComplete,
 * which runs once when the first bind-success message arrives after the service connects. It also
 * tracks when the app goes to the background, so that coming back to the front triggers a device
 * login. Navigation helpers, progress and alert dialogs, and a logout path are included too.
 */
package com.huawei.gateway.ui;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.RemoteException;
import android.view.View;
import android.view.Window;

import com.huawei.atp.common.ToastUtil;
import com.huawei.atp.controller.IControllerCallback;
import com.huawei.atp.device.DeviceManager;
import com.huawei.atp.device.controller.LoginController;
import com.huawei.atp.service.GatewayService;
import com.huawei.gateway.GatewyApplication;
import com.huawei.gateway.home.HomeActivityNew;
import com.huawei.gateway.ui.view.CustomAlertDialog;
import com.huawei.gateway.ui.view.CustomProgressDialog;
import com.huawei.gateway.ui.view.MultiDialog;
import com.huawei.gateway.update.util.DialogCreater;
import com.huawei.gateway.util.LogUtil;
import com.huawei.library.googleanalytics.GoogleAnalyticsParser;
import com.huawei.library.swipeback.SwipeBackActivity;
import com.huawei.rumate.R;

import java.lang.ref.WeakReference;
import java.util.List;

public abstract class BaseActivity extends SwipeBackActivity
{
    
    /**
     * Dialog id passed to MultiDialog for the auth-error dialog.
     */
    public static final int COMMON_DIALOG_ID_AUTH_ERROR = 55555555;
    
    private static final String TAG = "BaseActivity";
    
    /**
     * The two UI_SERVICE message ids are posted only by mConnection to this activity's own
     * handler.
     */
    private static final int UI_SERVICE_BIND_SUCC = 10000001;
    
    private static final int UI_SERVICE_UNBIND = 10000002;
    
    public static final int UI_MSG_WIFI_CONNECTED = 10000003;
    
    public static final int UI_MSG_WIFI_DISCONNECTED = 10000004;
    
    public static final int UI_MSG_RETURE_TO_HOME_SHOW_MENU = 10000005;
    
    public final static int UI_MSG_RETURE_TO_HOME_SHOW_CONTENT = 10000006;
    
    public final static int UI_MSG_RETURE_TO_HOME_NO_CHANGE = 10000007;
    
    public final static int UI_MSG_RETURE_TO_HOME_RELOGIN = 10000008;
    
    public final static int UI_MSG_3G_CONNECTED = 10000009;
    
    /** remote logined auth return error */
    public final static int UI_MSG_AUTH_ERROR = 100000010;
    
    /** login remote device from background logined auth return error */
    public final static int UI_MSG_BACKGROUND_LOGIN_ERROR = 100000011;
    
    public static final String IS_FIRST_LAUNHER = "isFirst";
    
    private GatewayService mService;
    
    /**
     * Set true only when a connection actually arrives, so doUnBindService does nothing if
     * bindService never connected.
     */
    private boolean mIsBound = false;
    
    /**
     * Guards initComplete so it runs once per activity instance, even if the service reconnects
     * and sends another bind-success message.
     */
    private boolean isComplete = false;
    
    /**
     * Static, so it is shared by every activity instance. Calling disableHandleWifiDis on one
     * screen stops Wi-Fi-disconnect handling on all screens until some caller turns it back on.
     */
    private static boolean enableHandleWifiDis = true;
    
    protected CustomProgressDialog progressdlg;
    
    /**
     * Starts true. onStop clears it when the app leaves the foreground, and onResume uses it to
     * detect a return and log in again.
     */
    private boolean isActive = true;
    
    /**
     * 当前Activity弱引用，防止内存泄露.
     */
    protected WeakReference<Activity> activityWeakRef;
    
    /**
     * Passes the show-menu code to the application's broadcastWifiChange. When that code reaches
     * this class's handler, it marks the device as logged out and calls toHome.
     */
    protected void returnToHome()
    {
        GatewyApplication.getInstance().broadcastWifiChange( UI_MSG_RETURE_TO_HOME_SHOW_MENU );
    }
    
    protected void returnToHomeContent()
    {
        GatewyApplication.getInstance().broadcastWifiChange( UI_MSG_RETURE_TO_HOME_SHOW_CONTENT );
    }
    
    protected void returnToHomeNoChange()
    {
        GatewyApplication.getInstance().broadcastWifiChange( UI_MSG_RETURE_TO_HOME_NO_CHANGE );
    }
    
    protected void returnToHomeRemoteReLogin()
    {
        GatewyApplication.getInstance().broadcastWifiChange( UI_MSG_RETURE_TO_HOME_RELOGIN );
    }
    
    /**
     * By default, every return-to-home code just closes this screen. Subclasses can override this
     * and branch on msgId.
     */
    protected void toHome( int msgId )
    {
        finish();
    }
    
    /**
     * Hook for any message id the switch in mHandler does not handle itself. It does nothing by
     * default.
     */
    @SuppressWarnings( {
        
        "UnusedParameters", "UnusedDeclaration" } )
    protected void handlerMessage( Message msg )
    {}
    
    @SuppressWarnings( "UnusedDeclaration" )
    protected void handleWifiConnected()
    {}
    
    public boolean isEnableHandleWifiDis()
    {
        return enableHandleWifiDis;
    }
    
    public void disableHandleWifiDis()
    {
        enableHandleWifiDis = false;
    }
    
    public void enableHandleWifiDis()
    {
        enableHandleWifiDis = true;
    }
    
    public static void enableWifiStateListener()
    {
        enableHandleWifiDis = true;
    }
    
    /**
     * Default reaction to Wi-Fi loss: forget all known devices and close the screen. It is called
     * only while enableHandleWifiDis is true.
     */
    protected void handleWifiDis()
    {
        DeviceManager.getInstance().clearDevices();
        finish();
    }
    
    protected void handle3GConnect()
    {}
    
    /**
     * 滑动返回可用时以滑动方式关闭，否则直接关闭.
     */
    @Override
    public void onBackPressed()
    {
        if ( isSwipeBackEnable() )
        {
            scrollToFinishActivity();
        }
        else
        {
            finish();
        }
        // The slide-out animation is applied after either kind of close.
        overridePendingTransition( R.anim.in_from_left, R.anim.out_to_right );
    }
    
    public void onBackClick( @SuppressWarnings( "UnusedParameters" ) View v )
    {
        onBackPressed();
    }
    
    @Override
    protected void onCreate( Bundle savedInstanceState )
    {
        // Created before anything else in onCreate, because isActivityExist reads it and would
        // fail if it were still null.
        activityWeakRef = new WeakReference<Activity>( this );
        // 通过Google Analytics 统计当前Activity
        GoogleAnalyticsParser.sendTrackerView( activityWeakRef.get() );
        Looper looper = Looper.getMainLooper();
        Handler handler = new Handler( looper );
        // Posted to the main looper so that AsyncTask is loaded, and its static setup runs, on the
        // main thread.
        handler.post( new Runnable()
        {
            @Override
            public void run()
            {
                try
                {
                    Class.forName( "android.os.AsyncTask" );
                }
                catch ( ClassNotFoundException e )
                {
                    e.printStackTrace();
                }
            }
        } );
        
        // Window features have to be requested before the content is set, so this comes before
        // super.onCreate and before initView.
        requestWindowFeature( Window.FEATURE_NO_TITLE );
        super.onCreate( savedInstanceState );
        
        // The handler is registered before initData, initView and the bind request. Messages sent
        // during those steps, or by the service connection, therefore have a receiver.
        GatewyApplication.getInstance().setHandler( mHandler );
        GatewyApplication.getInstance().registerHandler( mHandler );
        initData();
        initView();
        // The bind completes asynchronously. mConnection then posts UI_SERVICE_BIND_SUCC, which
        // triggers initComplete.
        doBindService();
        GatewyApplication.getInstance().addActivity( this );
    }
    
    protected void doBindService()
    {
        // The intent is limited to this app's own package, so the bind can only reach this app's
        // own service.
        bindService( new Intent( "com.huawei.rumate.GATEWAY_SERVICE" ).setPackage( getPackageName() ), mConnection, Context.BIND_AUTO_CREATE );
    }
    
    protected void doUnBindService()
    {
        if ( mIsBound )
        {
            unbindService( mConnection );
            mIsBound = false;
        }
    }
    
    @Override
    protected void onDestroy()
    {
        // Releases the service binding and the application's references to this handler and
        // activity, so the application object stops holding onto a destroyed screen.
        doUnBindService();
        GatewyApplication.getInstance().unregisterHandler( mHandler );
        GatewyApplication.getInstance().removeActivity( this );
        super.onDestroy();
    }
    
    @Override
    protected void onPause()
    {
        super.onPause();
    }
    
    @Override
    protected void onResume()
    {
        // Makes this the application's current handler again each time the screen comes back to
        // the front, since other screens also set it in their own onCreate and onResume.
        GatewyApplication.getInstance().setHandler( mHandler );
        super.onResume();
        // Runs only after onStop has seen the app leave the foreground. In that case it logs in to
        // the device again and ignores the result.
        if ( !isActive )
        {
            isActive = true;
            LogUtil.v( TAG, "to front ..." );
            DeviceManager dm = DeviceManager.getInstance();

            if ( null != dm )
            {
                dm.login( new IControllerCallback()
                {
                    
                    @Override
                    public void onRequestSuccess( int controlId, int statusCode, Object result )
                    {
                    
                    }
                    
                    @Override
                    public void onRequestFailure( int controlId, int statusCode, Object result )
                    {
                    
                    }
                } );
            }
        }
    }
    
    @Override
    protected void onStop()
    {
        super.onStop();
        // Only a move of the whole app to the background clears isActive. Moving to another screen
        // of this app, while the app stays in front, leaves it set.
        if ( !isAppOnForeground() )
        {
            // app 切到后台
            isActive = false;
        }
    }
    
    /**
     * The new activity is started before this one finishes, and the transition animation is
     * applied after both.
     */
    protected void goToActivity( Class<? extends Activity> activityClazz, boolean needToFinish )
    {
        startActivity( new Intent( this, activityClazz ) );
        if ( needToFinish )
        {
            finish();
        }
        overridePendingTransition( R.anim.in_from_right, R.anim.out_to_left );
    }
    
    protected void goToHomeActivity()
    {
        Intent intent = new Intent( this, HomeActivityNew.class );
        // CLEAR_TOP removes any screens stacked above an existing home screen, and this screen
        // finishes too, so home ends up on top.
        intent.setFlags( Intent.FLAG_ACTIVITY_CLEAR_TOP );
        startActivity( intent );
        finish();
        overridePendingTransition( R.anim.in_from_right, R.anim.out_to_left );
    }
    
    protected void goToActivity( Class<? extends Activity> activityClazz, boolean needToFinish, int requestCode )
    {
        goToActivity( new Intent( this, activityClazz ), needToFinish, requestCode );
    }
    
    protected void goToActivity( Intent intent, boolean needToFinish, int requestCode )
    {
        startActivityForResult( intent, requestCode );
        if ( needToFinish )
        {
            finish();
        }
        overridePendingTransition( R.anim.in_from_right, R.anim.out_to_left );
    }
    
    protected void goToActivity( Intent intent, boolean needToFinish )
    {
        startActivity( intent );
        if ( needToFinish )
        {
            finish();
        }
        overridePendingTransition( R.anim.in_from_right, R.anim.out_to_left );
    }
    
    /**
     * Attaches one listener to each given view. Null views are skipped, and a null listener leaves
     * every view unchanged.
     */
    public void bindOnClickListener( View.OnClickListener listener, View... views )
    {
        if ( listener != null )
        {
            for ( View v : views )
            {
                if ( v != null )
                {
                    v.setOnClickListener( listener );
                }
            }
        }
    }
    
    /**
     * Called on the main thread after the service has connected, and never before initData and
     * initView.
     */
    protected abstract void initComplete();
    
    protected abstract void initData();
    
    protected abstract void initView();
    
    /**
     * 使用handler来进行线程之间的通信.
     */
    protected Handler mHandler = new Handler()
    {
        @Override
        public void handleMessage( Message msg )
        {
            if ( msg == null )
            {
                LogUtil.e( TAG, "message is  null" );
                return;
            }
            
            switch ( msg.what )
            {
                case UI_SERVICE_BIND_SUCC:
                {
                    LogUtil.d( TAG, "UI_SERVICE_BIND_SUCC isComplete = " + isComplete );
                    // A later bind-success message, for example after the service reconnects, does
                    // not repeat initialisation.
                    if ( !isComplete )
                    {
                        initComplete();
                        isComplete = true;
                    }
                    break;
                }
                case UI_SERVICE_UNBIND:
                {
                    break;
                }
                case UI_MSG_WIFI_CONNECTED:
                {
                    handleWifiConnected();
                    break;
                }
                case UI_MSG_WIFI_DISCONNECTED:
                {
                    // Ignored while Wi-Fi-disconnect handling is turned off through the shared
                    // static flag.
                    if ( enableHandleWifiDis )
                    {
                        handleWifiDis();
                    }
                    break;
                }
                case UI_MSG_RETURE_TO_HOME_SHOW_MENU:
                {
                    // Only the show-menu code clears the logged-in state. The other return-to-home
                    // codes go straight to toHome.
                    DeviceManager.getInstance().setLogined( false );
                    toHome( msg.what );
                    break;
                }
                case UI_MSG_RETURE_TO_HOME_SHOW_CONTENT:
                {
                    toHome( msg.what );
                    break;
                }
                case UI_MSG_RETURE_TO_HOME_NO_CHANGE:
                {
                    toHome( msg.what );
                    break;
                }
                case UI_MSG_RETURE_TO_HOME_RELOGIN:
                {
                    toHome( msg.what );
                    break;
                }
                case UI_MSG_3G_CONNECTED:
                {
                    handle3GConnect();
                    break;
                }
                case UI_MSG_AUTH_ERROR:
                {
                    showAuthError();
                    break;
                }
                case UI_MSG_BACKGROUND_LOGIN_ERROR:
                {
                    ToastUtil.showShortToast( BaseActivity.this, R.string.local_auth_error );
                    // Shows a short notice, then starts the same return-to-home flow as
                    // returnToHome.
                    returnToHome();
                    break;
                }
                
                default:
                {
                    handlerMessage( msg );
                    break;
                }
            }
        }
    };
    
    /**
     * Bridges service binding events to the main thread. Both callbacks update the
     * application-wide service reference and then post a message to mHandler instead of touching
     * the UI directly.
     */
    final ServiceConnection mConnection = new ServiceConnection()
    {
        @Override
        public void onServiceDisconnected( ComponentName className )
        {
            LogUtil.d( TAG, "<<===onServiceDisconnected===>>" );
            mService = null;
            
            GatewyApplication.getInstance().setService( null );
            
            // 告诉UI线程 service 为空
            mHandler.sendEmptyMessage( UI_SERVICE_UNBIND );
        }
        
        @Override
        public void onServiceConnected( ComponentName className, IBinder service )
        {
            LogUtil.d( TAG, "<<===onServiceConnected===>>" );
            // The service runs in our own process, so the binder is a LocalBinder.
            
            mIsBound = true;
            // The cast assumes the service runs in the same process and returns its LocalBinder. A
            // binder from another process would make this cast fail.
            mService = ((GatewayService.LocalBinder)service).getService();
            GatewyApplication.getInstance().setService( mService );
            
            // 检测Homeapplication中的spid与service中的spid的一致性
            try
            {
                // A RemoteException here is only printed. The bind-success message is still sent,
                // so initComplete runs anyway.
                int spid = mService.getServicePid();
                checkServiceStatus( spid );
                LogUtil.e( TAG, " onServiceConnected spid = " + spid );
            }
            catch ( RemoteException e )
            {
                e.printStackTrace();
            }
            // 告诉UI线程 service 已bind
            mHandler.sendEmptyMessage( UI_SERVICE_BIND_SUCC );
        }
    };
    
    /**
     * Shows a one-button dialog. Tapping the positive button starts a remote re-login through the
     * return-to-home broadcast and closes the dialog. Any other button is ignored.
     */
    private void showAuthError()
    {
        LogUtil.d( TAG, "show Relogin fail!!!" );
        final MultiDialog rMultiDialog = new MultiDialog( this );
        rMultiDialog.showDialog1( getString( R.string.remote_control_title ),
            getString( R.string.remote_auth_error ),
            new DialogCreater.GateWayDialog.IDialogCallback()
            {
                
                @Override
                public void processDialog( int dialogId, View dialogView, int which )
                {
                    if ( which == DialogInterface.BUTTON_POSITIVE )
                    {
                        LogUtil.d( TAG, "Relogin " );
                        returnToHomeRemoteReLogin();
                        rMultiDialog.dismiss();
                    }
                    
                }
                
                @Override
                public void onDismiss( int dialogId )
                {
                
                }
            },
            null,
            COMMON_DIALOG_ID_AUTH_ERROR,
            R.string.btn_ok,
            0,
            false,
            60,
            null,
            0 );
        
        // The positive button is styled after showDialog1 has run, and only if the dialog actually
        // provides that button.
        if (null != rMultiDialog.getPositiveButton())
        {
            rMultiDialog.getPositiveButton()
                .setTextColor( getResources().getColor( R.color.black_85alpha ) );
        }
        
    }
    
    /**
     * Reuses one dialog per activity. An existing dialog is dismissed, given the new title and
     * message, and shown again, so at most one spinner is visible. Touches outside the dialog do
     * not close it.
     */
    public void showProgDialog( String title, String msg )
    {
        if ( progressdlg != null )
        {
            progressdlg.dismiss();
        }
        else
        {
            progressdlg = new CustomProgressDialog( this );
        }
        LogUtil.e( TAG, "showProgDialog title = " + title + ", msg = " + msg );
        progressdlg.setProgressStyle( ProgressDialog.STYLE_SPINNER );
        progressdlg.setTitle( title );
        progressdlg.setMessage( msg );
        progressdlg.setCanceledOnTouchOutside( false );
        progressdlg.show();
    }
    
    /**
     * Safe to call when no dialog was ever created or when it is already hidden.
     */
    public void closeProgressDialog()
    {
        if ( progressdlg != null )
        {
            if ( progressdlg.isShowing() )
            {
                progressdlg.dismiss();
            }
        }
    }
    
    /**
     * 首先检查bind的sped和服务启动的spid是否一致，如果不一致需要重新请求一下服务进行rebind
     * 
     * @param spid 新服务的pid
     * @return 始终返回false
     */
    public boolean checkServiceStatus( int spid )
    {
        // A stored value of -1 means no previous pid was recorded, so nothing is compared. For
        // example, a stored 1234 and a new spid of 5678 triggers reBind and then stores 5678,
        // while a stored -1 only stores 5678.
        int bind_spid = GatewyApplication.getInstance().getmBind_Spid();
        LogUtil.d( TAG, "bind_spid = " + bind_spid );
        LogUtil.d( TAG, "spid = " + spid );
        if ( -1 != bind_spid )
        {
            LogUtil.d( TAG, "bind_spid != DE_BIND_SPID" );
            if ( bind_spid != spid )
            {
                LogUtil.d( TAG, "need reBind" );
                reBind();
            }
        }
        // Always records the newest pid, so the next connection is compared against this one.
        GatewyApplication.getInstance().setmBind_Spid( spid );
        return false;
    }
    
    protected void reBind()
    {
        LogUtil.d( TAG, "reBind" );
        DeviceManager.getInstance().reBind();
        return;
    }
    
    @Override
    public void finish()
    {
        super.finish();
        // The handler is unregistered as soon as finish is called, not only in onDestroy, so a
        // closing screen stops receiving application broadcasts.
        GatewyApplication.getInstance().unregisterHandler( mHandler );
    }
    
    /**
     * 未保存提示对话框
     * 
     * @param clickedButton 回调
     */
    public void showNotSaveAlertDialog( final SaveDialogInterface clickedButton )
    {
        showAlertDialog( clickedButton,
            getString( R.string.not_save_dialog_message ),
            getString( R.string.not_save_dialog_cancel ),
            getString( R.string.not_save_dialog_save ) );
    }
    
    /**
     * 指引中的取消询提示框
     * 
     * @param clickedButton 取消按钮回调
     */
    public void showInGuidingAlertDialog( final SaveDialogInterface clickedButton )
    {
        showAlertDialog( clickedButton,
            getString( R.string.in_guiding_dialog_message ),
            getString( R.string.cancel ),
            getString( R.string.btn_ok ) );
    }
    
    /**
     * 指引询提示框
     * 
     * @param clickedButton 取消按钮回调
     * @param message 提示信息
     * @param cancel 取消按钮显示字符串
     * @param save 保存按钮显示字符串
     */
    public void showAlertDialog( final SaveDialogInterface clickedButton, String message, String cancel,
        String save )
    {
        CustomAlertDialog.Builder formatDialogTipBuiler =
            new CustomAlertDialog.Builder( this );
        final CustomAlertDialog dialogTip = formatDialogTipBuiler
            .create();
        dialogTip.setTitle( R.string.dialog_warning_title );
        dialogTip.setMessage( message );
        dialogTip.setCanceledOnTouchOutside( true );
        dialogTip.setNegativeButton( cancel,
            new DialogInterface.OnClickListener()
            {
                @Override
                public void onClick( DialogInterface dialog, int which )
                {
                    if ( clickedButton != null )
                    {
                        clickedButton.onNegativeButtonClick();
                    }
                }
            } );
        
        dialogTip.setPositiveButton( save,
            new DialogInterface.OnClickListener()
            {
                
                @Override
                public void onClick( DialogInterface dialog, int which )
                {
                    if ( clickedButton != null )
                    {
                        clickedButton.onPositiveButtonClick();
                    }
                }
            } );
        
        dialogTip.show();
    }
    
    /**
     * 退出登录.
     * 
     * @param loginController 登录Controller.
     */
    public void exitLogin( LoginController loginController )
    {
        // 如果退出，清空后台数据
        DeviceManager.getInstance().setDeviceisLogined( null );
        returnToHome();
        loginController.logout( new IControllerCallback()
        {
            @Override
            public void onRequestSuccess( int controlId, int statusCode, Object result )
            {
                LogUtil.v( TAG, "logout   " + result );
            }

            @Override
            public void onRequestFailure( int controlId, int statusCode, Object result )
            {
            
            }
        } );
    }
    
    /**
     * 一个接口回调 {@link BaseActivity#showNotSaveAlertDialog(SaveDialogInterface)} 和
     * {@link BaseActivity#showInGuidingAlertDialog(SaveDialogInterface)} 的事件触发.
     * 
     * @see BaseActivity#showNotSaveAlertDialog(SaveDialogInterface)
     * @see BaseActivity#showInGuidingAlertDialog(SaveDialogInterface)
     */
    public interface SaveDialogInterface
    {
        void onPositiveButtonClick();
        
        void onNegativeButtonClick();
    }
    
    /**
     * 判断app是否处于前台.
     * 
     * @return true 此时app处于前台中
     */
    public boolean isAppOnForeground()
    {
        // Returns a list of application processes that are running on the
        // device
        
        boolean isOnForeground = false;
        // Looks for a running process whose name equals the package name and whose importance is
        // foreground. Other processes of the app, with different names, are not checked.
        ActivityManager activityManager = (ActivityManager)getApplicationContext().getSystemService( Context.ACTIVITY_SERVICE );
        String packageName = getApplicationContext().getPackageName();
        
        List<ActivityManager.RunningAppProcessInfo> appProcesses = activityManager.getRunningAppProcesses();
        // If the system returns no process list, the app is treated as not in the foreground.
        if ( appProcesses == null )
        {
            return false;
        }
        
        for ( ActivityManager.RunningAppProcessInfo appProcess : appProcesses )
        {
            // The name of the process that this object is associated with.
            if ( appProcess.processName.equals( packageName )
                && appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND )
            {
                isOnForeground = true;
                break;
            }
        }
        return isOnForeground;
    }
    
    /**
     * True only while the activity is still referenced and not finishing. It relies on
     * activityWeakRef, which is assigned in onCreate.
     */
    public boolean isActivityExist()
    {
        return null != activityWeakRef.get() && !activityWeakRef.get().isFinishing();
    }
}
