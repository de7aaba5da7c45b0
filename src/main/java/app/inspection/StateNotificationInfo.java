/*
 * Ties a screen to the app event it raises, with an enabled flag and a priority. priority is
 * private with no getter here, while the other three fields are public and mutable.
 */
package app.inspection;

import app.inspection.AppTypes.AppEvent;
import app.inspection.AppTypes.Screen;

public final class         StateNotificationInfo
{
   public        StateNotificationInfo(final boolean enabled, final int priority,
                                      final Screen screen, final AppEvent appEvent)
   {
      this.enabled = enabled;
      this.priority = priority;
      state = screen;
      notification = appEvent;
   }
   public boolean enabled;
   private int priority;
   public Screen state;
   public AppEvent notification;
}
