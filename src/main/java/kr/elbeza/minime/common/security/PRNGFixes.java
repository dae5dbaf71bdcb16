package kr.elbeza.minime.common.security;

/**
 * Fixes for the SecureRandom flaw of Android 4.1 to 4.3 (API 16-18), whose default PRNG was not
 * seeded properly. The app needs API 21 or later (see the manifest), where the platform's
 * SecureRandom is sound, so there is nothing to patch.
 */
public final class PRNGFixes {

	private PRNGFixes() {
	}

	public static void apply() {
	}
}
