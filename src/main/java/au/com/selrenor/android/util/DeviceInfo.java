/*
 * Gathers device facts: Google Pay readiness, carrier and device names, an installation id and
 * whether a package is installed. Carrier name, device name and installation id are computed on
 * first use and kept in static fields for the rest of the process. The installation id is also
 * stored in a file in app storage; it is written once from a hashed device id and read back on
 * each later process start.
 */
package au.com.selrenor.android.util;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import au.com.selrenor.android.App;
import au.com.selrenor.android.data.AppSettings;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.wallet.IsReadyToPayRequest;
import com.newrelic.agent.android.instrumentation.Instrumented;
import com.newrelic.agent.android.instrumentation.JSONObjectInstrumentation;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.List;
import java.util.UUID;

import org.json.JSONObject;

@Instrumented
public class DeviceInfo {
	private static String operatorName;
	private static String deviceModel;
	private static String installationId;

	/**
	 * Upper-cases only the first character: "samsung" becomes "Samsung", text that already starts
	 * upper-case is returned as is, and null or "" gives "".
	 */
	private static String capitalize(String text) {
		if(TextUtils.isEmpty(text)) {
			return "";
		}

		char firstChar = text.charAt(0);
		if(Character.isUpperCase(firstChar)) {
			return text;
		}

		return String.valueOf(Character.toUpperCase(firstChar)) + text.substring(1);
	}

	/**
	 * Returns before the answer arrives. The callback stores the result in AppSettings, a failed
	 * task stores false, and an exception while starting the check stores false at once. A null
	 * base request starts no check and leaves the stored value unchanged.
	 */
	public static void checkGooglePayReady(final Activity activity) {
		try {
			GooglePayHelper googlePay = GooglePayHelper.INSTANCE;

			// The call to isReadyToPay is asynchronous and returns a Task. We need to provide an
			// OnCompleteListener to be triggered when the result of the call is known.
			JSONObject isReadyToPayJson = googlePay.getBaseRequest();
			if (isReadyToPayJson != null) {
				Task<Boolean> task = googlePay.getPaymentsClient(activity).isReadyToPay(IsReadyToPayRequest.fromJson(JSONObjectInstrumentation.toString(isReadyToPayJson)));
				task.addOnCompleteListener(new OnCompleteListener<Boolean>() {
					@Override
					public void onComplete(Task<Boolean> task) {
						boolean isReady;
						if(task.isSuccessful()) {
							isReady = task.getResult();
						} else {
							isReady = false;
						}

						AppSettings.getInstance().setGooglePayValid(isReady);
					}
				});
			}

		} catch(Exception e) {
			AppSettings.getInstance().setGooglePayValid(false);
			ErrorLogger.logException(e);
		}
	}

	@SuppressLint("HardwareIds")
	private static String createAndroidId() {
		ContentResolver resolver = App.getInstance().getAppContext().getContentResolver();
		String androidId = Settings.Secure.getString(resolver, Settings.Secure.ANDROID_ID);
		// A fixed prefix is joined to ANDROID_ID, or to a random UUID when ANDROID_ID is empty; in
		// the UUID case each newly written file gets a different value.
		return "Acme:" + ((!TextUtils.isEmpty(androidId))? androidId : UUID.randomUUID().toString());
	}

	public static String getCarrierName() {
		// The SIM operator name is preferred, then the network operator name. Characters other
		// than letters, digits and spaces are stripped, and the result is never null.
		if(operatorName == null) {
			TelephonyManager telManager = (TelephonyManager) App.getInstance().getAppContext().getSystemService(Context.TELEPHONY_SERVICE);
			operatorName = telManager.getSimOperatorName();

			if(TextUtils.isEmpty(operatorName)) {
				operatorName = telManager.getNetworkOperatorName();
			}

			// ensure that there will be no NPE from this
			if(TextUtils.isEmpty(operatorName)) {
				operatorName = "";
			}

			operatorName = operatorName.replaceAll("[^a-zA-Z0-9 ]", "");
		}

		return operatorName;
	}

	public static synchronized String getInstallationId() {
		// An empty cached id triggers another attempt, so a failed read (which yields "") is
		// retried on the next call. An unexpected exception leaves the field as it was, which may
		// be null.
		if(TextUtils.isEmpty(installationId)) {
			File installationFile = new File(App.getInstance().getApplicationContext().getFilesDir(), "INSTALLATION");
			try {
				if(!installationFile.exists()) {
					writeInstallationId(installationFile);
				}

				installationId = readInstallationId(installationFile);
			} catch (Exception e) {
				ErrorLogger.logException(e);
			}
		}

		return installationId;
	}

	public static synchronized String getDeviceName() {
		if(deviceModel == null) {
			String manufacturer = Build.MANUFACTURER;
			String model = Build.MODEL;
			// The check is case-sensitive: manufacturer "samsung" with model "SM-G960F" gives
			// "Samsung SMG960F", while "Google" with "Pixel 5" gives "Google Pixel 5".
			if(model.startsWith(manufacturer)) {
				deviceModel = capitalize(model);
			} else {
				deviceModel = capitalize(manufacturer) + " " + model;
			}

			deviceModel = deviceModel.replaceAll("[^a-zA-Z0-9 ]", "");
		}

		return deviceModel;
	}

	public static boolean isPackageInstalled(final String aPackage) {
		PackageManager pm = App.getInstance().getAppContext().getPackageManager();
		// Scans the full list of installed packages for an exact name match; what the list
		// contains depends on the platform's package visibility rules.
		List<PackageInfo> packs = pm.getInstalledPackages(0);
		if(packs != null) {
			for (int i = 0; i < packs.size(); i++) {
				if (aPackage.equals(packs.get(i).packageName)) {
					return true;
				}
			}
		}

		return false;
	}

	private static String readInstallationId(File installationFile) {
		try (RandomAccessFile f = new RandomAccessFile(installationFile, "r")) {
			// The file is read whole and decoded with the platform default charset.
			byte[] bytes = new byte[(int)f.length()];
			f.readFully(bytes);

			return new String(bytes);
		} catch (IOException e) {
			ErrorLogger.logException(e);
		}

		return "";
	}

	private static void writeInstallationId(File installationFile) {
		try (FileOutputStream out = new FileOutputStream(installationFile)) {
			String id = createAndroidId();

			out.write(Sha1Hasher.sha1(id).getBytes());
		} catch (IOException e) {
			ErrorLogger.logException(e);
			// A partly written file would be read back as the id on every later call.
			installationFile.delete();
		}
	}
}
