/*
 * Checks that the busy animation's frames are cut from one image sheet into 31 frames of 32 by 32
 * pixels. It also checks that the component advances them either by startAnimation and
 * stopAnimation or by BEGIN_REFRESH and END_REFRESH events. Ticks are counted by overriding
 * repaint, so each repaint call counts as one frame.
 */
package galdadex;

import static org.junit.Assert.*;

import java.awt.Image;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Test;

import images.SImagesAndIcons;
import support.Support;
import tordetro.SRefreshEvent;

/** J20: busy animation. */
public class SAnimatedComponentTest {

	@Test
	public void j20_framesAreCutFromTheSheetAndRunByCallOrRefreshEvent() throws Exception {
		Image[] frames = SImagesAndIcons.getBusyAnimationImages(null);
		assertEquals(31, frames.length);
		assertEquals(32, frames[0].getWidth(null));
		assertEquals(32, frames[0].getHeight(null));

		AtomicInteger ticks = new AtomicInteger();
		SAnimatedComponent a = Support.onEdt(() -> new SAnimatedComponent() {
			@Override
			public void repaint() { ticks.incrementAndGet(); }
		});
		assertEquals(31, a.getImages().length);
		Support.onEdt(() -> a.startAnimation());
		// Three ticks show the timer runs; after stopping, an unchanged count over a 300 ms pause
		// shows it really stopped.
		Support.waitFor("frames by call", () -> ticks.get() >= 3, 5000);
		Support.onEdt(() -> a.stopAnimation());
		int n = ticks.get();
		Thread.sleep(300);
		assertEquals(n, ticks.get());

		Support.onEdt(() -> a.dispatchRefreshEvent(new SRefreshEvent(this, SRefreshEvent.BEGIN_REFRESH)));
		// The refresh events must start and stop the animation just as the direct calls do,
		// counted from where the previous count ended.
		Support.waitFor("frames by refresh event", () -> ticks.get() >= n + 3, 5000);
		Support.onEdt(() -> a.dispatchRefreshEvent(new SRefreshEvent(this, SRefreshEvent.END_REFRESH)));
		int m = ticks.get();
		Thread.sleep(300);
		assertEquals(m, ticks.get());
	}
}
