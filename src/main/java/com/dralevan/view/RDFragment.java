/*
 * Base fragment that observes events and exposes a category id for subclasses to store.
 */
package com.dralevan.view;

import android.support.v4.app.Fragment;

import com.dralevan.model.Observer;

public abstract class RDFragment extends Fragment implements Observer{

    public abstract Integer getCategoryId();
    public abstract void setCategoryId(Integer categoryId);
}
