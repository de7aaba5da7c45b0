package app.inspection;

/**
 * An item of a FragmentTree. FragmentTree only holds these by reference; nothing reads a member.
 */
public final class FormSection {
}
