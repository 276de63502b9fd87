public class DmxUniverse implements Comparable<DmxUniverse>
{

	public int mLength = 512;

// DMX universe ID
     public int  mUniverse;

// with mIsArtnet = true it specifies which System that contains this Universe
// with mIsArtnet = false indicates sACN priority
     public int  mSystemOrPriority;    
    public long mIPAddr;

// with mIsArtnet = true indicates physical (Breakout Port) 0-3
// with mIsArtnet = false specifies which OUT port is carrying this Universe
     public int  mPhysicalOrPort;
     public boolean mIsArtnet;

// flag indicating whether the Universe is active
      protected boolean  mUniverseIsActive = true;

      
      public DmxUniverse( int iLength, int iUniverse, int iSystemOrPriority, long iIPAddr, int iPhysicalOrPort, boolean iIsArtnet ) {
    	  mLength  = iLength;
    	  mUniverse = iUniverse;
    	  mSystemOrPriority = iSystemOrPriority;
    	  mIPAddr = iIPAddr;
    	  mPhysicalOrPort = iPhysicalOrPort;
    	  mIsArtnet = iIsArtnet;
    	  refreshTimeout();
      }

   // something is updating this universe so refresh the timeout
      public void refreshTimeout()
      {
    	  mUniverseIsActive = true;
      }
      
   // Universe is formatted as an alpha or numeric value when displayed, however if
   // the Universe is invalid, it will display as "n/a"
      public String toString()
      {
      // If Universe is invalid, return "n/a"
         if( mUniverse == -1 )
            return "n/a";
         
         String str = "";
         
         if (S400_DMX_Monitor.mDisplayUniversesAlpha) {
	         if( mUniverse < 26 )
	         {
	            str = String.format("%c  ",'A' + mUniverse );
	         }
	         else
	         {
	         	// 26 universes in alpha form, after that, you get
	         	// a 2-letter universe count (AA, AB, AC ...)
	            int upper = (mUniverse / 26) - 1;
	            int lower = mUniverse % 26;
	            str = String.format("%c%c ",'A' + upper,'A' + lower);
	         }
         }
         else
         {
 	            str = String.format("%03d  ",mUniverse);
         }
         
         if( mIsArtnet )
         {
            switch( mSystemOrPriority )
            {
               case 0:
               {
                  str += " a";
                  break;
               }
               case 1:
               {
                  str += " b";
                  break;
               }
               case 2:
               {
                  str += " c";
                  break;
               }
               case 3:
               	{
                  str += " *";
                  break;
               	}
               default:
               	{
                  str += " ?";
                  break;
               	}
            } // end switch
         }
         else
         {
            str = str + " " + mSystemOrPriority;
         }
         return str;
      
      }

   // check if two are the same
      public boolean equals( DmxUniverse o )
      {
      if( o == null )
         return false;

         if( o.mUniverse == mUniverse
          && o.mSystemOrPriority == mSystemOrPriority
          && o.mIPAddr == mIPAddr 			// compare IP address to insure uniqueness
          && o.mPhysicalOrPort == mPhysicalOrPort	// compare port to insure uniqueness
          && o.mIsArtnet == mIsArtnet )
         {
            return true;
         }
      else
         {
            return false;
         }
      }

   // implementing the comparable interface for use in ordered sets
      public int compareTo( DmxUniverse o )
      {
         if( mUniverse < o.mUniverse )
         {
            return -1;
         }
         if( mUniverse > o.mUniverse )
         {
            return 1;
         }
         if( mSystemOrPriority < o.mSystemOrPriority )
         {
            return -1;
         }
         if( mSystemOrPriority > o.mSystemOrPriority )
         {
            return 1;
         }
         if( mIPAddr < o.mIPAddr )				// compare IP address to insure uniqueness
         {
            return -1;
         }
         if( mIPAddr > o.mIPAddr )
         {
            return 1;
         }
         if( mPhysicalOrPort < o.mPhysicalOrPort )	// compare port to insure uniqueness
         {
            return -1;
         }
         if( mPhysicalOrPort > o.mPhysicalOrPort )
         {
            return 1;
         }
         if( mIsArtnet != o.mIsArtnet )
         {
         	// if there is a tie, sACN goes first
            return mIsArtnet ? 1 : -1;
         }
         return 0;
      } // end compareTo

      
} // end class DmxUniverse
// end file
