/*
 * Keeps the set of live devices learned from Art-Net info messages and matches them to devices in
 * the working and saved lists held statically by S400_Configuration_Manager. AddInfoMessage adds
 * or revises entries, and UpdateStatus later drops entries that report themselves inactive.
 * Lookups by IP address are linear scans over the live set. The display methods fill Swing list
 * models from the live set, the working list or both. Save writes the live devices and then the
 * offline working devices as serialized objects, and Load rebuilds both manager lists from that
 * file. findConflict and updateLiveConfigStepbyStep walk the same live-against-saved pairs: the
 * first reports differences, the second copies saved settings onto the live devices.
 */
import java.io.EOFException;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Set;
import java.util.SortedSet;
import java.util.TreeSet;

import javax.swing.DefaultListModel;

/**
 * Configuration Tracker keeps track of S400 devices on the network.
 *
 */

public class Configuration_Tracker {
	/**
	 * A single status-request message, built once in the constructor and sent to every newly
	 * discovered address.
	 */
	private ArtnetMessage		mReqStatusMsg;
    private DatagramSocket      mSocket;
	/**
	 * A TreeSet of live devices ordered by S400Device's own comparison. Membership is decided by
	 * that ordering, so a device must not change its sort-relevant fields while it is in the set.
	 */
	private SortedSet<S400Device> mDeviceList;

	/**
	 * Cleared to null on construction and on reset.
	 */
	S400Device mSelectedDevice;
	
	ArrayList<S400Device> savedArrayList = new ArrayList<S400Device>();
	ArrayList<S400Device> missedArrayList = new ArrayList<S400Device>();
	ArrayList<S400Device> extraArrayList = new ArrayList<S400Device>();
	Set<S400Device> myList;
	
	/**
	 * These counts are rebuilt by LoadS400DeviceFromFile and shown in the manager's count labels
	 * when the file is fully read.
	 */
	int fohCount;
	int rackCount;
	int nodeCount;
	
	/**
	 * Holds the result of the most recent findConflict call.
	 */
	boolean conflictFlag = false;
	
    boolean mUpdateList;
    
    /**
     * These three codes are the possible return values of AddInfoMessage.
     */
    public static final int kNoChange = 0;
    public static final int kNewEntry = 1;
    public static final int kRevisedEntry = 2;

   // Constructor.
   public Configuration_Tracker(DatagramSocket iSocket) {
	   // The request is built once here so that AddInfoMessage can send it without allocating a
	   // new message.
	   mReqStatusMsg = new ArtnetStatusMessage(ArtnetStatusMessage.kReqStatusOpcode);

	   mSocket = iSocket;
	   
	   mDeviceList = new TreeSet<S400Device>();
	   
	   mSelectedDevice = null;
	   
	   mUpdateList = true;
	} // end constructor
   
   /**
    * Reset Configuration Tracker
    */
   public void Reset_Configuration_Tracker(){
	   // Clears only the live set. The working and saved lists in S400_Configuration_Manager are
	   // left untouched.
	   mDeviceList.clear();
	   
	   mSelectedDevice = null;
	   
	   mUpdateList = true;
   }
    
    // AddInfoMessage should be called by Comms upon receipt of an
    // ArtnetInfoMessage
    public int AddInfoMessage(InetAddress iAddr,ArtnetInfoMessage iInfoMsg)
    {
        // Stays kNoChange when a known device sends an info message equal to its stored original.
        int result = kNoChange;

     // Look for device in the list by IP Address, if not found, create the
     // device and send a Status Request Message.
        S400Device dev = FindDeviceByIpAddr( iAddr );

        // An unknown address means a new live device. It is stored and then probed with a status
        // request.
        if( dev == null )
        {
        // if we don't already have it in our list, add it
            S400Device newDev = new S400Device(iAddr, iInfoMsg);

            mDeviceList.add(newDev);

            System.out.println("add device " + newDev + " (" + iAddr + ")");

         // Send a request status message to make sure it exists and
         // is still alive.
            mReqStatusMsg.Send( mSocket, mReqStatusMsg.mMsgSize, iAddr );

            // Reported as kNewEntry even though the status reply has not arrived yet.
            result = kNewEntry;
        }
        else
        {
            // A change is detected against the original info message. A changed message becomes
            // both the modified and the new original message, so repeating the same message
            // afterwards returns kNoChange.
            if( !iInfoMsg.IsEqual( dev.GetOriginalInfoMsg() ))
            {
                dev.SetModifiedInfoMsg(iInfoMsg);
                
                result = kRevisedEntry;
                
                // The name is the sort key of mDeviceList, so the device is taken out while it changes.
                mDeviceList.remove(dev);
                dev.SetOriginalInfoMsg(iInfoMsg);
                mDeviceList.add(dev);
             }
        }
        return result;
    }
    
    public boolean UpdateStatus() {
    	boolean listUpdated = false;
    	// Inactive devices are gathered first and removed after the scan, because removing from a
    	// TreeSet inside its for-each loop would throw ConcurrentModificationException.
    	SortedSet <S400Device> removeSet = new TreeSet<S400Device>();
     // look for items which belong on the bad list
    	for (S400Device dev : mDeviceList)
    	{
    	// if for any reason, it is inactive
    		if( dev.IsInactive() )
    		{
    			System.out.println("remove device " + dev);

    			// When a super node drops out, the shared download-performed flag in S400_Tools is
    			// cleared.
    			if ((dev.IsSuperNode()) && S400_Tools.mSuperNodeDownloadPerformed)
    				S400_Tools.mSuperNodeDownloadPerformed = false;

    			removeSet.add(dev);
    			listUpdated = true;
    		}
    	} // end foreach

    	for (S400Device dev : removeSet) {
    		mDeviceList.remove(dev);
    	}

    	// Returns true if at least one device was removed.
    	return listUpdated;
    }
    
 // Find a device by its IP address
    S400Device FindDeviceByIpAddr( InetAddress iAddr )
    {
    	// Returns the first device whose IP address equals iAddr, or null when none match. Every
    	// by-address method here depends on this scan.
    	for (S400Device dev : mDeviceList)
    	{
    		if( iAddr.equals( dev.GetIpAddr() ))
    		{
    			// we found the device
    			return dev;
    		}
    	} // end foreach
      
    	return null;
    }

 // Get the friendly name of a device using its IP address
    public String GetNameByIpAddr( InetAddress iAddr )
    {
    	for (S400Device dev : mDeviceList)
    	{
    		if( iAddr.equals( dev.GetIpAddr() ))
    		{
    			// we found the device
    			return dev.toString();
    		}
    	} // end foreach

    // no matching device, format name as "Node id"
    	int thumbwheel = (iAddr.getAddress()[2] & 0xFF)*256 + (iAddr.getAddress()[3] & 0xFF);
    	// When no live device matches, the last two address bytes are read as one number. For
    	// example, x.x.27.91 gives 27*256+91 = 7003, which is in range and becomes "Node 3". Any
    	// value outside 7001–7999 falls back to the address text.
    	if ((thumbwheel >= 7001) && (thumbwheel <= 7999))
    		return "Node " + (thumbwheel - 7000);

    	return iAddr.toString();
    }
    
    public int GetCountRI() {
    	int result = 0;

    	for (S400Device dev :mDeviceList){
    		// A device counts in each of these counters whose predicate it satisfies.
    		if (dev.IsRI())
    			result ++;
    	}

    	return result;
    }
    
    public int GetCountFOH() {
    	int result = 0;

    	for (S400Device dev : mDeviceList){
    		if (dev.IsFOH())
    			result ++;
    	}

    	return result;
    }
    
    public int GetCountNode() {
    	int result = 0;

    	for (S400Device dev : mDeviceList){
    		if (dev.IsAnyNode())
    			result++;
    	}

    	return result;
    }
    
    public int GetCountBO() {
    	int result = 0;

    	for (S400Device dev : mDeviceList){
    		// Sums each device's breakout count rather than counting devices.
    		result += dev.NumBreakouts();
    	}

    	return result;
    }
    
    public void SetSwValid(InetAddress iAddr, boolean iSwValid) {
    	S400Device dev = FindDeviceByIpAddr(iAddr);

    	// Addresses not in the live set are ignored.
    	if (dev != null)
    		dev.SetSwValid(iSwValid);
    }
    
    public boolean AddStatus(InetAddress iAddr, ArtnetMessage iMsg)  {
        // Unknown addresses report true. For a known device, the result is whatever SetStatusMsg
        // returns.
        boolean result = true;	// indicates device updated

        S400Device dev = FindDeviceByIpAddr( iAddr );

        if( dev != null )
        {
        	result = dev.SetStatusMsg( iMsg);
        }
        return result;
    }
    
    public boolean IsSuperNode(InetAddress iAddr) {
    	S400Device dev = FindDeviceByIpAddr(iAddr);

    	if (dev != null)
    		return dev.IsSuperNode();
    	else
    		return false;
    }
    
    public void RestoreInfoMsg() {
    	for (S400Device dev : mDeviceList){
    		dev.RestoreInfoMsg();
    	}
    }
    
    public void DisplayList(DefaultListModel iListModel , int iType) {
   	 iListModel.clear();

	   	  for (S400Device dev : mDeviceList) {  	    	   
	   			// The module type is masked before it is compared, so iType is a device class.
	   			if ((dev.GetModuleType() & S400Device.kDeviceMask) == iType) {
	   				iListModel.addElement(dev);	   			  
	   			}
	   	 }
	   	  // show devices in saved list
	   	 for (S400Device device : S400_Configuration_Manager.mWorkingDeviceList) {
	   		 boolean found = false;
				if ((device.GetModuleType() & S400Device.kDeviceMask) == iType ) {
						for (S400Device d : mDeviceList) {
							if (d.GetIpAddr().equals(device.GetIpAddr()))
								found = true;
						}
						if (!found)
							iListModel.addElement(device);
				}
			}
   }

    public int DisplayListIf(DefaultListModel iListModel , int iType) {
    	 iListModel.clear();

 	   	  for (S400Device dev : mDeviceList) {  	    	   
 	   			// Unlike DisplayList, this requires the full module type to match exactly, with no
 	   			// mask.
 	   			if (dev.GetModuleType() == iType) {
 	   				iListModel.addElement(dev);	   			  
 	   			}
 	   	 }
 	   	  // show devices in saved list
 	   	 for (S400Device device : S400_Configuration_Manager.mWorkingDeviceList) {
 	   		 boolean found = false;
 					if (device.GetModuleType() == iType ) {
							for (S400Device d : mDeviceList) {
								if (d.GetIpAddr().equals(device.GetIpAddr()))
									found = true;
							}
							if (!found)
								iListModel.addElement(device);
					}
 				}
 	   	// Returns how many entries were added, live and offline together.
 	   	return iListModel.getSize();
     }
    
    public void DisplayLiveList(DefaultListModel iListModel ,int iType) {
  	 iListModel.clear();

	   	  // Shows only the live set, without any working-list entries.
	   	  for (S400Device dev : mDeviceList) {  	    	   
	   			if ((dev.GetModuleType() & S400Device.kDeviceMask) == iType) {
	   				iListModel.addElement(dev);	   			  
	   			}
	   	 }
 }
    
    public void DisplaySaveList(DefaultListModel iListModel, int iType) {
    	boolean found;
    	iListModel.clear();
    
    	for (S400Device device : S400_Configuration_Manager
    			.mWorkingDeviceList) {
    		
    		found = false;
    		// Lists only offline working devices of the requested class. A device is also left out
    		// when its original reply-device value is 0x0A.
    		if( ( device.GetModuleType() & S400Device.kDeviceMask ) == iType ) {
    			for (S400Device d : mDeviceList)
    				if (d.GetIpAddr().equals(device.GetIpAddr()))
    					found = true;

    				if (device.GetOriginalInfoMsg().GetReplyDevice() != 0x0A && !found) {
    					iListModel.addElement(device);
    			}
    		}
    			
    	}
    }
    
	/** Returns true when the whole file was read. */
	public boolean LoadS400DeviceFromFile() {
    	// The counters and both manager lists are reset before the file is checked. A null
    	// loadFile therefore leaves them empty and returns false.
    	fohCount = 0;
    	rackCount = 0;
    	nodeCount = 0;
    	// Start with empty lists
    	S400_Configuration_Manager.mWorkingDeviceList.clear();
    	S400_Configuration_Manager.mSavedDeviceList.clear();
    	if (S400_Configuration_Manager.loadFile != null) {
    		try (FileInputStream file = new FileInputStream(S400_Configuration_Manager.loadFile);
    				ObjectInputStream in = new ObjectInputStream(file)) {
    			Object obj;
    			// Reading stops only when the stream runs out and throws EOFException. That catch
    			// is the only path that updates the labels and returns true.
    			while((obj = in.readObject())!= null) {
    				// The same object is added to both the working list and the saved list, so the
    				// two lists share device instances.
    				S400Device dev = (S400Device) obj;
    				S400_Configuration_Manager.mWorkingDeviceList.add(dev);
    				S400_Configuration_Manager.mSavedDeviceList.add(dev);
    				// The first matching category wins, in the order FOH, RI, node. Any other
    				// device is reported in the manager's text area and is not counted.
    				if (dev.IsFOH()) fohCount++;
    				else if (dev.IsRI()) rackCount++;
    				else if (dev.IsAnyNode()) nodeCount++;
    				else S400_Configuration_Manager.text.append("\n\nCan't recognize - " + dev);
    			}
    		}
    		catch (EOFException ex) {
    			// end of file reached, show the device counts
    			S400_Configuration_Manager.mCountFOHLabel.setText(String.format("    %d", fohCount));
    			S400_Configuration_Manager.mCountRILabel.setText(String.format("    %d", rackCount));
    			S400_Configuration_Manager.mCountNodeLabel.setText(String.format("    %d", nodeCount));
    			return true;
    		}
    		catch (ClassNotFoundException ex) {
    			ex.printStackTrace();System.out.println("Class not found Exception in LoadS400DeviceFromFile");}
    		catch (FileNotFoundException ex){System.out.println("Config Tracker filenotfound exception");}
    		catch (IOException ex) {
    			ex.printStackTrace();System.out.println("IO Exception in LoadS400DeviceFromFile");}

    	}
    	return false;
    }
    
    /**
     * Liveness is decided by IP address alone, not by the set's own ordering.
     */
    public boolean IsLive(S400Device device) {
    	for (S400Device dev : mDeviceList) {
    		if (dev.GetIpAddr().equals(device.GetIpAddr()))
    			return true;
    	}
    	return false;
    }
    
    /** Returns true when the file was written and read back. */
    public boolean SaveS400DeviceToFile() {
    	
    	try {
    		// The stream replaces the contents of saveFile. Any IOException, including a failure
    		// to open, returns false.
    		ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(S400_Configuration_Manager.saveFile));

    		// Live devices are written first, in the set's sorted order.
    		Set<S400Device> liveDevices = mDeviceList;		//live devices
    		Object[] liveArray = liveDevices.toArray();
    		for (int a=0; a<liveArray.length; a++) {
    			out.writeObject(liveArray[a]);
    			out.flush();
    		}
  
    		// Devices not currently live
    		ArrayList<S400Device> offlineDevices = S400_Configuration_Manager.mWorkingDeviceList;
    			offlineDevices.removeIf(d -> IsLive(d));	// live by IP address, as in DisplaySaveList
    		Object[] offlineArray = offlineDevices.toArray();
    			for(int a=0; a<offlineArray.length; a++) {
    				out.writeObject(offlineArray[a]);		    	
    				out.flush();
    			}
    			
    		// The reload clears both manager lists and refills them from the file just written.
    		// The working list therefore ends up with live devices first, followed by the offline
    		// ones.
    		boolean reloaded = LoadS400DeviceFromFile();//reload mWorkingDeviceList to reorder devices
    	
    			out.close();
    			// The save reports the reload's result, so it returns true only when the reload
    			// read the file through to its end.
    			return reloaded;

    	} catch (FileNotFoundException ex) {     	
    		ex.printStackTrace();
    	} catch (IOException ex) {
    		ex.printStackTrace();System.out.println("IO Exception in SaveS400DeviceFile");
    	}
    	return false;
    }

    /**
     * Each live device is checked against every saved device by two rules. The first rule matches
     * nodes by original name. The second matches devices by IP address and compares their name,
     * input universes and systems, and output universes.
     */
    public boolean findConflict(){ 
    	conflictFlag = false;
    	for (S400Device l: mDeviceList){
    		// These flags are reset for each live device, not for each saved device.
    		boolean nameFlag = true;
    		boolean inputSrcFlag = true;
    		boolean inputUniFlag = true;
    		boolean outputUniFlag = true;
    		for (Iterator<S400Device> iter = S400_Configuration_Manager.mSavedDeviceList.iterator(); iter.hasNext();){
    			S400Device d = iter.next();
    			/*Nodes with the same name conflict if their input universes differ*/
    			if(l.IsAnyNode() && d.IsAnyNode() && l.GetOriginalInfoMsg().GetReplyDeviceName().equals(d.GetOriginalInfoMsg().GetReplyDeviceName())){
    				// A super node compares 16 input universes and other nodes compare 6. The live
    				// modified values are compared against the saved original values.
    				if(l.IsSuperNode()){
    					for (int i=0; i<16; i++){          							
    						if (l.GetModifiedInfoMsg().GetInputUniverse(i) != d.GetOriginalInfoMsg().GetInputUniverse(i)) {
    							conflictFlag = true;
    						}
    					}
    				}
    				else{
    					for (int i=0; i<6; i++){
    						if (l.GetModifiedInfoMsg().GetInputUniverse(i) != d.GetOriginalInfoMsg().GetInputUniverse(i)) {
    							conflictFlag = true;
    						}

    					}      					
    				}
        			
    			} 

    			if (l.GetIpAddr().equals(d.GetIpAddr())){ 
    				// If device name is different then conflict
    				if (!(l.GetModifiedInfoMsg().GetReplyDeviceName()).equals(d.GetModifiedInfoMsg().GetReplyDeviceName())){
    					nameFlag = false;
    				}
    				// Only compare devices of the same type
    				if (l.GetModuleType() == d.GetModuleType()){
    					// The number of input slots compared comes from the live device's
    					// GetInputUniverseCount.
    					for (int i=0; i<l.GetInputUniverseCount(); i++){
    						if (l.GetModifiedInfoMsg().GetInputUniverse(i) != d.GetModifiedInfoMsg().GetInputUniverse(i)) {
    							inputUniFlag = false;
    						}
    						if (l.GetModifiedInfoMsg().GetInputSystem(i) !=d.GetModifiedInfoMsg().GetInputSystem(i)) {
    							inputSrcFlag = false;
    						}
    					}
    					if (l.IsFOH() && d.IsFOH()){
    						// For FOH devices, only the two outputs in row 0 are compared. For RI
    						// devices, all four entries of the 2x2 output grid are compared.
    						for (int i=0; i<2; i++){
    							int loutputuni = l.GetModifiedInfoMsg().GetOutputUniverse(0,i);
    							int doutputuni = d.GetModifiedInfoMsg().GetOutputUniverse(0,i);
    							if (loutputuni != doutputuni) {
    								outputUniFlag = false;
    							}
    						}
    					}
    					if (l.IsRI() && d.IsRI()){
    						for (int i=0; i<2; i++){
    							for (int j=0; j<2; j++){
    								int loutputuni = l.GetModifiedInfoMsg().GetOutputUniverse(i,j);
    								int doutputuni = d.GetModifiedInfoMsg().GetOutputUniverse(i,j);
    								if (loutputuni != doutputuni) {
    									outputUniFlag = false;
    								}
    							}
    						}
    					}
    					// One mismatched field is enough to set the conflict flag, and the flag is
    					// not cleared again within this call.
    					if (!(nameFlag && inputUniFlag && outputUniFlag && inputSrcFlag)){
    						conflictFlag = true;
    					}
    				}
    			}
    		}


    	}

    	return conflictFlag;
    }
    
    /**
     * Follows the same pairing rules as findConflict, but copies the saved device's modified
     * values into the live device's modified info message instead of comparing them.
     */
    public void updateLiveConfigStepbyStep() {
    	// Use the saved configuration as the live configuration
    	// Update the proper field, like destination universe,
    	
    	for (S400Device l : mDeviceList){
    		for (Iterator<S400Device> iter =
    				S400_Configuration_Manager.mSavedDeviceList.iterator(); iter.hasNext();){
    			S400Device d = iter.next();
    			/*update by merging the node input universes based on the node name*/
    			if(l.IsAnyNode() && d.IsAnyNode() && l.GetOriginalInfoMsg().GetReplyDeviceName().equals(d.GetOriginalInfoMsg().GetReplyDeviceName())){
    				// The slot counts match findConflict: 16 for a super node and 6 for other
    				// nodes.
    				if(l.IsSuperNode()){
    					for (int i = 0; i < 16; i++){          					
    						l.GetModifiedInfoMsg().SetInputUniverse(d.GetModifiedInfoMsg().GetInputUniverse(i), i);
    					}
    				}
    				else{
    					for (int i = 0; i < 6; i++){
    						l.GetModifiedInfoMsg().SetInputUniverse(d.GetModifiedInfoMsg().GetInputUniverse(i),i);
    					}
    				}
    				// merge the updated node
    				S400_Configuration_Manager.mergeDevice(l);
    			}
    			if (l.GetIpAddr().equals(d.GetIpAddr())){ 
    				if (l.GetModuleType() == d.GetModuleType()){
    					// For an address match with the same module type, the copy covers the
    					// name, the inputs up to the live input count, and then the outputs or
    					// node universes.
    					l.GetModifiedInfoMsg().SetReplyDeviceName(d.GetModifiedInfoMsg().GetReplyDeviceName());
    					for (int i=0; i<l.GetInputUniverseCount(); i++){
    						l.GetModifiedInfoMsg().SetInputUniverse(d.GetModifiedInfoMsg().GetInputUniverse(i),i);
    						l.GetModifiedInfoMsg().SetInputSystem(d.GetModifiedInfoMsg().GetInputSystem(i),i);  
    					}

    					if (l.IsFOH() && d.IsFOH()){
    						for (int i=0; i<2; i++){
    							int doutputuni = d.GetModifiedInfoMsg().GetOutputUniverse(0,i);
    							l.GetModifiedInfoMsg().SetOutputUniverse(doutputuni,0,i);
    						}
    					}
    					if (l.IsRI() && d.IsRI()){
    						for (int i=0; i<2; i++){
    							for (int j=0; j<2; j++){
    								int doutputuni = d.GetModifiedInfoMsg().GetOutputUniverse(i,j);
    								l.GetModifiedInfoMsg().SetOutputUniverse(doutputuni,i,j);
    							}
    						}
    					}
    					// This repeats the node universe copy for nodes that match by address as
    					// well as by type.
    					if (l.IsAnyNode() && d.IsAnyNode()){ 	
    						if (l.IsSuperNode()){
    							for (int i = 0; i < 16; i++){
    								l.GetModifiedInfoMsg().SetInputUniverse(d.GetModifiedInfoMsg().GetInputUniverse(i), i);
    							}
    						}
    						else{
    							for (int i = 0; i < 6; i++){
    								l.GetModifiedInfoMsg().SetInputUniverse(d.GetModifiedInfoMsg().GetInputUniverse(i),i);
    							}
    						}
    					}
    				} 
    			}
    		}

    	}
    }
    
    public SortedSet<S400Device> getmDeviceList(){
    	
    	// Returns a new set, so callers cannot add or remove tracker entries. The devices inside
    	// are the same objects and can still be changed through it.
    	SortedSet<S400Device> m = new TreeSet<S400Device>();
    	for (S400Device d: mDeviceList){
    		
    		m.add(d);
    	}
    	return m;
    }
    
    /**
     * Update Device in the mDeviceList by first remove the existing the device and
     * add a new device
     */
    
    public void RemoveUpdatedDevice(S400Device iDevice){
    	// Meant to be paired with AddUpdatedDevice. Remove before changing anything the ordering
    	// uses, then add back, as AddInfoMessage does. A failed removal is only logged.
    	boolean removed = mDeviceList.remove(iDevice);
    	if (!removed)
    		System.out.println("device " + iDevice + " not found");
    }
    
    public void AddUpdatedDevice(S400Device iDevice){
	    // add returns false when an equal-ranked device is already present. That case is only
	    // logged.
	    boolean newItem = mDeviceList.add(iDevice);
	    
	    if(!newItem)
	    	System.out.println("device " + iDevice + " not new");
    }
	 
 } // end class Configuration_Tracker

// end file
