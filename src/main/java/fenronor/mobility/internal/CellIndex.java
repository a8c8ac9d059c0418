/*
 * Parses a delimited text of records into grid cells and then resolves a point plus a grid row and
 * column to a cell code. The text constructor splits the input into records and fields. Records
 * whose coordinate field holds -1000 go to a second list without a box; the rest keep their
 * latitude/longitude box. findCell first scans the boxed cells, then the unboxed ones by row and
 * column alone, and finally returns the caller's default code. Each call rewrites the public
 * description field, and any parse error text is added to its end. Separators and fixed texts are
 * built at run time by two decoding helpers from byte tables.
 */
package fenronor.mobility.internal;

import java.util.ArrayList;

public final class CellIndex
{
  /**
   * decryptString reads this table as a chain of differences, and the constructor and findCell
   * also pass single entries of it as arguments, so changing any entry or its position changes
   * several decoded strings.
   */
  private static final byte[] encodedTable =
    { 95, -87, -84, 89, -1, -1, 19, -22, -17, 21, 69, -29, 29, 11, -4, 8, 40, 11, -19,
        55, 0, 0, 10, -68, 3, -24, 60, -3, 1, 49, 33, -22, -17, 21, 69, -29,
        -1, 1, 9,
    };

  /**
   * Masked with constants in the constructor to form arguments for the separator decoding.
   */
  private static int key = 182;

  /**
   * One record: the row range minI..maxI and column range minJ..maxJ are inclusive in findCell,
   * while the latitude and longitude bounds are exclusive. It is an inner class, so each instance
   * needs an enclosing CellIndex.
   */
  public final class Cell
  {
    /**
     * Within Cell this table hides the outer one of the same name; decodeString and toString read
     * only this one.
     */
    private static final byte[] encodedTable =
      { 100, -121, 17, 118, 67, -8, -21, -9, -50, 67, -8, -3, -67, 74, -21, -6,
          -18, -53, -36, -10, -10, -20, 58, -13, 14, -73, -36, 57, -4, 1,
          -5, -70, 73, -9, -18, -57, 0, -10, -10,
      };

    private static int seed = 235;

    int minI;
    int maxI;
    int minJ;
    int maxJ;
    double maxLat;
    double minLat;
    double minLon;
    double maxLon;
    long code;
    private String label;
    int valueA;
    int valueB;

    private CellIndex owner = CellIndex.this;

    /**
     * The parameter order differs from the field order: d is maxLat, d1 is minLon, d2 is minLat
     * and d3 is maxLon, which matches the argument order the CellIndex constructor uses.
     */
    public Cell( final int i, final int i1, final int i2, final int i3, final double d, final double d1, final double d2, final double d3, final long l, final String s, final int i4, final int i5 )
    {
      super();
      this.minI = i;
      this.maxI = i1;
      this.minJ = i2;
      this.maxJ = i3;
      this.maxLat = d;
      this.minLat = d2;
      this.minLon = d1;
      this.maxLon = d3;
      this.code = l;
      this.label = s;
      this.valueA = i4;
      this.valueB = i5;
    }

    @Override
    public final String toString()
    {
      // Decoded fragments alternate with minI, maxI, minJ, maxJ, label, code, valueA and valueB,
      // followed by a closing fragment; findCell stores the result as its description.
      String text = decodeString( (byte)( encodedTable[24] + 1 ), (byte)-encodedTable[19], encodedTable[36] );

      text = text + this.minI;

      text = text + decodeString( encodedTable[36], (byte)-encodedTable[23], (byte)-encodedTable[5] );

      text = text + this.maxI;

      text = text + decodeString( (byte)-encodedTable[7], encodedTable[36], (byte)( encodedTable[36] + 2 ) );

      text = text + this.minJ;

      text = text + decodeString( encodedTable[36], (byte)-encodedTable[23], (byte)-encodedTable[5] );

      text = text + this.maxJ;

      text = text + decodeString( (short)23, encodedTable[36], (byte)-encodedTable[11] );

      text = text + this.label;

      text = text + decodeString( encodedTable[36], encodedTable[36], (byte)-encodedTable[11] );

      text = text + this.code;

      text = text + decodeString( (short)28, encodedTable[36], (byte)-encodedTable[28] );

      text = text + this.valueA;

      text = text + decodeString( (byte)-encodedTable[30], encodedTable[36], (byte)-encodedTable[28] );

      text = text + this.valueB;

      text = text + decodeString( (byte)( seed & 0x30 ), encodedTable[36], (byte)-encodedTable[30] );

      return text;
    }

    // Each character is the previous one plus the next table entry plus 10.
    private static String decodeString( final short in, final short in1, final byte in2 )
    {
      final byte[] localCellIndex = encodedTable;

      // The length is 9 - in2, so an in2 of 6 gives three characters. The first character is in1 +
      // 32, and later ones read entries starting at index 4 + in.
      byte[] out = new byte[ 9 - in2 ];

      final int length = out.length - 1;

      int idx = 4 + in;
      int value = in1 + 32;
      int i = 0;

      while( true )
      {
        out[i] = (byte)value;

        if( i == length )
        {
          // With a high byte of 0, this constructor maps each byte to a char from 0 to 255 without
          // any charset; intern returns the shared instance.
          return new String( out, 0 ).intern();
        }

        final byte delta = localCellIndex[idx];

        i++;
        idx++;

        // value is an int here; only the cast when storing wraps it to a byte.
        value = value + delta + 10;
      }
    }
  }

  // Each character is the previous one minus the next table entry.
  private static String decryptString( final byte in, final short in1, final short in2 )
  {
    final byte[] localCellIndex = encodedTable;

    // The output has in2 + 1 bytes. idx is incremented before each read, so reading starts at 36 -
    // in1; for example, in1 = 0 and in2 = 2 read entries 36 and 37.
    byte[] out = new byte[ in2 + 1 ];

    final int length = out.length - 1;

    int idx = 35 - in1;
    int value = in + 38;
    int i = 0;

    out[0] = (byte)value;

    while( i != length )
    {
      idx++;
      i++;

      value -= localCellIndex[idx];

      out[i] = (byte)value;
    }

    String local = (new String( out, 0 ).intern());

    return local;
  }

  public CellIndex()
  {
    super();
  }

  public CellIndex( final String zStr )
  {
    super();

    // Any failure, such as a bad number or a record with too few fields, stops parsing. Cells
    // added up to that point stay, and the message goes to error.
    try
    {
      if( ( zStr != null ) && ( zStr.length() > 0 ) )
      {
        // Field initializers run before this body even though they are declared below, so both
        // lists already exist and are empty here.
        if( this.cells != null )
        {
          this.cells.clear();
        }

        if( this.fallbackCells != null )
        {
          this.fallbackCells.clear();
        }

        final String[] cs = zStr.split( decryptString( encodedTable[20], (byte)( encodedTable[20] | 0x17 ), encodedTable[20] ) );
        final int cl = cs.length;

        // With fewer than five records both lists stay empty, so findCell always falls back to the
        // default code.
        if( cl >= 5 )
        {
          for( int j = 0; j < cl; j++ )
          {
            final String l = cs[j];

            final String[] ls = l.split( decryptString( encodedTable[9], (byte)( encodedTable[9] + 2 ), encodedTable[20] ) );

            final String l4 = ls[4];

            // Field 4 holds two coordinate pairs: the first gives maxLat and minLon, the second
            // minLat and maxLon.
            final String[] l4s = l4.split( decryptString( (byte)( 93 & key ), (byte)( ( 93 & key ) + 3 ), encodedTable[20] ) );

            final double maxLat = Double.valueOf( l4s[0].split( decryptString( (byte)( key & 15 ), (byte)( ( key & 15 ) | 0x11 ), encodedTable[20] ) )[0] );

            final double minLon = Double.valueOf( l4s[0].split( decryptString( (byte)( key & 15 ), (byte)( ( key & 15 ) | 0x11 ), encodedTable[20] ) )[1] );

            final double minLat = Double.valueOf( l4s[1].split( decryptString( (byte)( key & 15 ), (byte)( ( key & 15 ) | 0x11 ), encodedTable[20] ) )[0] );

            final double maxLon = Double.valueOf( l4s[1].split( decryptString( (byte)( key & 15 ), (byte)( ( key & 15 ) | 0x11 ), encodedTable[20] ) )[1] );

            // -1000 marks a cell without coordinates
            if( ( maxLat == -1000 ) || ( minLat == -1000 ) )
            {
              // Unboxed cells get zero coordinates and a fixed decoded label instead of field 5.
              // Field 7 is parsed as an int and widened to the long code.
              this.fallbackCells.add( new Cell( Integer.valueOf( ls[0] ).intValue(), Integer.valueOf( ls[1] ).intValue(), Integer.valueOf( ls[2] ).intValue(), Integer.valueOf( ls[3] ).intValue(), 0.0, 0.0, 0.0, 0.0, Integer.valueOf( ls[7] ).intValue(), decryptString( (byte)72, encodedTable[20], encodedTable[24] ), Integer.valueOf( ls[9] ).intValue(), Integer.valueOf( ls[10] ).intValue() ) );
            }
            else
            {
              this.cells.add( new Cell( Integer.valueOf( ls[0] ).intValue(), Integer.valueOf( ls[1] ).intValue(), Integer.valueOf( ls[2] ).intValue(), Integer.valueOf( ls[3] ).intValue(), maxLat, minLon, minLat, maxLon, Integer.valueOf( ls[7] ).intValue(), ls[5], Integer.valueOf( ls[9] ).intValue(), Integer.valueOf( ls[10] ).intValue() ) );
            }
          }
        }
      }
    }
    catch( final Exception exception1 )
    {
      this.error = exception1.toString();
    }
  }

  private ArrayList cells = new ArrayList();

  private ArrayList fallbackCells = new ArrayList();

  public String description = null;

  private String error = "";

  /**
   * outValues needs at least two slots whenever a cell matches; it is left untouched if none does.
   */
  public final long findCell( final double lat, final double lon, final int row, final int col, final long defaultCode, final int[] outValues )
  {
    long result = -1;

    // every cell is checked, so the last match wins
    for( int i = 0; i < this.cells.size(); i++ )
    {
      final Cell cell = (Cell)this.cells.get( i );

      // Example: a cell with lat 0..10, lon 0..10 and rows 1..5 matches lat 5, lon 5, row 5, but
      // not lat 10, because the coordinate comparisons are strict.
      if( ( lat < cell.maxLat ) && ( lat > cell.minLat )
          && ( lon < cell.maxLon ) && ( lon > cell.minLon )
          && ( row >= cell.minI ) && ( row <= cell.maxI )
          && ( col >= cell.minJ ) && ( col <= cell.maxJ ) )
      {
        result = cell.code;

        outValues[0] = cell.valueA;

        outValues[1] = cell.valueB;

        description = cell.toString();
      }
    }

    // cells without coordinates are only tried when no located cell matched
    if( result == -1 )
    {
      for( int i = 0; i < this.fallbackCells.size(); i++ )
      {
        final Cell cell = (Cell)this.fallbackCells.get( i );

        if( ( row >= cell.minI ) && ( row <= cell.maxI )
            && ( col >= cell.minJ ) && ( col <= cell.maxJ ) )
        {
          result = cell.code;

          outValues[0] = cell.valueA;

          outValues[1] = cell.valueB;

          description = cell.toString();
        }
      }
    }

    // result stays -1 only when no cell of either list matched, so the description then reports
    // the row, column, lat, lon and both list sizes.
    if( result == -1 )
    {
      result = defaultCode;

      final byte b = (byte)-encodedTable[14];

      description = decryptString( b, (byte)( b << 2 ), (byte)( encodedTable[15] - 1 ) ) + row
          + decryptString( (byte)78, (short)23, (byte)-encodedTable[14] ) + col
          + decryptString( (byte)( encodedTable[10] + 1 ), encodedTable[6], encodedTable[24] ) + lat
          + decryptString( (byte)( encodedTable[10] + 1 ), encodedTable[38], encodedTable[24] ) + lon
          + decryptString( (byte)78, (short)6, (short)6 ) + cells.size()
          + decryptString( (byte)62, (short)32, encodedTable[38] ) + fallbackCells.size();
    }

    // Empty unless the text constructor caught an exception, in which case every later description
    // carries that message.
    description += error;

    return result;
  }
}
