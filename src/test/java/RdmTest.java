import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.Component;
import java.awt.event.MouseEvent;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.DatagramSocket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.DefaultListModel;
import javax.swing.JList;
import javax.swing.JTable;
import javax.swing.text.JTextComponent;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * RDM jobs (M7, R1-R13) through S400_Tools' RDM panel, RDMMsgThread and the RDM windows, joined as
 * S400_Tools joins them. A loopback socket on the s400.broadcast address plays three devices: it
 * reads what the RDM thread sends and hands each reply to the thread as S400_Tools' main loop does.
 */
public class RdmTest
{
	static final String kPeer = "127.0.0.7";
	static DatagramSocket sPeer;
	static S400_Tools sTools;
	static RdmConfigDisplay sRdm;
	// the devices: A on universe 5, B and C on universe 200
	static final byte[][] kUid = { null, { 0x12, 0x34, 0, 0, 0, 1 }, { 0x12, 0x34, 0, 0, 0, 2 }, { 0x12, 0x34, 0, 0, 0, 3 } };
	static int[] sAddr = { 0, 1, 10, 20 }, sPers = { 0, 1, 1, 1 }, sIdent = new int[4];
	static int sSlots = 3, sRefuse;
	static byte[] sStatus = { 0, 0, 3, (byte) 0x80, 1, 0, 0x2A, 0, 0 };
	static List<String> sSeen = new ArrayList<String>();
	static List<Throwable> sThrown = new java.util.Vector<Throwable>();

	@BeforeClass
	public static void start() throws Exception
	{
		S400_Tools.kUnknownString = "unknown";
		Thread.setDefaultUncaughtExceptionHandler((t, e) -> sThrown.add(e));
		S400_Tools.mBroadcastAddress = kPeer;
		sPeer = S400TestKit.peer(kPeer, 6454);
		sPeer.setSoTimeout(4000);
		DatagramSocket socket = new DatagramSocket(null);
		// S400_Tools' constructor never returns (it is the receive loop): build the instance without
		// it and run the parts of it that the RDM jobs use.
		Object unsafe = field(Class.forName("sun.misc.Unsafe"), "theUnsafe").get(null);
		sTools = (S400_Tools) unsafe.getClass().getMethod("allocateInstance", Class.class).invoke(unsafe, S400_Tools.class);
		sRdm = new RdmConfigDisplay(socket);
		field(S400_Tools.class, "mRdmConfig").set(sTools, sRdm);
		Method m = S400_Tools.class.getDeclaredMethod("CreateRDMPanel");
		m.setAccessible(true);
		m.invoke(sTools);
		S400_Tools.myRDMThread = new RDMMsgThread(socket);
		S400_Tools.myRDMThread.setDaemon(true);
		S400_Tools.myRDMThread.start();
		// M7 + R1: tick universe 5 and 200 in the list, Discover (full: TodControl per universe)
		tick(5);
		tick(200);
		click(S400_Tools.class, "mRdmDiscoveryButton");
		assertEquals(List.of(5, 200), List.of(recv(0x8200)[23] & 0xFF, recv(0x8200)[23] & 0xFF));
		tod(5, 1);
		tod(200, 2, 3);
	}

	/** M7, R1: devices found per universe (also above 127), counts in the universe list; incremental TodRequest. */
	@Test
	public void discoveryFindsDevicesOnUniversesBelowAndAbove128() throws Exception
	{
		assertEquals(3, RdmConfigDisplay.mDeviceTracker.GetNumRDMDevices());
		assertEquals(2, RdmConfigDisplay.mDeviceTracker.GetDeviceCount((byte) 200));
		DefaultListModel<?> labels = (DefaultListModel<?>) field(S400_Tools.class, "mListModel").get(null);
		assertEquals("<html>(F) 5: <font color=green>1</font></html>", labels.get(5));
		assertEquals("<html>(GS) 200: <font color=green>2</font></html>", labels.get(200));
		assertTrue(((AbstractButton) field(S400_Tools.class, "mRdmButton").get(null)).isEnabled());
		S400_Tools.myRDMThread.SingleIncrDiscovery();
		byte[] req = recv(0x8000);
		assertEquals(List.of(2, 5, 200), List.of((int) req[23], req[24] & 0xFF, req[25] & 0xFF));
	}

	/**
	 * R2: RDM Info fills the table from the devices' replies; universe 200 shows as 200, or GS as
	 * letters. Sorted by Universe, both forms sort in the universes' order ("Z" before "AA").
	 */
	@Test
	public void rdmInfoTableShowsEachDevice() throws Exception
	{
		info();
		JTable t = RdmConfigDisplay.mRdmDeviceTable;
		assertEquals(3, t.getRowCount());
		int row = row(3);
		assertEquals(List.of(200, (short) sAddr[3], (short) 4, "Dimmer 3", "Maker", "Mode 1", 1),
				Arrays.asList(intOf(t.getModel().getValueAt(row, 0)), t.getModel().getValueAt(row, 1), t.getModel().getValueAt(row, 2),
						t.getModel().getValueAt(row, 3), t.getModel().getValueAt(row, 4), t.getModel().getValueAt(row, 5), t.getModel().getValueAt(row, 6)));
		t.getRowSorter().toggleSortOrder(0);
		RdmConfigDisplay.ChangeUnivDisplay(1);	// letter view: universe 200 is "GS"
		try {
			assertEquals("GS", t.getModel().getValueAt(row, 0));
			assertEquals(List.of("F", "GS", "GS"), List.of(t.getValueAt(0, 0), t.getValueAt(1, 0), t.getValueAt(2, 0)));
			assertTrue(new ValueComparator().compare("Z", "AA") < 0);	// the Universe column's comparator
		} finally {
			RdmConfigDisplay.ChangeUnivDisplay(0);
			assertEquals(List.of(5, 200, 200), List.of(t.getValueAt(0, 0), t.getValueAt(1, 0), t.getValueAt(2, 0)));
			t.getRowSorter().setSortKeys(null);
		}
	}

	/** R2: a device whose stored personalities have a gap (2 of 2, not 1) is asked for the missing one, then the queue ends. */
	@Test
	public void personalityGapIsAskedFor() throws Exception
	{
		info();
		RdmDevice d = RdmConfigDisplay.mDeviceTracker.FindDeviceByUid(kUid[3]);
		((RdmPersonalityTracker) get(d.GetDeviceInfo(), "mPersonalityTracker")).ResetTracker();
		S400_Tools.myRDMThread.GetParameter(d, 0x00E1, (byte) 2);
		serve(0x00E1, 0);
		eventually(() -> d.GetPersonalityDescription((byte) 2), "Mode 2");
		click(S400_Tools.class, "mRdmButton");
		assertEquals(1, serve(0x00E1, 0)[47]);
		serveUntilQuiet();
		assertEquals(List.of("Mode 1", "Mode 2"), List.of(d.GetPersonalityDescription((byte) 1), d.GetPersonalityDescription((byte) 2)));
	}

	/** M7: unticking a universe leaves exactly the devices of the other one in the table, none selected. */
	@Test
	public void untickedUniverseLeavesOtherRows() throws Exception
	{
		info();
		RdmConfigDisplay.mRdmDeviceTable.setRowSelectionInterval(1, 2);
		serveUntilQuiet();
		tick(5);
		try {
			JTable t = RdmConfigDisplay.mRdmDeviceTable;
			List<Integer> shown = new ArrayList<Integer>();
			for (int r = 0; r < t.getRowCount(); r++) {
				for (int c = 0; c < t.getColumnCount(); c++)
					t.prepareRenderer(t.getCellRenderer(r, c), r, c);
				shown.add((int) RdmConfigDisplay.mRdmTableModel.GetDeviceByModelRow(t.convertRowIndexToModel(r)).GetUid()[5]);
			}
			assertEquals(List.of(2, 3), shown);
			assertEquals("No devices selected", ((javax.swing.JLabel) field(RdmConfigDisplay.class, "mLabelNumSelectedDevices").get(null)).getText());
		} finally {
			tick(5);
		}
	}

	/**
	 * R2: RDM Info reads the status messages of the ticked universes' devices each time, also when
	 * the last device in UID order is on an unticked universe.
	 */
	@Test
	public void statusReadAgainWhenLastDeviceUnticked() throws Exception
	{
		tick(200);	// B and C, the last in UID order, are left out
		try {
			info();
			info();
			int from = sSeen.size();
			info();
			assertTrue(sSeen.subList(from, sSeen.size()).contains("1 GET 0030"));
		} finally {
			tick(200);
		}
	}

	/** R1, R2: a device that answers once, then no more, is removed; the table then holds a row per device left. */
	@Test
	public void silentDeviceLeavesTableInStep() throws Exception
	{
		info();
		RdmDevice d = RdmConfigDisplay.mDeviceTracker.FindDeviceByUid(kUid[2]);
		S400_Tools.myRDMThread.GetParameter(d, 0x00C0);
		serve(0x00C0, 0x20);
		S400_Tools.myRDMThread.GetParameter(d, 0x0030, (byte) 0);	// the presence check, never answered
		try {
			S400TestKit.waitFor(() -> RdmConfigDisplay.mDeviceTracker.GetNumRDMDevices() == 2 ? true : null, 12000);
			JTable t = RdmConfigDisplay.mRdmDeviceTable;
			assertEquals(2, t.getRowCount());
			for (int r = 0; r < t.getRowCount(); r++)
				for (int c = 0; c < t.getColumnCount(); c++)
					t.prepareRenderer(t.getCellRenderer(r, c), r, c);
		} finally {
			tod(200, 2, 3);	// back again
			info();
		}
	}

	/** R3: the DMX address edited in the table is SET, read back and shown; out of range is refused. */
	@Test
	public void tableEditSetsDmxAddress() throws Exception
	{
		info();
		edit(2, "600", false);
		edit(2, "300", true);
		assertEquals(300, u16(serve(0x00F0, 0x30), 47));
		serve(0x00F0, 0x20);
		eventually(() -> RdmConfigDisplay.mRdmTableModel.getValueAt(row(2), 1), (short) 300);
	}

	static void edit(int iDev, String iText, boolean iTaken)
	{
		JTable t = RdmConfigDisplay.mRdmDeviceTable;
		assertTrue(t.editCellAt(t.convertRowIndexToView(row(iDev)), 1));
		((JTextComponent) t.getEditorComponent()).setText(iText);
		assertEquals(iTaken, t.getCellEditor().stopCellEditing());
		if (!iTaken)
			t.getCellEditor().cancelCellEditing();
	}

	/** R4: Identify device sends SET 0x1000 1, then reads the state back; unticking sends 0. */
	@Test
	public void identifyCheckBox() throws Exception
	{
		select(1);
		click(RdmConfigDisplay.class, "mIdentifyDeviceBox");
		assertEquals(1, serve(0x1000, 0x30)[47]);
		serve(0x1000, 0x20);
		eventually(() -> RdmConfigDisplay.mDeviceTracker.FindDeviceByUid(kUid[1]).IsIdentifying(), true);
		click(RdmConfigDisplay.class, "mIdentifyDeviceBox");
		assertEquals(0, serve(0x1000, 0x30)[47]);
		serve(0x1000, 0x20);
		eventually(() -> RdmConfigDisplay.mDeviceTracker.FindDeviceByUid(kUid[1]).IsIdentifying(), false);
	}

	/** R5: Set Address sends the entered address and closes once the device reports it. */
	@Test
	public void setAddressWindow() throws Exception
	{
		select(3);
		click(RdmConfigDisplay.class, "mButtonSetAddr");
		RdmSetAddress w = (RdmSetAddress) field(RdmConfigDisplay.class, "mRdmSetAddressDisplay").get(null);
		assertEquals("Universe: 200", text(w, "mDeviceUnivLabel"));
		((JTextComponent) get(w, "mAddressDataEntry")).setText("42");
		((AbstractButton) get(w, "mSetAddressButton")).doClick();
		assertEquals(42, u16(serve(0x00F0, 0x30), 47));
		serve(0x00F0, 0x20);
		eventually(() -> w.isVisible(), false);
		assertEquals((short) 42, RdmConfigDisplay.mRdmTableModel.getValueAt(row(3), 1));
	}

	/**
	 * After an address change, the open Slot Info, Self Tests and Sensors windows stay open (a table
	 * refresh used to hide them) and show the new address.
	 */
	@Test
	public void addressChangeShowsInOpenWindows() throws Exception
	{
		select(1);
		click(RdmConfigDisplay.class, "mButtonSendMsgs");
		RdmMessageDisplay msgs = (RdmMessageDisplay) field(RdmConfigDisplay.class, "mRdmMessageDisplay").get(null);
		((AbstractButton) get(msgs, "mSensorButton")).doClick();
		click(RdmConfigDisplay.class, "mButtonSlots");
		click(RdmConfigDisplay.class, "mSelfTestButton");
		serveUntilQuiet();
		edit(1, "77", true);
		serve(0x00F0, 0x20);
		for (Object w : List.of(get(msgs, "mRdmSensorDisplay"), field(RdmConfigDisplay.class, "mRdmSlotDescrDisplay").get(null),
				field(RdmConfigDisplay.class, "mRdmSelfTestDisplay").get(null))) {
			eventually(() -> text(w, "mDeviceDmxAddrLabel"), "DMX Addr:   77");
			assertTrue(((Component) w).isVisible());
		}
	}

	/**
	 * R6: the personality list comes from the device, with each footprint (also past 127 slots);
	 * Select sends SET 0x00E0 and the table shows the new one.
	 */
	@Test
	public void personalityWindow() throws Exception
	{
		select(2);
		click(RdmConfigDisplay.class, "mButtonPersonality");
		RdmPersonalityDisplay w = (RdmPersonalityDisplay) field(RdmConfigDisplay.class, "mRdmPersonalityDisplay").get(null);
		@SuppressWarnings("unchecked")
		JList<Object> l = (JList<Object>) get(w, "mPersonalityList");
		assertEquals(2, l.getModel().getSize());
		String[] footprint = new String[1];
		S400TestKit.onEdt(() -> {	// Mode 2's row, rendered on the event thread that shares the renderer
			java.awt.Container cell = (java.awt.Container) l.getCellRenderer().getListCellRendererComponent(l, l.getModel().getElementAt(1), 1, false, false);
			footprint[0] = ((javax.swing.JLabel) cell.getComponent(cell.getComponentCount() - 1)).getText();
		});
		assertEquals("200", footprint[0]);
		l.setSelectedIndex(1);
		((AbstractButton) get(w, "mSelectButton")).doClick();
		assertEquals(2, serve(0x00E0, 0x30)[47]);
		serve(0x0060, 0x20);
		eventually(() -> RdmConfigDisplay.mRdmTableModel.getValueAt(row(2), 5), "Mode 2");
	}

	/** R7: Self Tests lists the device's tests; Run Selected, Run All, Stop All and Is Test Running. */
	@Test
	public void selfTestWindow() throws Exception
	{
		select(1);
		click(RdmConfigDisplay.class, "mSelfTestButton");
		serveUntilQuiet();
		RdmSelfTestDisplay w = (RdmSelfTestDisplay) field(RdmConfigDisplay.class, "mRdmSelfTestDisplay").get(null);
		JList<?> l = (JList<?>) get(w, "mSelfTestList");
		assertEquals(2, l.getModel().getSize());
		l.setSelectedIndex(1);
		List<Integer> sent = new ArrayList<Integer>();
		for (String b : List.of("mRunTestButton", "mRunAllButton", "mStopAllButton")) {
			((AbstractButton) get(w, b)).doClick();
			sent.add(serve(0x1020, 0x30)[47] & 0xFF);
		}
		assertEquals(List.of(2, 0xFF, 0), sent);
		((AbstractButton) get(w, "mIsRunningButton")).doClick();
		serve(0x1020, 0x20);
		eventually(() -> text(w, "mIsRunningText"), "No");
	}

	/** R8: Slot Info walks the slot descriptions until the device refuses one, also past slot 128. */
	@Test
	public void slotInfoWindow() throws Exception
	{
		select(3);
		sSlots = 130;
		try {
			click(RdmConfigDisplay.class, "mButtonSlots");
			serveUntilQuiet();
		} finally {
			sSlots = 3;
		}
		JList<?> l = (JList<?>) field(RdmSlotDescrDisplay.class, "mSlotList").get(null);
		assertEquals(130, l.getModel().getSize());
		assertTrue(sSeen.contains("3 GET 0121") && !sSeen.contains("3 GET 0121 65409"));
	}

	/**
	 * R9: status messages: Get Msgs, the standard text of lamp on without command, the manufacturer
	 * description with its %x filled in, Clear List.
	 */
	@Test
	public void statusMessages() throws Exception
	{
		select(1);
		sStatus = cat(new byte[] { 0, 0, 3, 0, 20, 0, 0, 0, 0 }, sStatus);
		try {
			click(RdmConfigDisplay.class, "mGetStatusMsgsButton");
			serveUntilQuiet();
		} finally {
			sStatus = Arrays.copyOfRange(sStatus, 9, 18);
		}
		DefaultListModel<?> m = (DefaultListModel<?>) field(RdmConfigDisplay.class, "mStatusMsgListModel").get(null);
		assertEquals("Lamp on without command", ((RdmStatusPacket) m.get(0)).GetDescription());
		assertEquals("Fan 0X2A slow", ((RdmStatusPacket) m.get(1)).GetDescription());
		assertEquals(2, RdmConfigDisplay.mRdmTableModel.getValueAt(row(1), 6));
		((AbstractButton) get(sRdm, "mClearListButton")).doClick();
		assertEquals(0, RdmConfigDisplay.mRdmTableModel.getValueAt(row(1), 6));
	}

	/**
	 * R10: the device messages window (double-click): PID list, GET and SET with their responses,
	 * Details. The RDM thread leaves the showing of a reply to the event thread (else it can
	 * deadlock with a repaint).
	 */
	@Test
	public void deviceMessagesWindow() throws Exception
	{
		RdmMessageDisplay w = messages(3);
		List<Thread> writers = new java.util.Vector<Thread>();
		((JTextComponent) get(w, "mGETResponseText")).getDocument().addUndoableEditListener(e -> writers.add(Thread.currentThread()));
		((AbstractButton) get(w, "mGETButton")).doClick();
		serve(0x8010, 0x20);
		eventually(() -> text(w, "mGETResponseText"), "42");
		((JTextComponent) get(w, "mSETDataEntry")).setText("7");
		w.focusLost(new java.awt.event.FocusEvent((Component) get(w, "mSETDataEntry"), java.awt.event.FocusEvent.FOCUS_LOST));
		((AbstractButton) get(w, "mSETButton")).doClick();
		assertEquals(7, serve(0x8010, 0x30)[47]);
		eventually(() -> text(w, "mSETResponse"), "Acknowledged");
		assertFalse(writers.contains(S400_Tools.myRDMThread));
		((AbstractButton) get(w, "mDetailsButton")).doClick();
		assertTrue(((Component) get(w, "mRdmDetailsDisplay")).isVisible());
	}

	/** Opens the device messages window by double-click and selects the manufacturer PID 0x8010. */
	static RdmMessageDisplay messages(int iDev) throws Exception
	{
		select(iDev);
		JTable t = RdmConfigDisplay.mRdmDeviceTable;
		java.awt.Rectangle r = t.getCellRect(t.getSelectedRow(), 3, true);
		t.dispatchEvent(new MouseEvent(t, MouseEvent.MOUSE_CLICKED, 0, 0, r.x + 2, r.y + 2, 2, false));
		serveUntilQuiet();
		RdmMessageDisplay w = (RdmMessageDisplay) field(RdmConfigDisplay.class, "mRdmMessageDisplay").get(null);
		assertTrue(w.isVisible());
		JList<?> l = (JList<?>) get(w, "mPIDList");
		for (int i = 0; i < l.getModel().getSize(); i++)
			if (((RdmParameter) l.getModel().getElementAt(i)).GetPID() == 0x8010)
				l.setSelectedIndex(i);
		assertEquals(0x8010, RdmMessageDisplay.mSelectedParameter.GetPID());
		return w;
	}

	/**
	 * R11: Sensor Info reads the sensors' definitions and values into the Sensors window; the values
	 * show only for a sensor that records them. Refresh reads again.
	 */
	@Test
	public void sensorsWindow() throws Exception
	{
		RdmMessageDisplay msgs = messages(2);
		((AbstractButton) get(msgs, "mSensorButton")).doClick();
		serveUntilQuiet();
		RdmSensorDisplay w = (RdmSensorDisplay) get(msgs, "mRdmSensorDisplay");
		JList<?> l = (JList<?>) field(RdmSensorDisplay.class, "mSensorList").get(null);
		assertEquals(2, l.getModel().getSize());
		Component values = (Component) get(w, "mSensorValueText");
		S400TestKit.onEdt(() -> l.setSelectedIndex(1));	// records its values
		assertTrue(values.isVisible());
		S400TestKit.onEdt(() -> l.setSelectedIndex(0));	// records none
		assertFalse(values.isVisible());
		((AbstractButton) get(w, "mRefreshButton")).doClick();
		serve(0x0200, 0x20);
		serveUntilQuiet();
		assertTrue(w.isVisible());
	}

	/**
	 * R12: Advanced window: PID details, Get (data without a number of bytes is refused), Broadcast
	 * Send; it closes with the messages window.
	 */
	@Test
	public void advancedWindow() throws Exception
	{
		RdmMessageDisplay msgs = messages(1);
		((AbstractButton) get(msgs, "mAdvancedButton")).doClick();
		RdmAdvancedDisplay w = (RdmAdvancedDisplay) get(msgs, "mRdmAdvancedDisplay");
		enter(w, "mMsgPIDTextEntry", "8010");
		((AbstractButton) get(w, "mGetButton")).doClick();
		serve(0x8010, 0x20);
		eventually(() -> text(w, "mResponseText"), "2A");
		enter(w, "mGetTextEntry", "5");	// data, but no number of bytes
		((AbstractButton) get(w, "mGetButton")).doClick();
		assertEquals("Enter # Bytes for the data", text(w, "mResponseText"));
		enter(w, "mBroadcastPIDTextEntry", "1000");
		enter(w, "mNumBytesTextEntry", "1");
		enter(w, "mDataTextEntry", "0");
		((AbstractButton) get(w, "mSendButton")).doClick();
		byte[] q = recv(0x8300);
		assertEquals(List.of(5, "FFFFFFFFFFFF", 0x1000), List.of(q[23] & 0xFF, hex(q, 26, 6), pid(q)));
		sThrown.clear();
		msgs.windowClosing(null);
		assertFalse(w.isVisible());
		Thread.sleep(300);
		assertEquals(List.of(), sThrown);	// the PID field's focus-lost handler runs as it hides
	}

	static void enter(Object iWindow, String iField, String iText) throws Exception
	{
		JTextComponent f = (JTextComponent) get(iWindow, iField);
		f.setText(iText);
		((java.awt.event.FocusListener) iWindow).focusLost(new java.awt.event.FocusEvent(f, java.awt.event.FocusEvent.FOCUS_LOST));
	}

	/**
	 * R13: a SET to several selected devices goes to each, with the data the field shows also
	 * after the window is reopened; the result counts every reply.
	 */
	@Test
	public void multiDeviceSet() throws Exception
	{
		select(3);	// seen before, so the Ctrl+click below asks it for nothing and no reply comes
		JTable t = RdmConfigDisplay.mRdmDeviceTable;
		t.changeSelection(t.convertRowIndexToView(row(2)), 0, false, false);	// click
		serveUntilQuiet();
		t.changeSelection(t.convertRowIndexToView(row(3)), 0, true, false);	// Ctrl+click
		serveUntilQuiet();
		RdmConfigDisplay.UpdateStatusList();	// as each status reply does: the list holds each device's message once
		assertEquals(2, ((DefaultListModel<?>) field(RdmConfigDisplay.class, "mStatusMsgListModel").get(null)).size());
		click(RdmConfigDisplay.class, "mButtonSendMsgs");
		RdmMultiDeviceDisplay w = (RdmMultiDeviceDisplay) field(RdmConfigDisplay.class, "mRdmMultiDeviceDisplay").get(null);
		enter(w, "mSETDataEntry", "9");	// data of an earlier session
		w.Hide();
		click(RdmConfigDisplay.class, "mButtonSendMsgs");
		assertEquals("0", text(w, "mSETDataEntry"));
		JList<?> l = (JList<?>) field(RdmMultiDeviceDisplay.class, "mPIDList").get(null);
		for (int i = 0; i < l.getModel().getSize(); i++)
			if (((RdmParameter) l.getModel().getElementAt(i)).GetPID() == 0x8010)
				l.setSelectedIndex(i);
		((AbstractButton) get(w, "mSendButton")).doClick();
		sRefuse = 3;
		try {
			assertEquals(0, serve(0x8010, 0x30)[47]);	// the 0 the field shows
			assertEquals(0, serve(0x8010, 0x30)[47]);
		} finally {
			sRefuse = 0;
		}
		eventually(() -> text(w, "mMsgResult"), "1 out of 2 messages succeeded");
		serveUntilQuiet();
		assertTrue(w.isVisible());	// re-applying the same rows after each reply does not hide it
		assertTrue(sSeen.stream().noneMatch(s -> s.endsWith("E924")));	// the result placeholder is not sent
		t.changeSelection(t.convertRowIndexToView(row(1)), 0, false, false);	// the user picks another row
		assertFalse(w.isVisible());
		serveUntilQuiet();
	}

	/** R13: the device categories are kept in order of their ids, so any of them can be removed. */
	@Test
	public void categoryRemoved() throws Exception
	{
		RdmDeviceCategoryTracker t = new RdmDeviceCategoryTracker();
		List<RdmDeviceCategory> cats = new ArrayList<RdmDeviceCategory>();
		for (int model = 3; model > 0; model--) {
			RdmDeviceInfo info = new RdmDeviceInfo();
			info.mMsgBuffer[50] = (byte) model;	// model id, low byte
			cats.add(new RdmDeviceCategory(info));
			t.AddCategory(cats.get(cats.size() - 1));
		}
		t.RemoveCategory(cats.get(0));
		assertEquals(2, t.GetNumCategories());
		assertEquals(1, t.GetFirstCategory().GetModelID());
	}

	/**
	 * A request is sent six times before it is given up, also after an earlier one needed retries,
	 * and not a seventh time while the event thread gives it up.
	 */
	@Test
	public void retriesStartAfreshAfterAReply() throws Exception
	{
		info();
		RdmDevice d = RdmConfigDisplay.mDeviceTracker.FindDeviceByUid(kUid[3]);
		S400_Tools.myRDMThread.GetParameter(d, 0x00C0);
		for (int i = 0; i < 3; i++)
			assertEquals(0x00C0, pid(recv(0x8300)));	// not answered
		serve(0x00C0, 0x20);
		S400_Tools.myRDMThread.GetParameter(d, 0x00C0);
		int sent = 0;
		byte[] q;
		while (pid(q = recv(0x8300)) == 0x00C0)
			sent++;
		assertEquals(6, sent);
		assertEquals(List.of(0x0030, 0), List.of(pid(q), (int) q[47]));	// then the presence check
		answer(q);
	}

	/** A response timeout on the event thread waits while the RDM thread handles a reply. */
	@Test
	public void timeoutWaitsForTheReplyBeingHandled() throws Exception
	{
		select(1);
		List<String> order = new java.util.Vector<String>();
		javax.swing.event.TableModelListener l = e -> {
			if (Thread.currentThread() == S400_Tools.myRDMThread && order.isEmpty()) {
				order.add("reply");
				javax.swing.SwingUtilities.invokeLater(() -> {
					S400_Tools.myRDMThread.actionPerformed(new java.awt.event.ActionEvent(RDMMsgThread.mResponseExpected, 0, null));
					order.add("timeout");
				});
				try {
					Thread.sleep(500);
				} catch (InterruptedException x) {
				}
				order.add("reply handled");
			}
		};
		RdmConfigDisplay.mRdmTableModel.addTableModelListener(l);
		try {
			click(RdmConfigDisplay.class, "mGetStatusMsgsButton");
			serve(0x0030, 0x20);	// the status reply refreshes the table on the RDM thread
			eventually(() -> order.size(), 3);
		} finally {
			RdmConfigDisplay.mRdmTableModel.removeTableModelListener(l);
		}
		assertEquals(List.of("reply", "reply handled", "timeout"), order);
		serveUntilQuiet();
	}

	/** Selects one device's row and answers what the selection asks for. */
	static void select(int iDev) throws Exception
	{
		info();
		JTable t = RdmConfigDisplay.mRdmDeviceTable;
		int v = t.convertRowIndexToView(row(iDev));
		t.setRowSelectionInterval(v, v);
		serveUntilQuiet();
	}

	static String text(Object iObj, String iName) throws Exception
	{
		Object c = get(iObj, iName);
		return c instanceof JTextComponent ? ((JTextComponent) c).getText() : ((javax.swing.JLabel) c).getText();
	}

	static String hex(byte[] b, int iFrom, int iLen)
	{
		StringBuilder s = new StringBuilder();
		for (int i = iFrom; i < iFrom + iLen; i++)
			s.append(String.format("%02X", b[i]));
		return s.toString();
	}

	/** Waits up to 3 s for the RDM thread to bring a value to what is expected. */
	static void eventually(S400TestKit.Probe<Object> iProbe, Object iExpected) throws Exception
	{
		S400TestKit.waitFor(() -> iExpected.equals(iProbe.get()) ? true : null, 3000);
		assertEquals(iExpected, iProbe.get());
	}

	static void info() throws Exception
	{
		click(S400_Tools.class, "mRdmButton");
		serveUntilQuiet();
	}

	static int row(int iDev)
	{
		return RdmConfigDisplay.mRdmTableModel.FindModelRow(RdmConfigDisplay.mDeviceTracker.FindDeviceByUid(kUid[iDev]));
	}

	static Object intOf(Object o)
	{
		return Integer.valueOf(o.toString());
	}

	// ---------------------------------------------------------------------------------------
	// the devices: each request the RDM thread sends is answered from the state above

	static void tick(int iUniv) throws Exception
	{
		JList<?> list = (JList<?>) field(S400_Tools.class, "mCheckboxList").get(null);
		list.dispatchEvent(new MouseEvent(list, MouseEvent.MOUSE_CLICKED, 0, 0, 5, iUniv * 20 + 10, 1, false));
	}

	static void click(Class<?> iClass, String iButton) throws Exception
	{
		((AbstractButton) field(iClass, iButton).get(null)).doClick();
	}

	static Field field(Class<?> iClass, String iName) throws Exception
	{
		Field f = iClass.getDeclaredField(iName);
		f.setAccessible(true);
		return f;
	}

	static Object get(Object iObj, String iName) throws Exception
	{
		return field(iObj.getClass(), iName).get(iObj);
	}

	/** Next packet with this Art-Net opcode that the program sends, within the peer's timeout. */
	static byte[] recv(int iOpcode) throws Exception
	{
		byte[] b = S400TestKit.receive(sPeer, iOpcode, sPeer.getSoTimeout());
		if (b == null)
			throw new java.net.SocketTimeoutException();
		return b;
	}

	/** ArtTodData for one universe, handed to the RDM thread as the main loop does. */
	static void tod(int iUniv, int... iDevs)
	{
		byte[] b = S400TestKit.artnet(0x8100, 1500);	// a receive buffer as SocketThread fills it
		b[23] = (byte) iUniv;
		b[27] = (byte) iDevs.length;
		for (int i = 0; i < iDevs.length; i++)
			System.arraycopy(kUid[iDevs[i]], 0, b, 28 + 6 * i, 6);
		ArtnetMessage artMsg = new ArtnetMessage(20480, S400_Tools.kMaxBufferSize);
		artMsg.Copy(b, S400_Tools.kMaxBufferSize);
		ArtnetRdmTodData todData = new ArtnetRdmTodData(artMsg.mMsgBuffer[27]);
		todData.Copy(artMsg);
		S400_Tools.myRDMThread.ProcessTODData(todData);
	}

	static int pid(byte[] q)
	{
		return ((q[44] & 0xFF) << 8) | (q[45] & 0xFF);
	}

	static int u16(byte[] q, int i)
	{
		return ((q[i] & 0xFF) << 8) | (q[i + 1] & 0xFF);
	}

	/** Answers requests until one with iPID (and iCC, 0 for any) has been answered; returns it. */
	static byte[] serve(int iPID, int iCC) throws Exception
	{
		while (true) {
			byte[] q = recv(0x8300);
			answer(q);
			if (pid(q) == iPID && (iCC == 0 || q[43] == iCC))
				return q;
		}
	}

	/** Answers requests until none comes for a second. */
	static void serveUntilQuiet() throws Exception
	{
		sPeer.setSoTimeout(1500);
		try {
			while (true)
				answer(recv(0x8300));
		} catch (java.net.SocketTimeoutException e) {
		} finally {
			sPeer.setSoTimeout(4000);
		}
	}

	static void answer(byte[] q)
	{
		int dev = q[31], pid = pid(q), pd = q[46] > 0 ? q[47] & 0xFF : 0;
		boolean set = q[43] == 0x30;
		sSeen.add(String.format("%d %s %04X", dev, set ? "SET" : "GET", pid) + (pid == 0x0121 && u16(q, 47) > 200 ? " " + u16(q, 47) : ""));
		byte[] d = set && dev != sRefuse ? new byte[0] : null;
		if (dev < 1 || dev > 3)
			return;
		if (pid == 0x0060 && !set)
			d = new byte[] { 1, 0, 0, 1, 5, 1, 0, 0, 0, 1, 0, 4, (byte) sPers[dev], 2, (byte) (sAddr[dev] >> 8), (byte) sAddr[dev], 0, 0, 2 };
		else if (pid == 0x0080)
			d = ("Dimmer " + dev).getBytes();
		else if (pid == 0x0081)
			d = "Maker".getBytes();
		else if (pid == 0x00C0)
			d = "v1".getBytes();
		else if (pid == 0x00E1 && pd >= 1 && pd <= 2)
			d = cat(new byte[] { (byte) pd, 0, (byte) (pd == 2 ? 200 : 4) }, ("Mode " + pd).getBytes());
		else if (pid == 0x00E0 && set)
			sPers[dev] = pd;
		else if (pid == 0x00F0 && set)
			sAddr[dev] = u16(q, 47);
		else if (pid == 0x00F0)
			d = new byte[] { (byte) (sAddr[dev] >> 8), (byte) sAddr[dev] };
		else if (pid == 0x1000 && set)
			sIdent[dev] = pd;
		else if (pid == 0x1000)
			d = new byte[] { (byte) sIdent[dev] };
		else if (pid == 0x0030 && pd == 2)
			d = sStatus;
		else if (pid == 0x0031 && u16(q, 47) == 0x8001)
			d = "Fan %x slow".getBytes();
		else if (pid == 0x0020 || pid == 0x0030)
			d = new byte[0];
		else if (pid == 0x0050)
			d = new byte[] { 0, (byte) 0xE0, 0, (byte) 0xE1, 1, 0x21, 0x10, 0x20, 0x10, 0x21, 2, 0, 2, 1, (byte) 0x80, 0x10 };
		else if (pid == 0x0051 && u16(q, 47) == 0x8010)
			d = cat(new byte[] { (byte) 0x80, 0x10, 1, 3, 3, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 100, 0, 0, 0, 0 }, "Fan speed".getBytes());
		else if (pid == 0x8010 && !set)
			d = new byte[] { 42 };
		else if (pid == 0x0121 && u16(q, 47) < sSlots)
			d = cat(Arrays.copyOfRange(q, 47, 49), ("Slot " + u16(q, 47)).getBytes());
		else if (pid == 0x1021 && pd >= 1 && pd <= 2)
			d = cat(new byte[] { (byte) pd }, ("Test " + pd).getBytes());
		else if (pid == 0x1020)
			d = set ? new byte[0] : new byte[] { 0 };
		else if (pid == 0x0200 && pd < 2)	// sensor 1 records its values, sensor 0 does not
			d = cat(new byte[] { (byte) pd, 0, 1, 0, 0, 0, 0, 100, 0, 0, 0, 80, (byte) pd }, "Temp".getBytes());
		else if (pid == 0x0201 && pd < 2)
			d = new byte[] { (byte) pd, 0, 25, 0, 20, 0, 30, 0, 0 };
		reply(q, d == null ? 2 : 0, d == null ? new byte[] { 0, (byte) (pid == 0x0121 || pid == 0x1021 || pid == 0x00E1 ? 6 : 0) } : d);
	}

	static byte[] cat(byte[] a, byte[] b)
	{
		byte[] c = Arrays.copyOf(a, a.length + b.length);
		System.arraycopy(b, 0, c, a.length, b.length);
		return c;
	}

	/** ArtRdm reply to request q, handed to the RDM thread as S400_Tools' main loop does. */
	static void reply(byte[] q, int iResponseType, byte[] iData)
	{
		byte[] b = S400TestKit.artnet(0x8300, 1500);
		System.arraycopy(q, 10, b, 10, 14);
		b[24] = 1;
		b[25] = (byte) (24 + iData.length);
		System.arraycopy(q, 32, b, 26, 6);
		System.arraycopy(q, 26, b, 32, 6);
		b[38] = q[38];
		b[39] = (byte) iResponseType;
		b[43] = (byte) (q[43] + 1);
		b[44] = q[44];
		b[45] = q[45];
		b[46] = (byte) iData.length;
		System.arraycopy(iData, 0, b, 47, iData.length);
		int sum = 0xCC;
		for (int i = 24; i < 47 + iData.length; i++)
			sum += b[i] & 0xFF;
		b[47 + iData.length] = (byte) (sum >> 8);
		b[48 + iData.length] = (byte) sum;
		ArtnetMessage artMsg = new ArtnetMessage(20480, S400_Tools.kMaxBufferSize);
		artMsg.Copy(b, S400_Tools.kMaxBufferSize);
		ArtnetRdmMessage rdmMsg = new ArtnetRdmMessage();
		rdmMsg.Copy(artMsg);
		S400_Tools.myRDMThread.PostResponse(new MailboxItem(rdmMsg));
	}
}
