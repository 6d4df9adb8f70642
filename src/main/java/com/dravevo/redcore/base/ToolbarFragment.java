package com.dravevo.redcore.base;

/**
 * UserProfileFragment shown under a page's own toolbar (the toolbar belongs to the host activity).
 */
public abstract class ToolbarFragment extends UserProfileFragment {
}
