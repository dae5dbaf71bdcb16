/*
 * Backs a Button with a StateListDrawable built from bitmaps this view decodes itself, so they can
 * be recycled when the view leaves the window. Image names are kept as strings in rsc_id, from XML
 * attributes or setBackground(int, int, int, int). onAttachedToWindow decodes them through
 * _getBitmap and _getDrawable and installs them with _setBackground. onDetachedFromWindow calls
 * destroy, which recycles the bitmaps but keeps rsc_id, so each re-attach decodes the images
 * again.
 */
package kr.elbeza.minime.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.NinePatchDrawable;
import android.graphics.drawable.StateListDrawable;
import android.util.AttributeSet;
import android.widget.Button;

import kr.elbeza.minime.R;
import kr.elbeza.minime.utility.Util;

public class RecyclableButton extends Button {
	Context					context					= null;

	/**
	 * Parallel arrays indexed 0 selected, 1 pressed, 2 enabled, 3 disabled; rsc_id outlives
	 * destroy, while rsc_bmp and rsc_dw are refilled on attach and emptied by destroy.
	 */
	Bitmap[]				rsc_bmp					= { null, null, null, null };
	Drawable[]				rsc_dw					= { null, null, null, null };
	String[]				rsc_id					= { null, null, null, null };

	public RecyclableButton( Context context ) {
		super( context );
		this.context = context;
	}

	// Constructor used when inflating from XML.
	public RecyclableButton( Context context, AttributeSet attrs ) {
		super( context, attrs );

		this.context = context;

		// A missing attribute gives null, so that state later gets no entry; recycle sits in
		// finally so the TypedArray is released even if a read throws.
		TypedArray a = context.getTheme().obtainStyledAttributes( attrs, R.styleable.RecyclableButton, 0, 0 );
		try {
			// Styleable indices: selected, pressed, enabled, disabled.
			rsc_id[0] = a.getString( 4 );
			rsc_id[1] = a.getString( 3 );
			rsc_id[2] = a.getString( 2 );
			rsc_id[3] = a.getString( 1 );
		} finally {
			a.recycle();
		}
	}

	/**
	 * Accepts "name" or "flag/name": for "9/btn_bg" the drawable looked up is "btn_bg", while a
	 * plain "btn_bg" is used whole; each call decodes a new Bitmap that this view owns.
	 */
	private Bitmap _getBitmap( Resources res, String pkgName, String matchString ) {
		if( matchString == null ) return null;

		String[] flags = matchString.split( "/" );
		String str = flags.length > 1 ? flags[1] : matchString;
		int rscId = res.getIdentifier( str, "drawable", pkgName );
		// An unknown name (identifier 0) decodes img_blank instead.
		return BitmapFactory.decodeResource( res, rscId != 0 ? rscId : R.drawable.img_blank );
	}

	/**
	 * The flag is the text before the slash, "0" when there is none; only "9" gives a nine-patch,
	 * anything else a plain BitmapDrawable over the same bitmap that destroy later recycles.
	 */
	private Drawable _getDrawable( Resources res, String flagString, Bitmap bitmap ) {
		if( bitmap == null || flagString == null ) {
			return null;
		} else {
			String[] flags = flagString.split( "/" );
			String flg = flags.length > 1 ? flags[0] : "0";
			if( flg.equals( "9" ) ) {
				// Flag "9" marks a nine-patch bitmap.
				byte[] chunk = bitmap.getNinePatchChunk();
				return new NinePatchDrawable( res, bitmap, chunk, new Rect(), null );
			} else {
				return new BitmapDrawable( res, bitmap );
			}
		}
	}

	/**
	 * Replaces all four images: destroy releases the current ones and every rsc_id slot is
	 * cleared, so a zero argument leaves that state without an image, now and after later
	 * re-attaches.
	 */
	public void setBackground( int rscIdSelected, int rscIdPressed, int rscIdEnabled, int rscIdDisabled ) {
		/** Destroy existing resources first */
		destroy();

		for( int i = 0; i < 4; i++ ) {
			rsc_id[i] = null;
		}

		Drawable selected = null;
		Drawable pressed = null;
		Drawable enabled = null;
		Drawable disabled = null;

		Resources res = context.getResources();
		String pkgName = context.getPackageName();

		if( rscIdSelected != 0 ) {
			// Stored as decimal text so onAttachedToWindow can rebuild this state from rsc_id.
			rsc_id[0] = "" + rscIdSelected;
			rsc_bmp[0] = _getBitmap( res, pkgName, rsc_id[0] );
			selected = _getDrawable( res, rsc_id[0], rsc_bmp[0] );
		}

		if( rscIdPressed != 0 ) {
			rsc_id[1] = "" + rscIdPressed;
			rsc_bmp[1] = _getBitmap( res, pkgName, rsc_id[1] );
			pressed = _getDrawable( res, rsc_id[1], rsc_bmp[1] );
		}

		if( rscIdEnabled != 0 ) {
			rsc_id[2] = "" + rscIdEnabled;
			rsc_bmp[2] = _getBitmap( res, pkgName, rsc_id[2] );
			enabled = _getDrawable( res, rsc_id[2], rsc_bmp[2] );
		}

		if( rscIdDisabled != 0 ) {
			rsc_id[3] = "" + rscIdDisabled;
			rsc_bmp[3] = _getBitmap( res, pkgName, rsc_id[3] );
			disabled = _getDrawable( res, rsc_id[3], rsc_bmp[3] );
		}

		_setBackground( selected, pressed, enabled, disabled );
	}

	/**
	 * A null argument adds no entry; the drawables are kept in rsc_dw so destroy can clear their
	 * callbacks. Any exception is swallowed.
	 */
	@TargetApi(16)
	private void _setBackground( Drawable selected, Drawable pressed, Drawable enabled, Drawable disabled ) {
		// Entries are matched in the order they are added, and the first match wins, so selected
		// outranks pressed. The enabled entry has an empty state set, which matches every state,
		// so it comes last, after the disabled entry.
		StateListDrawable stateListDrawable = new StateListDrawable();
		try {
			if( selected != null ) {
				if( rsc_dw[0] != selected ) rsc_dw[0] = selected;
				stateListDrawable.addState( new int[] { android.R.attr.state_selected }, rsc_dw[0] );
			}

			if( pressed != null ) {
				if( rsc_dw[1] != pressed ) rsc_dw[1] = pressed;
				stateListDrawable.addState( new int[] { android.R.attr.state_pressed }, rsc_dw[1] );
			}

			if( disabled != null ) {
				if( rsc_dw[3] != disabled ) rsc_dw[3] = disabled;
				stateListDrawable.addState( new int[] { -android.R.attr.state_enabled }, rsc_dw[3] );
			}

			if( enabled != null ) {
				if( rsc_dw[2] != enabled ) rsc_dw[2] = enabled;
				stateListDrawable.addState( new int[] {}, rsc_dw[2] );
			}

			// Util.hasJellyBean() picks setBackground or the older setBackgroundDrawable; the old
			// background is removed before the new one is set.
			if( Util.hasJellyBean() ) {
				setBackground( null );
				setBackground( stateListDrawable );
			} else {
				setBackgroundDrawable( null );
				setBackgroundDrawable( stateListDrawable );
			}
		} catch( Exception e ) {}
	}

	@Override
	protected void onAttachedToWindow() {
		Resources res = context.getResources();
		String pkgName = context.getPackageName();
		try {
			// Each argument stores its bitmap in rsc_bmp before _getDrawable reads it, since Java
			// evaluates arguments left to right.
			_setBackground( _getDrawable( res, rsc_id[0], rsc_bmp[0] = _getBitmap( res, pkgName, rsc_id[0] ) ),
							_getDrawable( res, rsc_id[1], rsc_bmp[1] = _getBitmap( res, pkgName, rsc_id[1] ) ),
							_getDrawable( res, rsc_id[2], rsc_bmp[2] = _getBitmap( res, pkgName, rsc_id[2] ) ),
							_getDrawable( res, rsc_id[3], rsc_bmp[3] = _getBitmap( res, pkgName, rsc_id[3] ) ) );
		} catch( Exception e ) {}
		super.onAttachedToWindow();
	}

	@Override
	public void onDetachedFromWindow() {
		destroy();
		super.onDetachedFromWindow();
	}

	/**
	 * Order matters: callbacks are cleared, the background is removed so nothing draws from the
	 * bitmaps, and only then are the bitmaps recycled. Nulled slots make a second call harmless.
	 */
	@TargetApi(16)
	public synchronized void destroy() {
		for( int i = 0; i < 4; i++ ) {
			if( rsc_dw[i] != null ) {
				try {
					rsc_dw[i].setCallback( null );
				} catch( Exception e ) {}
			}
		}
		try {
			if( Util.hasJellyBean() ) {
				setBackground( null );
			} else {
				setBackgroundDrawable( null );	
			}
		} catch( Exception e ) {}
		for( int i = 0; i < 4; i++ ) {
			if( rsc_bmp[i] != null ) {
				try {
					rsc_bmp[i].recycle();
					rsc_bmp[i] = null;
				} catch( Exception e ) {}
			}
			rsc_dw[i] = null;
		}
	}
}
