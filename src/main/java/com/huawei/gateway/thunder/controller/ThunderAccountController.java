/*
 * Fetches an account object from a fixed API path through the shared single-object controller, and
 * saves a copy of each successful response. After the base class parses a GET response, any
 * non-null result causes the raw response text to be written to a hidden file in the external
 * storage root. The write runs on a new background thread, so the caller gets the parsed object
 * back without waiting. Each successful response replaces the file completely.
 */
package com.huawei.gateway.thunder.controller;

import android.os.Environment;

import com.huawei.atp.controller.SingleObjController;
import com.huawei.gateway.thunder.bean.ThunderAccountBean;
import com.huawei.gateway.util.LogUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;

public class ThunderAccountController extends SingleObjController
{
    
    public static final String THUNDER_XLBOXINFO = ".xlboxinfo";
    
    public ThunderAccountController()
    {
        // Tells the base controller which bean type to parse into and which request path to use.
        super( ThunderAccountBean.class, "/api/app/thunderinfo" );
    }

    /**
     * Returns exactly what the base parser returns. The file is written only when that result is
     * non-null, and the unparsed response string is saved, not the bean.
     */
    @Override
    protected Object parseGetResponse( String response )
    {
        Object obj = super.parseGetResponse( response );
        
        if ( null != obj )
        {
            writeJsonToFile( response );
        }
        return obj;
    }
    
    /**
     * Deletes and recreates the target file on every call, then writes the whole string. Each call
     * starts its own thread and nothing coordinates them, so two quick responses can write the
     * file at the same time. Errors are only logged and never reach the caller.
     */
    private void writeJsonToFile( final String json )
    {
        new Thread( new Runnable()
        {
            
            @Override
            public void run()
            {
                File sdcard = Environment.getExternalStorageDirectory();
                
                if ( null != sdcard )
                {
                    String path = sdcard.getPath();
                    
                    File xlboxinfo = new File( path + File.separator + THUNDER_XLBOXINFO );
                    
                    // Removing the old file first lets createNewFile report success. Otherwise
                    // createNewFile returns false when the file already exists.
                    if ( xlboxinfo.exists() )
                    {
                        xlboxinfo.delete();
                    }
                    
                    try
                    {
                        // A false result means the file could not be created fresh. That case is
                        // logged and nothing is written.
                        boolean createRes = xlboxinfo.createNewFile();
                        
                        if ( createRes )
                        {
                            FileOutputStream fos = null;
                            Writer writer = null;
                            
                            try
                            {
                                fos = new FileOutputStream( xlboxinfo );
                                // No charset is given, so the JSON is encoded with the platform's
                                // default charset.
                                writer = new OutputStreamWriter( fos );
                                writer.write( json );
                                writer.flush();
                            }
                            catch ( Exception e )
                            {
                                LogUtil.e( "ThunderAccountController", "writeJsontoFile Exception = " + e.getMessage() );
                                e.printStackTrace();
                            }
                            finally
                            {
                                // Any IOException thrown by these close calls is not caught here.
                                // It goes to the outer catch below, which deletes the file.
                                if ( null != fos )
                                {
                                    fos.close();
                                }
                                if ( null != writer )
                                {
                                    writer.close();
                                }
                            }
                        }
                        else
                        {
                            LogUtil.e( "ThunderAccountController", "xlboxinfo.createNewFile failed" );
                        }
                    }
                    catch ( IOException e )
                    {
                        // Reached when createNewFile or a close call fails. Deleting the file
                        // avoids leaving an empty or partly written copy. Exceptions thrown by the
                        // write itself are caught and logged by the inner handler, so they never
                        // reach this point.
                        LogUtil.e( "ThunderAccountController", "writeJsonToFile IOException = " + e.getMessage() );
                        
                        if ( null != xlboxinfo )
                        {
                            xlboxinfo.delete();
                        }
                        e.printStackTrace();
                    }
                }
                else
                {
                    LogUtil.e( "ThunderAccountController", "sdcard == null" );
                }
            }
        } ).start();
    }
}
