package com.garlevel.services;

import ISPack.CPISDocumentTxn;
import ISPack.ISUtil.JPDBRecoverDocData;
import ISPack.ISUtil.JPISException;
import ISPack.ISUtil.JPISIsIndex;

import com.garlevel.dmsapi.DMSCallBroker;
import com.garlevel.omni.wf.util.app.NGEjbClient;
import com.garlevel.omni.wf.util.excp.NGException;
import com.garlevel.omni.wf.util.xml.WFXmlList;
import com.garlevel.omni.wf.util.xml.api.dms.WFXmlResponse;
import com.garlevel.services.NewgenAPIException.InvalidSession;

import java.io.IOException;
import java.security.MessageDigest;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.ArrayList;

import javax.naming.Context;
import javax.naming.InitialContext;
import javax.naming.NamingException;
import javax.sql.DataSource;

import org.apache.commons.lang.StringEscapeUtils;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Builds request XML for the workflow server, sends it through the EJB client or the wrapper, and
 * turns the response XML into lists or JSON. The server settings are static, so every caller
 * shares them.
 */
public class ExecuteNgAPI {


	private static String serverIp;

	private static String serverPort;

	private static String wrapperPort;

	private static String serverName;

	private static ExecuteNgAPI objAPI = null;

	/**
	 * Instantiates a new newgen object.
	 */
	private ExecuteNgAPI() {
	}

	/**
	 * Gets the single instance of Newgen.
	 * 
	 * @param serverIp
	 *            the server ip
	 * @param serverPort
	 *            the server port
	 * @param wrapperPort
	 *            the wrapper port
	 * @param serverName
	 *            the server name
	 * @return single instance of Newgen
	 */
	public static ExecuteNgAPI getNgAPIInstance(String serverIp, String serverPort, String wrapperPort, String serverName) {
		// Only the first call stores the server settings. Later calls return the same instance and
		// ignore their arguments, so settings cannot be changed after the first call.
		if (objAPI == null) {
			ExecuteNgAPI.serverIp = serverIp;
			ExecuteNgAPI.serverPort = serverPort;
			ExecuteNgAPI.wrapperPort = wrapperPort;
			ExecuteNgAPI.serverName = serverName;
			objAPI = new ExecuteNgAPI();
		}

		return objAPI;
	}
	public String executeXmlUsingJboss(StringBuffer inputXml) throws NGException, Exception{
		return NGEjbClient.getSharedInstance().makeCall(serverIp, serverPort, serverName, inputXml.toString());
	}
	/**
	 * Execute xml using wrapper.
	 * 
	 * @param inputXml
	 *            the input xml
	 * @return the string
	 * @throws IOException
	 *             Signals that an I/O exception has occurred.
	 */
	public String executeXmlUsingWrapper(StringBuffer inputXml) throws IOException {
		// wrapperPort is parsed on every call, so a non-numeric value fails here with
		// NumberFormatException rather than at construction.
		return DMSCallBroker.execute(inputXml.toString(), serverIp, Integer.parseInt(wrapperPort), 0);
	}
	public String executeXml(StringBuffer inputXml) throws NGException, Exception{
		return NGEjbClient.getSharedInstance().makeCall(serverIp, serverPort, serverName, inputXml.toString());
	}
	/**
	 * Adds the document to sms.
	 * 
	 * @param cabinetName
	 *            the cabinet name
	 * @param volumeId
	 *            the volume id
	 * @param documentPath
	 *            the document path
	 * @return the int
	 * @throws JPISException
	 *             the jPIS exception
	 */
	public int addDocumentToSms(String cabinetName, String volumeId, String documentPath) throws JPISException {
		JPDBRecoverDocData docDBData = new JPDBRecoverDocData();
		JPISIsIndex isIndex = new JPISIsIndex();
		// The port goes through a narrowing cast to short, so values above 32767 wrap; for
		// example, 40000 becomes -25536. volumeId must parse as a short. The document index is
		// read back from isIndex, which this call fills.
		CPISDocumentTxn.AddDocument_MT(null, serverIp, (short) Integer.parseInt(serverPort), cabinetName,
				Short.parseShort(volumeId), documentPath, docDBData, "", isIndex);
		return isIndex.m_nDocIndex;
	}
	
	private Connection getDBConnectionFromPool(String dataSourceName) throws NamingException, SQLException {
		
		Context initContext = new InitialContext();
		// The caller owns the returned pooled connection and must release it, for example with
		// closeDBConnection.
		Context envContext = (Context)initContext.lookup("java:/comp/env"); 
		DataSource ds = (DataSource)envContext.lookup("jdbc/herofc"); 
		return ds.getConnection();
	}
	
	private void closeDBConnection(Connection conn) throws SQLException {
		// Accepts null so it can run in a finally block even when the lookup failed.
		if (conn != null ) {	
			conn.close();
		}
	}
	/**
	 * IG get data.
	 * 
	 * @param engineName
	 *            the engine name
	 * @param sessionId
	 *            the session id
	 * @param query
	 *            the query
	 * @param columnXml
	 *            the column xml
	 * @return the array list
	 * @throws NGException
	 *             the nG exception
	 * @throws InvalidSession
	 *             the invalid session
	 * @throws Exception
	 *             the exception
	 */
	public ArrayList<ArrayList<String>> igGetData(String engineName, String sessionId, String query, String columnXml)
			throws NGException, InvalidSession, Exception {
		return parseIGGetDataOutput(executeIGGetDataXml(engineName, sessionId, query, columnXml));
	}

	/**
	 * IG get data for first column.
	 * 
	 * @param engineName
	 *            the engine name
	 * @param sessionId
	 *            the session id
	 * @param query
	 *            the query
	 * @param columnXml
	 *            the column xml
	 * @return the array list
	 * @throws NGException
	 *             the nG exception
	 * @throws InvalidSession
	 *             the invalid session
	 * @throws Exception
	 *             the exception
	 */
	public ArrayList<String> igGetDataForFirstColumn(String engineName, String sessionId, String query, String columnXml)
			throws NGException, InvalidSession, Exception {
		return parseIGGetForFirstColumn(executeIGGetDataXml(engineName, sessionId, query, columnXml));
	}

	/**
	 * Custom get data.
	 * 
	 * @param engineName
	 *            the engine name
	 * @param sessionId
	 *            the session id
	 * @param query
	 *            the query
	 * @param columnXml
	 *            the column xml
	 * @return the array list
	 * @throws NGException
	 *             the nG exception
	 * @throws InvalidSession
	 *             the invalid session
	 * @throws Exception
	 *             the exception
	 */
	public ArrayList<String> customGetData(String engineName, String sessionId, String query, String columnXml)
			throws NGException, InvalidSession, Exception {

		return parseCustomGetDataOutput(executeCustomGetDataXml(engineName, sessionId, query, columnXml));
	}

	/**
	 * IG set data.
	 * 
	 * @param engineName
	 *            the engine name
	 * @param sessionId
	 *            the session id
	 * @param query
	 *            the query
	 * @param columnXml
	 *            the column xml
	 * @throws NGException
	 *             the nG exception
	 * @throws InvalidSession
	 *             the invalid session
	 * @throws Exception
	 *             the exception
	 */
	public void igSetData(String engineName, String sessionId, String query, String columnXml)
			throws NGException, InvalidSession, Exception {
		executeIGSetDataXml(engineName, sessionId, query, columnXml);
	}

	/**
	 * Gets the data.
	 * 
	 * @param engineName
	 *            the engine name
	 * @param sessionId
	 *            the session id
	 * @param query
	 *            the query
	 * @return the data
	 * @throws NGException
	 *             the nG exception
	 * @throws InvalidSession
	 *             the invalid session
	 * @throws Exception
	 *             the exception
	 */
	public ArrayList<ArrayList<String>> getData(String engineName, String sessionId, String query)
			throws NGException, InvalidSession, Exception {
		// The query id "1" must equal the Queryid hard-coded by the three-argument executeXml,
		// because the parser only reads the result with that id.
		return getArrayListForXml("1", executeXml(engineName, sessionId, query));
	}

	public ArrayList<ArrayList<String>> getData(String engineName, String sessionId, String query, int queryId)
			throws NGException, InvalidSession, Exception {
		// The same queryId is written into the request and matched against ResultId, so both sides
		// must use the same value.
		return getArrayListForXml(String.valueOf(queryId), executeXml(engineName, sessionId, query, queryId));
	}

	public ArrayList<ArrayList<String>> getDataWithColumnHeader(String engineName, String sessionId, String query)
			throws NGException, InvalidSession, Exception {
		return getArrayListForXml("1", executeXml(engineName, sessionId, query, "dbQueryWithColumnHeader"));
	}

	public ArrayList<ArrayList<String>> getDataWithColumnHeader(String engineName, String sessionId, String query,
			int queryId) throws NGException, InvalidSession, Exception {
		return getArrayListForXml(String.valueOf(queryId),
				executeXml(engineName, sessionId, query, "dbQueryWithColumnHeader", queryId));
	}

	/**
	 * Gets the data in json.
	 * 
	 * @param engineName
	 *            the engine name
	 * @param sessionId
	 *            the session id
	 * @param query
	 *            the query
	 * @return the data in json
	 * @throws NGException
	 *             the nG exception
	 * @throws InvalidSession
	 *             the invalid session
	 * @throws Exception
	 *             the exception
	 */
	public ArrayList<String> getDataInJSON(String engineName, String sessionId, String query) throws NGException, InvalidSession, Exception {
		return getDataInJSON("1",executeXml(engineName, sessionId, query, "dbQueryInJSON"));
	}
	public ArrayList<String> getDataInJSON(String engineName, String sessionId, String query, int queryId) throws NGException, InvalidSession, Exception{
		return getDataInJSON(String.valueOf(queryId),executeXml(engineName, sessionId, query, "dbQueryInJSON", queryId));
	}

	/**
	 * Gets the data for first column.
	 * 
	 * @param engineName
	 *            the engine name
	 * @param sessionId
	 *            the session id
	 * @param query
	 *            the query
	 * @return the data for first column
	 * @throws NGException
	 *             the nG exception
	 * @throws InvalidSession
	 *             the invalid session
	 * @throws Exception
	 *             the exception
	 */
	public ArrayList<String> getDataForFirstColumn(String engineName, String sessionId, String query) 
			throws NGException, InvalidSession, Exception {
		return getArrayListForFirstColumn("1", executeXml(engineName, sessionId, query));
	}

	public ArrayList<String> getDataForFirstColumn(String engineName, String sessionId, String query, int queryId) 
			throws NGException, InvalidSession, Exception {
		return getArrayListForFirstColumn(String.valueOf(queryId), executeXml(engineName, sessionId, query, queryId));
	}

	public ArrayList<String> getDataWithColumnNames(String engineName, String sessionId, String query) 
			throws NGException, InvalidSession, Exception {
		return getXmlWithColumn("1", executeXml(engineName, sessionId, query, "dbQueryWithColumn"));
	}
	
	public ArrayList<String> getDataWithColumnNames(String engineName, String sessionId, String query, int queryId) 
			throws NGException, InvalidSession, Exception {
		return getXmlWithColumn(String.valueOf(queryId), executeXml(engineName, sessionId, query, "dbQueryWithColumn", queryId));
	}
	
	public int updateStringObjectInDb(String engineName, String sessionId, String queryXml, String queryId)
			throws NGException, InvalidSession, Exception {
		// queryXml supplies complete Query elements, and queryId must equal the Queryid inside
		// them for a row count to come back.
		return getOutputForXml(queryId, executeXml(engineName, sessionId, "serializeobject", queryXml, queryId));
	}
	
	public ArrayList<String> getStringObjectFromDb(String engineName, String sessionId, String query)
			throws NGException, InvalidSession, Exception {
		return getArrayListForFirstColumn("1", executeXml(engineName, sessionId, query, "deserializeobject"));
	}
	
	public ArrayList<String> getStringObjectFromDb(String engineName, String sessionId, String query, int queryId)
			throws NGException, InvalidSession, Exception {
		return getArrayListForFirstColumn(String.valueOf(queryId), executeXml(engineName, sessionId, query, "deserializeobject", queryId));
	}

	public int setData(String engineName, String sessionId, String query) 
			throws NGException, InvalidSession, Exception {
		return getOutputForXml("1", executeXml(engineName, sessionId, query));
	}

	public String executeXml(String engineName, String sessionId, String query) throws NGException, Exception {
		StringBuffer sb = new StringBuffer();
		// engineName, sessionId and query are concatenated without escaping, so any XML-special
		// characters in them must be escaped beforehand.
		sb.append("<dbQuery_Input>" + "<Option>" + "dbQuery" + "</Option>" + "<EngineName>" + engineName
				+ "</EngineName>" + "<SessionId>" + sessionId + "</SessionId>" + "<Queries>" + "<Query>"
				+ "<Queryid>1</Queryid>" + "<QueryString>" + query + "</QueryString>" + "</Query>" + "</Queries>"
				+ "</dbQuery_Input>");
		return executeXmlUsingJboss(sb);
	}

	public String executeXml(String engineName, String sessionId, String query, int queryId) throws NGException,
			Exception {
		StringBuffer sb = new StringBuffer();
		sb.append("<dbQuery_Input>" + "<Option>" + "dbQuery" + "</Option>" + "<EngineName>" + engineName
				+ "</EngineName>" + "<SessionId>" + sessionId + "</SessionId>" + "<Queries>" + "<Query>"
				+ "<Queryid>" + String.valueOf(queryId) + "</Queryid>" + "<QueryString>" + query + "</QueryString>"
				+ "</Query>" + "</Queries>" + "</dbQuery_Input>");
		return executeXmlUsingJboss(sb);
	}
	
	public String executeXml(String engineName, String sessionId, String query, String option) throws NGException,
			Exception {
		StringBuffer sb = new StringBuffer();
		sb.append("<dbQuery_Input>" + "<Option>" + option + "</Option>" + "<EngineName>" + engineName
				+ "</EngineName>" + "<SessionId>" + sessionId + "</SessionId>" + "<Queries>" + "<Query>"
				+ "<Queryid>1</Queryid>" + "<QueryString>" + query + "</QueryString>" + "</Query>" + "</Queries>"
				+ "</dbQuery_Input>");
		return executeXmlUsingJboss(sb);
	}
	
	public String executeXml(String engineName, String sessionId, String query, String option, int queryId) throws NGException,
			Exception {
		StringBuffer sb = new StringBuffer();
		sb.append("<dbQuery_Input>" + "<Option>" + option + "</Option>" + "<EngineName>" + engineName
				+ "</EngineName>" + "<SessionId>" + sessionId + "</SessionId>" + "<Queries>" + "<Query>"
				+ "<Queryid>" + String.valueOf(queryId) + "</Queryid>" + "<QueryString>" + query + "</QueryString>"
				+ "</Query>" + "</Queries>" + "</dbQuery_Input>");
		return executeXmlUsingJboss(sb);
	}
	
	/**
	 * The caller supplies the whole contents of Queries, which allows several queries in one
	 * request.
	 */
	public String executeXml(String engineName, String sessionId, String option, String queryXml, String queryId) throws NGException, Exception {
		StringBuffer sb = new StringBuffer();
		sb.append("<dbQuery_Input>" + "<Option>" + option + "</Option>" + "<EngineName>" + engineName + "</EngineName>"
				+ "<SessionId>" + sessionId + "</SessionId>" + "<Queries>" + queryXml + "</Queries>" + "</dbQuery_Input>");
		return executeXmlUsingJboss(sb);
	}

	private int getOutputForXml(String queryId, String outputXml) 
			throws InvalidSession, Exception {
		// Stays -1 when no result carries queryId or the matching result reported an error. If
		// several results match, the last successful one wins.
		int count = -1;
		WFXmlResponse wfxmlresponse = new WFXmlResponse(outputXml);

		// "0" in Exception means success. "Invalid session", in any case, maps to InvalidSession,
		// and any other text becomes the message of a plain Exception.
		if (wfxmlresponse.getVal("Exception").equalsIgnoreCase("0")) {
			WFXmlList wfxmllist = wfxmlresponse.createList("Results", "Result");

			for (; wfxmllist.hasMoreElements(true); wfxmllist.skip(true)) {
				if (wfxmllist.getVal("ResultId").equalsIgnoreCase(queryId)) {
					if (wfxmllist.getVal("Error").equalsIgnoreCase("0")) {
						count = Integer.parseInt(wfxmllist.getVal("RowCount"));
					}
				}
			}

			return count;
		} else if (wfxmlresponse.getVal("Exception").equalsIgnoreCase("Invalid session")) {
			throw new InvalidSession("Invalid Session");
		} else {
			throw new Exception(wfxmlresponse.getVal("Exception"));
		}

	}

	private ArrayList<String> getXmlWithColumn(String queryId, String outputXml)
			throws InvalidSession, Exception {
		ArrayList<String> toReturn = new ArrayList<String>();
		WFXmlResponse wfxmlresponse = new WFXmlResponse(outputXml);

		if (wfxmlresponse.getVal("Exception").equalsIgnoreCase("0")) {
			WFXmlList wfxmllist = wfxmlresponse.createList("Results", "Result");

			for (; wfxmllist.hasMoreElements(true); wfxmllist.skip(true)) {
				// Every result must belong to the requested query and be error-free
				if (!wfxmllist.getVal("ResultId").equalsIgnoreCase(queryId)
						|| !wfxmllist.getVal("Error").equalsIgnoreCase("0")) {
					throw new Exception(wfxmlresponse.getVal("Error"));
				}
				// The Rows fragment has no single root, so it is wrapped in <Rows> before parsing.
				if (Integer.parseInt(wfxmllist.getVal("RowCount")) > 0) {
					WFXmlResponse rowsResponse = new WFXmlResponse("<Rows>" + wfxmllist.getVal("Rows")
							+ "</Rows>");
					if (wfxmllist.getVal("Error").equalsIgnoreCase("0")) {
						
						WFXmlList rowList = rowsResponse.createList("Rows", "Row");

						for (; rowList.hasMoreElements(true); rowList.skip(true)) {
							// Rows are returned as raw XML wrapped in <Data>, not unescaped.
							toReturn.add("<Data>" + rowList.getVal("Row") + "</Data>");
						}
					}
				}
			}

			return toReturn;
		} else if (wfxmlresponse.getVal("Exception").equalsIgnoreCase("Invalid session")) {
			throw new InvalidSession("Invalid Session");
		} else {
			throw new Exception(wfxmlresponse.getVal("Exception"));
		}
	}
	
	private ArrayList<String> getDataInJSON(String queryId, String outputXml)
			throws InvalidSession, Exception {
		ArrayList<String> toReturn = new ArrayList<String>();
		WFXmlResponse wfxmlresponse = new WFXmlResponse(outputXml);

		if (wfxmlresponse.getVal("Exception").equalsIgnoreCase("0")) {
			WFXmlList wfxmllist = wfxmlresponse.createList("Results", "Result");

			for (; wfxmllist.hasMoreElements(true); wfxmllist.skip(true)) {
				// Every result must belong to the requested query and be error-free
				if (!wfxmllist.getVal("ResultId").equalsIgnoreCase(queryId)
						|| !wfxmllist.getVal("Error").equalsIgnoreCase("0")) {
					throw new Exception(wfxmlresponse.getVal("Error"));
				}
				if (Integer.parseInt(wfxmllist.getVal("RowCount")) > 0) {
					WFXmlResponse rowsResponse = new WFXmlResponse("<Rows>" + wfxmllist.getVal("Rows")
							+ "</Rows>");
					if (wfxmllist.getVal("Error").equalsIgnoreCase("0")) {
						
						WFXmlList rowList = rowsResponse.createList("Rows", "Row");

						for (; rowList.hasMoreElements(true); rowList.skip(true)) {
							// Each row's text is returned as sent by the server, without
							// unescaping.
							toReturn.add(rowList.getVal("Row"));
						}
					}
				}
			}

			return toReturn;
		} else if (wfxmlresponse.getVal("Exception").equalsIgnoreCase("Invalid session")) {
			throw new InvalidSession("Invalid Session");
		} else {
			throw new Exception(wfxmlresponse.getVal("Exception"));
		}
	}

	/**
	 * Gets the array list for xml.
	 * 
	 * @param queryId
	 *            the query id
	 * @param outputXml
	 *            the output xml
	 * @return the array list for xml
	 * @throws InvalidSession
	 *             the invalid session
	 * @throws Exception
	 *             the exception
	 */
	public ArrayList<ArrayList<String>> getArrayListForXml(String queryId, String outputXml) 
			throws InvalidSession, Exception {
		// Returns null, not an empty list, when no result matches queryId or the matching result
		// has zero rows.
		ArrayList toReturn = null;
		WFXmlResponse wfxmlresponse = new WFXmlResponse(outputXml);

		if (wfxmlresponse.getVal("Exception").equalsIgnoreCase("0")) {
			WFXmlList wfxmllist = wfxmlresponse.createList("Results", "Result");

			for (; wfxmllist.hasMoreElements(true); wfxmllist.skip(true)) {
				if (wfxmllist.getVal("ResultId").equalsIgnoreCase(queryId)) {
					if (wfxmllist.getVal("Error").equalsIgnoreCase("0")) {
						if (Integer.parseInt(wfxmllist.getVal("RowCount")) > 0) {
							WFXmlResponse rowsResponse = new WFXmlResponse("<Rows>" + wfxmllist.getVal("Rows")
									+ "</Rows>");
							toReturn = new ArrayList();
							WFXmlList rowList = rowsResponse.createList("Rows", "Row");

							for (; rowList.hasMoreElements(true); rowList.skip(true)) {
								ArrayList tempArr = new ArrayList();

								// Columns are read as Value1..ValueN, 1-based, with N taken from
								// the result's ColCount.
								for (int i = 1; i <= Integer.parseInt(wfxmllist.getVal("ColCount")); i++) {
									tempArr.add(StringEscapeUtils.unescapeXml(rowList.getVal("Value" + i)));
								}

								toReturn.add(tempArr);
							}
						}

						// Returns at the first result whose ResultId matches, so later results
						// with the same id are ignored.
						return toReturn;
					}
					// A matching result with a non-zero Error aborts the whole call with an
					// exception.
					throw new Exception(wfxmlresponse.getVal("Error"));
				}

			}

			return toReturn;
		} else if (wfxmlresponse.getVal("Exception").equalsIgnoreCase("Invalid session")) {
			throw new InvalidSession("Invalid Session");
		} else {
			throw new Exception(wfxmlresponse.getVal("Exception"));
		}
	}

	/**
	 * Gets the array list for first column.
	 * 
	 * @param queryId
	 *            the query id
	 * @param outputXml
	 *            the output xml
	 * @return the array list for first column
	 * @throws InvalidSession
	 *             the invalid session
	 * @throws Exception
	 *             the exception
	 */
	public ArrayList<String> getArrayListForFirstColumn(String queryId, String outputXml) 
			throws InvalidSession, Exception {
		// Returns null when no result matches or no rows came back. Only Value1 of each row is
		// kept.
		ArrayList toReturn = null;
		WFXmlResponse wfxmlresponse = new WFXmlResponse(outputXml);

		if (wfxmlresponse.getVal("Exception").equalsIgnoreCase("0")) {
			WFXmlList wfxmllist = wfxmlresponse.createList("Results", "Result");

			for (; wfxmllist.hasMoreElements(true); wfxmllist.skip(true)) {
				if (wfxmllist.getVal("ResultId").equalsIgnoreCase(queryId)) {
					if (wfxmllist.getVal("Error").equalsIgnoreCase("0")) {
						if (Integer.parseInt(wfxmllist.getVal("RowCount")) > 0) {
							WFXmlResponse rowsResponse = new WFXmlResponse("<Rows>" + wfxmllist.getVal("Rows")
									+ "</Rows>");
							toReturn = new ArrayList();
							WFXmlList rowList = rowsResponse.createList("Rows", "Row");

							for (; rowList.hasMoreElements(true); rowList.skip(true)) {
								toReturn.add(StringEscapeUtils.unescapeXml(rowList.getVal("Value1")));
							}
						}

						return toReturn;
					}
					throw new Exception(wfxmlresponse.getVal("Error"));
				}

			}

			return toReturn;
		} else if (wfxmlresponse.getVal("Exception").equalsIgnoreCase("Invalid session")) {
			throw new InvalidSession("Invalid Session");
		} else {
			throw new Exception(wfxmlresponse.getVal("Exception"));
		}
	}

	/**
	 * Gets the json object from xml.
	 * 
	 * @param queryId
	 *            the query id
	 * @param outputXml
	 *            the output xml
	 * @return the json object from xml
	 * @throws InvalidSession
	 *             the invalid session
	 * @throws Exception
	 *             the exception
	 */
	public static JSONObject getJsonObjectFromXml(String queryId, String outputXml) 
			throws InvalidSession, Exception {
		// Never throws for server-side errors. Success gives {"data":[{"Value1":..,"Value2":..}]},
		// while an error gives {"data":{"Exception":"..."}}, so callers must check whether "data"
		// is an array or an object.
		JSONObject dataObject = new JSONObject();
		JSONArray rowArray = new JSONArray();
		WFXmlResponse wfxmlresponse = new WFXmlResponse(outputXml);

		if (wfxmlresponse.getVal("Exception").equalsIgnoreCase("0")) {
			WFXmlList wfxmllist = wfxmlresponse.createList("Results", "Result");
			for (; wfxmllist.hasMoreElements(true); wfxmllist.skip(true)) {
				if (wfxmllist.getVal("ResultId").equalsIgnoreCase(queryId)) {
					if (wfxmllist.getVal("Error").equalsIgnoreCase("0")) {
						if (Integer.parseInt(wfxmllist.getVal("RowCount")) > 0) {

							WFXmlResponse rowsResponse = new WFXmlResponse("<Rows>" + wfxmllist.getVal("Rows")
									+ "</Rows>");
							rowArray = new JSONArray();
							WFXmlList rowList = rowsResponse.createList("Rows", "Row");

							for (; rowList.hasMoreElements(true); rowList.skip(true)) {
								JSONObject rowObject = new JSONObject();
								for (int i = 1; i <= Integer.parseInt(wfxmllist.getVal("ColCount")); i++) {
									rowObject.put("Value" + i,
											StringEscapeUtils.unescapeXml(rowList.getVal("Value" + i)));
								}
								rowArray.put(rowObject);
							}
						}
						dataObject.put("data", rowArray);
						return dataObject;
					} else {
						JSONObject rowObject = new JSONObject();
						rowObject.put("Exception", wfxmlresponse.getVal("Error"));
						dataObject.put("data", rowObject);
						return dataObject;
					}
				}

			}
			// When no result carries queryId, "data" is an empty array.
			dataObject.put("data", rowArray);
			return dataObject;
		} else if (wfxmlresponse.getVal("Exception").equalsIgnoreCase("Invalid session")) {
			JSONObject rowObject = new JSONObject();
			rowObject.put("Exception", "Invalid Session");
			dataObject.put("data", rowObject);
			return dataObject;
		} else {
			JSONObject rowObject = new JSONObject();
			rowObject.put("Exception", wfxmlresponse.getVal("Exception"));
			dataObject.put("data", rowObject);
			return dataObject;
		}
	}

	private String executeIGGetDataXml(String engineName, String sessionId, String query, String columnXml)
			throws Exception {
		StringBuffer sb = new StringBuffer();
		// The CS attribute carries calculateCheckSum of the query and the numeric session id.
		sb.append("<?xml version=\"1.0\"?>" + "<WFCustomBean_Input>" + "<Option>" + "IGGetData" + "</Option>"
				+ "<EngineName>" + engineName + "</EngineName>" + "<SessionId>" + sessionId + "</SessionId>"
				+ "<QueryString  CS=\"" + calculateCheckSum(StringEscapeUtils.unescapeXml(query),Integer.parseInt(sessionId))
				+ "\">" + query + "</QueryString>" + "<Condition>" + columnXml + "</Condition>"
				+ "</WFCustomBean_Input>");
		return executeXmlUsingJboss(sb);
	}

	/**
	 * Execute custom get data xml.
	 * 
	 * @param engineName
	 *            the engine name
	 * @param sessionId
	 *            the session id
	 * @param query
	 *            the query
	 * @param columnXml
	 *            the column xml
	 * @return the string
	 * @throws Exception
	 *             the exception
	 */
	private String executeCustomGetDataXml(String engineName, String sessionId, String query, String columnXml)
			throws Exception {
		StringBuffer sb = new StringBuffer();
		sb.append("<?xml version=\"1.0\"?>" + "<WFCustomBean_Input>" + "<Option>" + "CustomGetData" + "</Option>"
		
				+ "<EngineName>" + engineName + "</EngineName>" + "<SessionId>" + sessionId + "</SessionId>"
				+ "<QueryString  CS=\"" + calculateCheckSum(query, Integer.parseInt(sessionId)) + "\">" + query + "</QueryString>"
				+ "<Condition>" + columnXml + "</Condition>" + "</WFCustomBean_Input>");
		return executeXmlUsingJboss(sb);
	}

	/**
	 * Execute IG set data xml.
	 * 
	 * @param engineName
	 *            the engine name
	 * @param sessionId
	 *            the session id
	 * @param query
	 *            the query
	 * @param columnXml
	 *            the column xml
	 * @return the string
	 * @throws Exception
	 *             the exception
	 */
	private String executeIGSetDataXml(String engineName, String sessionId, String query, String columnXml)
			throws Exception {
		StringBuffer sb = new StringBuffer();
		sb.append("<?xml version=\"1.0\"?>" + "<WFCustomBean_Input>" + "<Option>" + "IGSetData" + "</Option>"
				+ "<EngineName>" + engineName + "</EngineName>" + "<SessionId>" + sessionId + "</SessionId>"
				+ "<Query  CS=\"" + calculateCheckSum(query, Integer.parseInt(sessionId)) + "\">" + query + "</Query>" + "<Condition>"
				+ columnXml + "</Condition>" + "</WFCustomBean_Input>");
		return executeXmlUsingJboss(sb);
	}		
			
	/**
	 * Calculate check sum.
	 * 
	 * @param pInput
	 *            the input
	 * @param pSessionId
	 *            the session id
	 * @return the int
	 */
	private int calculateCheckSum(String pInput, int pSessionId) {
		// Sums the 16 MD5 digest bytes as unsigned values, so the result lies between 0 and 4080;
		// a byte of -1 counts as 255. Any failure, including a null input, prints the stack trace
		// and returns 0.
		int decValue = 0;
		try {
			MessageDigest md = MessageDigest.getInstance("MD5");
			// Java's "UTF-16" encoding writes a byte-order mark before each string, so the hash
			// covers two marks: one before the query and one before the session id digits.
			md.update(pInput.getBytes("UTF-16"));
			md.update(String.valueOf(pSessionId).getBytes("UTF-16"));
			byte[] digest = md.digest();
			for (int i = 0; i < digest.length; i++) {
				if (digest[i] >= 0) {
					decValue = decValue + digest[i];
				} else {
					decValue = decValue + (256 + digest[i]);
				}
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return decValue;
	}	
	
	/**
	 * MainCode "0" means success, and the column count comes from the Columns attribute of
	 * DataList. A success with no Data elements yields an empty list, not null.
	 */
	public ArrayList<ArrayList<String>> parseIGGetDataOutput(String outputXml) throws InvalidSession, Exception {
        ArrayList toReturn = null;
		XMLParser parser = new XMLParser(outputXml);

        if (parser.getValueOfTag("MainCode").equalsIgnoreCase("0")) {
            int columnCount = Integer.parseInt(parser.getValueOfAttribute("DataList", "Columns"));
            int i = 1;
            // i is the 1-based position of the current Data element and advances with
            // listParser.next().
            XMLListParser listParser = parser.createList("Data");
            toReturn = new ArrayList();

            while (listParser.hasMoreElements()) {
                ArrayList tempArr = new ArrayList();

                for (int j = 1; j <= columnCount; j++) {
                    tempArr.add(StringEscapeUtils.unescapeXml(listParser.getValueOfTag("Value" + j, i)));
                }

                toReturn.add(tempArr);
                listParser.next();
                i++;
                listParser.size();
            }

        } else {
            // This response reports an expired session as "Invalid session." with a trailing
            // period, unlike the dbQuery responses.
            if (parser.getValueOfTag("Subject").equalsIgnoreCase("Invalid session.")) {
                throw new InvalidSession("Invalid Session");
            }
            throw new Exception(parser.getValueOfTag("Subject"));
        }
        return toReturn;
    }

	public ArrayList<String> parseIGGetForFirstColumn(String outputXml) throws InvalidSession, Exception {
        ArrayList toReturn = null;
        XMLParser parser = new XMLParser(outputXml);

        if (parser.getValueOfTag("MainCode").equalsIgnoreCase("0")) {
            int i = 1;
            XMLListParser listParser = parser.createList("Data");
            toReturn = new ArrayList();

            while (listParser.hasMoreElements()) {
                toReturn.add(StringEscapeUtils.unescapeXml(listParser.getValueOfTag("Value1", i)));
                listParser.next();
                i++;
                listParser.size();
            }

        } else {
            if (parser.getValueOfTag("Subject").equalsIgnoreCase("Invalid session.")) {
                throw new InvalidSession("Invalid Session");
            }
            throw new Exception(parser.getValueOfTag("Subject"));
        }
        return toReturn;
    }
	 public ArrayList<String> parseCustomGetDataOutput(String outputXml) throws InvalidSession, Exception {
	        ArrayList<String> toReturn = null;
	        // Removes every whitespace-preceded Columns="digits" attribute anywhere in the
	        // response before WFXmlResponse parses it, including any such text inside data values.
	        outputXml = outputXml.replaceAll("\\sColumns=\"[0-9]+\"", "");
	        WFXmlResponse wfXmlResponse = new WFXmlResponse(outputXml);

	        if (wfXmlResponse.getVal("MainCode").equalsIgnoreCase("0")) {
				toReturn = new ArrayList<String>();
				WFXmlList wfXmlList = wfXmlResponse.createList("DataList", "Data");
				while(wfXmlList.hasMoreElements(true)){
					// Each Data element's inner markup is rewrapped and returned raw, not
					// unescaped.
					toReturn.add("<Data>" + wfXmlList.getVal("Data") + "</Data>");
					wfXmlList.skip(true);
				}
			}else{
		    	if (wfXmlResponse.getVal("Subject").equalsIgnoreCase("Invalid session.")) {
	                throw new InvalidSession("Invalid Session");
	            }
	            throw new Exception(wfXmlResponse.getVal("Subject"));
			}
	        return toReturn;
	    }
}
