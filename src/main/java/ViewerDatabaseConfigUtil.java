/*
 * Writes an ORMLite table configuration file, ormlite_config.txt, for the persisted model and
 * operation classes listed in CLASSES. It runs as a standalone program through main.
 */
import com.j256.ormlite.android.apptools.OrmLiteConfigUtil;

import fr.evtara.journal.library.operation.FolioArchive;
import fr.evtara.journal.library.operation.FolioDownload;
import fr.evtara.journal.library.operation.FolioUpdate;
import fr.evtara.journal.library.operation.SectionDownload;
import fr.evtara.journal.library.operation.SectionUpdate;
import fr.evtara.journal.library.preview.FolioPreviewRecord;
import fr.evtara.journal.model.Article;
import fr.evtara.journal.model.Folio;
import fr.evtara.journal.model.OtherFolioPart;
import fr.evtara.journal.model.Section;
import fr.evtara.journal.model.Subscription;

public class ViewerDatabaseConfigUtil extends OrmLiteConfigUtil {
	/**
	 * Each class here gets a table configuration entry, and a persisted class left out of this
	 * array has no entry in the written file.
	 */
	private static final Class<?>[] CLASSES = {
			FolioPreviewRecord.class,
			Folio.class,
			Article.class,
			Section.class,
			OtherFolioPart.class,
			SectionDownload.class,
			FolioDownload.class,
			FolioUpdate.class,
			FolioArchive.class,
			SectionUpdate.class,
			Subscription.class
	};

	public static void main(String[] args) throws Exception {
		// Any failure while writing the file propagates out of main and ends the run with that
		// exception.
		writeConfigFile("ormlite_config.txt", CLASSES);
	}
}
