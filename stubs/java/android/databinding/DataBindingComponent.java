// Stand-in for the data binding runtime library (android.databinding), which no registry serves.
package android.databinding;

/**
 * Holds the binding adapters a binding may use. The project's bindings only pass it on, so it
 * declares no members.
 */
public interface DataBindingComponent {
}
