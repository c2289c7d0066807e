/*
 * Describes how free-text search behaves: whether it is enabled, whether words match as tokens or
 * literally, the prompt to show, and the minimum text length before suggestions. It is read from a
 * text-search element, with defaults for missing parts, or obtained through loadInFuture from the
 * application configuration. where() then turns a user's word into a query clause whose form
 * depends on the type.
 */
package arc.mf.model.asset.search;

import arc.mf.client.future.DerivativeFuture;
import arc.mf.client.future.Future;
import arc.mf.client.future.FutureResult;
import arc.mf.model.template.ApplicationConfiguration;
import arc.mf.model.template.ApplicationConfigurationRef;
import arc.utils.StringUtil;
import arc.xml.XmlDoc;

public class TextSearchConfiguration {

	public static enum Type {
		LITERAL, TOKEN
	}

	private Type _type;

	private boolean _enabled;

	private String _prompt;

	private int _suggestMinLength;

	/**
	 * Defaults used when there is no application configuration: token search, enabled, the token
	 * prompt and a two-character suggestion minimum.
	 */
	private TextSearchConfiguration() {
		_type = Type.TOKEN;
		_enabled = true;
		_prompt = "Search for text tokens";
		_suggestMinLength = 2;
	}

	public TextSearchConfiguration(XmlDoc.Element xe) throws Throwable {
		String typeName = xe.value("type");
		if (typeName == null) {
			_type = Type.TOKEN;
		} else {
			// Type names are matched case-insensitively, so "literal" gives LITERAL; an unknown
			// name makes valueOf throw IllegalArgumentException.
			_type = Type.valueOf(typeName.toUpperCase());
		}

		_enabled = xe.booleanValue("enabled", true);
		_suggestMinLength = xe.intValue("suggestion-min-text-length", 2);
		_prompt = xe.value("prompt");
		// The default prompt depends on the parsed type, so it must be chosen after _type is set.
		if (_prompt == null) {
			switch (_type) {
			case LITERAL:
				_prompt = "Search for text";
				break;
			default:
				_prompt = "Search for text tokens";
				break;
			}

		}
	}

	public boolean enabled() {
		return _enabled;
	}

	public String propmt() {
		return _prompt;
	}

	public int minSuggestTextLength() {
		return _suggestMinLength;
	}

	/**
	 * For the word it's, TOKEN gives contains 'it\'s' and LITERAL gives contains literal
	 * ('it\'s'). Blank or null input gives null.
	 */
	public String where(String word) {
		if (StringUtil.isEmptyOrNullOrWhitespace(word)) {
			return null;
		}
		String literal = quoteLiteral(word);
		switch (_type) {
		case LITERAL:
			return "contains literal (" + literal + ")";
		default:
			return "contains " + literal;
		}
	}

	private static String quoteLiteral(String value) {
		// The initial capacity allows for the two quotes; escapes may make the builder grow.
		StringBuilder sb = new StringBuilder(value.length() + 2);
		sb.append('\'');
		for (int i = 0; i < value.length(); i++) {
			char c = value.charAt(i);
			// Backslashes are escaped as well as quotes, so a trailing backslash in the word
			// cannot escape the closing quote.
			if (c == '\\' || c == '\'') {
				sb.append('\\');
			}
			sb.append(c);
		}
		sb.append('\'');
		return sb.toString();
	}

	public static Future<TextSearchConfiguration> loadInFuture() throws Throwable {
		Future<ApplicationConfigurationRef> configRef = ApplicationConfigurationRef.config();
		return configRef.then(new DerivativeFuture<ApplicationConfigurationRef, TextSearchConfiguration>() {

			@Override
			protected void doFutureWork() throws Throwable {
				ApplicationConfigurationRef appConfigRef = past().result();
				// Without an application configuration, the built-in defaults are returned.
				if (appConfigRef == null) {
					setResult(new TextSearchConfiguration());
				} else {
					// The result is set inside the nested callback, so this future completes only
					// after the configuration resolves; a null configuration gives a null result.
					appConfigRef.resolveInFuture().then(new FutureResult<ApplicationConfiguration>() {

						@Override
						public void result(ApplicationConfiguration appConfig) throws Throwable {
							if (appConfig == null) {
								setResult(null);
							} else {
								setResult(appConfig.textSearchConfiguration());
							}
						}
					});
				}
			}
		});
	}

	public Type type() {
		return _type;
	}
}
