/*
 * Lets a Dagger object graph create and inject LibraryActivity. attach looks up a binding for each
 * of the eight service fields and for PurchasingActivity's members. getDependencies lists all nine
 * as member-injection dependencies, and injectMembers fills the fields from those bindings. attach
 * must run first, because every binding field is null until it does. get creates the activity
 * through its no-argument constructor and injects it before returning.
 */
package fr.evtara.journal;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import fr.evtara.journal.auth.AuthProgressDialogFactory;
import fr.evtara.journal.auth.AuthenticationHandlerFactory;
import fr.evtara.journal.configuration.SettingsService;
import fr.evtara.journal.library.model.LibraryModel;
import fr.evtara.journal.purchasing.PurchasingActivity;
import fr.evtara.journal.utils.AssetUtils;
import fr.evtara.journal.utils.DeviceUtils;
import fr.evtara.journal.utils.ExternalIntentHandler;
import fr.evtara.journal.utils.NetworkUtils;

import java.util.Set;

import javax.inject.Provider;

/**
 * Injects the members of LibraryActivity, then the members of its PurchasingActivity supertype.
 */
public final class LibraryActivity$$InjectAdapter extends Binding<LibraryActivity> implements MembersInjector<LibraryActivity>, Provider<LibraryActivity>{
  private Binding<DeviceUtils> _deviceUtils;
  private Binding<LibraryModel> _libraryModel;
  private Binding<ExternalIntentHandler> _externalIntentHandler;
  private Binding<AuthenticationHandlerFactory> _authenticationHandlerFactory;
  private Binding<AuthProgressDialogFactory> _authProgressDialogFactory;
  private Binding<NetworkUtils> _networkUtils;
  private Binding<SettingsService> _settingsService;
  private Binding<AssetUtils> _assetUtils;
  
  /**
   * Holds the members-only binding for the PurchasingActivity supertype, which injects the fields
   * declared there into the same object.
   */
  private Binding<PurchasingActivity> _purchasingActivity;
  public LibraryActivity$$InjectAdapter() {
    // Both keys name LibraryActivity, and false means each get builds a new instance rather than
    // reusing a singleton.
    super("fr.evtara.journal.LibraryActivity", "members/fr.evtara.journal.LibraryActivity", false, LibraryActivity.class);
  }
  @SuppressWarnings("unchecked")
  @Override public void attach(Linker linker) {
    _deviceUtils = (Binding<DeviceUtils>) linker.requestBinding("fr.evtara.journal.utils.DeviceUtils", LibraryActivity.class);
    _libraryModel = (Binding<LibraryModel>) linker.requestBinding("fr.evtara.journal.library.model.LibraryModel", LibraryActivity.class);
    _externalIntentHandler = (Binding<ExternalIntentHandler>) linker.requestBinding("fr.evtara.journal.utils.ExternalIntentHandler", LibraryActivity.class);
    _authenticationHandlerFactory = (Binding<AuthenticationHandlerFactory>) linker.requestBinding("fr.evtara.journal.auth.AuthenticationHandlerFactory", LibraryActivity.class);
    _authProgressDialogFactory = (Binding<AuthProgressDialogFactory>) linker.requestBinding("fr.evtara.journal.auth.AuthProgressDialogFactory", LibraryActivity.class);
    _networkUtils = (Binding<NetworkUtils>) linker.requestBinding("fr.evtara.journal.utils.NetworkUtils", LibraryActivity.class);
    _settingsService = (Binding<SettingsService>) linker.requestBinding("fr.evtara.journal.configuration.SettingsService", LibraryActivity.class);
    _assetUtils = (Binding<AssetUtils>) linker.requestBinding("fr.evtara.journal.utils.AssetUtils", LibraryActivity.class);
    // This request uses the members/ key, so it resolves field injection for PurchasingActivity
    // rather than a way to construct one. Passing false for mustHaveInjections means the supertype
    // is not required to declare any injected fields.
    _purchasingActivity = (Binding<PurchasingActivity>)linker.requestBinding("members/fr.evtara.journal.purchasing.PurchasingActivity", LibraryActivity.class, false, true);
  }
  @Override public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    injectMembersBindings.add(_deviceUtils);
    injectMembersBindings.add(_libraryModel);
    injectMembersBindings.add(_externalIntentHandler);
    injectMembersBindings.add(_authenticationHandlerFactory);
    injectMembersBindings.add(_authProgressDialogFactory);
    injectMembersBindings.add(_networkUtils);
    injectMembersBindings.add(_settingsService);
    injectMembersBindings.add(_assetUtils);
    // The supertype binding is listed too, so the graph links PurchasingActivity's dependencies
    // together with this class's own.
    injectMembersBindings.add(_purchasingActivity);
  }
  @Override public LibraryActivity get() {
    LibraryActivity result = new LibraryActivity();
    injectMembers(result);
    return result;
  }
  @Override public void injectMembers(LibraryActivity object) {
    object._deviceUtils = _deviceUtils.get();
    object._libraryModel = _libraryModel.get();
    object._externalIntentHandler = _externalIntentHandler.get();
    object._authenticationHandlerFactory = _authenticationHandlerFactory.get();
    object._authProgressDialogFactory = _authProgressDialogFactory.get();
    object._networkUtils = _networkUtils.get();
    object._settingsService = _settingsService.get();
    object._assetUtils = _assetUtils.get();
    // Delegating to the supertype's members binding reuses its injection on this same object
    // instead of assigning each inherited field here.
    _purchasingActivity.injectMembers(object);
  }
}
