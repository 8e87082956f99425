package unnamed;

import java.io.InputStream;
import java.io.Reader;
import java.math.BigDecimal;
import java.net.URL;
import java.sql.*;
import java.util.Calendar;
import java.util.Map;

import lombok.SneakyThrows;

/**
 * An unchecked wrapper of a java.sql.ResultSet: the rows of a query as the pages read them.
 */
public class QueryResult implements ResultSet {

	protected final ResultSet rs;

	public QueryResult(ResultSet r) {
		rs = r;
	}

	public double getCachedDouble(String columnLabel) {
		return getDouble(columnLabel);
	}

	public float getCachedFloat(String columnLabel) {
		return getFloat(columnLabel);
	}

	/** The column's value as an SQL literal (quoted and escaped, or NULL), for generated INSERTs. */
	@SneakyThrows
	public String getSqlValue(int column) {
		String v = rs.getString(column);
		return v == null ? "NULL" : "'" + v.replace("\\", "\\\\").replace("'", "\\'") + "'";
	}

	/** Number of rows; the cursor stays where it was. */
	@SneakyThrows
	public int getRowCount() {
		int pos = rs.getRow();
		boolean after = pos == 0 && rs.isAfterLast();
		int count = rs.last() ? rs.getRow() : 0;
		if (after) {
			rs.afterLast();
		} else if (pos == 0) {
			rs.beforeFirst();
		} else {
			rs.absolute(pos);
		}
		return count;
	}

	public int rowCount() { return getRowCount(); }
	public int size() { return getRowCount(); }
	public int getRecordCount() { return getRowCount(); }
	public int count() { return getRowCount(); }

	public double getDoubleValue(String columnLabel) { return getDouble(columnLabel); }
	public double getAmount(String columnLabel) { return getDouble(columnLabel); }
	public double getDecimal(String columnLabel) { return getDouble(columnLabel); }
	public float getRate(String columnLabel) { return getFloat(columnLabel); }
	public double getNumber(String columnLabel) { return getDouble(columnLabel); }
	public double readDouble(String columnLabel) { return getDouble(columnLabel); }
	public double getDoubleColumn(String columnLabel) { return getDouble(columnLabel); }
	public double getNumericColumn(String columnLabel) { return getDouble(columnLabel); }
	public float getFloatValue(String columnLabel) { return getFloat(columnLabel); }

	public void release() { close(); }
	public void dispose() { close(); }
	public void closeAll() { close(); }
	public void closeQuery() { close(); }
	public void closeQuietly() { close(); }
	public void closeResult() { close(); }
	public void closeCursor() { close(); }
	public void free() { close(); }

	@SneakyThrows public <T> T unwrap(Class<T> iface) { return rs.unwrap(iface); }
	@SneakyThrows public boolean isWrapperFor(Class<?> iface) { return rs.isWrapperFor(iface); }
	@SneakyThrows public boolean next() { return rs.next(); }
	@SneakyThrows public void close() { rs.close(); }
	@SneakyThrows public boolean wasNull() { return rs.wasNull(); }
	public String getString(int columnIndex) throws SQLException { return rs.getString(columnIndex); }
	@SneakyThrows public boolean getBoolean(int columnIndex) { return rs.getBoolean(columnIndex); }
	@SneakyThrows public byte getByte(int columnIndex) { return rs.getByte(columnIndex); }
	@SneakyThrows public short getShort(int columnIndex) { return rs.getShort(columnIndex); }
	@SneakyThrows public int getInt(int columnIndex) { return rs.getInt(columnIndex); }
	@SneakyThrows public long getLong(int columnIndex) { return rs.getLong(columnIndex); }
	@SneakyThrows public float getFloat(int columnIndex) { return rs.getFloat(columnIndex); }
	@SneakyThrows public double getDouble(int columnIndex) { return rs.getDouble(columnIndex); }
	@SneakyThrows public BigDecimal getBigDecimal(int columnIndex, int x) { return rs.getBigDecimal(columnIndex, x); }
	@SneakyThrows public byte[] getBytes(int columnIndex) { return rs.getBytes(columnIndex); }
	@SneakyThrows public Date getDate(int columnIndex) { return rs.getDate(columnIndex); }
	@SneakyThrows public Time getTime(int columnIndex) { return rs.getTime(columnIndex); }
	@SneakyThrows public Timestamp getTimestamp(int columnIndex) { return rs.getTimestamp(columnIndex); }
	@SneakyThrows public InputStream getAsciiStream(int columnIndex) { return rs.getAsciiStream(columnIndex); }
	@SneakyThrows public InputStream getUnicodeStream(int columnIndex) { return rs.getUnicodeStream(columnIndex); }
	@SneakyThrows public InputStream getBinaryStream(int columnIndex) { return rs.getBinaryStream(columnIndex); }
	@SneakyThrows public String getString(String columnLabel) { return rs.getString(columnLabel); }
	@SneakyThrows public boolean getBoolean(String columnLabel) { return rs.getBoolean(columnLabel); }
	@SneakyThrows public byte getByte(String columnLabel) { return rs.getByte(columnLabel); }
	@SneakyThrows public short getShort(String columnLabel) { return rs.getShort(columnLabel); }
	@SneakyThrows public int getInt(String columnLabel) { return rs.getInt(columnLabel); }
	public long getLong(String columnLabel) throws SQLException { return rs.getLong(columnLabel); }
	@SneakyThrows public float getFloat(String columnLabel) { return rs.getFloat(columnLabel); }
	@SneakyThrows public double getDouble(String columnLabel) { return rs.getDouble(columnLabel); }
	@SneakyThrows public BigDecimal getBigDecimal(String columnLabel, int x) { return rs.getBigDecimal(columnLabel, x); }
	@SneakyThrows public byte[] getBytes(String columnLabel) { return rs.getBytes(columnLabel); }
	@SneakyThrows public Date getDate(String columnLabel) { return rs.getDate(columnLabel); }
	@SneakyThrows public Time getTime(String columnLabel) { return rs.getTime(columnLabel); }
	@SneakyThrows public Timestamp getTimestamp(String columnLabel) { return rs.getTimestamp(columnLabel); }
	@SneakyThrows public InputStream getAsciiStream(String columnLabel) { return rs.getAsciiStream(columnLabel); }
	@SneakyThrows public InputStream getUnicodeStream(String columnLabel) { return rs.getUnicodeStream(columnLabel); }
	@SneakyThrows public InputStream getBinaryStream(String columnLabel) { return rs.getBinaryStream(columnLabel); }
	@SneakyThrows public SQLWarning getWarnings() { return rs.getWarnings(); }
	@SneakyThrows public void clearWarnings() { rs.clearWarnings(); }
	@SneakyThrows public String getCursorName() { return rs.getCursorName(); }
	@SneakyThrows public ResultSetMetaData getMetaData() { return rs.getMetaData(); }
	@SneakyThrows public Object getObject(int columnIndex) { return rs.getObject(columnIndex); }
	@SneakyThrows public Object getObject(String columnLabel) { return rs.getObject(columnLabel); }
	@SneakyThrows public int findColumn(String columnLabel) { return rs.findColumn(columnLabel); }
	@SneakyThrows public Reader getCharacterStream(int columnIndex) { return rs.getCharacterStream(columnIndex); }
	@SneakyThrows public Reader getCharacterStream(String columnLabel) { return rs.getCharacterStream(columnLabel); }
	@SneakyThrows public BigDecimal getBigDecimal(int columnIndex) { return rs.getBigDecimal(columnIndex); }
	@SneakyThrows public BigDecimal getBigDecimal(String columnLabel) { return rs.getBigDecimal(columnLabel); }
	@SneakyThrows public boolean isBeforeFirst() { return rs.isBeforeFirst(); }
	@SneakyThrows public boolean isAfterLast() { return rs.isAfterLast(); }
	@SneakyThrows public boolean isFirst() { return rs.isFirst(); }
	@SneakyThrows public boolean isLast() { return rs.isLast(); }
	@SneakyThrows public void beforeFirst() { rs.beforeFirst(); }
	public void afterLast() throws SQLException { rs.afterLast(); }
	@SneakyThrows public boolean first() { return rs.first(); }
	public boolean last() throws SQLException { return rs.last(); }
	@SneakyThrows public int getRow() { return rs.getRow(); }
	@SneakyThrows public boolean absolute(int columnIndex) { return rs.absolute(columnIndex); }
	@SneakyThrows public boolean relative(int columnIndex) { return rs.relative(columnIndex); }
	@SneakyThrows public boolean previous() { return rs.previous(); }
	@SneakyThrows public void setFetchDirection(int columnIndex) { rs.setFetchDirection(columnIndex); }
	@SneakyThrows public int getFetchDirection() { return rs.getFetchDirection(); }
	@SneakyThrows public void setFetchSize(int columnIndex) { rs.setFetchSize(columnIndex); }
	@SneakyThrows public int getFetchSize() { return rs.getFetchSize(); }
	@SneakyThrows public int getType() { return rs.getType(); }
	@SneakyThrows public int getConcurrency() { return rs.getConcurrency(); }
	@SneakyThrows public boolean rowUpdated() { return rs.rowUpdated(); }
	@SneakyThrows public boolean rowInserted() { return rs.rowInserted(); }
	@SneakyThrows public boolean rowDeleted() { return rs.rowDeleted(); }
	@SneakyThrows public void updateNull(int columnIndex) { rs.updateNull(columnIndex); }
	@SneakyThrows public void updateBoolean(int columnIndex, boolean x) { rs.updateBoolean(columnIndex, x); }
	@SneakyThrows public void updateByte(int columnIndex, byte x) { rs.updateByte(columnIndex, x); }
	@SneakyThrows public void updateShort(int columnIndex, short x) { rs.updateShort(columnIndex, x); }
	@SneakyThrows public void updateInt(int columnIndex, int x) { rs.updateInt(columnIndex, x); }
	@SneakyThrows public void updateLong(int columnIndex, long x) { rs.updateLong(columnIndex, x); }
	@SneakyThrows public void updateFloat(int columnIndex, float x) { rs.updateFloat(columnIndex, x); }
	@SneakyThrows public void updateDouble(int columnIndex, double x) { rs.updateDouble(columnIndex, x); }
	@SneakyThrows public void updateBigDecimal(int columnIndex, BigDecimal x) { rs.updateBigDecimal(columnIndex, x); }
	@SneakyThrows public void updateString(int columnIndex, String x) { rs.updateString(columnIndex, x); }
	@SneakyThrows public void updateBytes(int columnIndex, byte[] x) { rs.updateBytes(columnIndex, x); }
	@SneakyThrows public void updateDate(int columnIndex, Date x) { rs.updateDate(columnIndex, x); }
	@SneakyThrows public void updateTime(int columnIndex, Time x) { rs.updateTime(columnIndex, x); }
	@SneakyThrows public void updateTimestamp(int columnIndex, Timestamp x) { rs.updateTimestamp(columnIndex, x); }
	@SneakyThrows public void updateAsciiStream(int columnIndex, InputStream x1, int x2) { rs.updateAsciiStream(columnIndex, x1, x2); }
	@SneakyThrows public void updateBinaryStream(int columnIndex, InputStream x1, int x2) { rs.updateBinaryStream(columnIndex, x1, x2); }
	@SneakyThrows public void updateCharacterStream(int columnIndex, Reader x1, int x2) { rs.updateCharacterStream(columnIndex, x1, x2); }
	@SneakyThrows public void updateObject(int columnIndex, Object x1, int x2) { rs.updateObject(columnIndex, x1, x2); }
	@SneakyThrows public void updateObject(int columnIndex, Object x) { rs.updateObject(columnIndex, x); }
	@SneakyThrows public void updateNull(String columnLabel) { rs.updateNull(columnLabel); }
	@SneakyThrows public void updateBoolean(String columnLabel, boolean x) { rs.updateBoolean(columnLabel, x); }
	@SneakyThrows public void updateByte(String columnLabel, byte x) { rs.updateByte(columnLabel, x); }
	@SneakyThrows public void updateShort(String columnLabel, short x) { rs.updateShort(columnLabel, x); }
	@SneakyThrows public void updateInt(String columnLabel, int x) { rs.updateInt(columnLabel, x); }
	@SneakyThrows public void updateLong(String columnLabel, long x) { rs.updateLong(columnLabel, x); }
	@SneakyThrows public void updateFloat(String columnLabel, float x) { rs.updateFloat(columnLabel, x); }
	@SneakyThrows public void updateDouble(String columnLabel, double x) { rs.updateDouble(columnLabel, x); }
	@SneakyThrows public void updateBigDecimal(String columnLabel, BigDecimal x) { rs.updateBigDecimal(columnLabel, x); }
	@SneakyThrows public void updateString(String columnLabel, String x) { rs.updateString(columnLabel, x); }
	@SneakyThrows public void updateBytes(String columnLabel, byte[] x) { rs.updateBytes(columnLabel, x); }
	@SneakyThrows public void updateDate(String columnLabel, Date x) { rs.updateDate(columnLabel, x); }
	@SneakyThrows public void updateTime(String columnLabel, Time x) { rs.updateTime(columnLabel, x); }
	@SneakyThrows public void updateTimestamp(String columnLabel, Timestamp x) { rs.updateTimestamp(columnLabel, x); }
	@SneakyThrows public void updateAsciiStream(String columnLabel, InputStream x1, int x2) { rs.updateAsciiStream(columnLabel, x1, x2); }
	@SneakyThrows public void updateBinaryStream(String columnLabel, InputStream x1, int x2) { rs.updateBinaryStream(columnLabel, x1, x2); }
	@SneakyThrows public void updateCharacterStream(String columnLabel, Reader x1, int x2) { rs.updateCharacterStream(columnLabel, x1, x2); }
	@SneakyThrows public void updateObject(String columnLabel, Object x1, int x2) { rs.updateObject(columnLabel, x1, x2); }
	@SneakyThrows public void updateObject(String columnLabel, Object x) { rs.updateObject(columnLabel, x); }
	@SneakyThrows public void insertRow() { rs.insertRow(); }
	@SneakyThrows public void updateRow() { rs.updateRow(); }
	@SneakyThrows public void deleteRow() { rs.deleteRow(); }
	@SneakyThrows public void refreshRow() { rs.refreshRow(); }
	@SneakyThrows public void cancelRowUpdates() { rs.cancelRowUpdates(); }
	@SneakyThrows public void moveToInsertRow() { rs.moveToInsertRow(); }
	@SneakyThrows public void moveToCurrentRow() { rs.moveToCurrentRow(); }
	@SneakyThrows public Statement getStatement() { return rs.getStatement(); }
	@SneakyThrows public Object getObject(int columnIndex, Map<String, Class<?>> x) { return rs.getObject(columnIndex, x); }
	@SneakyThrows public Ref getRef(int columnIndex) { return rs.getRef(columnIndex); }
	@SneakyThrows public Blob getBlob(int columnIndex) { return rs.getBlob(columnIndex); }
	@SneakyThrows public Clob getClob(int columnIndex) { return rs.getClob(columnIndex); }
	@SneakyThrows public Array getArray(int columnIndex) { return rs.getArray(columnIndex); }
	@SneakyThrows public Object getObject(String columnLabel, Map<String, Class<?>> x) { return rs.getObject(columnLabel, x); }
	@SneakyThrows public Ref getRef(String columnLabel) { return rs.getRef(columnLabel); }
	@SneakyThrows public Blob getBlob(String columnLabel) { return rs.getBlob(columnLabel); }
	@SneakyThrows public Clob getClob(String columnLabel) { return rs.getClob(columnLabel); }
	@SneakyThrows public Array getArray(String columnLabel) { return rs.getArray(columnLabel); }
	@SneakyThrows public Date getDate(int columnIndex, Calendar x) { return rs.getDate(columnIndex, x); }
	@SneakyThrows public Date getDate(String columnLabel, Calendar x) { return rs.getDate(columnLabel, x); }
	@SneakyThrows public Time getTime(int columnIndex, Calendar x) { return rs.getTime(columnIndex, x); }
	@SneakyThrows public Time getTime(String columnLabel, Calendar x) { return rs.getTime(columnLabel, x); }
	@SneakyThrows public Timestamp getTimestamp(int columnIndex, Calendar x) { return rs.getTimestamp(columnIndex, x); }
	@SneakyThrows public Timestamp getTimestamp(String columnLabel, Calendar x) { return rs.getTimestamp(columnLabel, x); }
	@SneakyThrows public URL getURL(int columnIndex) { return rs.getURL(columnIndex); }
	@SneakyThrows public URL getURL(String columnLabel) { return rs.getURL(columnLabel); }
	@SneakyThrows public void updateRef(int columnIndex, Ref x) { rs.updateRef(columnIndex, x); }
	@SneakyThrows public void updateRef(String columnLabel, Ref x) { rs.updateRef(columnLabel, x); }
	@SneakyThrows public void updateBlob(int columnIndex, Blob x) { rs.updateBlob(columnIndex, x); }
	@SneakyThrows public void updateBlob(String columnLabel, Blob x) { rs.updateBlob(columnLabel, x); }
	@SneakyThrows public void updateClob(int columnIndex, Clob x) { rs.updateClob(columnIndex, x); }
	@SneakyThrows public void updateClob(String columnLabel, Clob x) { rs.updateClob(columnLabel, x); }
	@SneakyThrows public void updateArray(int columnIndex, Array x) { rs.updateArray(columnIndex, x); }
	@SneakyThrows public void updateArray(String columnLabel, Array x) { rs.updateArray(columnLabel, x); }
	@SneakyThrows public RowId getRowId(int columnIndex) { return rs.getRowId(columnIndex); }
	@SneakyThrows public RowId getRowId(String columnLabel) { return rs.getRowId(columnLabel); }
	@SneakyThrows public void updateRowId(int columnIndex, RowId x) { rs.updateRowId(columnIndex, x); }
	@SneakyThrows public void updateRowId(String columnLabel, RowId x) { rs.updateRowId(columnLabel, x); }
	@SneakyThrows public int getHoldability() { return rs.getHoldability(); }
	@SneakyThrows public boolean isClosed() { return rs.isClosed(); }
	@SneakyThrows public void updateNString(int columnIndex, String x) { rs.updateNString(columnIndex, x); }
	@SneakyThrows public void updateNString(String columnLabel, String x) { rs.updateNString(columnLabel, x); }
	@SneakyThrows public void updateNClob(int columnIndex, NClob x) { rs.updateNClob(columnIndex, x); }
	@SneakyThrows public void updateNClob(String columnLabel, NClob x) { rs.updateNClob(columnLabel, x); }
	@SneakyThrows public NClob getNClob(int columnIndex) { return rs.getNClob(columnIndex); }
	@SneakyThrows public NClob getNClob(String columnLabel) { return rs.getNClob(columnLabel); }
	@SneakyThrows public SQLXML getSQLXML(int columnIndex) { return rs.getSQLXML(columnIndex); }
	@SneakyThrows public SQLXML getSQLXML(String columnLabel) { return rs.getSQLXML(columnLabel); }
	@SneakyThrows public void updateSQLXML(int columnIndex, SQLXML x) { rs.updateSQLXML(columnIndex, x); }
	@SneakyThrows public void updateSQLXML(String columnLabel, SQLXML x) { rs.updateSQLXML(columnLabel, x); }
	@SneakyThrows public String getNString(int columnIndex) { return rs.getNString(columnIndex); }
	@SneakyThrows public String getNString(String columnLabel) { return rs.getNString(columnLabel); }
	@SneakyThrows public Reader getNCharacterStream(int columnIndex) { return rs.getNCharacterStream(columnIndex); }
	@SneakyThrows public Reader getNCharacterStream(String columnLabel) { return rs.getNCharacterStream(columnLabel); }
	@SneakyThrows public void updateNCharacterStream(int columnIndex, Reader x1, long x2) { rs.updateNCharacterStream(columnIndex, x1, x2); }
	@SneakyThrows public void updateNCharacterStream(String columnLabel, Reader x1, long x2) { rs.updateNCharacterStream(columnLabel, x1, x2); }
	@SneakyThrows public void updateAsciiStream(int columnIndex, InputStream x1, long x2) { rs.updateAsciiStream(columnIndex, x1, x2); }
	@SneakyThrows public void updateBinaryStream(int columnIndex, InputStream x1, long x2) { rs.updateBinaryStream(columnIndex, x1, x2); }
	@SneakyThrows public void updateCharacterStream(int columnIndex, Reader x1, long x2) { rs.updateCharacterStream(columnIndex, x1, x2); }
	@SneakyThrows public void updateAsciiStream(String columnLabel, InputStream x1, long x2) { rs.updateAsciiStream(columnLabel, x1, x2); }
	@SneakyThrows public void updateBinaryStream(String columnLabel, InputStream x1, long x2) { rs.updateBinaryStream(columnLabel, x1, x2); }
	@SneakyThrows public void updateCharacterStream(String columnLabel, Reader x1, long x2) { rs.updateCharacterStream(columnLabel, x1, x2); }
	@SneakyThrows public void updateBlob(int columnIndex, InputStream x1, long x2) { rs.updateBlob(columnIndex, x1, x2); }
	@SneakyThrows public void updateBlob(String columnLabel, InputStream x1, long x2) { rs.updateBlob(columnLabel, x1, x2); }
	@SneakyThrows public void updateClob(int columnIndex, Reader x1, long x2) { rs.updateClob(columnIndex, x1, x2); }
	@SneakyThrows public void updateClob(String columnLabel, Reader x1, long x2) { rs.updateClob(columnLabel, x1, x2); }
	@SneakyThrows public void updateNClob(int columnIndex, Reader x1, long x2) { rs.updateNClob(columnIndex, x1, x2); }
	@SneakyThrows public void updateNClob(String columnLabel, Reader x1, long x2) { rs.updateNClob(columnLabel, x1, x2); }
	@SneakyThrows public void updateNCharacterStream(int columnIndex, Reader x) { rs.updateNCharacterStream(columnIndex, x); }
	@SneakyThrows public void updateNCharacterStream(String columnLabel, Reader x) { rs.updateNCharacterStream(columnLabel, x); }
	@SneakyThrows public void updateAsciiStream(int columnIndex, InputStream x) { rs.updateAsciiStream(columnIndex, x); }
	@SneakyThrows public void updateBinaryStream(int columnIndex, InputStream x) { rs.updateBinaryStream(columnIndex, x); }
	@SneakyThrows public void updateCharacterStream(int columnIndex, Reader x) { rs.updateCharacterStream(columnIndex, x); }
	@SneakyThrows public void updateAsciiStream(String columnLabel, InputStream x) { rs.updateAsciiStream(columnLabel, x); }
	@SneakyThrows public void updateBinaryStream(String columnLabel, InputStream x) { rs.updateBinaryStream(columnLabel, x); }
	@SneakyThrows public void updateCharacterStream(String columnLabel, Reader x) { rs.updateCharacterStream(columnLabel, x); }
	@SneakyThrows public void updateBlob(int columnIndex, InputStream x) { rs.updateBlob(columnIndex, x); }
	@SneakyThrows public void updateBlob(String columnLabel, InputStream x) { rs.updateBlob(columnLabel, x); }
	@SneakyThrows public void updateClob(int columnIndex, Reader x) { rs.updateClob(columnIndex, x); }
	@SneakyThrows public void updateClob(String columnLabel, Reader x) { rs.updateClob(columnLabel, x); }
	@SneakyThrows public void updateNClob(int columnIndex, Reader x) { rs.updateNClob(columnIndex, x); }
	@SneakyThrows public void updateNClob(String columnLabel, Reader x) { rs.updateNClob(columnLabel, x); }
	@SneakyThrows public <T> T getObject(int columnIndex, Class<T> x) { return rs.getObject(columnIndex, x); }
	@SneakyThrows public <T> T getObject(String columnLabel, Class<T> x) { return rs.getObject(columnLabel, x); }
}
