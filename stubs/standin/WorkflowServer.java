// Stand-in for the workflow server that NGEjbClient.makeCall and DMSCallBroker.execute reach: answers
// <dbQuery_Input> and <WFCustomBean_Input> calls in this JVM, on one H2 database in memory per EngineName.
// A session is valid when SessionId is a positive whole number; there is no login.
package standin;

import com.garlevel.services.XMLListParser;
import com.garlevel.services.XMLParser;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;

import org.apache.commons.lang.StringEscapeUtils;
import org.json.JSONObject;

public class WorkflowServer {

	public static String answer(String inputXml) {
		XMLParser input = new XMLParser(inputXml);
		boolean validSession = input.getValueOfTag("SessionId").matches("0*[1-9][0-9]*");
		if (inputXml.contains("<WFCustomBean_Input>")) {
			return customBean(input, validSession);
		}
		return validSession ? dbQuery(input) : "<dbQuery_Output><Exception>Invalid session</Exception></dbQuery_Output>";
	}

	private static String customBean(XMLParser input, boolean validSession) {
		String option = input.getValueOfTag("Option");
		String output = "<WFCustomBean_Output><Option>" + option + "</Option><Exception><MainCode>";
		if (!validSession) {
			return output + "11</MainCode><Subject>Invalid session.</Subject></Exception></WFCustomBean_Output>";
		}
		String sql = StringEscapeUtils.unescapeXml(input.getValueOfTag(option.equals("IGSetData") ? "Query" : "QueryString"));
		try (Connection connection = connect(input); PreparedStatement statement = connection.prepareStatement(sql)) {
			StringBuilder data = new StringBuilder();
			if (statement.execute()) {
				ResultSet rs = statement.getResultSet();
				data.append("<DataList Columns=\"").append(rs.getMetaData().getColumnCount()).append("\">");
				while (rs.next()) {
					data.append("<Data>").append(row(rs, option.equals("CustomGetData"))).append("</Data>");
				}
				data.append("</DataList>");
			}
			return output + "0</MainCode></Exception>" + data + "</WFCustomBean_Output>";
		} catch (Exception e) {
			return output + "1</MainCode><Subject>" + escape(e.getMessage()) + "</Subject></Exception></WFCustomBean_Output>";
		}
	}

	private static String dbQuery(XMLParser input) {
		String option = input.getValueOfTag("Option");
		StringBuilder output = new StringBuilder("<dbQuery_Output><Exception>0</Exception><Results>");
		XMLListParser queries = input.createList("Query");
		for (int i = 1; i <= queries.size(); i++) {
			String sql = StringEscapeUtils.unescapeXml(queries.getValueOfTag("QueryString", i));
			output.append("<Result><ResultId>").append(queries.getValueOfTag("Queryid", i)).append("</ResultId>");
			try (Connection connection = connect(input); PreparedStatement statement = connection.prepareStatement(sql)) {
				if (option.equals("serializeobject")) {
					ByteArrayOutputStream bytes = new ByteArrayOutputStream();
					try (ObjectOutputStream out = new ObjectOutputStream(bytes)) {
						out.writeObject(StringEscapeUtils.unescapeXml(queries.getValueOfTag("Object", i)));
					}
					statement.setBytes(1, bytes.toByteArray());
				}
				if (!statement.execute()) {
					output.append("<Error>0</Error><RowCount>").append(statement.getUpdateCount())
							.append("</RowCount><ColCount>0</ColCount>");
				} else {
					ResultSet rs = statement.getResultSet();
					ResultSetMetaData meta = rs.getMetaData();
					StringBuilder rows = new StringBuilder();
					int rowCount = 0;
					if (option.equals("dbQueryWithColumnHeader")) {
						rows.append("<Row>");
						for (int j = 1; j <= meta.getColumnCount(); j++) {
							rows.append(tag("Value" + j, meta.getColumnLabel(j)));
						}
						rows.append("</Row>");
						rowCount++;
					}
					for (; rs.next(); rowCount++) {
						rows.append("<Row>");
						if (option.equals("dbQueryInJSON")) {
							JSONObject row = new JSONObject();
							for (int j = 1; j <= meta.getColumnCount(); j++) {
								row.put(meta.getColumnLabel(j), rs.getString(j));
							}
							rows.append(row);
						} else if (option.equals("deserializeobject")) {
							try (ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(rs.getBytes(1)))) {
								rows.append(tag("Value1", (String) in.readObject()));
							}
						} else {
							rows.append(row(rs, option.equals("dbQueryWithColumn")));
						}
						rows.append("</Row>");
					}
					output.append("<Error>0</Error><RowCount>").append(rowCount).append("</RowCount><ColCount>")
							.append(meta.getColumnCount()).append("</ColCount><Rows>").append(rows).append("</Rows>");
				}
			} catch (Exception e) {
				output.append("<Error>").append(escape(e.getMessage())).append("</Error><RowCount>0</RowCount>");
			}
			output.append("</Result>");
		}
		return output.append("</Results></dbQuery_Output>").toString();
	}

	/** The row's values, each under its column's name or under Value1, Value2, ... */
	private static String row(ResultSet rs, boolean byName) throws SQLException {
		StringBuilder row = new StringBuilder();
		for (int j = 1; j <= rs.getMetaData().getColumnCount(); j++) {
			row.append(tag(byName ? rs.getMetaData().getColumnLabel(j) : "Value" + j, rs.getString(j)));
		}
		return row.toString();
	}

	private static String tag(String name, String value) {
		return "<" + name + ">" + escape(value) + "</" + name + ">";
	}

	private static String escape(String text) {
		return text == null ? "" : text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}

	private static Connection connect(XMLParser input) throws SQLException {
		return DriverManager.getConnection("jdbc:h2:mem:" + input.getValueOfTag("EngineName") + ";DB_CLOSE_DELAY=-1");
	}
}
