/*
 * Builds a downloadable backup of the client database, allowed only for user id 1 when isWebApp is
 * set. writePage drops the temp_ tables, copies registration data into the `key` table, then fills
 * a new timestamped directory with a schema script, a name file, a version file and a database
 * dump. The schema script and the dump are each replaced by an AES-encrypted zip. The directory is
 * zipped and deleted, the zip is streamed to the response, and then the zip is deleted. On any
 * throwable the directory and the zip are removed, and the throwable is rethrown unchanged through
 * sneakyThrow.
 */
package unnamed;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.PrintWriter;
import java.sql.ResultSet;

import javax.servlet.annotation.WebServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import net.lingala.zip4j.core.ZipFile;
import net.lingala.zip4j.model.ZipParameters;
import net.lingala.zip4j.util.Zip4jConstants;

@WebServlet(name = "OnlineDatabaseDownload", urlPatterns = {
    "/OnlineDatabaseDownload",
    "/OnlineDatabaseDownload.jsp",
    "/OnlineDatabaseDownload.php"
})
public class DatabaseBackupServlet extends BaseServlet {


    @Override
    public void writePage(HttpServletRequest request, HttpServletResponse response, DatabaseConnection datasource, UserSession user) {

        // Declared outside the try so the catch block can reach it; it stays null until the
        // directory path is built, so an earlier failure deletes nothing.
        File backupDir = null;
        try {
            writeHeader(request, response, user, datasource);
            // The check runs after writeHeader; a rejected user reaches the catch block, where
            // backupDir is still null and the exception is rethrown.
            if (!isWebApp || user.getUid() != 1) {
                throw new Exception("Usage not allowed");
            }

            String pathsep = user.context.getString("pathsep");
            String version = user.context.getString("version");
            String build = user.context.getString("build");

            String nameOfBackup = user.getDisplayCompanyName() + " Database on " + user.hostName;
            // Epoch milliseconds as text, for example "1700000000000"; it names the directory and
            // is the base name of the .pre, .var and .bku files.
            String entriesName = (new java.util.Date()).getTime() + "";
            // In LIKE the underscore matches any single character, so this pattern matches every
            // name that starts with "temp" followed by at least one more character.
            ResultSet tempsst = datasource.executeQuery("show tables like 'temp_%'");
            while (tempsst.next()) {
                String tablename = tempsst.getString(1);
                // Each matched table is dropped before the dump, so none of them appear in the
                // backup.
                datasource.executeUpdate("drop table `" + tablename + "`");
            }

            // DateRegLong is the registration time in milliseconds: UNIX_TIMESTAMP gives seconds,
            // which are multiplied by 1000.
            ResultSet datasourceRS = datasource.executeQuery("select *,UNIX_TIMESTAMP(`DateReg`)*1000 as `DateRegLong` from `erprev_posrev`.`clients2` where `ID`=" + user.getOrgId());
            if (datasourceRS.next()) {
                // The statement has no WHERE clause, so every row of `key` receives the
                // registration date, its millisecond form, the Key, and the current version and
                // build.
                datasource.executeUpdate("update `key` set `DateTime`='" + datasourceRS.getString("DateReg") + "'"
                        + " ,`DateTimeLong`='" + datasourceRS.getString("DateRegLong") + "'"
                        + " ,`Key`='" + datasourceRS.getString("Key") + "'"
                        + " ,`Version`='" + version + "'"
                        + " ,`Build`='" + build + "'");
            } else {
                // When no clients2 row matches the org id, the backup stops here, before any file
                // is written.
                throw new Exception("Configuration error: ClientID is different");
            }

            String customersCust = "";
            // An empty newLine with all=false gives one combined ALTER statement per custom table,
            // each ending in ";".
            String preSql = buildFieldSchema(datasource, "", false);

			//Write database to file
            final File dir = new File(getRealPath(getServletContext(), "tmp/") + pathsep + user.getOrgId() + pathsep + entriesName);
            backupDir = dir;
            dir.mkdirs();
            // The boolean from mkdirs is ignored; the existence check is what detects a failure,
            // and a directory that already exists also passes.
            if (!dir.exists()) {
                throw new Exception("Could not create backup file");
            }

            final File entriesFile = new File(dir.getPath() + pathsep + entriesName + ".pre");
            writeFile(entriesFile, preSql);
            // The human-readable label has the form "<company> Database on <host>
            // V:<version>_<build>".
            writeFile(new File(dir.getPath() + pathsep + "bku.name"), nameOfBackup + " V:" + version + "_" + build);
            writeFile(new File(dir.getPath() + pathsep + entriesName + ".var"), version + "_" + build);

            //dump the database
            OperatingSystem os = user.context.getString("os").equals("1") ? OperatingSystem.Windows : OperatingSystem.Linux;
            // The dump is written beside the other files as <millis>.bku in the same directory,
            // using the port, credentials and database name from the context and session.
            datasource.dump(os, null, user.debugMode, dir.getPath(), user.context.getString("pathtomysql_bin"), dir.getPath() + pathsep + entriesName + ".bku",
                    user.context.getString("DBPort"), user.context.getString("DBUser"), user.context.getString("DBPass"),
                    user.clientDbName, true, false);

            //encrypt the schema and dump files
            encryptAndReplace(dir.getPath() + pathsep + entriesName + ".pre");
            encryptAndReplace(dir.getPath() + pathsep + entriesName + ".bku");

			//zip
            String zipfile = dir.getPath();
            String entries = dir.getPath();
            // The zip path is the directory path plus ".zip", so the zip sits beside the directory
            // and survives the deleteRecursive below.
            zipfile = zipfile + ".zip";
            zipDirectory(entries, zipfile);

            System.out.println("Deleting directory:" + dir.getPath() + pathsep);
            // After this only the zip remains; the catch block still deletes it if streaming
            // fails.
            deleteRecursive(new File(dir.getPath() + pathsep));
            logActivity(request, user, datasource, "Downloaded entire database for offline use/backup");

            File file = new File(zipfile);
            PrintWriter out = response.getWriter();
            setHeaderLine(response, "Pragma: public");
            setHeaderLine(response, "Expires: 0");
            setHeaderLine(response, "Cache-Control: must-revalidate, post-check=0, pre-check=0");
            // The length is read from the finished zip on disk.
            setHeaderLine(response, "Content-Length: " + file.length());
            setHeaderLine(response, "Content-Type: application/zip");
            setHeaderLine(response, "Content-Disposition: attachment; filename=" + getFileName(file.getName()));
            setHeaderLine(response, "Content-Description: File Transfer");
            FileInputStream in = null;
            try {
                in = new FileInputStream(file);
                // Copies the zip one byte at a time to the writer obtained above; read returns -1
                // at end of file, which ends the loop.
                for (int i = in.read(); i != -1; i = in.read()) {
                    out.write(i);
                }
            } finally {
                // An error on close is ignored so it cannot replace the outcome of the copy.
                try {
                    if (in != null) {
                        in.close();
                    }
                } catch (IOException ex) {
                }
            }

            // The zip is deleted once it has been sent, and the result of delete is not checked.
            file.delete();
        } catch (Throwable ex) {
            // The directory is removed only if it still exists, but deleting the sibling zip is
            // always attempted; File.delete just returns false when the zip was never created.
            if (backupDir != null) {
                if (backupDir.exists()) {
                    deleteRecursive(backupDir);
                }
                new File(backupDir.getPath() + ".zip").delete();
            }
            // The throwable is rethrown unchanged; the throw keyword satisfies the compiler,
            // because sneakyThrow never returns.
            throw sneakyThrow(ex);
        }
    }

    // Base64 text, decoded on each call to encryptAndReplace into the password for the inner zips.
    private final String encryptionKey = "Pn0uLlczP3lqM24t";

    // Packs the file into <name>.zip, deletes the original and renames the zip to the original
    // name. For example x.bku becomes x.bku.zip and then x.bku again, now holding an encrypted
    // archive. The results of delete and renameTo are not checked. A false result from
    // createEncryptedZip becomes an IOException, which is rethrown unchecked.
    protected void encryptAndReplace(String filename) {
        try {
            String tempZipFile = filename + ".zip";
            boolean zipped = createEncryptedZip(filename, tempZipFile, Base64Decoder.decode(encryptionKey));
            if (zipped) {
                new File(filename).delete();
                new File(tempZipFile).renameTo(new File(filename));
            } else {
                throw new IOException("Could not encrypt  file");
            }
        } catch (Throwable ex) {
            throw sneakyThrow(ex);
        }
    }

    // Adds the path to an AES-128-encrypted zip at the highest deflate level; a directory is added
    // as a folder and anything else as a single file. Returns true only if every call completes;
    // any exception is printed to stdout and reported as false.
    protected boolean createEncryptedZip(String filesToEncrypt, String encryptedFilename, String password) {
        boolean success = false;
        try {
            ZipFile zipFile = new ZipFile(encryptedFilename);
            ZipParameters parameters = new ZipParameters();
            parameters.setCompressionMethod(Zip4jConstants.COMP_DEFLATE);
            parameters.setCompressionLevel(Zip4jConstants.DEFLATE_LEVEL_ULTRA);
            parameters.setEncryptFiles(true);
            parameters.setEncryptionMethod(Zip4jConstants.ENC_METHOD_AES);
            parameters.setAesKeyStrength(Zip4jConstants.AES_STRENGTH_128);
            parameters.setPassword(password);
            File file = new File(filesToEncrypt);
            if (file.isDirectory()) {
                zipFile.addFolder(filesToEncrypt, parameters);
            } else {
                zipFile.addFile(file, parameters);
            }

            success = true;
        } catch (Exception e) {
            e.printStackTrace(System.out);
        }
        return success;
    }

    // Builds ALTER statements for the custom fields of each table, followed by the shared table definitions
    protected String buildFieldSchema(DatabaseConnection datasource, String newLine, boolean all) {
        QueryResult fieldsTb;
        StringBuilder builder = new StringBuilder();
        {
            String preSql = "";
            // With all=false this ALTER prefix is written once and each field adds " add ..." plus
            // a comma. With all=true each field gets its own complete ALTER ending in ";" plus
            // newLine.
            String entryPtString = "alter ignore table `customers_cust` ";
            if (!all) {
                preSql = entryPtString;
            }
            fieldsTb = datasource.executeQuery("SELECT * FROM `customers_cust_fields`");
            while (fieldsTb.next()) {
                String name = fieldsTb.getString("FieldName");
                String type = fieldsTb.getString("DataType");
                String length = fieldsTb.getString("Length");
                String def = "";

                // BOOL becomes TINYINT(1) NOT NULL DEFAULT 0, THREESTATES becomes TINYINT(1) NOT
                // NULL DEFAULT -1, and LIST becomes VARCHAR with its stored length; any other type
                // passes through unchanged and is nullable.
                if (type.equalsIgnoreCase("BOOL")) {
                    type = "TINYINT";
                    length = "1";
                    def = " 0";
                } else if (type.equalsIgnoreCase("THREESTATES")) {
                    type = "TINYINT";
                    length = "1";
                    def = " -1";
                } else if (type.equalsIgnoreCase("LIST")) {
                    type = "VARCHAR";
                }
                // Example with all=false and a BOOL field named Active: "alter ignore table
                // `customers_cust`  add `Active` TINYINT(1)   NOT NULL DEFAULT  0,", which is
                // closed with ";" after the loop. A TEXT field with a blank length adds " add
                // `Notes` TEXT NULL".
                preSql += (all ? entryPtString : "") + " add `" + name + "` " + type;
                if (isNotBlank(length)) {
                    preSql += "(" + length + ") ";
                }
                if (isNotBlank(def)) {
                    preSql += "  NOT NULL DEFAULT " + def;
                } else {
                    preSql += " NULL";
                }

                preSql += (all ? (";" + newLine) : ",");
            }
            if (!all) {
                // The comma after the last field is passed to removeTrailingChar. When no fields
                // exist, the result is the bare prefix followed by ";".
                preSql = removeTrailingChar((preSql), ',') + ";" + newLine;
            }
            builder.append(preSql);
        }
        {
            String preSql = "";
            // Repeats the customers block for staff_cust, reading its definitions from
            // staff_cust_fields.
            String entryPtString = "alter ignore table `staff_cust` ";
            if (!all) {
                preSql = entryPtString;
            }
            fieldsTb = datasource.executeQuery("SELECT * FROM `staff_cust_fields`");
            while (fieldsTb.next()) {
                String name = fieldsTb.getString("FieldName");
                String type = fieldsTb.getString("DataType");
                String length = fieldsTb.getString("Length");
                String def = "";

                if (type.equalsIgnoreCase("BOOL")) {
                    type = "TINYINT";
                    length = "1";
                    def = " 0";
                } else if (type.equalsIgnoreCase("THREESTATES")) {
                    type = "TINYINT";
                    length = "1";
                    def = " -1";
                } else if (type.equalsIgnoreCase("LIST")) {
                    type = "VARCHAR";
                }
                preSql += (all ? entryPtString : "") + " add `" + name + "` " + type;
                if (isNotBlank(length)) {
                    preSql += "(" + length + ") ";
                }
                if (isNotBlank(def)) {
                    preSql += "  NOT NULL DEFAULT " + def;
                } else {
                    preSql += " NULL";
                }

                preSql += (all ? (";" + newLine) : ",");
            }
            if (!all) {
                preSql = removeTrailingChar((preSql), ',') + ";" + newLine;
            }
            builder.append(preSql);
        }
        {
            String preSql = "";
            // Repeats the same steps for invoice_cust, using invoice_cust_fields.
            String entryPtString = "alter ignore table `invoice_cust` ";
            if (!all) {
                preSql = entryPtString;
            }
            fieldsTb = datasource.executeQuery("SELECT * FROM `invoice_cust_fields`");
            while (fieldsTb.next()) {
                String name = fieldsTb.getString("FieldName");
                String type = fieldsTb.getString("DataType");
                String length = fieldsTb.getString("Length");
                String def = "";

                if (type.equalsIgnoreCase("BOOL")) {
                    type = "TINYINT";
                    length = "1";
                    def = " 0";
                } else if (type.equalsIgnoreCase("THREESTATES")) {
                    type = "TINYINT";
                    length = "1";
                    def = " -1";
                } else if (type.equalsIgnoreCase("LIST")) {
                    type = "VARCHAR";
                }
                preSql += (all ? entryPtString : "") + " add `" + name + "` " + type;
                if (isNotBlank(length)) {
                    preSql += "(" + length + ") ";
                }
                if (isNotBlank(def)) {
                    preSql += "  NOT NULL DEFAULT " + def;
                } else {
                    preSql += " NULL";
                }

                preSql += (all ? (";" + newLine) : ",");
            }
            if (!all) {
                preSql = removeTrailingChar((preSql), ',') + ";" + newLine;
            }
            builder.append(preSql);
        }
        {
            String preSql = "";
            // Repeats the same steps for invoicep_cust, using invoicep_cust_fields.
            String entryPtString = "alter ignore table `invoicep_cust` ";
            if (!all) {
                preSql = entryPtString;
            }
            fieldsTb = datasource.executeQuery("SELECT * FROM `invoicep_cust_fields`");
            while (fieldsTb.next()) {
                String name = fieldsTb.getString("FieldName");
                String type = fieldsTb.getString("DataType");
                String length = fieldsTb.getString("Length");
                String def = "";

                if (type.equalsIgnoreCase("BOOL")) {
                    type = "TINYINT";
                    length = "1";
                    def = " 0";
                } else if (type.equalsIgnoreCase("THREESTATES")) {
                    type = "TINYINT";
                    length = "1";
                    def = " -1";
                } else if (type.equalsIgnoreCase("LIST")) {
                    type = "VARCHAR";
                }
                preSql += (all ? entryPtString : "") + " add `" + name + "` " + type;
                if (isNotBlank(length)) {
                    preSql += "(" + length + ") ";
                }
                if (isNotBlank(def)) {
                    preSql += "  NOT NULL DEFAULT " + def;
                } else {
                    preSql += " NULL";
                }

                preSql += (all ? (";" + newLine) : ",");
            }
            if (!all) {
                preSql = removeTrailingChar((preSql), ',') + ";" + newLine;
            }
            builder.append(preSql);
        }
        {
            // The custom-field ALTER statements come first, followed by the CREATE TABLE
            // statements for the shared tables.
            return builder.toString() + buildSharedTableSchema(datasource, newLine, all);
        }

    }

    // For each table named in shareddatabase, emits a CREATE TABLE IF NOT EXISTS statement with an
    // auto-increment ID primary key. Every other column is copied from SHOW COLUMNS with its type
    // and made nullable.
    protected String buildSharedTableSchema(DatabaseConnection conn, String newLine, boolean all) {
        StringBuilder builder = new StringBuilder();
        QueryResult sharedDbTbl = conn.executeQuery("SELECT `TableName` FROM `shareddatabase`");
        while (sharedDbTbl.next()) {
            // Records where this table's text begins, so a failure can cut off the partial
            // statement and move on to the next table.
            int start = builder.length();
            try {
                String tableName = sharedDbTbl.getString("TableName");
                builder.append(" CREATE TABLE IF NOT EXISTS `" + tableName + "` (")
                        .append("`ID` int NOT NULL auto_increment,");

                QueryResult cols = conn.executeQuery("SHOW COLUMNS FROM `" + tableName + "`");
                // skip the first column, the ID declared above
                cols.next();
                while (cols.next()) {
                    // For example, a column Name of type varchar(50) becomes " `Name` varchar(50)
                    // NULL,"; the trailing comma is followed by the PRIMARY KEY clause.
                    builder.append(" `" + cols.getString("Field") + "` " + cols.getString("Type") + " NULL,");
                }
                builder.append("PRIMARY KEY  (`ID`)) ENGINE=InnoDB;" + newLine);
            } catch (Exception ex) {
                // Drops only this table's partial text and prints the message to stdout; the
                // remaining tables are still processed.
                builder.setLength(start);
                System.out.println(ex.getMessage());
            }
        }
        sharedDbTbl.close();
        return builder.toString();
    }

    @Override
    public String getServletInfo() {
        return "Servlet/Page getClientRes";
    }

    // Rethrows any throwable unchanged without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // At each call site T is inferred as an unchecked exception, so callers need no throws
        // clause. Because the cast is erased, the original throwable propagates as it is, whether
        // checked or not.
        throw (T) thrown;
    }
}
