/*
 * Turns report text into a file of a chosen type inside a directory and returns the file's path.
 * exportFile builds a sanitised, timestamped, randomly suffixed name. It writes CSV and TXT data
 * as is, and parses CSV data into a spreadsheet for XLS. For DOC it wraps the data in an HTML page
 * with stylesheets fetched from baseUrl, and for PDF it writes that page to a temporary XHTML
 * file, cleans it into XML and renders it. The other helpers handle replacement, file reading and
 * writing, free names and URL download.
 */
package unnamed;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.io.StringReader;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.text.SimpleDateFormat;
import java.util.Date;

import jxl.Workbook;
import jxl.write.Label;
import jxl.write.WritableSheet;
import jxl.write.WritableWorkbook;
import jxl.write.WriteException;

import org.htmlcleaner.CleanerProperties;
import org.htmlcleaner.HtmlCleaner;
import org.htmlcleaner.PrettyXmlSerializer;
import org.htmlcleaner.TagNode;
import org.xhtmlrenderer.pdf.ITextRenderer;

import com.csvreader.CsvReader;

public class ReportExporter {

	/**
	 * These select the output type in exportFile; any other value writes nothing and returns null.
	 */
	public static final int PDF = 0;
	public static final int XLS = 1;
	public static final int DOC = 2;
	public static final int CSV = 3;
	public static final int TXT = 4;

	public static String exportFile(int docType, String reportName, String reportData, String directory, String baseUrl)
		throws IOException, WriteException {

		// reportName must not be null. The timestamp appended here contains dashes, a colon and
		// spaces, which the next step turns into underscores.
		if (reportName.equalsIgnoreCase("undefined")) {
			reportName = "data";
		}
		reportName += "___" + ReportExporter.timestamp();

		// Replaces characters that would break a path. For example, "Sales (Q1)/East" becomes
		// "Sales__Q1__East".
		reportName = ReportExporter.replaceAll(new String[]{":", "-", "=", "&", "+", " ", ",", "(", ")", "\r", "\n", "\r\n", "/", "\\", "\0"}, "_", reportName);
		String fileName = null;
		switch (docType) {
			case CSV: {
				// The suffix is a whole number from 0 to 1000000, and a clash with an existing
				// name overwrites that file.
				fileName = directory + "/" + reportName + "_" + Math.round(Math.random() * 1000000) + ".csv";
				ReportExporter.writeFile(fileName, reportData);
			}
			break;
			case TXT: {
				fileName = directory + "/" + reportName + "_" + Math.round(Math.random() * 1000000) + ".txt";
				ReportExporter.writeFile(fileName, reportData);
			}
			break;
			case XLS: {
				fileName = directory + "/" + reportName + "_" + Math.round(Math.random() * 1000000) + ".xls";
				ReportExporter.writeExcel(fileName, reportData);
			}
			break;
			case DOC: {
				fileName = directory + "/" + reportName + "_" + Math.round(Math.random() * 1000000) + ".doc";
				// The .doc file holds the HTML page without a doctype line. The finally block
				// closes the writer even if building the page fails.
				PrintWriter docOutput = new PrintWriter(new File(fileName));
				try {
					ReportExporter.writeHtmlDocument(reportData, docOutput, baseUrl);
				} finally {
					docOutput.close();
				}
			}
			break;
			case PDF: {
				String xhtmlReport = directory + "/" + reportName + "_" + Math.round(Math.random() * 1000000) + ".xhtml";
				fileName = directory + "/" + reportName + "_" + Math.round(Math.random() * 1000000) + ".pdf";
				File pdfFile = new File(fileName);

				PrintWriter output = new PrintWriter(new File(xhtmlReport));
				ReportExporter.writeText(output, "<!DOCTYPE html PUBLIC \"-//W3C//DTD XHTML 1.0 Strict//EN\"  \"http://www.w3.org/TR/xhtml1/DTD/xhtml1-strict.dtd\">");
				ReportExporter.writeHtmlPage(reportData, true, output, baseUrl);
				// Closing here puts the whole page on disk before readFileText reads it back
				// below.
				output.close();

				OutputStream out = new FileOutputStream(pdfFile);
				try {
				ITextRenderer converter = new ITextRenderer();

				HtmlCleaner builder = new HtmlCleaner();
				CleanerProperties properties = builder.getProperties();
				// These settings make the cleaner emit XML the renderer can parse: CDATA for
				// script and style, self-closed empty elements, escaped entities and no comments.
				properties.setUseCdataForScriptAndStyle(true);
				properties.setRecognizeUnicodeChars(true);
				properties.setUseEmptyElementTags(true);
				properties.setAdvancedXmlEscape(true);
				properties.setTranslateSpecialEntities(true);
				properties.setBooleanAttributeValues("empty");
				properties.setOmitComments(true);
				TagNode pdfDoc = builder.clean(ReportExporter.readFileText(xhtmlReport));
				PrettyXmlSerializer serializer = new PrettyXmlSerializer(properties);
				// The cleaned markup overwrites the temporary file and is then read back as the
				// renderer's input.
				serializer.writeToFile(pdfDoc, xhtmlReport);

				converter.setDocumentFromString(ReportExporter.readFileText(xhtmlReport));
				// layout must run before createPDF. The finally block closes the stream whether or
				// not rendering succeeds.
				converter.layout();
				converter.createPDF(out);
				} finally {
					out.close();
				}
				new File(xhtmlReport).delete();
			}
			break;
		}
		return fileName;
	}

	public static void writeBody(String reportData, boolean pdf, PrintWriter output) {
		// Opens the body and two wrapper divs and puts the data between spacer divs. It then
		// closes them and the html element opened in writeHtmlPage, flushing but leaving the
		// writer open for the caller.
		ReportExporter.writeText(output, "<body><div id=\"Container\"><div id=\"Wrapper\"><div style=\" height:4px; margin-top:10px; clear:both; \">&nbsp;</div>");
		ReportExporter.writeText(output, reportData);
		ReportExporter.writeText(output, "<div style=\" height:4px; margin-top:10px; clear:both; \">&nbsp;</div>");
		ReportExporter.writeText(output, "</div></div></body></html>");
		output.flush();
	}

	public static void writeHtmlDocument(String reportData, PrintWriter output, String baseUrl) {
		writeHtmlPage(reportData, false, output, baseUrl);
	}

	/**
	 * Inlines both stylesheets fetched from baseUrl. The pdf flag is only passed on to writeBody.
	 */
	public static void writeHtmlPage(String reportData, boolean pdf, PrintWriter output, String baseUrl) {

		// The stylesheets are inlined in this order, so rules in printpdf.css override equally
		// specific ones in styles.css.
		ReportExporter.writeText(output, "<html><head><style>"
				+ ReportExporter.fetchUrl(baseUrl + "/res/css/styles.css")
				+ ReportExporter.fetchUrl(baseUrl + "/res/css/printpdf.css")
				+ "</style>");
		ReportExporter.writeText(output, "</head>");

		writeBody(reportData, pdf, output);

	}

	public static String replaceText(String search, String replace, String data) {
		return data.replace(search, replace);
	}

	public static String replaceAll(String[] search, String replace, String data) {
		// A null array counts as zero entries and returns data unchanged. An exception on one
		// entry skips it and keeps the rest.
		int l = size(search);
		for (int i = 0; i < l; i++) {
			try {
				data = replaceText(search[i], replace, data);
			} catch (Exception ex) {
			}
		}
		return data;
	}

	public static int size(Object[] t) {
		if (t == null) {
			return 0;
		} else {
			return t.length;
		}
	}

	public static String timestamp() {
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd hh:mm aaa");

		return sdf.format(new Date());
	}

	public static void writeText(PrintWriter output, String text) {
		output.print(text);
	}

	public static String readFileText(String filePath) {
		return ReportExporter.readTextFile(filePath);
	}

	public static String readTextFile(String filePath) {
		return ReportExporter.readTextFile(new File(filePath));
	}

	public static String readTextFile(File file) {
		// This stays null until a line is read, so an empty file, like any read failure, yields
		// null rather than an empty string.
		String lines = null;

		BufferedReader reader = null;
		try {
			reader = new BufferedReader(new FileReader(file));
			String line = reader.readLine();
			while (line != null) {
				if (lines == null) {
					lines = line;
				} else {
					// Lines are rejoined with "\n", so "\r\n" endings are normalised and a final
					// line break is dropped: "a\r\nb\n" becomes "a\nb".
					lines += "\n" + line;
				}
				line = reader.readLine();
			}
			reader.close();
		} catch (Exception ex) {
			if (reader != null) {
				try {
					reader.close();
				} catch (IOException closeEx) {
				}
			}
			return null;
		}        
		return lines;
	}

	public static void writeFile(String filePath, String data) throws IOException {
		ReportExporter.writeTextFile(new File(filePath), data);
	}

	public static void writeTextFile(File file, String data) throws IOException {        
		FileWriter writer = new FileWriter(file);
		writer.write(data);
		writer.flush();
		writer.close();
	}

	public static void writeExcel(String filePath, String data) throws IOException, WriteException {

		WritableWorkbook book = Workbook.createWorkbook(new File(filePath));
		// Each CSV record becomes one row and each field one text cell. Label takes column then
		// row, so for "a,b\nc" cell (0,0) is a, (1,0) is b and (0,1) is c.
		CsvReader reader = new CsvReader(new StringReader(data), ',');
		WritableSheet s = book.createSheet("Sheet1", 0);
		Label c = null;
		int i = -1;
		String[] cols;

		while (reader.readRecord()) {
			i++;
			cols = reader.getValues();
			int k = cols.length;
			for (int j = 0; j < k; j++) {
				c = new Label(j, i, cols[j]);
				s.addCell(c);
			}
		}
		reader.close();
		// The content reaches the file only through write, which must come before close.
		book.write();
		book.close();
	}
	
	public static String uniqueName(String filePath, int count) {
		return uniquePath(filePath, count, filePath);
	}

	/**
	 * Assumes a four-character extension such as ".csv". If "r.csv" exists, count 0 gives
	 * "r_1.csv", then "r_2.csv", each built from the original path, until a free name turns up. No
	 * file is created.
	 */
	public static String uniquePath(String filePath, int count, final String filePathOriginal) {

		if (new File(filePath).exists()) {
			count++;
			String ext = filePathOriginal.substring(filePathOriginal.length() - 4);
			return uniquePath(filePathOriginal.substring(0, filePathOriginal.length() - 4) + "_" + count + ext, count, filePathOriginal);
		} else {
			return filePath;
		}
	}

	public static String fetchUrl(String url) {
		try {
			// Downloads quietly: handled failures come back as null, and anything else is printed
			// here before null is returned.
			return downloadText(url, false, false);
		} catch (Exception ex) {
			ex.printStackTrace(System.out);
		}
		return null;
	}

	public static String downloadText(String url, boolean verbose, boolean throwException) throws IOException {

		java.net.URL artifctURL;
		// Every line, the last one included, gets a trailing "\n", and the text is decoded with
		// the platform default charset.
		String returnString = "";

		try {
			if (verbose) {
				System.out.println("Openng:" + url);
			}

			artifctURL = new java.net.URL(url);

			URLConnection con = artifctURL.openConnection();
			BufferedReader in = null;

			try {

				in = new BufferedReader(new InputStreamReader(con.getInputStream()));

				String line = in.readLine();

				while (line != null) {
					try {

						returnString += line + "\n";
						line = in.readLine();

					} catch (Exception ex) {
						throw new IOException(ex);
					}
				}
			} finally {
				if (in != null) {
					try {
						in.close();
					} catch (IOException ex) {
					}
				}
			}


		} catch (MalformedURLException e) {
			System.out.println("MalformedURLException: " + e.getMessage());
			if (verbose) {
				e.printStackTrace(System.out);
			}
			// With throwException false, each failure path prints a message and returns null
			// instead of partial text.
			if (throwException) {
				throw e;
			}
			returnString = null;
		} catch (IOException e) {
			System.out.println("IOException:Connecting to Server " + e.getMessage());
			if (verbose) {
				e.printStackTrace(System.out);
			}
			if (throwException) {
				throw e;
			}
			returnString = null;
		} catch (Exception e) {
			System.out.println("Exception:Connecting to Server " + e.getMessage());
			if (verbose) {
				e.printStackTrace(System.out);
			}
			if (throwException) {
				throw e;
			}
			returnString = null;
		}

		return returnString;
	}
}
