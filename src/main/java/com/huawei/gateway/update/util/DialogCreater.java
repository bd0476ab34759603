/*
 * Builds and shows alert and progress dialogs, and keeps at most one of them per context in a
 * static map keyed by context.toString(). Each method taking an IDialogCallback first closes the
 * dialog already stored under that key. It then builds a CustomAlertDialog or CustomProgressDialog
 * whose listeners report back to the callback with the given id, and stores the new dialog under
 * the same key so getDialog and closeDialog can find it. The alert variants also record the id in
 * a shared static flag. Progress dialogs can arm a Timer that, after a number of seconds,
 * dismisses the dialog through a Handler and forwards a timeout message to a caller's Handler.
 */
package com.huawei.gateway.update.util;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnDismissListener;
import android.content.DialogInterface.OnKeyListener;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;

import com.huawei.gateway.ui.BaseActivity;
import com.huawei.gateway.ui.view.CustomAlertDialog;
import com.huawei.gateway.ui.view.CustomAlertDialog.Builder;
import com.huawei.gateway.ui.view.CustomProgressDialog;

import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Dialog generator 对话框生成工具类
 *
 */
public class DialogCreater {
	// 对话框状态码
	private static int sDialogCode = 0x00;

	// 错误标识
	private static final int DEFAULT_FLAG_CODE = 0;

	/**
	 * a dialog about the gw
	 *
	 */
	public static class GateWayDialog {
		/**
		 * Used as the fallback first argument and the fixed second argument of the timeout message
		 * that a progress dialog sends to a caller's Handler.
		 */
		public static final int DEFAULT_FLAG_CODE = 0;

		// 异步消息 - 逻辑程序超时
		public final static int LOGIC_SERVICE_TIMEOUT = 268443648;

		// log tag
		private static final String TAG = "DialogCreater";

		// dialog缓存池
		private static HashMap<String, Dialog> dialogMap = new HashMap<String, Dialog>();

		// / dialog对象flag，用于处理对话框链
		private static int dialogFlag = DEFAULT_FLAG_CODE;

		// call back function
		public interface IDialogCallback {
			/**
			 * doSomething
			 *
			 * @param which
			 */
			void processDialog(int which, View view, int whichButton);

			/**
			 * dissmiss
			 *
			 * @param which
			 */
			void onDismiss(int which);
		}

		// 获取dialog map 对象
		public static HashMap<String, Dialog> getDialogMap() {
			// Returns the live static map, not a copy, so entries a caller adds or removes change
			// what getDialog and closeDialog see.
			return dialogMap;
		}

		// 设置dialog 代号
		public static void setDialogFlag(int dialogFlag) {
			// Within this class only closeDialog calls this, to reset the flag to 0 after it
			// dismisses a showing dialog; the show methods assign the field directly.
			GateWayDialog.dialogFlag = dialogFlag;
		}

		// 得到dialog对象
		public static Dialog getDialog(Context context) {
			// This is the same key every show method stores under. With Object's toString it is
			// the class name plus identity hash, unless the context overrides toString, so two
			// instances of one Activity class get separate entries.
			String className = context.toString();

			// A missing key gives null. closeDialog removes an entry before dismissing it, so a
			// closed dialog is not returned afterwards.
			if (!dialogMap.containsKey(className)) {
				return null;
			}

			return dialogMap.get(className);
		}

		/**
		 * 获取dialog flag链值
		 *
		 * @return
		 */
		public static int getDialogFlag() {
			return dialogFlag;
		}

		/**
		 * 显示dialog
		 *
		 * @param context
		 * @param dialog
		 */
		public static void showDialog(Context context, Dialog dialog) {
			// A null dialog is ignored. This overload neither sets the flag nor closes the dialog
			// already stored for the context, so an earlier dialog stays on screen while its map
			// entry is overwritten.
			if (null != dialog) {
				String className = context.toString();

				if (null != dialogMap) {
					dialogMap.put(className, dialog);
				}
				// 按点外面区域关闭dialog
				dialog.setCanceledOnTouchOutside(true);
				dialog.show();
			}
		}

		/**
		 * Shows a message with two buttons labelled from string resources presId and nresId. The
		 * positive button reports processDialog(dialogId, null, which), the negative button
		 * reports onDismiss(dialogId), and the dismiss listener reports onDismiss(dialogId) as
		 * well.
		 */
		public static void showDialog(final Context context, String title,
				String showValue, final IDialogCallback callback,
				final int dialogId, final int presId, final int nresId) {
			if (null == callback) {
				// Checked before any shared state changes, so a null callback leaves the flag and
				// the map as they were.
				throw new RuntimeException("callback is null!");
			}
			// Set before closeDialog runs. If the previous dialog was still showing, closeDialog
			// resets the flag to 0, so getDialogFlag then returns 0 rather than dialogId. Example:
			// flag 3 with its dialog showing, a call with id 7 sets 7 and then 0. The same order
			// holds in every alert variant below.
			dialogFlag = dialogId;

			// Dismissing the previous dialog fires that dialog's own dismiss listener, so the
			// previous callback receives onDismiss with the previous id.
			closeDialog(context);

			DialogInterface.OnClickListener click = new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					callback.processDialog(dialogId, null, which);
				}

			};

			DialogInterface.OnClickListener nlistener = new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					callback.onDismiss(dialogId);
				}
			};

			// Consumes Back and Search so that neither key closes the dialog; any other key
			// returns false and gets default handling.
			DialogInterface.OnKeyListener onKeyListener = new DialogInterface.OnKeyListener() {
				@Override
				public boolean onKey(DialogInterface dialog, int keyCode,
						KeyEvent event) {
					// 不处理软（硬）按键
					if (KeyEvent.KEYCODE_BACK == keyCode
							|| KeyEvent.KEYCODE_SEARCH == keyCode) {
						return true;
					}

					return false;

				}
			};

			OnDismissListener dismissListener = new DialogInterface.OnDismissListener() {

				@Override
				public void onDismiss(DialogInterface dialog) {
					callback.onDismiss(dialogId);
				}
			};

			Builder builder = new CustomAlertDialog.Builder(context)
					.setTitle(title).setMessage(showValue);
			builder.setPositiveButton(context.getResources().getString(presId),
					click);
			builder.setNegativeButton(context.getResources().getString(nresId),
					nlistener);
			// show() builds and displays the dialog at once, so the touch-outside, key and dismiss
			// settings that follow apply to an already visible dialog.
			CustomAlertDialog dialog = builder.show();
			// 按点外面区域关闭dialog
			dialog.setCanceledOnTouchOutside(true);
			dialog.setOnKeyListener(onKeyListener);
			dialog.setOnDismissListener(dismissListener);

			// Stored under the same key closeDialog cleared above, so a later closeDialog for this
			// context dismisses this dialog.
			dialogMap.put(context.toString(), dialog);

		}

		/**
		 * 系统层dialog显示的创建方式
		 *
		 * @param context
		 * @param title
		 * @param showValue
		 * @param callback
		 * @param dialogId
		 * @param resId
		 */
		public static void showSysDialog(final Context context, String title,
				String showValue, final IDialogCallback callback,
				final int dialogId, final int resId) {

			// Single-button variant whose window becomes TYPE_SYSTEM_ALERT, which can draw over
			// other apps but needs the system alert window permission. Back and Search are
			// consumed as in the two-button variant.
			if (null == callback) {
				throw new RuntimeException("callback is null!");
			}
			dialogFlag = dialogId;

			closeDialog(context);

			DialogInterface.OnClickListener click = new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					callback.processDialog(dialogId, null, which);
				}
			};

			DialogInterface.OnKeyListener onKeyListener = new DialogInterface.OnKeyListener() {
				@Override
				public boolean onKey(DialogInterface dialog, int keyCode,
						KeyEvent event) {
					// 不处理软（硬）按键
					if (KeyEvent.KEYCODE_BACK == keyCode
							|| KeyEvent.KEYCODE_SEARCH == keyCode) {
						return true;
					}

					return false;

				}
			};

			OnDismissListener dismissListener = new DialogInterface.OnDismissListener() {

				@Override
				public void onDismiss(DialogInterface dialog) {
					callback.onDismiss(dialogId);
				}
			};

			Builder builderSys = new CustomAlertDialog.Builder(context).setTitle(
					title).setMessage(showValue);
			builderSys.setPositiveButton(
					context.getResources().getString(resId), click);
			// Uses create() instead of show() because the window type has to be set before the
			// window is added, and that happens in show() below.
			CustomAlertDialog dialog = builderSys.create();
			// 设置为系统警告窗口类型
			dialog.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
			// dialog点外面区域关闭
			dialog.setCanceledOnTouchOutside(true);
			dialog.setOnKeyListener(onKeyListener);
			dialog.setOnDismissListener(dismissListener);
			dialog.show();
			dialogMap.put(context.toString(), dialog);
		}

		/**
		 * Single-button message dialog that accepts a key listener. When none is given, the
		 * fallback below consumes every key except Home, so Back does not close the dialog.
		 */
		public static void showDialog(final Context context, String title,
				String showValue, final IDialogCallback callback,
				OnKeyListener listener, final int dialogId, final int resId) {
			if (null == callback) {
				throw new RuntimeException("callback is null!");
			}
			dialogFlag = dialogId;

			closeDialog(context);

			DialogInterface.OnClickListener click = new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					callback.processDialog(dialogId, null, which);
				}
			};

			OnDismissListener dismissListener = new DialogInterface.OnDismissListener() {

				@Override
				public void onDismiss(DialogInterface dialog) {
					callback.onDismiss(dialogId);
				}
			};

			Builder builder = new CustomAlertDialog.Builder(context).setTitle(
					title).setMessage(showValue);
			builder.setPositiveButton(context.getResources().getString(resId),
					click);
			Dialog dialog = builder.show();
			dialog.setOnKeyListener(listener == null ? new OnKeyListener() {
				@Override
				public boolean onKey(DialogInterface dialog, int keyCode,
						KeyEvent event) {
					// 不处理软（硬）按键
					if (KeyEvent.KEYCODE_HOME == keyCode) {
						return false;
					}

					return true;

				}
			} : listener);

			dialog.setOnDismissListener(dismissListener);
			dialog.setCanceledOnTouchOutside(true);
			dialogMap.put(context.toString(), dialog);

		}

		/**
		 * Wraps a caller-built view. A button is added only for a non-null, non-empty label, so
		 * passing null for both gives a dialog with no buttons. The positive click passes
		 * dialogView back so the callback can inspect its contents. The caller's key listener is
		 * installed only when non-null; otherwise default key handling stays. The shown dialog is
		 * returned.
		 */
		public static CustomAlertDialog showDialog(final Context context, String title,
				final View dialogView, final IDialogCallback callback,
				OnKeyListener onKeyListener, final int dialogId, final String positive,
				final String negative) {
			if (null == callback) {
				throw new RuntimeException("callback is null!");
			}
			dialogFlag = dialogId;
			closeDialog(context);
			DialogInterface.OnClickListener plistener = new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					callback.processDialog(dialogId, dialogView, which);
				}
			};
			DialogInterface.OnClickListener nlistener = new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					callback.onDismiss(dialogId);
				}
			};
			DialogInterface.OnDismissListener dismissListener = new DialogInterface.OnDismissListener() {
				@Override
				public void onDismiss(DialogInterface dialog) {
					callback.onDismiss(dialogId);
				}
			};

			Builder builder = new CustomAlertDialog.Builder(context).setTitle(title)
					.setView(dialogView);
			if (positive != null && !""
					.equals(positive))
				builder.setPositiveButton(positive, plistener);
			if (negative != null && !""
					.equals(negative))
				builder.setNegativeButton(negative, nlistener);
			CustomAlertDialog alertDialog = builder.show();
			Dialog dialog = alertDialog;
			if (onKeyListener != null) {
				dialog.setOnKeyListener(onKeyListener);
			}
			dialog.setCanceledOnTouchOutside(true);
			dialog.setOnDismissListener(dismissListener);
			dialogMap.put(context.toString(), dialog);
			return alertDialog;
		}

		/**
		 * View-based single-button variant. No key listener is installed, so Back keeps its
		 * default behaviour, and the positive click passes dialogView back to the callback.
		 */
		public static void showDialog(final Context context, String title,
				final View dialogView, final IDialogCallback callback,
				final int dialogId, final int resId) {
			if (null == callback) {
				throw new RuntimeException("callback is null!");
			}
			dialogFlag = dialogId;
			closeDialog(context);
			DialogInterface.OnClickListener click = new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					callback.processDialog(dialogId, dialogView, which);
				}
			};

			OnDismissListener dismissListener = new DialogInterface.OnDismissListener() {
				@Override
				public void onDismiss(DialogInterface dialog) {
					callback.onDismiss(dialogId);
				}
			};

			Builder builder = new CustomAlertDialog.Builder(context).setTitle(title)
					.setView(dialogView);
			builder.setPositiveButton(context.getResources().getString(resId),
					click);
			Dialog dialog = builder.show();
			// 按点外面区域关闭
			dialog.setCanceledOnTouchOutside(true);
			dialog.setOnDismissListener(dismissListener);
			dialogMap.put(context.toString(), dialog);
		}

		public static void showProgressDialog(Context context, String title, String msg,
				IDialogCallback callback, int dialogId) {
			// These convenience overloads fill in a 60-second timeout, actionFlag 0, and no
			// Handler or key listener unless one is given.
			showProgressDialog(context, title, msg, callback, null, dialogId, 60, null);
		}

		public static void showProgressDialog(Context context, String title, String msg,
				IDialogCallback callback, OnKeyListener onKeyListener, int dialogId) {
			showProgressDialog(context, title, msg, callback, onKeyListener, dialogId, 60, null);
		}

		public static void showProgressDialog(Context context, String title, String msg,
				IDialogCallback callback, OnKeyListener onKeyListener,
				int dialogId, Handler handler) {
			showProgressDialog(context, title, msg, callback, onKeyListener, dialogId, 60, handler);
		}

		public static void showProgressDialog(Context context, String title, String msg,
				IDialogCallback callback, int dialogId, Handler handler) {
			showProgressDialog(context, title, msg, callback, null, dialogId, 60, handler);
		}

		// 可指定进度条超时时间（秒）
		public static void showProgressDialog(Context context, String title, String msg,
				IDialogCallback callback, OnKeyListener onKeyListener,
				int dialogId, int timeOut, Handler handler) {
			showProgressDialog(context, title, msg, callback,
					onKeyListener, dialogId, timeOut, handler, 0);
		}

		/**
		 * Builds the progress dialog, then the timeout Handler and Timer, then closes the old
		 * stored dialog and installs the listeners, and finally stores and shows the new dialog.
		 * This overload does not touch dialogFlag, though closeDialog may still reset it to 0. The
		 * callback may be null.
		 */
		public static void showProgressDialog(Context context, String title, String msg,
				final IDialogCallback callback, OnKeyListener listener,
				final int dialogId, int timeOut, final Handler handler, final int actionFlag) {
			// A new Timer, with its own thread, is created on every call, even when timeOut is 0
			// or negative and nothing is scheduled; the dismiss listener cancels it.
			final Timer timer = new Timer();
			final CustomProgressDialog pd = new CustomProgressDialog(context);
			pd.setMessage(msg);
			pd.setTitle(title);
			// 按点外面区域关闭dialog
			pd.setCanceledOnTouchOutside(true);
			final Context context1 = context;

			// The no-argument Handler binds to the calling thread's Looper, so this must run on a
			// thread that has one. Timer callbacks are posted here, so the dismissal happens on
			// that thread and not on the Timer thread.
			final Handler mHandler = new Handler() {
				@Override
				public void handleMessage(Message msg) {
					super.handleMessage(msg);
					switch (msg.what) {
						case LOGIC_SERVICE_TIMEOUT:
							if (pd != null && pd.isShowing()) {
								// A BaseActivity that is finishing keeps its dialog undismissed
								// here, but the caller's handler is still notified below.
								if (context1 instanceof BaseActivity) {
									if (!((BaseActivity) context1).isFinishing()) {
										pd.dismiss();
									}
								} else {
									pd.dismiss();
								}
							}
							if (handler != null) {
								// The message's what is LOGIC_SERVICE_TIMEOUT. arg1 is actionFlag
								// when it is positive, else DEFAULT_FLAG_CODE, and arg2 is always
								// DEFAULT_FLAG_CODE. Example: actionFlag 5 gives arg1 5 and arg2
								// 0; actionFlag -3 gives arg1 0.
								Message msgUI = handler.obtainMessage(LOGIC_SERVICE_TIMEOUT,
										(actionFlag > 0 ? actionFlag : DEFAULT_FLAG_CODE),
										DEFAULT_FLAG_CODE);
								handler.sendMessage(msgUI);
							}
							break;
						default:
							break;
					}
				}
			};

			// The delay is timeOut seconds times 1000 in int arithmetic, so 60 gives 60000 ms;
			// values above 2147483 overflow the multiplication.
			if (timeOut > 0) {
				timer.schedule(new TimerTask() {
					public void run() {
						// 通知超时
						Message message = Message.obtain();
						message.what = LOGIC_SERVICE_TIMEOUT;
						mHandler.sendMessage(message);
					}
				}, timeOut * 1000);
			}

			OnDismissListener dismissListener = new DialogInterface.OnDismissListener() {
				@Override
				public void onDismiss(DialogInterface dialog) {
					// Cancelling removes a pending timeout and ends the timer thread, so a dialog
					// closed before the deadline never sends the timeout message.
					if (timer != null) {
						timer.cancel();
					}

					if (null != callback) {
						callback.onDismiss(dialogId);
					}
				}
			};

			// Runs after the new dialog is built but before it is stored, so the entry it removes
			// and dismisses is the previous dialog.
			closeDialog(context);

			// Default key handling: Back dismisses the dialog, which runs the dismiss listener and
			// cancels the timer; other keys are left unconsumed.
			pd.setOnKeyListener(listener == null ? new OnKeyListener() {
				@Override
				public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
					boolean isFilter = false;
					if (KeyEvent.KEYCODE_BACK == keyCode) {
						dialog.dismiss();
						isFilter = true;
					}

					return isFilter;
				}
			} : listener);

			pd.setOnDismissListener(dismissListener);
			pd.setCanceledOnTouchOutside(true);
			dialogMap.put(context.toString(), pd);
			// Any exception from show() is swallowed, and the map entry and any scheduled timeout
			// stay in place.
			try {
				pd.show();
			} catch (Exception e) {
				// 关闭错误提示
			}
		}

		/**
		 * Same flow as the overload above, with canClose choosing whether the framework may cancel
		 * the dialog.
		 */
		public static void showProgressDialog(Context context, String title,
				String msg, final IDialogCallback callback,
				OnKeyListener listener, final int dialogId, int timeOut,
				final Handler handler, final int actionFlag,
				boolean canClose) {
			final Timer timer = new Timer();
			final CustomProgressDialog pd = new CustomProgressDialog(context);
			pd.setMessage(msg);
			pd.setTitle(title);
			pd.setCanceledOnTouchOutside(true);
			final Context context1 = context;

			final Handler mHandler = new Handler() {
				@Override
				public void handleMessage(Message msg) {
					super.handleMessage(msg);
					switch (msg.what) {
					case LOGIC_SERVICE_TIMEOUT:
						if (pd != null && pd.isShowing()) {

							if (context1 instanceof BaseActivity) {
								if (!((BaseActivity) context1).isFinishing())
									pd.dismiss();
							} else {
								pd.dismiss();
							}

						}
						if (handler != null) {
							Message msgUI = handler
									.obtainMessage(
											LOGIC_SERVICE_TIMEOUT,
											(actionFlag > 0 ? actionFlag
													: DEFAULT_FLAG_CODE),
											DEFAULT_FLAG_CODE);
							handler.sendMessage(msgUI);
						}
						break;
					default:
						break;
					}
				}
			};

			if (timeOut > 0) {
				timer.schedule(new TimerTask() {
					public void run() {

						Message message = Message.obtain();
						message.what = LOGIC_SERVICE_TIMEOUT;
						mHandler.sendMessage(message);
					}
				}, timeOut * 1000);
			}

			OnDismissListener dismissListener = new DialogInterface.OnDismissListener() {
				@Override
				public void onDismiss(DialogInterface dialog) {
					if (timer != null) {
						timer.cancel();
					}

					if (null != callback) {
						callback.onDismiss(dialogId);
					}

				}
			};

			closeDialog(context);

			pd.setOnKeyListener(listener == null ? new OnKeyListener() {
				@Override
				public boolean onKey(DialogInterface dialog, int keyCode,
						KeyEvent event) {
					boolean isFilter = false;
					if (KeyEvent.KEYCODE_BACK == keyCode) {
						dialog.dismiss();
						isFilter = true;
					}

					return isFilter;

				}
			} : listener);

			pd.setOnDismissListener(dismissListener);

			// closeable
			if (!canClose) {
				// Non-cancelable stops the framework from closing the dialog on Back or on a touch
				// outside. The default key listener still dismisses on Back by itself, so only a
				// caller's listener can block Back entirely.
				pd.setCancelable(false);
			} else {
				// 按点外面区域关闭dialog
				pd.setCanceledOnTouchOutside(true);
			}

			dialogMap.put(context.toString(), pd);
			// Unlike the overload above, an exception from show() propagates to the caller.
			pd.show();
		}

		/**
		 * 关闭dialog
		 */
		public static void closeDialog(Context context) {
			// Removes the entry first, then dismisses the dialog only if it has a window and is
			// showing. The flag goes back to 0 only in that case, so clearing the entry of a
			// hidden dialog keeps the current flag.
			String className = context.toString();
			if (dialogMap.containsKey(className) == true) {
				Dialog dialog = dialogMap.get(className);
				dialogMap.remove(className);

				if (dialog != null && dialog.getWindow() != null
						&& dialog.isShowing() == true) {
					dialog.dismiss();
					setDialogFlag(0);
				}
			}
		}

		/**
		 * Plain holder that pairs a button id with its label text.
		 */
		public static class DialogButton {
			public int mButtonId = 0;
			public String mButtonValue = null;

			public DialogButton(int buttonId, String buttonValue) {
				this.mButtonId = buttonId;
				this.mButtonValue = buttonValue;
			}
		}

		/**
		 * Returns null for a null context without changing any state. Otherwise it stores
		 * dialogCode in the outer sDialogCode, not in dialogFlag, and closes the stored dialog. It
		 * then shows a progress dialog with no listeners or timeout, which stays until closeDialog
		 * or another dismissal.
		 */
		public static CustomAlertDialog showProcessDialog(Context context, String title, String msg, int dialogCode) {
			if (context == null) {
				return null;
			}
			sDialogCode = dialogCode;
			closeDialog(context);
			final CustomProgressDialog pd = new CustomProgressDialog(context);
			pd.setMessage(msg);
			pd.setTitle(title);
			dialogMap.put(context.toString(), pd);
			pd.show();
			return pd;
		}

	}
}
