/**
 * Builds an outgoing message in a fixed 1500-byte array, with mSize counting the bytes written so
 * far. The constructor writes a six-byte header: a sequence number from a counter shared by all
 * instances, a reserved zero byte, and two 16-bit words. Callers then append payload with the Add
 * overloads. Multi-byte values go high byte first, and an Add that would not fit writes nothing
 * and reports nothing.
 */
public class VirtuosoMessage
{
/********************************************************************************
/*																				*
/*		Variable																*
/*																				*
/********************************************************************************/
public	final static int				kSourcePort = 1600;
public	final static int				kDestPort = 1750;
public	final static int				kDataSize = 1024;

public	byte[]							mBuffer;
public	int								mSize = 0;
/**
 * Byte arithmetic wraps, so after 127 the next message gets -128 and the header byte cycles
 * through 256 values.
 */
protected	static byte					sSeqNum = 0;

protected	final static int			kBufferSize = 1500;

/********************************************************************************
/*																				*
/*		Constructor																*
/*																				*
/********************************************************************************/
public VirtuosoMessage()
{
mBuffer = new byte[kBufferSize];
mSize = 0;
// Post-increment stamps this message with the current count before advancing it for the next
// instance.
Add(sSeqNum++);		// sequence number
Add((byte) 0);		// Reserved
Add((short) 0x6D73);
Add((short) 0x3E3E); // Command
}

/********************************************************************************
/*																				*
/*		Add																*
/*																				*
/********************************************************************************/
public void Add(byte iByte)
{
if (mSize < kBufferSize)
	mBuffer[mSize++] = iByte;
}

/********************************************************************************
/*																				*
/*		Add																*
/*																				*
/********************************************************************************/
public void Add(short iWord)
{
// Requires room for both bytes: at mSize 1499 the whole word is dropped rather than split.
if (mSize+1 < kBufferSize)
	{
	// Masking keeps bits 8 to 15 even for negative shorts; 0x6D73 writes 0x6D then 0x73.
	mBuffer[mSize++] = (byte)((iWord & 0xFF00) >> 8);
	mBuffer[mSize++] = (byte)(iWord & 0xFF);
	}
}

/********************************************************************************
/*																				*
/*		Add																*
/*																				*
/********************************************************************************/
public void Add(char iWord)
{
if (mSize+1 < kBufferSize)
	{
	mBuffer[mSize++] = (byte)((iWord & 0xFF00) >> 8);
	mBuffer[mSize++] = (byte)(iWord & 0x00FF);
	}
}

/********************************************************************************
/*																				*
/*		Add																*
/*																				*
/********************************************************************************/
public void Add(byte[] iByte, int iSize)
{
// All or nothing: nothing is written unless mSize + iSize is at most 1500.
if (mSize + iSize <= kBufferSize)
	{
	// iByte must hold at least iSize entries.
	for (int i = 0; i < iSize; i++)
		mBuffer[mSize++] = iByte[i];
	}
}

/********************************************************************************
/*																				*
/*		Add																*
/*																				*
/********************************************************************************/
public void Add(String iString)
{
if (mSize + iString.length() <= kBufferSize)
	{
	// The cast keeps only the low 8 bits of each char, so one byte per char, matching the length
	// check.
	for (int i = 0; i < iString.length(); i++)
		mBuffer[mSize++] = (byte)iString.charAt(i);
	}
}

}
