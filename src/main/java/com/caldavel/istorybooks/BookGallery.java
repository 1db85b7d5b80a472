/*
 * A plain Gallery. Its two-argument constructor is the one that layout inflation calls for views
 * declared in XML.
 */
package com.caldavel.istorybooks;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Gallery;

/**
 * The gallery of a book's pages in the book layouts.
 */
public class BookGallery extends Gallery {
	public BookGallery(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
