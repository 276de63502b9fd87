import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.awt.Container;
import java.awt.Window;
import java.io.File;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.prefs.Preferences;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JTextField;
import javax.swing.ListModel;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** Configuration window jobs C1-C9, fed real info and status replies as the main loop feeds them. */
public class S400ConfigurationTest extends S400TestKit
{
	static final String FOH = "127.0.1.1", RACK = "127.0.1.2";

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private final List<DatagramSocket> peers = new ArrayList<DatagramSocket>();

	@Before
	public void setUp() throws Exception
	{
		reset();
	}

	@After
	public void tearDown()
	{
		for (DatagramSocket s : peers)
			s.close();
		// Save and Load remember the file for the next start: forget it again.
		Preferences.userNodeForPackage(S400_Configuration_Manager.class).put("LAST_OUTPUT_DIR", "");
	}

	private DatagramSocket listen(String iAddr) throws Exception
	{
		DatagramSocket s = peer(iAddr, 6454);
		peers.add(s);
		return s;
	}

	private static Container window()
	{
		return manager.getContentPane();
	}

	/** The FOH, Modules and Nodes lists, in that order. */
	@SuppressWarnings("rawtypes")
	private static List<JList> lists()
	{
		return all(window(), JList.class);
	}

	private static List<String> names(ListModel<?> iModel)
	{
		List<String> names = new ArrayList<String>();
		for (int i = 0; i < iModel.getSize(); i++)
			names.add(iModel.getElementAt(i).toString());
		return names;
	}

	private static void online(byte[] iInfo, String iAddr, int iDevType) throws Exception
	{
		feed(iInfo, iAddr);
		feed(status(iDevType, CURRENT, 1234), iAddr);
	}

	private static void select(int iList, int iRow) throws Exception
	{
		onEdt(() -> lists().get(iList).setSelectedIndex(iRow));
	}

	private static void type(JTextField iField, String iText) throws Exception
	{
		onEdt(() -> { iField.setText(iText); iField.postActionEvent(); });
	}

	/** C1: FOH, Modules and Nodes lists fill from info replies; Info shows the status reply. */
	@Test
	public void c1ListsDevicesAndShowsTheirInfo() throws Exception
	{
		online(port(info(0x120D, 0, "FOH-A"), 0, 5, 0, 1), FOH, 3);
		online(info(0x020D, 0, "RACK-1"), RACK, 0);
		online(info(0x120D, 12, "SN-4"), "127.0.1.4", 12);

		assertEquals(List.of("FOH-A"), names(lists().get(0).getModel()));
		assertEquals(List.of("RACK-1"), names(lists().get(1).getModel()));
		assertEquals(List.of("SN-4"), names(lists().get(2).getModel()));

		select(0, 0);
		onEdt(() -> button(window(), "Info").doClick());
		Window info = waitFor(() -> {
			for (Window w : Window.getWindows())
				if (w instanceof InfoPanel && w.isShowing())
					return w;
			return null;
		}, 2000);
		assertNotNull(info);
		List<String> labels = new ArrayList<String>();
		for (JLabel l : all((Container) info, JLabel.class))
			labels.add(l.getText().trim());
		assertTrue(labels.toString(), labels.contains("2.1   r5") && labels.contains("1234")
				&& labels.contains("IP Address: " + FOH));
		onEdt(() -> button((Container) info, "Done").doClick());
	}

	/** Five status rounds in which only the devices at iLive answer; the others go offline. */
	private static void onlyAnswer(String... iLive) throws Exception
	{
		for (int i = 0; i < 5; i++)
		{
			for (String addr : iLive)
				feed(status(3, CURRENT, 1), addr);
			onEdt(() -> { S400_Configuration_Manager.mDeviceTracker.UpdateStatus(); });
		}
	}

	/** Fault: of three devices with one name, the first to go offline was never taken off the list. */
	@Test
	public void c1aDeviceSharingItsNameLeavesWhenOffline() throws Exception
	{
		for (String addr : List.of(FOH, "127.0.1.3", "127.0.1.5"))
			online(info(0x120D, 0, "FOH"), addr, 3);
		onlyAnswer("127.0.1.3", "127.0.1.5");
		assertNull(S400_Configuration_Manager.mDeviceTracker.FindDeviceByIpAddr(InetAddress.getByName(FOH)));
		assertEquals(2, S400_Configuration_Manager.mDeviceTracker.GetCountFOH());
	}

	/** C2: edit a rack's name and input, Update sends SetInfo 0x150D to the rack; Revert undoes an edit. */
	@Test
	public void c2UpdateSendsSetInfoAndRevertUndoes() throws Exception
	{
		DatagramSocket rack = listen(RACK);
		online(port(info(0x020D, 0, "RACK-1"), 0, 3, 0, 1), RACK, 0);
		select(1, 0);
		List<TextFieldFocus> fields = all(window(), TextFieldFocus.class);	// name, input 0, system 0 ...
		type(fields.get(0), "RACK-9");
		type(fields.get(1), "12");
		type(fields.get(2), "b");
		onEdt(() -> button(window(), "Update").doClick());

		byte[] set = receive(rack, 0x150D, 2000);
		assertNotNull(set);
		assertEquals("RACK-9", name(set));
		assertArrayEquals(new byte[] { 0, 12, 1 }, Arrays.copyOfRange(set, 26, 29));
		assertEquals(List.of("RACK-9"), names(lists().get(1).getModel()));

		type(fields.get(0), "OTHER");
		assertTrue(button(window(), "Update").isEnabled());
		onEdt(() -> button(window(), "Revert").doClick());
		assertEquals("RACK-9", fields.get(0).getText());
		assertFalse(button(window(), "Update").isEnabled());
	}

	/** Fault: a rack renamed by Update, or reporting a new name, stayed on the list after going offline. */
	@Test
	public void c2RenamedRacksLeaveWhenOffline() throws Exception
	{
		online(info(0x120D, 0, "FOH-A"), FOH, 3);
		for (int i = 1; i <= 3; i++)
			online(info(0x020D, 0, "RACK-" + i), "127.0.1." + (i + 5), 0);
		select(1, 1);	// RACK-2
		type(all(window(), TextFieldFocus.class).get(0), "AAA");
		onEdt(() -> button(window(), "Update").doClick());
		onlyAnswer(FOH, "127.0.1.6", "127.0.1.8");
		assertEquals(2, S400_Configuration_Manager.mDeviceTracker.GetCountRI());

		feed(info(0x020D, 0, "AAB"), "127.0.1.8");	// RACK-3, renamed at the rack
		onlyAnswer(FOH, "127.0.1.6");
		assertEquals(1, S400_Configuration_Manager.mDeviceTracker.GetCountRI());
	}

	/** C3: Default (the selected device) and Default All (broadcast) send the reset form of 0x420D after Yes. */
	@Test
	public void c3DefaultAndDefaultAllSendTheResetAfterYes() throws Exception
	{
		DatagramSocket foh = listen(FOH), all = listen(BROADCAST);
		online(info(0x120D, 0, "FOH-A"), FOH, 3);
		select(0, 0);
		byte[] reset = { (byte) 0xA1, (byte) 0xC5, (byte) 0xEF, 0x42, 0x01 };

		clickLater(button(window(), "Default"));
		answer(dialog("Confirm"), "Yes");
		assertArrayEquals(reset, Arrays.copyOfRange(receive(foh, 0x420D, 2000), 14, 19));

		clickLater(button(window(), "Default All"));
		answer(dialog("Confirm"), "Yes");
		assertArrayEquals(reset, Arrays.copyOfRange(receive(all, 0x420D, 2000), 14, 19));
	}

	/** C4: sACN, Alpha, merge and backlight each broadcast 0x420D with the new setting. */
	@Test
	public void c4SystemSettingsBroadcastTheSetup() throws Exception
	{
		DatagramSocket all = listen(BROADCAST);
		// Before any settings reply, a setting keeps the Art-Net that the window shows.
		onEdt(() -> button(window(), "Numeric").doClick());
		assertEquals(1, receive(all, 0x420D, 2000)[18]);
		// A rack's settings reply names the settings master, as after the takeover.
		byte[] settings = artnet(0x420D, 22);
		settings[18] = 1;
		settings[19] = 7;
		ArtnetMessage artMsg = new ArtnetMessage(20480, S400_Tools.kMaxBufferSize);
		artMsg.Copy(Arrays.copyOf(settings, S400_Tools.kMaxBufferSize), S400_Tools.kMaxBufferSize);
		ArtnetSetupMessage setup = new ArtnetSetupMessage();
		setup.Copy(artMsg);
		manager.ProcessSetupMsg(setup);

		onEdt(() -> button(window(), "sACN").doClick());
		assertEquals(0, receive(all, 0x420D, 2000)[18]);
		onEdt(() -> button(window(), "Alpha").doClick());
		assertEquals(1, receive(all, 0x420D, 2000)[14]);
		onEdt(() -> all(window(), JComboBox.class).get(0).setSelectedIndex(2));
		assertEquals(2, receive(all, 0x420D, 2000)[16]);
		onEdt(() -> button(window(), "Backlight Off").doClick());
		assertEquals(0x20, receive(all, 0x420D, 2000)[15]);
		onEdt(() -> button(window(), "Numeric").doClick());
		receive(all, 0x420D, 2000);
		// Fault: Send without a length sent only the 7 bytes of "Art-Net", no opcode or settings.
		setup.Send(socket, InetAddress.getByName(BROADCAST));
		assertEquals(22, receive(all, 0x420D, 2000).length);
	}

	/** C5: Refresh forgets the devices and asks again (0x010D); the lists hold only those that answer. */
	@Test
	public void c5RefreshRebuildsTheListsFromNewReplies() throws Exception
	{
		DatagramSocket all = listen(BROADCAST);
		online(info(0x120D, 0, "FOH-A"), FOH, 3);
		online(info(0x020D, 0, "RACK-1"), RACK, 0);
		onEdt(() -> button(window(), "Refresh").doClick());
		assertNotNull(receive(all, 0x010D, 2000));

		online(info(0x020D, 0, "RACK-1"), RACK, 0);
		assertEquals(List.of(), names(lists().get(0).getModel()));
		assertEquals(List.of("RACK-1"), names(lists().get(1).getModel()));
	}

	/** C6: + adds an offline placeholder (FOH; a Super Node under Nodes), - removes it. */
	@Test
	public void c6PlaceholdersAreAddedAndRemoved() throws Exception
	{
		List<JButton> plusMinus = iconButtons(window());
		onEdt(() -> plusMinus.get(0).doClick());
		assertEquals(List.of("FOH1"), names(lists().get(0).getModel()));
		select(0, 0);
		onEdt(() -> plusMinus.get(1).doClick());
		assertEquals(List.of(), names(lists().get(0).getModel()));

		clickLater(plusMinus.get(4));
		answer(dialog("Input"), "OK");	// SNode, the default choice
		JDialog thumbwheel = dialog("Node Input");
		onEdt(() -> all(thumbwheel.getContentPane(), JTextField.class).get(0).setText("7"));
		answer(thumbwheel, "OK");
		assertEquals(List.of("SNode7"), names(lists().get(2).getModel()));
		select(2, 0);
		onEdt(() -> plusMinus.get(5).doClick());
		assertEquals(List.of(), names(lists().get(2).getModel()));
	}

	private void chooseFile(String iTitle, File iFile) throws Exception
	{
		JDialog d = dialog(iTitle);
		JFileChooser chooser = all(d.getContentPane(), JFileChooser.class).get(0);
		onEdt(() -> { chooser.setSelectedFile(iFile); chooser.approveSelection(); });
		waitFor(() -> d.isShowing() ? null : d, 3000);
		onEdt(() -> {});
	}

	/**
	 * C7: Save writes the .S400 file; after the live device changes, Load finds the conflict and Yes
	 * sends it the saved settings. A second Load has no conflict left and does not ask again.
	 */
	@Test
	public void c7SaveAndLoadUpdateTheLiveDevicesOnAConflict() throws Exception
	{
		DatagramSocket foh = listen(FOH);
		online(port(info(0x120D, 0, "FOH-A"), 0, 5, 0, 1), FOH, 3);
		waitFor(() -> button(window(), "Save Configuration").isEnabled() ? true : null, 2000);

		clickLater(button(window(), "Save Configuration"));
		chooseFile("SAVE TO FILE", new File(tmp.getRoot(), "show"));
		File saved = new File(tmp.getRoot(), "show.S400");
		assertNotNull(waitFor(() -> saved.length() > 0 ? true : null, 2000));

		online(port(info(0x120D, 0, "FOH-B"), 0, 9, 0, 1), FOH, 3);	// changed at the desk
		clickLater(button(window(), "Load Configuration"));
		chooseFile("LOAD FROM FILE", saved);
		answer(dialog("Update"), "Yes");
		byte[] set = receive(foh, 0x150D, 2000);
		assertEquals("FOH-A", name(set));
		assertEquals(5, set[27]);

		clickLater(button(window(), "Load Configuration"));
		chooseFile("LOAD FROM FILE", saved);
		assertNull(dialog("Update", 1000));
	}

	/** Fault: saving again after a live device was renamed wrote it twice, under the old name as well. */
	@Test
	public void c7SavingAgainWritesARenamedDeviceOnce() throws Exception
	{
		online(info(0x120D, 0, "FOH-A"), FOH, 3);
		waitFor(() -> button(window(), "Save Configuration").isEnabled() ? true : null, 2000);
		clickLater(button(window(), "Save Configuration"));
		chooseFile("SAVE TO FILE", new File(tmp.getRoot(), "show"));
		online(info(0x120D, 0, "FOH-B"), FOH, 3);	// renamed at the desk
		clickLater(button(window(), "Save Configuration"));
		chooseFile("SAVE TO FILE", new File(tmp.getRoot(), "show"));
		assertEquals("[FOH-B]", S400_Configuration_Manager.mWorkingDeviceList.toString());
	}

	/** C8: Assign copies a saved device's settings onto a live one and sends it SetInfo. */
	@Test
	public void c8AssignCopiesASavedDeviceOntoALiveOne() throws Exception
	{
		DatagramSocket foh = listen(FOH);
		online(port(info(0x120D, 0, "FOH-A"), 0, 5, 0, 1), FOH, 3);
		onEdt(() -> iconButtons(window()).get(0).doClick());	// saved placeholder FOH1, inputs unassigned
		onEdt(() -> button(window(), "Assign Configuration").doClick());
		Container merge = S400_Configuration_Manager.mDeviceConfiguration.getContentPane();
		@SuppressWarnings("rawtypes")
		List<JList> mergeLists = all(merge, JList.class);	// live FOH, RI, Node, then saved
		onEdt(() -> { mergeLists.get(0).setSelectedIndex(0); mergeLists.get(3).setSelectedIndex(0); });
		onEdt(() -> button(merge, "Assign").doClick());

		byte[] set = receive(foh, 0x150D, 2000);
		assertEquals("FOH1", name(set));
		assertEquals(-1, set[27]);
		assertEquals(List.of(), names(mergeLists.get(3).getModel()));
		S400_Configuration_Manager.mDeviceConfiguration.setVisible(false);
	}

	/** C9: Load Software opens the loader. */
	@Test
	public void c9LoadSoftwareOpensTheLoader() throws Exception
	{
		onEdt(() -> button(window(), "Load Software").doClick());
		assertTrue(loader.isShowing());
		onEdt(() -> loader.setVisible(false));
	}
}
