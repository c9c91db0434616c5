/*
 * Stores two ints that serve as x and y or as width and height, converting to and from AWT Point
 * and Dimension. toString and parsePair share one prefix, delimiter and suffix, so text written by
 * one can be read back by the other.
 */
package tordetro;

import java.awt.Dimension;
import java.awt.Point;

public final class SPair {
	private int iVal1;
	private int iVal2;
	
	public SPair()	{
		iVal1 = 0;
		iVal2 = 0;
	}
	
	public SPair(SPair p)	{
		setPair(p);
	}
	
	public SPair(Point p)	{
		setPoint(p);
	}
	
	public SPair(Dimension d)	{
		setDimension(d);
	}
	
	public SPair(int v1, int v2) {
		setValue1(v1);
		setValue2(v2);
	}
	
	public int getValue1() {
		return iVal1;
	}

	public void setValue1(int value1) {
		this.iVal1 = value1;
	}

	public int getValue2() {
		return iVal2;
	}

	public void setValue2(int value2) {
		this.iVal2 = value2;
	}

	public void setPair(SPair p) {
		setValue1(p.getValue1());
		setValue2(p.getValue2());
	}
	
	public void setPoint(Point p) {
		setValue1(p.x);
		setValue2(p.y);
	}
	
	public void setDimension(Dimension d) {
		setValue1(d.width);
		setValue2(d.height);
	}
	
	public int getX() {
		return getValue1();
	}
	
	public void setX(int x) {
		setValue1(x);
	}	
		
	public int getY() {
		return getValue2();
	}
	
	public void setY(int y) {
		setValue2(y);
	}	
			
	public int getWidth() {
		return getValue1();
	}
	
	public void setWidth(int width) {
		setValue1(width);
	}
			
	public int getHeight() {
		return getValue2();
	}
	
	public void setHeight(int height) {
		setValue2(height);
	}

	public Dimension asDimension() {
		return new Dimension(getWidth(), getHeight());
	}
	
	public Point asPoint() {
		return new Point(getX(), getY());
	}
	
	/**
	 * These are package-visible and not final, so changing them alters both formatting and
	 * parsing.
	 */
	static String gPrefix = "SPair[";
	static String gSuffix = "]";
	static String gDelimiter = ";";
    public String toString()
    {
    	return gPrefix+Integer.toString(iVal1) + gDelimiter + Integer.toString(iVal2)+gSuffix;
    }

	/**
	 * For example, for "SPair[3;-4]" the text between the prefix and the first semicolon gives 3,
	 * and the remainder, less its last character, gives -4. A wrong prefix or a non-numeric part
	 * throws NumberFormatException. Input shorter than the prefix or lacking a semicolon makes
	 * substring throw instead.
	 */
	public static SPair parsePair(String val) throws NumberFormatException {
		if (!val.substring(0,gPrefix.length()).equals(gPrefix)) {throw new NumberFormatException("");}
		SPair rc = new SPair();
		String x1;
		String x2;
		x1 = val.substring(gPrefix.length(), val.indexOf(gDelimiter));
		val = val.substring(val.indexOf(gDelimiter)+1);
		x2 = val.substring(0, val.length()-1);
		
		rc.setX(Integer.parseInt(x1));
		rc.setY(Integer.parseInt(x2));		
		return rc;
	}
	
}
