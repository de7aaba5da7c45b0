/*
 * One node of a tree: the constructor stores a list of fragments, a list of child FragmentTree
 * nodes and a list of FormSection items in final fields, as passed.
 */
package app.inspection;

import android.support.v4.app.Fragment;

import java.util.List;

public final class FragmentTree {
    public final List<Fragment> fragments;
    public final List<FragmentTree> children;
    public final List<FormSection> items;
    public FragmentTree(List<Fragment> fragments, List<FragmentTree> children, List<FormSection> items) {
        this.fragments = fragments;
        this.children = children;
        this.items = items;
    }
}
