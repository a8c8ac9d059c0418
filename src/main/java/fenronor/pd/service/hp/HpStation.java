package fenronor.pd.service.hp;

/**
 * Immutable pair of a station name and its raw signal strength.
 */
public class HpStation {
	private String name;
	private int strength;
	public HpStation(String name, int strength) {
		super();
		this.name = name;
		this.strength = strength;
	}
	public String getName() {
		return name;
	}
	
	public int getStrength() {
		return strength;
	}

	
	
}
