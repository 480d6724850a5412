package fr.evtara.journal.content;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.graphics.Bitmap;
import android.graphics.Color;

import fr.evtara.journal.MainApplication;
import fr.evtara.journal.content.delegates.IContentLifecycle.LifecycleState;
import fr.evtara.journal.foliomodel.Tile;
import fr.evtara.journal.foliomodel.parser.FolioXmlReader;
import fr.evtara.journal.image.RefCountedBitmap;

import java.io.File;
import java.io.FileInputStream;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import dagger.ObjectGraph;

/**
 * A raster tile of a sample article, rendered through the RendererFactory on its scheduler into a
 * bitmap of the bitmap pool: the image's own pixels, and its bitmap taken again from the pool once
 * released.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class RasterTileTest {
	@Test
	public void rendersTheTileImageIntoAPooledBitmap() throws Exception {
		ObjectGraph graph = MainApplication.getApplication().getApplicationGraph();
		File root = new File("src/test/resources/pagefolio/raster");
		Tile tile = graph.get(FolioXmlReader.class)
				.readArticleFolioXml(new FileInputStream(new File(root, "Folio.xml")), root, false).portraitTiles.get(0);
		AbstractRenderer renderer = graph.get(RendererFactory.class).rendererForAsset(null, tile.content);
		renderer.setLoadPriority(new LoadPriority(LoadPriority.ContentType.TILE_FOREGROUND, LifecycleState.IN_VIEW, 0));

		RefCountedBitmap rendered = renderer.renderAsync(null).get(10, TimeUnit.SECONDS);
		Bitmap bitmap = rendered.getBitmap();
		assertEquals(12, bitmap.getWidth());
		assertEquals(16, bitmap.getHeight());
		assertEquals(Color.rgb(200, 30, 30), bitmap.getPixel(6, 8));

		rendered.release();
		RefCountedBitmap again = renderer.renderAsync(null).get(10, TimeUnit.SECONDS);
		assertSame(bitmap, again.getBitmap());
		assertEquals(Color.rgb(200, 30, 30), again.getBitmap().getPixel(6, 8));
	}
}
