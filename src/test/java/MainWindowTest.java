import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.awt.Color;
import java.awt.Frame;
import java.awt.event.WindowEvent;
import java.net.DatagramSocket;
import java.util.Arrays;

import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** Main window jobs M1-M6, run against the real S400_Tools and its receive loop. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class MainWindowTest
{
	static S400_Tools sTools;

	@BeforeClass
	public static void start() throws Exception
	{
		sTools = S400Peer.program();
	}

	/** The text of the main window's label with this tooltip, " red" added when it shows red. */
	static String label(String iToolTip)
	{
		JLabel l = S400TestKit.component(sTools.getContentPane(), JLabel.class, c -> iToolTip.equals(c.getToolTipText()));
		return l.getText().trim() + (Color.red.equals(l.getForeground()) ? " red" : "");
	}

	/** Waits until the label with this tooltip reads iText. */
	static void expect(String iToolTip, String iText) throws Exception
	{
		S400TestKit.waitFor(() -> S400TestKit.onEdt(() -> label(iToolTip).equals(iText)) ? true : null, 5000);
		SwingUtilities.invokeAndWait(() -> assertEquals(iToolTip, iText, label(iToolTip)));
	}

	/** Clicks source button iSource and answers the "Switch Source" dialog (null: closes it). */
	static void switchSource(int iSource, String iAnswer) throws Exception
	{
		SwingUtilities.invokeLater(() -> S400_Tools.mSrcButton[iSource].doClick());
		JDialog d = S400TestKit.dialog("Switch Source", 10000);
		assertNotNull(d);
		SwingUtilities.invokeAndWait(() -> {
			if (iAnswer == null)
				d.dispatchEvent(new WindowEvent(d, WindowEvent.WINDOW_CLOSING));
			else
				S400TestKit.component(d.getContentPane(), JOptionPane.class, p -> true).setValue(iAnswer);
		});
	}

	/** M1, fault: with its port taken, a receive thread died on its null socket and nobody was told. */
	@Test
	public void m1_takenPortIsReported() throws Exception
	{
		try (DatagramSocket taken = new DatagramSocket(6455))
		{
			Throwable[] died = new Throwable[1];
			SocketThread t = new SocketThread(new Mailbox(), 6455, false);
			t.setUncaughtExceptionHandler((th, e) -> died[0] = e);
			t.start();
			JDialog d = S400TestKit.dialog("Network Error", 5000);
			assertNotNull(d);
			S400TestKit.answer(d, "OK");
			t.join(3000);
			assertNull(died[0]);
		}
	}

	/** M2: Yes broadcasts 0x220D with the new source, No keeps it; a device's 0x220D selects the shown source. */
	@Test
	public void m2_sourceSwitch() throws Exception
	{
		DatagramSocket bc = S400Peer.sBroadcast;
		S400TestKit.drain(bc);
		switchSource(1, "No");
		assertNull(S400TestKit.receive(bc, 0x220D, 1000));
		assertTrue(S400_Tools.mSrcButton[0].isSelected());

		switchSource(1, "Yes");
		byte[] sent = S400TestKit.receive(bc, 0x220D, 3000);
		assertNotNull(sent);
		assertEquals(1, sent[14]);

		S400TestKit.send("127.0.0.21", S400TestKit.artnet(0x220D, 20, 2), 6454);
		S400TestKit.waitFor(() -> S400_Tools.mSrcButton[2].isSelected());
		S400TestKit.send("127.0.0.21", S400TestKit.artnet(0x220D, 20, 0), 6454);
		S400TestKit.waitFor(() -> S400_Tools.mSrcButton[0].isSelected());
	}

	/** Fault: closing the "Switch Source" dialog switched the source all the same. */
	@Test
	public void m2_closingTheSwitchDialogKeepsTheSource() throws Exception
	{
		S400TestKit.drain(S400Peer.sBroadcast);
		switchSource(2, null);
		assertNull(S400TestKit.receive(S400Peer.sBroadcast, 0x220D, 1000));
		assertTrue(S400_Tools.mSrcButton[0].isSelected());
	}

	/** M3: Art-Net counts per system, sACN per priority and other, red on a conflict; they drop when senders stop. */
	@Test
	public void m3_onlineUniverseCounts() throws Exception
	{
		Runnable age = () -> {	// two checks of the DMX monitor's timer drop every silent universe
			S400_DMX_Monitor.mUniverseDB.CheckUniverses();
			S400_DMX_Monitor.mUniverseDB.CheckUniverses();
			S400_Tools.CheckUniverses();
		};
		SwingUtilities.invokeAndWait(age);
		int[][] artDmx = { { 1, 0 }, { 2, 0 }, { 1, 1 }, { 1, 3 } };	// universe, system
		for (int[] u : artDmx)
			S400TestKit.send("127.0.0.31", S400TestKit.artnet(0x5000, 530, u[0], u[1], 0, 2, 50, 60), 6454);
		S400TestKit.send("127.0.0.32", S400TestKit.artnet(0x5000, 530, 1, 0, 0, 2, 50, 60), 6454);
		for (int priority : new int[] { 110, 80, 70, 90, 50 })
			S400TestKit.send("127.0.0.33", S400TestKit.sacn("desk", 1, priority, 7), 5568);

		String art = "Number of online Artnet universes from source ";
		String acn = "Number of online sACN universes of priority ";
		expect(art + "a", "3 red");
		expect(art + "b", "1");
		expect(art + "c", "0");
		expect("Number of online universes with universal source", "1");
		expect(acn + "110", "1");
		expect(acn + "80", "1");
		expect(acn + "70", "1");
		expect("Number of online sACN universes from other priorities", "2");

		SwingUtilities.invokeAndWait(age);
		expect(art + "a", "0");
		expect("Number of online sACN universes from other priorities", "0");
	}

	/** M4: the merge label follows a device's 0x220D and the Configuration window's merge box. */
	@Test
	public void m4_mergeLabel() throws Exception
	{
		String merge = "Current system merge setting";
		S400TestKit.send("127.0.0.21", S400TestKit.artnet(0x220D, 20, 0, 0xEE, 2), 6454);
		expect(merge, "merge: 3-way");

		S400_Configuration_Manager config = S400TestKit.find(Frame.getFrames(), S400_Configuration_Manager.class);
		JComboBox<?> box = S400TestKit.component(config.getContentPane(), JComboBox.class, c -> c.getItemCount() == 4);
		S400TestKit.drain(S400Peer.sBroadcast);
		SwingUtilities.invokeAndWait(() -> box.setSelectedIndex(1));
		byte[] sent = S400TestKit.receive(S400Peer.sBroadcast, 0x420D, 3000);
		assertNotNull(sent);
		assertEquals(1, sent[16]);
		expect(merge, "merge: 2-way");

		S400TestKit.send("127.0.0.21", S400TestKit.artnet(0x220D, 20, 0, 0xEE, 0), 6454);
		expect(merge, "merge: disabled");
	}

	/** M5: FOH / MOD / BO / NODE counts from info and status replies. */
	@Test
	public void m5_onlineDeviceCounts() throws Exception
	{
		byte[] status = S400TestKit.artnet(0x1A09, 214);
		status[97] = 1;			// break-out box on port A
		status[139] = 1;		// and on port B
		S400TestKit.send("127.0.0.41", S400TestKit.artnet(0x120D, 144, 0, 0, 0, 0, 'F', 'O', 'H'), 6454);
		S400TestKit.send("127.0.0.42", S400TestKit.artnet(0x020D, 144, 0, 0, 0, 0, 'Z', 'R', 'A', 'C', 'K'), 6454);
		S400TestKit.send("127.0.0.42", status, 6454);
		S400TestKit.send("127.0.0.43", S400TestKit.artnet(0x120D, 144, 0, 0, 0, 10, 'N', 'O', 'D', 'E'), 6454);
		expect("Number of online front of house modules", "1");
		expect("Number of online rack modules", "1");
		expect("Number of online break out boxes", "2");
		expect("Number of online nodes", "1");
	}

	/**
	 * M6: with no settings reply for ~25 s and a rack online, the takeover request goes to the rack;
	 * its 0x420D makes the program broadcast 0x220D naming that rack (ID 0x1C8 from 127.0.1.200)
	 * master with the rack's merge, and later settings broadcasts carry the same ID.
	 */
	@Test
	public void m6_settingsMaster() throws Exception
	{
		String addr = "127.0.1.200";
		DatagramSocket rack = S400TestKit.peer(addr, 6454);
		byte[] takeover = null;
		for (long end = System.currentTimeMillis() + 40000; takeover == null && System.currentTimeMillis() < end; )
		{
			S400TestKit.send(addr, S400TestKit.artnet(0x020D, 144, 0, 0, 0, 0, 'A', 'R', 'A', 'C', 'K'), 6454);
			S400TestKit.send(addr, S400TestKit.artnet(0x1A09, 214), 6454);
			takeover = S400TestKit.receive(rack, 0x320D, 500);
		}
		rack.close();
		assertNotNull(takeover);
		assertEquals((byte) 0xDD, takeover[13]);

		S400TestKit.drain(S400Peer.sBroadcast);
		S400TestKit.send(addr, S400TestKit.artnet(0x420D, 22, 0, 0x22, 2, 0, 1), 6454);
		byte[] master = S400TestKit.receive(S400Peer.sBroadcast, 0x220D, 3000);
		assertNotNull(master);
		// the rack's merge (3-way), not an older one, and the rack's ID
		assertArrayEquals(new byte[] { (byte) 0xEE, 2, 1, (byte) 0xC8 }, Arrays.copyOfRange(master, 15, 19));

		S400_Configuration_Manager config = S400TestKit.find(Frame.getFrames(), S400_Configuration_Manager.class);
		SwingUtilities.invokeAndWait(S400TestKit.button(config.getContentPane(), "Numeric")::doClick);
		byte[] setup = S400TestKit.receive(S400Peer.sBroadcast, 0x420D, 3000);
		assertArrayEquals(new byte[] { 1, (byte) 0xC8 }, Arrays.copyOfRange(setup, 19, 21));
		S400TestKit.send("127.0.0.21", S400TestKit.artnet(0x220D, 20, 0, 0xEE, 0), 6454);
		expect("Current system merge setting", "merge: disabled");
	}
}
