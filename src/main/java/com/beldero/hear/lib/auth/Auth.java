/*
 * Builds a JSON POST request that asks the server about a device's authorisation, and turns the
 * reply into a result Bundle. The request side reads app id, MAC address, auth type and an
 * optional license from the caller's Bundle, and can wrap the body in an AES envelope with a
 * random IV. The response side always unwraps the reply through the same kind of envelope, then
 * copies the server's error, features, voice-assistant and delay values into a Bundle with action
 * -7 that goes to onAction. Both sides derive the auth type from the same Bundle through
 * resolveAuthType.
 */
package com.beldero.hear.lib.auth;

import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;

import com.beldero.hear.lib.cipher.AesCipher;
import com.beldero.hear.lib.cipher.Base64;
import com.beldero.hear.lib.cloud.IAuth;
import com.beldero.hear.lib.cloud.ILink;
import com.beldero.hear.lib.cloud.Special;
import com.beldero.hear.lib.util.AuthUtil;
import com.beldero.hear.lib.util.BaseUtil;
import com.beldero.hear.lib.util.TransUtil;

import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

import java.security.SecureRandom;

public final class Auth extends Special
{
	public Auth( )
	{
		super();

		// The link's three callbacks all receive the caller's Bundle, so the request, the response
		// handling and the sync decision are each driven by the same input per call.
		_link = new ILink<Bundle>( )
		{
			public Request onRequest( final Bundle data )
			{
				// With no "url" entry the default endpoint is used; only an explicit empty string
				// stops the request by returning null.
				final String url = data.getString(
				"url", "http://auth.example/api/hs/GetAuthorityByMacAddr");
				if( TextUtils.isEmpty( url ) )
					return null;

				// Each required input accepts two key spellings, the short one checked first; if
				// both are missing the method returns null and no request is built.
				String AppId = data.getString( "id" );
				if( TextUtils.isEmpty( AppId ) )
					AppId = data.getString( "AppId" );
				if( TextUtils.isEmpty( AppId ) )
					return null;

				String mac = data.getString( "mac" );
				if( TextUtils.isEmpty( mac ) )
					mac = data.getString( "macAddr" );
				if( TextUtils.isEmpty( mac ) ) return null;

				// Colons are removed, so "AA:BB:CC:DD:EE:FF" is sent as "AABBCCDDEEFF"; a value
				// made only of colons and spaces ends up empty and aborts.
				mac = mac.replace( ":", "" ).trim( );
				if( TextUtils.isEmpty( mac ) )
					return null;

				final int authType = getAuthType( data );

				String LicenseKey = null;
				// Only type 0 sends a license key; for other types LicenseKey stays null and
				// putOpt leaves the field out of the body.
				if( authType == 0 )
				{
					LicenseKey = data.getString( "license" );
					if( TextUtils.isEmpty( LicenseKey ) )
						LicenseKey = data.getString( "LicenseKey" );
					LicenseKey = AuthUtil.extractKey( LicenseKey, 0 );
				}


				String json = null;
				try
				{
					final String DeviceName = Build.DEVICE;
					final String DeviceModel = Build.FINGERPRINT;
					final String OSVersion = Integer.toString( Build.VERSION.SDK_INT );

					json = new JSONObject( )
					.put( "AppId", AppId )
					.put( "OSVersion", OSVersion )
					.put( "AuthRule", authType )
					.put( "BTMacAddr", mac )
					.putOpt( "LicenseKey", LicenseKey )
					.put( "DeviceName", DeviceName )
					.put( "DeviceModel", DeviceModel )
					.toString( );
				}
				catch( JSONException e )
				{
					e.printStackTrace( );
					json = null;
				}

				// With "cipher" set, the plain JSON is replaced by an envelope of ciphertext plus
				// IV; a null result from encryption is caught by the empty check below and no
				// request is made.
				final boolean cipher = data.getBoolean( "cipher" );
				if( cipher )
					json = encryptRequest( json );

				if( TextUtils.isEmpty(json) )
					return null;

				final RequestBody rb = RequestBody.create(
				MediaType.parse("application/json; charset=utf-8"), json );

				return new Request.Builder( ).post( rb ).url( url ).build( );
			}

			public void onResponse( final Bundle data, final Response resp )
			{
				final int authType = getAuthType( data );
				println( "onResponse: authRule=" + authType );

				final int httpCode = TransUtil.getCode( resp );
				println( "onResponse: httpCode=" + httpCode );


				JSONObject root = null;
				try
				{
					// The body is run through decryptResponse whatever the "cipher" flag was, so a
					// reply not in the iv/data envelope leaves root null; the response is closed
					// in every case.
					final String json = decryptResponse( TransUtil.getString( resp ) );
					if( TextUtils.isEmpty( json ) == false )
						root = new JSONObject( json );
				}
				catch( Exception e )
				{
					e.printStackTrace( );
				}
				finally
				{
					BaseUtil.close( resp );
				}


				// onAction receives this Bundle even when parsing failed, then holding only
				// authType, httpCode and action; server fields are copied only when present, and
				// recordDelayTime falls back to 800 if it is not an int.
				final Bundle out = new Bundle( );
				out.putInt( "authType", authType );
				out.putInt( "httpCode", httpCode );
				out.putInt( "action", -7 );
				if( root != null )
				{
					if( root.has( "error" ) )
						out.putInt( "authCode", root.optInt( "error", Integer.MIN_VALUE ) );

					if( root.has( "features" ) )
						out.putInt( "authFunc", root.optInt( "features", Integer.MIN_VALUE ) );

					if( root.has( "voiceAssistant" ) )
						out.putInt( "authEcho", root.optInt( "voiceAssistant", Integer.MIN_VALUE ) );

					if( root.has( "recordDelayTime" ) )
						out.putInt( "echoBtScoDelay", root.optInt( "recordDelayTime", 800 ) );
				}
				onAction( out );
			}

			public boolean onSync( final Bundle data )
			{ return data != null && data.getBoolean( "sync" ); }
		};
	}


	private int getAuthType( final Bundle data )
	{ return resolveAuthType( data, 1 ); }

	/**
	 * Precedence: an explicit "authType" wins, otherwise the mere presence of a "license" key
	 * means type 0, otherwise the fallback, which getAuthType sets to 1.
	 */
	private int resolveAuthType( final Bundle data, final int fallback )
	{
		if( data == null )
			return fallback;

		if( data.containsKey( "authType" ) )
			return data.getInt( "authType", fallback );

		if( data.containsKey( "license" ) )
			return 0;

		return fallback;
	}

	private String decryptResponse( String raw )
	{
		if( TextUtils.isEmpty(raw) )
			return null;


		String result;
		try
		{
			final JSONObject root = new JSONObject( raw );

			// Expects {"iv": base64, "data": ciphertext}; the decrypted text is JSON whose
			// BTMacAddr field carries the real payload as a quoted, escaped string.
			final String iv = root.getString( "iv" );

			String json = new AesCipher( ).setIV( Base64.decode( iv ) )
			.decrypt( root.getString("data"), IAuth.AES_NET_KEY );

			json = new JSONObject( json ).getString( "BTMacAddr" );
			if( json != null )
			{
				// Stripping one leading and one trailing quote and unescaping \" turns
				// "{\"error\":0}" into {"error":0}; re-parsing then normalises it, and any failure
				// along the way returns null.
				if( json.startsWith( "\"" ) )
					json = json.substring( 1 );

				if( json.endsWith( "\"" ) )
					json = json.substring( 0, json.length( ) - 1 );

				json = json.replace( "\\\"", "\"" );
			}

			result = new JSONObject( json ).toString( );
		}
		catch( Exception e )
		{
			result = null;
			e.printStackTrace( );
		}

		return result;
	}

	private String encryptRequest( String raw )
	{
		if( TextUtils.isEmpty( raw ) )
			return null;

		String result = null;

		// random IV, sent along with the data
		final byte[] iv = new byte[16];
		new SecureRandom( ).nextBytes( iv );

		// The IV is read back from the cipher for the envelope so the receiver can decrypt it;
		// recycle runs whether or not building the JSON fails.
		final AesCipher ac = new AesCipher(); ac.setIV( iv );
		final String data = ac.encrypt( raw, IAuth.AES_NET_KEY );
		try{ result = new JSONObject().put("data", data)
			.put("iv", Base64.encode(ac.getIV())).toString(); }
		catch( JSONException e ){ e.printStackTrace(); }
		finally{ ac.recycle(); }


		return result;
	}
}
