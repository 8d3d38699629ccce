/*
 * Stores server authorisation results per MAC address in preference files, one file per auth type,
 * so a device's result can be reused later. Both the key (the MAC) and the value (a JSON record)
 * pass through Security, with action 5 to encrypt and 6 to decrypt. put accepts only results whose
 * authCode is 0, and get returns only records that decode and still carry code 0. get deletes
 * records that fail these checks. After recycle, every operation fails.
 */
package com.beldero.hear.lib.auth;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;

import com.beldero.hear.lib.cipher.Security;
import com.beldero.hear.lib.plan.IRecycle;
import com.beldero.hear.lib.util.BaseUtil;
import com.beldero.hear.lib.util.LogUtil;

import org.json.JSONException;
import org.json.JSONObject;

public final class Cache implements IRecycle
{
	public Cache( final Context context )
	{
		// Only the application context is kept, so the cache does not hold on to a shorter-lived
		// context.
		this.context = context.getApplicationContext();
		security = new Security( this.context );
	}


	/**
	 * Set once by recycle and never cleared; put, get and delete check it first and fail without
	 * touching the released fields.
	 */
	private boolean recycled;

	private Context context;
	private Security security;


	/**
	 * Types 0 and 1 map to separate files, so one MAC can have an entry under each type; any other
	 * type gives null and the calling operation fails.
	 */
	private SharedPreferences getPreferences( final int authType)
	{
		String fileName = null;

		if(authType == 0)
			fileName = "authBt";
		if(authType == 1)
			fileName = "authBtEcho";

		if(!TextUtils.isEmpty(fileName))
			return BaseUtil.getPrefer(context, fileName);
		else return null;
	}

	// action 5 encrypts, 6 decrypts
	private String execCipher( final int action, final String json )
	{
		if( security == null )
			return null;

		// Other action codes, or a null Bundle from Security, both yield null.
		if( ( action == 5 ) || ( action == 6 ) )
		{
			final Bundle in = new Bundle();
			in.putString( "data", json );

			final Bundle out = security.exec( action, in );
			if( out != null )
				return out.getString( "data" );
		}

		return null;
	}


	private void log( final String msg )
	{ LogUtil.d("AuthCache", msg ); }

	private boolean putEntry( final Bundle data, final int authType )
	{
		String error = null;

		if( recycled )
			error = "execPut: recycled";

		else if( data == null )
			error = "execPut: data Null";

		else if( data.isEmpty() )
			error = "execPut: data Empty";

		else
		{
			// The MAC is trimmed before use, so " AA " is stored under the encrypted key of "AA".
			String mac = data.getString("mac");
			if( TextUtils.isEmpty( mac ) )
			{
				log( "execPut: mac Empty" );
				return false;
			}
			else mac = mac.trim();

			if( TextUtils.isEmpty( mac ) )
			{
				log( "execPut: mac Empty" );
				return false;
			}

			// A missing authCode reads as Integer.MIN_VALUE, so only a result explicitly coded 0
			// is stored; anything else is logged and rejected.
			final int serverCode = data.getInt( "authCode", Integer.MIN_VALUE );
			if( serverCode != 0 )
				error = "execPut: authCode invalid";

			else
			{
				final String license = data.getString( "license" );
				TextUtils.isEmpty( license );

				String result = null;
				try
				{
					final JSONObject root = new JSONObject( )
					.putOpt( "btMac", mac )
					.putOpt( "serverAuthCode", serverCode );

					if( TextUtils.isEmpty( license ) == false )
						root.putOpt( "license", license );

					// Optional fields are copied only if present, some under renamed keys
					// (authFunc becomes serverAuthFunc, authEcho serverAuthEchoAssist), which
					// getEntry maps back.
					if( data.containsKey("fk1") )
						root.putOpt( "fk1", data.getInt("fk1", Integer.MIN_VALUE) );
					if( data.containsKey("fk2") )
						root.putOpt( "fk2", data.getInt("fk2", Integer.MIN_VALUE) );


					if(data.containsKey("authFunc"))
						root.putOpt( "serverAuthFunc", data.getInt("authFunc", Integer.MIN_VALUE) );

					if(data.containsKey("authEcho"))
						root.putOpt( "serverAuthEchoAssist", data.getInt("authEcho", Integer.MIN_VALUE) );

					if(data.containsKey("echoBtScoDelay"))
						root.putOpt( "serverEchoBtScoDelay", data.getInt("echoBtScoDelay", Integer.MIN_VALUE) );

					result = execCipher(5, root.toString());
				}
				catch( JSONException e ){ e.printStackTrace(); result = null; }


				if( TextUtils.isEmpty( result ) )
					return false;


				final SharedPreferences file = getPreferences(authType);
				if( file != null )
				{
					// The key is the encrypted MAC, so get and delete find this entry only if
					// encrypting the same MAC gives the same string again; apply writes
					// asynchronously, and true is returned before the write reaches disk.
					final String key = execCipher( 5, mac );
					file.edit().putString( key, result ).apply( );

					return true;
				}
				else error = "exec:Put: cache file Null";
			}
		}


		log( error );
		return false;
	}

	private boolean deleteEntry( final String mac, final int authType )
	{
		if( recycled )
			return false;

		if( TextUtils.isEmpty( mac ) )
			return false;

		final SharedPreferences file = getPreferences(authType);
		if( file == null )
			return false;

		// Returns false when no entry exists, so callers can tell a removal from a miss.
		final String key = execCipher( 5, mac );
		if( file.contains( key ) == false )
			return false;

		file.edit().remove( key ).apply( );


		return true;
	}

	private Bundle getEntry( final String mac, final int authType )
	{
		String error = null;

		if( recycled )
			error = "execGet: recycled";

		else if( TextUtils.isEmpty( mac )  )
			error = "execGet: input Empty";

		else
		{
			final SharedPreferences file = getPreferences(authType);
			if( file == null )
				error = "execGet: cache Null";

			else
			{
				final String key = execCipher( 5, mac );

				final String value = file.getString( key, null );
				if( TextUtils.isEmpty( value ) )
					error = "execGet: not find";

				else
				{
					// A value that fails to decrypt or parse leaves root null and falls through to
					// deletion below.
					final String json = execCipher(6, value);

					final JSONObject root = BaseUtil.newJsonObject(json);
					if( root == null )
						error = "execGet: json Null";

					else
					{
						final String btMac = root.optString( "btMac" );
						if( TextUtils.isEmpty( btMac ) )
							error = "execGet: mac Empty";

						else
						{
							// The read side applies the same rule as put: a record without
							// serverAuthCode, or with a non-zero one, counts as invalid.
							int authCode = Integer.MIN_VALUE;
							if( root.has("serverAuthCode") )
								authCode = root.optInt("serverAuthCode", Integer.MIN_VALUE);

							if( authCode != 0 )
								error = "execGet: authCode != success";

							else
							{
								final String license = root.optString("license");
								TextUtils.isEmpty( license );


								// The Bundle uses the keys that put reads, plus previousHasAuth
								// set to true, so it can be passed back to put unchanged.
								final Bundle out = new Bundle();
								out.putString( "mac", btMac );
								out.putInt( "authCode", authCode );
								out.putBoolean("previousHasAuth", true);
								if( TextUtils.isEmpty(license) == false)
									out.putString("license", license);


								if( root.has("fk1") )
									out.putInt( "fk1", root.optInt("fk1", Integer.MIN_VALUE) );

								if( root.has("fk2") )
									out.putInt( "fk2", root.optInt("fk2", Integer.MIN_VALUE) );


								if( root.has("serverAuthFunc") ){

									// The function value is reported under both authFunc and
									// previousAuthFunc.
									final int authFunc = root.has("serverAuthFunc") ? root.optInt("serverAuthFunc", Integer.MIN_VALUE) : Integer.MIN_VALUE;
									out.putInt( "authFunc", authFunc );
									out.putInt( "previousAuthFunc", authFunc );
								}
								if( root.has("serverAuthEchoAssist") )
									out.putInt( "authEcho", root.optInt("serverAuthEchoAssist", Integer.MIN_VALUE) );
								if( root.has("serverEchoBtScoDelay")  )
									out.putInt( "echoBtScoDelay", root.optInt("serverEchoBtScoDelay", Integer.MIN_VALUE) );


								return out;
							}
						}
					}

					// invalid entries are dropped from the cache
					deleteEntry( mac, authType );
				}
			}
		}


		log( error );
		return null;
	}


	public boolean delete( final String mac, final int authType )
	{ return deleteEntry( mac, authType ); }

	public Bundle get( final String mac, final int authType )
	{ return getEntry( mac, authType ); }

	public boolean put( final Bundle data, final int authType )
	{ return putEntry( data, authType ); }

	/**
	 * A second call returns at once; the first releases Security and clears both references, and
	 * the object cannot be used again.
	 */
	public void recycle( )
	{
		if( recycled )
			return;

		recycled = true;


		if( security != null )
			security.recycle( );


		this.context = null;
		this.security = null;
	}
}
