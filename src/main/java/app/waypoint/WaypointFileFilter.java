/*
 * Accepts files whose name contains WAY-POINT or _WPT in any letter case, unless the name also
 * contains .HTML.
 */
package app.waypoint;

import java.io.File;
import java.io.FileFilter;

public final class WaypointFileFilter implements FileFilter
{
  @Override
  public boolean accept(final File file)
  {
    String name = file.getName().toUpperCase();
    return (name.indexOf("WAY-POINT") != -1 || name.indexOf("_WPT") != -1) && name.indexOf(".HTML") == -1;
  }
}
