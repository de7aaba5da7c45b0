/*
 * Records one screen in the state stack with its active and paused flags and the time the entry
 * was made. The no-argument form starts idle and inactive, the other takes the screen and the
 * active flag, and both start unpaused.
 */
package app.inspection;

import java.util.Calendar;
import java.util.Date;

import app.inspection.AppTypes.Screen;

public final class   StateEntry
{
   boolean active;
   boolean paused;
   Screen state;
   private Date createdAt = null;

   public StateEntry()
   {
      active = false;
      paused = false;
      state = Screen.IDLE;
      createdAt = Calendar.getInstance().getTime();
   }
   public StateEntry(final Screen desiredState, final boolean isActive)
   {
      paused = false;
      active = isActive;
      state = desiredState;
      createdAt = Calendar.getInstance().getTime();
   }
}
