package com.ralsadex.applock.utils;

import android.content.Context;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;

public class AssetReader {
    /**
     * Returns the asset as UTF-8 text with each line ended by "\n", so "a\r\nb" becomes "a\nb\n".
     * Any open or read failure yields "", and text read before the failure is dropped.
     */
    public static String readAssetText(Context context, String path) {
        StringBuilder content = new StringBuilder("");

        String result = "";
        try {
            InputStream instream = context.getResources().getAssets().open(path);
            if (instream != null) {
                // prepare the file for reading
                InputStreamReader inputreader = new InputStreamReader(instream, "UTF-8");
                BufferedReader buffreader = new BufferedReader(inputreader);
                String line = "";

                // read every line of the file into the line-variable, on line
                // at the time
                while (buffreader.ready()) {
                    line = buffreader.readLine();
                    content.append(line + "\n");
                }
                result = content.toString();
                // close the file again
                instream.close();
            }
        } catch (Exception e) {
            // print stack trace.
            e.printStackTrace();
        }
        return result;
    }
}
