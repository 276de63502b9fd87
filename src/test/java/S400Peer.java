import java.awt.Frame;
import java.awt.Window;
import java.net.DatagramSocket;

import javax.swing.JDialog;
import javax.swing.SwingUtilities;

/**
 * Test helper: runs the real S400_Tools once per JVM (its constructor never returns) with its
 * broadcasts pointed at a loopback socket; the devices are played with S400TestKit from 127.0.x.y.
 */
public class S400Peer
{
	public static final String kBroadcast = "127.0.0.7";
	static DatagramSocket sBroadcast;

	/** Starts S400_Tools in a daemon thread (or finds the one running), closing the network warning. */
	public static synchronized S400_Tools program() throws Exception
	{
		if (sBroadcast == null)
			sBroadcast = S400TestKit.peer(kBroadcast, 6454);
		System.setProperty("s400.broadcast", kBroadcast);
		// own preferences, so that no stored configuration path asks "Load previous configuration?"
		System.setProperty("java.util.prefs.userRoot", java.nio.file.Files.createTempDirectory("s400prefs").toString());
		if (S400TestKit.find(Frame.getFrames(), S400_Tools.class) == null)
		{
			Thread t = new Thread(S400_Tools::new);
			t.setDaemon(true);
			t.start();
		}
		S400TestKit.waitFor(60000, () -> {
			for (Window w : Window.getWindows())
				if (w instanceof JDialog && "Network Configuration Warning".equals(((JDialog) w).getTitle()) && w.isShowing())
					SwingUtilities.invokeLater(w::dispose);
			S400_Tools tools = S400TestKit.find(Frame.getFrames(), S400_Tools.class);
			return tools != null && tools.isShowing();
		});
		S400_Tools.mBroadcastAddress = kBroadcast;
		return S400TestKit.find(Frame.getFrames(), S400_Tools.class);
	}
}
