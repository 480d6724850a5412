/*
 * Dagger 1 binding that fills the injected _webViewUtils field of an EntitlementBannerView. attach
 * looks up the dependency's binding, getDependencies reports it, and injectMembers copies its
 * value into the view.
 */
package fr.evtara.journal.library;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import fr.evtara.journal.web.WebViewUtils;

import java.util.Set;

/**
 * A {@link Binding} inject adapter for {@link EntitlementBannerView}.
 */
public final class EntitlementBannerView$$InjectAdapter extends Binding<EntitlementBannerView> implements MembersInjector<EntitlementBannerView> {

	private Binding<WebViewUtils> _webViewUtils;

	public EntitlementBannerView$$InjectAdapter() {
		// The provide key is null, so this binding only injects members into views the framework
		// has already built and never creates one.
		super(null, "members/fr.evtara.journal.library.EntitlementBannerView", false, EntitlementBannerView.class);
	}

	@SuppressWarnings("unchecked")
	@Override
	public void attach(Linker linker) {
		_webViewUtils = (Binding<WebViewUtils>) linker.requestBinding("fr.evtara.journal.web.WebViewUtils", EntitlementBannerView.class);
	}

	@Override
	public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
		// Reported as a members dependency, since it is used for field injection, not constructor
		// injection.
		injectMembersBindings.add(_webViewUtils);
	}

	@Override
	public void injectMembers(EntitlementBannerView object) {
		object._webViewUtils = _webViewUtils.get();
	}

}
