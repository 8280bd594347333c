/*
 * Base activity that the app's screens extend. It adds each instance to AppManager, installs a
 * CrashHandler, and offers a loading dialog, snackbars, preference access and runtime permission
 * checks. Between onStart and onStop it registers seven receivers, each guarded by
 * PUSH_PERMISSION, that turn push intents into alert dialogs. The confirm buttons on those dialogs
 * open the notice, login, agreement, order detail, payment, order list or review screens. The
 * accept, arrive, confirm and pay-complete dialogs share the alertDialog field, so a newer push of
 * those kinds replaces the one on screen. Much of the routing compares against class names
 * returned by Utils.getCurrentActivityName, so renaming OrderDetailRunning, PostPaid or
 * OrderDetailReview means updating those string literals too.
 */
package com.taltanix.daijia.consumer.wy007client.view;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.os.Parcelable;
import android.support.design.widget.Snackbar;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewCompat;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.taltanix.daijia.consumer.wy007client.R;
import com.taltanix.daijia.consumer.wy007client.adapter.AppManager;
import com.taltanix.daijia.consumer.wy007client.app.Api;
import com.taltanix.daijia.consumer.wy007client.app.App;
import com.taltanix.daijia.consumer.wy007client.app.Application;
import com.taltanix.daijia.consumer.wy007client.data.ShenBuOrder;
import com.taltanix.daijia.consumer.wy007client.snackbar.SnackBar;
import com.taltanix.daijia.consumer.wy007client.utils.CrashHandler;
import com.taltanix.daijia.consumer.wy007client.utils.ToastUtil;
import com.taltanix.daijia.consumer.wy007client.utils.Utils;
import com.taltanix.daijia.consumer.wy007client.viewInterface.BaseViewInterface;
import com.taltanix.daijia.consumer.wy007client.widget.ProgressHUD;
import com.google.gson.Gson;
import com.google.gson.JsonElement;

public class BaseActivity extends FragmentActivity implements BaseViewInterface,
	    SnackBar.OnMessageClickListener {

	/**
	 * Push action names; each receiver's IntentFilter matches one of these exactly, so senders
	 * must use the same strings, and the ".view.activity" segment is part of the action text only,
	 * not a class path.
	 */
	public static final String NEW_NOTICE_ARRIVED = "com" +
			".taltanix.daijia.consumer.wy007client.view" +
			".activity.NEW_NOTICE_ARRIVED";
	public static final String NEW_ACTIVITY_ARRIVED = "com" +
			".taltanix.daijia.consumer.wy007client.view" +
			".activity.NEW_ACTIVITY_ARRIVED";
	public static final String ORDER_ACCEPT = "com" +
			".taltanix.daijia.consumer.wy007client.view" +
			".activity.ORDER_ACCEPT";
	public static final String ORDER_ARRIVE = "com" +
			".taltanix.daijia.consumer.wy007client.view" +
			".activity.ORDER_ARRIVE";
	public static final String ORDER_CONFIRM = "com" +
			".taltanix.daijia.consumer.wy007client.view" +
			".activity.ORDER_CONFIRM";
	public static final String ORDER_CANCEL = "com" +
			".taltanix.daijia.consumer.wy007client.view" +
			".activity.ORDER_CANCEL";
	public static final String ORDER_FINISHED = "com" +
			".taltanix.daijia.consumer.wy007client.view" +
			".activity.ORDER_FINISHED";
	/** Signature permission a sender must hold for the pushes above. */
	public static final String PUSH_PERMISSION = "com" +
			".taltanix.daijia.consumer.wy007client.permission.PUSH";
	/**
	 * Set in onCreate from Application.getContext(), so it is usable from onCreate onward.
	 */
	protected Application mApp;
	/**
	 * The receiver fields are replaced with new instances on every onStart, and onStop unregisters
	 * whatever these fields hold, so they must still point at the instances registered by the
	 * latest onStart.
	 */
	protected NewNoticeBroadcastReceiver	newNoticeReceiver;
	protected NewActivityBroadcastReceiver	newActivityReceiver;
	protected OrderAcceptBroadcastReceiver	orderAcceptReceiver;
	protected OrderArriveBroadcastReceiver	orderArriveReceiver;
	protected OrderConfirmBroadcastReceiver orderConfirmBroadcastReceiver;
	protected OrderCancelBroadcastReceiver	orderCancelBroadcastReceiver;
	protected OrderPayCompleteReceiver		orderPayCompleteReceiver;
	/**
	 * Created lazily by the first showLoading call and reused after that.
	 */
	ProgressHUD								dialog;
	/**
	 * Holds the most recent snackbar from snackBarShow so onMessageClick can clear and hide it.
	 */
	SnackBar								snackBar;
	/**
	 * Last order dialog shown by the accept, arrive, confirm or pay-complete receivers; each of
	 * them dismisses it before showing a new one.
	 */
	AlertDialog								alertDialog;
	String									message		= "";
	/**
	 * Filled only by a successful findOne response, with the order type added afterwards.
	 */
	private ShenBuOrder						mOrder;

	/**
	 * Passes this activity as the click listener, so a tap on the snackbar reaches onMessageClick;
	 * the 2000 is cast because withDuration takes a short, and it fits well under the short limit
	 * of 32767.
	 */
	public void snackBarShow(String message) {
		snackBar = new SnackBar.Builder(this).withOnClickListener(
		        this).withMessage(message).withStyle(SnackBar.Style.DEFAULT)
		        .withBackgroundColorId(R.color.sb__snack_bkgnd).withDuration(
		                (short) 2000).show();
	}

	@TargetApi(Build.VERSION_CODES.LOLLIPOP)
	protected void setStateBar() {
		// Only on Lollipop and above: the status bar is made translucent and the first child of
		// the content view is set to fit system windows, so its content is padded below the status
		// bar instead of being drawn under it. Call this after setContentView; before that the
		// child is null and only the flag is applied.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			getWindow().addFlags(
			        WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
			View mChildView = ((ViewGroup) findViewById(
			        android.R.id.content)).getChildAt(0);
			if (mChildView != null) {
				ViewCompat.setFitsSystemWindows(mChildView, true);
			}
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Paired with removeActivity in onDestroy, so AppManager tracks only activities that have
		// not been destroyed.
		AppManager.getAppManager().addActivity(this);
		mApp = (Application) Application.getContext();
		// The handler instance is not kept, so only what its constructor does takes effect; this
		// runs again for every activity created.
		new CrashHandler(mApp);
	}

	@Override
	protected void onStart() {
		super.onStart();
		// With a null scheduler, onReceive runs on the main thread, which is why the receivers can
		// build and show dialogs directly. Registering in onStart means only started activities
		// react to pushes.
		newNoticeReceiver = new NewNoticeBroadcastReceiver();
		IntentFilter filter = new IntentFilter(NEW_NOTICE_ARRIVED);
		// The permission argument makes the system deliver only broadcasts from senders that hold
		// PUSH_PERMISSION.
		registerReceiver(newNoticeReceiver, filter, PUSH_PERMISSION, null);
		newActivityReceiver = new NewActivityBroadcastReceiver();
		IntentFilter filter1 = new IntentFilter(NEW_ACTIVITY_ARRIVED);
		registerReceiver(newActivityReceiver, filter1, PUSH_PERMISSION, null);
		orderAcceptReceiver = new OrderAcceptBroadcastReceiver();
		IntentFilter filter2 = new IntentFilter(ORDER_ACCEPT);
		registerReceiver(orderAcceptReceiver, filter2, PUSH_PERMISSION, null);
		orderArriveReceiver = new OrderArriveBroadcastReceiver();
		IntentFilter filter3 = new IntentFilter(ORDER_ARRIVE);
		registerReceiver(orderArriveReceiver, filter3, PUSH_PERMISSION, null);
		orderConfirmBroadcastReceiver = new OrderConfirmBroadcastReceiver();
		IntentFilter filter4 = new IntentFilter(ORDER_CONFIRM);
		registerReceiver(orderConfirmBroadcastReceiver, filter4,
		        PUSH_PERMISSION, null);
		orderCancelBroadcastReceiver = new OrderCancelBroadcastReceiver();
		IntentFilter filter5 = new IntentFilter(ORDER_CANCEL);
		registerReceiver(orderCancelBroadcastReceiver, filter5,
		        PUSH_PERMISSION, null);
		orderPayCompleteReceiver = new OrderPayCompleteReceiver();
		IntentFilter filter6 = new IntentFilter(ORDER_FINISHED);
		registerReceiver(orderPayCompleteReceiver, filter6,
		        PUSH_PERMISSION, null);
	}

	/**
	 * Maps the order type to its lookup endpoint: 0, 1, 2 and 3 each pick a different service
	 * path, and any other value makes no request. For example, type 2 uses the findByOrderId path
	 * and passes 2 on, so the parsed order is stamped with type 2.
	 */
	private void findOnOrder(long orderId, int type) {
		if (type == 0) {
			findOne("http://api.example/api/daijia/findOne?", orderId, type);
		} else if (type == 1) {
			findOne("http://api.example/api/zhuanche/findOne?", orderId,
			        type);
		} else if (type == 2) {
			findOne("http://api.example/api/freight/findByOrderId?",
			        orderId, type);
		} else if (type == 3) {
			findOne("http://api.example/api/errand/v2/orders/findOne?",
			        orderId, type);
		}
	}

	/**
	 * Shows the loading dialog, then asks Api for the order at urlHost. On success the JSON is
	 * parsed into mOrder and given the type the caller passed, because the type is not read from
	 * the response.
	 */
	private void findOne(String urlHost, long orderId, final int type) {
		showLoading(this);
		Api.getInstance().findOne(urlHost, orderId,
		        new Api.ApiCallbackJson1() {
			        @Override
			        public void doSuccess(JsonElement data) {
				        Gson gson = new Gson();
				        mOrder = gson.fromJson(data, ShenBuOrder.class);
				        // If the response is missing type data, this setType is the only place it
				        // is set.
				        mOrder.setType(type);
			        }

			        @Override
			        public void doError(String err) {
				        Message msg = new Message();
				        msg.what = 15;
				        msg.obj = err;
			        }

			        @Override
			        public void connErr() {
				        Message msg = new Message();
				        msg.what = 15;
				        msg.obj = getResources().getString(R.string.conn_error);
			        }
		        });
	}

	/**
	 * Private-mode preference file read by the notice and activity receivers for the "login" and
	 * "isAgreed" flags; the permission check below uses App.me()'s preferences instead, not this
	 * file.
	 */
	public SharedPreferences getMyPreferences() {
		return getSharedPreferences("em", MODE_PRIVATE);
	}

	/**
	 * Returns an editor that has not been committed; callers must call apply or commit themselves,
	 * which is why the lint warning is suppressed.
	 */
	@SuppressLint("CommitPrefEdits")
	public SharedPreferences.Editor getPreferencesEditor() {
		return getMyPreferences().edit();
	}

	@Override
	public void showLoading(Context context) {
		// Nothing is shown while the activity is finishing, so no dialog is attached to a window
		// that is being torn down.
		if (isFinishing()) {
		} else {
			// The first call creates the HUD with the please-wait text and the given context;
			// later calls only re-show that same instance, so context matters only on the first
			// call.
			if (dialog == null)
				dialog = ProgressHUD.show(context,
				        getResources().getString(R.string.please_wait), false,
				        true, null);
			else if (!dialog.isShowing()) dialog.show();
		}
	}

	@Override
	public void hideLoading(Context context) {
		// Does nothing if showLoading never ran; a showing dialog is left alone while the activity
		// is finishing, otherwise it is dismissed. The context argument is not used.
		if (null == dialog) return;
		if (dialog.isShowing()) if (isFinishing()) {
		} else dialog.dismiss();
	}

	@Override
	public void showMessage(Context context, String msg) {
		ToastUtil.showMessage(context, msg);
	}

	@Override
	public void finishActivity() {
		this.finish();
	}

	@Override
	public void onMessageClick(Parcelable token) {
		// The token is ignored; any tap just clears and hides the latest snackbar.
		if (null != snackBar) {
			snackBar.clear();
			snackBar.hide();
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
		// Mirrors onStart one for one. unregisterReceiver throws IllegalArgumentException for a
		// receiver that is not registered, so a subclass overriding onStart without calling super
		// would fail here.
		unregisterReceiver(newNoticeReceiver);
		unregisterReceiver(newActivityReceiver);
		unregisterReceiver(orderAcceptReceiver);
		unregisterReceiver(orderArriveReceiver);
		unregisterReceiver(orderConfirmBroadcastReceiver);
		unregisterReceiver(orderCancelBroadcastReceiver);
		unregisterReceiver(orderPayCompleteReceiver);
	}

	@Override
	protected void onDestroy() {
		// Removed before super.onDestroy so AppManager stops referencing this activity as it is
		// torn down.
		AppManager.getAppManager().removeActivity(this);
		super.onDestroy();
	}

	/**
	 * Its single View parameter fits the android:onClick layout attribute, so layouts can bind a
	 * back button to it directly.
	 */
	public void backAction(View view) {
		finish();
	}

	/**
	 * If every permission is already granted, callback.perAccept runs at once. Otherwise a
	 * rationale snackbar, the system request dialog or a settings snackbar is shown; grants that
	 * come later are delivered through onRequestPermissionsResult, not through the callback.
	 */
	@TargetApi(Build.VERSION_CODES.M)
	protected void myCheckPermission(final String[] permissions,
	                                 String shouldShowStr, String refuseStr,
	                                 final int requestCode, View rootView,
	                                 PermissionCallback callback) {
		// An empty permissions array skips the loop, leaves canNext true and calls the callback,
		// so permissions[0] below is only reached with at least one element.
		int[] permissionInt = new int[permissions.length];
		boolean canNext = true;
		for (int i = 0; i < permissions.length; i++) {
			permissionInt[i] = ContextCompat.checkSelfPermission(this,
			        permissions[i]);
			// Combines the checks with AND: for two permissions where only the second is denied,
			// canNext becomes false and the request path is taken.
			canNext &= permissionInt[i] == PackageManager.PERMISSION_GRANTED;
		}
		if (canNext) {
			callback.perAccept();
		} else {
			// Only the first permission decides whether a rationale is shown, though the request
			// below covers the whole array.
			boolean shouldShow = ActivityCompat
			        .shouldShowRequestPermissionRationale(this, permissions[0]);
			Log.e("shouldShow", "" + shouldShow);
			if (shouldShow) {
				// The snackbar's action asks again for all permissions with the same requestCode,
				// so the subclass's result handler sees the same code.
				Snackbar.make(rootView, shouldShowStr, Snackbar.LENGTH_LONG)
				        .setAction(R.string.ensure, new View.OnClickListener() {
					        @Override
					        public void onClick(View view) {
						        ActivityCompat.requestPermissions(
						                BaseActivity.this, permissions,
						                requestCode);
					        }
				        }).show();
			} else {
				// The flag key includes the request code, so each code keeps its own flag; for
				// requestCode 100 the key is "notFirstLocPer100".
				SharedPreferences preferences = App.me().getSharedPreferences();
				SharedPreferences.Editor editor = preferences.edit();
				// the first request goes straight to the system dialog,
				// later refusals point the user to the app settings page
				boolean notFirstShow = preferences.getBoolean(
				        "notFirstLocPer" + requestCode, false);
				if (notFirstShow) {
					// Reached when a request has already been made for this code and no rationale
					// is offered; the action opens the system details screen for this app, where
					// the permission can be granted by hand.
					Snackbar.make(rootView, refuseStr, Snackbar.LENGTH_LONG)
					        .setAction(R.string.ensure,
					                new View.OnClickListener() {
						        @Override
						        public void onClick(View view) {
							        PackageManager packageManager =
							                getPackageManager();
							        String packageName = "";
							        try {
								        PackageInfo packageInfo = packageManager
								                .getPackageInfo(
								                        getPackageName(), 0);
								        packageName = packageInfo.packageName;
							        } catch (PackageManager
							                .NameNotFoundException e) {
								        e.printStackTrace();
							        }
							        // The details-settings action takes a URI of the form
							        // "package:<name>" to choose which app's page it opens.
							        Uri packageURI = Uri.parse("package:"
							                + packageName);
							        Intent intent = new Intent(
							                "android.settings.APPLICATION_DETAILS_SETTINGS",
							                packageURI);
							        startActivity(intent);
						        }
					        }).show();
				} else {
					// Calls the platform Activity.requestPermissions, an API 23 method, which the
					// TargetApi annotation on this method covers.
					requestPermissions(permissions, requestCode);
					// Set right after the first request, so the next refusal without a rationale
					// goes to the settings branch instead of the system dialog.
					editor.putBoolean("notFirstLocPer" + requestCode, true);
					editor.apply();
				}
			}
		}
	}

	/**
	 * Invoked only synchronously from myCheckPermission, when every requested permission is
	 * already granted.
	 */
	public interface PermissionCallback {
		void perAccept();
	}

	/**
	 * Shows the pushed title and message. On confirm: if "isAgreed" is false the agreement screen
	 * opens; if agreed but not logged in, login opens; otherwise MessageNotifiActionActivity opens
	 * with "message" set to true.
	 */
	class NewNoticeBroadcastReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			String title = intent.getStringExtra("title");
			// This local shadows the message field; the field is not changed.
			String message = intent.getStringExtra("message");
			AlertDialog.Builder builder = new AlertDialog.Builder(
			        BaseActivity.this);
			builder.setTitle(title);
			builder.setMessage(message);
			builder.setPositiveButton(getResources().getString(R.string.ensure),
			        new android.content.DialogInterface.OnClickListener() {
				        @Override
				        public void onClick(DialogInterface dialog, int which) {
					        dialog.dismiss();
					        SharedPreferences sp = getMyPreferences();
					        boolean isLogin = sp.getBoolean("login", false);
					        boolean isAgreed = sp.getBoolean("isAgreed", false);
					        if (isAgreed) {
						        if (isLogin) {
							        Intent intent = new Intent();
							        intent.setClass(BaseActivity.this,
							                        MessageNotifiActionActivity
							                                .class);
							        intent.putExtra("message", true);
							        startActivity(intent);
						        } else {
							        Intent intent = new Intent();
							        intent.setClass(BaseActivity.this,
							                        LoginActivity.class);
							        startActivity(intent);
						        }
					        } else {
						        Intent intent = new Intent(BaseActivity.this,
						                                   AgreementActivity
						                                           .class);
						        startActivity(intent);
					        }
				        }
			        }).show();
		}
	}

	/**
	 * Same flow as the notice receiver, except "message" is set to false, which is the only thing
	 * that tells MessageNotifiActionActivity this came from the activity push rather than a
	 * notice.
	 */
	class NewActivityBroadcastReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			String title = intent.getStringExtra("title");
			String message = intent.getStringExtra("message");
			AlertDialog.Builder builder = new AlertDialog.Builder(
			        BaseActivity.this);
			builder.setTitle(title);
			builder.setMessage(message);
			builder.setPositiveButton(getResources().getString(R.string.ensure),
			        new android.content.DialogInterface.OnClickListener() {
				        @Override
				        public void onClick(DialogInterface dialog, int which) {
					        dialog.dismiss();
					        SharedPreferences sp = getMyPreferences();
					        boolean isLogin = sp.getBoolean("login", false);
					        boolean isAgreed = sp.getBoolean("isAgreed", false);
					        if (isAgreed) {
						        if (isLogin) {
							        Intent intent = new Intent();
							        intent.setClass(BaseActivity.this,
							                        MessageNotifiActionActivity
							                                .class);
							        intent.putExtra("message", false);
							        startActivity(intent);
						        } else {
							        Intent intent = new Intent();
							        intent.setClass(BaseActivity.this,
							                        LoginActivity.class);
							        startActivity(intent);
						        }
					        } else {
						        Intent intent = new Intent(BaseActivity.this,
						                                   AgreementActivity
						                                           .class);
						        startActivity(intent);
					        }
				        }
			        }).show();
		}
	}

	/**
	 * Replaces any earlier order dialog with one for the accepted order. On confirm,
	 * OrderDetailRunning opens with the pushed order id and type; if the current screen is already
	 * OrderDetailRunning, this activity finishes first, so the screen reloads for the new order
	 * instead of stacking a second copy.
	 */
	class OrderAcceptBroadcastReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			if (null != alertDialog) alertDialog.dismiss();
			// A missing extra gives order id 0, and the missing type below gives 0, which the
			// detail screen receives unchanged.
			final Long orderID = intent.getLongExtra("orderId", 0);
			String title = intent.getStringExtra("title");
			String message = intent.getStringExtra("message");
			final int type = intent.getIntExtra("orderType", 0);
			AlertDialog.Builder builder = new AlertDialog.Builder(
			        BaseActivity.this);
			builder.setTitle(title);
			builder.setMessage(message);
			builder.setPositiveButton(getResources().getString(R.string.ensure),
			        new android.content.DialogInterface.OnClickListener() {
				        @Override
				        public void onClick(DialogInterface dialog, int which) {
					        dialog.dismiss();
					        if (Utils.getCurrentActivityName(context).equals
					                ("com.taltanix.daijia.consumer.wy007client"
					                         + ".view.OrderDetailRunning")) {
						        Intent intent = new Intent();
						        intent.setClass(BaseActivity.this,
						                        OrderDetailRunning.class);
						        intent.putExtra("orderId", orderID);
						        intent.putExtra("orderType", type);
						        finish();
						        startActivity(intent);
					        } else {
						        Intent intent = new Intent();
						        intent.setClass(BaseActivity.this,
						                        OrderDetailRunning.class);
						        intent.putExtra("orderId", orderID);
						        intent.putExtra("orderType", type);
						        startActivity(intent);
					        }
				        }
			        });
			alertDialog = builder.show();
		}
	}

	/**
	 * Same routing as the accept receiver with the branches written the other way round: this
	 * activity finishes only when the current screen is OrderDetailRunning.
	 */
	class OrderArriveBroadcastReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			if (null != alertDialog) alertDialog.dismiss();
			final Long orderId = intent.getLongExtra("orderId", 0);
			String title = intent.getStringExtra("title");
			String message = intent.getStringExtra("message");
			final int type = intent.getIntExtra("orderType", 0);
			AlertDialog.Builder builder = new AlertDialog.Builder(
			        BaseActivity.this);
			builder.setTitle(title);
			builder.setMessage(message);
			builder.setPositiveButton(getResources().getString(R.string.ensure),
			        new android.content.DialogInterface.OnClickListener() {
				        @Override
				        public void onClick(DialogInterface dialog, int which) {
					        dialog.dismiss();
					        if (!Utils.getCurrentActivityName(context).equals
					                ("com.taltanix.daijia.consumer.wy007client"
					                         + ".view.OrderDetailRunning")) {
						        Intent intent = new Intent();
						        intent.setClass(BaseActivity.this,
						                        OrderDetailRunning.class);
						        intent.putExtra("orderId", orderId);
						        intent.putExtra("orderType", type);
						        startActivity(intent);
					        } else {
						        Intent intent = new Intent();
						        intent.setClass(BaseActivity.this,
						                        OrderDetailRunning.class);
						        intent.putExtra("orderId", orderId);
						        intent.putExtra("orderType", type);
						        finish();
						        startActivity(intent);
					        }
				        }
			        });
			alertDialog = builder.show();
		}
	}

	/**
	 * Not cancelable, so the user must press one of the two buttons. Confirm opens PostPaid unless
	 * it is already the current screen; both buttons finish this activity when the current screen
	 * is OrderDetailRunning. For example, on OrderDetailRunning, confirm starts PostPaid and then
	 * finishes.
	 */
	class OrderConfirmBroadcastReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			if (null != alertDialog) alertDialog.dismiss();
			String title = intent.getStringExtra("title");
			String message = intent.getStringExtra("message");
			final long orderId = intent.getLongExtra("orderId", 0);
			final int orderType = intent.getIntExtra("orderType", 0);
			AlertDialog.Builder builder = new AlertDialog.Builder(
			        BaseActivity.this);
			builder.setTitle(title);
			builder.setMessage(message);
			builder.setCancelable(false);
			builder.setPositiveButton(getResources().getString(R.string.ensure),
			        new android.content.DialogInterface.OnClickListener() {
				        @Override
				        public void onClick(DialogInterface dialog, int which) {
					        dialog.dismiss();
					        // Read once before startActivity, so the OrderDetailRunning check
					        // below reflects the screen from before PostPaid was opened.
					        String name = Utils.getCurrentActivityName(context);
					        if (!name.equals
					                ("com.taltanix.daijia.consumer.wy007client"
					                         + ".view.PostPaid")) {
						        Intent intent = new Intent(context,
						                                   PostPaid.class);
						        intent.putExtra("orderId", orderId);
						        intent.putExtra("orderType", orderType);
						        startActivity(intent);
					        }
					        if (name.equals
					                ("com.taltanix.daijia.consumer.wy007client"
					                         + ".view.OrderDetailRunning")) {
						        finish();
					        }
				        }
			        });
			builder.setNegativeButton(getResources().getString(R.string
					                                                   .cancel),
			        new DialogInterface.OnClickListener() {
				        @Override
				        public void onClick(DialogInterface dialogInterface,
				                            int i) {
					        dialogInterface.dismiss();
					        if (Utils.getCurrentActivityName(context).equals
					                ("com.taltanix.daijia.consumer.wy007client"
					                         + ".view.OrderDetailRunning")) {
						        finish();
					        }
				        }
			        });
			alertDialog = builder.show();
		}
	}

	/**
	 * Unlike the other order receivers, this one does not dismiss or store into alertDialog, so
	 * its dialog can appear on top of an earlier order dialog.
	 */
	class OrderCancelBroadcastReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			String title = intent.getStringExtra("title");
			String message = intent.getStringExtra("message");
			final String serviceType = intent.getStringExtra("serviceType");
			AlertDialog.Builder builder = new AlertDialog.Builder(
			        BaseActivity.this);
			builder.setTitle(title);
			builder.setMessage(message);
			builder.setCancelable(false);
			builder.setPositiveButton(getResources().getString(R.string.ensure),
			        new android.content.DialogInterface.OnClickListener() {
				        @Override
				        public void onClick(DialogInterface dialog, int which) {
					        dialog.dismiss();
					        // Captured before any activity is started, so the check at the end
					        // sees the screen shown when the button was pressed.
					        String name = Utils.getCurrentActivityName(context);
					        // The choice uses the type of this activity, not the reported name: an
					        // order list already open is refreshed in place; from any other screen
					        // a new MyOrderActivity is opened with the pushed serviceType string.
					        if (!(BaseActivity.this instanceof MyOrderActivity)) {
						        Intent intent = new Intent(context, MyOrderActivity.class);
						        intent.putExtra("serviceType", serviceType);
						        startActivity(intent);
					        } else {
						        MyOrderActivity activity = (MyOrderActivity)BaseActivity.this;
						        activity.onRefresh();
					        }
					        if (name.equals("com.taltanix.daijia.consumer.wy007client"
						                        + ".view.OrderDetailRunning")) {
						        finish();
					        }
				        }
			        });
			builder.setNegativeButton(getResources().getString(R.string.cancel),
			        new DialogInterface.OnClickListener() {
				        @Override
				        public void onClick(DialogInterface dialogInterface,
				                            int i) {
					        dialogInterface.dismiss();
				        }
			        });
			// The dialog is not kept, so later order pushes cannot dismiss it.
			builder.show();
		}
	}

	/**
	 * Replaces any earlier order dialog. On confirm, OrderDetailReview opens with the order id and
	 * type unless the current screen is OrderDetailReview or PostPaid, so neither of those screens
	 * gets a review page stacked over it.
	 */
	class OrderPayCompleteReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (null != alertDialog) alertDialog.dismiss();
			// Missing extras give order id 0 and type 0, as in the other order receivers.
			final Long orderId = intent.getLongExtra("orderId", 0);
			String title = intent.getStringExtra("title");
			String message = intent.getStringExtra("message");
			final int type = intent.getIntExtra("orderType", 0);
			AlertDialog.Builder builder = new AlertDialog.Builder(
			        BaseActivity.this);
			builder.setTitle(title);
			builder.setMessage(message);
			builder.setPositiveButton(getResources().getString(R.string.ensure),
			        new android.content.DialogInterface.OnClickListener() {
				        @Override
				        public void onClick(DialogInterface dialog, int which) {
					        dialog.dismiss();
					        String name = Utils.getCurrentActivityName(context);
					        if (!name.equals("com.taltanix.daijia.consumer" +
							                         ".wy007client" +
							                         ".view" +
							                         ".OrderDetailReview")
							        && !name.equals("com.taltanix.daijia" +
									                        ".consumer" +
									                        ".wy007client" +
									                        ".view" +
									                        ".PostPaid")) {
						        Intent intent = new Intent();
						        intent.setClass(BaseActivity.this,
						                        OrderDetailReview.class);
						        intent.putExtra("orderId", orderId);
						        intent.putExtra("orderType", type);
						        startActivity(intent);
					        }
				        }
			        });
			alertDialog = builder.show();
		}
	}
}
