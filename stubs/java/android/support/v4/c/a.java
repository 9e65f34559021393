// Replacement for support-v4's obfuscated android.support.v4.c.a (its ArrayMap), used here as a plain
// map: a HashMap with a public no-arg constructor, so fastjson can build it.
package android.support.v4.c;

import java.util.HashMap;

public class a<K, V> extends HashMap<K, V> {
	public a() {
	}
}
