/*
 * Shows a feedback form with name, e-mail, message, attachment and device-info sections, and the
 * launching intent can hide any of them through boolean extras. Attachments live twice: in the
 * attachments list and as preview rows in a flex layout. Both are saved in the instance state and
 * rebuilt in onCreate. Once device info has been collected, a background task formats it into the
 * info text. The send menu item starts another background task that builds a FeedbackReport from
 * the inputs, the attachments, a logcat dump and the info text, then passes it to a
 * FeedbackSender.
 */
package cz.obrirel.feedback;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Parcelable;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.google.android.flexbox.FlexboxLayout;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.lang.ref.WeakReference;
import java.util.ArrayList;

import root.feedback.DeviceInfo;
import root.feedback.DimensionIds;
import root.feedback.DrawableRes;
import root.feedback.FeedbackLogger;
import root.feedback.FeedbackReport;
import root.feedback.FeedbackResultHandler;
import root.feedback.FeedbackSender;
import root.feedback.IdRes;
import root.feedback.StringRes;
import root.feedback.MenuIds;
import root.feedback.LayoutRes;
import root.attachment.Attachment;
import root.attachment.LogAttachment;
import root.uitools.FeedbackUiTools;
import root.permission.Permissions;

@SuppressWarnings("WeakerAccess")
public final class FeedbackFormActivity extends AppCompatActivity implements DeviceInfo.DeviceInfoCallback, View.OnClickListener {

	/**
	 * Bundle keys for the typed texts and the attachment list; onCreate reads the same keys that
	 * onSaveInstanceState writes.
	 */
	private static final String STATE_NAME = "STATE_NAME";
	private static final String STATE_MAIL = "STATE_MAIL";
	private static final String STATE_MESSAGE = "STATE_MESSAGE";
	private static final String STATE_ATTACHMENTS = "STATE_ATTACHMENTS";

	public EditText nameInput;
	public EditText mailInput;
	public EditText messageInput;
	public TextView infoText;
	/**
	 * Holds Attachment instances typed as Parcelable so the list can go straight into a Bundle;
	 * readers cast entries back to Attachment, and each entry should have a matching preview row.
	 */
	public final ArrayList<Parcelable> attachments = new ArrayList<Parcelable>();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(LayoutRes.feedback_form_activity);
		Toolbar toolbar = (Toolbar) findViewById(IdRes.toolbar_feedback_form_activity);
		if(toolbar != null)
			setSupportActionBar(toolbar);
		setTitle(StringRes.feedback_your_opinion);
		infoText = (TextView) findViewById(IdRes.info_feedback_form_activity);

		ActionBar actionBar = getSupportActionBar();
		if (actionBar != null) {
			actionBar.setDisplayHomeAsUpEnabled(true);
			actionBar.setDisplayShowHomeEnabled(true);
			actionBar.setHomeButtonEnabled(true);
		}

		Intent intent = getIntent();
		// Each missing section extra defaults to true, so an intent with no extras shows all four
		// sections.
		boolean showEmail = intent.getBooleanExtra("ARG_EMAIL", true);
		setSectionVisible(findViewById(IdRes.email_section_feedback_form_activity), showEmail);
		boolean showMessage = intent.getBooleanExtra("ARG_MESSAGE", true);
		setSectionVisible(findViewById(IdRes.message_section_feedback_form_activity), showMessage);
		boolean showImages = intent.getBooleanExtra("ARG_IMAGES", true);
		setSectionVisible(findViewById(IdRes.images_section_feedback_form_activity), showImages);
		if (showImages)
			findViewById(IdRes.add_image_feedback_form_activity).setOnClickListener(this);
		boolean showInfo = intent.getBooleanExtra("ARG_INFO", true);
		setSectionVisible(findViewById(IdRes.info_section_feedback_form_activity), showInfo);
		// Device info is collected only when its section is shown, and the info label gets its
		// click listener only from the completion callback.
		if (showInfo)
			DeviceInfo.collectAsync(this, this);

		nameInput = (EditText) findViewById(IdRes.name_input_feedback_form_activity);
		mailInput = (EditText) findViewById(IdRes.mail_input_feedback_form_activity);
		messageInput = (EditText) findViewById(IdRes.message_input_feedback_form_activity);

		// Restoring runs after the inputs are found, and the loop below then makes one row per
		// restored attachment; on a fresh start the list is empty and no rows are made.
		if (savedInstanceState != null) {
			nameInput.setText(savedInstanceState.getString(STATE_NAME));
			mailInput.setText(savedInstanceState.getString(STATE_MAIL));
			messageInput.setText(savedInstanceState.getString(STATE_MESSAGE));
			ArrayList<Parcelable> restoredAttachments = savedInstanceState.getParcelableArrayList(STATE_ATTACHMENTS);
			if (restoredAttachments != null && !restoredAttachments.isEmpty())
				attachments.addAll(restoredAttachments);
		}
		for (Parcelable attachment : attachments) {
			addAttachmentView((Attachment) attachment);
		}
	}

	/**
	 * Adds one preview row for an attachment. The row is inflated without attaching and added at
	 * the end. The delete button's tag holds the row and the row's tag its attachment, so onClick
	 * removes both.
	 */
	public final void addAttachmentView(final Attachment attachment) {
		final FlexboxLayout imagesLayout = (FlexboxLayout) findViewById(IdRes.images_feedback_form_activity);

		// The same pixel size is used for width and height, so Glide loads a square,
		// center-cropped preview.
		final int imageSize = getResources().getDimensionPixelSize(DimensionIds.image_attachment_size);
		ViewGroup imageLayout = (ViewGroup) LayoutInflater.from(this).inflate(LayoutRes.image_attachment, imagesLayout, false);
		ImageView preview = (ImageView) imageLayout.findViewById(IdRes.image);
		TextView name = (TextView) imageLayout.findViewById(IdRes.name);
		ImageButton delete = (ImageButton) imageLayout.findViewById(IdRes.delete);

		String source = attachment.getUri();
		// The photo placeholder shows while loading, and the file placeholder replaces any source
		// that fails to load, such as a non-image file.
		Glide.with(this).load(source).apply(new RequestOptions().centerCrop().placeholder(DrawableRes.bm_photo)
						.override(imageSize, imageSize).error(DrawableRes.bm_file_placeholder)).into(preview);
		delete.setOnClickListener(this);
		delete.setTag(imageLayout);
		imageLayout.setTag(attachment);
		name.setText(attachment.getName());
		// Padding is given in raw pixels, not dp.
		imageLayout.setPadding(10, 10, 10, 10);
		imagesLayout.addView(imageLayout);
	}

	@Override
	@SuppressWarnings("deprecation")
	public void onClick(View viewClicked) {
		// One listener serves the add button, the info label and every delete button; any other
		// view is treated as a delete button, whose tag must be its row.
		if (viewClicked.getId() == IdRes.add_image_feedback_form_activity) {
			if (Permissions.isGranted(this)) {
				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				View currentFocus = getCurrentFocus();
				// With no focused view, a new unattached View is used; its window token is null,
				// so the hide call has no window to act on.
				if (currentFocus == null) currentFocus = new View(this);
				imm.hideSoftInputFromWindow(currentFocus.getWindowToken(), 0);

				FeedbackUiTools.openAttachmentPicker(this, false);
			} else {
				// Without the permission only the request is made, and the picker opens on a later
				// tap once Permissions.isGranted passes.
				Permissions.request(this);
			}
		} else if (viewClicked.getId() == IdRes.info_label_feedback_form_activity) {
			TextView textView = (TextView) viewClicked;
			Resources resources = getResources();
			Resources.Theme theme = getTheme();
			Drawable drawable;
			// The label toggles the info text, with ic_expand shown at the end while collapsed and
			// ic_expand_up while expanded.
			if (infoText.getVisibility() == View.VISIBLE) {
				drawable = resources.getDrawable(DrawableRes.ic_expand, theme);
				infoText.setVisibility(View.GONE);
			} else {
				drawable = resources.getDrawable(DrawableRes.ic_expand_up, theme);
				infoText.setVisibility(View.VISIBLE);
			}
			textView.setCompoundDrawablesWithIntrinsicBounds(null, null, drawable, null);
		} else {
			FlexboxLayout imagesLayout = (FlexboxLayout) findViewById(IdRes.images_feedback_form_activity);
			// The row's tag is the attachment object that was added to the list, so it is removed
			// from the list by equality.
			View row = (View) viewClicked.getTag();
			imagesLayout.removeView(row);
			attachments.remove(row.getTag());
		}
	}

	/**
	 * GONE rather than INVISIBLE, so a hidden section takes no layout space.
	 */
	public final void setSectionVisible(View section, boolean visible) {
		section.setVisibility(visible ? View.VISIBLE : View.GONE);
	}

	@Override
	public void onInfoCollected() {
		(new LoadDeviceInfoTask(infoText)).execute();
		// The label becomes clickable only once collection has finished.
		findViewById(IdRes.info_label_feedback_form_activity).setOnClickListener(this);
	}

	/**
	 * Formats the static DeviceInfo fields into label and value blocks off the main thread and
	 * sets them on the info text. The view is held weakly so the task does not keep a finished
	 * activity's views alive; if the view is gone, the result is dropped.
	 */
	public static class LoadDeviceInfoTask extends AsyncTask<Void, Void, String> {

		public WeakReference<TextView> viewRef;

		public LoadDeviceInfoTask(TextView textView) {
			viewRef = new WeakReference<TextView>(textView);
		}

		@Override
		public String doInBackground(Void... params) {
			StringBuilder builder = new StringBuilder();
			// A task cancelled before it runs returns an empty string, and onPostExecute would
			// still set that on the view.
			if (!isCancelled()) {
				appendField("appPackage", DeviceInfo.packageName, builder);
				appendField("appVersion", DeviceInfo.appVersion, builder);
				appendField("lastUpdate", DeviceInfo.buildInfo, builder);
				appendField("manufacturer", DeviceInfo.manufacturer, builder);
				appendField("model", DeviceInfo.model, builder);
				appendField("systemName", DeviceInfo.osCodename, builder);
				appendField("systemVersion", DeviceInfo.osVersion + " " + DeviceInfo.sdkVersion, builder);
				appendField("serialNumber", DeviceInfo.serial, builder);
				appendField("deviceId", DeviceInfo.androidId, builder);
				appendField("carrierName", DeviceInfo.networkOperatorName, builder);
				appendField("carrierISOCountryCode", DeviceInfo.simCountryIso, builder);
				appendField("carrierNetworkCountryCode", DeviceInfo.networkCountryIso, builder);
				appendField("imei", DeviceInfo.deviceId, builder);
				appendField("simCount", DeviceInfo.phoneCount, builder);
				appendField("isConnectedViaWiFi", DeviceInfo.isWifiConnected, builder);
				appendField("macAddress", DeviceInfo.macAddress, builder);
				appendField("isConnectedViaCellular", DeviceInfo.isMobileDataConnected, builder);
				appendField("canConnectViaCellular", DeviceInfo.hasMobileNetwork, builder);
				appendField("locale", DeviceInfo.countryIso3, builder);
				appendField("currentLanguage", DeviceInfo.language, builder);
				appendField("currentTimeZone", DeviceInfo.timeZoneOffsetHours, builder);
				appendField("currentTimeZoneName", DeviceInfo.timeZoneName, builder);
				appendField("currentCountry", DeviceInfo.country, builder);
				appendField("currentCurrency", DeviceInfo.currencyName, builder);
				appendField("currentCurrencySymbol", DeviceInfo.currencySymbol, builder);
				appendField("decimalSeparator", DeviceInfo.decimalSeparator, builder);
				appendField("processorArchitecture", DeviceInfo.osArch, builder);
				appendField("processorsNumber", DeviceInfo.cpuCount, builder);
				appendField("physicalMemory", DeviceInfo.totalMemory, builder);
				appendField("totalSpace", DeviceInfo.totalStorage, builder);
				appendField("freeSpace", DeviceInfo.availableStorage, builder);
				appendField("usedSpace", DeviceInfo.usedStorage, builder);
				// The external lines are added only when external total or free space differs from
				// the internal values; when both report the same numbers, all three external lines
				// are left out.
				if (!DeviceInfo.totalStorage.equals(DeviceInfo.externalTotalStorage)
						|| !DeviceInfo.availableStorage.equals(DeviceInfo.externalAvailableStorage)) {
					appendField("totalSpaceExternal", DeviceInfo.externalTotalStorage, builder);
					appendField("freeSpaceExternal", DeviceInfo.externalAvailableStorage, builder);
					appendField("usedSpaceExternal", DeviceInfo.externalUsedStorage, builder);
				}
				appendField("bootTime", DeviceInfo.bootTimeMillis, builder);
				appendField("level", DeviceInfo.batteryLevel, builder);
				appendField("state", DeviceInfo.batteryStatus, builder);
				appendField("voltage", DeviceInfo.batteryVoltage, builder);
				appendField("temperature", DeviceInfo.batteryTemperature, builder);
				appendField("health", DeviceInfo.batteryHealth, builder);
				appendField("orientation", DeviceInfo.orientationName, builder);
				appendField("sizeClass", DeviceInfo.screenLayout, builder);
				appendField("width", DeviceInfo.screenWidthPixels, builder);
				appendField("height", DeviceInfo.screenHeightPixels, builder);
				appendField("density", DeviceInfo.densityDpi, builder);
				appendField("inches", DeviceInfo.screenDiagonalInches, builder);
				appendField("refreshRate", DeviceInfo.refreshRate, builder);
				appendField("scale", DeviceInfo.batteryScale, builder);
				appendField("brightness", DeviceInfo.screenBrightness, builder);
				appendField("isAccelerometerAvailable", DeviceInfo.hasAccelerometer, builder);
				appendField("isGyroAvailable", DeviceInfo.hasGyroscope, builder);
				appendField("isMagnetometerAvailable", DeviceInfo.hasCompass, builder);
				appendField("isBarometerAvailable", DeviceInfo.hasBarometer, builder);
			}
			return builder.toString();
		}

		@Override
		public void onPostExecute(String deviceInfo) {
			super.onPostExecute(deviceInfo);
			TextView view = viewRef.get();
			if (view != null)
				view.setText(deviceInfo);
		}

		/**
		 * Each field becomes the label, " : ", the value and a blank line. A null value becomes an
		 * empty string, and any "<br />" in a value becomes a newline. For example, label model
		 * with a null value appends "model : " followed by two newlines.
		 */
		public final void appendField(String label, Object value, StringBuilder builder) {
			builder.append(label).append(" : ");
			String string = "";
			if (value != null)
				string = value.toString().replace("<br />", "\n");
			builder.append(string).append("\n\n");
		}
	}

	@SuppressWarnings("deprecation")
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {

			// result of the picker opened from the add image button
			case 32766:
				if (resultCode == Activity.RESULT_OK) {
					// Only the first attachment of the result is used. attachmentsFromResult must return
					// at least one element or this throws.
					Attachment attachment = FeedbackUiTools.attachmentsFromResult(this, data)[0];
					// Both the row and the list entry are added, so that delete and saved state
					// stay in step.
					addAttachmentView(attachment);
					attachments.add(attachment);
				}
				break;
			default:
				break;
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		getMenuInflater().inflate(MenuIds.menu_feedback_form_activity, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// The superclass runs first, but its result is returned only for items not handled here.
		boolean consumed = super.onOptionsItemSelected(item);
		int itemId = item.getItemId();
		if (itemId == android.R.id.home) {
			finish();
			return true;
		} else if (itemId == IdRes.send_feedback_form_activity) {
			// The progress view is shown before the task starts, and the activity itself is passed
			// as the task's argument.
			findViewById(IdRes.progress_send_feedback_form_activity).setVisibility(View.VISIBLE);
			(new SendFeedbackTask()).execute(this);
			return true;
		} else {
			return consumed;
		}
	}

	/**
	 * Builds and sends the report on a background thread, handing the task and the activity to the
	 * FeedbackResultHandler.
	 */
	public static class SendFeedbackTask extends AsyncTask<FeedbackFormActivity, Void, Void> {

		@Override
		public Void doInBackground(FeedbackFormActivity... params) {
			FeedbackFormActivity activity = params[0];
			if (!isCancelled()) {
				FeedbackReport report = buildReport(activity);
				FeedbackResultHandler handler = new FeedbackResultHandler(this, activity);
				new FeedbackSender(handler, activity).sendFeedback(report);
			}
			return null;
		}
	}

	/**
	 * Reads the form inputs on the caller's thread, which is the send task's background thread.
	 * The device and diagnostic logs are file paths returned by getLog and getInfo, and each of
	 * those writes a private file first.
	 */
	public static FeedbackReport buildReport(FeedbackFormActivity activity) {
		ArrayList<Attachment> attachments = new ArrayList<Attachment>();
		for (Parcelable p : activity.attachments)
			attachments.add((Attachment) p);
		FeedbackReport report = new FeedbackReport();
		report.userEmail = activity.mailInput.getText().toString();
		report.userName = activity.nameInput.getText().toString();
		String version = null;
		try {
			PackageInfo packageInfo = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0);
			// The version is the name followed by the code in parentheses; name 1.2 with code 12
			// gives "1.2(12)". If the package lookup fails, the version stays null.
			version = packageInfo.versionName + "(" + packageInfo.versionCode + ")";
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		report.appVersion = version;
		// Null when the launching intent has no SERVICE_ID extra.
		report.appId = activity.getIntent().getStringExtra("SERVICE_ID");
		report.description = activity.messageInput.getText().toString();
		report.screenshots = attachments;
		report.consoleLog = new LogAttachment(FeedbackLogger.getConsoleLog());
		// Both file-based logs pass a path plus true, while the console log passes
		// FeedbackLogger's content through the one-argument constructor.
		report.deviceLog = new LogAttachment(activity.getLog(), true);
		report.userId = findAndroidId(activity);
		report.diagnosticLog = new LogAttachment(activity.getInfo(), true);
		return report;
	}

	static String findAndroidId(Context context) {
		return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
	}

	private String getLog() {
		StringBuilder log = new StringBuilder();
		try {
			// The -d flag makes logcat print the current buffer and exit instead of following it.
			Process logcatReader = Runtime.getRuntime().exec("logcat -d");
			BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(logcatReader.getInputStream()));
			String line;
			int maxLines = 1000;
			// At most 1000 lines are kept. The count is checked after readLine, so the 1001st line
			// is read and dropped, and lines past the first 1000 in the buffer are lost.
			while ((line = bufferedReader.readLine()) != null && (maxLines-- > 0)) {
				log.append(line).append("\n");
			}
			bufferedReader.close();
			logcatReader.destroy();
		} catch (IOException e) {
			e.printStackTrace();
		}
		String logData = log.toString();
		try {
			// Overwrites the private file applog. Write failures are ignored and the path is
			// returned anyway, so the file may hold an older dump or not exist.
			OutputStreamWriter outputStreamWriter = new OutputStreamWriter(openFileOutput("applog", Context.MODE_PRIVATE));
			outputStreamWriter.append(logData);
			outputStreamWriter.close();
		} catch (NullPointerException | IOException e) {
		}
		return (new File(getFilesDir().getAbsolutePath(), "applog")).getAbsolutePath();
	}

	private String getInfo() {
		try {
			// Saves whatever the info text shows at send time; if formatting has not finished,
			// that is whatever the view held before.
			OutputStreamWriter outputStreamWriter = new OutputStreamWriter(openFileOutput("deviceInfo", Context.MODE_PRIVATE));
			outputStreamWriter.write(infoText.getText().toString());
			outputStreamWriter.close();
		} catch (NullPointerException | IOException e) {
			e.toString();
		}
		return (new File(getFilesDir().getAbsolutePath(), "deviceInfo")).getAbsolutePath();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putString(STATE_NAME, nameInput.getText().toString());
		outState.putString(STATE_MAIL, mailInput.getText().toString());
		outState.putString(STATE_MESSAGE, messageInput.getText().toString());
		// The list is stored as is; onCreate adds it back and rebuilds one row per entry.
		outState.putParcelableArrayList(STATE_ATTACHMENTS, attachments);
	}


}
