package fenronor.mobility.internal;

import java.util.ArrayList;

/**
 * A source of activity types
 */
public interface ActivityTypeSource {

  /**
   * @return the types of activities supported by this source
   */
  ArrayList getTypes();

  /**
   * the name of this source
   *
   * @return the name
   */
  String getName();

}
