package arc.file.matching;

import java.util.ArrayList;
import java.util.List;

/**
 * A named set of constructs, tried in order, and of named sub-profiles a compiler can switch to.
 */
public class Profile {

	public static final Profile DEFAULT = new Profile("default", List.of(Construct.DEFAULT), null);

	private String _name;
	private List<Construct> _constructs;
	private List<Profile> _profiles;

	public Profile(String name, List<Construct> constructs, List<Profile> profiles) {
		_name = name;
		_constructs = constructs == null ? new ArrayList<Construct>() : new ArrayList<Construct>(constructs);
		_profiles = profiles == null ? new ArrayList<Profile>() : new ArrayList<Profile>(profiles);
	}

	public String name() {
		return _name;
	}

	public Profile duplicate() {
		return new Profile(_name, _constructs, _profiles);
	}

	/**
	 * The sub-profile of that name, or null.
	 */
	public Profile profile(String name) {
		for (Profile p : _profiles) {
			if (p.name().equals(name)) {
				return p;
			}
		}
		return null;
	}

	/**
	 * The construct of that name, or null.
	 */
	public Construct construct(String name) {
		for (Construct c : _constructs) {
			if (c.name().equals(name)) {
				return c;
			}
		}
		return null;
	}

	/**
	 * The first construct that takes the iterator's current file, or null.
	 */
	public Construct findConstruct(FileSystemCompiler fsc, FileIterator fit) {
		for (Construct c : _constructs) {
			if (c.include(fsc, fit.current())) {
				return c;
			}
		}
		return null;
	}
}
