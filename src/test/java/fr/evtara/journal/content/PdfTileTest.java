package fr.evtara.journal.content;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;

import fr.evtara.journal.MainApplication;
import fr.evtara.journal.content.delegates.IContentLifecycle.LifecycleState;
import fr.evtara.journal.foliomodel.PdfAsset;
import fr.evtara.journal.foliomodel.parser.FolioXmlReader;
import fr.evtara.journal.image.RefCountedBitmap;
import fr.evtara.journal.model.Article;
import fr.evtara.journal.model.Folio;
import fr.evtara.journal.pdf.MuPdfLibrary;
import fr.evtara.journal.pdf.PdfManager;
import fr.evtara.journal.pdf.TetraPdfLibrary;
import fr.evtara.journal.utils.PdfUtils;

import com.adobe.reader.ARApp;

import java.io.File;
import java.io.FileInputStream;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import dagger.ObjectGraph;

/**
 * A PDF tile of a sample article, rendered through the RendererFactory and the PdfManager's
 * library by the stand-in PDF renderers: a placeholder page of the tile's size, drawn by the
 * default (MuPDF) library and then by the other one, which ARApp.init sets up with the bitmap
 * pool.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PdfTileTest {
	@Test
	public void rendersThePlaceholderPageThroughBothLibraries() throws Exception {
		ObjectGraph graph = MainApplication.getApplication().getApplicationGraph();
		FolioXmlReader reader = graph.get(FolioXmlReader.class);
		File folioRoot = new File("src/test/resources/pagefolio");
		Folio folio = reader.readTopLevelFolioXml(new FileInputStream(new File(folioRoot, "Folio.xml")), Uri.fromFile(folioRoot));
		Article article = folio.getArticles().get(1);
		File root = new File(folioRoot, "pdf");
		PdfAsset asset = (PdfAsset) reader.readArticleFolioXml(new FileInputStream(new File(root, "Folio.xml")), root, false)
				.portraitTiles.get(0).content;
		RendererFactory rendererFactory = graph.get(RendererFactory.class);
		PdfManager pdfManager = graph.get(PdfManager.class);

		assertTrue(pdfManager.getPdfLibrary() instanceof MuPdfLibrary);
		assertPlaceholderPage(rendererFactory.rendererForPdfAsset(article, asset, false, false));

		PdfUtils.enableMuPDF = false;
		try {
			assertTrue(pdfManager.getPdfLibrary() instanceof TetraPdfLibrary);
			assertPlaceholderPage(rendererFactory.rendererForPdfAsset(article, asset, false, false));
			assertNotNull(ARApp.getBitmapPool());
		} finally {
			PdfUtils.enableMuPDF = true;
		}
	}

	private static void assertPlaceholderPage(AbstractRenderer renderer) throws Exception {
		renderer.setLoadPriority(new LoadPriority(LoadPriority.ContentType.TILE_FOREGROUND, LifecycleState.IN_VIEW, 0));
		RefCountedBitmap rendered = renderer.renderAsync(null).get(20, TimeUnit.SECONDS);
		Bitmap bitmap = rendered.getBitmap();
		assertEquals(768, bitmap.getWidth());
		assertEquals(1024, bitmap.getHeight());
		assertEquals(Color.WHITE, bitmap.getPixel(384, 512));
		assertEquals(Color.GRAY, bitmap.getPixel(1, 512));
		rendered.release();
		renderer.unload();
	}
}
