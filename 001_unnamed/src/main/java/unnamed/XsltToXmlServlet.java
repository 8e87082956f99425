/*
 * Renders the page named by the mainfile parameter into a buffering ResponseWrapper. It can run
 * the captured text through an XSLT stylesheet from res/xslt/, and then writes the result to the
 * real response. Blank output sets outputMode to "0" and runs validateSessionAt before anything is
 * written.
 */
package unnamed;

import lombok.SneakyThrows;

import java.io.File;
import java.io.PrintWriter;
import java.nio.file.Path;

import javax.servlet.annotation.WebServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

@WebServlet(name = "XsltToXML", urlPatterns = {
	"/XsltToXML",
	"/XsltToXML.jsp",
	"/XsltToXML.php"
})
public class XsltToXmlServlet extends BaseServlet {

	@Override
	@SneakyThrows
	public void writePage(HttpServletRequest request, HttpServletResponse response, DatabaseConnection datasource, UserSession user) {
		String tableFile = "";
		String scriptFile = getScriptName(request);
		 PrintWriter out =  response.getWriter();
			 ResponseWrapper  responseWrapper = new ResponseWrapper(response);
			String mainFile = getParamRaw(request, "mainfile");
			String out2FileName = "";
			includePage(request, responseWrapper, datasource, mainFile);
			String content;
			if(isNotBlank(getParamRaw(request, "xslt"))){
				String xslttmplt = resolveStylesheet(getParamRaw(request, "xslt"));
				// A UTF-8 XML declaration is prepended to the captured text before it is
				// transformed.
				content = transformXml("<?xml version=\"1.0\" encoding=\"utf-8\"?>"+responseWrapper.getContent(), xslttmplt);
			}else{
				content = responseWrapper.getContent();
			}
			
			// The wrapper is reset only after its content has been copied into content.
			responseWrapper.reset();
			// Whitespace-only output counts as blank.
			if(content.trim().isEmpty()){
				request.setAttribute("outputMode", "0");
				validateSessionAt(request, response, user, datasource,0);
			}
			writeText(out,content );
			
	}

	@Override
	public String getServletInfo() {
		return "About Page for the applcation";
	}

	// Resolves a stylesheet name to its file below res/xslt/
	private String resolveStylesheet(String name) {
		// Both paths are normalized, so a name such as "../x.xsl" resolves outside base and is
		// rejected, while "sub/a.xsl" passes.
		Path base = new File(getRealPath(getServletContext(), "res/xslt/")).getAbsoluteFile().toPath().normalize();
		Path target = base.resolve(name).normalize();
		if (!target.startsWith(base)) {
			throw new IllegalArgumentException("Invalid stylesheet: " + name);
		}
		// The returned path is built from the original name, not from the normalized target.
		return getRealPath(getServletContext(), "res/xslt/" + name);
	}


}
