// Stand-in for the TagView library's TagCloudLinkView (not served by a registry): the app only keeps a
// field of this type, so it is an empty view that a layout can hold.
package com.ns.developer.tagview.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class TagCloudLinkView extends View {

	public TagCloudLinkView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
