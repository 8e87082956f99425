package unnamed;

import java.io.File;
import java.util.Map;

/**
 * Key-value settings read from "key=value" lines: the manager's config.properties and
 * config.default, the browser's configbrowser.properties (also known as ConfigFile), the answers of
 * the vendor's servers and the status the manager serves to the web application.
 */
public class ServerResponse extends ColumnMap {

    /**
     * Where save() writes; set by the File constructor and by setPath.
     */
    private String path;

    public ServerResponse() {
    }

    public ServerResponse(String content) {
        super(content);
    }

    public ServerResponse(File configFile) {
        super(configFile);
        this.path = configFile.getPath();
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String get(String key) {
        return getString(key);
    }

    public String getValue(String key) {
        return getString(key);
    }

    public String getProperty(String key) {
        return getString(key);
    }

    public long getLong(String key) {
        return BaseFrame.parseLongValue(getString(key));
    }

    public double getDouble(String key) {
        String v = getString(key);
        return v.isEmpty() ? 0 : Double.parseDouble(v);
    }

    public boolean getBoolean(String key) {
        return getBool(key);
    }

    public void set(String key, String value) {
        setString(key, value);
    }

    public void setValue(String key, String value) {
        setString(key, value);
    }

    public void setProperty(String key, String value) {
        setString(key, value);
    }

    public void removeValue(String key) {
        removeSetting(key);
    }

    /**
     * The entries as "key=value" lines; entries with an empty value are left out, as the
     * reading side (ColumnMap) drops them.
     */
    public String asText() {
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, Object> e : entrySet()) {
            String v = e.getValue() == null ? "" : e.getValue().toString();
            if (!v.isEmpty()) {
                sb.append(e.getKey()).append('=').append(v).append('\n');
            }
        }
        return sb.toString();
    }

    public String listAll() {
        return asText();
    }

    public String toText() {
        return asText();
    }

    public String getBody() {
        return asText();
    }

    @Override
    public void save() {
        if (path == null) {
            super.save(); // called from ColumnMap(File) before path is set
        } else {
            saveTo(new File(path));
        }
    }

    public void saveToFile(File file) {
        saveTo(file);
    }
}
