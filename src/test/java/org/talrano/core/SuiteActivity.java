/*
 * An activity whose assets hold one MIDlet suite manifest taken from a static text. On first use
 * it writes that text into a temporary zip and opens the zip as the asset path.
 */
package org.talrano.core;

import android.content.res.AssetManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * The activity with a MIDlet suite of a test's own: its manifest is the given text.
 */
public class SuiteActivity extends dragonworld_2010_11_11_16 {
	static String manifest;
	private AssetManager assets;

	@Override
	public AssetManager getAssets() {
		// Built once per activity and reused afterwards, so changing manifest later does not
		// affect an activity that already built its assets.
		if (assets == null) {
			try {
				final File apk = File.createTempFile("suite", ".apk");
				apk.deleteOnExit();
				try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(apk))) {
					// The entry path puts the manifest at META-INF/MANIFEST.MF inside the assets.
					zip.putNextEntry(new ZipEntry("assets/META-INF/MANIFEST.MF"));
					zip.write(manifest.getBytes(StandardCharsets.UTF_8));
					zip.closeEntry();
				}
				// Both calls go through reflection; any I/O or reflection failure stops the
				// activity with an IllegalStateException.
				assets = AssetManager.class.getDeclaredConstructor().newInstance();
				AssetManager.class.getMethod("addAssetPath", String.class).invoke(assets,
						apk.getPath());
			} catch (IOException | ReflectiveOperationException e) {
				throw new IllegalStateException(e);
			}
		}
		return assets;
	}
}
