/*
 * Dagger 1 members-only binding for HtmlLibraryView. attach requests the WebViewUtils and
 * ExternalIntentHandler bindings, getDependencies reports both as member dependencies, and
 * injectMembers copies both values into the view's fields.
 */
package fr.evtara.journal.library;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import fr.evtara.journal.utils.ExternalIntentHandler;
import fr.evtara.journal.web.WebViewUtils;

import java.util.Set;

/**
 * A {@link Binding} inject adapter for {@link HtmlLibraryView}.
 */
public final class HtmlLibraryView$$InjectAdapter extends Binding<HtmlLibraryView> implements MembersInjector<HtmlLibraryView> {

	private Binding<ExternalIntentHandler> _externalIntentHandler;
	private Binding<WebViewUtils> _webViewUtils;

	public HtmlLibraryView$$InjectAdapter() {
		// No provide key and no singleton flag, because the view is built by the layout inflater
		// and only has its fields injected.
		super(null, "members/fr.evtara.journal.library.HtmlLibraryView", false, HtmlLibraryView.class);
	}

	@SuppressWarnings("unchecked")
	@Override
	public void attach(Linker linker) {
		_webViewUtils = (Binding<WebViewUtils>) linker.requestBinding("fr.evtara.journal.web.WebViewUtils", HtmlLibraryView.class);
		_externalIntentHandler = (Binding<ExternalIntentHandler>) linker.requestBinding("fr.evtara.journal.utils.ExternalIntentHandler", HtmlLibraryView.class);
	}

	@Override
	public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
		injectMembersBindings.add(_webViewUtils);
		injectMembersBindings.add(_externalIntentHandler);
	}

	@Override
	public void injectMembers(HtmlLibraryView object) {
		// Both fields are set before the view constructor continues, which relies on _webViewUtils
		// right after injection.
		object._webViewUtils = _webViewUtils.get();
		object._externalIntentHandler = _externalIntentHandler.get();
	}

}
