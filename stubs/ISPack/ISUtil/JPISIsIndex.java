// Stand-in for the maker's storage server library: the index AddDocument_MT gives a new document.
package ISPack.ISUtil;

public class JPISIsIndex {

	public int m_nDocIndex;
}
