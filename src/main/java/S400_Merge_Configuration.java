/*
 * Builds a hidden window where a user pairs one live device with one saved device and copies the
 * saved device's universe settings onto the live one. Each of two columns holds three
 * single-selection lists, for front of house, modules and nodes, filled from the configuration
 * manager's device tracker by UpdateLiveDisplayLists and UpdateSaveDisplayLists. Picking a row
 * clears the other two lists in its column and records the device in a static field. Assign checks
 * both picks, copies settings by device kind, hands the live device to the manager and clicks the
 * manager's remove button to drop the saved entry.
 */
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ListCellRenderer;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

public class S400_Merge_Configuration extends JFrame implements ActionListener, ListSelectionListener 
{
	static final long serialVersionUID = 0xA001;
	
	/**
	 * Each device kind has a model, list and scroll pane trio, and the live column has three such
	 * trios; the list renders whatever the model holds.
	 */
	private DefaultListModel mFOH_Live_ListModel;				
	private JList mFOH_Live_List;							
	private JScrollPane mFOH_Live_ListPane;						
														
	private DefaultListModel mRI_Live_ListModel;				
	private JList mRI_Live_List;							
	private JScrollPane mRI_Live_ListPane;						
														
	private DefaultListModel mNode_Live_ListModel;				
	private JList mNode_Live_List;							
	private JScrollPane mNode_Live_ListPane;						

	
	/**
	 * Saved-column trios mirror the live ones, so every change to how a live list is set up should
	 * be repeated here to keep the two columns aligned.
	 */
	private DefaultListModel mRI_Save_ListModel;				
	private JList mRI_Save_List;							
	private JScrollPane mRI_Save_ListPane;						
														
	private DefaultListModel mFOH_Save_ListModel;				
	private JList mFOH_Save_List;							
	private JScrollPane mFOH_Save_ListPane;						
														
	private DefaultListModel mNode_Save_ListModel;				
	private JList mNode_Save_List;							
	private JScrollPane mNode_Save_ListPane;						
														
	/**
	 * Each column panel stacks its three titled list panels vertically; the main panel places
	 * these two columns either side of the button.
	 */
	private JPanel mLive_ListPanel;							
	private JPanel mSave_ListPanel;							
														
	private JPanel mMainPanel;								
														
	private JPanel mButtonPanel;							
	private JButton mMergeButton;
	
	/**
	 * Static, so the choice is shared by every instance of this class; each stays null until a
	 * non-null row is picked in its column.
	 */
	static S400Device mSelectedLiveDevice;				
	static S400Device mSelectedSaveDevice;				
		
	public S400_Merge_Configuration() 
	{
		super(" S400 Merge Configuration ");
				
		CreateLiveListPanel();					
		CreateSaveListPanel();
		CreateButtonPanel();
		
		// Resetting here means a newly built window starts with no pairing, even if an earlier
		// instance had recorded one.
		mSelectedLiveDevice = null;	
		mSelectedSaveDevice = null;
		
		mMainPanel = new JPanel();	
		mMainPanel.setLayout(new BorderLayout());	
		// Live devices sit on the left, saved devices on the right, and the Assign button in the
		// centre between them.
		mMainPanel.add(mLive_ListPanel, BorderLayout.WEST);
		mMainPanel.add(mSave_ListPanel, BorderLayout.EAST);
		mMainPanel.add(mButtonPanel, BorderLayout.CENTER);
		
		getContentPane().add(mMainPanel);

		pack();
		// The frame is built hidden, and closing only hides it again, so its lists and selections
		// survive until Unhide shows it.
		setDefaultCloseOperation(JFrame.HIDE_ON_CLOSE);
		setResizable(false);
		setVisible(false);
	}
	public void CreateButtonPanel()
	{
		// The button reads "Assign" but drives the merge in actionPerformed, since this frame is
		// its only listener.
		mMergeButton = new JButton("Assign");
		mMergeButton.addActionListener(this);
		
		mButtonPanel = new JPanel();
		mButtonPanel.add(mMergeButton);
	}
	private void CreateLiveListPanel()
	{
		mFOH_Live_ListModel = new DefaultListModel();
		mFOH_Live_List = new JList(mFOH_Live_ListModel);
		// Fixed cell sizes let the list size itself without measuring renderer output; with
		// 18-pixel rows and 4 visible rows the pane shows about 72 pixels of list.
		mFOH_Live_List.setFixedCellWidth(125);
		mFOH_Live_List.setFixedCellHeight(18);
		mFOH_Live_List.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);	
		mFOH_Live_List.setSelectedIndex(0);
		// All six lists share this frame as their selection listener, and valueChanged tells them
		// apart by event source.
		mFOH_Live_List.addListSelectionListener(this);	
		mFOH_Live_List.setVisibleRowCount(4);			
		mFOH_Live_List.setCellRenderer(new ConfigListRenderer());
		
		mFOH_Live_ListPane = new JScrollPane(mFOH_Live_List);
		
		JPanel fohPanel = new JPanel();
		fohPanel.add(mFOH_Live_ListPane);
		
		// The outer compound border puts the title outside a 5-pixel empty margin, and both wrap
		// whatever border the panel already had.
		fohPanel.setBorder(BorderFactory.createCompoundBorder(
			       	   BorderFactory.createCompoundBorder(
			       	   BorderFactory.createTitledBorder("Live Front of House"),					// front of house panel
			       	   BorderFactory.createEmptyBorder(5,5,5,5)),
			           fohPanel.getBorder()));
		
		mRI_Live_ListModel = new DefaultListModel();
		mRI_Live_List = new JList(mRI_Live_ListModel);								
		mRI_Live_List.setFixedCellWidth(125);
		mRI_Live_List.setFixedCellHeight(18);
		mRI_Live_List.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);	
		mRI_Live_List.setSelectedIndex(0);
		mRI_Live_List.addListSelectionListener(this);							
		// Sixteen visible rows at 18 pixels make the module pane about 288 pixels tall, four times
		// the front of house and node panes.
		mRI_Live_List.setVisibleRowCount(16);	
		mRI_Live_List.setCellRenderer(new ConfigListRenderer());
																
		mRI_Live_ListPane = new JScrollPane(mRI_Live_List);	
		
		JPanel riPanel = new JPanel();
		riPanel.add(mRI_Live_ListPane);									
		riPanel.setBorder(BorderFactory.createCompoundBorder(
		       	   BorderFactory.createCompoundBorder(
		       	   BorderFactory.createTitledBorder("Live Modules"),					// Module panel
		       	   BorderFactory.createEmptyBorder(5,5,5,5)),
		           riPanel.getBorder()));	
				
		mNode_Live_ListModel = new DefaultListModel();
		mNode_Live_List = new JList(mNode_Live_ListModel);
		mNode_Live_List.setFixedCellWidth(125);
		mNode_Live_List.setFixedCellHeight(18);
		mNode_Live_List.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);	
		mNode_Live_List.setSelectedIndex(0);
		mNode_Live_List.addListSelectionListener(this);							// respond to selection
		mNode_Live_List.setVisibleRowCount(4);	
		mNode_Live_List.setCellRenderer(new ConfigListRenderer());
																// set up scroller
		mNode_Live_ListPane = new JScrollPane(mNode_Live_List);	
		
		JPanel nodePanel = new JPanel();
		nodePanel.add(mNode_Live_ListPane);
		nodePanel.setBorder(BorderFactory.createCompoundBorder(
		       	   BorderFactory.createCompoundBorder(
		       	   BorderFactory.createTitledBorder("Live Nodes"),					// node panel
		       	   BorderFactory.createEmptyBorder(5,5,5,5)),
		           nodePanel.getBorder()));						
	
		mLive_ListPanel = new JPanel();
		// Y_AXIS stacks the three panels top to bottom in the order they are added: front of
		// house, modules, nodes.
		mLive_ListPanel.setLayout(new BoxLayout(mLive_ListPanel, BoxLayout.Y_AXIS));
		mLive_ListPanel.add(fohPanel);
		mLive_ListPanel.add(riPanel);
		mLive_ListPanel.add(nodePanel);
		
	}// CreateLiveListPanel
	
	private void CreateSaveListPanel()
	{
		// Built the same way as CreateLiveListPanel, with only the border titles and target fields
		// changed.
		mFOH_Save_ListModel = new DefaultListModel();
		mFOH_Save_List = new JList(mFOH_Save_ListModel);
		mFOH_Save_List.setFixedCellWidth(125);
		mFOH_Save_List.setFixedCellHeight(18);
		mFOH_Save_List.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);	
		mFOH_Save_List.setSelectedIndex(0);
		mFOH_Save_List.addListSelectionListener(this);	
		mFOH_Save_List.setVisibleRowCount(4);			
		mFOH_Save_List.setCellRenderer(new ConfigListRenderer());
		
		mFOH_Save_ListPane = new JScrollPane(mFOH_Save_List);
		
		JPanel fohPanel = new JPanel();
		fohPanel.add(mFOH_Save_ListPane);
		
		fohPanel.setBorder(BorderFactory.createCompoundBorder(
			       	   BorderFactory.createCompoundBorder(
			       	   BorderFactory.createTitledBorder("Saved Front of House"),					// front of house panel
			       	   BorderFactory.createEmptyBorder(5,5,5,5)),
			           fohPanel.getBorder()));
		
		mRI_Save_ListModel = new DefaultListModel();
		mRI_Save_List = new JList(mRI_Save_ListModel);								
		mRI_Save_List.setFixedCellWidth(125);
		mRI_Save_List.setFixedCellHeight(18);
		mRI_Save_List.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);	
		mRI_Save_List.setSelectedIndex(0);
		mRI_Save_List.addListSelectionListener(this);							
		mRI_Save_List.setVisibleRowCount(16);	
		mRI_Save_List.setCellRenderer(new ConfigListRenderer());
																
		mRI_Save_ListPane = new JScrollPane(mRI_Save_List);	
		
		JPanel riPanel = new JPanel();
		riPanel.add(mRI_Save_ListPane);									
		riPanel.setBorder(BorderFactory.createCompoundBorder(
		       	   BorderFactory.createCompoundBorder(
		       	   BorderFactory.createTitledBorder("Saved Modules"),					// Module panel
		       	   BorderFactory.createEmptyBorder(5,5,5,5)),
		           riPanel.getBorder()));	
				
		mNode_Save_ListModel = new DefaultListModel();
		mNode_Save_List = new JList(mNode_Save_ListModel);
		mNode_Save_List.setFixedCellWidth(125);
		mNode_Save_List.setFixedCellHeight(18);
		mNode_Save_List.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);	
		mNode_Save_List.setSelectedIndex(0);
		mNode_Save_List.addListSelectionListener(this);							// respond to selection
		mNode_Save_List.setVisibleRowCount(4);	
		mNode_Save_List.setCellRenderer(new ConfigListRenderer());
																// set up scroller
		mNode_Save_ListPane = new JScrollPane(mNode_Save_List);	
		
		JPanel nodePanel = new JPanel();
		nodePanel.add(mNode_Save_ListPane);
		nodePanel.setBorder(BorderFactory.createCompoundBorder(
		       	   BorderFactory.createCompoundBorder(
		       	   BorderFactory.createTitledBorder("Saved Nodes"),					// node panel
		       	   BorderFactory.createEmptyBorder(5,5,5,5)),
		           nodePanel.getBorder()));
	
		mSave_ListPanel = new JPanel();
		mSave_ListPanel.setLayout(new BoxLayout(mSave_ListPanel, BoxLayout.Y_AXIS));
		mSave_ListPanel.add(fohPanel);
		mSave_ListPanel.add(riPanel);
		mSave_ListPanel.add(nodePanel);
		
	}// CreateSaveListPanel
	
// L I S T E N E R S //
	public void valueChanged(ListSelectionEvent e)
	{
		// Within each column only one list keeps a selection, and the static field holds the last
		// device picked there.
		S400Device select;
	
		// Events fired while a selection is still being dragged are skipped, so the choice is
		// recorded once the user settles on a row.
		if (e.getValueIsAdjusting() == false)
		{
			if (e.getSource() == mFOH_Live_List)
			{
				select = (S400Device)mFOH_Live_List.getSelectedValue();
				
				// Clearing the other two lists fires further events on them whose selected value
				// is null; this check makes those events leave the recorded device unchanged
				// instead of wiping it.
				if (select != null)
				{
					mSelectedLiveDevice = select;
					mRI_Live_List.clearSelection();
					mNode_Live_List.clearSelection();
				}
			}// front of house list
			else if (e.getSource() == mRI_Live_List)
			{
				select = (S400Device)mRI_Live_List.getSelectedValue();
				
				if (select != null)
				{
					mSelectedLiveDevice = select;
					mFOH_Live_List.clearSelection();
					mNode_Live_List.clearSelection();
				}
			}// Module list
			else if (e.getSource() == mNode_Live_List)
			{
				select = (S400Device)mNode_Live_List.getSelectedValue();
				
				if (select != null)
				{
					mSelectedLiveDevice = select;
					mRI_Live_List.clearSelection();
					mFOH_Live_List.clearSelection();			
				}
			}// Node list
		}
			
		// The saved column is checked separately, so picking a live device never clears the saved
		// pick or the reverse, and both can be set before Assign.
		if (e.getValueIsAdjusting() == false)
		{
			if (e.getSource() == mFOH_Save_List)
			{
				select = (S400Device)mFOH_Save_List.getSelectedValue();
				
				if (select != null)
				{
					mSelectedSaveDevice = select;
					mRI_Save_List.clearSelection();
					mNode_Save_List.clearSelection();
				}
			}// front of house list
			else if (e.getSource() == mRI_Save_List)
			{
				select = (S400Device)mRI_Save_List.getSelectedValue();
				
				if (select != null)
				{
					mSelectedSaveDevice = select;
					mFOH_Save_List.clearSelection();
					mNode_Save_List.clearSelection();
				}
			}// Module list
			else if (e.getSource() == mNode_Save_List)
			{
				select = (S400Device)mNode_Save_List.getSelectedValue();
				
				if (select != null)
				{
					mSelectedSaveDevice = select;
					mRI_Save_List.clearSelection();
					mFOH_Save_List.clearSelection();			
				}
			}// Node list
		}
	}// valueChanged

	public void UpdateLiveDisplayLists()
	{
		// Each list model is passed with the device kind constant for that list, so the tracker
		// gets one call per kind to fill.
		S400_Configuration_Manager.mDeviceTracker.DisplayLiveList(mFOH_Live_ListModel, S400Device.kDeviceFOH);
		S400_Configuration_Manager.mDeviceTracker.DisplayLiveList(mRI_Live_ListModel, S400Device.kDeviceRI);
		S400_Configuration_Manager.mDeviceTracker.DisplayLiveList(mNode_Live_ListModel, S400Device.kDeviceNode);
	}
	public void UpdateSaveDisplayLists()
	{
		S400_Configuration_Manager.mDeviceTracker.DisplaySaveList(mFOH_Save_ListModel, S400Device.kDeviceFOH);
		S400_Configuration_Manager.mDeviceTracker.DisplaySaveList(mRI_Save_ListModel, S400Device.kDeviceRI);
		S400_Configuration_Manager.mDeviceTracker.DisplaySaveList(mNode_Save_ListModel, S400Device.kDeviceNode);
	}
	/**
	 * The frame is only ever made visible here; HIDE_ON_CLOSE turns it invisible again.
	 */
	public void Unhide()
	{
		setVisible(true);
	}// Unhide



/******************************************************************************
	ConfigListRenderer
*/
	class ConfigListRenderer extends JPanel implements ListCellRenderer
	{		
		private static final long serialVersionUID = 0x12;
		
		/**
		 * These labels are rebuilt on every render call, so the values set here in the constructor
		 * are replaced before use.
		 */
		private JLabel mName;
		private JLabel mDmx;
		private JLabel mBO;
			
		public ConfigListRenderer() 
		{
			super();

			mName = new JLabel();
			mBO = new JLabel();
			mDmx = new JLabel();
			setLayout(new BoxLayout(this, BoxLayout.X_AXIS));	
		}

		/**
		 * One panel instance is reused for every row, so each call rebuilds its children from the
		 * given device; value must be an S400Device or the cast fails.
		 */
		public Component getListCellRendererComponent(
											JList list, 
											Object value, 
											int index,
											boolean isSelected, 
											boolean cellHasFocus) 
		{
			S400Device dev=(S400Device)value;		
						
			mName = new JLabel(dev.toString());
			mName.setBackground(list.getBackground());
			
			// A device whose software is not valid is drawn in red with a tooltip; a valid one is
			// black with an empty tooltip.
			if (dev.GetSwValid())
			{
				mName.setForeground(Color.black);
				mName.setToolTipText("");
			}
			else
			{
				mName.setForeground(Color.red);
				mName.setToolTipText("Software out of date");
			}
						
			setBackground(Color.white);
					
			// The selected row is marked by a bold 14-point name on an opaque light grey label;
			// other rows use plain 12-point text.
			if (isSelected)
			{
				mName.setFont(new Font("SansSerif",Font.BOLD,14));
				mName.setOpaque(true);
				mName.setBackground(Color.LIGHT_GRAY);
			}
			else mName.setFont(new Font("SansSerif",Font.PLAIN,12));
				
			// Without clearing, the labels from the previous row drawn by this shared panel would
			// pile up next to the new ones.
			removeAll();
			
			setBackground(list.getBackground());
							
			add(mName);
			add(Box.createHorizontalGlue());
		
			// Nodes show only their name, with no DMX count or breakout flags.
			if (dev.IsAnyNode()) return(this);
			
			// The count is looked up in the DMX monitor's universe database by the device's IP
			// address, so it shows how many universes that address is sending.
			mDmx = new JLabel(String.format("%d",
					S400_DMX_Monitor.mUniverseDB.GetUnivCountBySource(dev.GetIpAddr())));
			
			mDmx.setToolTipText("Active DMX universes");
			add(mDmx);
			add(Box.createHorizontalGlue());
		
			if (dev.IsRI())
			{
				// Two flag characters follow two spaces: breakout 0 gives "A" or ".", breakout 1
				// gives "B" or "."; for example, only breakout 0 active yields "  A.".
				String boString = "  ";
	
				if (dev.BreakoutActive(0)) boString += "A";
				else boString += ".";
	
				if (dev.BreakoutActive(1)) boString += "B";
				else boString += ".";
	
				mBO = new JLabel(boString);
				mBO.setBackground(list.getBackground());
				mBO.setToolTipText("Active breakouts");
			
				add(mBO);			
			}

			return this;
		}// getListCellRendererComponent
		
	}// ConfigListRenderer
	
	@Override
	public void actionPerformed(ActionEvent e) 
	{
		if (e.getSource() == mMergeButton)
		{
			// Nothing happens unless both columns have a device picked and their module types
			// match; a mismatch is silently ignored.
			if (mSelectedLiveDevice != null && mSelectedSaveDevice != null)
			{	
				if (mSelectedLiveDevice.GetModuleType() == mSelectedSaveDevice.GetModuleType())
				{
					 // The loop bound comes from the live device, and for each index the saved
					 // input universe and input system are copied into the live device's modified
					 // info message.
					 for(int i = 0; i < mSelectedLiveDevice.GetInputUniverseCount(); i++)
					 {
						 int dinputuni = mSelectedSaveDevice.GetModifiedInfoMsg().GetInputUniverse(i);
						 mSelectedLiveDevice.GetModifiedInfoMsg().SetInputUniverse(dinputuni, i);
						 mSelectedLiveDevice.GetModifiedInfoMsg().SetInputSystem(mSelectedSaveDevice.GetModifiedInfoMsg().GetInputSystem(i), i);
					 }
					 
					 // The reply device name is copied only when both devices are front of house
					 // or both are modules.
					 if(    (mSelectedLiveDevice.IsFOH() && mSelectedSaveDevice.IsFOH()) 
						 || (mSelectedLiveDevice.IsRI() && mSelectedSaveDevice.IsRI()) )
					 {
						 mSelectedLiveDevice.GetModifiedInfoMsg().SetReplyDeviceName(mSelectedSaveDevice.GetModifiedInfoMsg().GetReplyDeviceName());
					 }
					 
					 // For front of house only branch 0 is copied, over two slot indices, so (0,0)
					 // and (0,1).
					 if(mSelectedLiveDevice.IsFOH() && mSelectedSaveDevice.IsFOH())
					 {
						 // front of house only uses branch 0
						 for(int m = 0; m < 2; m++)
						 {
							 int doutputuni = mSelectedSaveDevice.GetModifiedInfoMsg().GetOutputUniverse(0, m);
							 mSelectedLiveDevice.GetModifiedInfoMsg().SetOutputUniverse(doutputuni, 0, m);
						 }
					 }
					 
					 if(mSelectedLiveDevice.IsRI() && mSelectedSaveDevice.IsRI())
					 {
						 // For modules both branches and both slots are copied, four values in
						 // all: (0,0), (0,1), (1,0), (1,1).
						 for(int n = 0; n < 2; n++)
						 {
							 for(int m = 0; m < 2; m++)
							 {
								 int doutputuni = mSelectedSaveDevice.GetModifiedInfoMsg().GetOutputUniverse(n, m);
								 mSelectedLiveDevice.GetModifiedInfoMsg().SetOutputUniverse(doutputuni, n, m);
							 }
						 }
					 }

					 // For nodes six input universes, indices 0 to 5, are copied, regardless of
					 // the count used by the earlier loop.
					 if(mSelectedLiveDevice.IsAnyNode() && mSelectedSaveDevice.IsAnyNode())
					 {
						 for(int n = 0; n < 6; n++)
						 {
							int dinputuni = mSelectedSaveDevice.GetModifiedInfoMsg().GetInputUniverse(n);							
							mSelectedLiveDevice.GetModifiedInfoMsg().SetInputUniverse(dinputuni, n);
						 }
					 }
					 
					 // Hand the merged live device to the configuration manager
					 S400_Configuration_Manager.mergeDevice(mSelectedLiveDevice);
					 
					 // Remove the saved config that was merged
					 S400_Configuration_Manager.mSelectedDevice = mSelectedSaveDevice;		

					// The manager's selected device is set to the saved one beforehand. The remove
					// button is enabled first because doClick on a disabled button fires no
					// action, and the branch order is front of house, then module, then node.
					if (mSelectedSaveDevice.IsFOH()) 
					{
						S400_Configuration_Manager.mRemoveFOH.setEnabled(true);
						S400_Configuration_Manager.mRemoveFOH.doClick();
					}
					else if (mSelectedSaveDevice.IsRI())
					{
						S400_Configuration_Manager.mRemoveRI.setEnabled(true);
						S400_Configuration_Manager.mRemoveRI.doClick();
					}
					else if (mSelectedSaveDevice.IsAnyNode()) 
					{
						S400_Configuration_Manager.mRemoveNode.setEnabled(true);
						S400_Configuration_Manager.mRemoveNode.doClick();
					}
				}// right type
			}// nulls
			
		}// button
		
	}// action perfomed
	
}// class S400_Merge_Configuration
