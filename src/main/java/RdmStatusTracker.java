import java.util.Iterator;
import java.util.TreeSet;

import javax.swing.DefaultListModel;

/**
 * Holds the distinct status packets received so far, in RdmStatusPacket sort order.
 */
public class RdmStatusTracker {
	
	
	private TreeSet<RdmStatusPacket> mStatusList;
	
	RdmStatusPacket mSelectedMessage;
	/**
	 * A separate object from the set members, so every description change is also applied to it.
	 */
	RdmStatusPacket mLastMessage;
	
	//**********************************
	public RdmStatusTracker() {
		
		mStatusList = new TreeSet<RdmStatusPacket>();
		
		mSelectedMessage = null;
		mLastMessage = new RdmStatusPacket();
		
	}
	
	// resets the whole list
	public void ResetStatusMessageTracker() {
		
		mStatusList.clear();
		System.out.println("remove status messages");
		
		mSelectedMessage = null;
		mLastMessage = new RdmStatusPacket();
		
	}
	
	// returns the number of packets added to list
	public int AddStatusPackets( RdmStatusMessage iMsg ) {
		
		// tracks which packets are new
		int stsPackets = 0;
		
		// add all status packets, ignoring duplicates
		for( int i = 0; i < iMsg.GetNumStatusPackets(); i++ ) {
			
			// make a new status packet
			RdmStatusPacket newPkt = new RdmStatusPacket( iMsg.GetStatusPacket(i) );
			
			// does the packet already exist?
			if( !PacketAlreadyExists(newPkt) ) {
				
				// add new packet to list
				mStatusList.add(newPkt);
				// Counts only packets not already present. mLastMessage is then taken from the
				// message's final entry (index count minus 1), even when that entry was a
				// duplicate.
				stsPackets++;
				System.out.println("add sts packet " + newPkt + " " + "(subdev " + newPkt.GetSubDevice() + ")");
			
			}
			
		}
		
		// set last message, if the message holds any
		if( iMsg.GetNumStatusPackets() > 0 )
			mLastMessage = new RdmStatusPacket( iMsg.GetStatusPacket( iMsg.GetNumStatusPackets()-1 ) );
		
		// Counts only new packets. Returns 0 when everything was already tracked.
		return stsPackets;	
		
	}

	public int GetPacketCount() {
		
		return mStatusList.size();
		
	}
	
	public String GetLastMessageDescr() {
		
		return this.mLastMessage.GetDescription();
		
	}
	
	// check if the packet passed in exists in the current list
	private boolean PacketAlreadyExists( RdmStatusPacket iPkt ) {
		
		// check each packet
		Iterator<RdmStatusPacket> iter = mStatusList.iterator();
		
		// Linear scan with ArePacketsEqual, the same test that compareTo uses for 0, so the
		// TreeSet would also reject these duplicates.
		RdmStatusPacket pkt;
		
		while( iter.hasNext() ) {
			
			pkt = iter.next();
			
			if( pkt.ArePacketsEqual(iPkt) )
				return true;
			
		}
		
		return false;
		
	}
	
	// checks if packet is of the error status type
	private boolean IsTypeError( RdmStatusPacket iPkt ) {
		
		// 4 is the Error type. Cleared errors (20) do not count.
		if( iPkt.GetStatusType() == RDMMsgThread.kStatusError )
			return true;
		else
			return false;
		
	}
	
	// checks if there is an error in any packet
	public boolean HasError() {
		
		// check each packet
		Iterator<RdmStatusPacket> iter = mStatusList.iterator();
		
		RdmStatusPacket pkt;
		
		while( iter.hasNext() ) {
			
			pkt = iter.next();
			
			if( IsTypeError(pkt) )
				return true;
			
		}
		
		return false;
		
	}
	
	// checks if there is any manufacturer specific status
	public boolean HasManufSpecificStatus() {
		
		// check each packet
		Iterator<RdmStatusPacket> iter = mStatusList.iterator();
		
		RdmStatusPacket pkt;
		
		while( iter.hasNext() ) {
			
			pkt = iter.next();
			
			if( pkt.IsManufacturerSpecific() )
				return true;
			
		}
		
		return false;
		
	}
	
	// returns the number of manufacturer specific ids w/ no description
	public int GetNumManufSpecificIdsNeeded() {
		
		int count = 0;
		
		// check each packet
		Iterator<RdmStatusPacket> iter = mStatusList.iterator();
		
		RdmStatusPacket pkt;
		
		while( iter.hasNext() ) {
			
			pkt = iter.next();
			
			if( pkt.IsManufacturerSpecific() && !pkt.HasDescription() )
				count++;
			
		}
		
		return count;
		
	}
	
	// returns the manufacturer specific ids w/ no description
	public byte[] GetManufSpecificIds() {
		
		int count;
		
		// Two bytes per ID, high byte first. ID 0x8001 becomes 0x80, 0x01.
		byte[] ids = new byte[ this.GetNumManufSpecificIdsNeeded() * 2 ];
		
		// check each packet
		Iterator<RdmStatusPacket> iter = mStatusList.iterator();
		
		RdmStatusPacket pkt;
		
		// number to add
		int id;
		
		// which byte to put it in
		count = 0;
		
		while( iter.hasNext() ) {
			
			pkt = iter.next();
			
			if( pkt.IsManufacturerSpecific() && !pkt.HasDescription() ) {
				
				id = pkt.GetMsgId();
				
				ids[count] = (byte)((id & 0xFF00) >> 8);
				ids[count+1] = (byte)(id & 0x00FF);
				
				// count is always even, so the loop stops at 100 bytes (50 IDs). The array may
				// still be longer, with trailing zeros.
				count += 2;
				
				// stop once the request size limit is reached
				if( count >= 99 )
					break;
				
			}
			
			
		}
		
		return ids;
		
	}
	
	// gets the packet given an id, with no description (from manuf)
	public RdmStatusPacket GetPacketNoDescr( int iMsgId ) {
		
		// check each packet
		Iterator<RdmStatusPacket> iter = mStatusList.iterator();
		
		RdmStatusPacket pkt;
		
		while( iter.hasNext() ) {
			
			pkt = iter.next();
			
			// Returns the first match in sort order. A packet with an empty description does not
			// match.
			if( pkt.GetMsgId()==iMsgId && pkt.GetDescription()==null )
				return pkt;
			
		}
		
		return null;
		
	}
	
	// set the description of every packet with the given message id
	public void SetDescription( int iMsgId, String iDescription ) {
		
		// check each packet
		Iterator<RdmStatusPacket> iter = mStatusList.iterator();
		
		RdmStatusPacket pkt;
		
		while( iter.hasNext() ) {
			
			pkt = iter.next();
			
			// Overwrites every packet with this ID, including ones that already had a description.
			if( pkt.GetMsgId() == iMsgId ) {
				
				pkt.SetDescription(iDescription);
				
			}
			
		}
		
		if( this.mLastMessage.GetMsgId()==iMsgId )
			this.mLastMessage.SetDescription(iDescription);
			
	}
	
	public void SetDescription( RdmStatusPacket iPacket, String iDescription ) {
		
		iPacket.SetDescription(iDescription);
		
		// Matches the last message by field equality rather than by identity, since it is a
		// separate object.
		if( this.mLastMessage.ArePacketsEqual(iPacket)) 
			this.mLastMessage.SetDescription(iDescription);
		
	}
	
	// gives the list of status packets the chance to set the listmodels for a list
	public void DisplayList( DefaultListModel iListModel ) {
		
		iListModel.clear();
		
		// Adds packets in sorted order.
		for( RdmStatusPacket pkt : mStatusList ) {
			
			iListModel.addElement(pkt);
			
		}
		
	}
	
	// adds the whole list, optionally clearing the previous contents first
	public void DisplayList( DefaultListModel iListModel, boolean iClearPreviousList ) {
		
		if( iClearPreviousList )
			iListModel.clear();
		
		for( RdmStatusPacket pkt : mStatusList ) {
			
			iListModel.addElement(pkt);
			
		}
		
	}
	

}
