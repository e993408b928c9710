package com.rallerel.microstep.thirdparty.textcouter;

/**
 * You can set formatters to counter text views to customize text before and after count as well as alter actual counter value.
 */
public interface Formatter {

	/**
	 * Formats actual counter value
	 * 
	 * @param prefix
	 *            Prefix of the text view
	 * @param suffix
	 *            Suffix of the text view
	 * @param value
	 *            Actual count value
	 */
	String format(String prefix, String suffix, float value);
}
