/*
 * Holds static helpers for text encoding, URL coding and arrays, plus an install check that can
 * end the process. checkInstall ends the process when the PackageManager is missing or isPatched
 * reports true, then reads the app's signing certificate. isPatched sets the shared desKey that
 * decrypt uses, so decrypt must run only after it. logMessage has an empty body, so every message
 * passed to it is discarded.
 */
package com.norsavo.mpcremote.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.util.Base64;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.spec.InvalidKeySpecException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

public class AppGuard
{
    private static SecretKey desKey;

    /**
     * Reinterprets a string whose chars hold bytes read as ISO-8859-1 as UTF-8; for example the
     * two chars Ã and © become é. If an encoding is unsupported the input comes back unchanged.
     */
    public static String toUtf8(String s)
    {
        try
        {
            return new String(s.getBytes("ISO-8859-1"), "UTF-8");
        } catch (UnsupportedEncodingException dontcare)
        {
        }
        return s;
    }

    /**
     * Encodes as UTF-8 form data, so a space becomes +. Unless hiddenNameValuePair is true, every
     * %25 is turned back into %, so escapes already in the input survive: a%20b encodes to a%2520b
     * and comes back as a%20b.
     */
    public static String urlEncode(String s, boolean hiddenNameValuePair)
    {
        try
        {
            s = URLEncoder.encode(s, "UTF-8");
        } catch (UnsupportedEncodingException e)
        {}

        if (!hiddenNameValuePair)
        {
            s = s.replace("%25", "%");
        }
        return s;
    }

    /**
     * Splits input into consecutive pieces of length characters, the last one shorter when needed;
     * an empty input gives an empty list. For example, 250 chars with length 100 give pieces of
     * 100, 100 and 50.
     */
    private static List<String> chunk(String input, int length)
    {
        List<String> chunks = new ArrayList<String>();
        int mod;
        for (int i = 0, size = input.length(); i < size; i += length)
        {
            mod = Math.min(size, i + length);
            String out = input.substring(i, mod);
            chunks.add(out);
        }
        return chunks;
    }

    private static void killApp()
    {
        android.os.Process.killProcess(android.os.Process.myPid());
    }

    public static void checkInstall(Context context)
    {
        PackageManager packageManager = context.getPackageManager();
        if (packageManager == null)
        {
            killApp();
        }
        if (isPatched(packageManager))
        {
            killApp();
        }
        // The signing certificate is only chunked and logged; nothing here compares it.
        checkSignature(context, packageManager);
    }

    private static void checkSignature(Context context, PackageManager packageManager)
    {
        try
        {
            PackageInfo info = packageManager.getPackageInfo(
                    context.getPackageName(), PackageManager.GET_SIGNATURES);
            Signature[] signatures = info.signatures;
            // Only the first signature is read; its hex text is split into 100-char pieces for
            // logging.
            List<String> chunks = chunk(signatures[0].toCharsString(), 100);
            for (String s : chunks)
            {
                AppGuard.logMessage(s);
            }
            AppGuard.logMessage("" + signatures[0].toCharsString().equals(""));

        }
        catch (PackageManager.NameNotFoundException e)
        {
            AppGuard.logMessage(e.getLocalizedMessage());
            // If the app's own package cannot be found, the process ends.
            killApp();
        }
    }

    /**
     * Starts from true, so it reports true when either checked package is installed, when key
     * setup throws, and when packageManager is null. It reports false only when a PackageManager
     * is given and neither package is found.
     */
    public static boolean isPatched(PackageManager packageManager)
    {
        boolean patched = true;
        try
        {
            DESKeySpec desKeySpec = new DESKeySpec("".getBytes());
            SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");
            // Stored in the static field that decrypt reads, which is why isPatched must run
            // before decrypt.
            desKey = keyFactory.generateSecret(desKeySpec);

            if (packageManager != null)
            {
                if (isInstalled(decrypt(""), packageManager) ||
                        isInstalled(decrypt(""), packageManager))
                {
                    // One of the checked packages is installed
                } else
                {
                    patched = false;
                }
            }
            return patched;
        } catch (InvalidKeyException e)
        {
            logMessage(e.getLocalizedMessage());
        } catch (InvalidKeySpecException e)
        {
            logMessage(e.getLocalizedMessage());
        } catch (NoSuchAlgorithmException e)
        {
            logMessage(e.getLocalizedMessage());
        }
        // Reached only after one of the three caught exceptions.
        logMessage("Some exception. Assume lucky patcher is there.");
        return patched;
    }

    /**
     * A null result or any exception from the lookup, such as NameNotFoundException for an absent
     * package, counts as not installed.
     */
    private static boolean isInstalled(String packageName, PackageManager pm)
    {
        boolean found = true;
        try
        {
            ApplicationInfo info = pm.getApplicationInfo(packageName, 0);
            if (info == null)
            {
                found = false;
            }
        } catch (Exception e)
        {
            found = false;
        }

        return found;
    }

    /**
     * Linear search by compareTo rather than equals, stopping at the first element that compares
     * equal; an empty array gives false.
     */
    public static boolean containsItem(Comparable[] array, Comparable searchedForObject)
    {
        boolean containsItem = false;
        for (Comparable c : array)
        {
            if (c.compareTo(searchedForObject) == 0)
            {
                containsItem = true;
                break;
            }
        }
        return containsItem;
    }

    /**
     * Copies the elements in iteration order. Each element is cast to String, so any other type
     * throws ClassCastException.
     */
    public static String[] toArray(Collection c)
    {
        String[] arr = new String[c.size()];
        int count = 0;
        Iterator itr = c.iterator();
        while (itr.hasNext())
        {
            arr[count] = (String) itr.next();
            count++;
        }
        return arr;
    }

    public static void logMessage(String error)
    {
    }

    /**
     * Decodes UTF-8 form encoding, so + becomes a space; on an unsupported encoding the input
     * comes back as is. A malformed % escape throws IllegalArgumentException, which is not caught
     * here.
     */
    public static String urlDecode(String url)
    {
        try
        {
            url = URLDecoder.decode(url, "UTF-8");
        } catch (UnsupportedEncodingException e)
        {}
        return url;
    }

    /**
     * Base64-decodes the text, decrypts it with DES under desKey and builds a string in the
     * platform charset. Any caught cipher failure ends the process, and the empty string is
     * returned only if the process is still running.
     */
    private static String decrypt(String codedText)
    {
        try
        {
            Cipher desCipher = null;
            desCipher = Cipher.getInstance("DES");
            desCipher.init(Cipher.DECRYPT_MODE, desKey);

            byte[] decodedValue = Base64.decode(codedText, Base64.DEFAULT);
            byte[] decoded = desCipher.doFinal(decodedValue);
            return new String(decoded);
        } catch (NoSuchAlgorithmException e)
        {
            e.printStackTrace();
        } catch (NoSuchPaddingException e)
        {
            e.printStackTrace();
        } catch (InvalidKeyException e)
        {
            e.printStackTrace();
        } catch (BadPaddingException e)
        {
            e.printStackTrace();
        } catch (IllegalBlockSizeException e)
        {
            e.printStackTrace();
        }
        logMessage("Decryption failed");
        killApp();
        return "";
    }
}
