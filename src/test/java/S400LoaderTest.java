import static org.junit.Assert.assertEquals;

import java.awt.Component;
import java.awt.Container;
import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;

import org.junit.Test;

public class S400LoaderTest
{
	/** L1: the loader built from the shipped rsc/ images lists the five modules with their versions. */
	@Test
	public void listsTheFiveShippedModulesWithTheirVersions()
	{
		S400_Loader loader = new S400_Loader(null);
		List<String> names = new ArrayList<String>();
		List<String> labels = new ArrayList<String>();
		collect(loader.getContentPane(), names, labels);

		assertEquals(List.of("Rack Int Module (also BOB & Node)", "FOH Input (also RI, BOB & Node)",
				"Break Out Box", "Node/Node+", "Super Node"), names);
		String s19 = "2.1    r5  12/01/2026  10:30";
		String bin = "                  12/01/2026  10:30";
		assertEquals(List.of(s19, s19, s19, bin, bin), labels.subList(labels.indexOf("VERSION") + 1, labels.indexOf("VERSION") + 6));
		loader.dispose();
	}

	private static void collect(Container iParent, List<String> oNames, List<String> oLabels)
	{
		for (Component c : iParent.getComponents())
		{
			if (c instanceof JCheckBox)
				oNames.add(((AbstractButton) c).getText());
			else if (c instanceof JLabel)
				oLabels.add(((JLabel) c).getText());
			if (c instanceof Container)
				collect((Container) c, oNames, oLabels);
		}
	}
}
