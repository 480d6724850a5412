/*
 * Dagger binding for ConfigXmlParser that creates it with its no-argument constructor, then runs
 * member injection for fields declared on BaseXmlParser.
 */
package fr.evtara.journal.configuration;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import fr.evtara.journal.utils.BaseXmlParser;

import java.util.Set;

import javax.inject.Provider;

/**
 * A binding for {@code ConfigXmlParser}
 * {@link java.lang.reflect.Constructor}.
 * <p>
 */
 public final class ConfigXmlParser$$InjectAdapter extends Binding<ConfigXmlParser> implements MembersInjector<ConfigXmlParser>, Provider<ConfigXmlParser> {
 private Binding<BaseXmlParser> supertype;

 
  public ConfigXmlParser$$InjectAdapter() {
    super("fr.evtara.journal.configuration.ConfigXmlParser", "members/fr.evtara.journal.configuration.ConfigXmlParser", true, ConfigXmlParser.class);
  }
  
  
  @SuppressWarnings("unchecked")
 @Override
  public void attach(Linker linker) {
    // Requests the superclass's members binding; the flags say it need not have injections and is
    // a library binding.
    supertype = (Binding<BaseXmlParser>) linker.requestBinding("members/fr.evtara.journal.utils.BaseXmlParser", ConfigXmlParser.class, false, true);
  }

  @Override
  public void getDependencies(Set<Binding<?>> injectable, Set<Binding<?>> injectableOptional) {
    // Goes in the optional set, matching the false must-have-injections flag requested in attach.
    injectableOptional.add(supertype);
  }

  @Override
  public ConfigXmlParser get() {
      ConfigXmlParser result = new ConfigXmlParser();
      // Construction and injection are split so injectMembers can also fill an instance created
      // elsewhere.
      injectMembers(result);
      return result;
  }

  @Override
  public void injectMembers(ConfigXmlParser object) {
    supertype.injectMembers(object);
  }

}
