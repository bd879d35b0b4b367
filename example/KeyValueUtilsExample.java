import at.gv.egiz.eaaf.core.impl.utils.KeyValueUtils;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

/**
 * Example of {@link KeyValueUtils}: run it after the build with
 * <code>java -cp target/classes example/KeyValueUtilsExample.java</code>.
 */
public class KeyValueUtilsExample {

  /**
   * Turns a few <code>key=value</code> lines into a map and works on it.
   *
   * @param args not used
   */
  public static void main(final String[] args) {
    final List<String> lines = Arrays.asList(
        "app.server.url=https://localhost:8443",
        "app.server.allowed= GET, POST ,DELETE ",
        "app.list.0=first",
        "app.list.1.name=second",
        "app.list.2=third",
        "not a setting");

    // "not a setting" has no = and is dropped; the URL line is split only at its first =.
    final Map<String, String> config = KeyValueUtils.convertListToMap(lines);
    System.out.println("map:          " + config);

    final Map<String, String> server = KeyValueUtils.getSubSetWithPrefix(config, "app.server");
    System.out.println("app.server:   " + server);

    // Prints 3, because app.list.1.name counts as entry 1 next to 0 and 2.
    System.out.println("next counter: "
        + KeyValueUtils.findNextFreeListCounter(config.keySet(), "app.list"));

    // Trimming each value yields [GET, POST, DELETE].
    System.out.println("allowed:      "
        + KeyValueUtils.getListOfCsvValues(server.get("allowed")));
  }

}
