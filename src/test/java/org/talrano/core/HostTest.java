/*
 * Drives the Android host end to end under HostRunner, each test in its own sandbox. A test either
 * calls Host.start for the default suite or startSuite with a manifest text that SuiteActivity
 * packs as the app's assets. It then acts through Host (menu, dialogs, activity pause and resume)
 * and checks the static state of the managers, Robolectric's shadows and the host's printed
 * output. RecordingMIDlet's static call list records the MIDlet side. The @After hook finishes any
 * host that is still running.
 */
package org.talrano.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.Arrays;

import javax.microedition.io.ConnectionNotFoundException;
import javax.microedition.lcdui.Display;

import org.briviro.plugin.device.MIDPDevice;
import org.briviro.plugin.vd.DefaultVirtualDevice;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

/**
 * The Android host: start, launcher, lifecycle, options menu, platform requests, suite
 * attributes, virtual device choice and ads.
 */
@RunWith(HostRunner.class)
public class HostTest {
	private final ByteArrayOutputStream output = new ByteArrayOutputStream();
	/**
	 * The host prints into this buffer, and tests search its text with contains.
	 */
	private final PrintStream out = new PrintStream(output, true);
	private Host host;

	@After
	public void finish() {
		// Skipped when no host was made, when the app already exited (Exit then OK), or when a
		// test cleared host after finishing it itself.
		if (host != null && !host.exited()) {
			host.finish();
		}
	}

	/**
	 * The manifest must be stored before launch, because SuiteActivity reads the static field on
	 * its first getAssets call.
	 */
	private Host startSuite(String manifest) {
		SuiteActivity.manifest = manifest;
		host = Host.prepare(out, SuiteActivity.class);
		host.launch();
		return host;
	}

	/**
	 * Clearing after launch drops the calls that starting the MIDlet made, so each test sees only
	 * the calls its own steps cause.
	 */
	private Host startRecording() {
		startSuite("MIDlet-Vendor: Tester\nMIDlet-1: Rec, , org.talrano.core.RecordingMIDlet\n");
		RecordingMIDlet.calls.clear();
		return host;
	}

	@Test
	public void startShowsTheDeviceFullScreenWithTheServiceBound() {
		host = Host.start(out);
		final int flags = host.activity.getWindow().getAttributes().flags;
		assertTrue((flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
		assertTrue((flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);
		assertTrue(DeviceManager.device instanceof MIDPDevice);
		assertTrue(VirtualDeviceManager.virtualDevice instanceof DefaultVirtualDevice);
		assertTrue(host.activity.findViewById(android.R.id.content).getClass().getName(),
				((android.view.ViewGroup) host.activity.findViewById(android.R.id.content))
						.getChildAt(0) instanceof BriviroView);
		// The default device's virtual screen is 320 wide and 240 high, landscape.
		assertEquals(320, BriviroView.virtualScreen.getWidth());
		assertEquals(240, BriviroView.virtualScreen.getHeight());
		assertTrue(output.toString().contains("BriviroService is connected."));
	}

	@Test
	public void launcherListsTheSuiteInManifestOrderAndStartsThePick() {
		host = Host.start(out);
		final AlertDialog launcher = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Choose a MIDlet", shadowOf(launcher).getTitle());
		// The items come in the default suite's MIDlet-1, MIDlet-2, … order, and nothing is
		// running until one is picked.
		assertEquals(Arrays.asList("Game", "TestMIDlet2", "TestMIDlet4", "TestMIDlet5"),
				Arrays.asList(Arrays.stream(shadowOf(launcher).getItems()).map(String::valueOf)
						.toArray()));
		assertNull(JavaApplicationManager.getInstance().getCurrentMIDlet());
		host.pickDialog("TestMIDlet2");
		assertEquals("org.briviro.test.TestMIDlet2",
				JavaApplicationManager.getInstance().getCurrentMIDlet().midlet.getClass().getName());
	}

	@Test
	public void aSuiteOfOneStartsItAtOnce() {
		startRecording();
		// With a single MIDlet no launcher dialog is built, and its canvas is already current.
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		assertSame(RecordingMIDlet.instance,
				JavaApplicationManager.getInstance().getCurrentMIDlet().midlet);
		assertSame(RecordingMIDlet.instance.canvas, Display.getCurrentDisplayAccess().getCurrent());
	}

	@Test
	public void aSuiteOfNoneShowsItsToast() {
		// The manifest has no MIDlet-n entry, so there is nothing to start and only a toast shows.
		startSuite("MIDlet-Name: Empty\n");
		assertEquals("No MIDlet found in the suite.", ShadowToast.getTextOfLatestToast());
		assertNull(JavaApplicationManager.getInstance().getCurrentMIDlet());
	}

	@Test
	public void anUnknownClassShowsItsToastAndTheAppStaysUp() {
		startSuite("MIDlet-1: Lost, , org.talrano.core.NoSuchMIDlet\n");
		assertEquals("The MIDlet class was not found.", ShadowToast.getTextOfLatestToast());
		// A missing class must not close the activity or exit the host.
		assertFalse(host.activity.isFinishing());
		assertFalse(host.exited());
	}

	@Test
	public void theMIDletFollowsTheActivity() {
		startRecording();
		// Pausing calls pauseApp before the canvas hears hideNotify; resuming reverses the order,
		// showNotify before startApp.
		host.pauseActivity();
		assertEquals(Arrays.asList("pauseApp", "hideNotify"), RecordingMIDlet.calls);
		RecordingMIDlet.calls.clear();
		host.resumeActivity();
		assertEquals(Arrays.asList("showNotify", "startApp"), RecordingMIDlet.calls);
	}

	@Test
	public void aRecreatedActivityTakesOverTheRunningMIDlet() {
		startRecording();
		final View screen = ((ViewGroup) host.activity.findViewById(android.R.id.content)).getChildAt(0);
		host.finish();
		// host is cleared so that @After does not finish the new activity through the old host.
		host = null;
		RecordingMIDlet.calls.clear();
		// SuiteActivity.manifest still holds the recording suite, so the rebuilt activity sees the
		// same suite. It must take over as the proxy, reuse the same screen view and resume the
		// MIDlet instead of restarting it.
		final dragonworld_2010_11_11_16 again = Robolectric.buildActivity(SuiteActivity.class).setup().get();
		assertSame(again, JavaApplicationManager.getInstance().getAndroidActivityProxy());
		assertSame(screen, ((ViewGroup) again.findViewById(android.R.id.content)).getChildAt(0));
		assertEquals(Arrays.asList("showNotify", "startApp"), RecordingMIDlet.calls);
	}

	@Test
	public void theOptionsMenuServesCommandsAboutAndExit() {
		startRecording();
		// The MIDlet's own command comes first, then the host's Exit and About.
		assertEquals(Arrays.asList("Go", "Exit", "About"), host.openMenu());
		host.pickMenu("Go");
		assertEquals(Arrays.asList("command Go"), RecordingMIDlet.calls);

		host.pickMenu("About");
		assertEquals("Briviro runs J2ME MIDlets on Android.",
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());

		RecordingMIDlet.calls.clear();
		// Exit pauses the MIDlet before asking, and Cancel resumes it, so both pairs appear.
		host.pickMenu("Exit");
		assertEquals(Arrays.asList("pauseApp", "hideNotify"), RecordingMIDlet.calls);
		host.pickDialog("Cancel");
		assertEquals(Arrays.asList("pauseApp", "hideNotify", "showNotify", "startApp"),
				RecordingMIDlet.calls);

		RecordingMIDlet.calls.clear();
		host.pickMenu("Exit");
		// Back dismisses the dialog; idle runs the main looper so its cancel handling resumes the
		// MIDlet the same way Cancel does.
		ShadowAlertDialog.getLatestAlertDialog().onBackPressed();
		host.idle();
		assertEquals(Arrays.asList("pauseApp", "hideNotify", "showNotify", "startApp"),
				RecordingMIDlet.calls);

		RecordingMIDlet.calls.clear();
		host.pickMenu("Exit");
		// Only OK goes on to destroyApp, after the pause, and the host then reports that it
		// exited.
		host.pickDialog("OK");
		assertEquals(Arrays.asList("pauseApp", "hideNotify", "destroyApp"), RecordingMIDlet.calls);
		assertTrue(host.exited());
	}

	@Test
	public void platformRequestsOpenTheBrowserOrTheDialler() throws Exception {
		startRecording();
		// An http URL starts ACTION_VIEW with the same data string, and a tel URL starts
		// ACTION_DIAL. Both calls return true.
		assertTrue(RecordingMIDlet.instance.platformRequest("http://example.com/"));
		Intent intent = shadowOf(host.activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, intent.getAction());
		assertEquals("http://example.com/", intent.getDataString());
		assertTrue(RecordingMIDlet.instance.platformRequest("tel:5550100"));
		intent = shadowOf(host.activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_DIAL, intent.getAction());
		try {
			// Any other scheme throws ConnectionNotFoundException carrying the whole request as
			// its message.
			RecordingMIDlet.instance.platformRequest("sms:5550100");
			fail();
		} catch (ConnectionNotFoundException expected) {
			assertEquals("sms:5550100", expected.getMessage());
		}
	}

	@Test
	public void theSuiteServesItsOtherAttributes() {
		startRecording();
		assertEquals("Tester", RecordingMIDlet.instance.getAppProperty("MIDlet-Vendor"));
		// MIDlet-n entries describe the suite's MIDlets and are not served as application
		// properties.
		assertNull(RecordingMIDlet.instance.getAppProperty("MIDlet-1"));
	}

	@Test
	@Config(qualifiers = "w480dp-h800dp-mdpi")
	public void theVirtualDeviceCanBeChosenByResolution() {
		host = Host.prepare(out);
		// The target is set between prepare and launch because the virtual device is chosen during
		// launch. A 480×800 dp screen selects the WVGA device resource.
		VirtualDeviceManager.setTargetVirtualDeviceID(VirtualDeviceManager.ID_BY_RESOLUTION);
		host.launch();
		assertEquals(R.raw.device_wvga, VirtualDeviceManager.currentDeviceID());
		assertTrue(output.toString().contains("VirtualDevice DefaultVirtualDevice created."));
		assertTrue(VirtualDeviceManager.virtualDevice instanceof DefaultVirtualDevice);
	}

	@Test
	@Config(qualifiers = "w720dp-h1280dp-mdpi")
	public void anUnlistedResolutionGetsTheDefaultVirtualDevice() {
		host = Host.prepare(out);
		// A 720×1280 screen matches no listed resolution, so the default device is created
		// instead.
		VirtualDeviceManager.setTargetVirtualDeviceID(VirtualDeviceManager.ID_BY_RESOLUTION);
		host.launch();
		assertTrue(output.toString().contains("Default VirtualDevice created."));
		assertTrue(VirtualDeviceManager.virtualDevice instanceof DefaultVirtualDevice);
	}

	@Test
	public void aFlingReachesTheGestureListeners() {
		host = Host.start(out);
		// A one-element array lets the lambda store the velocity.
		final float[] flung = new float[1];
		VirtualDeviceManager.addSimpleGestureEventListener((e1, e2, vx, vy) -> {
			flung[0] = vx;
			return true;
		});
		final View view = DeviceManager.device.getSurfaceUpdater().getSurfaceView();
		final long t = SystemClock.uptimeMillis();
		// The events are 20 ms apart and move x from 10 to 200 at a fixed y of 100, so the fling's
		// x velocity must be positive, that is, rightwards.
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 100, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, 100, 100, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_UP, 200, 100, 0));
		assertTrue(flung[0] > 0);
	}

	@Test
	public void anAddedAdvertismentIsInitialized() {
		host = Host.start(out);
		assertNotNull(AdvertismentManager.addAdvertisment("NullAdvertisment", true));
		AdvertismentManager.initAdvertisments(host.activity);
		// The failure message prints the whole output so a missing line can be seen.
		host.report();
		assertTrue(output.toString(), output.toString().contains(
				"NullAdvertisment advertisment has initilized."));
	}
}
