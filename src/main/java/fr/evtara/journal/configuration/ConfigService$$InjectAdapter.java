/*
 * Dagger binding that builds ConfigService through its constructor, after resolving a
 * ConfigXmlParser binding and an HttpUtils binding.
 */
package fr.evtara.journal.configuration;

import dagger.internal.Binding;
import dagger.internal.Linker;

import fr.evtara.journal.utils.HttpUtils;

import java.util.Set;

import javax.inject.Provider;

/**
 * A binding for {@code ConfigService}
 * {@link java.lang.reflect.Constructor}.
 * <p>
 */
 public final class ConfigService$$InjectAdapter extends Binding<ConfigService> implements Provider<ConfigService> {
 private Binding<ConfigXmlParser> configParser;
 private Binding<HttpUtils> httpUtils;

 
  public ConfigService$$InjectAdapter() {
    // Registers the provide key, the members key and the class; the true flag marks the binding as
    // a singleton.
    super("fr.evtara.journal.configuration.ConfigService", "members/fr.evtara.journal.configuration.ConfigService", true, ConfigService.class);
  }
  
  
  @SuppressWarnings("unchecked")
 @Override
  public void attach(Linker linker) {
    // Looks up both dependency bindings by fully qualified key; attach must run before get, or
    // these fields are still null.
    configParser = (Binding<ConfigXmlParser>) linker.requestBinding("fr.evtara.journal.configuration.ConfigXmlParser", ConfigService.class);
    httpUtils = (Binding<HttpUtils>) linker.requestBinding("fr.evtara.journal.utils.HttpUtils", ConfigService.class);
  }

  
  @Override
  public void getDependencies(Set<Binding<?>> injectable, Set<Binding<?>> injectableOptional) {
    injectable.add(configParser);
    injectable.add(httpUtils);
  }

  @Override
  public ConfigService get() {
    // Pulls each dependency from its binding and passes them in the order the constructor
    // declares.
    return new ConfigService(configParser.get(), httpUtils.get());
  }

  }
