package at.gv.egiz.eaaf.core.impl.utils;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;

/**
 * Static helpers for hierarchical configuration keys, like <code>a.b.c</code>,
 * and their values.
 */
public final class KeyValueUtils {

  private static final String KEY_DELIMITER = ".";
  /**
   * String.split reads this delimiter as a regular expression, so a delimiter with regex meaning
   * would need quoting.
   */
  private static final String CSV_DELIMITER = ",";
  private static final String KEY_VALUE_SEPARATOR = "=";

  private KeyValueUtils() {
  }

  /**
   * Get the first key segment after a prefix.
   *
   * @param key    full key, like <code>a.b.c.d</code>
   * @param prefix prefix of the key, like <code>a.b</code>, or <code>null</code>
   * @return the first segment after the prefix, like <code>c</code>; the first
   *         segment of the key if the prefix is <code>null</code>; or
   *         <code>null</code> if the key equals the prefix or does not start with
   *         it
   */
  public static String getFirstChildAfterPrefix(final String key, final String prefix) {
    String rest = key;
    if (prefix != null) {
      // Matching prefix plus delimiter keeps a.bc out of prefix a.b and makes a key equal to the
      // prefix return null. The key must not be null.
      if (!key.startsWith(prefix + KEY_DELIMITER)) {
        return null;
      }
      // Example: key a.b.c.d with prefix a.b leaves c.d. A key ending in the delimiter, like a.b.,
      // leaves an empty rest and returns "".
      rest = key.substring(prefix.length() + KEY_DELIMITER.length());
    }

    final int index = rest.indexOf(KEY_DELIMITER);
    return index < 0 ? rest : rest.substring(0, index);
  }

  /**
   * Get the prefix of a key, that is the key without a suffix and the key
   * delimiter before it.
   *
   * @param key    full key, like <code>a.b.c</code>
   * @param suffix suffix of the key, like <code>c</code> or <code>.c</code>
   * @return the prefix, like <code>a.b</code>, or <code>null</code> if key or
   *         suffix is <code>null</code> or the key does not end with the suffix
   */
  public static String getPrefixFromKey(final String key, final String suffix) {
    if (key == null || suffix == null || !key.endsWith(suffix)) {
      return null;
    }

    final String prefix = key.substring(0, key.length() - suffix.length());
    // Only one delimiter is removed, so suffix c and suffix .c both turn a.b.c into a.b.
    return prefix.endsWith(KEY_DELIMITER)
        ? prefix.substring(0, prefix.length() - KEY_DELIMITER.length())
        : prefix;
  }

  /**
   * Get the parent of a key, that is the key without its last segment.
   *
   * @param key full key, like <code>a.b.c</code>
   * @return the parent key, like <code>a.b</code>, or an empty string if the key
   *         has only one segment
   */
  public static String getParentKey(final String key) {
    final int index = key.lastIndexOf(KEY_DELIMITER);
    // A one-segment key like a has parent "". The key must not be null.
    return index < 0 ? "" : key.substring(0, index);
  }

  /**
   * Get all entries whose key starts with a prefix, with the prefix removed
   * from their keys.
   *
   * @param keys   map of key/value pairs
   * @param prefix prefix, without the trailing key delimiter
   * @return a new map of the entries under the prefix, with relative keys
   */
  public static Map<String, String> getSubSetWithPrefix(final Map<String, String> keys,
      final String prefix) {
    // The delimiter is appended so that a.bc is not taken as a child of a.b. A key equal to the
    // prefix is left out, and the input map is not changed.
    final String fullPrefix = prefix + KEY_DELIMITER;
    final Map<String, String> result = new HashMap<>();
    for (final Entry<String, String> entry : keys.entrySet()) {
      if (entry.getKey().startsWith(fullPrefix)) {
        result.put(entry.getKey().substring(fullPrefix.length()), entry.getValue());
      }
    }

    return result;
  }

  /**
   * Remove a prefix from all keys that start with it. Entries whose key does
   * not start with the prefix are left out.
   *
   * @param keys   map of key/value pairs
   * @param prefix prefix, without the trailing key delimiter
   * @return a new map of the entries under the prefix, with relative keys
   */
  public static Map<String, String> removePrefixFromKeys(final Map<String, String> keys,
      final String prefix) {
    return getSubSetWithPrefix(keys, prefix);
  }

  /**
   * Make relative keys absolute by adding a prefix.
   *
   * @param input              map of key/value pairs
   * @param prefix             prefix that is added to relative keys
   * @param absolutIdentifier  keys that start with this are already absolute
   *                           and stay as they are
   * @return a new map with absolute keys
   */
  public static Map<String, String> makeKeysAbsolut(final Map<String, String> input,
      final String prefix, final String absolutIdentifier) {
    final Map<String, String> result = new HashMap<>();
    for (final Entry<String, String> entry : input.entrySet()) {
      final String key = entry.getKey();
      // absolutIdentifier is tested as a plain prefix, without a delimiter. If a prefixed relative
      // key equals an absolute key, only one value survives, depending on the input's iteration
      // order.
      result.put(key.startsWith(absolutIdentifier) ? key : prefix + KEY_DELIMITER + key,
          entry.getValue());
    }

    return result;
  }

  /**
   * Find the next free counter of a list, whose entries have keys like
   * <code>prefix.N</code> or <code>prefix.N.more</code>.
   *
   * @param keys   all keys
   * @param prefix prefix of the list
   * @return the highest counter plus one, or 0 if the list has no entry
   */
  public static int findNextFreeListCounter(final Set<String> keys, final String prefix) {
    return findNextFreeListCounter(keys.toArray(new String[0]), prefix);
  }

  /**
   * Find the next free counter of a list, whose entries have keys like
   * <code>prefix.N</code> or <code>prefix.N.more</code>.
   *
   * @param keys   all keys
   * @param prefix prefix of the list
   * @return the highest counter plus one, or 0 if the list has no entry
   */
  public static int findNextFreeListCounter(final String[] keys, final String prefix) {
    // Starting at -1 makes an empty or unmatched key set return 0. Gaps are not filled: counters
    // 0, 1 and 3 give 4.
    int highest = -1;
    for (final String key : keys) {
      final String child = getFirstChildAfterPrefix(key, prefix);
      if (child != null) {
        try {
          // Segments that are not numbers, or do not fit an int, throw and are skipped.
          // prefix.2.name counts as 2.
          highest = Math.max(highest, Integer.parseInt(child));
        } catch (final NumberFormatException e) {
          // not a list entry
        }
      }
    }

    return highest + 1;
  }

  /**
   * Normalize a CSV value: each value is trimmed and line breaks are removed.
   *
   * @param value CSV value, like <code>"  a  ,b,c\n,d  "</code>
   * @return the normalized value, like <code>a,b,c,d</code>
   */
  public static String normalizeCsvValueString(final String value) {
    final String[] values = value.split(CSV_DELIMITER);
    for (int i = 0; i < values.length; i++) {
      // Line breaks are removed anywhere in a value, so a\nb becomes ab. split drops trailing
      // empty values: "a," normalizes to a, while ",a" stays ,a.
      values[i] = values[i].replaceAll("[\\r\\n]", "").trim();
    }

    return String.join(CSV_DELIMITER, values);
  }

  /**
   * Check if a value holds more than one CSV value.
   *
   * @param value value to check
   * @return <code>true</code> if the normalized value holds more than one value
   */
  public static boolean isCsvValueString(final String value) {
    // "a," counts as one value, because its trailing empty value is dropped.
    return getListOfCsvValues(value).size() > 1;
  }

  /**
   * Get the values of a CSV value.
   *
   * @param value CSV value, like <code>"  a  ,b,c\n,d  "</code>
   * @return the normalized values, like <code>[a, b, c, d]</code>
   */
  public static List<String> getListOfCsvValues(final String value) {
    // Arrays.asList gives a fixed-size list; add and remove throw UnsupportedOperationException.
    return Arrays.asList(normalizeCsvValueString(value).split(CSV_DELIMITER));
  }

  /**
   * Convert a list of <code>key=value</code> elements into a map. Each element
   * is split at its first <code>=</code>; elements without one are skipped.
   *
   * @param elements list of <code>key=value</code> elements
   * @return a map of key/value pairs
   */
  public static Map<String, String> convertListToMap(final List<String> elements) {
    final Map<String, String> result = new HashMap<>();
    for (final String element : elements) {
      // Splitting at the first = keeps any later = in the value, and a line starting with = gives
      // key "". Keys and values are not trimmed. A later duplicate key overwrites the earlier one.
      final int index = element.indexOf(KEY_VALUE_SEPARATOR);
      if (index >= 0) {
        result.put(element.substring(0, index),
            element.substring(index + KEY_VALUE_SEPARATOR.length()));
      }
    }

    return result;
  }

}
