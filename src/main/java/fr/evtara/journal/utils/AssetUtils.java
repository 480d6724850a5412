package fr.evtara.journal.utils;

import android.content.Context;

import java.io.IOException;
import java.util.Arrays;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * Tells which optional web pages the application's assets bundle: the HTML library
 * (library/index.html) and the entitlement banner (banner/index.html).
 */
@Singleton
public class AssetUtils {

	private final Context _context;

	@Inject
	public AssetUtils(Context context) {
		_context = context;
	}

	public boolean isHtmlLibraryAvailable() {
		return assetExists("library", "index.html");
	}

	public boolean evaluateBannerAvailability() {
		return assetExists("banner", "index.html");
	}

	/**
	 * A directory that cannot be listed counts as not holding the file.
	 */
	private boolean assetExists(String directory, String fileName) {
		try {
			return Arrays.asList(_context.getAssets().list(directory)).contains(fileName);
		} catch (IOException e) {
			return false;
		}
	}
}
