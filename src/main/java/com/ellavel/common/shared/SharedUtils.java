/*
 * Static helpers used across the program: class and resource lookup through a chain of class
 * loaders, access to factory-provided managers, Java serialization to bytes or hex, URL building,
 * date arithmetic and formatting, password hashing, id generation and a console retry prompt. The
 * loader stored by setClassLoader is tried first by loadClass and getResourceStream, and by
 * deserialize through ObjectInputStreamFixed. The current thread's context loader and the loader
 * of Factory act as fallbacks. One SimpleDateFormat is shared, and formatTime and parseTime lock
 * it. The java.sql.Date helpers reuse the java.util.Date ones and wrap their result.
 */
package com.ellavel.common.shared;

import com.ellavel.common.dao.DAOManager;
import com.ellavel.common.dao.db.connection.DAODbConnectionManager;
import com.ellavel.common.dao.db.entity.DAODbEntityManager;
import com.ellavel.common.factory.Factory;
import com.ellavel.common.namingcontext.NamingContextManager;
import com.ellavel.common.resources.ResourceManager;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.ObjectStreamClass;
import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.sql.Timestamp;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.UUID;

import org.apache.commons.codec.DecoderException;
import org.apache.commons.codec.binary.Base64;
import org.apache.commons.codec.binary.Hex;
import org.apache.commons.lang3.SerializationException;
import org.apache.commons.lang3.SerializationUtils;
import org.apache.commons.lang3.StringUtils;

public final class SharedUtils {
	/**
	 * Long-valued flags, 1 for true and 0 for false.
	 */
	public static final Long LTRUE = 1l;
	public static final Long LFALSE = 0l;

	private SharedUtils() {
	}

	/**
	 * Produces 14 digits from year down to second. SimpleDateFormat keeps mutable parse state, so
	 * every use locks this instance.
	 */
	private static SimpleDateFormat _sdf = new SimpleDateFormat("yyyyMMddHHmmss");
	private static ClassLoader _classLoader;

	public static String getCurrentFolder() {
		// An empty relative path resolves against the process working directory.
		File file = new File("");
		return file.getAbsolutePath();
	}

	public static void setClassLoader(ClassLoader classLoader) {
		_classLoader = classLoader;
	}

	public static ClassLoader getClassLoader() {
		return _classLoader;
	}

	/**
	 * Tries the stored loader, then the context loader, then Factory's loader, and initializes the
	 * class. If all three fail, the exception from the first attempt is the one thrown, not a
	 * later one.
	 */
	public static Class<?> loadClass(String name) throws ClassNotFoundException {
		try {
			return Class.forName(name, true, _classLoader);
		} catch (ClassNotFoundException e) {
			try {
				return Class.forName(name, true, Thread.currentThread().getContextClassLoader());
			} catch (ClassNotFoundException ee) {
				try {
					return Class.forName(name, true, Factory.class.getClassLoader());
				} catch (ClassNotFoundException eee) {
				}
			}
			throw e;
		}

	}

	/**
	 * Each manager getter asks Factory for the implementation registered under the interface
	 * class.
	 */
	public static ResourceManager getResourceManager() {
		return Factory.getImplInstance(ResourceManager.class);
	}

	public static NamingContextManager getContextManager() {
		return Factory.getImplInstance(NamingContextManager.class);
	}

	public static DAODbConnectionManager getConnectionManager() {
		return Factory.getImplInstance(DAODbConnectionManager.class);
	}

	public static DAODbEntityManager getEntityManager() {
		return Factory.getImplInstance(DAODbEntityManager.class);
	}

	public static DAOManager getDAOManager() {
		return Factory.getImplInstance(DAOManager.class);
	}

	/**
	 * Null-safe equality: two nulls are equal, and exactly one null is unequal.
	 */
	public static boolean equalsObjects(Object o1, Object o2) {
		if (o1 == o2)
			return true;
		if (o1 == null || o2 == null)
			return false;
		return o1.equals(o2);

	}

	/**
	 * Null sorts before any value. For example compareBoolean(null, false) returns -1, and
	 * compareBoolean(true, null) returns 1.
	 */
	public static int compareBoolean(Boolean b1, Boolean b2) {
		if (b1 != null && b2 != null)
			return b1.compareTo(b2);
		if (b1 == null && b2 == null)
			return 0;
		return b1 == null ? -1 : 1;
	}

	/**
	 * Returns the first element in list order that matches. A null result cannot tell "no match"
	 * from a matching null element.
	 */
	public static <T> T find(List<T> list, Matcher<T> matcher) {
		for (T elm : list) {
			if (matcher.isMatched(elm)) {
				return elm;
			}
		}
		return null;
	}

	/**
	 * The caller owns the returned stream and must close it.
	 */
	public static InputStream getFileStream(String file) throws FileNotFoundException {
		return new BufferedInputStream(new FileInputStream(file));
	}

	/**
	 * Expects setClassLoader to have been called, because _classLoader is dereferenced before any
	 * fallback is tried.
	 */
	public static InputStream getResourceStream(String resource) throws IOException {
		InputStream resourceStream = _classLoader.getResourceAsStream(resource);
		if (resourceStream == null) {
			resourceStream = Thread.currentThread().getContextClassLoader().getResourceAsStream(resource);
		}
		if (resourceStream == null) {
			resourceStream = Factory.class.getClassLoader().getResourceAsStream(resource);
		}
		if (resourceStream == null) {
			throw new IOException(String.format("Resource '%s' not found", resource));
		}
		return new BufferedInputStream(resourceStream);
	}

	public static InputStream getUrlStream(String url) throws MalformedURLException, IOException {
		URL urlObject = new URL(url);
		return new BufferedInputStream(urlObject.openStream());
	}

	/**
	 * Writes the whole object graph to memory. Any IOException becomes a commons-lang
	 * SerializationException, and close failures are only printed.
	 */
	public static byte[] serialize(Serializable obj) {
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		ObjectOutputStream out = null;
		try {
			out = new ObjectOutputStream(bos);
			out.writeObject(obj);
			out.flush();
			return bos.toByteArray();
		} catch (IOException e) {
			throw new SerializationException(e);
		} finally {
			if (out != null) {
				try {
					out.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			try {
				bos.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

	}

	/**
	 * Deserializes, falling back to {@link #loadClass(String)} for classes the
	 * default resolution cannot find.
	 */
	public static Object deserialize(byte[] buf) {
		ObjectInputStream in = null;
		try {
			in = new ObjectInputStreamFixed(new ByteArrayInputStream(buf));
			// Returns the root object. The caller casts it, as getACopy does.
			return in.readObject();
		} catch (IOException e) {
			throw new SerializationException(e);
		} catch (ClassNotFoundException e) {
			throw new SerializationException(e);
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}

		}
	}

	/**
	 * Uses commons-lang serialization rather than serialize, and each byte becomes two hex
	 * characters. A 10-byte stream, for example, gives 20 characters.
	 */
	public static String serializeHex(Serializable obj) {
		byte[] buf = SerializationUtils.serialize(obj);
		return new String(Hex.encodeHex(buf));
	}

	/**
	 * Odd-length or non-hex input raises DecoderException, which is rethrown as
	 * SerializationException. Classes are resolved by commons-lang, not through loadClass.
	 */
	public static Object deserializeHex(String str) {
		try {
			byte buf[] = Hex.decodeHex(str.toCharArray());
			return SerializationUtils.deserialize(buf);
		} catch (DecoderException e) {
			throw new SerializationException(e);
		}
	}

	/**
	 * Deep copy by a byte round trip. Every reachable object must be Serializable, and classes may
	 * be resolved through loadClass.
	 */
	public static <T extends Serializable> T getACopy(T obj) {
		byte buf[] = serialize(obj);
		return (T) deserialize(buf);
	}

	public static String addUrlParam(String url, String paramName, String paramValue) {
		try {
			URL urlObj = new URL(url);
			// A blank query counts as none, so the separator is "?" when there is no query and "&"
			// otherwise. For example, appending name p with value "a b" gives "?p=a+b" or
			// "&p=a+b".
			String query = StringUtils.trimToNull(urlObj.getQuery());
			if (query == null)
				url += "?";
			else
				url += "&";

			// Only the value is URL-encoded; paramName is inserted as given.
			return url + String.format("%s=%s", paramName, encodeUrlParam(paramValue));
		} catch (MalformedURLException e) {
			throw new IllegalArgumentException("Malformed url", e);
		}

	}

	public static String encodeUrlParam(String paramValue) {
		try {
			// UTF-8 is always available in Java, so the fallback of returning the raw value is not
			// reached in practice.
			return URLEncoder.encode(paramValue, "UTF-8");
		} catch (UnsupportedEncodingException e) {
		}
		return paramValue;
	}

	public static String formatTime(Date time) {
		synchronized (_sdf) {
			return _sdf.format(time);
		}
	}

	public static Date parseTime(String timeString) throws ParseException {
		synchronized (_sdf) {
			return _sdf.parse(timeString);
		}
	}

	public static Date getDate() {
		return new Date();
	}

	public static Date getDateOnly() {
		return getDateOnly(getDate());
	}

	public static Date getDateOnly(Date date) {
		// Clearing HOUR together with AM_PM to 0 resolves to hour-of-day 0, so the result is
		// midnight of the same day in the default time zone.
		Calendar c = Calendar.getInstance();
		c.setTime(date);
		c.set(Calendar.HOUR, 0);
		c.set(Calendar.MINUTE, 0);
		c.set(Calendar.SECOND, 0);
		c.set(Calendar.MILLISECOND, 0);
		c.set(Calendar.AM_PM, 0);
		return c.getTime();
	}

	public static Date addToDate(Date date, int days, int months, int years) {
		Calendar c = Calendar.getInstance();
		c.setTime(date);
		// Calendar.add applies days, then months, then years. When the month changes, the day is
		// clamped: adding one month to the 31st of January lands on the last day of February.
		c.add(Calendar.DAY_OF_MONTH, days);
		c.add(Calendar.MONTH, months);
		c.add(Calendar.YEAR, years);
		return c.getTime();
	}

	public static Date addToTime(Date date, int hours, int minutes, int seconds, int milliseconds) {
		Calendar c = Calendar.getInstance();
		c.setTime(date);
		c.add(Calendar.HOUR, hours);
		c.add(Calendar.MINUTE, minutes);
		c.add(Calendar.SECOND, seconds);
		c.add(Calendar.MILLISECOND, milliseconds);
		return c.getTime();
	}

	public static java.sql.Date getSqlDate() {
		return getSqlDate(getDate());
	}

	/**
	 * Keeps the full millisecond value, including time of day. Use getSqlDateOnly to truncate.
	 */
	public static java.sql.Date getSqlDate(Date date) {
		return new java.sql.Date(date.getTime());
	}

	public static java.sql.Date getSqlDateOnly() {
		return getSqlDate(getDateOnly());
	}

	public static java.sql.Date getSqlDateOnly(java.sql.Date date) {
		return getSqlDate(getDateOnly(date));
	}

	public static java.sql.Date addToSqlDate(java.sql.Date date, int days, int months, int years) {
		return getSqlDate(addToDate(date, days, months, years));
	}

	public static java.sql.Date addToSqlTime(java.sql.Date date, int hours, int minutes, int seconds, int milliseconds) {
		return getSqlDate(addToTime(date, hours, minutes, seconds, milliseconds));
	}

	public static Timestamp getTimestamp() {
		return new Timestamp(new Date().getTime());
	}

	/**
	 * The id is lowercased, so it is case-insensitive, and is joined to the password before
	 * hashing. The 16-byte MD5 digest encodes to 24 Base64 characters.
	 */
	public static String hashPassword(String id, String password)
			throws NoSuchAlgorithmException, UnsupportedEncodingException {
		MessageDigest md = MessageDigest.getInstance("MD5");
		md.update((id.toLowerCase() + password).getBytes("UTF8"));
		byte[] md5hash = md.digest();
		return new String(Base64.encodeBase64(md5hash));
	}

	public static String generateUniqueId() {
		UUID uuid = UUID.randomUUID();
		// The 36-character UUID text loses its 4 hyphens, leaving 32 hex characters.
		String uuidStr = uuid.toString().replaceAll("-", "");
		return uuidStr;
	}

	/**
	 * Reads standard input one byte at a time. 'r' returns true, 'i' returns false, 'a' or end of
	 * input throws, and any other byte, such as the newline after an answer, is skipped and
	 * another byte read.
	 */
	public static boolean askForRetry(Throwable e) {
		e.printStackTrace(System.out);
		System.out.println();
		System.out.print("Please enter r to retry or i to ignore or a to abort? ");
		while (true) {
			int response = -1;
			try {
				// An IOException leaves response at -1, which is then treated as abort.
				response = System.in.read();
			} catch (IOException f) {
			}
			System.out.println();
			if (response == -1)
				throw new RuntimeException("aborted !!!");
			if (response == 'r')
				return true;
			if (response == 'i')
				return false;
			if (response == 'a')
				throw new RuntimeException("aborted !!!");
		}
	}

	/**
	 * Lets deserialize find classes that the default resolution cannot see, by retrying with
	 * loadClass under the stored class name.
	 */
	static class ObjectInputStreamFixed extends ObjectInputStream {
		public ObjectInputStreamFixed(InputStream in) throws IOException {
			super(in);
		}

		@Override
		protected Class<?> resolveClass(ObjectStreamClass desc) throws ClassNotFoundException, IOException {
			try {
				return super.resolveClass(desc);
			} catch (ClassNotFoundException e) {
				return loadClass(desc.getName());
			} catch (IOException e) {
				throw e;
			}
		}
	}

}
