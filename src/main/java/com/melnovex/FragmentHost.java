package com.melnovex;

/**
 * The activity that shows the screens (fragments) in its container.
 */
public interface FragmentHost {

    /**
     * isRoot and popCount are interpreted by the implementing activity.
     */
    void pushFragment(BaseFragment frag, boolean isRoot);

    void popAndPushFragment(BaseFragment frag, int popCount);

    void goBack();

    String getKind();
}
