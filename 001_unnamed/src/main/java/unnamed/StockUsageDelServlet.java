/*
 * Deletes one raw-material usage record named by the ID parameter and adds its quantity back to
 * the stock it came from, inside one transaction. The record is first looked up through
 * SqlBuilder.stockIntakeQuery with the StockIntakeEditLimit setting, and it must be marked
 * editable and, unless the user's uid is 1, belong to the user's location. When the batch has no
 * usages left, its batch row in rawmaterialsused_b is deleted too. The outcome is stored in the
 * session as a message or an error before writeAccountFilter writes the output.
 */
package unnamed;

import lombok.SneakyThrows;
import java.io.PrintWriter;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.annotation.WebServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

@WebServlet(
		name = "RawM_StockUsageDel", 
		urlPatterns = {"/RawM_StockUsageDel", "/RawM_StockUsageDel.jsp", "/RawM_StockUsageDel.php"}
)
public class StockUsageDelServlet extends BaseServlet {

	@Override
	@SneakyThrows
	public void writePage(HttpServletRequest request, HttpServletResponse response, DatabaseConnection con, UserSession session) {
		String error = "";
		getScriptName(request);

		PrintWriter out = response.getWriter();
		setCacheHeaders(request,response);
		writeHeaderLinks(request,response, session, con);
		// outputMode is set to 1 before the stylesheet and the access check on module "128" run.
		request.setAttribute("outputMode", 1);
		writeStylesheet(request,response);
		verifyModuleAccess(request,response,  session, con, "128",true);

		QueryResult rs1 = null;
		try {
			String id = getHtmlParamRaw(request,"ID");
			// the ID is written unquoted into SQL, so only a number is accepted
			long usageId = Long.parseLong(id.trim());
			// the usage record must exist and still be editable
			Map map1 = new HashMap();
			map1.put("StockUsageID", String.valueOf(usageId));
			// A user with uid 1 gets no location filter and can delete records from any location.
			if (session.getUid() != 1){
				map1.put("LocationID", "" + session.getLocationId());
			}
			map1.put("Editable", "1");
			rs1 = con.query("SELECT " + SqlBuilder.stockIntakeQuery(session.getSettingOr0("StockIntakeEditLimit"), map1));
			try {
				// Any failure here, including a missing row or a blank ID, is caught and replaced
				// by one not-found error naming the requested ID.
				rs1.next();
				if (isBlank(rs1.getString("ID"))) {
					throwError("");
				}
			} catch (Exception e) {
				throwError("RawMaterial Usage record:" + id + " not found in your " + session.getOfficeLocationLabel() + "");
			}
			con.begin();
			// BatchID is read before the delete so that the batch can be checked once the row is
			// gone.
			int batchID = rs1.getInt("BatchID");
			
			String sql = "delete from `rawmaterialsused`  "
					+ "  WHERE `ID` =" + usageId + " ";
			con.execute(sql);

			// The used quantity goes back to the source stock; e.g. a usage of 5 from stock 10
			// adds 5 to UnitsInStock of row 10.
			sql = "UPDATE `stocks_rawm` SET "
					+ "`UnitsInStock` = `UnitsInStock` + " + rs1.getString("Qty") + "";
			con.execute(sql + " WHERE `ID` =" + rs1.getString("StockID") + " ");

			// The count runs after the delete, inside the same transaction, so zero means the
			// deleted row was the batch's last.
			QueryResult rs2 = con.query("select count(*) as `data`   from `rawmaterialsused` where `BatchID`=" + batchID + "");
			rs2.next();
			if (rs2.getInt("data") == 0) {
				con.execute("delete  from `rawmaterialsused_b` where `ID_`=" + batchID + "");
			}
			
			if (!con.commitOrRollback()) {
				logSqlError(con.getLastError());
			}

			logActivity(request,session, con, "Deleted RawMaterial Usage with ID:" + id + " StockID:" + rs1.getString("StockID") + " in Batch/Ref:" + rs1.getString("BatchRefNo") + " " + "Qty:" + rs1.getString("Qty") + " Description:" + rs1.getString("Note"));

			session.setMessage("RawMaterial Usage with ID: '"+ id + "'  Successfully Deleted");
			rs2.close();
		} catch (Exception e) {
			printException(e,session);
			session.setError(e.getMessage());
		} finally {
			if (rs1 != null) {
				rs1.close();
			}
		}
		writeAccountFilter(out, session, con, null);
	}

	@Override
	public String getServletInfo() {
		return "Servlet/Page RawM_StockUsageDel";
	}               
}
