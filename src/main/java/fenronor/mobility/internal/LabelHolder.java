/*
 * Holds one string, built once in the constructor by decoding bytes from a static table and
 * interning the result.
 */
package fenronor.mobility.internal;

public final class LabelHolder
{
    private static final byte[] decodeTable = {65,0,83,86,-33,-17,13,6,-2,33,-29,-19,19};private String label;
    
    public LabelHolder()
    {
        label = decodeString((byte)(decodeTable[1]),(byte)(decodeTable[1]-1),(byte)(decodeTable[1])).intern();
    }
    
    // Rebuilds a string by subtracting successive decodeTable entries from a start value.
    private static String decodeString(byte start, int offset, short length){byte[] b=decodeTable;
	     // The output size is 10 minus twice length, so a length of 5 or more leaves no room and
	     // the write to out[0] throws.
	     int l=10-length*2;
	     byte[] out=new byte[l];
	     int last=l-1;
	     int v=68-start*3;
	     int p=offset+4;
	     int o=0;
	     while(true){p++;out[o]=(byte)v;if(o==last) return new String(out, 0);o++;v-=b[p];}}
}
