/*
 * A BaseFragment subclass that adds only a fixed analytics screen name, which the base class
 * reports.
 */
package com.ixmeno.bettingtipspro.views.base;

public class BaseAccountFragment extends BaseFragment {


    public BaseAccountFragment() {
        // Required empty public constructor
    }

    @Override
    public String getScreenName() {
        return "BaseChest";
    }
}
