package app.inspection;

import app.inspection.AppTypes.AppEvent;
import app.inspection.AppTypes.Screen;

/**
 * Links a screen to an app event, with an enabled flag and a priority value.
 */
public final class         StateNotificationInfo
{
   public        StateNotificationInfo(final boolean isSupported, final int postponementFactor,
                                      final Screen app, final AppEvent appEvent)
   {
      enabled = isSupported;
      priority = postponementFactor;
      state = app;
      notification = appEvent;
   }
   public boolean enabled;
   private int priority;
   public Screen state;
   public AppEvent notification;
}
