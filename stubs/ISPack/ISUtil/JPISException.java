// Stand-in for the maker's storage server library: a document that can't be stored.
package ISPack.ISUtil;

public class JPISException extends Exception {

	public JPISException(String message) {
		super(message);
	}
}
