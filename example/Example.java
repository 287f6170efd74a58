import com.garlevel.services.ExecuteNgAPI;

/**
 * Makes a table with two rows and reads them back, as rows and as JSON.
 */
public class Example {

	public static void main(String[] args) throws Exception {
		ExecuteNgAPI api = ExecuteNgAPI.getNgAPIInstance("localhost", "3333", "3333", "workflowserver");
		// IF NOT EXISTS lets a second run get past the create; the insert then adds both rows
		// again.
		api.setData("example", "1", "CREATE TABLE IF NOT EXISTS CITY (ID INT, NAME VARCHAR(50))");
		api.setData("example", "1", "INSERT INTO CITY VALUES (1, 'Lisbon'), (2, 'Porto')");
		System.out.println(api.getData("example", "1", "SELECT ID, NAME FROM CITY"));
		System.out.println(api.getDataInJSON("example", "1", "SELECT ID, NAME FROM CITY"));
	}
}
