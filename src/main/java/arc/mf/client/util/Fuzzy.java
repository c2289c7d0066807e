package arc.mf.client.util;

/**
 * A three-valued (plus unknown) answer.
 */
public enum Fuzzy {
	YES, NO, MAYBE, UNKNOWN;

	public boolean yes() {
		return this == YES;
	}

	public boolean no() {
		return this == NO;
	}

	public boolean maybe() {
		return this == MAYBE;
	}

	/**
	 * YES and NO swap; MAYBE and UNKNOWN stay.
	 */
	public Fuzzy negative() {
		switch (this) {
		case YES:
			return NO;
		case NO:
			return YES;
		default:
			return this;
		}
	}
}
