/*
 * Provides static helpers for Android code: private internal files, default SharedPreferences,
 * asset sounds, day counting and MD5 hashing. The file helpers all resolve names in the app's
 * private files directory. Like the preference and sound helpers, they catch failures, log them
 * and return a neutral value (false, "", the default, or nothing) instead of throwing. Text is
 * encoded on save and decoded on read with the platform default charset, so a string saved by
 * SalvarArquivoInterno comes back unchanged from LerArquivoInterno.
 */
package ralsalin.generico.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;
import android.preference.PreferenceManager;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Calendar;
import java.util.Date;

public class Arquivo {

    private final static String TAG = "Arquivo";

    /**
     * Returns false without touching the file when context or content is null. It returns true
     * only after every byte of the string has been written.
     */
    public static boolean SalvarArquivoInterno(Context context, String nomArquivo, String conteudo) {
        if (context == null || conteudo == null) {
            return false;
        }
        try {
            // MODE_PRIVATE replaces any existing file of the same name rather than appending. The
            // stream is closed on a failed write too.
            try (FileOutputStream fos = context.openFileOutput(nomArquivo, Context.MODE_PRIVATE)) {
                fos.write(conteudo.getBytes());
            }
            return true;
        } catch (Exception ex) {
            Log.d(TAG, "Falha salvando arquivo: " + nomArquivo, ex);
            return false;
        }
    }

    public static String LerArquivoInterno(Context context, String nomArquivo) {
        if (context == null) return "";
        try {
            // A missing file returns "", the same as a read failure, so callers cannot tell a
            // missing file from an empty one.
            if (!fileExists(context, nomArquivo)) {
                Log.d(TAG, "Arquivo não existe: " + nomArquivo);
                return "";
            }
            File filesDir = context.getFilesDir();
            File file = new File(filesDir + "/" + nomArquivo);
            FileInputStream fis = context.openFileInput(nomArquivo);
            // The buffer is sized from the file's length on disk and filled by a single read.
            byte[] bytes = new byte[(int)file.length()];
            fis.read(bytes);
            fis.close();
            return new String(bytes);
        } catch (Exception ex) {
            Log.d(TAG, "Falha lendo arquivo: " + nomArquivo);
            return "";
        }
    }

    /**
     * When objetoGenerico is true, only the file with exactly this name is deleted. When it is
     * false, every file whose name contains nomArquivo anywhere is deleted, so "rodada" removes
     * both "rodada1" and "x_rodada". Delete results are ignored.
     */
    public static void ApagarArquivoInterno(Context context, final String nomArquivo, boolean objetoGenerico) {
        if (context == null) return;
        try {
            File filesDir = context.getFilesDir();
            FilenameFilter filter = new FilenameFilter() {
                public boolean accept(File dir, String name) {
                    return name.contains(nomArquivo);
                }
            };
            if (objetoGenerico) {
                (new File(filesDir, nomArquivo)).delete();
            } else {
                String[] arquivos = filesDir.list(filter);
                for (String arquivo : arquivos) {
                    (new File(filesDir, arquivo)).delete();
                }
            }
        } catch (Exception ex) {
            Log.d(TAG, "Falha apagando arquivo: " + nomArquivo, ex);
        }
    }

   /**
    * Returns the last name, in File.list order, among files whose names contain parteNome. It
    * returns "" when nothing matches or the directory cannot be listed.
    */
   public static String getNomeUltimoArquivoInterno(Context context, final String parteNome) {
       if (context == null) return "";
        try {
            File filesDir = context.getFilesDir();
            FilenameFilter filter = new FilenameFilter() {
                public boolean accept(File dir, String name) {
                    return name.contains(parteNome);
                }
            };
           String[] arquivos = filesDir.list(filter);
           if (arquivos == null || arquivos.length <= 0) return "";
           return arquivos[arquivos.length - 1];
        } catch (Exception ex) {
            Log.d(TAG, "Falha ultimo arquivo: " + parteNome, ex);
            return "";
        }
    }

   /**
    * The exact boxed class of value selects the setter: Integer, String, Boolean or Long. Any
    * other type stores nothing but still commits. commit writes synchronously and its result is
    * returned. A null value throws inside the try, which gives false.
    */
   public static boolean gravarPreference(Context context, String key, Object value) {
       if (context == null) return false;
        try {
            SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
            if (value.getClass().equals(Integer.class)) {
                editor.putInt(key, (Integer) value);
            } else if (value.getClass().equals(String.class)) {
                editor.putString(key, (String) value);
            } else if (value.getClass().equals(Boolean.class)) {
                editor.putBoolean(key, (Boolean) value);
            } else if (value.getClass().equals(Long.class)) {
                editor.putLong(key, (Long) value);
            }
            return editor.commit();
        } catch (Exception ex) {
            Log.d(TAG, "Falha gravarPreference: " + key, ex);
            return false;
        }
    }

    /**
     * The class of defaultValue selects the typed getter, and unsupported types get the default
     * back. If the stored value has another type, the getter throws ClassCastException, which is
     * caught. For example, reading a key holding a String with default 0 returns 0.
     */
    public static Object obterPreference(Context context, String key, Object defaultValue) {
        if (context == null) return defaultValue;
        try {
            SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
            if (defaultValue.getClass().equals(Integer.class)) {
                return preferences.getInt(key, (Integer) defaultValue);
            } else if (defaultValue.getClass().equals(String.class)) {
                return preferences.getString(key, (String) defaultValue);
            } else if (defaultValue.getClass().equals(Boolean.class)) {
                return preferences.getBoolean(key, (Boolean) defaultValue);
            } else if (defaultValue.getClass().equals(Long.class)) {
                return preferences.getLong(key, (Long) defaultValue);
            } else {
                return defaultValue;
            }
        } catch (Exception ex) {
            Log.d(TAG, "Falha obterPreference: " + key, ex);
            return defaultValue;
        }
    }

    /**
     * getFileStreamPath resolves the name in the same private directory that openFileInput and
     * openFileOutput use.
     */
    private static boolean fileExists(Context context, String filename) {
        if (context == null) return false;
        try {
            File file = context.getFileStreamPath(filename);
            return file != null && file.exists();
        } catch (Exception ex) {
            Log.d(TAG, "Falha fileExists: " + filename);
            return false;
        }
    }

    /**
     * Plays an asset once, with caminho given relative to the assets folder.
     */
    public static void tocarSom(Context context, String caminho) {
        if (context == null) return;
        try {
            MediaPlayer player = new MediaPlayer();
            AssetFileDescriptor descriptor = context.getAssets().openFd(caminho);
            player.setDataSource(descriptor.getFileDescriptor(), descriptor.getStartOffset(), descriptor.getLength());
            // Android lets the caller close the descriptor once setDataSource has returned.
            descriptor.close();
            // The player is released once the sound has played.
            player.setOnCompletionListener(MediaPlayer::release);
            player.prepare();
            player.start();
        } catch (Exception ex) {
            Log.d("SOM", "Falha: " + ex.getMessage());
        }
    }

    /**
     * Counts the one-day steps needed to take startDate to or past endDate, so a partial day
     * counts as a whole one. From 10:00 on one day to 09:00 two days later, the loop runs twice
     * and returns 2. An end equal to or before the start returns 0.
     */
    public static long daysBetween(Date startDate, Date endDate) {
        Calendar sDate = Calendar.getInstance();
        Calendar eDate = Calendar.getInstance();
        sDate.setTime(startDate);
        eDate.setTime(endDate);

        long daysBetween = 0;
        while (sDate.before(eDate)) {
            sDate.add(Calendar.DAY_OF_MONTH, 1);
            daysBetween++;
        }
        return daysBetween;
    }

    /**
     * Returns the MD5 of the default-charset bytes of s as 32 lowercase hex characters, or "" when
     * MD5 is unavailable. s must not be null.
     */
    public static String md5(final String s) {
        try {
            //Create MD5 Hash
            MessageDigest digest = java.security.MessageDigest.getInstance("MD5");
            digest.update(s.getBytes());
            byte messageDigest[] = digest.digest();
            // Create Hex String
            StringBuffer hexString = new StringBuffer();
            // Masking with 0xFF maps each signed byte to 0-255 before formatting, so byte -1
            // becomes 255 and prints as "ff".
            for (int i = 0; i < messageDigest.length; i++)
                hexString.append(String.format("%02x", 0xFF & messageDigest[i]));
            return hexString.toString();

        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        return "";
    }
}
