/*
 * Plain holder for one row's location TextView and ImageView.
 */
package com.dralevan.maps;

import android.widget.ImageView;
import android.widget.TextView;

public class LocationViewHolderItem {
    TextView location;
    ImageView poweredByGoogle;
}
