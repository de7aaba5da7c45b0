/*
 * Turns a layout resource id plus the root view's tag into the matching generated ViewDataBinding
 * subclass, and turns tag strings back into layout ids. Each of the three layouts has three tag
 * variants: one unqualified, one for the sw600dp resource folder and one for sw720dp.
 * getDataBinder uses the tag to pick the binding class for the variant that was inflated.
 * convertBrIdToString reads from the fixed key table in InnerBrLookup. No instance state is kept,
 * so the methods can be called in any order.
 */
package android.databinding;

import android.view.View;

import app.inspection.AddAssetBindingImpl;
import app.inspection.AddAssetBasicInfoOutOfServiceBinding;
import app.inspection.AddAssetFormBindingImpl;
import app.inspection.AddAssetBindingImpl2;
import app.inspection.AddAssetExtendedBindingImpl;
import app.inspection.AddAssetFragmentBinding;

class DataBinderMapper  {
  final static int TARGET_MIN_SDK = 21;
  public DataBinderMapper() {
  }
  /**
   * Dispatches on layoutId, then compares the tag against that layout's three variant strings. A
   * missing tag throws RuntimeException, an unmatched tag throws IllegalArgumentException naming
   * the tag, and an unlisted layout id returns null. For add_asset_fragment, tag
   * "layout/add_asset_fragment_0" yields AddAssetFormBindingImpl, while both the sw600dp and
   * sw720dp tags yield AddAssetBindingImpl2.
   */
  public ViewDataBinding getDataBinder(DataBindingComponent bindingComponent, View view,
      int layoutId) {
    switch(layoutId) {
      case  com.dravotro.inspectionmanager.R.layout.add_asset_basic_info: {
        final Object tag = view.getTag();
        // Checked first so a view with no tag gets its own message instead of falling through to
        // the invalid-tag error.
        if(tag == null) {
          throw new RuntimeException("view must have a tag");
        }
        if("layout/add_asset_basic_info_0".equals(tag)) {
          return new AddAssetBindingImpl(bindingComponent, view);
        }
        if("layout-sw600dp/add_asset_basic_info_0".equals(tag)) {
          return new AddAssetBasicInfoOutOfServiceBinding(bindingComponent, view);
        }
        if("layout-sw720dp/add_asset_basic_info_0".equals(tag)) {
          return new AddAssetBasicInfoOutOfServiceBinding(bindingComponent, view);
        }
        throw new IllegalArgumentException("The tag for add_asset_basic_info is invalid. Received: " + tag);
      }
      case  com.dravotro.inspectionmanager.R.layout.add_asset_fragment: {
        final Object tag = view.getTag();
        if(tag == null) {
          throw new RuntimeException("view must have a tag");
        }
        if("layout-sw720dp/add_asset_fragment_0".equals(tag)) {
          return new AddAssetBindingImpl2(bindingComponent, view);
        }
        if("layout/add_asset_fragment_0".equals(tag)) {
          return new AddAssetFormBindingImpl(bindingComponent, view);
        }
        if("layout-sw600dp/add_asset_fragment_0".equals(tag)) {
          return new AddAssetBindingImpl2(bindingComponent, view);
        }
        throw new IllegalArgumentException("The tag for add_asset_fragment is invalid. Received: " + tag);
      }
      case  com.dravotro.inspectionmanager.R.layout.update_asset_fragment: {
        final Object tag = view.getTag();
        if(tag == null) {
          throw new RuntimeException("view must have a tag");
        }
        if("layout-sw600dp/update_asset_fragment_0".equals(tag)) {
          return new AddAssetFragmentBinding(bindingComponent, view);
        }
        if("layout/update_asset_fragment_0".equals(tag)) {
          return new AddAssetExtendedBindingImpl(bindingComponent, view);
        }
        if("layout-sw720dp/update_asset_fragment_0".equals(tag)) {
          return new AddAssetFragmentBinding(bindingComponent, view);
        }
        throw new IllegalArgumentException("The tag for update_asset_fragment is invalid. Received: " + tag);
      }
    }
    // Reached only when layoutId matches none of the three cases, since every case either returns
    // or throws.
    return null;
  }
  /**
   * Returns null for every input, whatever views or id are passed.
   */
  ViewDataBinding getDataBinder(DataBindingComponent bindingComponent, View[] view,
      int layoutId) {
    return null;
  }
  /**
   * Null and unknown tags both give 0, and each of the nine known tags maps to one of three layout
   * ids. For example, "layout-sw720dp/update_asset_fragment_0" gives
   * R.layout.update_asset_fragment, the same id as its other two variants.
   */
  int getLayoutId(String tag) {
    if (tag == null) {
      return 0;
    }
    switch(tag) {
      case "layout/add_asset_fragment_0":
        return  com.dravotro.inspectionmanager.R.layout.add_asset_fragment;
      case "layout/update_asset_fragment_0":
        return  com.dravotro.inspectionmanager.R.layout.update_asset_fragment;
      case "layout-sw600dp/add_asset_basic_info_0":
        return  com.dravotro.inspectionmanager.R.layout.add_asset_basic_info;
      case "layout-sw600dp/update_asset_fragment_0":
        return  com.dravotro.inspectionmanager.R.layout.update_asset_fragment;
      case "layout-sw720dp/add_asset_basic_info_0":
        return  com.dravotro.inspectionmanager.R.layout.add_asset_basic_info;
      case "layout-sw720dp/update_asset_fragment_0":
        return  com.dravotro.inspectionmanager.R.layout.update_asset_fragment;
      case "layout/add_asset_basic_info_0":
        return  com.dravotro.inspectionmanager.R.layout.add_asset_basic_info;
      case "layout-sw600dp/add_asset_fragment_0":
        return  com.dravotro.inspectionmanager.R.layout.add_asset_fragment;
      case "layout-sw720dp/add_asset_fragment_0":
        return  com.dravotro.inspectionmanager.R.layout.add_asset_fragment;
    }
    return 0;
  }
  /**
   * Bounds-checks id against the five-entry table, so id 2 returns "asset" while -1 or 5 return
   * null.
   */
  String convertBrIdToString(int id) {
    if (id < 0 || id >= InnerBrLookup.sKeys.length) {
      return null;
    }
    return InnerBrLookup.sKeys[id];
  }
    static class InnerBrLookup {
    /**
     * An entry's index is its id, so inserting or reordering keys changes what every id resolves
     * to.
     */
    static String[] sKeys = new String[]{
            "_all",
            "addAsset",
            "asset",
            "assetStatus",
            "settings"};

    private InnerBrLookup() {
    }
  }
}
