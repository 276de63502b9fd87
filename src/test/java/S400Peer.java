import java.awt.Component;
import java.awt.Container;
import java.awt.Frame;
import java.awt.Window;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;

import javax.swing.JDialog;
import javax.swing.SwingUtilities;

/**
 * Test helper: runs the real S400_Tools once per JVM (its constructor never returns) with its
 * broadcasts pointed at a loopback socket, and plays the devices from 127.0.x.y addresses.
 */
public class S400Peer
{
	public static final String kBroadcast = "127.0.0.7";
	static DatagramSocket sBroadcast;

	/** Starts S400_Tools in a daemon thread (or finds the one running), closing the network warning. */
	public static synchronized S400_Tools program() throws Exception
	{
		if (sBroadcast == null)
			sBroadcast = bind(kBroadcast, 6454);
		System.setProperty("s400.broadcast", kBroadcast);
		// own preferences, so that no stored configuration path asks "Load previous configuration?"
		System.setProperty("java.util.prefs.userRoot", java.nio.file.Files.createTempDirectory("s400prefs").toString());
		if (find(Frame.getFrames(), S400_Tools.class) == null)
		{
			Thread t = new Thread(S400_Tools::new);
			t.setDaemon(true);
			t.start();
		}
		waitFor(60000, () -> {
			for (Window w : Window.getWindows())
				if (w instanceof JDialog && "Network Configuration Warning".equals(((JDialog) w).getTitle()) && w.isShowing())
					SwingUtilities.invokeLater(w::dispose);
			S400_Tools tools = find(Frame.getFrames(), S400_Tools.class);
			return tools != null && tools.isShowing();
		});
		S400_Tools.mBroadcastAddress = kBroadcast;
		return find(Frame.getFrames(), S400_Tools.class);
	}

	public static <T> T find(Frame[] iFrames, Class<T> iClass)
	{
		for (Frame f : iFrames)
			if (iClass.isInstance(f))
				return iClass.cast(f);
		return null;
	}

	/** The first component of the given class under iParent that passes iTest. */
	public static <T extends Component> T component(Container iParent, Class<T> iClass, Predicate<T> iTest)
	{
		for (Component c : iParent.getComponents())
		{
			if (iClass.isInstance(c) && iTest.test(iClass.cast(c)))
				return iClass.cast(c);
			if (c instanceof Container)
			{
				T found = component((Container) c, iClass, iTest);
				if (found != null)
					return found;
			}
		}
		return null;
	}

	public static DatagramSocket bind(String iAddr, int iPort) throws Exception
	{
		DatagramSocket s = new DatagramSocket(null);
		s.setReuseAddress(true);
		s.bind(new InetSocketAddress(InetAddress.getByName(iAddr), iPort));
		s.setSoTimeout(200);
		return s;
	}

	/** An Art-Net packet: header, opcode, then iBody from byte 14 on. */
	public static byte[] artnet(int iOpcode, int iSize, int... iBody)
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
	public static byte[] sacn(String iName, int iUniverse, int iPriority, int... iLevels)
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
	public static void send(String iFrom, byte[] iData, int iPort) throws Exception
	{
		try (DatagramSocket s = new DatagramSocket(new InetSocketAddress(InetAddress.getByName(iFrom), 0)))
		{
			s.send(new DatagramPacket(iData, iData.length, InetAddress.getByName("127.0.0.1"), iPort));
		}
	}

	/** The next packet with opcode iOpcode that arrives on iSocket within iMillis, or null. */
	public static byte[] receive(DatagramSocket iSocket, int iOpcode, long iMillis) throws Exception
	{
		long end = System.currentTimeMillis() + iMillis;
		DatagramPacket p = new DatagramPacket(new byte[1500], 1500);
		while (System.currentTimeMillis() < end)
		{
			try
			{
				iSocket.receive(p);
			}
			catch (java.net.SocketTimeoutException e)
			{
				continue;
			}
			byte[] d = p.getData();
			if ((d[8] & 0xFF | (d[9] & 0xFF) << 8) == iOpcode)
				return java.util.Arrays.copyOf(d, p.getLength());
		}
		return null;
	}

	/** Empties iSocket of what has arrived so far. */
	public static void drain(DatagramSocket iSocket) throws Exception
	{
		while (receive(iSocket, -1, 300) != null) {}
	}

	public static void waitFor(BooleanSupplier iCondition) throws Exception
	{
		waitFor(10000, iCondition);
	}

	public static void waitFor(long iMillis, BooleanSupplier iCondition) throws Exception
	{
		long end = System.currentTimeMillis() + iMillis;
		while (!onEdt(iCondition))
		{
			if (System.currentTimeMillis() > end)
				throw new AssertionError("condition not met in time; windows: " + java.util.Arrays.stream(Window.getWindows())
						.filter(Window::isShowing).map(w -> w.getClass().getSimpleName()).toList());
			Thread.sleep(50);
		}
	}

	public static boolean onEdt(BooleanSupplier iCondition) throws Exception
	{
		boolean[] result = new boolean[1];
		SwingUtilities.invokeAndWait(() -> result[0] = iCondition.getAsBoolean());
		return result[0];
	}
}
