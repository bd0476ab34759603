/*
 * Runs the About screen: each row opens another screen, a web page, the service-number dialog or
 * the analytics consent dialog, and a switch stores whether push messages are on. onResume
 * refreshes the unread push badge from PushMessageDB every time the screen comes back.
 * Update-check results arrive through handlerMessage, which shows or closes the shared MultiDialog
 * changeDialog or shows a toast, gated by the static
 * Constant.dialog_update_remind_update_check_error_version. The dialog callbacks onDismiss and
 * processDialog react by dialog id. changeDialog is closed in onPause and released in onDestroy.
 */
package com.huawei.gateway.home;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.huawei.atp.common.Constant;
import com.huawei.atp.common.ToastUtil;
import com.huawei.gateway.db.PushMessageDB;
import com.huawei.gateway.feedback.FeedbackActivity;
import com.huawei.gateway.ui.BaseActivity;
import com.huawei.gateway.ui.view.CustomAlertDialog;
import com.huawei.gateway.ui.view.CustomTitle;
import com.huawei.gateway.ui.view.MultiDialog;
import com.huawei.gateway.ui.view.SwitchButton;
import com.huawei.gateway.update.UpdateUI;
import com.huawei.gateway.update.control.BaseUpdateController;
import com.huawei.gateway.update.util.DialogCreater;
import com.huawei.gateway.update.util.Util;
import com.huawei.gateway.util.PreUtil;
import com.huawei.library.googleanalytics.GoogleAnalyticsParser;
import com.huawei.rumate.R;

public class AboutActivity extends BaseActivity implements View.OnClickListener,
                                                        SwitchButton.OnChangedListener,DialogCreater.GateWayDialog.IDialogCallback {
    
    
    private CustomTitle title;

    private RelativeLayout messagepush, feedback, call, question,experience,more;

    private SwitchButton messagebutton;

    private TextView version;

    private TextView pushUnreadCount;
    
    private BaseUpdateController mAppUpdateController;
    
    private UpdateUI updateUI;
    
    /**
     * Dialog ids passed to changeDialog.showDialog and matched again in onDismiss and
     * processDialog; they only need to differ from each other.
     */
    private static final int DIALOG_UPDATE_REMIND_UPDATE_NOUPDATE = 0xE5;
    
    private static final int DIALOG_UPDATE_REMIND_UPDATE_CHECK_ERROR = 0xF0;
    
    private static final int DIALOG_UPDATE_REMIND_UPDATE_CHECKING = 0xE4;
    
    private static final int NET_CONNECT_ERROR =0xF1;
    
    
    /**
     * Shared dialog for update-check messages; created in initView, closed on pause and nulled on
     * destroy.
     */
    private MultiDialog changeDialog;
    /**
     * Pending analytics choice in the consent dialog, applied only when its OK button is pressed.
     */
    private boolean isExperience;
    
    @Override
    protected void initData() {
    }

    @Override
    protected void initView() {
        setContentView(R.layout.about);
        changeDialog = new MultiDialog(this);
        title = (CustomTitle)findViewById(R.id.custom_title);
        title.setBackgroundColor(Color.TRANSPARENT);

    	messagepush = (RelativeLayout)findViewById(R.id.about_messagepush);
    	messagepush.setOnClickListener(this);

        feedback = (RelativeLayout)findViewById(R.id.about_feedback);
    	feedback.setOnClickListener(this);
    	
    	 call = (RelativeLayout)findViewById(R.id.about_service);
         call.setOnClickListener(this);

         question = (RelativeLayout)findViewById(R.id.about_question);
         question.setOnClickListener(this);
         
         experience = (RelativeLayout)findViewById(R.id.about_experience);
         experience.setOnClickListener(this);
        
         more = (RelativeLayout)findViewById(R.id.about_privacy);
         more.setOnClickListener(this);
         
         pushUnreadCount = (TextView)findViewById(R.id.about_push_unread_count);
         messagebutton = (SwitchButton)findViewById(R.id.about_messagebutton);
         messagebutton.setOnChangedListener(this);
         // A stored "push_state" decides the switch; with none stored, push is shown as on.
         if (PreUtil.PushPreferences.getPushPreferences(this).isExist("push_state")) {
             messagebutton.setChecked(PreUtil.PushPreferences.getPushPreferences(this).isPushOn());
         } else {
             messagebutton.setChecked(true);
         }

         version = (TextView)findViewById(R.id.rumate_version);
         Util util = new Util(this);
         // Shows the full app name followed by " V" and the version name that Util reports.
         version.setText(getResources().getString(R.string.app_full_name)+" V"+util.getAppVersionName());
    	}

    public void onBackClick(View v) {
        onBackPressed();
    }

    @Override
    protected void onResume() {
        // Read on each resume, so coming back from the push message list updates the badge; a
        // count of 3 shows "3", and 0 hides the badge.
        int unread = PushMessageDB.getInstance(this).getUnReadCount();
        if (unread != 0) {
            pushUnreadCount.setVisibility(View.VISIBLE);
            pushUnreadCount.setText(unread + "");
        } else {
            pushUnreadCount.setVisibility(View.GONE);
        }
        super.onResume();
    }

	@Override
	public void onClick(View v) {
		// Besides the rows, the service numbers in the showGuestNumber dialog land here, because
		// that dialog registers this activity as their click listener.
		switch(v.getId()){
		case R.id.about_messagepush:
			goToActivity(PushMessageListActivity.class,false);
			break;
		case R.id.about_feedback:
			goToActivity(FeedbackActivity.class,false);
			break;
		case R.id.about_question:
			jumpHtml(getResources().getString(R.string.html_faq));
			break;
		case R.id.about_service:
			showGuestNumber();
			break;
		case R.id.about_experience:
		    experience();
		    break;
		case R.id.about_privacy:
			goToActivity(AboutMoreActivity.class,false);
			break;
		case R.id.about_vmall:
			jumpHtml(getResources().getString(R.string.html_vmall));
			break;
		// the service numbers' dialog: a tapped number dials, as in AboutMoreActivity
		case R.id.number_two:
		case R.id.number_three:
			// ACTION_CALL places the call directly and needs the CALL_PHONE permission; the
			// ternary picks the number string that matches the tapped view.
			startActivity(new Intent("android.intent.action.CALL", Uri.parse("tel:"
					+ getString(v.getId() == R.id.number_two ? R.string.numeber_two : R.string.numeber_three))));
			break;
		}
		
	}

	public void showGuestNumber(){
		// Builds a new service-number dialog on each tap of the row; only number_two and
		// number_three get click listeners, and dialling leaves the dialog open, since only the
		// cancel button dismisses it.
		final Dialog model = new Dialog(this,R.style.MyDialog);
		Window mWindow = model.getWindow();
		mWindow.setContentView(R.layout.call_number);
		
		TextView view = (TextView)mWindow.findViewById(R.id.number_one);
		
		
		TextView numberTwo = (TextView)mWindow.findViewById(R.id.number_two);
		numberTwo.setOnClickListener(this);
		
		
		TextView numberThree = (TextView)mWindow.findViewById(R.id.number_three);
		numberThree.setOnClickListener(this);
		
		Button cancle= (Button)mWindow.findViewById(R.id.button_cancle);
		cancle.setOnClickListener(new View.OnClickListener(){

            @Override
            public void onClick(View v) {
                model.dismiss();
                
            }
		    
		});
		
		model.show();
        mWindow.setBackgroundDrawableResource(android.R.color.transparent);
        mWindow.setWindowAnimations(R.style.CustomDialogAnim); 
		mWindow.setGravity(Gravity.CENTER);
        mWindow.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

	}

    @Override
    protected void initComplete() {
        mAppUpdateController = BaseUpdateController.getUpdateController(getApplicationContext(), BaseUpdateController.APP_TAG, null);  
    
    }
    
    public  void jumpHtml(String s){
        Intent intent = new Intent("android.intent.action.VIEW",
                Uri.parse(s));
        startActivity(intent);
    }
    
    @Override
	protected void handlerMessage(Message msg) {
		// msg.what carries UpdateUI result flags; any flag not listed is ignored.
		switch(msg.what)
		{
			// All three error flags show the same check-failed dialog, but only while the activity
			// is not finishing and the gate in Constant is 0; any other gate value suppresses it.
			case UpdateUI.CALL_FLAG_CHECK_ERROR:
			case UpdateUI.CALL_FLAG_SHOW_UPDATE_NOT_AVAILABLE:
			case UpdateUI.CALL_NETWORK_ERROR_NOT_UPDATE_SHOW:
			{
          //create Dialog
              if((! this.isFinishing()) && Constant.dialog_update_remind_update_check_error_version == 0)
              {
                      changeDialog.showDialog(getString(R.string.update_check_failed)
                      ,getString(R.string.firm_update_failure_tips,
                                      getString(R.string.firm_update_service_error)
                                      ), this,null,DIALOG_UPDATE_REMIND_UPDATE_CHECK_ERROR, R.string.btn_ok);
              }

				break ;
			}
			// No update available: any open dialog is closed and a short toast is shown, under the
			// same gate as the error case.
			case UpdateUI.CALL_FLAG_HAVE_NOUPDATE:
			{
				
			    if (!isFinishing()) {
                    if (Constant.dialog_update_remind_update_check_error_version == 0) {
                        if (changeDialog != null) {
                            changeDialog.close();
                        }
                        ToastUtil.showShortToast(getApplicationContext(), getString(R.string.update_no_new_version));
                    }
                }

                break ;
			}
			case UpdateUI.CALL_FLAG_CLOSE_WAITING:{
				changeDialog.close();
				break;
			}
			// Shows the update dialog only when updateUI has been set.
			case UpdateUI.CALL_FLAG_SHOW_UPDATE_DIALOG:{
				if (updateUI != null) {
					updateUI.showDialog(true);
				}
				break;
			}
			
		}
	}

	@Override
	public void onDismiss(int dialogId) {
		// For the checking dialog, a gate value other than 0 or 2, for example 1, is set to 1 and
		// a network-unavailable warning opens with id DIALOG_UPDATE_REMIND_UPDATE_NOUPDATE; with 0
		// or 2 nothing happens.
		switch (dialogId) {
		case DIALOG_UPDATE_REMIND_UPDATE_CHECKING:
		    if(Constant.dialog_update_remind_update_check_error_version != 2 
		    && Constant.dialog_update_remind_update_check_error_version != 0)
		    {
		        Constant.dialog_update_remind_update_check_error_version = 1;
                changeDialog.showDialog(getString(R.string.dialog_warning_title),
                        getString(R.string.check_net_not_available), this,null,DIALOG_UPDATE_REMIND_UPDATE_NOUPDATE, R.string.btn_ok);
		    }
            
			break;
		
		}
	}

	@Override
	public void processDialog(int dialogId, View dialogView, int which) {
		// Any button on these three dialogs just closes changeDialog; which is not consulted.
		switch (dialogId) {
		case DIALOG_UPDATE_REMIND_UPDATE_NOUPDATE:
		case DIALOG_UPDATE_REMIND_UPDATE_CHECK_ERROR:
        case  NET_CONNECT_ERROR:
			changeDialog.close();
			break;
		
		}
	}
	
	@Override
	protected void onDestroy() {
	    
	    // The gate is put back to 0 only when updateUI exists.
	    if (updateUI != null) {
            Constant.dialog_update_remind_update_check_error_version = 0;
            updateUI.close();
        }
	    
	    // Nulling changeDialog after closing it makes later null checks skip it.
	    if (changeDialog != null) {
            changeDialog.close();
            changeDialog = null;
        }

		super.onDestroy();
	}
	
	@Override
    protected void onPause() {
		
		// Closes the dialog but keeps the instance, so no message stays on screen while the
		// activity is paused and the same dialog can show again after resume.
		if (changeDialog != null) {
            changeDialog.close();
        }
		
		super.onPause();
	}

    @Override
    public void OnChanged(boolean CheckState) {
        // Stores the switch state in the push preferences, which initView reads back through
        // isExist and isPushOn.
        PreUtil.PushPreferences.getPushPreferences(this).setPushState(CheckState);
    }
    
    
    private void experience(){
        
        View experienceLayout = (View)LayoutInflater.from(this).inflate(
                R.layout.experience, null);
        
        TextView experienceTx = (TextView) experienceLayout.findViewById(R.id.experience_tx);
        CheckBox experienceCb = (CheckBox) experienceLayout.findViewById(R.id.experience_checkbox);
        
        // Reloads the stored choice every time the dialog opens, so a change that was cancelled
        // earlier is not carried over.
        isExperience = new PreUtil(this,"google_analytics").getBoolean("isOpen", true);
        experienceCb.setChecked(isExperience);
        
        // Underlined bold text marks the label as a link to the consumer page opened below.
        experienceTx.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG); 
        experienceTx.getPaint().setFakeBoldText(true); 

        experienceCb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Only the field changes here; nothing is stored until OK is pressed.
                isExperience = isChecked;
            }
        });
        
        experienceTx.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                Intent intent = new Intent("android.intent.action.VIEW", Uri
                        .parse(getResources().getString(R.string.html_consumer)));
                startActivity(intent);
            }
        });
        
        CustomAlertDialog.Builder mExperienceBuilder = new CustomAlertDialog.Builder(AboutActivity.this);
        CustomAlertDialog mExperienceDialog = mExperienceBuilder.create();
        // Touching outside the dialog does not close it.
        mExperienceDialog.setCanceledOnTouchOutside(false);
        mExperienceDialog.setTitle(R.string.btn_confirm);
        mExperienceDialog.setView(experienceLayout);
        // Cancel applies nothing, leaving the stored choice as it was.
        mExperienceDialog.setNegativeButton(getResources().getString(R.string.btn_cancel), new DialogInterface.OnClickListener() {
            
            @Override
            public void onClick(DialogInterface dialog, int which) {
                
            }
        });
        mExperienceDialog.setPositiveButton(getResources().getString(R.string.btn_ok), new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {

                // Applies the checkbox state as it stands when OK is pressed, the same call
                // GuideActivity makes on every toggle.
                GoogleAnalyticsParser.isOpen(AboutActivity.this, isExperience);
            }
        });
        mExperienceDialog.show();
    }
    
}
