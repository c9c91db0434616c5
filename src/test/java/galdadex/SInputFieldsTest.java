/*
 * Checks the formatted input fields: SFormat picks a formatter class per data type and mode, and
 * typed text that doesn't fit the type is rejected. It also checks that plain text fields change
 * background colour with focus and enabled state. The second test needs a visible frame that can
 * take focus, so it repeats its focus requests while polling.
 */
package galdadex;

import static org.junit.Assert.*;

import java.sql.Timestamp;
import java.util.Date;

import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.text.DateFormatter;
import javax.swing.text.DefaultFormatter;
import javax.swing.text.NumberFormatter;

import org.junit.Test;

import galdadex.text.SFormat;
import support.Support;
import tordetro.SActiveColorManager;

/** J19: input fields. */
public class SInputFieldsTest {

	@Test
	public void j19_theFormatterFollowsTheTypeAndInputIsMasked() throws Exception {
		Support.onEdt(() -> {
			assertTrue(SFormat.getFormatInstanceForValue(SConstants.INTEGER, SFormat.EDIT) instanceof NumberFormatter);
			assertTrue(SFormat.getFormatInstanceForValue(SConstants.TIMESTAMP, SFormat.DISPLAY) instanceof DateFormatter);
			assertTrue(SFormat.getFormatInstanceForValue(SConstants.STRING, SFormat.DEFAULT) instanceof DefaultFormatter);
			// The NULL mode yields no formatter at all.
			assertNull(SFormat.getFormatInstanceForValue(SConstants.INTEGER, SFormat.NULL));

			SFormattedTextField i = new SFormattedTextField(SConstants.INTEGER, 5);
			// Text that doesn't parse as an integer is rejected, and the field keeps its initial
			// value 5.
			i.setText("12a");
			assertEquals("5", i.getText());
			i.setText("-123");
			assertEquals("-123", i.getText());

			SFormattedTextField n = new SFormattedTextField(SConstants.NUMBER, 1.5d);
			// The separator comes from the default locale so the test holds in any locale; a
			// second separator is rejected and the previous text stays.
			char sep = new java.text.DecimalFormatSymbols().getDecimalSeparator();
			n.setText("2" + sep + "25");
			assertEquals("2" + sep + "25", n.getText());
			n.setText("2" + sep + "2" + sep + "5");
			assertEquals("2" + sep + "25", n.getText());

			SFormattedTextField t = new SFormattedTextField(SConstants.TIMESTAMP, new Date(1000));
			// A plain Date handed to a TIMESTAMP field comes back as a Timestamp with the same
			// milliseconds.
			assertEquals(new Timestamp(1000), t.getValue());
			SFormattedTextField u = new SFormattedTextField(SConstants.UNKNOWN);
			// An UNKNOWN field takes its data type from the first value set, here INTEGER from 7.
			u.setValue(7);
			assertEquals(SConstants.INTEGER, u.getDataType());
			assertNotSame("each text field has its own formatter", new SFormattedTextField(SConstants.STRING).getFormatter(),
					new SFormattedTextField(SConstants.STRING).getFormatter());
		});
	}

	@Test
	public void j19_focusColoursFollowEnabledAndActive() throws Exception {
		STextField a = Support.onEdt(() -> new STextField("a"));
		STextField b = Support.onEdt(() -> new STextField("b"));
		Support.onEdt(() -> {
			JFrame f = new JFrame("J19");
			JPanel p = new JPanel();
			p.add(a);
			p.add(b);
			f.add(p);
			f.pack();
			f.setVisible(true);
			f.toFront();
		});
		// The request is repeated inside the poll, because it can be ignored until the frame is
		// active.
		Support.waitFor("focus on a", () -> { a.requestFocusInWindow(); return a.hasFocus(); }, 10000);
		Support.waitFor("a in the active colour", () -> SActiveColorManager.getDefaultActiveColor().equals(a.getBackground()), 5000);
		Support.waitFor("focus on b", () -> { b.requestFocusInWindow(); return b.hasFocus(); }, 10000);
		// Moving focus to b returns a to the enabled colour while b takes the active colour.
		Support.waitFor("a in the enabled colour", () -> SActiveColorManager.getDefaultEnabledColor().equals(a.getBackground()), 5000);
		assertEquals(SActiveColorManager.getDefaultActiveColor(), b.getBackground());
		Support.onEdt(() -> b.setEnabled(false));
		// Disabling b switches it to the disabled colour even though it had focus.
		Support.waitFor("b in the disabled colour", () -> SActiveColorManager.getDefaultDisabledColor().equals(b.getBackground()), 5000);
	}
}
