/*
 * Radio-button counterpart that adds a fifth image for the checked state. Names come only from XML
 * attributes and are kept in rsc_id. Every attach decodes them into bitmaps and installs them
 * through _setBackground, and every detach recycles them through destroy. Each state passed to
 * _setBackground, and each attach and detach, is logged through DebugManager.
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
import android.widget.RadioButton;

import kr.elbeza.minime.DebugManager;
import kr.elbeza.minime.R;
import kr.elbeza.minime.utility.Util;

public class RecyclableRadioButton extends RadioButton {
	Context					context					= null;

	/**
	 * Parallel arrays indexed 0 selected, 1 pressed, 2 enabled, 3 disabled, 4 checked; only rsc_id
	 * survives destroy.
	 */
	Bitmap[]				rsc_bmp					= { null, null, null, null, null };
	Drawable[]				rsc_dw					= { null, null, null, null, null };
	String[]				rsc_id					= { null, null, null, null, null };

	public RecyclableRadioButton( Context context ) {
		super( context );
		this.context = context;
	}

	// Constructor used when inflating from XML.
	public RecyclableRadioButton( Context context, AttributeSet attrs ) {
		super( context, attrs );

		this.context = context;

		// Reads the RecyclableButton styleable, where index 0 supplies the checked image. Missing
		// attributes give null and add no entry. When built from code with the single-argument
		// constructor, all slots stay null.
		TypedArray a = context.getTheme().obtainStyledAttributes( attrs, R.styleable.RecyclableButton, 0, 0 );
		try {
			// Styleable indices: selected, pressed, enabled, disabled, checked.
			rsc_id[0] = a.getString( 4 );
			rsc_id[1] = a.getString( 3 );
			rsc_id[2] = a.getString( 2 );
			rsc_id[3] = a.getString( 1 );
			rsc_id[4] = a.getString( 0 );
		} finally {
			a.recycle();
		}
	}

	/**
	 * Takes "name" or "flag/name", so "9/tab_on" looks up "tab_on". Unknown names fall back to
	 * img_blank. Every call decodes a new Bitmap.
	 */
	private Bitmap _getBitmap( Resources res, String pkgName, String matchString ) {
		if( matchString == null ) return null;

		String[] flags = matchString.split( "/" );
		String str = flags.length > 1 ? flags[1] : matchString;
		int rscId = res.getIdentifier( str, "drawable", pkgName );
		return BitmapFactory.decodeResource( res, rscId != 0 ? rscId : R.drawable.img_blank );
	}

	/**
	 * Only a flag of "9" before the slash gives a nine-patch. No slash means flag "0", which gives
	 * a plain BitmapDrawable.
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
	 * Entry order sets priority: selected, pressed, disabled, checked, enabled. A checked button
	 * that is also disabled therefore shows the disabled image, and a pressed checked one shows
	 * the pressed image. Drawables go into rsc_dw so destroy can clear their callbacks. Exceptions
	 * are swallowed.
	 */
	@TargetApi(16)
	private void _setBackground( Drawable selected, Drawable pressed, Drawable enabled, Drawable disabled, Drawable checked ) {
		// The first matching entry wins. The enabled entry uses an empty state set, which matches
		// every state, so it comes last, after the disabled and checked entries.
		StateListDrawable stateListDrawable = new StateListDrawable();
		try {
			if( selected != null ) {
				if( rsc_dw[0] != selected ) rsc_dw[0] = selected;
				stateListDrawable.addState( new int[] { android.R.attr.state_selected }, rsc_dw[0] );
			}
			DebugManager.printLog( "RecyclableRadioButton state_selected : " + selected );

			if( pressed != null ) {
				if( rsc_dw[1] != pressed ) rsc_dw[1] = pressed;
				stateListDrawable.addState( new int[] { android.R.attr.state_pressed }, rsc_dw[1] );
			}
			DebugManager.printLog( "RecyclableRadioButton state_pressed : " + pressed );

			if( disabled != null ) {
				if( rsc_dw[3] != disabled ) rsc_dw[3] = disabled;
				stateListDrawable.addState( new int[] { -android.R.attr.state_enabled }, rsc_dw[3] );
			}
			DebugManager.printLog( "RecyclableRadioButton state_disabled : " + disabled );

			if( checked != null ) {
				if( rsc_dw[4] != checked ) rsc_dw[4] = checked;
				stateListDrawable.addState( new int[] { android.R.attr.state_checked }, rsc_dw[4] );
			}
			DebugManager.printLog( "RecyclableRadioButton state_checked : " + checked );

			if( enabled != null ) {
				if( rsc_dw[2] != enabled ) rsc_dw[2] = enabled;
				stateListDrawable.addState( new int[] {}, rsc_dw[2] );
			}
			DebugManager.printLog( "RecyclableRadioButton state_enabled : " + enabled );

			// The old background is removed first. Util.hasJellyBean() chooses between the two
			// setter APIs.
			if( Util.hasJellyBean() ) {
				setBackground( null );
				setBackground( stateListDrawable );
			} else {
				setBackgroundDrawable( null );
				setBackgroundDrawable( stateListDrawable );
			}
		} catch( Exception e ) {}
	}

	/**
	 * Bitmaps are decoded anew on every attach because detach recycled the previous ones. There is
	 * no catch here, so a decoding exception propagates.
	 */
	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		Resources res = context.getResources();
		String pkgName = context.getPackageName();
		_setBackground( _getDrawable( res, rsc_id[0], rsc_bmp[0] = _getBitmap( res, pkgName, rsc_id[0] ) ),
						_getDrawable( res, rsc_id[1], rsc_bmp[1] = _getBitmap( res, pkgName, rsc_id[1] ) ),
						_getDrawable( res, rsc_id[2], rsc_bmp[2] = _getBitmap( res, pkgName, rsc_id[2] ) ),
						_getDrawable( res, rsc_id[3], rsc_bmp[3] = _getBitmap( res, pkgName, rsc_id[3] ) ),
						_getDrawable( res, rsc_id[4], rsc_bmp[4] = _getBitmap( res, pkgName, rsc_id[4] ) ) );
		DebugManager.printLog( "RecyclableRadioButton attached" );
	}

	@Override
	protected void onDetachedFromWindow() {
		destroy();
		DebugManager.printLog( "RecyclableRadioButton destroyed" );
		super.onDetachedFromWindow();
	}

	/**
	 * Clears callbacks, then removes the background, then recycles all five bitmaps. This order
	 * means nothing still draws from a recycled bitmap. rsc_id is kept for the next attach.
	 */
	@TargetApi(16)
	public synchronized void destroy() {
		for( int i = 0; i < 5; i++ ) {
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
		for( int i = 0; i < 5; i++ ) {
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
