package com.telsarix.mobilecommon.Util.Etc;

/**
 * Splits a string at a delimiter one token at a time; rest() gives everything not yet read.
 */
public class StrTok {
	private final String mText;
	private final String mDelim;
	private int mPos = 0;

	public StrTok(String text, String delim) {
		mText = text;
		mDelim = delim;
	}

	/** The next token, or null when all was read. */
	public String next() {
		// A position past the end means exhausted. Text ending in the delimiter still yields a
		// final empty token: "a;" gives "a", then "".
		if (mPos > mText.length()) {
			return null;
		}
		int end = mText.indexOf(mDelim, mPos);
		if (end < 0) {
			end = mText.length();
		}
		String token = mText.substring(mPos, end);
		mPos = end + mDelim.length();
		return token;
	}

	public String rest() {
		if (mPos > mText.length()) {
			return null;
		}
		String token = mText.substring(mPos);
		// Moved past the end so that next and rest both return null from now on.
		mPos = mText.length() + 1;
		return token;
	}
}
