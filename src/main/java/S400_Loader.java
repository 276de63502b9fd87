import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.net.DatagramSocket;
import java.net.URL;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.Locale;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.Timer;

/**
 * Window that downloads the selected module files over a UDP socket, one module after another,
 * paced by Swing timers so the event thread is never blocked.
 */
public class S400_Loader extends JFrame implements ActionListener
{
	// FIELDS
	private static final long serialVersionUID = 16L;
	
	private static final int kDefaultDelay = 3000;	// Millisecond delay between download steps (start, stop, next block)
	private static final int kGapDelay = 5000;	// Millisecond delay between module downloads
	private static final String newline = "\n";
	private static final int kRepeatCount = 0;	// Number of extra times to resend all of the blocks
	
	/**
	 * Static, so every loader shares one socket and each new loader replaces it.
	 */
	private static DatagramSocket mSocket;	// The socket over which the download occurs
	private JButton mStartButton;
	private JTextArea mLog;
	private JPanel mProgressPanel;
	private JProgressBar mProgressBar;
	private int mProgress;	// The progress value to indicate when 1.)Starting a new module and 2.)Module is complete
	protected byte[] mVersion = new byte[8];
	private static ArrayList<LoadModule> mModules;
	private Iterator<LoadModule> mModIterator;
	private LoadModule mCurrentModule;
	private int mRepeats;
	/**
	 * Slot i holds the box of module i, null when its file is invalid. At most ten modules fit; an
	 * eleventh would overflow this array.
	 */
	private JCheckBox[] mModuleCheckBox = new JCheckBox[10];	// Ten spaces for module name check boxs
	
	private Timer mBlockTimer;
	private Timer mStartTimer;
	private Timer mGapTimer;
	
	// Checkbox indices of the modules
	private static final int kRIBoxIdx = 0;
	private static final int kFOHBoxIdx = 1;
	private static final int kBOBBoxIdx = 2;
	private static final int kNodeBoxIdx = 3;
	
	
	// METHODS
	// ctor
	public S400_Loader(DatagramSocket iSocket)
	{
		super(" S400 Loader");
		
		super.setResizable(false);
		mSocket = iSocket;
		// Must run before anything below reads mModules (progress bar size, checkboxes).
		InitModules();
		
		// Create the Start Download Button
		mStartButton = new JButton("Start Download", LoadIcon("rsc/start.png"));
		mStartButton.addActionListener(this);
		mStartButton.setAlignmentX(Component.CENTER_ALIGNMENT);
		
		// Progress panel
		mProgressPanel = new JPanel();
		mProgressPanel.setLayout(new BoxLayout(mProgressPanel, BoxLayout.Y_AXIS));
		
		// Progress bar
		// Created with a default maximum; the maximum is set again when a download starts
		mProgressBar = new JProgressBar(0, mModules.size() * 2 - 1);
		mProgressBar.setBorder(BorderFactory.createEmptyBorder(15, 15, 15, 15));
		mProgressBar.setStringPainted(true);
		mProgressBar.setStringPainted(false);
		
		// Add the progress bar to the progress panel
		mProgressPanel.add(mProgressBar);
		
		// Create panels to hold the checkbox and Verion
		JPanel checkboxPanel = new JPanel();
		checkboxPanel.setLayout(new BoxLayout(checkboxPanel, BoxLayout.Y_AXIS));
		checkboxPanel.add(new JLabel("DEVICE"));
		
		JPanel versionPanel = new JPanel();
		versionPanel.setLayout(new BoxLayout(versionPanel, BoxLayout.Y_AXIS));
		versionPanel.add(new JLabel("VERSION"));
		versionPanel.add(Box.createVerticalStrut(4));
		
		// Add text for the module's Name and Version but only for the ones whose files are valid
		byte listIdx = 0;	// Index for the module check box array
		// Each box takes its module's index, so the slot of a module whose file is invalid stays
		// null.
		for (LoadModule m : mModules)
		{
			if (m.mIsValid)
			{
				mModuleCheckBox[listIdx] = new JCheckBox(m.mDevName);
				mModuleCheckBox[listIdx].setSelected(true);
				checkboxPanel.add(mModuleCheckBox[listIdx]);
				versionPanel.add(new JLabel(m.mVersionText));
				versionPanel.add(Box.createVerticalStrut(7));
			}
			listIdx++;
		}
		// Add the check box panel and the Version panel to a container panel
		JPanel modulePanel = new JPanel();
		modulePanel.setLayout(new BoxLayout(modulePanel, BoxLayout.X_AXIS));
		modulePanel.add(checkboxPanel);
		modulePanel.add(Box.createHorizontalStrut(15));
		modulePanel.add(versionPanel);
		
		// Only the RI and FOH boxes get listeners, because only they lock other boxes. The fixed
		// indices are the order in which InitModules adds the modules: RI, FOH, BOB, Node.
		ModuleBox(kRIBoxIdx).addActionListener(this);
		ModuleBox(kFOHBoxIdx).addActionListener(this);
		RefreshCheckboxStates();
		
		// Create a panel for the select all and select none buttons
		JPanel buttonPanel = new JPanel();
		buttonPanel.setLayout(new BoxLayout(buttonPanel, BoxLayout.X_AXIS));
		JButton allButton = new JButton("Select All");
		allButton.addActionListener(this);
		buttonPanel.add(allButton);
		buttonPanel.add(Box.createHorizontalStrut(5));
		JButton noneButton = new JButton("Select None");
		noneButton.addActionListener(this);
		buttonPanel.add(noneButton);
		buttonPanel.add(Box.createHorizontalGlue());
		
		// Add text for the Component's Device Id and Version
		JPanel upperPanel = new JPanel();
		upperPanel.setLayout(new BoxLayout(upperPanel, BoxLayout.Y_AXIS));
		upperPanel.setBorder
		(BorderFactory.createCompoundBorder
				(BorderFactory.createCompoundBorder
					(BorderFactory.createTitledBorder("Current Versions"),BorderFactory.createEmptyBorder(5,5,5,5)),
					upperPanel.getBorder()
				)
		);
		upperPanel.add(modulePanel);
		upperPanel.add(Box.createVerticalStrut(10));
		upperPanel.add(buttonPanel);
		upperPanel.add(Box.createVerticalGlue());
		
		// Create the Text Area to log messages
		mLog = new JTextArea(12, 34);
		mLog.setEditable(false);
		JScrollPane logScrollPane = new JScrollPane(mLog);
		
		// Create a panel for the text area
		JPanel logPanel = new JPanel();
		logPanel.setBorder
		(BorderFactory.createCompoundBorder
				(BorderFactory.createCompoundBorder
					(BorderFactory.createTitledBorder("Download Log"),BorderFactory.createEmptyBorder(5,5,5,5)),
					logPanel.getBorder()
				)
		);
		logPanel.add(logScrollPane);
		
		// Create a panel for the Start Download button
		JPanel startDLPanel = new JPanel();
		startDLPanel.setLayout(new BoxLayout(startDLPanel, BoxLayout.X_AXIS));
		startDLPanel.setBorder(BorderFactory.createEmptyBorder(5, 10, 10, 10));
		startDLPanel.add(Box.createHorizontalGlue());
		startDLPanel.add(mStartButton);
		
		// Create a container panel for the first 4 panels
		JPanel mainPanel = new JPanel();
		mainPanel.setLayout(new BoxLayout(mainPanel, BoxLayout.Y_AXIS));
		mainPanel.add(upperPanel);
		mainPanel.add(logPanel);
		mainPanel.add(mProgressPanel);
		mainPanel.add(startDLPanel);
		getContentPane().add(mainPanel);	// Add the main panel to the frame
		
		pack();	// Arrange the window's components
		// Hide the window rather than exit when it is closed
		setDefaultCloseOperation(JFrame.HIDE_ON_CLOSE);
		
		// All three timers report to this listener, and actionPerformed tells them apart by event
		// source.
		mStartTimer = new Timer(kDefaultDelay, this);
		mStartTimer.stop();
		mBlockTimer = new Timer(kDefaultDelay, this);
		mBlockTimer.stop();
		mGapTimer = new Timer(kGapDelay, this);
		mGapTimer.stop();
	}	// End : Constructor
	
	
	// Compile list of modules
	void InitModules()
	{
		// List order is both the download order and the checkbox order.
		mModules = new ArrayList<LoadModule>();
		// Devices: .ELF.S19
		mModules.add(new LoadModuleS400(ArtnetStatusMessage.kDevType_RI,	"Rack Int Module (also BOB & Node)",	"rsc/RackInterface.elf.S19"));
		mModules.add(new LoadModuleS400(ArtnetStatusMessage.kDevType_FOHI,	"FOH Input (also RI, BOB & Node)",		"rsc/FohInput.elf.S19"));
		mModules.add(new LoadModuleS400(ArtnetStatusMessage.kDevType_BO,	"Break Out Box",						"rsc/BreakOut.elf.S19"));
		// Devices: .srec.bin
		mModules.add(new LoadModuleVirtuoso(LoadModuleVirtuoso.kDevTypeNode, "Node/Node+", "rsc/Node.srec.bin"));
		mModules.add(new LoadModuleVirtuoso(LoadModuleVirtuoso.kDevTypeSuperNode, "Super Node", "rsc/SuperNodeDmx.elf.bin"));
		
		// Validate all the modules so they're ready for use
		for (LoadModule m : mModules)
			m.ValidateFile();
	}	// end : InitModules
	
	
	/** Shows this window, does nothing if already visible */
	public void Unhide()
	{
		setVisible(true);
	}	// end : Unhide
	
	
	public void actionPerformed(ActionEvent e)
	{
		if (e.getSource() == mStartButton)
		{
			// A fresh iterator per run, so each Start walks the modules from the first one.
			mModIterator = mModules.iterator();
			byte numSelected = HowManyModulesSelected();
			if (numSelected > 0)
			{
				// Each module but the last takes two progress steps (finish, then end of the gap)
				// and the last takes one, so 3 selected modules give 2 + 2 + 1 = 5 steps.
				mProgressBar.setMaximum(numSelected * 2 - 1);
				// Get the first module and check if it should be downloaded
				while (mModIterator.hasNext())
				{
					mCurrentModule = mModIterator.next();
					
					if (IsModuleSelected(mCurrentModule))
					{
						mProgress = 0;
						mProgressBar.setValue(mProgress);
						// Kept disabled until the last module finishes, so a second press cannot
						// reset the iterator mid-download.
						mStartButton.setEnabled(false);
						StartDownload();
						break;
					}
				}
			}
			else
			{
				Date today = new Date();
				// A fixed US locale keeps log timestamps in one format on any machine.
				DateFormat formatter = DateFormat.getTimeInstance(DateFormat.SHORT, new Locale("en","US"));
				mLog.append(formatter.format(today) + ": No modules selected, please use a checkbox to" +"\n"+
						"choose a module for download" + newline);
			}
		}
		else if (e.getSource() == mStartTimer)
		{
			// Stopped before use, so each timer fires once per restart instead of repeating.
			mStartTimer.stop();
			SendNextBlock();
		}
		else if (e.getSource() == mBlockTimer)
		{
			mBlockTimer.stop();
			SendNextBlock();
		}
		else if (e.getSource() == mGapTimer)
		{
			mGapTimer.stop();
			
			// Second progress step for the module that just finished, taken after the gap.
			mProgress += 1;
			mProgressBar.setValue(mProgress);
			
			StartDownload();
			return;
		}
		else if (e.getActionCommand() == "Select All")
		{
			byte listIdx = 0;	// Index for the module check box array
			for (LoadModule m : mModules)
			{
				if (m.mIsValid)
					mModuleCheckBox[listIdx].setSelected(true);
				listIdx++;
			}
			// Reapplies the FOH and RI locks that Select All has just made true.
			RefreshCheckboxStates();
		}
		else if (e.getActionCommand() == "Select None")
		{
			byte listIdx = 0;	// Index for the module check box array
			for (LoadModule m : mModules)
			{
				if (m.mIsValid)
				{
					// Re-enabled here because RefreshCheckboxStates is not called, so locked boxes
					// would stay greyed out.
					mModuleCheckBox[listIdx].setEnabled(true);
					mModuleCheckBox[listIdx].setSelected(false);;
				}
				listIdx++;
			}
		}
		else if (e.getSource() == mModuleCheckBox[kRIBoxIdx])
		{
			RefreshCheckboxStates();
		}
		else if (e.getSource() == mModuleCheckBox[kFOHBoxIdx])
		{
			RefreshCheckboxStates();
		}
	}	// end : actionPerformed


	// When the FOH is selected, its checkbox value gets set and the other component checkboxes are updated
	private void RefreshCheckboxStates()
	{
		// FOH was selected
		if (ModuleBox(kFOHBoxIdx).isSelected())
		{
			// FOH implies RI, BOB and Node; they are ticked and locked so they cannot be cleared.
			ModuleBox(kRIBoxIdx).setSelected(true);
			ModuleBox(kBOBBoxIdx).setSelected(true);
			ModuleBox(kNodeBoxIdx).setSelected(true);
			ModuleBox(kRIBoxIdx).setEnabled(false);
			ModuleBox(kBOBBoxIdx).setEnabled(false);
			ModuleBox(kNodeBoxIdx).setEnabled(false);
		}
		// FOH was not selected
		else
		{
			// RI implies BOB and Node, while RI itself stays changeable.
			if (ModuleBox(kRIBoxIdx).isSelected())
			{
				ModuleBox(kBOBBoxIdx).setSelected(true);
				ModuleBox(kNodeBoxIdx).setSelected(true);
				ModuleBox(kRIBoxIdx).setEnabled(true);
				ModuleBox(kBOBBoxIdx).setEnabled(false);
				ModuleBox(kNodeBoxIdx).setEnabled(false);
			}
			else
			{
				ModuleBox(kRIBoxIdx).setEnabled(true);
				ModuleBox(kBOBBoxIdx).setEnabled(true);
				ModuleBox(kNodeBoxIdx).setEnabled(true);
			}
		}
	}	// end : RefreshCheckboxStates
	
	
	// The box of the module at iIdx. A module whose file is invalid has none, and gets a box that
	// is never shown, so it reads as not selected and ticking or locking it changes nothing.
	private JCheckBox ModuleBox(int iIdx)
	{
		return (mModuleCheckBox[iIdx] != null) ? mModuleCheckBox[iIdx] : new JCheckBox();
	}


	// Given a LoadModule, return true if this module was chosen for update
	private boolean IsModuleSelected(LoadModule iModule)
	{
		// True when found and selected, false when not found OR not selected
		boolean downloadSelected = false;
		
		// IsModuleSelected is also called for modules that do not have a corresponding checkbox
		for (JCheckBox thisBox : mModuleCheckBox)
		{
			// Modules without a box (invalid files) match no box and count as not selected.
			if (thisBox == null)
				continue;	// A null checkbox is the slot of an invalid module or past the last one
			
			// Matched by display name, so device names must be unique.
			if (thisBox.getText().equals(iModule.mDevName) && thisBox.isSelected())
			{
				downloadSelected = true;
				break;
			}
		}
		
		return downloadSelected;
	}	// end : IsModuleSelected


	// Returns the number of modules selected.  Used to determine the number of download progress marks.
	private byte HowManyModulesSelected()
	{
		byte numSelected = 0;
		for (JCheckBox thisBox : mModuleCheckBox)
		{
			if ((thisBox != null) && (thisBox.isSelected()))
				numSelected++;	// To calculate the # of progress bar increments
			else if (thisBox == null)
				continue;	// A null checkbox is the slot of an invalid module or past the last one
		}
		return numSelected;
	}	// end : HowManyModulesSelected


	void StartDownload()
	{
		if (mCurrentModule.mIsValid)
		{
			Date today = new Date();
			DateFormat formatter = DateFormat.getTimeInstance(DateFormat.SHORT, new Locale("en","US"));
			mLog.append(formatter.format(today) + ": Initiate Download - " + mCurrentModule.mDevName + newline);
			
			mCurrentModule.StartDownload(mSocket);
			// Remaining blocks will be sent as needed in SendNextBlock
			
			mStartTimer.setInitialDelay(mCurrentModule.mStartTimer);
			// restart applies the module's start delay to the single firing.
			mStartTimer.restart();
			
			mRepeats = kRepeatCount;
		}
	}	// end : StartDownload


	void SendNextBlock()
	{
		// Returns true once the module has sent its whole file.
		boolean done = mCurrentModule.SendNextBlock(mSocket);
		
		if (done == false)
		{
			// Continue with another block
			mBlockTimer.setInitialDelay(mCurrentModule.mBlockTimer);
			mBlockTimer.restart();
		}
		else
		{
			if (mRepeats < kRepeatCount)
			{
				// Repeat the entire file
				mRepeats += 1;
				mCurrentModule.StartDownload(mSocket);	// Start Download
				// Send second and following blocks after the Timer fires
				
				mStartTimer.setInitialDelay(mCurrentModule.mBlockTimer);
				mStartTimer.restart();
			}
			else
			{
				// This module has completed
				Date today = new Date();
				DateFormat formatter = DateFormat.getTimeInstance(DateFormat.SHORT, new Locale("en","US"));
				mLog.append(formatter.format(today) + ": Download Complete - " + mCurrentModule.mDloadCount + " blocks" + newline);
				
				// Start the next download if there are more modules selected
				boolean foundSelectedModule = false;
				// Skips unselected modules; the gap timer spaces out the next module's start.
				while (mModIterator.hasNext() && !foundSelectedModule)
				{
					mCurrentModule = mModIterator.next();
					
					if (IsModuleSelected(mCurrentModule))
					{
						foundSelectedModule = true;
						mProgress += 1;
						mProgressBar.setValue(mProgress);
						mGapTimer.restart();	// Delay before starting next module's download
					}
				}
				
				if (!foundSelectedModule)
				{
					// This last step brings the bar to its maximum.
					mProgress += 1;
					mProgressBar.setValue(mProgress);
					mStartButton.setEnabled(true);
					mLog.append(formatter.format(today) + ": UPDATE COMPLETE" + newline);
					// Note that a SuperNode download has been performed
					if (mCurrentModule.mDevType == LoadModuleVirtuoso.kDevTypeSuperNode && IsModuleSelected(mCurrentModule))
						S400_Tools.mSuperNodeDownloadPerformed = true;
                    // Perform a refresh to update the Upgrade Enabled/Disabled buttons for S400 or Virtuoso units
                    S400_Configuration_Manager.RefreshStatus();
				}
			}
		}
	}	// end : SendNextBlock


	// Return false if the given version does not match the version of the Loader file for this type
	public static boolean IsVersionValid(int iType, byte[] iVersion)
	{
		// Reads the static list, which is null until a loader has been constructed.
		for (LoadModule m : mModules)
		{
			// Skip if Loader file is invalid
			if (!m.mIsValid)
				continue;
			
			// Only compare against Loader files with matching type
			if (m.mDevType != iType)
				continue;
			
			int start = 0;
			// Node and Super Node versions are compared starting at byte 3
			if ((iType == LoadModuleVirtuoso.kDevTypeNode) || (iType == LoadModuleVirtuoso.kDevTypeSuperNode))
				start = 3;

			// iVersion must hold at least mVersionLength bytes. Only the first valid module of
			// this type is compared.
			for (int i=start; i<m.mVersionLength; i++)
				if (iVersion[i] != m.mVersion[i])
					return false;
			
			// If last for loop sucessfully reached its end without a return, then versions match
			return true;
		}
		
		// No matching Loader file was found for the submitted iType
		return false;
	}	// end : IsVersionValid
	
	
	// Load an icon from the classpath, falling back to the file system
	private ImageIcon LoadIcon(String iFile)
	{
		// Tries the classpath first, then treats the name as a path relative to the working
		// directory.
		URL imgURL = getClass().getResource(iFile);
		if (imgURL != null)
			return new ImageIcon(imgURL);
		else
			return new ImageIcon(iFile);
	}
}
