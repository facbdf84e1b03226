package com.wellaren.forum;

import android.support.v4.app.Fragment;

/** The base of the forum module's fragments. */
public abstract class BaseFragment extends Fragment {
}
