import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.MulticastSocket;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.net.UnknownHostException;

import javax.swing.JOptionPane;
import javax.swing.Timer;

public class SocketThread extends Thread implements ActionListener
{	
	public static final int kWaitOnMessageDelay=250;
	
	private Mailbox mBox;				// messages are posted into this box
	private int mPort;					// port to listen on
	private MulticastSocket mSocket;	// multicast socket for messages
	
	private MailboxItem mMailboxItem;	// item to place in mailbox

	private boolean mIsMulticast;		// socket is multicast
	
	/**
	 * This bounds the last octet of the group address. Values 0 to 255 are joined, and 256 would
	 * form an invalid address.
	 */
	private short kNumMulticastUniverses = 256;
	private Timer mMulticastJoinTimer;
	private int mNextMulticastUniverse = 0;
		
	public SocketThread(Mailbox iBox, int iPort, boolean iIsMulticast)
	{
		// set up data

		mBox=iBox;
		mPort=iPort;

		mIsMulticast = iIsMulticast;
		
		// set up socket
		CreateSocket();
	}// constructor
	
	private void CreateSocket()
	{
		try
		{			
			mSocket = new MulticastSocket(mPort);

			// Only group .0 is joined here. The timer in run joins the rest.
			if(mIsMulticast)
			{
				NetworkInterface myNetworkIF = NetworkInterface.getByInetAddress(InetAddress.getByName(S400_Tools.mMyInterface));
				mSocket.joinGroup(new InetSocketAddress(InetAddress.getByName(StreamingACNMessage.ksACN_MulticastAddrString + mNextMulticastUniverse), mPort), myNetworkIF);
			}
			else
			{				
				mSocket.setBroadcast(true);
				mSocket.setReuseAddress(true);
	
			}
		}catch(SocketException e)
		 {System.out.println("CreateSocket: socket exception " + e);
		 }catch(IOException e) {System.out.println("CreateMulticastSocket: socket exception " + e);}
	}//  CreateSocket
	
	private void Receive()
	{
		// accept request and stuff in mailbox
		
		try
		{						
			// A new item is made for every packet, so the item already posted is not overwritten
			// by the next receive.
			mMailboxItem=new MailboxItem(!mIsMulticast);										// set up item to receive request

			mSocket.receive(mMailboxItem.mPacket);									// wait for msg
					
			mBox.Post(mMailboxItem);	

		}catch(UnknownHostException e) {System.out.println("Receive: unknown host");}
		  catch(IOException e) {System.out.println("Receive: i/o exception " + e);}  
		
	} // Receive
	
// R U N //
	public void run()
	{
		// Without a socket (its port taken, say) nothing can arrive: tell the user and end.
		if(mSocket == null)
		{
			JOptionPane.showMessageDialog(null, "Port " + mPort + " could not be opened, so nothing sent to it is shown.",
					"Network Error", JOptionPane.ERROR_MESSAGE);
			return;
		}

		// join the remaining multicast universe groups, one per timer tick
		mMulticastJoinTimer = new Timer(100, this);
		
		// The Swing timer fires on the event dispatch thread, so group joins run there while this
		// thread blocks in receive.
		if(mIsMulticast) mMulticastJoinTimer.start();				// tick tock
		
		for(;;)
		{
			Receive();				// look for mail
		}
	}// run

	@Override
	public void actionPerformed(ActionEvent e) 
	{
		if(e.getSource() == mMulticastJoinTimer)
		{
			// The counter is incremented before joining, since .0 was joined at creation. Tick 1
			// joins .1, tick 255 joins .255, and tick 256 stops the timer. At 100 ms per tick, all
			// groups are joined after about 25.6 seconds.
			mNextMulticastUniverse++;
			
			
			if(mNextMulticastUniverse < kNumMulticastUniverses)
			{
				try
				{				
					NetworkInterface myNetworkIF = NetworkInterface.getByInetAddress(InetAddress.getByName(S400_Tools.mMyInterface));
					mSocket.joinGroup(new InetSocketAddress(InetAddress.getByName(StreamingACNMessage.ksACN_MulticastAddrString + (mNextMulticastUniverse)), mPort), myNetworkIF);
	
				}catch (SocketException err) {System.out.println("JoinMulticastGroup err " + err);
	            }catch (UnknownHostException err) {System.out.println("JoinMulticastGroup err " + err);}
	             catch (IOException err) {System.out.println("JoinMulticastGroup err " + err);}
			}
			else
			{
				//Stop the timer once all of the groups have been joined
				mMulticastJoinTimer.stop();
				
			}
			
		}
	}
}// class SocketThread
