package fr.evtara.journal.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import dagger.ObjectGraph;

import fr.evtara.journal.MainApplication;
import fr.evtara.journal.library.operation.FolioArchive;
import fr.evtara.journal.library.operation.OperationFactory;
import fr.evtara.journal.model.vo.ArticleDescriptor;
import fr.evtara.journal.model.vo.FolioDescriptor;
import fr.evtara.journal.model.vo.SectionDescriptor;
import fr.evtara.journal.signal.Signal;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * A Folio built from a FolioDescriptor through FolioFactory is persisted (with the table config of
 * res/raw/ormlite_config.txt) and read back with its Sections and parts; an operation registered
 * on the read-back Folio reaches its changed signal as a property change.
 */
@RunWith(RobolectricTestRunner.class)
public class FolioTest {
	@Test
	public void persistsAndSignalsChanges() throws Exception {
		ObjectGraph graph = MainApplication.getApplication().getApplicationGraph();
		FolioDescriptor descriptor = new FolioDescriptor();
		descriptor.id = "folio-1";
		descriptor.magazineTitle = "Title";
		SectionDescriptor section = new SectionDescriptor();
		section.name = "main";
		section.serverVersion = 1;
		descriptor.sectionDescriptors.add(section);
		descriptor.articleDescriptors.add(part("second", 1, "main"));
		descriptor.articleDescriptors.add(part("first", 0, "main"));
		descriptor.articleDescriptors.add(part("extra", null, null));
		Folio folio = graph.get(FolioFactory.class).createFolio(descriptor);
		folio.persist();

		Folio.getDao().getObjectCache().clearAll();
		Folio stored = Folio.getDao().queryForId(folio.getLocalStorageId());
		assertNotSame(folio, stored);
		assertEquals("folio-1", stored.getId());
		assertEquals("Title", stored.getMagazineTitle());
		List<String> articles = new ArrayList<String>();
		for (Article article : stored.getArticles()) {
			articles.add(article.getId() + "/" + article.getSection().getName());
		}
		assertEquals("[first/main, second/main]", articles.toString());
		assertTrue(stored.getPartsMap().get("extra") instanceof OtherFolioPart);
		assertEquals(1, stored.getSections().size());

		final List<PropertyChange<Folio>> changes = new ArrayList<PropertyChange<Folio>>();
		Signal.Handler<List<PropertyChange<Folio>>> handler = new Signal.Handler<List<PropertyChange<Folio>>>() {
			@Override
			public void onDispatch(List<PropertyChange<Folio>> data) {
				changes.addAll(data);
			}
		};
		stored.getChangedSignal().add(handler);
		FolioArchive archive = graph.get(OperationFactory.class).createFolioArchive(stored);
		assertEquals("currentStateChangingOperation", changes.get(0).getPropertyName());
		assertSame(archive, changes.get(0).getNewValue());
		assertSame(stored, changes.get(0).getChangedObject());
	}

	private static ArticleDescriptor part(String id, Integer index, String section) {
		ArticleDescriptor descriptor = new ArticleDescriptor();
		descriptor.id = id;
		descriptor.index = index;
		descriptor.section = section;
		return descriptor;
	}
}
