package abs.ra.util;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.media.ToneGenerator;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.text.style.ImageSpan;
import android.util.Base64;
import android.view.MenuItem;
import android.view.inputmethod.InputMethodManager;

import org.ksoap2.serialization.SoapObject;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Static helpers shared by the screens, the DB managers and the SOAP readers.
 */
public final class Utils {

	private Utils() {
	}

	public static boolean isEmptyString(String value) {
		return value == null || value.trim().isEmpty();
	}

	public static boolean isEmptyList(Collection<?> list) {
		return list == null || list.isEmpty();
	}

	/** The values joined by commas, as the inside of an SQL "in (...)". */
	public static String getInStatementForList(Collection<?> values) {
		return TextUtils.join(",", values);
	}

	/** As many "?" as values, joined by commas, as the inside of an SQL "in (...)" whose values are bound. */
	public static String getInPlaceholdersForList(Collection<?> values) {
		return TextUtils.join(",", Collections.nCopies(values.size(), "?"));
	}

	/** The arguments bound before an "in (...)", followed by the values of its list. */
	public static String[] getArgumentsEndingWithList(Collection<?> values, String... before) {
		List<String> arguments = new ArrayList<>(Arrays.asList(before));
		values.forEach(value -> arguments.add(String.valueOf(value)));
		return arguments.toArray(new String[0]);
	}

	public static String formatDouble(double value, int decimals) {
		return String.format(Locale.getDefault(), "%." + decimals + "f", value);
	}

	public static double round(double value, int decimals) {
		return BigDecimal.valueOf(value).setScale(decimals, RoundingMode.HALF_UP).doubleValue();
	}

	/** Any fraction of an auto-replacement quantity counts as one more piece. */
	public static long roundUpAutoReplQty(double quantity) {
		return (long) Math.ceil(quantity);
	}

	public static boolean isNumber(String value) {
		return value != null && value.matches("-?\\d+(\\.\\d+)?");
	}

	public static boolean containsJustDigits(String value) {
		return value != null && value.matches("\\d+");
	}

	public static boolean isHexaNumeric(String value) {
		return value != null && value.matches("[0-9A-Fa-f]+");
	}

	public static Date fromLongToDate(long value) {
		return new Date(value);
	}

	public static String formatDateUsingDeviceSettings(Context context, Date date, boolean withTime) {
		String text = DateFormat.getDateFormat(context).format(date);
		return withTime ? text + " " + DateFormat.getTimeFormat(context).format(date) : text;
	}

	/** "9.08.01" gives 90801: major, minor and release, two digits each after the major. */
	public static int getAbssoluteServerVersionNoReleaseOrPatch(String version) {
		String[] parts = version.split("\\.");
		return Integer.parseInt(parts[0]) * 10000 + Integer.parseInt(parts[1]) * 100 + Integer.parseInt(parts[2]);
	}

	/** "9.08.00.29" gives 9080029: the same number with the patch as two more digits. */
	public static int getAbssoluteServerVersionWithPatch(String version) {
		String[] parts = version.split("\\.");
		int patch = parts.length > 3 ? Integer.parseInt(parts[3]) : 0;
		return getAbssoluteServerVersionNoReleaseOrPatch(version) * 100 + patch;
	}

	public static String encodeBase64(byte[] data) {
		return Base64.encodeToString(data, Base64.NO_WRAP);
	}

	public static void showKeyboardForced(Activity activity) {
		InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
	}

	/** A bar shows an action's word beside its icon only when it is wide; as part of the word, the icon shows with it on every bar. */
	public static void showTitleBesideIcon(MenuItem item) {
		Drawable icon = item.getIcon();
		icon.setBounds(0, 0, icon.getIntrinsicWidth(), icon.getIntrinsicHeight());
		SpannableString title = new SpannableString("  " + item.getTitle());
		title.setSpan(new ImageSpan(icon), 0, 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		item.setIcon(null).setTitle(title);
	}

	public static void playScanningSound() {
		new ToneGenerator(AudioManager.STREAM_NOTIFICATION, ToneGenerator.MAX_VOLUME)
				.startTone(ToneGenerator.TONE_PROP_BEEP, 150);
	}

	/** The attribute's text, or null when the element does not carry it. */
	public static String parseStringAttr(SoapObject soapObject, String name) {
		return soapObject.hasAttribute(name) ? soapObject.getAttributeAsString(name) : null;
	}

	/** The attribute's text, or an empty string when the element does not carry it. */
	public static String safelyParseStringAttr(SoapObject soapObject, String name) {
		String value = parseStringAttr(soapObject, name);
		return value == null ? "" : value;
	}

	/** The attribute as a number, or 0 when it is missing or no number. */
	public static long safelyParseLongAttr(SoapObject soapObject, String name) {
		try {
			return Long.parseLong(safelyParseStringAttr(soapObject, name).trim());
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	/** "true" or "1" is true; anything else, a missing attribute too, is false. */
	public static boolean safelyParseBooleanAttr(SoapObject soapObject, String name) {
		String value = safelyParseStringAttr(soapObject, name).trim();
		return "1".equals(value) || "true".equalsIgnoreCase(value);
	}
}
