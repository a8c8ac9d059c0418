package fenronor.mobility.internal;

/**
 * A mutable pair of a string and how many times it occurs; both fields are public and have no
 * checks.
 */
public final class TextCount {
	public String text;
	public int count;
	
	public TextCount(String text, int count) {
		this.text = text;
		this.count = count;
	}
}
