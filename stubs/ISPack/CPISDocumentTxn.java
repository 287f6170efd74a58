// Stand-in for the maker's storage server library: stores documents in a folder
// per cabinet and volume under java.io.tmpdir instead of on a storage server.
package ISPack;

import ISPack.ISUtil.JPDBRecoverDocData;
import ISPack.ISUtil.JPISException;
import ISPack.ISUtil.JPISIsIndex;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

public class CPISDocumentTxn {

	/** Copies the file into the volume's folder under its next index (1, 2, ...), and sets that index. */
	public static synchronized void AddDocument_MT(Object session, String serverIp, short serverPort, String cabinetName,
			short volumeId, String documentPath, JPDBRecoverDocData docData, String comment, JPISIsIndex isIndex)
			throws JPISException {
		File document = new File(documentPath);
		if (!document.isFile() || !document.canRead()) {
			throw new JPISException("Cannot read document " + documentPath);
		}
		File volume = new File(System.getProperty("java.io.tmpdir"), cabinetName + File.separator + volumeId);
		volume.mkdirs();
		int index = volume.list().length + 1;
		try {
			Files.copy(document.toPath(), new File(volume, String.valueOf(index)).toPath());
		} catch (IOException e) {
			throw new JPISException(e.getMessage());
		}
		isIndex.m_nDocIndex = index;
	}
}
