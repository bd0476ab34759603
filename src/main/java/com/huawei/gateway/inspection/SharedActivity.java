/*
 * Screen that shares an inspection result image and editable text to one of four platforms through
 * ShareSDK. Three intent extras drive it: "score" fills the prefilled text, "image" is the file
 * path shown and shared, and "id" picks the platform. share() shows a progress dialog, looks up
 * the platform and sends platform-specific parameters. The listener callbacks then close the
 * dialog, show a toast, leave the screen and delete the image file.
 */
package com.huawei.gateway.inspection;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.weibo.TencentWeibo;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

import com.huawei.atp.common.ToastUtil;
import com.huawei.gateway.ui.BaseActivity;
import com.huawei.gateway.ui.view.CustomProgressDialog;
import com.huawei.gateway.ui.view.CustomTitle;
import com.huawei.rumate.R;

import java.io.File;
import java.util.HashMap;

public class SharedActivity extends BaseActivity implements PlatformActionListener{

    private ImageView img;

    private EditText shareContent;
    
    private CustomTitle title;

    /**
     * plateName and text are parallel arrays: 0 is Sina Weibo, 1 is Tencent Weibo, 2 is WeChat, 3
     * is WeChat Moments. plat_id indexes both.
     */
    private String[] plateName;
    
    private String path;
    
    private Platform plat;

    private String[] text;

    private int plat_id;

    private CustomProgressDialog dialog;

    private Handler handler;

    private TextView leftChar;
    
    private TextView shareBtn;
    
    private Context mContext;
    
    static final int NetworkNotConnected = 0;
    
    static final int NetworkConnected = 1;
    
    @Override
    protected void initData() {
        
    	// The SDK is initialized here and again in share(), and stopped in onDestroy.
    	ShareSDK.initSDK(this);
        
    }

    @Override
    protected void initView() {
        
    	setContentView(R.layout.share_activity2);
        mContext=this;
        
        text = new String[] {
                SinaWeibo.NAME, TencentWeibo.NAME, Wechat.NAME, WechatMoments.NAME
        };
        
        plateName= new String[]{getString(R.string.sinaweibo),getString(R.string.tencentweibo),getString(R.string.wechat),getString(R.string.wechatmoments)};
        
        img = (ImageView) findViewById(R.id.image);
        
        shareContent = (EditText) findViewById(R.id.sharedContent);
        
        // With no "score" extra, the text reports 100.
        int score = getIntent().getIntExtra("score", 100);
        
        shareContent.setText(getString(R.string.inspection_result_share_word,score));
        
        // Places the cursor at the end of the prefilled text so the user's edits append.
        shareContent.setSelection(shareContent.getEditableText().toString().length());

        // The text was set before this watcher was added, so the watcher fires only on user edits.
        // By then leftChar has been assigned below.
        shareContent.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                leftChar.setText(getResources().getString(R.string.chars, s.length()));
            }
        });
        
        int count = shareContent.getEditableText().length();
        

        leftChar = (TextView) findViewById(R.id.leftCount);
        
        // The watcher did not run for the prefilled text, so the initial count is shown here.
        leftChar.setText(getResources().getString(R.string.chars, count));
        
        path=getIntent().getStringExtra("image");
        
        // A path that cannot be decoded gives a null bitmap and leaves the image view empty.
        Bitmap bitmap = BitmapFactory.decodeFile(path, null);
        img.setImageBitmap(bitmap);
        
        title = (CustomTitle) findViewById(R.id.custom_title);
        
        plat_id=getIntent().getIntExtra("id", 0);
        
        // plat_id must be 0 to 3, because it indexes plateName here and text in share(). It
        // defaults to 0 (Sina Weibo).
        title.setTitleLabel(plateName[plat_id]);
        
        shareBtn = (TextView) findViewById(R.id.post_btn);
        shareBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                share();
            }
        });
        
        dialog = new CustomProgressDialog(mContext);


    }

    @Override
    protected void initComplete() {

    }

    @Override
    protected void onDestroy() {
        ShareSDK.stopSDK(this);
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void onBackClick(View v)
    {
        super.onBackPressed();        
    }
    
    /**
     * Does the same as the post button.
     */
    public void onSave(View v)
    {
    	share();
    }

    private void share()
    {  
    	// The dialog stays up until a listener callback dismisses it, except for the two WeChat
    	// targets, which dismiss it directly below.
    	dialog.setMessage(getString(R.string.save_dialog));
    	dialog.setCanceledOnTouchOutside(false);    
        dialog.show(); 
	
		ShareSDK.initSDK(this);
    	plat = ShareSDK.getPlatform(this, text[plat_id]);
    	plat.setPlatformActionListener(this);

        // The checks are separate ifs, but plat_id holds a single value, so at most one branch
        // runs.
        if (plat_id == 0) {
            SinaWeibo.ShareParams sp = new SinaWeibo.ShareParams();
            sp.text = shareContent.getEditableText().toString();
            sp.imagePath = path;
            plat.share(sp);
            
        }
        if (plat_id == 1) {
            TencentWeibo.ShareParams sp = new TencentWeibo.ShareParams();
            sp.text = shareContent.getEditableText().toString();
            sp.imagePath = path;
            plat.share(sp);
        }
        if (plat_id == 2) {
            Wechat.ShareParams sp = new Wechat.ShareParams();
            sp.text = shareContent.getEditableText().toString();
            sp.url = getString(R.string.app_download_address);
            sp.imagePath = path;
            sp.filePath = path;
            sp.shareType = 2;
            sp.setScence(0);
            plat.share(sp);
            
            // For WeChat the dialog is closed and the screen left right after share() is issued,
            // without waiting for a listener callback.
            if (dialog != null) {
                 dialog.dismiss();
             }
            onBackPressed();
        }
        if (plat_id == 3) {
 
            WechatMoments.ShareParams sp = new WechatMoments.ShareParams();
            sp.text = shareContent.getEditableText().toString();
    		sp.shareType = 4;
    		sp.url = getString(R.string.app_download_address);
            sp.imagePath = path;
            sp.filePath = path;
            sp.setScence(1);
            plat.share(sp);

            if (dialog != null) {
                 dialog.dismiss();
             }
            onBackPressed();
        }

    }

	@Override
	public void onCancel(Platform platform, int action) {
		// Dialog, toast and navigation are posted to the main thread. The deletion below runs on
		// the calling thread and may finish before the posted work.
		runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (dialog != null) {
                    dialog.dismiss();
                }
                ToastUtil.showShortToast(mContext, getString(R.string.cancel));
                onBackPressed();
            }
        });
        
		// Every outcome (cancel, complete or error) deletes the shared image file, so a retry
		// needs the caller to supply the image again.
		deleteImage(path);
	}

	@Override
	public void onComplete(Platform platform, int action, HashMap<String, Object> result) {
		runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (dialog != null) {
                    dialog.dismiss();
                }
                ToastUtil.showLongToast(mContext, getString(R.string.share_success,plateName[plat_id]));
                onBackPressed();
            }
        });
        
        deleteImage(path);
    }

	@Override
	public void onError(Platform platform, int action, Throwable t) {
		// The exception's simple class name is appended to the failure toast so the cause is
		// visible.
		final String expName = t.getClass().getSimpleName();
		runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (dialog != null) {
                    dialog.dismiss();
                }
                ToastUtil.showShortToast(mContext,
                        getString(R.string.share_fail) + " " + expName);
                onBackPressed();
            }
        });
        
        
        deleteImage(path);
		
	}
    
    /**
     * A null path or a missing file does nothing, and the result of delete() is ignored.
     */
    private void deleteImage(String path)
    {
    	if(path!=null)
        {
        	File file = new File(path);
        	if (file.exists()) {
        		file.delete();

        	}    		
        }
    }
	
}
