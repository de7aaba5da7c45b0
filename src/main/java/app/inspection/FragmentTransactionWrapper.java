/*
 * Declares the fragment operations a transaction wrapper must offer over support-library
 * fragments. Each add, replace and remove returns the wrapper, so calls can be chained before
 * commit or commitAllowingStateLoss, which return an int.
 */
package app.inspection;

import android.support.v4.app.Fragment;

public abstract class FragmentTransactionWrapper
{
   public abstract FragmentTransactionWrapper add(final Fragment frag);

   public abstract FragmentTransactionWrapper add(final Fragment frag, final String tag);

   public abstract FragmentTransactionWrapper add(final int ResourceId, final Fragment frag, final String tag);

   public abstract FragmentTransactionWrapper replace(final Fragment frag);

   public abstract FragmentTransactionWrapper remove(final Fragment frag);

   public abstract int commit();

   public abstract int commitAllowingStateLoss();
}
