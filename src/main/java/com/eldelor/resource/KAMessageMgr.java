package com.eldelor.resource;

import com.eldelor.util.KAStringTokenizer;

import java.io.UnsupportedEncodingException;
import java.text.MessageFormat;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

import org.apache.log4j.Logger;

/**
 * Static registry of messages loaded from the resource bundle named by setResourceBasename.
 * Loading happens once, on the first lookup that finds resources null, so setResourceBasename and
 * setLocale must be called before then. Lookups are synchronized, so none sees a load half done.
 */
public class KAMessageMgr {
	/**
	 * Logging information.
	 */
	private static final Logger Loger = Logger.getLogger(KAMessageMgr.class);

	/**
	 * The parsed message nodes, keyed by resource key.
	 */
	protected static Hashtable messageList = null;

	/**
	 * The resource bundle with the language-specific resource.
	 */
	private static ResourceBundle resources = null;

	/**
	 * The resource basename.
	 */
	private static String m_baseName = null;

	/**
	 * The resource language.
	 */
	private static String m_language = null;

	/**
	 * The resource country.
	 */
	private static String m_country = null;

	private static void setupMessages() throws Exception {
		String msg = null;
		String key = null;

		try {
			// Reusing and clearing the table means a reload replaces every earlier entry instead
			// of merging with it.
			if (messageList == null) {
				messageList = new Hashtable();
			} else {
				messageList.clear();
			}

			// Every key in the bundle must parse. One malformed value throws and aborts the whole
			// load.
			Enumeration en = resources.getKeys();

			while (en.hasMoreElements()) {
				key = (String) en.nextElement();
				msg = getString(key);
				parseMessage(key, msg);
			}
		} catch (Exception ex) {
			Loger.error("ACLIB : " + ex);
			throw ex;
		}
	}

	private static boolean parseMessage(String key, String msg) throws Exception {
		String[] tokens = null;
		KAStringTokenizer st = null;

		try {
			// delimeter is as followed: ^
			st = new KAStringTokenizer(msg, "^");
			tokens = st.getTokens();
			setupMessageNode(key, tokens);
		} catch (Exception ex) {
			Loger.error("ACLIB : " + msg);
			throw ex;
		}

		return true;
	}

	private static void setupMessageNode(String key, String[] tokens) throws NumberFormatException {
		KAMessageNode node = null;

		if (messageList == null) {
			throw new IllegalArgumentException("message list is empty");
		}

		// Any field count other than five is rejected, which ends up as an Error from
		// initResources.
		if (tokens.length != 5) {
			throw new IllegalArgumentException("message format is incorrect.");
		}

		node = new KAMessageNode();
		// The first field must be a decimal integer, or NumberFormatException aborts the load.
		node.code = Integer.parseInt(tokens[0]);
		node.message = tokens[1];
		node.explaination = tokens[2];
		node.action = tokens[3];
		node.level = tokens[4];

		messageList.put(key, node);
	}

	public static void setLocale(String language, String country) {
		m_language = language;
		m_country = country;
	}

	private static void initResources() {
		Locale currentLocale = null;
		String language = null;
		String country = null;

		try {
			// Both parts must be set to be used; if either is null, language and country both come
			// from the JVM default locale.
			if (m_language != null && m_country != null) {
				language = m_language;
				country = m_country;
			} else {
				language = Locale.getDefault().getLanguage();
				country = Locale.getDefault().getCountry();
			}

			currentLocale = new Locale(language, country);
			resources = ResourceBundle.getBundle(m_baseName, currentLocale);

			setupMessages();

		} catch (MissingResourceException e) {
			throw new Error("Fatal Error: missing resource bundle: " + e.getClassName());
		} catch (Exception ex) {
			// A failed load is not kept, so the next lookup loads again and fails the same way.
			resources = null;
			throw new Error("Fatal Error: cann't initialize resource bundle: " + ex.getClass());
		}
	}

	private static final String getString(String key) {
		return getString(key, null);
	}

	public static final void setResourceBasename(String baseName){
		m_baseName = baseName;
	}
	/**
	 * Finds and returns the internal message for the specified key.
	 * Returns null if the message is not found.
	 */
	public static final synchronized String getMessage(String key) {

		KAMessageNode node = null;

		if (resources == null) {
			initResources();
		}

		if ((node = (KAMessageNode) messageList.get(key)) == null) {
			return null;
		}

		return node.message;
	}

	/**
	 * Finds and returns the message for the specified key,
	 * with each "%s" replaced by the matching argument.
	 * Returns null if the message is not found.
	 */
	public static final synchronized String getMessage(String key, String[] args) {
		if (args != null && args.length != 0) {

			KAMessageNode node = null;

			if (resources == null) {
				initResources();
			}

			if ((node = (KAMessageNode) messageList.get(key)) == null) {
				return null;
			}

			String msg = node.message;
			StringBuffer sb = new StringBuffer();
			// Argument i is appended after piece i of the split message.
			String[] token = KAStringTokenizer.getTokens(msg + "%s", "%s");

			for (int i = 0; i < token.length; i++) {
				sb.append(token[i]);

				// No argument is ever added after the last piece. Null or empty arguments, and
				// arguments beyond the pieces, add nothing.
				if (i != token.length - 1 && i < args.length && args[i] != null && (!args[i].equals(""))) {
					sb.append(args[i]);
				}
			}

			return sb.toString();
		} else {
			// A null or empty args array returns the stored message unchanged.
			return getMessage(key);
		}
	}



	void replace(String from, String to) {
	}
	
	/**
	 * Finds and returns the error code for the specified key.
	 * Returns null if the error code is not found.
	 */
	public static final synchronized String getCode(String key) {
		KAMessageNode node = null;

		if (resources == null) {
			initResources();
		}

		if ((node = (KAMessageNode) messageList.get(key)) == null) {
			return null;
		}

		// Returns the numeric code as a decimal string.
		return String.valueOf(node.code);
	}
	
	public static final synchronized int getCodeInt(String key) {
		KAMessageNode node = null;

		if (resources == null) {
			initResources();
		}

		if ((node = (KAMessageNode) messageList.get(key)) == null) {
			// -1 marks a missing key, so no real message should use code -1.
			return -1;
		}

		return node.code;
	}

	/**
	 * Finds and returns the explaination message for the specified key.
	 * Returns null if the the explaination is not found.
	 */
	public static final synchronized String getExplaination(String key) {
		KAMessageNode node = null;

		if (resources == null) {
			initResources();
		}

		if ((node = (KAMessageNode) messageList.get(key)) == null) {
			return null;
		}

		return node.explaination;
	}

	/**
	 * Finds and returns the action string for the specified key.
	 * Returns null if the action is not found.
	 */
	public static final synchronized String getAction(String key) {
		KAMessageNode node = null;

		if (resources == null) {
			initResources();
		}

		if ((node = (KAMessageNode) messageList.get(key)) == null) {
			return null;
		}

		return node.action;
	}

	/**
	 * Finds and returns the level string for the specified key.
	 * Returns null if the level is not found.
	 */
	public static final synchronized String getLevel(String key) {
		KAMessageNode node = null;

		if (resources == null) {
			initResources();
		}

		if ((node = (KAMessageNode) messageList.get(key)) == null) {
			return null;
		}

		return node.level;
	}

	/**
	 * Finds and returns the KAMessageNode instance for the specified key.
	 * Returns null if the node is not found.
	 */
	public static final synchronized KAMessageNode getObject(String key) {
		KAMessageNode node = null;

		if (resources == null) {
			initResources();
		}

		if ((node = (KAMessageNode) messageList.get(key)) == null) {
			return null;
		}

		return node;
	}

	/**
	 * Reads the raw string for the key from the resource bundle,
	 * formatting it with the given arguments if any.
	 * Throws an Error if the resource is missing.
	 */
	private static final String getString(String key, Object[] args) {

		// During setupMessages resources is already set, so this lookup does not recurse into
		// initResources.
		if (resources == null) {
			initResources();
		}

		try {
			byte[] buf = null;
			String msg = resources.getString(key);

			// Properties-based bundles are read as ISO-8859-1. Turning the chars back into those
			// bytes and decoding them with the platform default charset recovers text stored in
			// that charset.
			buf = msg.getBytes("8859_1");
			msg = new String(buf);

			if (args == null) {
				return msg;
			}

			// Only reached when args is non-null. setupMessages passes null, so stored messages
			// never go through MessageFormat and its quote and brace rules.
			MessageFormat form = new MessageFormat(msg);
			return form.format(args);

		} catch (MissingResourceException e) {
			// A missing key is turned into an Error, not a null return.
			throw new Error("Fatal Error: missing resource: " + e.getClassName());
		} catch (UnsupportedEncodingException ex) {
			throw new Error("Fatal Error: missing resource: ");
		}
	}

}
