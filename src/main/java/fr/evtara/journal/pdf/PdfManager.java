package fr.evtara.journal.pdf;

import fr.evtara.journal.MainApplication;
import fr.evtara.journal.utils.PdfUtils;
import fr.evtara.journal.utils.concurrent.BackgroundExecutor;
import fr.evtara.journal.utils.concurrent.PrioritizedTaskScheduler;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * Singleton class that provides the PDF library in use.
 */
@Singleton
public class PdfManager {

	@Inject BackgroundExecutor _backgroundExecutor;

	PrioritizedTaskScheduler<Integer> _taskScheduler;

	@Inject
	public PdfManager(BackgroundExecutor backgroundExecutor) {
		_backgroundExecutor = backgroundExecutor;
		_taskScheduler = new PrioritizedTaskScheduler<Integer>(_backgroundExecutor, 1);
	}
	
	public PdfLibrary getPdfLibrary() {
		// Each library is built once, on first use, through class initialization, which the JVM
		// makes thread-safe without explicit locks.
		return PdfUtils.enableMuPDF ? MuPdfLibraryHolder.muPdfLibraryInstance : TetraPdfLibraryHolder.tetraPdfLibraryInstance;
	}
	
	/** Holder class for MuPdfLibrary instance 
	 *  We use the Holder class technique so that the PdfLibrary instance is lazily instantiated only when needed
	 */
	private static class MuPdfLibraryHolder {
		/**
		 * Creating this also starts the MuPDF worker thread and waits until it is ready.
		 */
		public static final MuPdfLibrary muPdfLibraryInstance = new MuPdfLibrary(MainApplication.getAppContext());
	}

	/** Holder class for TetraPdfLibrary instance 
	 *  We use the Holder class technique so that the PdfLibrary instance is lazily instantiated only when needed
	 */
	private static class TetraPdfLibraryHolder {
		public static final TetraPdfLibrary tetraPdfLibraryInstance = new TetraPdfLibrary(MainApplication.getAppContext());
	}

}
