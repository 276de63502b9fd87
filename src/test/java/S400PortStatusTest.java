/*
 * Checks the Port Status window against devices fed straight into the configuration manager, whose
 * shared device tracker the display reads. Each test resets the shared windows, builds a fresh
 * display, feeds Art-Net replies, requests a list update and then polls the list models until the
 * expected rows appear.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import java.awt.Color;
import java.awt.Container;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.event.ListDataEvent;
import javax.swing.event.ListDataListener;

import org.junit.Before;
import org.junit.Test;

/** Port Status window (job P1), built on the configuration manager's tracker as S400_Tools does. */
public class S400PortStatusTest extends S400TestKit
{
	private S400PortStatusDisplay display;

	@Before
	public void setUp() throws Exception
	{
		reset();
		// The display and the manager share this static tracker, so replies passed through feed()
		// reach the display's lists.
		display = new S400PortStatusDisplay(S400_Configuration_Manager.mDeviceTracker);
	}

	@SuppressWarnings("rawtypes")
	private List<JList> lists()	// FOH, rack, node, super node
	{
		return all(display.getContentPane(), JList.class);
	}

	@SuppressWarnings({ "rawtypes", "unchecked" })
	private static Color colour(JList iList, int iRow, String iText) throws Exception
	{
		// A one-element array lets the event-thread lambda hand back its result; null means no
		// label had that text.
		Color[] found = new Color[1];
		onEdt(() -> {
			Container cell = (Container) iList.getCellRenderer().getListCellRendererComponent(iList,
					iList.getModel().getElementAt(iRow), iRow, false, false);
			for (JLabel l : all(cell, JLabel.class))
				if (l.getText().trim().equals(iText))
					found[0] = l.getForeground();
		});
		return found[0];
	}

	/** P1: live and offline devices with their port status colours; the lists follow new replies. */
	@Test
	public void p1ShowsPortStatusOfLiveAndOfflineDevices() throws Exception
	{
		// Input 0 is universe 5 with status 1 and input 1 is universe 6 with status 2; entry 10 is
		// output 0, universe 40, status 1.
		byte[] foh = port(port(info(0x120D, 0, "FOH-A"), 0, 5, 0, 1), 1, 6, 0, 2);
		feed(port(foh, 10, 40, 0, 1), "127.0.1.1");
		feed(status(3, CURRENT, 1), "127.0.1.1");
		// The first icon button adds an offline FOH placeholder, which makes the second row of the
		// FOH list.
		onEdt(() -> iconButtons(manager.getContentPane()).get(0).doClick());	// offline FOH1
		onEdt(() -> display.Unhide());
		assertNotNull(waitFor(() -> lists().get(0).getModel().getSize() == 2 ? true : null, 2000));

		assertEquals(S400PortStatusDisplay.kColorDarkGreen, colour(lists().get(0), 0, "5"));
		assertEquals(Color.RED, colour(lists().get(0), 0, "6"));
		assertEquals(S400PortStatusDisplay.kColorDarkGreen, colour(lists().get(0), 0, "40"));
		assertEquals(Color.RED, colour(lists().get(0), 1, "FOH1"));

		feed(info(0x020D, 0, "RACK-1"), "127.0.1.2");	// then the main loop asks for an update
		// The main loop is not running here, so the test requests the update itself.
		display.GenerateListUpdate();
		assertNotNull(waitFor(() -> lists().get(1).getModel().getSize() == 1 ? true : null, 2000));
		onEdt(() -> display.setVisible(false));
	}

	/** P1 fault: each update request rebuilt the lists every millisecond from then on. */
	@Test
	public void anUpdateRebuildsTheListsOnce() throws Exception
	{
		feed(info(0x120D, 0, "FOH-A"), "127.0.1.1");
		display.GenerateListUpdate();
		assertNotNull(waitFor(() -> lists().get(0).getModel().getSize() == 1 ? true : null, 2000));
		// This pause lets the first rebuild finish before the listener is attached; afterwards,
		// 300 ms without list events shows that the update ran only once.
		Thread.sleep(100);
		AtomicInteger changes = new AtomicInteger();
		lists().get(0).getModel().addListDataListener(new ListDataListener() {
			public void intervalAdded(ListDataEvent e) { changes.incrementAndGet(); }
			public void intervalRemoved(ListDataEvent e) { changes.incrementAndGet(); }
			public void contentsChanged(ListDataEvent e) { changes.incrementAndGet(); }
		});
		Thread.sleep(300);
		assertEquals(0, changes.get());
	}
}
