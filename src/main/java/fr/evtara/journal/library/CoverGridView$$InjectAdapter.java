/*
 * Dagger members-only binding for CoverGridView. attach requests the DeviceUtils, SettingsService,
 * LibraryModel and AssetUtils bindings from the Linker, and getDependencies reports all four as
 * dependencies. injectMembers then copies each binding's current value into the view's matching
 * package-private field. There is no superclass binding, so no inherited fields are injected, and
 * attach has to run before injectMembers for the bindings to be non-null.
 */
package fr.evtara.journal.library;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import fr.evtara.journal.configuration.SettingsService;
import fr.evtara.journal.library.model.LibraryModel;
import fr.evtara.journal.utils.AssetUtils;
import fr.evtara.journal.utils.DeviceUtils;

import java.util.Set;

/**
 * A binding for {@code CoverGridView}'s members.  Injected fields in Java class are
 * are stored in private member variables and constructed/injected with the
 * corresponding binding.
 */
public final class CoverGridView$$InjectAdapter
    extends Binding<CoverGridView> implements MembersInjector<CoverGridView> {
  private Binding<DeviceUtils> _deviceUtils;
  private Binding<SettingsService> _settingsService;
  private Binding<LibraryModel> _libraryModel;
  private Binding<AssetUtils> _assetUtils;

  public CoverGridView$$InjectAdapter() {
	// The null provide key means the graph cannot construct a CoverGridView; the view's own
	// constructor passes itself to inject instead.
	super(null, "members/fr.evtara.journal.library.CoverGridView", false, CoverGridView.class);
  }

  @SuppressWarnings("unchecked")
@Override
  public void attach(Linker linker) {
        _deviceUtils = (Binding<DeviceUtils>)linker.requestBinding("fr.evtara.journal.utils.DeviceUtils", CoverGridView.class);
        _settingsService = (Binding<SettingsService>)linker.requestBinding("fr.evtara.journal.configuration.SettingsService", CoverGridView.class);
        _libraryModel = (Binding<LibraryModel>)linker.requestBinding("fr.evtara.journal.library.model.LibraryModel", CoverGridView.class);
        _assetUtils = (Binding<AssetUtils>)linker.requestBinding("fr.evtara.journal.utils.AssetUtils", CoverGridView.class);
  }

  @Override
  public void getDependencies(Set<Binding<?>> injectionPoints, Set<Binding<?>> dependencies) {
        dependencies.add(_deviceUtils);
        dependencies.add(_settingsService);
        dependencies.add(_libraryModel);
        dependencies.add(_assetUtils);
  }

  @Override
  public void injectMembers(CoverGridView object) {
    // Fields are assigned in place on the live view, so the view's constructor can only use them
    // after its inject call returns.
    object._deviceUtils = _deviceUtils.get();
    object._settingsService = _settingsService.get();
    object._libraryModel = _libraryModel.get();
    object._assetUtils = _assetUtils.get();
  }

}
