package unnamed;

import java.util.ArrayList;
import java.util.List;

/**
 * An ordered list of key/label pairs (the columns of an import file); toArray gives the keys in order.
 */
public class PairList {

	private final List<String> keys = new ArrayList<>();
	private final List<String> labels = new ArrayList<>();

	public void add(String key, Object label) {
		keys.add(key);
		labels.add(String.valueOf(label));
	}

	public void addPair(String key, String label) {
		add(key, label);
	}

	public String[] toArray(String[] a) {
		return keys.toArray(a);
	}
}
