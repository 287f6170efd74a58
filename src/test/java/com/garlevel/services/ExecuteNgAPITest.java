/*
 * Checks the query, update, raw-XML and document calls of ExecuteNgAPI against one server address.
 * Most tests first create their own database name with engine, which holds the same two rows, so
 * no test sees another's data. Each reading call is checked for row lists, JSON objects or Data
 * XML, and its overload with a trailing int (7) is expected to give the same result. Failures are
 * checked in three forms: thrown InvalidSession, exceptions whose message carries the database's
 * text, and -1 counts.
 */
package com.garlevel.services;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import ISPack.ISUtil.JPISException;

import com.garlevel.services.NewgenAPIException.InvalidSession;

import java.io.File;
import java.nio.file.Files;

import org.json.JSONObject;
import org.junit.Test;

public class ExecuteNgAPITest {

	/**
	 * ORDER BY ID fixes the row order, so list assertions can compare rows position by position.
	 */
	private static final String QUERY = "SELECT ID, NAME FROM T ORDER BY ID";

	/**
	 * JUnit 4 builds a new test object for each test method, so this field is set again before
	 * every test.
	 */
	private final ExecuteNgAPI api = ExecuteNgAPI.getNgAPIInstance("localhost", "3333", "3333", "server");

	/** A database of its own for a test, holding table T with rows (1, a) and (2, b). */
	private String engine(String name) throws Exception {
		// Each test passes a name no other test uses, so T starts empty here and ends up holding
		// just the two rows the assertions expect.
		api.setData(name, "1", "CREATE TABLE T (ID INT, NAME VARCHAR(20))");
		api.setData(name, "1", "INSERT INTO T VALUES (1, 'a'), (2, 'b')");
		return name;
	}

	/**
	 * Builds a dbQuery_Input request by hand, with session 1 and one query with Queryid 1, for the
	 * calls that take a whole XML request. The query is pasted in unescaped, so it must hold no <
	 * or &.
	 */
	private StringBuffer dbQuery(String engine, String query) {
		return new StringBuffer("<dbQuery_Input><Option>dbQuery</Option><EngineName>" + engine
				+ "</EngineName><SessionId>1</SessionId><Queries><Query><Queryid>1</Queryid><QueryString>" + query
				+ "</QueryString></Query></Queries></dbQuery_Input>");
	}

	@Test
	public void getDataGivesRows() throws Exception {
		String e = engine("rows");
		assertEquals(asList(asList("1", "a"), asList("2", "b")), api.getData(e, "1", QUERY));
		// The overload with a trailing int is expected to give the same rows as the one without.
		assertEquals(asList(asList("1", "a"), asList("2", "b")), api.getData(e, "1", QUERY, 7));
	}

	@Test
	public void getDataWithColumnHeaderGivesNamesFirst() throws Exception {
		String e = engine("header");
		assertEquals(asList(asList("ID", "NAME"), asList("1", "a"), asList("2", "b")),
				api.getDataWithColumnHeader(e, "1", QUERY));
		// Three entries: the header row plus the two data rows.
		assertEquals(3, api.getDataWithColumnHeader(e, "1", QUERY, 7).size());
	}

	@Test
	public void getDataForFirstColumnGivesFirstColumn() throws Exception {
		String e = engine("first");
		assertEquals(asList("1", "2"), api.getDataForFirstColumn(e, "1", QUERY));
		assertEquals(asList("1", "2"), api.getDataForFirstColumn(e, "1", QUERY, 7));
	}

	@Test
	public void getDataInJSONGivesAnObjectPerRow() throws Exception {
		String e = engine("json");
		// get(1) is the second row, (2, b); similar compares keys and values without regard to key
		// order.
		assertTrue(new JSONObject("{\"ID\":\"2\",\"NAME\":\"b\"}").similar(new JSONObject(api.getDataInJSON(e, "1", QUERY).get(1))));
		assertEquals(2, api.getDataInJSON(e, "1", QUERY, 7).size());
	}

	@Test
	public void getDataWithColumnNamesGivesDataXml() throws Exception {
		String e = engine("names");
		// Here each value sits under its column's name, wrapped in one Data element per row.
		assertEquals(asList("<Data><ID>1</ID><NAME>a</NAME></Data>", "<Data><ID>2</ID><NAME>b</NAME></Data>"),
				api.getDataWithColumnNames(e, "1", QUERY));
		assertEquals(2, api.getDataWithColumnNames(e, "1", QUERY, 7).size());
	}

	@Test
	public void getJsonObjectFromXmlReadsAnOutput() throws Exception {
		String e = engine("outputjson");
		JSONObject expected = new JSONObject("{\"data\":[{\"Value1\":\"1\",\"Value2\":\"a\"},{\"Value1\":\"2\",\"Value2\":\"b\"}]}");
		// getJsonObjectFromXml reads the raw output of executeXml for query id "1", and its values
		// are keyed Value1, Value2 by column position, unlike getDataInJSON, which keys by column
		// name.
		assertTrue(expected.similar(ExecuteNgAPI.getJsonObjectFromXml("1", api.executeXml(e, "1", QUERY))));
	}

	@Test
	public void setDataGivesUpdateCount() throws Exception {
		String e = engine("set");
		// Two, because the UPDATE has no WHERE and so changes both rows made by engine.
		assertEquals(2, api.setData(e, "1", "UPDATE T SET NAME = 'c'"));
	}

	@Test
	public void storedStringObjectReadsBackEqual() throws Exception {
		api.setData("objects", "1", "CREATE TABLE O (ID INT, DATA VARBINARY(1000))");
		// Queryid 4 matches the id passed to updateStringObjectInDb below, and the Object text is
		// expected to fill the ? placeholder.
		String queryXml = "<Query><Queryid>4</Queryid><QueryString>INSERT INTO O VALUES (1, ?)</QueryString>"
				+ "<Object>a stored text</Object></Query>";
		assertEquals(1, api.updateStringObjectInDb("objects", "1", queryXml, "4"));
		// Reading the VARBINARY column back must give the original text, not its bytes.
		assertEquals(asList("a stored text"), api.getStringObjectFromDb("objects", "1", "SELECT DATA FROM O"));
		assertEquals(asList("a stored text"), api.getStringObjectFromDb("objects", "1", "SELECT DATA FROM O", 7));
	}

	@Test
	public void executeXmlGivesServerOutput() throws Exception {
		String e = engine("raw");
		String output = api.executeXml(dbQuery(e, QUERY));
		// The same hand-built request sent through executeXml and executeXmlUsingJboss must give
		// identical output.
		assertEquals(output, api.executeXmlUsingJboss(dbQuery(e, QUERY)));
		// getArrayListForXml with Queryid "1" turns that raw output into the same rows getData
		// gives.
		assertEquals(asList(asList("1", "a"), asList("2", "b")), api.getArrayListForXml("1", output));
	}

	@Test
	public void invalidSessionIsRefused() throws Exception {
		String e = engine("session");
		assertThrows(InvalidSession.class, () -> api.getData(e, "0", QUERY));
		// Session "x" is refused like "0", and the refusal is expected before the query is looked
		// at.
		assertThrows(InvalidSession.class, () -> api.setData(e, "x", QUERY));
		// executeXml does not throw on a bad session; the refusal shows up inside its output
		// instead.
		assertEquals("{\"data\":{\"Exception\":\"Invalid Session\"}}",
				ExecuteNgAPI.getJsonObjectFromXml("1", api.executeXml(e, "0", QUERY)).toString());
	}

	@Test
	public void failingStatementCarriesDatabaseMessage() throws Exception {
		String e = engine("failing");
		Exception failure = assertThrows(Exception.class, () -> api.getData(e, "1", "SELECT * FROM MISSING"));
		// The message must carry the database's own text, which names the missing table.
		assertTrue(failure.getMessage(), failure.getMessage().contains("MISSING"));
		assertThrows(Exception.class, () -> api.getDataInJSON(e, "1", "SELECT * FROM MISSING"));
		// setData and updateStringObjectInDb report a failing statement as -1 rather than
		// throwing, unlike the reading calls above.
		assertEquals(-1, api.setData(e, "1", "INSERT INTO MISSING VALUES (1)"));
		assertEquals(-1, api.updateStringObjectInDb(e, "1",
				"<Query><Queryid>4</Queryid><QueryString>INSERT INTO MISSING VALUES (?)</QueryString><Object>x</Object></Query>", "4"));
		// For raw output the failure again arrives as data, under the Exception key.
		JSONObject json = ExecuteNgAPI.getJsonObjectFromXml("1", api.executeXml(e, "1", "SELECT * FROM MISSING"));
		assertTrue(json.getJSONObject("data").getString("Exception").contains("MISSING"));
	}

	@Test
	public void escapedValuesComeBackUnescaped() throws Exception {
		String e = engine("escaped");
		// The statement is written with XML entities, and the row read back must show plain < and
		// & with no entities left; get(2) is that third row, ID 3.
		api.setData(e, "1", "INSERT INTO T VALUES (3, 'x &lt; y &amp; z')");
		assertEquals(asList("3", "x < y & z"), api.getData(e, "1", QUERY).get(2));
	}

	@Test
	public void igGetDataGivesRowsAndFirstColumn() throws Exception {
		String e = engine("ig");
		// The ig and custom calls take a fourth string, passed empty here, and must give the same
		// results as getData and getDataForFirstColumn.
		assertEquals(asList(asList("1", "a"), asList("2", "b")), api.igGetData(e, "1", QUERY, ""));
		assertEquals(asList("1", "2"), api.igGetDataForFirstColumn(e, "1", QUERY, ""));
	}

	@Test
	public void customGetDataGivesDataXml() throws Exception {
		String e = engine("custom");
		assertEquals(asList("<Data><ID>1</ID><NAME>a</NAME></Data>", "<Data><ID>2</ID><NAME>b</NAME></Data>"),
				api.customGetData(e, "1", QUERY, ""));
	}

	@Test
	public void igSetDataChangesData() throws Exception {
		String e = engine("igset");
		api.igSetData(e, "1", "UPDATE T SET NAME = 'c' WHERE ID = 2", "");
		// The change is checked through another call, reading NAME in ID order, so (1, a) must
		// stay and (2, b) must become c.
		assertEquals(asList("a", "c"), api.getDataForFirstColumn(e, "1", "SELECT NAME FROM T ORDER BY ID"));
	}

	@Test
	public void customBeanCallsRefuseInvalidSessionAndFailingStatement() throws Exception {
		String e = engine("customerrors");
		// Each of these calls must refuse session "0" just as getData does.
		assertThrows(InvalidSession.class, () -> api.igGetData(e, "0", QUERY, ""));
		assertThrows(InvalidSession.class, () -> api.igGetDataForFirstColumn(e, "0", QUERY, ""));
		assertThrows(InvalidSession.class, () -> api.customGetData(e, "0", QUERY, ""));
		Exception failure = assertThrows(Exception.class, () -> api.igGetData(e, "1", "SELECT * FROM MISSING", ""));
		assertTrue(failure.getMessage(), failure.getMessage().contains("MISSING"));
		failure = assertThrows(Exception.class, () -> api.customGetData(e, "1", "SELECT * FROM MISSING", ""));
		assertTrue(failure.getMessage(), failure.getMessage().contains("MISSING"));
	}

	@Test
	public void executeXmlUsingWrapperGivesServerOutput() throws Exception {
		String e = engine("wrapper");
		// The wrapper route must give the same output as the direct route for an identical
		// request.
		assertEquals(api.executeXml(dbQuery(e, QUERY)), api.executeXmlUsingWrapper(dbQuery(e, QUERY)));
	}

	@Test
	public void addDocumentToSmsStoresEachDocumentUnderANewIndex() throws Exception {
		File document = File.createTempFile("document", ".txt");
		document.deleteOnExit();
		Files.write(document.toPath(), "document bytes".getBytes("UTF-8"));
		// The same file is added twice so the two returned indexes can be compared.
		int first = api.addDocumentToSms("cabinet", "3", document.getPath());
		int second = api.addDocumentToSms("cabinet", "3", document.getPath());
		// The second add must get the index right after the first, whatever indexes earlier runs
		// left behind.
		assertEquals(first + 1, second);
		// The stored copy is expected at cabinet/3/<index> under java.io.tmpdir, the folder for
		// this cabinet and volume.
		File stored = new File(System.getProperty("java.io.tmpdir"), "cabinet/3/" + second);
		assertEquals("document bytes", new String(Files.readAllBytes(stored.toPath()), "UTF-8"));
		// A path that does not exist must raise JPISException.
		assertThrows(JPISException.class, () -> api.addDocumentToSms("cabinet", "3", document.getPath() + ".missing"));
	}
}
