package com.obvavia.cventconnect.photoflair.base;

import android.support.v4.app.Fragment;

import com.obvavia.cventconnect.photoflair.IPhotoFlairFrag;

/**
 * The base of the PhotoFlair screens that BasePhotoFlairActivity shows in its fragment container. Each screen
 * answers its type and fills the activity's ActionBarSherlock menu (IPhotoFlairFrag).
 */
public abstract class BasePhotoFlairFragment extends Fragment implements IPhotoFlairFrag {
}
