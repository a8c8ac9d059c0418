package fenronor.mobility.internal;

/**
 * An empty abstract base with no members of its own.
 */
abstract class BaseComponent {

	public BaseComponent() {
		super();
	}

}
