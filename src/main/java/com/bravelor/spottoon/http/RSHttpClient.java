/*
 * Sends HTTP requests and returns the response body as a string, with failures reported through
 * the returned value rather than thrown. The two short overloads funnel into the six-argument
 * request, which builds the query string, opens an HttpURLConnection and writes either a multipart
 * file upload or a UTF-8 body. Before each connection, useDefaultTrustStore replaces the
 * process-wide default HTTPS socket factory. executeMultipartPost is a separate upload path built
 * on the Apache HTTP client. Depending on the failure, callers get null, an empty string, partial
 * text, or a JSON timeout marker.
 */
package com.bravelor.spottoon.http;

import android.content.ContentValues;
import android.content.Context;
import android.util.Log;
import android.util.Pair;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.Charset;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.util.ArrayList;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.MultipartEntityBuilder;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.protocol.HttpContext;
import org.apache.http.util.EntityUtils;

public class RSHttpClient {

    /**
     * Log tag used for every debug line written by request.
     */
    String TAG = "RSHttpClient";
    private Context mContext = null;

    /**
     * Body-only form: no files and no query values, so a non-null body is sent as JSON.
     */
    public String request( String requestUrl , String requestMethod , String requestBody ) {
        return request( requestUrl , requestMethod , requestBody , null , null , null );
    }

    /**
     * Sends no body and no files; the values go in the query string.
     */
    public String request( String requestUrl , String requestMethod , ContentValues queryService ) {
        return request( requestUrl , requestMethod , null , null , null , queryService );
    }

    /**
     * A non-null filepaths list, even an empty one, selects multipart and causes requestBody to be
     * ignored. Returns null only when the URL is null or empty.
     */
    public String request( String requestUrl , String requestMethod , String requestBody , ArrayList< Pair< String , File > > filepaths , Context context , ContentValues queryService ) {

        Log.d(TAG, "======================");
        Log.d(TAG, "requestUrl : " + requestUrl + "\nrequestBody : " + requestBody + "\nrequestMethod : " + requestMethod);
        Log.d(TAG,"======================");

        mContext = context;

        HttpURLConnection 	conn 								= null;
        BufferedReader 		reader 								= null;
        StringBuilder 		responseResult 						= new StringBuilder();
        // The same boundary goes into the Content-Type header and the multipart builder, so the
        // two must match; for example, a nanoTime of 255 gives "----ff".
        String 				boundary 							= "----" + Long.toHexString( System.nanoTime() );

        try {
            if( requestUrl == null || requestUrl.length() == 0 ) {
                Log.d(TAG,"======================");
                Log.d(TAG,"requestUrl is Null");
                Log.d(TAG,"======================");
                return null;
            }

            if( queryService != null ) {
                for( String key : queryService.keySet() ) {
                    requestUrl += ( requestUrl.contains("?") ? "&" : "?" ) + key + "=" + URLEncoder.encode( queryService.getAsString( key ) , "UTF-8" );
                }
            }

            // Only raw spaces left in the URL are affected, because URLEncoder has already turned
            // spaces in values into "+".
            requestUrl = requestUrl.replaceAll(" ", "%20");

            URL urlConn = new URL( requestUrl );

            // Runs before openConnection so that an HTTPS connection created here uses the new
            // default factory.
            useDefaultTrustStore();
            conn = (HttpURLConnection) urlConn.openConnection();

            // Both limits are 20 seconds; going past either raises SocketTimeoutException, which
            // becomes the TIMEOUT marker below.
            conn.setConnectTimeout( 20000 );
            conn.setReadTimeout( 20000 );
            conn.setRequestMethod( requestMethod );

            if( filepaths != null ) {
                conn.setRequestProperty("Connection", "Keep-Alive");
                conn.setRequestProperty("Cache-Control","no-cache");
                conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
            } else {
                conn.setRequestProperty("Content-Type", "application/json");
            }

            conn.setRequestProperty("Accept", "application/json");
            conn.setDoInput( true);

            if( filepaths != null ) {

                MultipartEntityBuilder builder = MultipartEntityBuilder.create();

                builder.setMode(HttpMultipartMode.BROWSER_COMPATIBLE);
                builder.setCharset(Charset.forName("utf-8"));
                builder.setBoundary( boundary );

                conn.setDoOutput(true);
                conn.setUseCaches( false );

                // Each pair adds one part: first is the form field name and second is the file
                // whose contents are streamed.
                for( int i = 0; i < filepaths.size(); i++ ) {

                    Pair< String , File > pair = filepaths.get( i );
                    builder.addPart( pair.first , new FileBody( pair.second ) );
                }

                OutputStream outputStream = conn.getOutputStream();

                builder.build().writeTo(conn.getOutputStream());

                outputStream.flush();
                outputStream.close();

            } else if( requestBody != null ) {

                // doOutput must be set before getOutputStream, or the body cannot be written.
                conn.setDoOutput(true);
                OutputStream outputStream = conn.getOutputStream();
                outputStream.write( requestBody.getBytes( "UTF-8" ) );
                outputStream.close();

            }

            // Has no effect when writing the body has already opened the connection; for body-less
            // requests it is the call that connects.
            conn.connect();

            Log.d(TAG,"======================");
            Log.d(TAG,"getResponseCode : " + conn.getResponseCode());
            Log.d(TAG,"======================");


            // Lines are concatenated without their terminators, so a multi-line response comes
            // back joined on one line.
            if( conn.getResponseCode() == 200 ) {

                reader = new BufferedReader(new InputStreamReader(conn.getInputStream()));
                String line = null;

                while ((line = reader.readLine()) != null) { responseResult.append(line); }

                reader.close();
                return responseResult.toString();

            } else if( conn.getResponseCode() == 500 && conn.getErrorStream() != null ) {

                // A 500 with an error body is returned just like a success, so callers can parse
                // the server's error JSON.
                reader = new BufferedReader(new InputStreamReader(conn.getErrorStream()));
                String line = null;

                while ((line = reader.readLine()) != null) { responseResult.append(line); }

                reader.close();
                return responseResult.toString();
            }

            // Other status codes, and a 500 without a body: drain the stream and return an empty body
            if ( conn.getErrorStream() != null ) {
                reader = new BufferedReader(new InputStreamReader(conn.getErrorStream()));
                String line = null;
                while ((line = reader.readLine()) != null) { }
                reader.close();
            } else if(conn.getInputStream() != null ) {
                reader = new BufferedReader(new InputStreamReader( conn.getInputStream() ));
                String line = null;
                while ((line = reader.readLine()) != null) { }
                reader.close();
            }

            // Nothing was appended on this path, so the result is an empty string.
            return responseResult.toString();

        } catch( SocketTimeoutException e ) {

            // Callers can detect a timeout by the ERROR key in this JSON string.
            e.printStackTrace();
            responseResult.append( "{\"ERROR\":\"TIMEOUT\"}" );

        } catch (MalformedURLException e) {

            // Falls through to the final return, which gives an empty string here because nothing
            // has been read yet.
            e.printStackTrace();

        } catch (IOException e) {

            // Also falls through; if reading failed partway, the return carries whatever lines
            // were already appended.
            e.printStackTrace();

        } finally {

            if( conn != null ) {
                // The finally block runs after the return statements in the try as well, so every
                // path releases the connection.
                conn.disconnect();
            }

        }

        return responseResult.toString();
    }

    /**
     * POSTs each file as a multipart part and returns the raw response entity as a string, or null
     * if any exception occurs.
     */
    public String executeMultipartPost( String url , ArrayList< Pair< String , File > > filepaths ) {

        String JSONString = null;

        HttpParams params = new BasicHttpParams();
        HttpProtocolParams.setContentCharset(params, "utf-8");
        // A new client is created per call, with UTF-8 as the content charset; it is shut down in
        // the finally block.
        DefaultHttpClient client = new DefaultHttpClient(params);

        HttpContext localContext = new BasicHttpContext();

        try {

            HttpPost post = new HttpPost( url );

            // A null boundary lets the library generate one itself; a null or empty list sends an
            // entity with no parts.
            MultipartEntity mEntity = new MultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE, null, Charset.forName("utf-8"));

            if( filepaths != null ) {
                for( int i = 0; i < filepaths.size(); i++ ) {
                    Pair< String , File > pair = filepaths.get( i );
                    mEntity.addPart( pair.first , new FileBody( pair.second ) );
                }
            }

            post.setEntity( mEntity );

            HttpResponse response = client.execute(post, localContext);
            HttpEntity r_entity = response.getEntity();
             // json 얻어오기
            JSONString = EntityUtils.toString( r_entity );

        } catch(Exception e) {
            e.printStackTrace();

        } finally {
            // Runs on success and on failure, so the connection manager never outlives the call.
            client.getConnectionManager().shutdown();
        }

        return JSONString;

    }

    // Installs an SSL socket factory that validates server certificates against the platform trust store
    private static void useDefaultTrustStore() {

        try {
            // Passing a null KeyStore makes the factory use the platform's default trust anchors.
            TrustManagerFactory tmf = TrustManagerFactory.getInstance( TrustManagerFactory.getDefaultAlgorithm( ) );
            tmf.init( (KeyStore) null );
            SSLContext sc = SSLContext.getInstance( "TLS" );
            sc.init( null, tmf.getTrustManagers( ), new SecureRandom( ) );
            // This global default applies to every HttpsURLConnection the process opens
            // afterwards, not just this client's.
            HttpsURLConnection.setDefaultSSLSocketFactory( sc.getSocketFactory( ) );
        } catch ( Exception e ) {
            e.printStackTrace( );
        }

    }


}
