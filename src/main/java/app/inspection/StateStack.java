/*
 * Tracks screens in one static list of StateEntry records, each with its own active and paused
 * flags, kept in the order first set. setState updates or appends an entry. The pause, resume and
 * pop methods each act on the first entry whose flags match, so list order decides which screen
 * counts as current. getActiveState returns the first active, unpaused screen, or null when there
 * is none.
 */
package app.inspection;

import java.util.ArrayList;
import java.util.Iterator;

import app.inspection.AppTypes.Screen;

public final class   StateStack
{
   static ArrayList<StateEntry> states = new ArrayList<StateEntry>();

   /**
    * Example: with A active, setting B as invoked makes A inactive (unless A is paused) and
    * appends B as active. Setting A again as invoked reactivates and unpauses A and deactivates B.
    */
   public static void setState(final Screen state, final boolean invoked)
   {
      // update previous active state (if any)
      boolean replace = false;
      // A paused entry keeps its active flag when another screen is invoked, so resumeActiveState
      // can bring it back later.
      for(final StateEntry se : states)
      {
         if(se.state.equals(state))
         {
            replace = true;
            se.active = invoked;
            se.paused = false;
         }
         else if (invoked && !se.paused)
            se.active = false;
      }
      // append state to the list if state isn't present
      if(false == replace)
      {
         final StateEntry newState = new StateEntry(state, invoked);
         states.add(newState);
      }
   }

   /**
    * Only the first active, unpaused entry in list order is paused; the others stay as they are.
    */
   public static void pauseActiveState()
   {
      for(final StateEntry se : states)
      {
         if(se.active && !se.paused)
         {
            se.paused = true;
            break;
         }
      }
   }

   public static void resumeActiveState()
   {
      for(final StateEntry se : states)
      {
         if(se.active && se.paused)
         {
            se.paused = false;
            break;
         }
      }
   }

   public static void pauseState(final Screen state)
   {
      for(final StateEntry se : states)
      {
         if(se.state.equals(state) && se.active && !se.paused)
         {
            se.paused = true;
            break;
         }
      }
   }

   /**
    * Removes the first entry for the screen. setState never appends a second entry for a screen
    * that is already listed.
    */
   public static void removeState(final Screen state)
   {
      StateEntry sEntry = null;
      for(final StateEntry se : states)
      {
         if(se.state.equals(state))
         {
            sEntry = se;
            break;
         }
      }
      if(null != sEntry)
         states.remove(sEntry);
   }

   /**
    * With deactivateOnly the entry stays in the list but becomes inactive; otherwise it is
    * removed. The inner loop finds the first entry with the same screen, which setState keeps to
    * one per screen, so it is the found entry itself.
    */
   public static void popActiveState(final boolean deactivateOnly)
   {
      // Get the active state entry
      StateEntry state = null;
      for(final StateEntry se : states)
      {
         if(se.active && !se.paused)
         {
            state = se;
            break;
         }
      }
      // If the state is found, remove it from the states
      if(null != state)
      {
         // If deactivation is only needed then deactivate the first entry of the state
         if(deactivateOnly)
         {
            final Screen nextState = state.state;
            for(final StateEntry state2 : states)
            {
               if(state2.state.equals(nextState))
               {
                  state2.active = false;
                  break;
               }
            }

         }
         else
            states.remove(state);
      }
   }

   /**
    * True if the screen has any entry, active, inactive or paused.
    */
   public static boolean hasState(final Screen desiredScreen)
      {
      boolean foundState = false;
      for(final StateEntry se : states)
      {
         if(se.state.equals(desiredScreen))
         {
            foundState = true;
            break;
         }
      }
      return foundState;
   }

   // Get the current active state
   public static Screen getActiveState()
   {
      for(final StateEntry state : states)
      {
         if(state.active && !state.paused)
            return state.state;
      }
      // Reached when no entry is both active and unpaused, including when the list is empty.
      return null;
   }
}
