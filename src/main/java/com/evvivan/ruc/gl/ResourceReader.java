/*
 * Loads a raw Android resource fully into one String, decoded with the default charset, and turns
 * any failure into an unchecked RuntimeException that carries the resource id.
 */
package com.evvivan.ruc.gl;

import android.content.Context;
import android.content.res.Resources;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

public class ResourceReader {
	/**
	 * Reads a raw resource as a string, line by line.
	 */
	public static String readRawResource(Context context, int resourceId) 
	{
	    final StringBuilder body = new StringBuilder();
	    
	    try (final InputStream inputStream = 
	            context.getResources().openRawResource(resourceId);
	         final InputStreamReader inputStreamReader = 
	            new InputStreamReader(inputStream);
	         final BufferedReader bufferedReader = 
	            new BufferedReader(inputStreamReader)) {
	        
	        String nextLine;
	        // readLine strips each line ending, and every line gets a '\n' back, the last one
	        // included: "a\r\nb" becomes "a\nb\n".
	        while ((nextLine = bufferedReader.readLine()) != null) {
	            body.append(nextLine);
	            body.append('\n');
	        }
	    }
	    catch (IOException e) {
	        throw new RuntimeException(
	            "Could not open resource: " + resourceId, e);
	    }
	    catch (Resources.NotFoundException nfe) {
	        throw new RuntimeException("Resource not found: " 
	            + resourceId, nfe);
	    }
	    
	    return body.toString();
	}
}
