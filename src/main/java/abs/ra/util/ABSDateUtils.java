package abs.ra.util;

import java.time.Instant;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.ZoneOffset;

/**
 * Dates are stored in the database as longs: milliseconds since the epoch, in the device's time
 * zone; a date alone is stored as the start of its day.
 */
public final class ABSDateUtils {

	private ABSDateUtils() {
	}

	public static LocalDate getLocalDate() {
		return LocalDate.now();
	}

	public static LocalDateTime getLocalDateTime() {
		return LocalDateTime.now();
	}

	public static LocalDateTime getLocalDateTimeUTC() {
		return LocalDateTime.now(ZoneOffset.UTC);
	}

	public static long getLocalDateLong() {
		return fromLocalDateToLong(getLocalDate());
	}

	public static long getLocalDateTimeLong() {
		return fromLocalDateTimeToLong(getLocalDateTime());
	}

	/** The last day a date column can hold, used as "never inactive". */
	public static long getMaxDateLong() {
		return fromLocalDateToLong(LocalDate.of(9999, 12, 31));
	}

	public static long fromLocalDateToLong(LocalDate date) {
		return fromLocalDateTimeToLong(date.atStartOfDay());
	}

	public static long fromLocalDateTimeToLong(LocalDateTime dateTime) {
		return dateTime.atZone(ZoneId.systemDefault()).toInstant().toEpochMilli();
	}

	public static LocalDate fromLongToLocalDate(long value) {
		return fromLongToLocalDateTime(value).toLocalDate();
	}

	public static LocalDateTime fromLongToLocalDateTime(long value) {
		return LocalDateTime.ofInstant(Instant.ofEpochMilli(value), ZoneId.systemDefault());
	}
}
