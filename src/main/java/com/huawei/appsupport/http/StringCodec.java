/*
 * Percent-encodes URLs and single strings as UTF-8 and decodes them back. encodingURL splits a URL
 * at the first '?' and normalises path separators. It then passes each part through
 * encodeCharacter with its own set of characters kept literally. encodeCharacter sends every other
 * character to encode2utf8.
 */
package com.huawei.appsupport.http;

import android.text.TextUtils;

import com.huawei.appsupport.utils.DebugLog;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;

public class StringCodec {

    /**
     * Characters kept as-is in the path part; letters and digits are not listed but still come out
     * unchanged, since encode2utf8 leaves them alone.
     */
    public static final String URIEXCLUDESTR = "$-_.!*'(),&/:;=?@[]~%+";
    
    /**
     * Kept in the query part: the path set plus backslash, braces, pipe, caret and backtick.
     */
    public static final String PARAMETEREXCLUDESTR = "$-_.!*'(),\\&/:;=?@[]{}|^`~%+";
    
    private StringCodec() {
        //To prevent the class from being instantiated
    }

    public static String encodingURL(String url) {
        String newUrl = "";
        StringBuffer buff = new StringBuffer();
        try {
            if (!TextUtils.isEmpty(url)) {
                // Only the first '?' splits; the query part starts at the '?' itself, which is in
                // the kept set.
                int index = url.indexOf("?");
                String uri = url;
                if (-1 != index) {
                    uri = url.substring(0, index);
                } 
                uri = uri.replaceAll("\\\\", "/");
                // Encoded backslash and slash are turned into '/' only in lowercase form, because
                // replaceAll matches case exactly.
                uri = uri.replaceAll("%5c", "/");
                uri = uri.replaceAll("%2f", "/");
                encodeCharacter(URIEXCLUDESTR, buff, uri);                
                if (-1 != index) {
                    String parameters = url.substring(index);
                    encodeCharacter(PARAMETEREXCLUDESTR, buff, parameters);   
                }
                newUrl = buff.toString();
                // Spaces are already %20 from encode2utf8, so this line changes only the '+' signs
                // that encodeCharacter kept literally; path "/a b" with query "?q=x+y" gives
                // "/a%20b?q=x%20y".
                newUrl = newUrl.replaceAll("\\+", "%20");
            }
        } catch (UnsupportedEncodingException e) {
            if (DebugLog.isDebug()) {
                DebugLog.e("encodingURL", "EncodingURL failed for UnsupportedEncodingException : " + newUrl);
            }
        } catch (Exception e) {
            if (DebugLog.isDebug()) {
                DebugLog.e("encodingURL", "EncodingURL failed for Exception : " + newUrl);
            }
        }
        // Null or empty input, or any exception before newUrl is assigned, yields an empty string.
        return newUrl;
    }
    
    private static void encodeCharacter(String ExcludeStr, StringBuffer buff, String str) throws UnsupportedEncodingException {
        for (int i = 0; i < str.length(); i++) {
            // Works one UTF-16 char at a time, so each char outside ExcludeStr is encoded on its
            // own, for example 'é' becomes %C3%A9.
            char c = str.charAt(i);
            int position = ExcludeStr.indexOf(c);
            if (-1 != position) {
                buff.append(c);
            } else {
                String covertString = encode2utf8(String.valueOf(c));               
                buff.append(covertString);
            }
        }
    }
    
    /**
    *URLEncoding
    *
    * @param urlSource
    * @return String
    */
    public static String encode2utf8(String urlSource) {
       String urlEncoding = null;
       if (urlSource != null) {
           try {
               urlEncoding = URLEncoder.encode(urlSource, "UTF-8");
               // URLEncoder does form encoding, which writes a space as '+' and leaves '*'
               // literal; these replacements give "a b*" as "a%20b%2A".
               urlEncoding = urlEncoding.replace("+", "%20");
               urlEncoding = urlEncoding.replace("*", "%2A");
               urlEncoding = urlEncoding.replace("~", "%7E");
           } catch (UnsupportedEncodingException e) {
               if (DebugLog.isDebug()){
                   DebugLog.e("urlencode", "urlencode excetion is: " + e);
               }
           }
       }
       // Null input, or an UnsupportedEncodingException, returns null.
       return urlEncoding;
    }
    
    
    /**
    * URLDecoder
    *
    * @param urlSource
    * @return String
    */  
    public static String decode4utf8(String urlSource){
       String urlDecode=null;
       if (urlSource != null) {
         try {
        	 // URLDecoder also turns '+' into a space, and a malformed % sequence throws
        	 // IllegalArgumentException, which is not caught here.
        	 urlDecode = URLDecoder.decode(urlSource,"UTF-8");
         } catch (UnsupportedEncodingException e) {
             if (DebugLog.isDebug()) {
                 DebugLog.e("urldecode", "urldecode excetion is: " + e);
             }
         }

       }
       return urlDecode;
      
   }

   
}
