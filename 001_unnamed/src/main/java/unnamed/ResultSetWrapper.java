/*
 * Keeps the values of the current row as text in a map keyed by column label, in front of the
 * QueryResult it extends. Each typed getter answers from the map when the label is present.
 * Otherwise it reads through the superclass and stores the text form. The update methods only
 * write into the map, and updateRow does nothing. Every cursor move empties the map first, so both
 * read and updated values last only until the next move.
 */
package unnamed;

import java.math.BigDecimal;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.HashMap;

public class ResultSetWrapper extends QueryResult {

	/**
	 * Every type is stored as its String.valueOf text, so a label cached by one typed getter is
	 * parsed by another, e.g. getDouble stores "0.1" and a later getFloat parses that text.
	 */
	private final HashMap<String, String> cache = new HashMap<>();

	@Override
	public void updateDouble(String columnLabel, double value) {
		cache.put(columnLabel, String.valueOf(value));
	}

	@Override
	public void updateFloat(String columnLabel, float value) {
		cache.put(columnLabel, String.valueOf(value));
	}

	@Override
	public void updateLong(String columnLabel, long value) {
		cache.put(columnLabel, String.valueOf(value));
	}

	@Override
	public void updateInt(String columnLabel, int value) {
		cache.put(columnLabel, String.valueOf(value));
	}

	@Override
	public void updateString(String columnLabel, String value) {
		cache.put(columnLabel, value);
	}

	@Override
	public void updateRow() {

	}

	/**
	 * Same read-through path as getDouble; both share one map entry per label.
	 */
	@Override
	public double getCachedDouble(String columnLabel) {
		double value;
		if (cache.containsKey(columnLabel)) {
			value = Double.parseDouble(cache.get(columnLabel));
		} else {
			value = super.getCachedDouble(columnLabel);
			cache.put(columnLabel, String.valueOf(value));
		}
		return value;
	}

	@Override
	public double getDouble(String columnLabel) {
		if (!cache.containsKey(columnLabel)) {
			double value = super.getDouble(columnLabel);
			cache.put(columnLabel, String.valueOf(value));
			return value;
		}
		return Double.parseDouble(cache.get(columnLabel));
	}

	@Override
	public float getCachedFloat(String columnLabel) {
		float value;
		if (cache.containsKey(columnLabel)) {
			value = Float.parseFloat(cache.get(columnLabel));
		} else {
			value = super.getCachedFloat(columnLabel);
			cache.put(columnLabel, String.valueOf(value));
		}
		return value;
	}

	@Override
	public float getFloat(String columnLabel) {
		if (!cache.containsKey(columnLabel)) {
			float value = super.getFloat(columnLabel);
			cache.put(columnLabel, String.valueOf(value));
			return value;
		}
		return Float.parseFloat(cache.get(columnLabel));
	}

	@Override
	public int getInt(String columnLabel) {
		if (!cache.containsKey(columnLabel)) {
			int value = super.getInt(columnLabel);
			cache.put(columnLabel, String.valueOf(value));
			return value;
		}
		// For example, a cached "7.9" returns 7, because the cast drops the fraction.
		return (int) Double.parseDouble(cache.get(columnLabel)); // the cached text may be a decimal column's ("5.0000")
	}

	@Override
	public long getLong(String columnLabel) throws SQLException {
		if (!cache.containsKey(columnLabel)) {
			long value = super.getLong(columnLabel);
			cache.put(columnLabel, String.valueOf(value));
			return value;
		}
		return new BigDecimal(cache.get(columnLabel)).longValue(); // the cached text may be a decimal column's ("5.0")
	}

	@Override
	public String getString(String columnLabel) {
		if (!cache.containsKey(columnLabel)) {
			String value = super.getString(columnLabel);
			// Nulls are not stored, so a null column is read from the superclass again on every
			// call and never reaches the parse calls in the typed getters.
			if (value != null) cache.put(columnLabel, value);
			return value;
		}
		return cache.get(columnLabel);
	}

	public ResultSetWrapper(ResultSet r) {
		super(r);
	}

	@Override
	public void beforeFirst() {
		// The map is cleared before moving so no value of the old row survives onto the new one;
		// the other four cursor methods follow the same order.
		cache.clear();
		super.beforeFirst();
	}

	@Override
	public void afterLast() throws SQLException {
		cache.clear();
		super.afterLast();
	}

	@Override
	public boolean first() {
		cache.clear();
		return super.first();
	}

	@Override
	public boolean last() throws SQLException {
		cache.clear();
		return super.last();
	}

	@Override
	public boolean next() {
		cache.clear();
		return super.next();
	}

}
