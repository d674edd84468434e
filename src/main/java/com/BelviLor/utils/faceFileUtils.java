/*
 * Reads the bundled asset text files line by line into lists of strings: getEmojiFile reads
 * "emoji" and getEmojiFile_Unicode reads "emoj_map". Both decode the bytes as UTF-8, keep the
 * lines in file order, and return null if opening or reading fails.
 */
package com.BelviLor.utils;

import android.content.Context;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

public class faceFileUtils {  
      
    public static List<String> getEmojiFile(Context context){  
        try {  
            List<String> list=new ArrayList<String>();  
            // The name is resolved inside the app's assets folder; a missing asset throws
            // IOException, which is handled in the catch below.
            InputStream in=context.getResources().getAssets().open("emoji");  
            BufferedReader br=new BufferedReader(new InputStreamReader(in, "UTF-8"));  
            String line ="";  
              
            // readLine strips line endings, and an empty line still adds "", so list index n holds
            // line n counting from zero.
            while ((line = br.readLine()) != null) {  
                list.add(line);  
            }  
            br.close();
            return list;  
              
        } catch (IOException e) {  
            e.printStackTrace();  
            // After the stack trace is printed, the finally block returns null, so on failure
            // callers receive null, not an empty list.
            try {  
            	new ArrayList<String>();
            } finally {  
                return null;  
            }  
        }  
    }  
    
    public static List<String> getEmojiFile_Unicode(Context context){  
        try {  
            List<String> list=new ArrayList<String>();  
            // Same steps as getEmojiFile, reading the emoj_map asset instead.
            InputStream in=context.getResources().getAssets().open("emoj_map");  
            BufferedReader br=new BufferedReader(new InputStreamReader(in, "UTF-8"));  
            String line ="";  
              
            while ((line = br.readLine()) != null) {  
                list.add(line);  
            }  
            br.close();
            return list;  
              
        } catch (IOException e) {  
            e.printStackTrace();  
            try {  
            	new ArrayList<String>();
            } finally {  
                return null;  
            }  
        }  
    }  
}
