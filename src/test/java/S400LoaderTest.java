import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JProgressBar;
import javax.swing.JTextArea;

import org.junit.Test;

public class S400LoaderTest
{
	/** L1: the loader built from the shipped rsc/ images lists the five modules with their versions. */
	@Test
	public void listsTheFiveShippedModulesWithTheirVersions()
	{
		S400_Loader loader = new S400_Loader(null);
		List<String> names = S400TestKit.all(loader.getContentPane(), JCheckBox.class).stream().map(JCheckBox::getText).toList();
		List<String> labels = S400TestKit.all(loader.getContentPane(), JLabel.class).stream().map(JLabel::getText).toList();

		assertEquals(List.of("Rack Int Module (also BOB & Node)", "FOH Input (also RI, BOB & Node)",
				"Break Out Box", "Node/Node+", "Super Node"), names);
		String s19 = "2.1    r5  12/01/2026  10:30";
		String bin = "                  12/01/2026  10:30";
		assertEquals(List.of(s19, s19, s19, bin, bin), labels.subList(labels.indexOf("VERSION") + 1, labels.indexOf("VERSION") + 6));
		loader.dispose();
	}

	/**
	 * A loader whose modules (RI, FOH, BOB, Node, Super Node) read the given files in place of their
	 * rsc/ images; null keeps the image.
	 */
	private static S400_Loader loader(String... iFiles) throws Exception
	{
		S400TestKit.reset();
		java.lang.reflect.Field modules = S400_Loader.class.getDeclaredField("mModules");
		modules.setAccessible(true);
		return new S400_Loader(S400TestKit.socket)
		{
			@Override
			void InitModules()
			{
				super.InitModules();
				for (int i = 0; i < iFiles.length; i++)
					if (iFiles[i] != null)
						try
						{
							LoadModule m = (LoadModule) ((List<?>) modules.get(null)).get(i);
							m.mFileName = iFiles[i];
							m.ValidateFile();
						}
						catch (IllegalAccessException e)
						{
							throw new AssertionError(e);
						}
			}
		};
	}

	private static S400_Loader openLoader(String... iFiles) throws Exception
	{
		S400_Loader loader = loader(iFiles);
		S400TestKit.onEdt(() -> S400TestKit.button(loader.getContentPane(), "Select None").doClick());
		return loader;
	}

	private static void tick(S400_Loader iLoader, String iModule) throws Exception
	{
		S400TestKit.onEdt(() -> S400TestKit.button(iLoader.getContentPane(), iModule).doClick());
	}

	private static String log(S400_Loader iLoader)
	{
		return S400TestKit.all(iLoader.getContentPane(), JTextArea.class).get(0).getText();
	}

	/** The Super Node SN-4 at 127.0.1.4 answers info and status with this version. */
	private static void superNode(int[] iVersion, int iRxOk) throws Exception
	{
		S400TestKit.feed(S400TestKit.info(0x120D, 12, "SN-4"), "127.0.1.4");
		S400TestKit.feed(S400TestKit.status(12, iVersion, iRxOk), "127.0.1.4");
	}

	/** Starts the download and waits up to iMillis for UPDATE COMPLETE. */
	private static boolean download(S400_Loader iLoader, long iMillis) throws Exception
	{
		S400TestKit.onEdt(() -> S400TestKit.button(iLoader.getContentPane(), "Start Download").doClick());
		return S400TestKit.waitFor(() -> log(iLoader).contains("UPDATE COMPLETE") ? true : null, iMillis) != null;
	}

	/** L2: Select None, the nothing-selected message, the FOH and RI locks, Select All. */
	@Test
	public void checkBoxesLocksAndSelectButtons() throws Exception
	{
		S400_Loader loader = openLoader();
		List<JCheckBox> boxes = S400TestKit.all(loader.getContentPane(), JCheckBox.class);	// RI, FOH, BOB, Node, SN
		for (JCheckBox b : boxes)
			assertTrue(!b.isSelected() && b.isEnabled());
		S400TestKit.onEdt(() -> S400TestKit.button(loader.getContentPane(), "Start Download").doClick());
		assertTrue(log(loader).contains("No modules selected"));

		tick(loader, "Rack Int Module (also BOB & Node)");
		assertEquals(List.of(true, false, true, true, false), selected(boxes));
		assertTrue(boxes.get(0).isEnabled() && !boxes.get(2).isEnabled() && !boxes.get(3).isEnabled());
		tick(loader, "FOH Input (also RI, BOB & Node)");
		assertTrue(!boxes.get(0).isEnabled() && !boxes.get(2).isEnabled() && !boxes.get(3).isEnabled());
		S400TestKit.onEdt(() -> S400TestKit.button(loader.getContentPane(), "Select All").doClick());
		assertEquals(List.of(true, true, true, true, true), selected(boxes));
		loader.dispose();

		// Without the BOB file its box is missing: the Node box (not the Super Node's) is locked,
		// Select None and Select All reach every box.
		S400_Loader noBob = loader(null, null, "rsc/Missing.elf.S19");
		List<JCheckBox> four = S400TestKit.all(noBob.getContentPane(), JCheckBox.class);	// RI, FOH, Node, SN
		assertEquals("Node/Node+", four.get(2).getText());
		assertEquals(List.of(false, true, false, true), enabled(four));
		S400TestKit.onEdt(() -> S400TestKit.button(noBob.getContentPane(), "Select None").doClick());
		assertEquals(List.of(false, false, false, false), selected(four));
		assertEquals(List.of(true, true, true, true), enabled(four));
		tick(noBob, "Rack Int Module (also BOB & Node)");
		assertEquals(List.of(true, false, true, false), selected(four));
		assertEquals(List.of(true, true, false, true), enabled(four));
		S400TestKit.onEdt(() -> S400TestKit.button(noBob.getContentPane(), "Select All").doClick());
		assertEquals(List.of(true, true, true, true), selected(four));
		noBob.dispose();

		// Without the FOH and Node files: RI, BOB and Super Node, RI locking BOB alone.
		S400_Loader noFohNode = loader(null, "rsc/Missing.elf.S19", null, "rsc/Missing.srec.bin");
		List<JCheckBox> three = S400TestKit.all(noFohNode.getContentPane(), JCheckBox.class);	// RI, BOB, SN
		assertEquals(List.of(true, false, true), enabled(three));
		tick(noFohNode, "Rack Int Module (also BOB & Node)");
		assertEquals(List.of(false, true, true), selected(three));
		assertEquals(List.of(true, true, true), enabled(three));
		noFohNode.dispose();
	}

	private static List<Boolean> enabled(List<JCheckBox> iBoxes)
	{
		List<Boolean> result = new ArrayList<Boolean>();
		for (JCheckBox b : iBoxes)
			result.add(b.isEnabled());
		return result;
	}

	private static List<Boolean> selected(List<JCheckBox> iBoxes)
	{
		List<Boolean> result = new ArrayList<Boolean>();
		for (JCheckBox b : iBoxes)
			result.add(b.isSelected());
		return result;
	}

	/**
	 * L3: an outdated Super Node shows Load Software; the download sends the versions message and
	 * the numbered blocks to port 1750, ends with UPDATE COMPLETE, and the button hides while the
	 * node reports the loaded version. The image is the rsc/ one padded to exactly one block (1012
	 * bytes), which is announced and sent as one block.
	 */
	@Test
	public void superNodeDownloadToUpdateComplete() throws Exception
	{
		java.nio.file.Path image = java.nio.file.Files.createTempFile("SuperNode", ".bin");
		image.toFile().deleteOnExit();
		java.nio.file.Files.write(image, java.util.Arrays.copyOf(S400_Loader.class.getResourceAsStream("rsc/SuperNodeDmx.elf.bin").readAllBytes(), 1012));
		S400_Loader loader = openLoader(null, null, null, null, image.toString());
		DatagramSocket nodes = S400TestKit.peer(S400TestKit.BROADCAST, 1750);
		try
		{
			superNode(S400TestKit.OLD, 1);
			assertTrue(S400_Tools.mUpdateButton.isVisible());

			tick(loader, "Super Node");
			assertTrue(download(loader, 6000));
			DatagramPacket p = new DatagramPacket(new byte[1500], 1500);
			nodes.receive(p);
			assertEquals(List.of(5, 0, 47), List.of((int) p.getData()[6], (int) p.getData()[14], (int) p.getData()[15]));
			nodes.receive(p);
			assertEquals(List.of(8, 1, 1), List.of((int) p.getData()[6], (int) p.getData()[15], (int) p.getData()[17]));
			assertTrue(log(loader).contains("Download Complete - 1 blocks"));
			JProgressBar bar = S400TestKit.all(loader.getContentPane(), JProgressBar.class).get(0);
			assertEquals(bar.getMaximum(), bar.getValue());
			assertFalse(S400_Tools.mUpdateButton.isVisible());

			superNode(S400TestKit.CURRENT, 2);
			assertFalse(S400_Tools.mUpdateButton.isVisible());
		}
		finally
		{
			nodes.close();
			loader.dispose();
		}
	}

	/** L3 fault: a download without the Super Node no longer hid Load Software for an outdated one. */
	@Test
	public void aRunWithoutTheSuperNodeStillOffersItsUpdate() throws Exception
	{
		S400_Loader loader = openLoader();
		DatagramSocket all = S400TestKit.peer(S400TestKit.BROADCAST, 6454);
		try
		{
			tick(loader, "Break Out Box");
			assertTrue(download(loader, 8000));
			byte[] start = S400TestKit.receive(all, 0x1A0A, 100);
			assertEquals(1, start[15]);

			superNode(S400TestKit.OLD, 1);
			assertTrue(S400_Tools.mUpdateButton.isVisible());
		}
		finally
		{
			all.close();
			loader.dispose();
		}
	}
}
