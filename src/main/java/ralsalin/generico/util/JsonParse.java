/*
 * Holds two stateless text helpers: one reads an asset file into a single string, the other turns
 * null-like strings into "".
 */
package ralsalin.generico.util;

import android.content.Context;
import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

public class JsonParse {

    private final static String TAG = "JsonParse";

    /**
     * Reads an asset file as a single string; returns null when it cannot be read.
     */
    public static String loadAssetTextAsString(Context context, String name) {
        BufferedReader in = null;
        try {
            StringBuilder buffer = new StringBuilder();
            // Only IOException is caught, so a null context throws to the caller.
            InputStream is = context.getAssets().open(name);
            in = new BufferedReader(new InputStreamReader(is, "UTF-8"));
            String linha;
            boolean isFirst = true;
            // readLine drops each line terminator, and a newline is added only between lines, so
            // "a\r\nb\n" comes back as "a\nb" with no trailing newline.
            while ((linha = in.readLine()) != null) {
                if (isFirst)
                    isFirst = false;
                else
                    buffer.append('\n');
                buffer.append(linha);
            }
            return buffer.toString();
        } catch (IOException e) {
            Log.e(TAG,"Error opening asset " + name);
        } finally {
            // Closing the reader also closes the asset stream beneath it.
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    Log.e(TAG,"Error closing asset " + name);
                }
            }
        }
        return null;
    }

    /**
     * null, the literal text "null" and "" all become "", so a field that arrives as "null" is
     * treated as empty.
     */
    public static String setEmptyIfNull(String parametro) {
        return (parametro == null || parametro.equals("null") || parametro.isEmpty()) ? "" : parametro;
    }

}
