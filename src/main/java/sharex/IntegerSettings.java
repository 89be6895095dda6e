/*
 * Mutable holder of integer values keyed by string, starting empty.
 */
package sharex;

import java.util.HashMap;
import java.util.Map;

public class IntegerSettings {
   public Map<String, Integer> values = new HashMap();

   public IntegerSettings() {
   }
}
