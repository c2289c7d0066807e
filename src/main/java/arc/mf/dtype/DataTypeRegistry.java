/*
 * Maps data type names to factories that build DataType instances, either with default settings or
 * from an XML definition element. A static map is filled on first use by initialize(), which
 * registers the built-in types. Every public method calls initialize() first, so callers need no
 * setup step. An unknown name makes instantiate() throw and isRegisteredType() return false. add()
 * registers further types or replaces built-in ones at any time.
 */
package arc.mf.dtype;

import arc.xml.XmlDoc;

import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

@SuppressWarnings("rawtypes")
public class DataTypeRegistry {

	/**
	 * Stays null until initialize() runs. add() calls initialize() before writing here, so it also
	 * works before any of the lookup methods has been called. Adding an existing name replaces the
	 * earlier factory.
	 */
	private static Map<String, DataTypeFactory> _factories = null;

	/**
	 * All members are static, so an instance carries no state and is not needed to use the
	 * registry.
	 */
	public DataTypeRegistry() {
		
	}

	/**
	 * Returns a read-only view over the map's key set rather than a copy, so names added later
	 * through add() show up in a view obtained earlier, and callers cannot remove names through
	 * it.
	 */
	public static Collection<String> types() {
		initialize();
		return Collections.unmodifiableCollection(_factories.keySet());
	}

	/**
	 * Builds a type from its XML definition by delegating to the factory registered under the
	 * name. An unknown name throws a plain Exception carrying the name instead of returning null,
	 * and any throwable from the factory passes through unchanged.
	 */
	public static DataType instantiate(String type, XmlDoc.Element xe) throws Throwable {
		initialize();
		DataTypeFactory f = _factories.get(type);
		if (f == null) {
			throw new Exception("There is no registered data type factory for type: " + type);
		}
		return f.instantiate(xe);
	}

	/**
	 * Same lookup and failure as the XML form, but asks the factory for a type with its default
	 * settings.
	 */
	public static DataType instantiate(String type) throws Throwable {
		initialize();
		DataTypeFactory f = _factories.get(type);
		if (f == null) {
			throw new Exception("There is no registered data type factory for type: " + type);
		}
		return f.instantiate();
	}

	/**
	 * Tests only whether the stored factory is non-null, so a name added with a null factory
	 * reports false here and makes instantiate() throw.
	 */
	public static boolean isRegisteredType(String type) {

		initialize();

		DataTypeFactory f = _factories.get(type);
		if (f == null) {
			return false;
		}

		return true;
	}

	/**
	 * Calling initialize() first puts the built-ins in place before this entry, so a caller's
	 * factory under a built-in name replaces it and is not lost to a later initialization.
	 */
	public static void add(String type, DataTypeFactory f) {
		initialize();
		_factories.put(type, f);
	}

	/**
	 * Synchronized so that concurrent first calls build the map once. The map is assigned before
	 * the add() calls below because add() calls back into initialize(), which re-enters the lock
	 * and returns at the null check; assigning it after them would recurse without end.
	 */
	private static synchronized void initialize() {

		if (_factories != null) {
			return;
		}

		_factories = new HashMap<String, DataTypeFactory>();

		// Each built-in entry is an anonymous factory pairing the XML-reading constructor with the
		// no-argument constructor of the same class.
		add("asset-id", new DataTypeFactory() {
			@Override
			public DataType instantiate(XmlDoc.Element xe) throws Throwable {
				return new AssetIdType(xe);
			}

			@Override
			public DataType instantiate() throws Throwable {
				return new AssetIdType();
			}
		});

		add("boolean", new DataTypeFactory() {
			@Override
			public DataType instantiate(XmlDoc.Element xe) throws Throwable {
				return new BooleanType(xe);
			}

			@Override
			public DataType instantiate() throws Throwable {
				return new BooleanType();
			}
		});

		add("constant", new DataTypeFactory() {
			@Override
			public DataType instantiate(XmlDoc.Element xe) throws Throwable {
				return new ConstantType(xe);
			}

			@Override
			public DataType instantiate() throws Throwable {
				return new ConstantType();
			}
		});

		// Keyed by the type's own name constant, so this key always matches what DateType.name()
		// returns.
		add(DateType.TYPE_NAME, new DataTypeFactory() {
			@Override
			public DataType instantiate(XmlDoc.Element xe) throws Throwable {
				return new DateType(xe);
			}

			@Override
			public DataType instantiate() throws Throwable {
				return new DateType();
			}
		});

		add("double", new DataTypeFactory() {
			@Override
			public DataType instantiate(XmlDoc.Element xe) throws Throwable {
				return new DoubleType(xe);
			}

			@Override
			public DataType instantiate() throws Throwable {
				return new DoubleType();
			}
		});

		add("email-address", new DataTypeFactory() {
			@Override
			public DataType instantiate(XmlDoc.Element xe) throws Throwable {
				return new EmailAddressType(xe);
			}

			@Override
			public DataType instantiate() throws Throwable {
				return new EmailAddressType();
			}
		});

		// An enumeration definition that names a dictionary comes back in its dictionary form
		// through asDictionaryType(); one without a dictionary stays a plain EnumerationType.
		// initialize() registers no separate key for dictionary types, so they are reached through
		// this entry.
		add("enumeration", new DataTypeFactory() {
			@Override
			public DataType instantiate(XmlDoc.Element xe) throws Throwable {
				EnumerationType<String> et = new EnumerationType<String>(xe);
				if (et.dictionary() == null) {
					return et;
				}
				return et.asDictionaryType();
			}

			@Override
			public DataType instantiate() throws Throwable {
				// Unlike the XML form, this always returns a plain EnumerationType.
				return new EnumerationType<String>();
			}
		});

		add("string", new DataTypeFactory() {
			@Override
			public DataType instantiate(XmlDoc.Element xe) throws Throwable {
				return new StringType(xe);
			}

			@Override
			public DataType instantiate() throws Throwable {
				return new StringType();
			}
		});

		add("integer", new DataTypeFactory() {
			@Override
			public DataType instantiate(XmlDoc.Element xe) throws Throwable {
				return new IntegerType(xe);
			}

			@Override
			public DataType instantiate() throws Throwable {
				return new IntegerType();
			}
		});

		// Keyed by DocType.TYPE_NAME, the same constant DocType passes to its superclass.
		add(DocType.TYPE_NAME, new DataTypeFactory() {
			@Override
			public DataType instantiate(XmlDoc.Element xe) throws Throwable {
				return new DocType(xe);
			}

			@Override
			public DataType instantiate() throws Throwable {
				return new DocType();
			}
		});

		add("float", new DataTypeFactory() {
			@Override
			public DataType instantiate(XmlDoc.Element xe) throws Throwable {
				return new FloatType(xe);
			}

			@Override
			public DataType instantiate() throws Throwable {
				return new FloatType();
			}
		});

		add("long", new DataTypeFactory() {
			@Override
			public DataType instantiate(XmlDoc.Element xe) throws Throwable {
				return new LongType(xe);
			}

			@Override
			public DataType instantiate() throws Throwable {
				return new LongType();
			}
		});

		add("asset", new DataTypeFactory() {
			@Override
			public DataType instantiate(XmlDoc.Element xe) throws Throwable {
				return new AssetType(xe);
			}

			@Override
			public DataType instantiate() throws Throwable {
				return new AssetType();
			}
		});

		add("keyword", new DataTypeFactory() {
			@Override
			public DataType instantiate(XmlDoc.Element xe) throws Throwable {
				return new KeywordType(xe);
			}

			@Override
			public DataType instantiate() throws Throwable {
				return new KeywordType();
			}
		});

		add("identifier", new DataTypeFactory() {
			@Override
			public DataType instantiate(XmlDoc.Element xe) throws Throwable {
				return new IdentifierType(xe);
			}

			@Override
			public DataType instantiate() throws Throwable {
				return new IdentifierType();
			}
		});

		add("citeable-id", new DataTypeFactory() {
			@Override
			public DataType instantiate(XmlDoc.Element xe) throws Throwable {
				return new CiteableIdType(xe);
			}

			@Override
			public DataType instantiate() throws Throwable {
				return new CiteableIdType();
			}
		});

		add("replica-id", new DataTypeFactory() {
			@Override
			public DataType instantiate(XmlDoc.Element xe) throws Throwable {
				return new ReplicaIdType(xe);
			}

			@Override
			public DataType instantiate() throws Throwable {
				return new ReplicaIdType();
			}
		});

		// Registered under the key object, but builds an ObjectIdType, so lookups must use the key
		// string.
		add("object", new DataTypeFactory() {
			@Override
			public DataType instantiate(XmlDoc.Element xe) throws Throwable {
				return new ObjectIdType(xe);
			}

			@Override
			public DataType instantiate() throws Throwable {
				return new ObjectIdType();
			}
		});

		add("null", new DataTypeFactory() {	
			@Override
			public DataType instantiate(XmlDoc.Element xe) throws Throwable {
				return new NullType(xe);
			}
			
			@Override
			public DataType instantiate() throws Throwable {
				return new NullType();
			}
		});

		add("url", new DataTypeFactory() {
			@Override
			public DataType instantiate(XmlDoc.Element xe) throws Throwable {
				return new UrlType(xe);
			}

			@Override
			public DataType instantiate() throws Throwable {
				return new UrlType();
			}		
		});

		add("password", new DataTypeFactory() {
			@Override
			public DataType instantiate(XmlDoc.Element xe) throws Throwable {
				return new PasswordType(xe);
			}

			@Override
			public DataType instantiate() throws Throwable {
				return new PasswordType();
			}
		});

		add("geo-rectangle", new DataTypeFactory() {
			@Override
			public DataType instantiate(XmlDoc.Element xe) throws Throwable {
				return new GeoRectangleType(xe);
			}

			@Override
			public DataType instantiate() throws Throwable {
				return new GeoRectangleType();
			}
		});

		add("user", new DataTypeFactory() {
			@Override
			public DataType instantiate(XmlDoc.Element xe) throws Throwable {
				return new UserType(xe);
			}

			@Override
			public DataType instantiate() throws Throwable {
				return new UserType();
			}
		});
	}
}
