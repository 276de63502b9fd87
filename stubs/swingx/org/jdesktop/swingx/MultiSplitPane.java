/*
 * Stand-in for org.jdesktop.swingx.MultiSplitPane, a class that no registry serves under this name.
 * It is a plain JXMultiSplitPane from swingx-core (Maven Central), which does all the work:
 * RdmSensorDisplay uses the no-argument constructor, getMultiSplitLayout(), setBorder and
 * add(Component, String), all inherited.
 */
package org.jdesktop.swingx;

public class MultiSplitPane extends JXMultiSplitPane {
	private static final long serialVersionUID = 1L;
}
