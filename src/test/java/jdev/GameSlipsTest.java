/*
 * Checks that format puts arguments in for %n markers, turns %% into one percent and drops a
 * percent before any other character.
 */
package jdev;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/**
 * The three slips mended in the game code.
 */
public class GameSlipsTest extends GameDriver {

	@Test
	public void formatReplacesArgumentsAndKeepsOtherText() {
		launch();
		assertEquals("地图Town读取失败", disp.format("地图%0读取失败", new String[] { "Town" }));
		assertEquals("a%b: 50%", disp.format("a%%b: %1%%", new String[] { "x", "50" }));
		assertEquals("#x", disp.format("%#x", new String[0]));
	}
}
