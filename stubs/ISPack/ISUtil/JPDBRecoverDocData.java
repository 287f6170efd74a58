// Stand-in for the maker's storage server library: the document data that AddDocument_MT is handed.
package ISPack.ISUtil;

public class JPDBRecoverDocData {
}
