package unnamed;

/**
 * A named field: a query column (name, label, type code "N"/"NS"/"NF"/"D"/"DT"/"T"/"C"/"B"), a name/value pair
 * (custom print fields, mail/SMS merge jobs), a custom print field as stored in the database, or a table column
 * as DESCRIBE reports it.
 */
public class ColumnDef {

	public String name;
	public String label;
	public String type;
	public String value;
	/** table (query data source) the column is read from */
	public String source;
	public String dataType;
	public String editable;
	public String printable;
	public String position;
	public String options;
	public String typeName;
	public String displaySize;
	public String enumValues;
	public String extra;
	public int index;

	public ColumnDef(String name, String label, String type) {
		this.name = name;
		this.label = label;
		this.type = type;
	}

	public ColumnDef(String name, String value) {
		this.name = name;
		this.value = value;
	}

	/**
	 * A custom print field (name, value, data type, editable, printable, position, label, list options); for a DESCRIBE
	 * row the same places hold (Field, type name, display size, enum values, Null, Key, Default, Extra).
	 */
	public ColumnDef(String name, String value, String dataType, String editable, String printable, String position, String label, String options) {
		this.name = name;
		this.value = value;
		this.dataType = dataType;
		this.editable = editable;
		this.printable = printable;
		this.position = position;
		this.label = label;
		this.options = options;
		typeName = value;
		displaySize = dataType;
		enumValues = editable;
		extra = options;
	}
}
