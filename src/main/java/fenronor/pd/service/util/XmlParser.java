/*
 * Parses XML, either fetched from a URL or passed in as a string, and reads values out of it. The
 * URL constructor turns each element with a given tag into a row of its named children's text,
 * stored in elements. The string constructor keeps the parsed DOM in document, which the route
 * getters query for a travel time, a distance and lists of RoutePoint values. The getters rebuild
 * their tag names and separators at call time with decode, from the static encodedBytes table. The
 * getters return 0 or an empty list whenever document is null.
 */
package fenronor.pd.service.util;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

public class XmlParser {
	/**
	 * Set only by the string constructor; it stays null after the other constructors or after a
	 * failed parse.
	 */
	Document document;
	String nodeName;
	String[] elementNames;
	/**
	 * One array per matched element, with entries in the same order as elementNames.
	 */
	ArrayList<String[]> elements = new ArrayList<String[]>();
	
	public Document getDocument() {
		return this.document;
	}

	/**
	 * Parses the text of the first element with the decoded tag as an int; a missing tag makes
	 * item(0) null and throws NullPointerException.
	 */
	public int getRouteTravelTime() {
		int travelTime = 0;		
		if(this.document != null)
			travelTime = Integer.valueOf(this.document.getElementsByTagName(decode(encodedBytes[4], (byte) 106, encodedBytes[55])).item(0).getFirstChild().getNodeValue());
		return travelTime;
	}
	
	/**
	 * Splits the first matching element's text into tokens, then splits each token at the first
	 * separator; tokens without that separator are skipped.
	 */
	public List<RoutePoint>  getYOURSRouteElements() {
		List<RoutePoint> segment = new ArrayList<RoutePoint>();
		if(this.document != null)
		{
			String rawGeom = this.document.getElementsByTagName(decode(encodedBytes[55], (byte) encodedBytes.length, encodedBytes[14])).item(0).getFirstChild().getNodeValue();
			if(rawGeom != null)
			{				
				String coordinates = rawGeom;
				StringTokenizer st = new StringTokenizer(coordinates,decode((byte) (encodedBytes[78] - 1), encodedBytes[60], encodedBytes[4]));
				if(st != null)
				{
					while(st.hasMoreTokens())
					{
						String curStr = st.nextToken();
						int i = curStr.indexOf(decode((byte) (encodedBytes[78] - 1), encodedBytes[47], encodedBytes[4]));
						if(i == -1)
						{							
							continue;
						}
						String lat = curStr.substring(0, i);
						String lon = curStr.substring(i+1);
						// The text before the separator goes to the point's lon field and the text
						// after it to lat, because the constructor takes lat first.
						segment.add(new RoutePoint(new Double(lon),new Double(lat)));						
					}
				}
			}
		}		

		return segment;
	}
	
	public double getYOURSDistance()
	{
		double distance = 0;
		if(this.document != null)
		{
			String rawDistance = this.document.getElementsByTagName(decode((byte) (encodedBytes[47] + 1), (byte) 90, encodedBytes[18])).item(0).getFirstChild().getNodeValue();
			if(rawDistance != null)
				distance = Double.valueOf(rawDistance);
		}
		// The value is scaled by 1000 and rounded, so 12.3456 gives 12346.0.
		return Math.round(distance*1000);
	}
	
	/**
	 * Walks from the first element of one tag, to the first element of a second tag inside it, to
	 * all step elements inside that. It adds the first step's start location and then every step's
	 * end location, so n steps give n + 1 points, and zero steps give an empty list.
	 */
	public List<RoutePoint>  getGoogleRouteElements() {
		List<RoutePoint> segment = new ArrayList<RoutePoint>();
		if(this.document != null)									
		{
			Element documentnode = (Element)document.getElementsByTagName(decode(encodedBytes[7], (byte) (encodedBytes[7] << 2), encodedBytes[32])).item(0);														
			Element legnode = (Element)documentnode.getElementsByTagName(decode((byte) (cipherKey >>> 2), (byte) 98, encodedBytes[49])).item(0);
			NodeList stepnodes = legnode.getElementsByTagName(decode(encodedBytes[5], (byte) 105, encodedBytes[13]));
			for(int i=0; i<stepnodes.getLength(); i++)
			{			
				String startCoord=null;
				String endCoord=null;
				if(i==0)
				{
					Element step = (Element)stepnodes.item(i);		
					Element startLocationnode = (Element)step.getElementsByTagName(decode((byte) 52, (byte) 105, 105 & 0x1f)).item(0);
					Element latNode = (Element)startLocationnode.getElementsByTagName(decode((byte) 39, (byte) 98, encodedBytes[49])).item(0);
					Element LonNode = (Element)startLocationnode.getElementsByTagName(decode(encodedBytes[82], (byte) 98, encodedBytes[49])).item(0);
					startCoord = LonNode.getFirstChild().getNodeValue();
					endCoord = latNode.getFirstChild().getNodeValue();										

					// endCoord holds the text from latNode, so it is passed as lat.
					RoutePoint thisPoint = new RoutePoint(new Double(endCoord),new Double(startCoord));				
					
					segment.add(thisPoint);
				}
				Element step = (Element)stepnodes.item(i);		
				Element endLocationnode = (Element)step.getElementsByTagName(decode((byte) (encodedBytes[78] - 1), (byte) 91, encodedBytes[10])).item(0);
				Element latNode = (Element)endLocationnode.getElementsByTagName(decode((byte) 39, (byte) 98, encodedBytes[49])).item(0);
				Element LonNode = (Element)endLocationnode.getElementsByTagName(decode(encodedBytes[82], (byte) 98, encodedBytes[49])).item(0);
				startCoord = LonNode.getFirstChild().getNodeValue();
				endCoord = latNode.getFirstChild().getNodeValue();														

				RoutePoint thisPoint = new RoutePoint(new Double(endCoord),new Double(startCoord));	
				segment.add(thisPoint);
			}
		}		

		return segment;
	}
	
	/**
	 * This is an inner, non-static class, so creating one needs an enclosing XmlParser instance.
	 */
	public class RoutePoint {
		public double lat;
		public double lon;
		public RoutePoint(double lat, double lon) {
			super();
			this.lat = lat;
			this.lon = lon;
		}		
	}

	/**
	 * A malformed URL is rethrown unchecked. Any later failure is printed and swallowed, which
	 * keeps the rows built before it. This includes a matched element lacking one of the named
	 * children, which throws NullPointerException.
	 */
	public XmlParser(String url, String NodeName, String[] ElementNames)
	{
		this.nodeName = NodeName;
		this.elementNames = ElementNames;		
		URL u;
		try
		{
			u = new URL(url);
		}
		catch (MalformedURLException e)
		{
			throw new RuntimeException(e);
		}
		try 		
		{
			DocumentBuilder docBuilder = DocumentBuilderFactory.newInstance().newDocumentBuilder();
			Document doc = docBuilder.parse(new InputSource(u.openStream()));
			doc.getDocumentElement().normalize();
			NodeList stations = doc.getElementsByTagName(this.nodeName);
			for (int s = 0; s < stations.getLength(); s++) 
			{
				Element fstNode = (Element) stations.item(s);
				String[] thisBike = new String[ElementNames.length];
				for(int j=0; j<ElementNames.length; j++)
				{	
					NodeList fstNm = ((Element) fstNode.getElementsByTagName(this.elementNames[j]).item(0)).getChildNodes();
					// A named child with no child nodes yields an empty string instead of null.
					if(fstNm.item(0) != null)
	    					thisBike[j] = fstNm.item(0).getNodeValue();
	    				else
	    					thisBike[j] = "";
				}
				elements.add(thisBike);
			}							
		}			   
		catch (Exception ex) 
		{
			System.out.println(decode(encodedBytes[60], (byte) (encodedBytes[60] | 78), encodedBytes[60]) + ex);
		}
	}
	
	/**
	 * Leaves document null, so every route getter returns its default.
	 */
	public XmlParser() {
		super();
	}
	
	public String GetNodeName() {
		return nodeName;
	}

	public String[] GetElementNames() {
		return elementNames;
	}	
	
	public ArrayList<String[]> GetElements() {
		return elements;
	}	
	
	/**
	 * Converts the string with the platform default charset and discards every parse failure, so
	 * null, malformed or unreadable input leaves document null.
	 */
	public XmlParser(String data)
	{	
		if(data != null)
		{
			try 
			{
				InputStream stream = new ByteArrayInputStream(data.getBytes());
				DocumentBuilder docBuilder = DocumentBuilderFactory.newInstance().newDocumentBuilder();
				this.document = docBuilder.parse(stream);
				if(this.document != null)
					this.document.getDocumentElement().normalize();
			}			   
			catch (IOException ex) {}
			catch (SAXException ex) {}
			catch(ParserConfigurationException e) {}
			catch (NullPointerException e) {}
			
		}
	}
    
    /**
     * Read only by decode, as signed deltas; a change to any entry changes every string whose
     * range covers it.
     */
    private final static byte []encodedBytes = 
    {31, -58, 93, -59, 22, 3, 8, 26, 16, 1, 11, 32, 2, 19, 12, 14, 
		-6, 30, 15, -8, 26, 16, 1, 11, 32, 2, 19, 12, 2, 32, 6, 15, 18, 23, 
		14, -6, 26, 2, 15, 15, 6, 10, 19, 12, -2, 11, -4, 34, -4, 20, 21, 2, 
		17, 5, 25, 13, 16, -1, 18, 18, 0, 32, -2, 27, 14, -2, 24, 2, 12, -31, 
		61, 30, 31, 3, 18, 6, -58, 50, 64, -8, 26, 2, 28, 2, 19, 12, -65, 
		42, -16};
    
  /**
   * Read only at the Google route step, shifted right by two, to form a decode offset.
   */
  private static int cipherKey = 151;
	
	// Rebuilds a string: the first character comes from the seed, each following one
	// adds the next delta from encodedBytes (starting at the given offset) minus 13
	private static String decode(byte offset, short seed, int lengthBase)
	  {
			// The length must be at least 1: 0 fails on the first store, and a negative value
			// fails at allocation.
			int length = 23 - lengthBase;
			// The index is incremented before each read, so the first delta used sits at 67 -
			// offset.
			int index = 66 - offset;
			int value = seed + 10;
			byte decodedBytes[] = new byte[ length ];
			int last = length - 1;
			int i = 0;
			while( true ){
				decodedBytes[i] = (byte)value;
				if (i == last)
					break;
				i++;
				index++;
				// For example, with seed 80 the first byte is 90, and a delta of 15 makes the next
				// byte 90 + 15 - 13 = 92.
				value = value + encodedBytes[index] - 13;
			}

			// Hibyte 0 maps each byte to a char from 0 to 255, and intern returns the canonical
			// instance.
			return new String(decodedBytes, 0).intern();}
}
