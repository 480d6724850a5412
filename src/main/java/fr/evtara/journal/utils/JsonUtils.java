/*
 * Declares an empty singleton that Dagger builds through its no-arg constructor.
 */
package fr.evtara.journal.utils;

import javax.inject.Inject;
import javax.inject.Singleton;

@Singleton
public class JsonUtils
{

  /**
   * The generated adapter's get method calls this constructor.
   */
  @Inject
  public JsonUtils()
  {
  }
}
