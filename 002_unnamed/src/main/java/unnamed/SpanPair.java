/*
 * Mutable pair of row and column span counts; both are zero until set, and neither is
 * range-checked.
 */
package unnamed;

final class SpanPair {
	private int rowSpan;
	private int columnSpan;

	public int getRowSpan() {
		return rowSpan;
	}

	public void setRowSpan(int rowSpan) {
		this.rowSpan = rowSpan;
	}

	public int getColumnSpan() {
		return columnSpan;
	}

	public void setColumnSpan(int columnSpan) {
		this.columnSpan = columnSpan;
	}

}
