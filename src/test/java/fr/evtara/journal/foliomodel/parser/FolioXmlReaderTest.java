package fr.evtara.journal.foliomodel.parser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.graphics.Rect;
import android.net.Uri;

import fr.evtara.journal.MainApplication;
import fr.evtara.journal.foliomodel.HyperlinkOverlay;
import fr.evtara.journal.foliomodel.LayoutType;
import fr.evtara.journal.foliomodel.RasterAsset;
import fr.evtara.journal.foliomodel.SupportedOrientations;
import fr.evtara.journal.foliomodel.Tile;
import fr.evtara.journal.model.Folio;
import fr.evtara.journal.model.vo.ArticleDescriptor;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.nio.charset.StandardCharsets;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Reads the side-loaded sample's top-level Folio.xml into a Folio, its articles' and a stand-in
 * server article's Folio.xml into ArticleDescriptors, and rejects Folio.xml files that break the
 * vocabulary.
 */
@RunWith(RobolectricTestRunner.class)
public class FolioXmlReaderTest {
	@Test
	public void readsFolioXml() throws Exception {
		FolioXmlReader reader = MainApplication.getApplication().getApplicationGraph().get(FolioXmlReader.class);
		File root = new File(getClass().getResource("/sidefolio").toURI());

		// The top level: the folio's fields and one article per content stack, rooted in its directory.
		Folio folio = reader.readTopLevelFolioXml(new FileInputStream(new File(root, "Folio.xml")), Uri.fromFile(root));
		assertEquals("sidefolio", folio.getId());
		assertEquals("Side-loaded sample", folio.getMagazineTitle());
		assertEquals(SupportedOrientations.PORTRAIT_ONLY, folio.getSupportedOrientations());
		assertEquals(768, folio.getTargetDimensions().narrowDimension);
		assertEquals(2, folio.getArticles().size());
		assertEquals("story", folio.getArticles().get(1).getId());
		assertEquals("A story", folio.getArticles().get(1).getTitle());
		assertEquals(new File(root, "story"), folio.getArticles().get(1).getRoot());

		// A vertical article: its pages stacked into tiles, the overlay on the tile holding its corner.
		File story = new File(root, "story");
		ArticleDescriptor article = reader.readArticleFolioXml(new FileInputStream(new File(story, "Folio.xml")), story, false);
		assertEquals(SupportedOrientations.PORTRAIT_ONLY, article.orientations);
		assertEquals(LayoutType.VERTICAL, article.portraitLayoutPolicy);
		assertEquals(null, article.landscapeTiles);
		assertEquals(2, article.portraitTiles.size());
		Tile second = article.portraitTiles.get(1);
		assertEquals(new Rect(0, 1024, 768, 2048), second.bounds);
		assertTrue(second.content instanceof RasterAsset);
		assertEquals(Uri.fromFile(new File(story, "page.png")), second.content.uri);
		HyperlinkOverlay link = (HyperlinkOverlay) article.portraitTiles.get(0).overlays.get(0);
		assertEquals(Uri.parse("navto://intro"), link.uri);
		assertEquals(new Rect(100, 900, 668, 980), link.portraitBounds);

		// An article of the stand-in server: one page in each orientation, laid out across.
		File cover = new File("stubs/server/data/folios/sample-free1/content/main/01-cover");
		article = reader.readArticleFolioXml(new FileInputStream(new File(cover, "Folio.xml")), cover, false);
		assertEquals(SupportedOrientations.BOTH, article.orientations);
		assertEquals(LayoutType.HORIZONTAL, article.landscapeLayoutPolicy);
		assertEquals(new Rect(0, 0, 1024, 768), article.landscapeTiles.get(0).bounds);
		assertEquals(Uri.fromFile(new File(cover, "page_portrait.png")), article.portraitTiles.get(0).content.uri);

		// Malformed: an unknown element, an unknown attribute, a value that does not parse, no XML, a
		// PDF page without a thumbnail.
		for (String xml : new String[] { "<folio><page/></folio>", "<folio colour=\"red\"/>",
				"<folio layout=\"diagonal\"/>", "not xml",
				"<folio targetDimensions=\"1024x768\"><asset><content type=\"pdf\" source=\"page.pdf\"/></asset></folio>" }) {
			try {
				reader.readArticleFolioXml(new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8)), story, false);
				fail("read " + xml);
			} catch (FolioReaderException e) {
				assertTrue(e.getMessage(), e.getMessage().startsWith("Bad Folio.xml"));
			}
		}
		try {
			reader.readTopLevelFolioXml(new ByteArrayInputStream("<folio><article/></folio>".getBytes(StandardCharsets.UTF_8)), Uri.fromFile(root));
			fail("read a top level with an article element");
		} catch (FolioReaderException e) {
			assertTrue(e.getMessage(), e.getMessage().contains("contentStack"));
		}
	}
}
