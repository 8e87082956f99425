package unnamed;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

/**
 * Key-value configuration map that is read from and written to
 * "key=value" lines.
 *
 */
public class ColumnMap extends HashMap<String, Object>
{
    /**
     * Set only by the File constructor. save() needs it, so on other instances it is null.
     */
    private String filePath;

    public ColumnMap()
    {
        
    }

    // Constructor with the string containing the properties file
    public ColumnMap(String content) {
        try {         
            
            // Only lines with exactly one "=" and non-empty text on both sides are kept, so
            // "url=a=b" is dropped. Any exception, including null content, is swallowed and leaves
            // the entries parsed so far.
            String[] lines = content.trim().split("\n");
            
            for (String line : lines) {
                                
                line = line.trim();                
                if (!line.equals("")) {
                   String[] keyValue = line.split("=");
                        
                   if (keyValue.length == 2 && !keyValue[0].equalsIgnoreCase("") && !keyValue[1].equalsIgnoreCase("")) {
                       String key = keyValue[0].trim();
                       String value = keyValue[1].trim();
                       this.put(key, value);
                   }
                }    
            }            
        } catch(Exception ex) {
            
        }
    }
    
    /**
     * Constructor. Loads the configuration file; creates it when it does not exist.
     */
    public ColumnMap(File configFile)  {
       
        // store the config file path for saving
        this.filePath = configFile.getPath(); 

        // A missing file is created by saving the empty map. IOException is only printed, leaving
        // the map empty or partly loaded.
        try {
            if (configFile.exists()) {
                BufferedReader reader = new BufferedReader(new FileReader(configFile));
                
                // Blank lines split into a single element and fail the length check, so they are
                // skipped.
                for (String line = reader.readLine(); line != null; line = reader.readLine()) {
                
                    line = line.trim();
                    
                    String[] keyValue = line.split("=", 2);
                        
                    if (keyValue.length == 2 && !keyValue[0].equalsIgnoreCase("") && !keyValue[1].equalsIgnoreCase("")) {
                        String key = keyValue[0].trim();
                        String value = keyValue[1].trim();
                        this.put(key, value);
                    }
                }
                reader.close();
                
            } else {               
                
                this.save();                
            }
        } catch (IOException e) {
             System.out.println("Error Occured: " + e.getMessage());
        }
    }
    
    public void removeSetting(String key) {
        if (this.containsKey(key)) {
            super.remove(key);
        }
    }
    
    public String getString(String key) {
        if (this.containsKey(key)) {
            // Values are returned through toString. An absent key gives "", never null. A key
            // mapped to null throws NullPointerException.
            return super.get(key).toString();
        } else {
            return "";
        }        
    }

    public String getSetting(String key) { return getString(key); }
    public String getValue(String key) { return getString(key); }
    
    public void setString(String key, String value) {
        this.put(key, value);
    }

    public void setProperty(String key, String value) { setString(key, value); }
    
    public void saveTo(File configfile) {
        try {
            FileWriter fstream = new FileWriter(configfile);
            
            // Null values are written as "NULL" and read back as that string. Lines end with
            // "\r\n", and the order follows HashMap iteration. A value containing "=" is written
            // and reloaded by the File constructor.
            for (Map.Entry entry : this.entrySet()) {
                Object val = entry.getValue();
                if (val == null) {
                    val = "NULL";
                }
                fstream.write(entry.getKey() + "=" + val.toString() + "\r\n");
            }
            fstream.write("\n");
            fstream.close();
        
        } catch (IOException e) {
            System.out.println("Error Occured: " + e.getMessage());           
        }
    }
    
    public void save() {
        this.saveTo(new File(filePath));
    }
    
    /**
     * Merges 2 objects. Useful for Merging keys and properties file
     * @param other
     * @return this object
     */
    public ColumnMap merge(ColumnMap other) {
        // Entries from the argument overwrite keys with the same name. asMap casts values to
        // String, so a non-String value throws ClassCastException.
        this.putAll(other.asMap());
        return this;
    }
    
    /**
     * Get the sorted keys.
     *
     * @return Array of keys.
     */
    public String[] getSortedKeys() {
        // Natural String order, which is case-sensitive, so "B" sorts before "a".
        String[] keys = getKeys();
        Arrays.sort(keys);
        return keys;
    }

    /**
     * Get all the keys.
     *
     * @return Array of keys.
     */
    public String[] getKeys() {
        String[] keys = null;

        int length = 0;

        // This counts the entries by iterating, which gives the same result as size().
        for(Object o : this.entrySet()) {
            length += 1;
        }

        keys = new String[length];

        int i = -1;

        for(Map.Entry entry : this.entrySet()) {
            keys[++i] = (String)entry.getKey();
        }

        return keys;
    }

    public String[] keys() { return getKeys(); }

    /**
     * Gets the records in a Map.
     *
     * @return a Map.
     */
    public Map<String, String> asMap() {
        Map<String, String> map = new HashMap<String, String>();
        
        for(Map.Entry entry : this.entrySet()) {
            map.put((String)entry.getKey(), (String)entry.getValue());
        }
        
        return map;
    }

    /**
     * Always returns null.
     *
     * @return null.
     */
    @Override
    public String toString() {
        return null;
    }

    /**
     * Parses string into integer.
     *
     * @param string
     * @return the integer result.
     */
    protected int parseInt(final String string) {
        if (string == null || string.isEmpty()) {
            return 0;
        }

        // Non-numeric text such as "5x" throws NumberFormatException.
        return Integer.parseInt(string);
    }

    /**
     * Parses string into boolean.
     *
     * @param string
     * @return the boolean result.
     */
    protected boolean parseBool(final String string) {
        // "1" gives true, and "0" or "" gives false. Anything else goes through
        // Boolean.parseBoolean, so "TRUE" is true and "yes" is false.
        if (string == null) {
            return false;
        } else if (string.equals("1")) {
            return true;
        } else if (string.equals("0")) {
            return false;
        } else if (string.equals("")) {
            return false;
        }
        
        return Boolean.parseBoolean(string);
    }
    
    /**
     * Gets a boolean value for the given field.
     */
    public boolean getBool(final String field) {
        return parseBool(getString(field));
    }
    
    /**
     * Gets an integer value for the given field.
     */
    public int getInt(final String field) {
        return parseInt(getString(field));
    }
}
