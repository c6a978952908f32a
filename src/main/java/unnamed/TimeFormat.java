/*
 * Formats elapsed milliseconds as zero-padded clock strings: formatHms gives mm:ss below an hour
 * and hh:mm:ss above, formatMs gives hh:mm. Hours never wrap at 24. The pieces are kept in static
 * fields that both methods overwrite on each call.
 */
package unnamed;

public final class TimeFormat {

	private static String secondsText;
	private static String minutesText;
	private static String hoursText;

	private TimeFormat() {
	}

	public static String formatHms(long elapsedMilliseconds) {
		int seconds = (int) ((elapsedMilliseconds / 1000L) % 60L);
		int minutes = (int) ((elapsedMilliseconds / 60000L) % 60L);
		int hours = (int) ((elapsedMilliseconds / 3600000L) % 24L);
		secondsText = new StringBuffer().append(seconds < 10 ? "0" : "")
				.append(seconds).toString();
		minutesText = new StringBuffer().append(minutes < 10 ? "0" : "")
				.append(minutes).toString();
		if (hours == 0) {
			return new String(new StringBuffer().append(minutesText)
					.append(":").append(secondsText).toString());
		}

		// Hours within the day plus whole days × 24: 90,061,000 ms gives 1 + 24 = 25 and
		// "25:01:01".
		int totalHours = hours + (int) ((elapsedMilliseconds / 3600000L) / 24L)
				* 24;
		hoursText = new StringBuffer().append(totalHours < 10 ? "0" : "")
				.append(totalHours).toString();
		return new String(new StringBuffer().append(hoursText).append(":")
				.append(minutesText).append(":").append(secondsText).toString());
	}

	public static String formatMs(long elapsedMilliseconds) {
		// Seconds are dropped, not rounded: 3,599,999 ms gives "00:59".
		int minutes = (int) ((elapsedMilliseconds / 60000L) % 60L);
		int hours = (int) ((elapsedMilliseconds / 3600000L) % 24L);
		minutesText = new StringBuffer().append(minutes < 10 ? "0" : "")
				.append(minutes).toString();

		int totalHours = hours + (int) ((elapsedMilliseconds / 3600000L) / 24L)
				* 24;
		hoursText = new StringBuffer().append(totalHours < 10 ? "0" : "")
				.append(totalHours).toString();
		return new String(new StringBuffer().append(hoursText).append(":")
				.append(minutesText).toString());
	}
}
