/*
 * Builds a ResultSetMetaData view from a result whose rows hold Field, Type, Null, Key, Default
 * and Extra values, one row per table column. The constructor reads the rows once and maps the
 * first three characters of each Type string to an upper-case type name. For VARCHAR and ENUM it
 * also takes the size or the value list from inside the brackets. It stores one ColumnDef per row
 * under a 1-based index, and the supported getters read that map by the same index. The remaining
 * interface methods throw UnsupportedOperationException.
 */
package unnamed;

import java.sql.ResultSetMetaData;
import java.util.HashMap;
import java.util.Map;

/**
 * Decorates a result set of running "describe TABLE" within mysql to produce column metadata for a specific table. It mimics an actual
 * metadata object if retrieved from a result set
 */
public class ColumnMetaData implements ResultSetMetaData {

    /**
     * Keys run from 1 to n in the order the rows were read, which matches the 1-based numbering of
     * ResultSetMetaData. An index with no entry gives null from the map, so getters that read a
     * field from it throw NullPointerException.
     */
    Map<Integer, ColumnDef> columns = new HashMap<>();

    public ColumnMetaData(QueryResult rs) {

        int i = 0;
        // Each row of the result becomes one column, so an empty result gives a column count of 0.
        while (rs.next()) {

            // <editor-fold defaultstate="collapsed" desc=" Variable Declarations ">

            String name_ = rs.getString("Field");  //get reference by name
            String type_ = rs.getString("Type");
            String size_ = "";
            String enumValues = "";
            String typeName_ = "";

            // </editor-fold>
            switch (type_.substring(0, 3)/*parse first 3 chars*/) {
                // Only the first three characters choose the case, so "int(10) unsigned" gives
                // INTEGER. A prefix not listed, such as "big" or "tim", leaves the type name
                // empty, and a Type shorter than three characters throws
                // StringIndexOutOfBoundsException.
                case "int":
                    typeName_ = "INTEGER";
                    break;
                case "dec":

                    typeName_ = "DECIMAL";
                    break;
                // For "varchar(255)", the substring from index 8 up to the character before the
                // closing bracket is "255". getColumnDisplaySize parses that value later.
                case "var":
                    typeName_ = "VARCHAR";
                    //extract the size
                    size_ = type_.substring(8, type_.length() - 1);
                    break;
                case "tex":
                    typeName_ = "TEXT";
                    break;
                case "sma":
                    typeName_ = "SMALLINT";
                    break;
                case "tin":
                    typeName_ = "TINYINT";
                    break;
                case "enu":
                    typeName_ = "ENUM";
                    // For "enum('a','b')", the text between "enum(" and the closing bracket is
                    // "'a','b'", and removing the quotes leaves "a,b".
                    enumValues = type_.substring(5, type_.length() - 1).replace("'", "");
                    break;
                // Both date and datetime start with "dat". Only an exact, case-insensitive
                // "datetime" is upgraded, so "datetime(3)" stays DATE.
                case "dat":
                    typeName_ = "DATE";
                    //check if its datetime
                    if (type_.equalsIgnoreCase("datetime")) {
                        typeName_ = "DATETIME";
                    }
                    break;
            }

            //assign data to column
            i++;
            // The Null, Key, Default and Extra values are passed through as the raw strings from
            // the row.
            ColumnDef column = new ColumnDef( name_, typeName_, size_, enumValues, rs.getString("Null"), rs.getString("Key"), rs.getString("Default"), rs.getString("Extra"));
            // The same counter is stored on the column and used as its map key, so the first row
            // read becomes column 1.
            column.index = i;
            columns.put(i, column);
        }

    }

    @Override
    public int getColumnCount() {
        return columns.size();
    }

    @Override
    public boolean isAutoIncrement(int i) {
        // Returns true when the column's Extra text contains "auto_increment". A null Extra value
        // throws NullPointerException.
        return columns.get(i).extra.contains("auto_increment");
    }

    @Override
    public boolean isCaseSensitive(int i) {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public boolean isSearchable(int i) {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public boolean isCurrency(int i) {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public int isNullable(int i) {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public boolean isSigned(int i) {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public int getColumnDisplaySize(int i) {
        // An empty or null size gives 0. Any other text is parsed, so non-numeric text throws
        // NumberFormatException.
        String l = columns.get(i).displaySize;
        if (l == null || l.isEmpty()) {
            return 0;
        }
        return Integer.parseInt(l);
    }

    /**
     * Not part of ResultSetMetaData, so callers need the concrete type to read a column's enum
     * list. The list comes in the comma-joined form built by the constructor.
     */
    public String getEnumValues(int i) {

        return columns.get(i).enumValues;
    }

    @Override
    public String getColumnLabel(int i) {
        // The label and the name both return the Field value of the row.
        return columns.get(i).name;
    }

    @Override
    public String getColumnName(int i) {
        return columns.get(i).name;
    }

    @Override
    public String getSchemaName(int i) {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public int getPrecision(int i) {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public int getScale(int i) {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public String getTableName(int i) {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public String getCatalogName(int i) {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public int getColumnType(int i) {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public String getColumnTypeName(int i) {
        // Returns the name chosen in the constructor, such as INTEGER or VARCHAR.
        return columns.get(i).typeName;
    }

    @Override
    public boolean isReadOnly(int i) {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public boolean isWritable(int i) {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public boolean isDefinitelyWritable(int i) {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public String getColumnClassName(int i) {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public <T> T unwrap(Class<T> aClass) {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public boolean isWrapperFor(Class<?> aClass) {
        throw new UnsupportedOperationException("Not supported yet.");
    }

}
