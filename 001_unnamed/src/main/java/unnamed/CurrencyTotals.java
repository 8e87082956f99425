package unnamed;

import java.util.HashMap;
import java.util.Map;

/**
 * Running column totals (Qty, Amount, Discount, ... by column number) of a report for one currency.
 */
public class CurrencyTotals {

	private final int currency;
	private final Map<Integer, Double> columns = new HashMap<>();

	public CurrencyTotals(int currency) {
		this.currency = currency;
	}

	public int getCurrency() {
		return currency;
	}

	public int getCurrencyId() { return getCurrency(); }

	public void add(int column, double amount) {
		columns.merge(column, amount, Double::sum);
	}

	public void addValue(int column, double amount) { add(column, amount); }
	public void addAmount(int column, double amount) { add(column, amount); }

	public double get(int column) {
		return columns.getOrDefault(column, 0.0);
	}

	public double getTotal(int column) { return get(column); }
	public double getValue(int column) { return get(column); }
	public double total(int column) { return get(column); }

	public void clear() {
		columns.clear();
	}

	public void reset() { clear(); }
}
