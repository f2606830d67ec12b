/*
 * Builds the feedback form, lets the user fill it in, and sends it. onCreate applies the theme
 * from the intent and resolves its accent colour, sets up the toolbar, and inflates the email,
 * message, screenshot and device-info sections into one container. It also wires the send button
 * to a FeedbackSendTask and starts device-info collection. Attachments and the reportSent flag
 * survive recreation through the saved-state bundle. After a fresh start, the intent's screenshot
 * path becomes the first attachment. onResume reruns the device-info task until a report has been
 * sent, and onDestroy cancels both background tasks.
 */
package cz.obrirel.feedback;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import java.util.ArrayList;

import root.attachment.Attachment;
import root.attachment.FileAttachment;
import root.feedback.AttrRes;
import root.feedback.ColorRes;
import root.feedback.DeviceInfo;
import root.feedback.DrawableRes;
import root.feedback.FeedbackSendTask;
import root.feedback.IdRes;
import root.feedback.StringRes;
import root.feedback.FeedbackLogger;
import root.feedback.LayoutRes;
import root.feedback.StyleRes;
import root.feedbackinfo.CollectDeviceInfoTask;
import root.feedbackinfo.EmailSection;
import root.feedbackinfo.ExpandToggleListener;
import root.feedbackinfo.DeviceInfoSection;
import root.feedbackinfo.MessageSection;
import root.feedbackinfo.ScreenshotSection;
import root.uitools.FeedbackUiTools;

/**
 * Activity, ktera zobrazi vsechny podrizene sekce feedbacku a umozni vyplnit a odeslat.
 * <p>
 * Je zodpovidana za nacteni a ulozeni s editovani polozek.
 *
 * Dale je zodpovidana za aplikaci Themu predaneho v Intentu (vychozi je FeedbackTheme).
 *
 * Pri odeslani kontroluje neprazdnost popisu a vyzve uzivatele k vypniteni.
 */
public class FeedbackActivity extends AppCompatActivity {

	/** Delegate pro odesilani. */
	public AsyncTask<Void, Integer, Void> sendTask;
	/** Odkaz na progress bar behen odesilani. */
	public ProgressBar loadingView;
	/** Flag, jestli se uz odeslal report. */
	public boolean reportSent = false;
	/** Odkaz na odesilaci tlacitko. */
	public Button sendButton;

	/**
	 * All four sections are created in onCreate, and the other callbacks use them without null
	 * checks, so they rely on onCreate having run first.
	 */
	public EmailSection emailSection;
	public MessageSection messageSection;
	public ScreenshotSection attachmentsSection;
	public DeviceInfoSection deviceInfoSection;
	/** Held here: DeviceInfo only keeps a weak reference to it. */
	public DeviceInfo.DeviceInfoCallback deviceInfoCallback;

	/**
	 * Hides the keyboard.
	 */
	public void hideKeyboard() {
		InputMethodManager inputManager = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);
		// The message input's window token is used, so messageSection must already be inflated.
		inputManager.hideSoftInputFromWindow(messageSection.messageInput.getWindowToken(), 0);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Intent intent = this.getIntent();

		// Tema v pripade, ze jde o Intent vytvoreny pro FeedbackActivity.
		int theme = intent.getIntExtra("theme", StyleRes.FeedbackTheme);
		// Toolbar recolouring happens only when toolbar_color is true and toolbar_theme_color is
		// nonzero.
		boolean isToolbarColor = intent.getBooleanExtra("toolbar_color", false);
		int toolbarThemeColor = intent.getIntExtra("toolbar_theme_color", 0);

		// The theme is applied first so that colorAccent below and the inflated layout both come
		// from the requested theme.
		setTheme(theme);

		TypedValue typedValue = new TypedValue();
		Resources.Theme ctxTheme = getTheme();
		ctxTheme.resolveAttribute(AttrRes.colorAccent, typedValue, true);
		// The resolved data is used as the accent colour for the send text, the progress spinner
		// and, when requested, the toolbar background.
		int colorAccent = typedValue.data;

		FeedbackLogger.log(getLocalClassName(), "onCreate");
		setContentView(LayoutRes.activity_feedback);

		// Toolbar
		Toolbar toolbar = (Toolbar) findViewById(IdRes.toolbar);
		toolbar.setTitleTextColor(ContextCompat.getColor(this, ColorRes.feedback_toolbar_title));
		setSupportActionBar(toolbar);
		ActionBar actionBar = getSupportActionBar();
		if (actionBar != null) {
			actionBar.setDisplayHomeAsUpEnabled(true);
			actionBar.setHomeButtonEnabled(true);
		}
		Drawable backIcon = getDrawable(DrawableRes.ic_arrow_back_white_24dp);
		// The back arrow is tinted a fixed grey over the drawable's own colour and replaces the
		// default up indicator.
		backIcon.setColorFilter(Color.parseColor("#FF696969"), PorterDuff.Mode.SRC_ATOP);
		getSupportActionBar().setHomeAsUpIndicator(backIcon);

		// Nastaveni se sekcim.
		ViewGroup container = (ViewGroup) findViewById(IdRes.sections);
		emailSection = new EmailSection();
		emailSection.inflate(this, container);
		messageSection = new MessageSection();
		messageSection.inflate(this, container);
		attachmentsSection = new ScreenshotSection();
		attachmentsSection.inflate(this, container);
		deviceInfoSection = new DeviceInfoSection();
		deviceInfoSection.inflate(this, container);

		sendButton = (Button) findViewById(IdRes.send);
		sendButton.setTextColor(colorAccent);
		loadingView = (ProgressBar) findViewById(IdRes.sendProgress);
		loadingView.getIndeterminateDrawable().setColorFilter(colorAccent, PorterDuff.Mode.SRC_IN);
		sendButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// An empty or null message only shows a toast. Otherwise the button is swapped for
				// the spinner and the task is kept in sendTask, so onDestroy can cancel it.
				if (! TextUtils.isEmpty(messageSection.getMessage())) {
					loadingView.setVisibility(View.VISIBLE);
					sendButton.setVisibility(View.GONE);

					sendTask = new FeedbackSendTask(FeedbackActivity.this);
					sendTask.execute();
				} else {
					Toast.makeText(FeedbackActivity.this, StringRes.feedback_empty, Toast.LENGTH_SHORT).show();
				}
			}
		});

		toolbar.setNavigationOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				onBackPressed();
			}
		});

		// On recreation the saved list replaces the section's attachments in place, and reportSent
		// is restored so onResume won't start collection again. The screenshot extra is read only
		// on a fresh start, which keeps it from being added twice after a rotation.
		if (savedInstanceState != null) {
			ArrayList<Attachment> attachments = savedInstanceState.getParcelableArrayList("attachments");
			attachmentsSection.attachments.clear();
			attachmentsSection.attachments.addAll(attachments);
			reportSent = savedInstanceState.getBoolean("reportSent");
		} else if (getIntent().hasExtra("screenshot_extra")
			&& getIntent().getStringExtra("screenshot_extra") != null) {
			// jestli ma screenshot, tak ho pridam
			attachmentsSection.addAttachment(new FileAttachment(getIntent().getStringExtra
				("screenshot_extra")));
		}
		// The attachment views are redrawn on every path, including when the list is empty.
		attachmentsSection.rebuildAttachments();

		View contentRoot = ((ViewGroup) findViewById(android.R.id.content)).getChildAt(0);
		// Set up touch listener for non-text box views to hide keyboard.
		setupHideKeyboardListeners(contentRoot);

		// fetch device info for feedback log
		DeviceInfo.collectAsync(this, deviceInfoCallback = new DeviceInfo.DeviceInfoCallback() {
			@Override
			public void onInfoCollected() {
				if (deviceInfoSection.reportTask != null) {
					deviceInfoSection.reportTask.cancel(true);
				}
				deviceInfoSection.reportTask = new CollectDeviceInfoTask(deviceInfoSection);
				deviceInfoSection.reportTask.execute();
				deviceInfoSection.labelView.setOnClickListener(new ExpandToggleListener(deviceInfoSection));
			}
		});

		// Jestli je potreba zmenit barvu potrebne tlacitka a pozadi
		if (isToolbarColor) {
			if (toolbarThemeColor != 0) {
				// The toolbar background takes the accent colour, while the title, navigation icon
				// and send text take the supplied colour.
				toolbar.setBackgroundColor(colorAccent);
				toolbar.setTitleTextColor(toolbarThemeColor);
				Drawable navIcon = toolbar.getNavigationIcon();
				if (null != navIcon) {
					navIcon.setColorFilter(toolbarThemeColor, PorterDuff.Mode.SRC_ATOP);
				}
				sendButton.setTextColor(toolbarThemeColor);
			}
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Both tasks are cancelled with interruption so they stop when the activity goes away.
		if (sendTask != null) {
			sendTask.cancel(true);
		}
		if (deviceInfoSection.reportTask != null) {
			deviceInfoSection.reportTask.cancel(true);
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);

		// Only request code 3 with exactly one granted result counts; any other code is logged as
		// false and changes nothing.
		boolean granted = requestCode == 3
			&& grantResults.length == 1
			&& grantResults[0] == PackageManager.PERMISSION_GRANTED;

		FeedbackLogger.log("PermissionManager", "permissionRequestResult PERMISSION_REQUEST_STORAGE " + granted);
		if (granted) {
			attachmentsSection.requestAttachment();
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		FeedbackLogger.log(getLocalClassName(), "onResume");
		// Cancelling first keeps at most one collection task running. After a report is sent,
		// resuming leaves the last result alone.
		if (! reportSent) {
			if (deviceInfoSection.reportTask != null) {
				deviceInfoSection.reportTask.cancel(true);
			}
			deviceInfoSection.reportTask = new CollectDeviceInfoTask(deviceInfoSection);
			deviceInfoSection.reportTask.execute();
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// The same keys are read back in onCreate.
		outState.putParcelableArrayList("attachments", attachmentsSection.attachments);
		outState.putBoolean("reportSent", reportSent);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only request code 32766 with RESULT_OK is handled, and only the first of the returned
		// attachments is added.
		if (requestCode == 32766 && resultCode == RESULT_OK) {
			Attachment[] attachments = FeedbackUiTools.attachmentsFromResult(this, data);
			attachmentsSection.addAttachment(attachments[0]);
		}
	}

	/**
	 * Hides the keyboard when the non-text box views are touched.
	 *
	 * @param view container view
	 */
	public void setupHideKeyboardListeners(View view) {
		// Set up touch listener for non-text box views to hide keyboard.
		if (! (view instanceof EditText)) {
			// Returning false lets the touch carry on to the view's own handling; EditTexts get no
			// listener, so typing into them still works.
			view.setOnTouchListener(new View.OnTouchListener() {
				public boolean onTouch(View v, MotionEvent event) {
					hideKeyboard();
					return false;
				}
			});
		}

		// If a layout container, iterate over children and seed recursion.
		if (view instanceof ViewGroup) {
			// Recursion covers the whole tree, including children of containers that hold
			// EditTexts.
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				View innerView = ((ViewGroup) view).getChildAt(i);
				setupHideKeyboardListeners(innerView);
			}
		}
	}

}
