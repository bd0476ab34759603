/*
 * Holds one account record as public string fields and renders it as a single-line JSON-style
 * object. It has no parsing of its own: values arrive through the base Bean class or through
 * direct field assignment, and toString is the only logic.
 */
package com.huawei.gateway.thunder.bean;

import com.huawei.atp.bean.Bean;

public class ThunderAccountBean extends Bean
{
    private static final String BRACE_BEGIN = "{";
    
    private static final String BRACE_END = "}";
    
    private static final String QUATES = "\"";
    
    private static final String COMMA = ",";
    
    private static final String COLON = ":";
    
    public String partnername;
    
    public String devicename;
    
    public String peerid;
    
    public String company;
    
    public String platform;
    
    public String activationcode;
    
    public String isbind;
    
    public String userid;
    
    public String username;
    
    public String isvip;
    
    public String desc;

    /**
     * Builds the text by hand in a fixed key order (partnername first, desc last), wrapping every
     * key and value in double quotes. Values are inserted verbatim, with no escaping. A null field
     * is appended by StringBuilder as the word null, so it still appears quoted. For example,
     * partnername "a" with every other field null gives
     * {"partnername":"a","devicename":"null",...,"desc":"null"}.
     */
    @Override
    public String toString()
    {
        StringBuilder sb = new StringBuilder();
        
        sb.append( BRACE_BEGIN );
        
        sb.append( QUATES ).append( "partnername" ).append( QUATES ).append( COLON )
            .append( QUATES ).append( partnername ).append( QUATES ).append( COMMA );
        
        sb.append( QUATES ).append( "devicename" ).append( QUATES ).append( COLON )
            .append( QUATES ).append( devicename ).append( QUATES ).append( COMMA );
        
        sb.append( QUATES ).append( "peerid" ).append( QUATES ).append( COLON )
            .append( QUATES ).append( peerid ).append( QUATES ).append( COMMA );
        
        sb.append( QUATES ).append( "company" ).append( QUATES ).append( COLON )
            .append( QUATES ).append( company ).append( QUATES ).append( COMMA );
        
        sb.append( QUATES ).append( "platform" ).append( QUATES ).append( COLON )
            .append( QUATES ).append( platform ).append( QUATES ).append( COMMA );
        
        sb.append( QUATES ).append( "activationcode" ).append( QUATES ).append( COLON )
            .append( QUATES ).append( activationcode ).append( QUATES ).append( COMMA );
        
        sb.append( QUATES ).append( "isbind" ).append( QUATES ).append( COLON )
            .append( QUATES ).append( isbind ).append( QUATES ).append( COMMA );
        
        sb.append( QUATES ).append( "userid" ).append( QUATES ).append( COLON )
            .append( QUATES ).append( userid ).append( QUATES ).append( COMMA );
        
        sb.append( QUATES ).append( "username" ).append( QUATES ).append( COLON )
            .append( QUATES ).append( username ).append( QUATES ).append( COMMA );
        
        sb.append( QUATES ).append( "isvip" ).append( QUATES ).append( COLON )
            .append( QUATES ).append( isvip ).append( QUATES ).append( COMMA );
        
        // The last pair has no trailing comma, so the closing brace follows it directly.
        sb.append( QUATES ).append( "desc" ).append( QUATES ).append( COLON )
            .append( QUATES ).append( desc ).append( QUATES );
        
        sb.append( BRACE_END );
        
        return sb.toString();
    }
}
