package com.tool.common.ui;

import android.support.v4.app.Fragment;

/**
 * Common base fragment.
 */
public class CommonSupportFragment extends Fragment {
}
