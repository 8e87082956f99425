package unnamed;

/**
 * Paging of a list query: BaseServlet.buildPageNavigation fills it from the request (startRow, RowLimit,
 * TotalRecords) and sets the LIMIT clause; buildRecordNavigation reads the total back with FOUND_ROWS().
 */
public class QueryBuilder {

	public int startRow = 0;
	public int rowLimit = 0;
	public int totalRecords = 0;
	public int endRow = 0;
	/** most rows a page shows; the desktop client gets clientMaxRows */
	public int maxRows = 1000;
	public int clientMaxRows = 200;
	/** the LIMIT clause appended to the query */
	public String limit = "";

	/**
	 * What follows "SELECT ": while the total is not known yet the query counts its rows for FOUND_ROWS().
	 */
	public String getSelectPrefix() {
		return totalRecords == 0 ? "SQL_CALC_FOUND_ROWS " : "";
	}

	public String selectPrefix() { return getSelectPrefix(); }
	public String getColumns() { return getSelectPrefix(); }
	public String columns() { return getSelectPrefix(); }
	public String getSelectColumns() { return getSelectPrefix(); }
	public String selectColumns() { return getSelectPrefix(); }
	public String getSelectFields() { return getSelectPrefix(); }
}
