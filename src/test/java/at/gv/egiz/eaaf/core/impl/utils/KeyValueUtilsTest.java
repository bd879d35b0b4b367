/*
 * Tests the static helpers of KeyValueUtils on dot-separated keys, key/value maps, list counters
 * and comma-separated strings. Every test builds its keys from random letters, so the assertions
 * check structure rather than fixed strings: segment positions, prefix removal and entry counts.
 * Most keys use a three-segment prefix shaped like "abcd.efghij.klmno". The map tests share
 * generateTestMap, which mixes entries under a chosen prefix with entries under a second random
 * prefix, so any helper that filters or rewrites by prefix has to tell the two groups apart. The
 * tests keep no shared fields, so their order does not matter.
 */
package at.gv.egiz.eaaf.core.impl.utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;

import org.apache.commons.lang3.RandomStringUtils;
import org.junit.Assert;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.BlockJUnit4ClassRunner;

@RunWith(BlockJUnit4ClassRunner.class)
public class KeyValueUtilsTest {

  @Test
  public void getFirstChildTest_1() {
    // The prefix has three segments, so the lookup has to skip several dots and not stop at the
    // first one.
    final String prefix = RandomStringUtils.randomAlphabetic(4) + "." +
        RandomStringUtils.randomAlphabetic(6) + "." +
        RandomStringUtils.randomAlphabetic(5);
    final String child = RandomStringUtils.randomAlphabetic(2);
    // Another segment follows the child, so only the segment right after the prefix is expected.
    // For example, prefix "ab.cd.ef" with key "ab.cd.ef.xy.zzzz" should give "xy".
    final String key = prefix + "." + child + "." + RandomStringUtils.randomAlphabetic(4);

    final String resut = KeyValueUtils.getFirstChildAfterPrefix(key, prefix);
    Assert.assertEquals("First child not match", child, resut);
  }

  @Test
  public void getFirstChildTest_2() {
    final String prefix = RandomStringUtils.randomAlphabetic(4) + "." +
        RandomStringUtils.randomAlphabetic(6) + "." +
        RandomStringUtils.randomAlphabetic(5);
    final String child = RandomStringUtils.randomAlphabetic(2);
    // Here the child is the last segment, so the result must not depend on a dot following it.
    final String key = prefix + "." + child;

    final String resut = KeyValueUtils.getFirstChildAfterPrefix(key, prefix);
    Assert.assertEquals("First child not match", child, resut);
  }

  @Test
  public void getFirstChildTest_3() {
    final String prefix = RandomStringUtils.randomAlphabetic(4) + "." +
        RandomStringUtils.randomAlphabetic(6) + "." +
        RandomStringUtils.randomAlphabetic(5);
    final String child = RandomStringUtils.randomAlphabetic(2);
    final String key = prefix + "." + child;

    // The whole key is passed as the prefix, so nothing is left after it, and the test expects
    // null rather than an empty string.
    final String resut = KeyValueUtils.getFirstChildAfterPrefix(key, key);
    Assert.assertNull("First child not null", resut);
  }

  @Test
  public void getFirstChildTest_4() {
    final String prefix = RandomStringUtils.randomAlphabetic(4) + "." +
        RandomStringUtils.randomAlphabetic(6) + "." +
        RandomStringUtils.randomAlphabetic(5);
    final String child = RandomStringUtils.randomAlphabetic(2);
    final String key = prefix + "." + child;

    // The prefix appears in the key only after an extra leading segment. A match anywhere but at
    // the start must not count, so null is expected.
    final String resut = KeyValueUtils.getFirstChildAfterPrefix(
        RandomStringUtils.randomAlphabetic(4) + "." + key, key);
    Assert.assertNull("First child not null", resut);
  }

  @Test
  public void getFirstChildTest_5() {
    final String prefix = RandomStringUtils.randomAlphabetic(4) + "." +
        RandomStringUtils.randomAlphabetic(6) + "." +
        RandomStringUtils.randomAlphabetic(5);
    final String child = RandomStringUtils.randomAlphabetic(2);
    final String key = child + "." + prefix;

    // With a null prefix, the first segment of the key is expected: here the random child placed
    // in front of the three-segment rest.
    final String resut = KeyValueUtils.getFirstChildAfterPrefix(key, null);
    Assert.assertEquals("First child not match", child, resut);
  }

  @Test
  public void getFirstChildTest_6() {
    final String prefix = RandomStringUtils.randomAlphabetic(4) + "." +
        RandomStringUtils.randomAlphabetic(6) + "." +
        RandomStringUtils.randomAlphabetic(5);
    final String child = RandomStringUtils.randomAlphabetic(2);
    final String key = prefix + "." + child;

    // Again the whole key is the prefix, leaving no child, so null is expected.
    final String resut = KeyValueUtils.getFirstChildAfterPrefix(key, key);
    Assert.assertNull("First child not null", resut);
  }

  @Test
  public void getPrefixFromKey_1() {
    final String prefix = RandomStringUtils.randomAlphabetic(4) + "." +
        RandomStringUtils.randomAlphabetic(6) + "." +
        RandomStringUtils.randomAlphabetic(5);
    final String child = RandomStringUtils.randomAlphabetic(2);
    final String key = prefix + "." + child;

    // The key ends with a dot plus the child, and the expected prefix has no trailing dot, so the
    // separator before the suffix is removed as well.
    final String resut = KeyValueUtils.getPrefixFromKey(key, child);
    Assert.assertEquals("Prefix not match", prefix, resut);
  }

  @Test
  public void getPrefixFromKey_2() {
    final String child = RandomStringUtils.randomAlphabetic(2);
    // A null key is expected to give null instead of throwing.
    final String resut = KeyValueUtils.getPrefixFromKey(null, child);
    Assert.assertNull("Prefix not null", resut);
  }

  @Test
  public void getPrefixFromKey_3() {
    final String prefix = RandomStringUtils.randomAlphabetic(4) + "." +
        RandomStringUtils.randomAlphabetic(6) + "." +
        RandomStringUtils.randomAlphabetic(5);
    final String key = prefix + "." + RandomStringUtils.randomAlphabetic(4);

    // The key ends with a dot and four letters, so its last five characters always contain a dot.
    // A five-letter alphabetic suffix can therefore never match, and null is expected.
    final String resut = KeyValueUtils.getPrefixFromKey(key, RandomStringUtils.randomAlphabetic(5));
    Assert.assertNull("Prefix not null", resut);
  }

  @Test
  public void getPrefixFromKey_4() {
    final String prefix = RandomStringUtils.randomAlphabetic(4) + "." +
        RandomStringUtils.randomAlphabetic(6) + "." +
        RandomStringUtils.randomAlphabetic(5);
    // The child already begins with a dot, so only one dot separates it from the prefix. The same
    // prefix is expected back, which shows no extra character is cut off.
    final String child = "." + RandomStringUtils.randomAlphabetic(2);
    final String key = prefix + child;

    final String resut = KeyValueUtils.getPrefixFromKey(key, child);
    Assert.assertEquals("Prefix not match", prefix, resut);
  }

  @Test
  public void getPrefixFromKey_5() {
    final String key = RandomStringUtils.randomAlphabetic(4) + "." +
        RandomStringUtils.randomAlphabetic(6) + "." +
        RandomStringUtils.randomAlphabetic(5);

    // A null suffix is expected to give null.
    final String resut = KeyValueUtils.getPrefixFromKey(key, null);
    Assert.assertNull("Prefix not null", resut);
  }

  @Test
  public void getRemovePrefixesFromKeys_1() {
    final String testPrefix = RandomStringUtils.randomAlphabetic(4) + "." +
        RandomStringUtils.randomAlphabetic(6) + "." +
        RandomStringUtils.randomAlphabetic(5);

    // Ten entries: five under testPrefix and five under an unrelated prefix.
    final Map<String, String> testMap = generateTestMap(testPrefix, 5, 5);
    final Map<String, String> result = KeyValueUtils.removePrefixFromKeys(testMap, testPrefix);

    Assert.assertNotNull("Result is null", result);
    Assert.assertFalse("Result is empty", result.isEmpty());
    // Only the five entries under testPrefix are expected back; the other five are dropped.
    Assert.assertEquals("Result size not match", 5L, result.size());

    final Iterator<Entry<String, String>> it = result.entrySet().iterator();
    while (it.hasNext()) {
      final Entry<String, String> next = it.next();
      Assert.assertNotNull("Key is null", next.getKey());
      Assert.assertNotNull("Value is null", next.getValue());
      // Each returned key must be an original key with testPrefix and its dot removed. Putting
      // them back in front must find the original entry with the same value.
      Assert.assertTrue("Key is null", testMap.containsKey(testPrefix + "." + next.getKey()));
      Assert.assertEquals("Value not match", testMap.get(testPrefix + "." + next.getKey()),
          next.getValue());
    }

  }

  @Test
  public void getSubSetWithPrefixTest_1() {
    final String testPrefix = RandomStringUtils.randomAlphabetic(4) + "." +
        RandomStringUtils.randomAlphabetic(6) + "." +
        RandomStringUtils.randomAlphabetic(5);

    final Map<String, String> testMap = generateTestMap(testPrefix, 5, 5);
    // getSubSetWithPrefix is held to the same expectations as removePrefixFromKeys above: five
    // entries, with keys that have lost the prefix and the dot.
    final Map<String, String> result = KeyValueUtils.getSubSetWithPrefix(testMap, testPrefix);

    Assert.assertNotNull("Result is null", result);
    Assert.assertFalse("Result is empty", result.isEmpty());
    Assert.assertEquals("Result size not match", 5L, result.size());

    final Iterator<Entry<String, String>> it = result.entrySet().iterator();
    while (it.hasNext()) {
      final Entry<String, String> next = it.next();
      Assert.assertNotNull("Key is null", next.getKey());
      Assert.assertNotNull("Value is null", next.getValue());
      Assert.assertTrue("Key is null", testMap.containsKey(testPrefix + "." + next.getKey()));
      Assert.assertEquals("Value not match", testMap.get(testPrefix + "." + next.getKey()),
          next.getValue());
    }

  }

  @Test
  public void makeKeysAbsolutTest_1() {
    final String absTestPrefix = RandomStringUtils.randomAlphabetic(4) + "." +
        RandomStringUtils.randomAlphabetic(6) + "." +
        RandomStringUtils.randomAlphabetic(5);
    // prefix extends absTestPrefix by one segment, so the five entries built under it already
    // start with absTestPrefix.
    final String prefix = absTestPrefix + "." + RandomStringUtils.randomAlphabetic(4);

    final Map<String, String> testMap = generateTestMap(prefix, 5, 5);
    final Map<String, String> result = KeyValueUtils.makeKeysAbsolut(testMap,
        absTestPrefix, prefix);

    Assert.assertNotNull("Result is null", result);
    Assert.assertFalse("Result is empty", result.isEmpty());
    // No entry is dropped. All ten inputs come back, each under either its old key or a new one.
    Assert.assertEquals("Result size not match", 10L, result.size());

    final Iterator<Entry<String, String>> it = result.entrySet().iterator();
    while (it.hasNext()) {
      final Entry<String, String> next = it.next();
      Assert.assertNotNull("Key is null", next.getKey());
      Assert.assertNotNull("Value is null", next.getValue());
      // A key found unchanged in the input is accepted together with its original value.
      if (testMap.containsKey(next.getKey())) {
        Assert.assertEquals("Value not match", testMap.get(next.getKey()), next.getValue());
        continue;
      }

      // Any other key must be an input key with absTestPrefix and one dot put in front. With a
      // 17-character prefix such as "abcd.efghij.klmno", the first 18 characters are cut off to
      // recover the input key.
      Assert.assertTrue("Key not found",
          testMap.containsKey(next.getKey().substring(absTestPrefix.length() + 1)));
      Assert.assertEquals("Value not match",
          testMap.get(next.getKey().substring(absTestPrefix.length() + 1)),
          next.getValue());
    }
  }

  @Test
  public void makeKeysAbsolutTest_2() {
    final String prefix = RandomStringUtils.randomAlphabetic(4) + "." +
        RandomStringUtils.randomAlphabetic(6);
    final String absKey = prefix + "." + RandomStringUtils.randomAlphabetic(5);
    final String relKey = RandomStringUtils.randomAlphabetic(5);

    final Map<String, String> testMap = new HashMap<>();
    testMap.put(absKey, RandomStringUtils.randomAlphabetic(5));
    testMap.put(relKey, RandomStringUtils.randomAlphabetic(5));
    // The same two-segment prefix is passed as both arguments. One key already starts with it and
    // the other is a bare name.
    final Map<String, String> result = KeyValueUtils.makeKeysAbsolut(testMap, prefix, prefix);

    Assert.assertEquals("Result size not match", 2, result.size());
    // The key that already carries the prefix must keep its name, and the bare key must appear
    // under the prefix plus a dot.
    Assert.assertEquals("Absolut key changed", testMap.get(absKey), result.get(absKey));
    Assert.assertEquals("Relative key not absolut", testMap.get(relKey),
        result.get(prefix + "." + relKey));
  }

  @Test
  public void getParentKeyTest_1() {
    final String testPrefix = RandomStringUtils.randomAlphabetic(4) + "." +
        RandomStringUtils.randomAlphabetic(6) + "." +
        RandomStringUtils.randomAlphabetic(5);

    // The parent is the key without its last dot and segment, so "ab.cd.ef.ghijk" gives
    // "ab.cd.ef".
    final String result =
        KeyValueUtils.getParentKey(testPrefix + "." + RandomStringUtils.randomAlphabetic(5));

    Assert.assertNotNull("Result is null", result);
    Assert.assertEquals("Parent not match", testPrefix, result);
  }

  @Test
  public void getParentKeyTest_2() {
    // A key with no dot has no parent, and the expected result is an empty string, not null.
    final String result = KeyValueUtils.getParentKey(RandomStringUtils.randomAlphabetic(5));

    Assert.assertNotNull("Result is null", result);
    Assert.assertTrue("Result not empty", result.isEmpty());
  }


  @Test
  public void findNextFreeListCoutnerTest_1() {
    final String testPrefix = RandomStringUtils.randomAlphabetic(4) + "." +
        RandomStringUtils.randomAlphabetic(6) + "." +
        RandomStringUtils.randomAlphabetic(5);

    // Counters 0 to 4 go into a hash set, so the result must not depend on iteration order.
    Set<String> propList = new HashSet<>();
    propList.add(testPrefix + ".1");
    propList.add(testPrefix + ".2");
    propList.add(testPrefix + ".0");
    propList.add(testPrefix + ".4");
    propList.add(testPrefix + ".3");

    // The next free counter is one past the highest one used, which is 5 here.
    final int result = KeyValueUtils.findNextFreeListCounter(propList, testPrefix);
    Assert.assertEquals("Next free element not fount", 5, result);

  }

  @Test
  public void findNextFreeListCoutnerTest_2() {
    final String testPrefix = RandomStringUtils.randomAlphabetic(4) + "." +
        RandomStringUtils.randomAlphabetic(6) + "." +
        RandomStringUtils.randomAlphabetic(5);

    Set<String> propList = new HashSet<>();
    // Counter 2 is missing but 5 is used. The expected 6 shows the gap is not reused: the result
    // is one above the highest counter.
    propList.add(testPrefix + ".1");
    propList.add(testPrefix + ".5");
    propList.add(testPrefix + ".0");
    propList.add(testPrefix + ".4");
    propList.add(testPrefix + ".3");

    final int result = KeyValueUtils.findNextFreeListCounter(propList, testPrefix);
    Assert.assertEquals("Next free element not fount", 6, result);


  }

  @Test
  public void findNextFreeListCoutnerTest_3() {
    final String testPrefix = RandomStringUtils.randomAlphabetic(4) + "." +
        RandomStringUtils.randomAlphabetic(6) + "." +
        RandomStringUtils.randomAlphabetic(5);

    // For an empty set, counting is expected to start at 0.
    Set<String> propList = new HashSet<>();

    final int result = KeyValueUtils.findNextFreeListCounter(propList, testPrefix);
    Assert.assertEquals("Next free element not fount", 0, result);

  }

  @Test
  public void findNextFreeListCoutnerTest_4() {
    final String testPrefix = RandomStringUtils.randomAlphabetic(4) + "." +
        RandomStringUtils.randomAlphabetic(6) + "." +
        RandomStringUtils.randomAlphabetic(5);

    List<String> propList = new ArrayList<>();

    // The empty list is turned into an empty String array so the array form of
    // findNextFreeListCounter is exercised; it is also expected to return 0.
    final int result = KeyValueUtils.findNextFreeListCounter(propList.stream().toArray(String[]::new), testPrefix);
    Assert.assertEquals("Next free element not fount", 0, result);

  }

  @Test
  public void normalizeCsvValueStringTest_1() {
    final String csv1 = RandomStringUtils.randomAlphanumeric(5);
    final String csv2 = RandomStringUtils.randomAlphanumeric(5);
    final String csv3 = RandomStringUtils.randomAlphanumeric(5);
    final String csv4 = RandomStringUtils.randomAlphanumeric(5);

    // The value has spaces around the first item, a newline after the third and trailing spaces,
    // shaped like "  a1  ,b2,c3\n,d4  ".
    final String testValue = "  " + csv1 + "  ," + csv2 + "," + csv3 + "\n," + csv4 + "  ";
    final String result = KeyValueUtils.normalizeCsvValueString(testValue);

    Assert.assertNotNull("Result is null", result);
    Assert.assertFalse("Result is empty", result.isEmpty());

    // Splitting the normalized string on commas must give exactly the four random items, in their
    // original order, with all spaces and the newline removed.
    final String[] check = result.split(",");
    Assert.assertEquals("Result size wrong", 4, check.length);
    Assert.assertEquals("Result 1 wrong", csv1, check[0]);
    Assert.assertEquals("Result 2 wrong", csv2, check[1]);
    Assert.assertEquals("Result 3 wrong", csv3, check[2]);
    Assert.assertEquals("Result 4 wrong", csv4, check[3]);

  }

  @Test
  public void isCsvValueStringTest_1() {
    final String csv1 = RandomStringUtils.randomAlphanumeric(5);
    final String csv2 = RandomStringUtils.randomAlphanumeric(5);
    final String csv3 = RandomStringUtils.randomAlphanumeric(5);
    final String csv4 = RandomStringUtils.randomAlphanumeric(5);

    final String testValue = "  " + csv1 + "  ," + csv2 + "," + csv3 + "\n," + csv4 + "  ";
    // The same four-item input is expected to be recognized as a comma-separated value.
    final boolean result = KeyValueUtils.isCsvValueString(testValue);

    Assert.assertTrue("CSV value not detected", result);

  }

  @Test
  public void isCsvValueStringTest_2() {
    final String csv1 = RandomStringUtils.randomAlphanumeric(5);

    // A single item followed by a trailing comma is not expected to count as a comma-separated
    // value.
    final String testValue = "  " + csv1 + "  ,";
    final boolean result = KeyValueUtils.isCsvValueString(testValue);

    Assert.assertFalse("CSV value not detected", result);

  }

  @Test
  public void isCsvValueStringTest_3() {
    final String csv1 = RandomStringUtils.randomAlphanumeric(5);

    // A single item with leading spaces and no comma is not a comma-separated value.
    final String testValue = "  " + csv1;
    final boolean result = KeyValueUtils.isCsvValueString(testValue);

    Assert.assertFalse("CSV value not detected", result);

  }

  @Test
  public void getListOfCsvValuesTest_1() {
    final String csv1 = RandomStringUtils.randomAlphanumeric(5);
    final String csv2 = RandomStringUtils.randomAlphanumeric(5);
    final String csv3 = RandomStringUtils.randomAlphanumeric(5);
    final String csv4 = RandomStringUtils.randomAlphanumeric(5);

    final String testValue = "  " + csv1 + "  ," + csv2 + "," + csv3 + "\n," + csv4 + "  ";
    // The four items are expected as a list, trimmed and in input order, matching the normalized
    // string in the test above.
    final List<String> result = KeyValueUtils.getListOfCsvValues(testValue);

    Assert.assertNotNull("Result is null", result);
    Assert.assertFalse("Result is empty", result.isEmpty());

    Assert.assertEquals("Result size wrong", 4, result.size());
    Assert.assertEquals("Result 1 wrong", csv1, result.get(0));
    Assert.assertEquals("Result 2 wrong", csv2, result.get(1));
    Assert.assertEquals("Result 3 wrong", csv3, result.get(2));
    Assert.assertEquals("Result 4 wrong", csv4, result.get(3));

  }

  @Test
  public void convertListToMapTest_1() {
    final List<String> propList = new ArrayList<>();

    // The prefix ends with a dot, so each map key is the prefix followed directly by a random
    // name.
    final String prefix = RandomStringUtils.randomAlphabetic(4) + ".";
    final String key1 = RandomStringUtils.randomAlphabetic(5);
    final String value1 = RandomStringUtils.randomAlphanumeric(10);
    final String key2 = RandomStringUtils.randomAlphabetic(5);
    final String value2 = RandomStringUtils.randomAlphanumeric(10);
    final String key3 = RandomStringUtils.randomAlphabetic(5);
    final String value3 = RandomStringUtils.randomAlphanumeric(10);
    final String key4 = RandomStringUtils.randomAlphabetic(5);
    final String value4 = RandomStringUtils.randomAlphanumeric(10);
    final String key5 = RandomStringUtils.randomAlphabetic(5);
    final String value5 = RandomStringUtils.randomAlphanumeric(10);
    final String key6 = RandomStringUtils.randomAlphabetic(5);
    // value6 starts with "=", so its line holds two equals signs in a row after the key name.
    final String value6 = "=" + RandomStringUtils.randomAlphanumeric(10);

    propList.add(prefix + key1 + "=" + value1);
    propList.add(prefix + key2 + "=" + value2);
    propList.add(prefix + key3 + "=" + value3);
    propList.add(prefix + key4 + "=" + value4);
    propList.add(prefix + key5 + "+" + value5); // ignoriert
    propList.add(prefix + key6 + "=" + value6);

    final Map<String, String> result = KeyValueUtils.convertListToMap(propList);

    Assert.assertNotNull("Result is null", result);
    Assert.assertFalse("Result is empty", result.isEmpty());
    // Five of the six lines are expected in the map. The line joined with "+" contains no "=" and
    // is left out. The line with the doubled "=" is kept, though its value is not checked here.
    Assert.assertEquals("Result size not match", 5, result.size());
    Assert.assertTrue("Key1 not found", result.containsKey(prefix + key1));
    Assert.assertEquals("Value1 not found", value1, result.get(prefix + key1));
    Assert.assertTrue("Key2 not found", result.containsKey(prefix + key2));
    Assert.assertEquals("Value2 not found", value2, result.get(prefix + key2));
    Assert.assertTrue("Key3 not found", result.containsKey(prefix + key3));
    Assert.assertEquals("Value3 not found", value3, result.get(prefix + key3));
    Assert.assertTrue("Key4 not found", result.containsKey(prefix + key4));
    Assert.assertEquals("Value4 not found", value4, result.get(prefix + key4));


  }

  @Test
  public void convertListToMapTest_2() {
    final List<String> propList = new ArrayList<>();

    // An empty list is expected to give an empty map, not null.
    final Map<String, String> result = KeyValueUtils.convertListToMap(propList);

    Assert.assertNotNull("Result is null", result);
    Assert.assertTrue("Result is not empty", result.isEmpty());

  }



  /**
   * Builds a map of entriesWithPrefix keys made of testPrefix, a dot and five letters, plus
   * entriesWithoutPrefix keys under one other random three-segment prefix. Every value is five
   * random letters.
   */
  private Map<String, String> generateTestMap(String testPrefix, int entriesWithPrefix,
      int entriesWithoutPrefix) {
    final Map<String, String> result = new HashMap<>();

    for (int i = 0; i < entriesWithPrefix; i++) {
      result.put(testPrefix + "." + RandomStringUtils.randomAlphabetic(5),
          RandomStringUtils.randomAlphabetic(5));
    }

    // The second prefix is drawn only once, so every entry without testPrefix shares it.
    final String key = RandomStringUtils.randomAlphabetic(4) + "." +
        RandomStringUtils.randomAlphabetic(6) + "." +
        RandomStringUtils.randomAlphabetic(5);
    for (int i = 0; i < entriesWithoutPrefix; i++) {
      result.put(key + "." + RandomStringUtils.randomAlphabetic(5),
          RandomStringUtils.randomAlphabetic(5));
    }

    return result;
  }

}
