/*
 * Wraps one mutable String so it can be passed where a Serializable is required.
 */
package app.inspection;

import java.io.Serializable;

public final class SerializableHolder implements Serializable
{
   public String value;
}
