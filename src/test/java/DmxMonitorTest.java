/*
 * Exercises the DMX Monitor window of a running S400_Tools. The tests send ArtDmx packets to port
 * 6454 and sACN packets to port 5568 from loopback addresses, then read back the universe list,
 * its filter, and the selected universe's value grid and info labels. open runs once and stores
 * the window and its list in static fields, so every test shares one window along with the
 * universes that earlier tests left in it. Packets are handled on the receive thread, so the tests
 * wait on the monitor's static universe tracker or on label text before asserting.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.Color;
import java.awt.Frame;
import java.awt.GridLayout;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

import org.junit.BeforeClass;
import org.junit.Test;

/** DMX Monitor jobs D1-D2, fed real ArtDmx and sACN packets through S400_Tools' receive loop. */
public class DmxMonitorTest
{
	/**
	 * Set once by open; the first JList in the monitor's content is taken as the universe list.
	 */
	static S400_DMX_Monitor sMonitor;
	static JList<?> sList;

	@BeforeClass
	public static void open() throws Exception
	{
		// The monitor opens only through the main window's DMX Monitor button, which is clicked on
		// the event thread.
		S400_Tools tools = S400Peer.program();
		SwingUtilities.invokeAndWait(() -> S400TestKit.button(tools.getContentPane(), "DMX Monitor").doClick());
		sMonitor = S400TestKit.find(Frame.getFrames(), S400_DMX_Monitor.class);
		sList = S400TestKit.component(sMonitor.getContentPane(), JList.class, l -> true);
	}

	/** The list as shown under filter iFilter: each row's text, " red"/" blue" added for those colours. */
	static List<String> rows(int iFilter) throws Exception
	{
		List<String> rows = new ArrayList<String>();
		SwingUtilities.invokeAndWait(() -> {
			JComboBox<?> filter = S400TestKit.component(sMonitor.getContentPane(), JComboBox.class, c -> true);
			// Selecting a different index first makes the selection of iFilter a real change, so
			// the list is rebuilt under it even when iFilter was already chosen.
			filter.setSelectedIndex(iFilter == 0 ? 1 : 0);
			filter.setSelectedIndex(iFilter);
			for (int i = 0; i < sList.getModel().getSize(); i++)
			{
				// The row is rendered unselected and without focus, so its foreground is the row's
				// own colour rather than the selection highlight.
				JLabel l = (JLabel) ((JList) sList).getCellRenderer().getListCellRendererComponent(sList, sList.getModel().getElementAt(i), i, false, false);
				rows.add(l.getText() + (Color.red.equals(l.getForeground()) ? " red" : Color.blue.equals(l.getForeground()) ? " blue" : ""));
			}
		});
		return rows;
	}

	/** D1: Art-Net (black) and sACN (blue) universes, conflicts red; filter; Alpha/Numeric names. */
	@Test
	public void universeList() throws Exception
	{
		// The arguments after the length 530 are universe, system, a zero, the channel count and
		// the values. Universe 42 gets two senders on system 0 and is expected red; universe 41
		// gets two senders on system 1 and is not.
		S400TestKit.send("127.0.0.51", S400TestKit.artnet(0x5000, 530, 40, 0, 0, 1, 9), 6454);
		S400TestKit.send("127.0.0.51", S400TestKit.artnet(0x5000, 530, 41, 1, 0, 1, 9), 6454);
		S400TestKit.send("127.0.0.52", S400TestKit.artnet(0x5000, 530, 41, 1, 0, 1, 9), 6454);
		S400TestKit.send("127.0.0.51", S400TestKit.artnet(0x5000, 530, 42, 0, 0, 1, 9), 6454);
		S400TestKit.send("127.0.0.52", S400TestKit.artnet(0x5000, 530, 42, 0, 0, 1, 9), 6454);
		S400TestKit.send("127.0.0.53", S400TestKit.sacn("desk", 43, 100, 9), 5568);
		// This sACN universe is sent last, so once the tracker counts it, the packets sent before
		// it are taken to be listed.
		S400TestKit.waitFor(() -> S400_DMX_Monitor.mUniverseDB.GetsACNUniverseCount(100) == 1);
		SwingUtilities.invokeAndWait(() -> S400TestKit.button(sMonitor.getContentPane(), "Numeric").doClick());

		List<String> all = rows(0);
		// Rows left by other tests may come first, so the six rows of this test are located by the
		// first one's text.
		int first = all.indexOf("040   a");
		assertEquals(List.of("040   a", "041   b", "041   b", "042   a red", "042   a red", "043   100 blue"), all.subList(first, first + 6));
		List<String> b = rows(2);
		assertTrue(b.contains("041   b") && b.stream().allMatch(r -> r.endsWith(" b")));
		SwingUtilities.invokeAndWait(() -> S400TestKit.button(sMonitor.getContentPane(), "Alpha").doClick());
		// The Alpha view shows the same universe as letters. Numeric is restored afterwards
		// because later tests match digit rows.
		assertTrue(rows(1).contains("AO  a"));
		SwingUtilities.invokeAndWait(() -> S400TestKit.button(sMonitor.getContentPane(), "Numeric").doClick());
	}

	/** Fault: an Art-Net universe on system "*" threw ArrayIndexOutOfBoundsException in the list; two senders show red. */
	@Test
	public void universalSystemInTheList() throws Exception
	{
		S400TestKit.send("127.0.0.51", S400TestKit.artnet(0x5000, 530, 44, 3, 0, 1, 9), 6454);
		S400TestKit.send("127.0.0.52", S400TestKit.artnet(0x5000, 530, 44, 3, 0, 1, 9), 6454);
		S400TestKit.waitFor(() -> S400_DMX_Monitor.mUniverseDB.GetArtnetSystemUnivCount(3, 44) == 2);
		// System 3 is listed as "*"; each of the two senders gets its own row, and both rows are
		// red.
		assertEquals(2, Collections.frequency(rows(4), "044   * red"));
	}

	/** D2: a selected universe shows its values, changed ones blue; Raw/Percent; the info line. */
	@Test
	public void selectedUniverse() throws Exception
	{
		S400TestKit.send("127.0.0.54", S400TestKit.artnet(0x5000, 530, 45, 2, 0, 3, 10, 20, 255), 6454);
		S400TestKit.waitFor(() -> S400_DMX_Monitor.mUniverseDB.GetArtnetSystemUnivCount(2, 45) == 1);
		List<String> rows = rows(0);
		SwingUtilities.invokeAndWait(() -> sList.setSelectedIndex(rows.indexOf("045   c")));
		// The packet is sent again once the row is selected, and the test then waits for the grid,
		// so the values shown come from a packet that arrived during the selection.
		S400TestKit.send("127.0.0.54", S400TestKit.artnet(0x5000, 530, 45, 2, 0, 3, 10, 20, 255), 6454);
		// The grid is the only panel with a 23-column GridLayout; the assertions below read
		// channels 1 to 3 from its labels at indices 2 to 4.
		JPanel data = S400TestKit.component(sMonitor.getContentPane(), JPanel.class, p -> p.getLayout() instanceof GridLayout && ((GridLayout) p.getLayout()).getColumns() == 23);
		S400TestKit.waitFor(() -> ((JLabel) data.getComponent(2)).getText().equals("010"));
		SwingUtilities.invokeAndWait(() -> {
			assertEquals("020", ((JLabel) data.getComponent(3)).getText());
			assertEquals("255", ((JLabel) data.getComponent(4)).getText());
			assertEquals("045   c", sMonitor.mUniverseLabel.getText());
			assertEquals("  3", sMonitor.mChannelsLabel.getText());
			assertEquals("Art-Net", sMonitor.mCommTypeLabel.getText());
			assertEquals("/127.0.0.54, port 1", sMonitor.mSourceLabel1.getText());
		});

		S400TestKit.send("127.0.0.54", S400TestKit.artnet(0x5000, 530, 45, 2, 0, 3, 11, 20, 255), 6454);
		// Channel 1 goes from 10 to 11, and a changed value is expected in blue.
		S400TestKit.waitFor(() -> ((JLabel) data.getComponent(2)).getText().equals("011") && data.getComponent(2).getForeground().equals(Color.blue));
		SwingUtilities.invokeAndWait(() -> S400TestKit.button(sMonitor.getContentPane(), "Percent").doClick());
		// In Percent mode, 11 of 255 (about 4.3 %) reads " 04" and a full 255 reads " FF".
		S400TestKit.waitFor(() -> ((JLabel) data.getComponent(2)).getText().equals(" 04") && ((JLabel) data.getComponent(4)).getText().equals(" FF"));
		SwingUtilities.invokeAndWait(() -> S400TestKit.button(sMonitor.getContentPane(), "Raw").doClick());

		// Fault: an sACN sender's name was read at character offsets, shifted by the multi-byte
		// characters that its identifier's high bytes decode to.
		byte[] sacn = S400TestKit.sacn("Desk 5", 49, 120, 1);
		// 0xC3 0xA9 is one two-byte UTF-8 sequence, so reading the packet as text would give a
		// single character for these two bytes.
		sacn[22] = (byte) 0xC3;
		sacn[23] = (byte) 0xA9;
		S400TestKit.send("127.0.0.59", sacn, 5568);
		S400TestKit.waitFor(() -> S400_DMX_Monitor.mUniverseDB.GetPrioritySourceCount(120, 49) == 1);
		List<String> all = rows(0);
		SwingUtilities.invokeAndWait(() -> sList.setSelectedIndex(all.indexOf("049   120 blue")));
		S400TestKit.send("127.0.0.59", sacn, 5568);
		S400TestKit.waitFor(() -> sMonitor.mCommTypeLabel.getText().equals("sACN"));
		S400TestKit.waitFor(() -> sMonitor.mSourceLabel1.getText().equals("Desk 5"));
	}

	/** Fault: an Art-Net universe and an sACN one alike in all else each sorted after the other, so the Art-Net one was listed twice. */
	@Test
	public void artnetAndSacnTwinsAreListedOnce() throws Exception
	{
		// A standalone tracker is used here, not the monitor's. The second Art-Net entry for
		// universe 50 repeats the first, so both counts must stay at 1.
		Universe_Tracker tracker = new Universe_Tracker();
		tracker.AddArtnetUniverse(1, 50, 1, 0x7F00003BL, 0);
		tracker.AddsACNUniverse(1, 50, 1, 0x7F00003BL, 0);
		tracker.AddArtnetUniverse(1, 51, 1, 0x7F00003BL, 0);
		tracker.AddArtnetUniverse(1, 50, 1, 0x7F00003BL, 0);
		assertEquals(1, tracker.GetArtnetSystemUnivCount(1, 50));
		assertEquals(1, tracker.GetPrioritySourceCount(1, 50));
	}

	/** Fault: an ArtDmx of 512 channels went out 14 bytes short, without its last 14 channels. */
	@Test
	public void artDmxCarriesAll512Channels() throws Exception
	{
		ArtnetOpMessage msg = new ArtnetOpMessage(52, 1, 512);
		// Value 200 goes to index 511, the last of the 512 channels.
		msg.SetDMXChannel(200, 511);
		try (DatagramSocket peer = S400TestKit.peer("127.0.0.58", 6454); DatagramSocket s = new DatagramSocket())
		{
			msg.Send(s, InetAddress.getByName("127.0.0.58"));
			byte[] sent = S400TestKit.receive(peer, 0x5000, 3000);
			// 18 header bytes plus 512 channels give 530 bytes, so the last channel sits at byte
			// 529.
			assertEquals(530, sent.length);
			assertEquals((byte) 200, sent[529]);
		}
	}

	/** Fault: each rebuild of the list (a universe coming or going) dropped the selected universe's values. */
	@Test
	public void selectionSurvivesAListRebuild() throws Exception
	{
		S400TestKit.send("127.0.0.55", S400TestKit.artnet(0x5000, 530, 46, 2, 0, 1, 30), 6454);
		S400TestKit.waitFor(() -> S400_DMX_Monitor.mUniverseDB.GetArtnetSystemUnivCount(2, 46) == 1);
		List<String> rows = rows(0);
		SwingUtilities.invokeAndWait(() -> sList.setSelectedIndex(rows.indexOf("046   c")));
		// A new universe from another sender forces a list rebuild. The loop keeps universe 46
		// alive every 200 ms for up to 12 s, until the list holds more rows than before.
		S400TestKit.send("127.0.0.56", S400TestKit.artnet(0x5000, 530, 47, 2, 0, 1, 30), 6454);
		for (long end = System.currentTimeMillis() + 12000; System.currentTimeMillis() < end
				&& !S400TestKit.onEdt(() -> rows.size() < sList.getModel().getSize()); Thread.sleep(200))
			S400TestKit.send("127.0.0.55", S400TestKit.artnet(0x5000, 530, 46, 2, 0, 1, 31), 6454);
		// Value 32 is sent only after the rebuild, so the grid showing "032" proves the selection
		// still receives data.
		S400TestKit.send("127.0.0.55", S400TestKit.artnet(0x5000, 530, 46, 2, 0, 1, 32), 6454);
		JPanel data = S400TestKit.component(sMonitor.getContentPane(), JPanel.class, p -> p.getLayout() instanceof GridLayout && ((GridLayout) p.getLayout()).getColumns() == 23);
		S400TestKit.waitFor(() -> "046   c".equals(String.valueOf(sList.getSelectedValue())) && ((JLabel) data.getComponent(2)).getText().equals("032"));
	}
}
