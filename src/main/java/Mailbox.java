import java.util.LinkedList;
import java.util.Queue;

//******************************************************************************
//
//  Name: Mailbox.java
//
//  Description:  A mailbox queue for passing items between threads.
//
//******************************************************************************

public class Mailbox {
  /**
   * Every access goes through methods synchronized on this mailbox, and those use wait and
   * notifyAll as the signal between threads.
   */
  private Queue<MailboxItem> mItemQueue;

  public Mailbox () {
     mItemQueue = new LinkedList<MailboxItem>();
  } // Mailbox

  // Read the data from the queue. Block if there is no data waiting.
  public synchronized MailboxItem Pend () {
     // An interrupt is only logged and the wait starts again, so an interrupt never ends a pend on
     // an empty mailbox.
     while ( mItemQueue.isEmpty() ) {
         try{
            wait();
         } catch ( InterruptedException e ) {
            System.out.println("Mailbox Pend interrupted exception");
         }
     }
     // Wakes any threads blocked in Post or in the pend methods.
     notifyAll();
     return mItemQueue.poll();
  } // Pend

  // Return the data at the head of the queue without removing it. Block if there is no data waiting.
  public synchronized MailboxItem PendNoRemove () {
     // The item stays queued, so the caller must call Pop once it has handled the item.
     while ( mItemQueue.isEmpty() ) {
         try{
            wait();
         } catch ( InterruptedException e ) {
              System.out.println("Mailbox PendNoRemove interrupted exception");
         }
     }
    notifyAll();
    return  mItemQueue.peek();
  } // PendNoRemove

  // Post data to the queue. Block if the queue is full.
  public synchronized void Post( MailboxItem iData ) {
    // A LinkedList accepts every offer, so this loop only waits if the queue type is changed to a
    // bounded one.
    while (  mItemQueue.offer ( iData ) == false ){ 
        try{
           System.out.println ( "queue full "+ iData.mRDMMessage);
           wait();
        } catch ( InterruptedException e ) {
            System.out.println("Mailbox Post interrupted exception");
        }
    }
    notifyAll();
 } // Post

  // Pop the data off the queue
  public synchronized void Pop () {
    // On an empty queue this does nothing and never blocks.
    mItemQueue.poll();
  } // Pop

 // Return data without removing it from the queue. Return null if none available.
  public synchronized MailboxItem Peek () {
    return mItemQueue.peek();
  } // Peek
  
  // Clear all available items from the mailbox queue
  public synchronized void Clear() {
    mItemQueue.clear();
  }
  
} // class Mailbox
