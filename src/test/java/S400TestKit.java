import java.awt.Component;
import java.awt.Container;
import java.awt.Frame;
import java.awt.Window;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;
import java.util.prefs.Preferences;

import javax.swing.AbstractButton;
import javax.swing.JButton;
import javax.swing.ImageIcon;
import javax.swing.JDialog;
import javax.swing.SwingUtilities;

/**
 * Shared by the tests: for the Configuration, Port Status and Loader tests the windows built once, as
 * S400_Tools joins them (one heartbeat timer for the whole run); for all, real Art-Net and sACN packets,
 * loopback peers that send and receive them, components found in windows, and waits on the event thread.
 */
public class S400TestKit
{
	static final String BROADCAST = "127.0.0.77";
	static DatagramSocket socket;
	static S400_Loader loader;
	static S400_Configuration_Manager manager;

	/** Builds the windows once: DMX monitor, loader, configuration manager, RDM display. */
	static synchronized void build() throws Exception
	{
		if (manager != null)
			return;
		S400_Tools.mBroadcastAddress = BROADCAST;
		S400_Tools.mUpdateButton = new JButton("Load Software");
		S400_Tools.mUpdateButton.setVisible(false);
		// The source message of S400_Tools, which names the settings master.
		java.lang.reflect.Field source = S400_Tools.class.getDeclaredField("mSetSourceMsg");
		source.setAccessible(true);
		source.set(null, new ArtnetSourceMessage(8717));
		// No remembered file: the manager would otherwise ask to load it.
		Preferences.userNodeForPackage(S400_Configuration_Manager.class).put("LAST_OUTPUT_DIR", "");
		socket = new DatagramSocket(null);
		new S400_DMX_Monitor();
		loader = new S400_Loader(socket);
		manager = new S400_Configuration_Manager(socket, loader);
		new RdmConfigDisplay(socket);
		manager.Unhide();
	}

	/** Forgets the devices, placeholders and loaded file of an earlier test. */
	static void reset() throws Exception
	{
		build();
		S400_Tools.mBroadcastAddress = BROADCAST;
		S400_Tools.mSuperNodeDownloadPerformed = false;
		S400_Configuration_Manager.mWorkingDeviceList.clear();
		S400_Configuration_Manager.mSavedDeviceList.clear();
		S400_Configuration_Manager.RefreshStatus();
		Preferences.userNodeForPackage(S400_Configuration_Manager.class).put("LAST_OUTPUT_DIR", "");
	}

	/** Hands a packet to the configuration manager as the main loop does (S400_Tools:313-315). */
	static void feed(byte[] iPacket, String iFrom) throws Exception
	{
		ArtnetMessage artMsg = new ArtnetMessage(20480, S400_Tools.kMaxBufferSize);
		artMsg.Copy(java.util.Arrays.copyOf(iPacket, S400_Tools.kMaxBufferSize), S400_Tools.kMaxBufferSize);
		manager.ProcessInfoMsg(artMsg, InetAddress.getByName(iFrom));
	}

	/** An Art-Net packet: header, opcode, then iBody from byte 14 on. */
	static byte[] artnet(int iOpcode, int iSize, int... iBody)
	{
		byte[] b = new byte[iSize];
		System.arraycopy("Art-Net".getBytes(), 0, b, 0, 7);
		b[8] = (byte) iOpcode;
		b[9] = (byte) (iOpcode >> 8);
		b[11] = 14;
		for (int i = 0; i < iBody.length; i++)
			b[14 + i] = (byte) iBody[i];
		return b;
	}

	/** An sACN data packet with the given universe, priority and levels. */
	static byte[] sacn(String iName, int iUniverse, int iPriority, int... iLevels)
	{
		byte[] b = new byte[638];
		b[1] = 0x10;
		System.arraycopy("ASC-E1.17".getBytes(), 0, b, 4, 9);
		b[21] = 4;
		b[43] = 2;
		System.arraycopy(iName.getBytes(), 0, b, 44, iName.length());
		b[108] = (byte) iPriority;
		b[113] = (byte) (iUniverse >> 8);
		b[114] = (byte) iUniverse;
		b[117] = 2;
		b[124] = (byte) (iLevels.length + 1);
		for (int i = 0; i < iLevels.length; i++)
			b[126 + i] = (byte) iLevels[i];
		return b;
	}

	/** Sends iData from a device's own address to the program (127.0.0.1). */
	static void send(String iFrom, byte[] iData, int iPort) throws Exception
	{
		try (DatagramSocket s = new DatagramSocket(new InetSocketAddress(InetAddress.getByName(iFrom), 0)))
		{
			s.send(new DatagramPacket(iData, iData.length, InetAddress.getByName("127.0.0.1"), iPort));
		}
	}

	/** Info reply (0x120D FOH/node, 0x020D rack): every input and output unassigned (0xFFFF). */
	static byte[] info(int iOpcode, int iReplyDevice, String iName)
	{
		byte[] b = artnet(iOpcode, 144);
		b[17] = (byte) iReplyDevice;
		System.arraycopy(iName.getBytes(), 0, b, 18, iName.length());
		for (int i = 26; i < 90; i += 4)
			b[i] = b[i + 1] = (byte) 0xFF;
		return b;
	}

	/** Sets entry i (inputs 0..9, then outputs 0..5 as 10..15) of an info reply. */
	static byte[] port(byte[] b, int i, int iUniverse, int iSystem, int iStatus)
	{
		b[26 + 4 * i] = (byte) (iUniverse >> 8);
		b[27 + 4 * i] = (byte) iUniverse;
		b[28 + 4 * i] = (byte) iSystem;
		b[29 + 4 * i] = (byte) iStatus;
		return b;
	}

	static final int[] CURRENT = { 2, 1, 5, 26, 12, 1, 10, 30 };	// the shipped rsc/ images
	static final int[] OLD = { 2, 0, 1, 25, 3, 4, 5, 6 };

	/** Status reply 0x1A09: set 0 type and version (also the stored B/O and Node versions), sets
	 * 1 and 2 absent, RxOk counter of set 0. */
	static byte[] status(int iDevType, int[] iVersion, int iRxOk)
	{
		byte[] b = artnet(0x1A09, 214);
		for (int n = 0; n < 3; n++)
			b[14 + 42 * n + 40] = b[14 + 42 * n + 41] = (byte) 0xFF;
		b[14 + 40] = 0;
		b[14 + 41] = (byte) iDevType;
		for (int i = 0; i < 8; i++)
			b[14 + 32 + i] = b[140 + i] = b[148 + i] = (byte) iVersion[i];
		b[16] = (byte) (iRxOk >> 8);
		b[17] = (byte) iRxOk;
		return b;
	}

	/** A socket where the program's datagrams to iAddr:iPort arrive. */
	static DatagramSocket peer(String iAddr, int iPort) throws Exception
	{
		DatagramSocket s = new DatagramSocket(null);
		s.setReuseAddress(true);
		s.bind(new InetSocketAddress(iAddr, iPort));
		s.setSoTimeout(200);
		return s;
	}

	/** Next Art-Net datagram with this opcode within iMillis, or null. */
	static byte[] receive(DatagramSocket iPeer, int iOpcode, long iMillis) throws Exception
	{
		long end = System.currentTimeMillis() + iMillis;
		while (System.currentTimeMillis() < end)
		{
			DatagramPacket p = new DatagramPacket(new byte[1500], 1500);
			try
			{
				iPeer.receive(p);
			}
			catch (SocketTimeoutException e)
			{
				continue;
			}
			byte[] b = java.util.Arrays.copyOf(p.getData(), p.getLength());
			if ((iOpcode < 0) || (b.length > 9 && ((b[8] & 0xFF) | (b[9] & 0xFF) << 8) == iOpcode))
				return b;
		}
		return null;
	}

	/** Empties iSocket of what arrives for 300 ms (no packet has opcode 0x10000). */
	static void drain(DatagramSocket iSocket) throws Exception
	{
		receive(iSocket, 0x10000, 300);
	}

	static String name(byte[] iInfo)
	{
		int end = 18;
		while (end < 26 && iInfo[end] != 0)
			end++;
		return new String(iInfo, 18, end - 18);
	}

	/** Components of a type under a container, in layout order. */
	static <T> List<T> all(Container iParent, Class<T> iType)
	{
		List<T> found = new ArrayList<T>();
		for (Component c : iParent.getComponents())
		{
			if (iType.isInstance(c))
				found.add(iType.cast(c));
			if (c instanceof Container)
				found.addAll(all((Container) c, iType));
		}
		return found;
	}

	/** The first component of the given class under iParent that passes iTest. */
	static <T extends Component> T component(Container iParent, Class<T> iClass, Predicate<T> iTest)
	{
		for (T c : all(iParent, iClass))
			if (iTest.test(c))
				return c;
		return null;
	}

	static <T> T find(Frame[] iFrames, Class<T> iClass)
	{
		for (Frame f : iFrames)
			if (iClass.isInstance(f))
				return iClass.cast(f);
		return null;
	}

	static AbstractButton button(Container iParent, String iText)
	{
		for (AbstractButton b : all(iParent, AbstractButton.class))
			if (iText.equals(b.getText()))
				return b;
		throw new AssertionError("no button " + iText);
	}

	/** The buttons that show only an icon: + and - under FOH, Modules and Nodes, in that order. */
	static List<JButton> iconButtons(Container iParent)
	{
		List<JButton> found = new ArrayList<JButton>();
		for (JButton b : all(iParent, JButton.class))
			if (b.getIcon() instanceof ImageIcon && (b.getText() == null || b.getText().isEmpty()))
				found.add(b);
		return found;
	}

	/** Clicks on the event thread without waiting, for a click that opens a modal dialog. */
	static void clickLater(AbstractButton iButton)
	{
		SwingUtilities.invokeLater(() -> iButton.doClick());
	}

	static void onEdt(Runnable iAction) throws Exception
	{
		SwingUtilities.invokeAndWait(iAction);
	}

	static boolean onEdt(BooleanSupplier iCondition) throws Exception
	{
		boolean[] result = new boolean[1];
		onEdt(() -> { result[0] = iCondition.getAsBoolean(); });
		return result[0];
	}

	/** The showing dialog whose title is iTitle, waited for up to 3 s; null if none came. */
	static JDialog dialog(String iTitle) throws Exception
	{
		return dialog(iTitle, 5000);
	}

	static JDialog dialog(String iTitle, long iMillis) throws Exception
	{
		return waitFor(() -> {
			for (Window w : Window.getWindows())
				if (w instanceof JDialog && w.isShowing() && iTitle.equals(((JDialog) w).getTitle()))
					return (JDialog) w;
			return null;
		}, iMillis);
	}

	/** Clicks the dialog's button and waits until the dialog has closed and its caller has run on. */
	static void answer(JDialog iDialog, String iButton) throws Exception
	{
		AbstractButton b = button(iDialog.getContentPane(), iButton);
		onEdt(() -> b.doClick());
		waitFor(() -> iDialog.isShowing() ? null : iDialog, 3000);
		onEdt(() -> {});
	}

	interface Probe<T>
	{
		T get() throws Exception;
	}

	static <T> T waitFor(Probe<T> iProbe, long iMillis) throws Exception
	{
		long end = System.currentTimeMillis() + iMillis;
		T value = iProbe.get();
		while (value == null && System.currentTimeMillis() < end)
		{
			Thread.sleep(20);
			value = iProbe.get();
		}
		return value;
	}

	/** Waits up to 10 s for iCondition, checked on the event thread. */
	static void waitFor(BooleanSupplier iCondition) throws Exception
	{
		waitFor(10000, iCondition);
	}

	static void waitFor(long iMillis, BooleanSupplier iCondition) throws Exception
	{
		if (waitFor(() -> onEdt(iCondition) ? true : null, iMillis) == null)
			throw new AssertionError("condition not met in time; windows: " + java.util.Arrays.stream(Window.getWindows())
					.filter(Window::isShowing).map(w -> w.getClass().getSimpleName()).toList());
	}
}
