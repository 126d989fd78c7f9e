package jdev;

import static org.junit.Assert.assertEquals;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.lang.reflect.Field;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.talrano.core.Host;
import org.talrano.core.HostRunner;

/**
 * The three slips mended in the game code.
 */
@RunWith(HostRunner.class)
public class GameSlipsTest {
	private Host host;

	@After
	public void finish() {
		host.finish();
	}

	private CatDisp launch() throws Exception {
		host = Host.start(new PrintStream(new ByteArrayOutputStream(), true));
		host.pickDialog("Game");
		final Field f = CatMID.class.getDeclaredField("disp");
		f.setAccessible(true);
		return (CatDisp) f.get(null);
	}

	@Test
	public void formatReplacesArgumentsAndKeepsOtherText() throws Exception {
		final CatDisp disp = launch();
		assertEquals("地图Town读取失败", disp.format("地图%0读取失败", new String[] { "Town" }));
		assertEquals("a%b: 50%", disp.format("a%%b: %1%%", new String[] { "x", "50" }));
		assertEquals("#x", disp.format("%#x", new String[0]));
	}
}
