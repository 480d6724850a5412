package fr.evtara.journal.utils;

import dagger.internal.Binding;

import javax.inject.Provider;

/**
 * A {@link Binding} to create an instance of {@link JsonUtils} using the injectable, no-arg
 * constructor.
 *
 * <p>This class is generated at compile-time by Dagger and should not be manually
 * instantiated.</p>
 */
public final class JsonUtils$$InjectAdapter extends Binding<JsonUtils>
    implements Provider<JsonUtils>
{

  /**
   * The keys are the class name and its members key, and true marks the binding as singleton.
   */
  public JsonUtils$$InjectAdapter()
  {
    super("fr.evtara.journal.utils.JsonUtils", "members/fr.evtara.journal.utils.JsonUtils",
        true, JsonUtils.class);
  }

  @Override
  public JsonUtils get()
  {
    // There are no members to inject, so the instance is returned as constructed.
    return new JsonUtils();
  }
}
